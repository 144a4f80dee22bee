/*
 * Keeps a filtered, observable view of a source sensor list that holds only the sensors matching
 * one property. BaseListSink listens to the source list, keeps a property callback attached to
 * every source sensor, and rebuilds filteredList through DiffObservableList.update after each
 * source change. UpdateSink passes the resulting diff events on to the subscribers in
 * changeRegistry and refreshes the cached size and empty state. PropertyCallback adds a sensor to
 * filteredList or removes it when that sensor's own properties change whether it matches the
 * filter. Sub-lists for another property use filteredList as their source, so their filters stack.
 */
package de.quadato.lupusec.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableList;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.databinding.DiffObservableList;
import de.quadato.common.collections.databinding.IterableChangeRegistry;
import de.quadato.common.collections.databinding.ObservableIterable;
import de.quadato.common.collections.databinding.ReadOnlyObservableCollection;
import de.quadato.common.threading.Predicate;
import de.quadato.common.types.ISensor;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.SensorEquality;
import de.quadato.lupusec.types.ISensorList;
import de.quadato.lupusec.types.SensorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class ObservableSensorListImplementation
        extends BaseObservable
        implements ObservableSensorList<ISensorData>, ReadOnlyObservableCollection<ISensorData>
{
    /**
     * Zero-length array used only as the element-type template for toArray.
     */
    private final ISensorData[] emptyItems = new ISensorData[0];
    private final IterableChangeRegistry changeRegistry = new IterableChangeRegistry();
    private final DiffObservableList<ISensorData> sourceList;
    private final SensorType.Property property;
    private final FilterPredicate filterPredicate;
    private final PropertyCallback propertyCallback;
    private final BaseListSink baseListSink;
    private final List<ISensorData> attachedItems = new ArrayList<>();
    /**
     * cachedSize and cachedEmpty change only in updateSizeState, so size() and isEmpty() show the
     * filtered list as of its last insert, remove or full change.
     */
    private int cachedSize = 0;
    private boolean cachedEmpty = true;
    private DiffObservableList<ISensorData> filteredList;
    private UpdateSink updateSink;

    /**
     * The order matters: filteredList and updateSink must exist before the first sync, because
     * baseListSink.onChanged writes into filteredList and the initial fill should already reach
     * updateSink so the cached size is set.
     */
    public ObservableSensorListImplementation(final DiffObservableList<ISensorData> list, final SensorType.Property property)
    {
        this.property = property;
        filterPredicate = new FilterPredicate(property);
        propertyCallback = new PropertyCallback(this);
        sourceList = list;
        baseListSink = new BaseListSink(this);
        list.addOnListChangedCallback(baseListSink);
        updateSink = new UpdateSink(this);
        DiffObservableList.Callback<ISensorData> callback = new DiffObservableCallback();
        filteredList = new DiffObservableList<>(callback, true);
        filteredList.addOnListChangedCallback(updateSink);
        baseListSink.onChanged(list);
    }

    public ISensorList getSensorList(final SensorType.Property property)
    {
        return getObservableSensorList(property);
    }

    public String[] getNames()
    {
        return new String[0];
    }

    public String getName(Predicate<ISensor> predicate)
    {
        return null;
    }

    public SensorType.Property getProperty()
    {
        return property;
    }

    public boolean contains(final ISensorData item)
    {
        return filteredList.contains(item);
    }

    public boolean isEmpty()
    {
        return cachedEmpty;
    }

    public boolean isSensorListAvailable()
    {
        return true;
    }

    @NonNull
    public Iterator<ISensorData> iterator()
    {
        return filteredList.iterator();
    }

    @Nullable
    public ISensorData get(int index)
    {
        return filteredList.get(index);
    }

    @Nullable
    public ISensorData get(String sensorId)
    {
        // A null id returns null without scanning; otherwise the first filtered sensor whose id
        // equals sensorId is returned.
        return sensorId != null ? CollectionsUtil.First(filteredList, new SensorPredicate(sensorId)) : null;
    }

    public <U extends ISensorData> int indexOf(U u)
    {
        return filteredList.indexOf(u);
    }

    public int indexOf(ISensor sensor)
    {
        return filteredList.indexOf(sensor);
    }

    @NonNull
    public ISensorData[] toArray()
    {
        // Arrays.copyOf makes a new zero-length array each call, so the list allocates a correctly
        // sized result and the shared template is never handed out.
        return filteredList.toArray(Arrays.copyOf(emptyItems, 0));
    }

    @NonNull
    public ISensorData[] toArray(ISensorData[] a)
    {
        return filteredList.toArray(a);
    }

    @NonNull
    public ObservableSensorList<ISensorData> getObservableSensorList(final SensorType.Property property)
    {
        // A null property returns this list. Otherwise the new list's source is this list's
        // filtered output, so a list filtered by A then asked for B holds only sensors passing
        // both.
        return property == null ? this : new ObservableSensorListImplementation(filteredList, property);
    }

    public <T1 extends ObservableIterable.OnIterableChangedCallback<ObservableIterable<ISensorData>>> void addOnIterableChangedCallback(T1 onlistchangedcallback)
    {
        changeRegistry.add(onlistchangedcallback);
    }

    public <T1 extends ObservableIterable.OnIterableChangedCallback<ObservableIterable<ISensorData>>> void removeOnIterableChangedCallback(T1 onlistchangedcallback)
    {
        changeRegistry.remove(onlistchangedcallback);
    }

    public int size()
    {
        return cachedSize;
    }

    @SuppressWarnings("unused")
    protected void finalize() throws Throwable
    {
        // Detaches both list listeners and the per-sensor callbacks. Nulling updateSink and
        // filteredList makes the guard fail on any later call.
        if(sourceList != null && updateSink != null && filteredList != null)
        {
            sourceList.removeOnListChangedCallback(baseListSink);
            filteredList.removeOnListChangedCallback(updateSink);
            for (final ISensorData entry : filteredList)
                entry.removeOnPropertyChangedCallback(propertyCallback);
            updateSink = null;
            filteredList = null;
        }
        super.finalize();
    }

    /**
     * Size 0 to 3 sets cachedSize 3 and cachedEmpty false and fires notifyChange. A change that
     * keeps the size, such as a move, fires nothing here; changeRegistry still reports it.
     */
    private void updateSizeState()
    {
        int newsize = filteredList.size();
        if(cachedSize != newsize)
        {
            cachedSize = newsize;
            boolean newempty = cachedSize == 0;

            if(cachedEmpty != newempty)
            {
                cachedEmpty = newempty;
            }

            notifyChange();
        }
    }

    private static class FilterPredicate implements Predicate<ISensorData>
    {
        private final SensorType.Property property;

        public FilterPredicate(final SensorType.Property property)
        {
            this.property = property;
        }

        /**
         * A null sensor never matches. A null property or NoProperty lets every non-null sensor
         * through; otherwise the property decides through isOwnedBy.
         */
        public boolean evaluate(final ISensorData object)
        {
            if(object != null)
            {
                if(property == null || property == SensorType.NoProperty)
                    return true;

                return property.isOwnedBy(object);
            }

            return false;
        }
    }

    private static class DiffObservableCallback implements DiffObservableList.Callback<ISensorData>
    {
        @Override
        public boolean areItemsTheSame(final ISensorData oldItem, final ISensorData newItem)
        {
            // Items count as the same when they are the same object or share a sensor id, so a
            // recreated sensor object keeps its position in the diff.
            return oldItem == newItem || SensorEquality.sameSensorId(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(final ISensorData oldItem, final ISensorData newItem)
        {
            // Contents are always reported equal, so a matched item is treated as unchanged even
            // if its fields differ.
            return true;
        }
    }

    private static class UpdateSink extends ObservableList.OnListChangedCallback<ObservableList<ISensorData>>
    {
        private final ObservableSensorListImplementation owner;

        public UpdateSink(final ObservableSensorListImplementation owner)
        {
            this.owner = owner;
        }

        public void onChanged(final ObservableList<ISensorData> list)
        {
            owner.changeRegistry.notifyChanged(owner);
            owner.updateSizeState();
        }

        public void onItemRangeInserted(final ObservableList<ISensorData> list, final int start, final int count)
        {
            owner.changeRegistry.notifyInserted(owner, start, count);
            owner.updateSizeState();
        }

        public void onItemRangeMoved(final ObservableList<ISensorData> list, final int start, final int to, final int count)
        {
            // Moves and range changes leave the size as it was, so these two handlers skip
            // updateSizeState.
            owner.changeRegistry.notifyMoved(owner, start, to, count);
        }

        public void onItemRangeRemoved(final ObservableList<ISensorData> list, final int start, final int count)
        {
            owner.changeRegistry.notifyRemoved(owner, start, count);
            owner.updateSizeState();
        }

        public void onItemRangeChanged(final ObservableList<ISensorData> list, final int start, final int count)
        {
            owner.changeRegistry.notifyChanged(owner, start, count);
        }
    }

    private static class BaseListSink extends ObservableList.OnListChangedCallback<ObservableList<ISensorData>>
    {
        private final ObservableSensorListImplementation owner;

        public BaseListSink(final ObservableSensorListImplementation owner)
        {
            this.owner = owner;
        }

        /**
         * Full resync: detach from every sensor attached so far, attach to each current source
         * sensor, so attachedItems mirrors the source list before the filter is recomputed.
         */
        public void onChanged(final ObservableList<ISensorData> list)
        {
            for (final ISensorData sensorData : owner.attachedItems)
                sensorData.removeOnPropertyChangedCallback(owner.propertyCallback);
            owner.attachedItems.clear();
            for (final ISensorData sensorData : owner.sourceList)
            {
                sensorData.addOnPropertyChangedCallback(owner.propertyCallback);
                owner.attachedItems.add(sensorData);
            }

            owner.filteredList.update(CollectionsUtil.Where(owner.sourceList, owner.filterPredicate));
        }

        public void onItemRangeInserted(final ObservableList<ISensorData> list, final int start, final int count)
        {
            owner.filteredList.update(CollectionsUtil.Where(owner.sourceList, owner.filterPredicate));

            for (int idx = start; idx < start + count; ++idx)
            {
                // list is the source list here, so start..start+count-1 are the positions of the
                // newly inserted sensors.
                list.get(idx).addOnPropertyChangedCallback(owner.propertyCallback);
                owner.attachedItems.add(list.get(idx));
            }
        }

        public void onItemRangeMoved(final ObservableList<ISensorData> list, final int start, final int to, final int count)
        {
            owner.filteredList.update(CollectionsUtil.Where(owner.sourceList, owner.filterPredicate));
        }

        public void onItemRangeRemoved(final ObservableList<ISensorData> list, final int start, final int count)
        {
            // The removed positions no longer hold the old sensors, so the attached set is scanned
            // for entries the source list no longer contains, and those are detached.
            for (final Iterator<ISensorData> it = owner.attachedItems.iterator(); it.hasNext(); )
            {
                final ISensorData sensorData = it.next();
                if (!owner.sourceList.contains(sensorData))
                {
                    sensorData.removeOnPropertyChangedCallback(owner.propertyCallback);
                    it.remove();
                }
            }

            owner.filteredList.update(CollectionsUtil.Where(owner.sourceList, owner.filterPredicate));
        }

        public void onItemRangeChanged(final ObservableList<ISensorData> list, final int start, final int count)
        {
            owner.filteredList.update(CollectionsUtil.Where(owner.sourceList, owner.filterPredicate));
        }
    }

    private static class PropertyCallback extends Observable.OnPropertyChangedCallback
    {
        private final ObservableSensorListImplementation owner;

        public PropertyCallback(final ObservableSensorListImplementation owner)
        {
            this.owner = owner;
        }

        public void onPropertyChanged(final Observable sender, final int propertyId)
        {
            if(sender instanceof ISensorData)
            {
                ISensorData sensor = (ISensorData) sender;
                // Action is taken only when current membership and the filter result disagree, so
                // a property change that does not affect matching costs nothing.
                boolean contained = owner.filteredList.contains(sensor);
                boolean matches = owner.filterPredicate.evaluate(sensor);

                if(contained != matches)
                {
                    // The change is applied to a copy. A newly matching sensor is appended at the
                    // end rather than at its source position; the update runs on the UI thread.
                    List<ISensorData> list = new ArrayList<>(owner.filteredList);
                    if(contained)
                        list.remove(sensor);
                    else
                        list.add(sensor);

                    ApplicationContextProvider.EnsureUiThread(() -> updateFilteredList(list));
                }
            }
        }

        private void updateFilteredList(final List<ISensorData> list)
        {
            owner.filteredList.update(list);
        }
    }

    private static class SensorPredicate implements Predicate<ISensorData>
    {
        private final String sensorId;

        public SensorPredicate(final String sensorId)
        {
            this.sensorId = sensorId;
        }

        public boolean evaluate(final ISensorData sensorData)
        {
            // Matches by exact sensor id through StringUtil.Equals; a null entry never matches.
            return sensorData != null && StringUtil.Equals(sensorId, sensorData.getSensorId());
        }
    }
}
