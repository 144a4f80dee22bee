/*
 * Keeps a set of music titles in a concurrent list sorted by creator, album, track and title, next
 * to a map from each title key to its album art URL. add stores the result of
 * MusicTitleImplementation.copyOf and links the caller's implementation object back to this
 * collection, while remove unlinks the object passed in. findTitle finds a title by its sorted
 * position. For a currently playing title it returns a new CurrentMusicTitleImplementation
 * carrying the elapsed time. Most other Collection methods pass straight through to the sorted
 * list.
 */
package de.quadato.lupusec.core.adapter.sonos;

import androidx.annotation.NonNull;

import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.collections.concurrency.ConcurrentSortedList;
import de.quadato.common.core.adapter.sensor.CurrentMusicTitle;
import de.quadato.common.core.adapter.sensor.MusicTitle;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

class SonosMusicCollection implements Collection<MusicTitle>
{
    public ConcurrentSortedList<MusicTitle> sortedTitles = new ConcurrentSortedList<>(new MusicTitleComparator());
    /**
     * Keyed by MusicTitleImplementation.getKey(). The first URL stored for a key is kept, and only
     * clear() removes entries; remove does not touch this map.
     */
    public ConcurrentDoubleLinkedHashMap<String, String> albumArtUrls = new ConcurrentDoubleLinkedHashMap<>();

    public static class MusicTitleComparator implements Comparator<MusicTitle>
    {
        /**
         * A null title sorts before any title. Otherwise creator decides, and album, track and
         * title break ties in that order. For example, two titles by the same creator on the same
         * album are ordered by track.
         */
        @Override
        public int compare(MusicTitle o1, MusicTitle o2)
        {
            if (o1 == null)
                return (o2 == null) ? 0 : -1;
            if (o2 == null)
                return 1;

            int result = o1.getCreator().compareTo(o2.getCreator());
            if (result == 0)
            {
                result = o1.getAlbum().compareTo(o2.getAlbum());
                if (result == 0)
                {
                    result = o1.getTrack().compareTo(o2.getTrack());
                    if (result == 0)
                        result = o1.getTitle().compareTo(o2.getTitle());
                }
            }
            return result;
        }
    }

    @Override
    public boolean add(MusicTitle musicTitle)
    {
        // Null and already present titles are rejected before anything is stored, so the album art
        // map is left unchanged and add returns false.
        if (musicTitle == null || sortedTitles.contains(musicTitle))
            return false;

        // The list holds the copy, but the back-reference set below goes to the caller's object,
        // not to the copy.
        boolean newTItle = sortedTitles.add(MusicTitleImplementation.copyOf(musicTitle));
        if (newTItle && musicTitle instanceof MusicTitleImplementation)
        {
            MusicTitleImplementation titleValue = (MusicTitleImplementation)musicTitle;
            final String key = titleValue.getKey();
            // Only the first URL for a key is recorded, so a later title with the same key cannot
            // replace it.
            if (!albumArtUrls.containsKey(key))
                albumArtUrls.put(key, musicTitle.getAlbumArtUrl());
            titleValue.setMusicCollection(this);
        }
        return newTItle;
    }

    @Override
    public boolean addAll(Collection<? extends MusicTitle> collection)
    {
        // Returns false if any element was rejected, even when others were added. An empty
        // argument yields true.
        boolean result = true;
        for (MusicTitle musicTitle : collection)
            if (!add(musicTitle))
                result = false;
        return result;
    }

    public MusicTitle findTitle(MusicTitle musicTitle)
    {
        final int indexOf = sortedTitles.indexOf(musicTitle);
        MusicTitle result = (indexOf != -1 ) ? sortedTitles.get(indexOf) : null;
        // For a currently playing title the result is built from the argument, not from the stored
        // entry, which only proves the title is known. The elapsed time is then copied over
        // explicitly.
        if (result != null && musicTitle instanceof CurrentMusicTitle)
        {
            CurrentMusicTitle currentMusicTitle = (CurrentMusicTitle) musicTitle;
            final CurrentMusicTitleImplementation newTitle = (CurrentMusicTitleImplementation) CurrentMusicTitleImplementation.fromMusicTitle(currentMusicTitle);
            result = newTitle;
            newTitle.setElapsed(currentMusicTitle.getElapsed());
        }
        return result;
    }

    public String lookupAlbumArtUrl(MusicTitle musicTitle)
    {
        // Returns null for any other MusicTitle type and for keys that were never added.
        if (musicTitle instanceof MusicTitleImplementation)
        {
            final String key = ((MusicTitleImplementation)musicTitle).getKey();
            return albumArtUrls.get(key);
        }
        return null;
    }

    @Override
    public void clear()
    {
        sortedTitles.clear();
        albumArtUrls.clear();
    }

    @Override
    public boolean remove(Object o)
    {
        boolean removed = sortedTitles.remove(o);
        // The back-reference is cleared only when the removal succeeded and the argument is a
        // MusicTitleImplementation.
        if (removed && o instanceof MusicTitleImplementation)
        {
            ((MusicTitleImplementation)o).setMusicCollection(null);
        }
        return removed;
    }

    @Override
    public boolean removeAll(Collection<?> collection)
    {
        boolean result = true;
        for (Object o : collection)
            if (!remove(o))
                result = false;
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> collection)
    {
        boolean result = true;
        // Iterates over a snapshot array so that remove can change sortedTitles during the loop.
        // Returns false if any removal failed.
        MusicTitle[] copyArray = sortedTitles.toArray(new MusicTitle[0]);
        for (MusicTitle musicTitle : copyArray)
            if (!collection.contains(musicTitle))
                if (!remove(musicTitle))
                    result = false;
        return result;
    }

    @Override
    public Object[] toArray()
    {
        return sortedTitles.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a)
    {
        return sortedTitles.toArray(a);
    }

    @Override
    public boolean contains(Object o)
    {
        return sortedTitles.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> collection)
    {
        return sortedTitles.containsAll(collection);
    }

    @Override
    public boolean isEmpty()
    {
        return sortedTitles.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<MusicTitle> iterator()
    {
        return sortedTitles.iterator();
    }

    @Override
    public int size()
    {
        return sortedTitles.size();
    }
}
