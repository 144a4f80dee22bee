/*
 * Represents the currently playing title by adding an elapsed time to a music title. Instances
 * come from raw strings, from typed values, or from any MusicTitle through fromMusicTitle, which
 * clone also uses. findCurrent parses metadata with parseMetadata and keeps the result only if it
 * already is a current title.
 */
package de.quadato.lupusec.core.adapter.sonos;

import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.sensor.CurrentMusicTitle;
import de.quadato.common.core.adapter.sensor.MusicTitle;
import de.quadato.common.types.TimeSpan;

/**
 * Implementation of {@link CurrentMusicTitle} for the current selected music title.
 */
class CurrentMusicTitleImplementation extends MusicTitleImplementation implements CurrentMusicTitle {

	public TimeSpan elapsed;


	/*
	 * Creates a title from raw string values; the elapsed time is parsed if given.
	 */
	public CurrentMusicTitleImplementation(String id, String track, String title, String album, String creator,
											String duration, String albumArt, @Nullable String elapsed) {
		super(id, track, title, album, creator, duration, albumArt);
		// A null elapsed string becomes a zero-length span, so a freshly built instance never
		// returns null from getElapsed.
		this.elapsed = (elapsed != null) ? parseDuration(elapsed) : new TimeSpan(0L);
	}


	/*
	 * Creates a title from typed values; the elapsed time is copied if given.
	 */
	public CurrentMusicTitleImplementation(String id, Integer track, String title, String album, String creator,
											TimeSpan duration, String albumArt, @Nullable TimeSpan elapsed) {
		super(id, track, title, album, creator, duration, albumArt);
		// A new TimeSpan is built from the microseconds, so this instance does not share the
		// caller's TimeSpan object.
		this.elapsed = (elapsed != null) ? new TimeSpan(elapsed.getMicroseconds()) : new TimeSpan(0L);
	}


	@Nullable
	public static CurrentMusicTitle fromMusicTitle(MusicTitle title) {
		// A current title keeps its elapsed time, a plain title gets a new TimeSpan(), and a null
		// title returns null.
		if (title instanceof CurrentMusicTitle) {
			CurrentMusicTitle current = (CurrentMusicTitle) title;
			return new CurrentMusicTitleImplementation(title.getId(), title.getTrack(), title.getTitle(),
													   title.getAlbum(), title.getCreator(), title.getDuration(),
													   title.getAlbumArtUrl(), current.getElapsed());
		} else if (title != null) {
			return new CurrentMusicTitleImplementation(title.getId(), title.getTrack(), title.getTitle(),
													   title.getAlbum(), title.getCreator(), title.getDuration(),
													   title.getAlbumArtUrl(), new TimeSpan());
		}

		return null;
	}


	@Nullable
	public static CurrentMusicTitle findCurrent(String metadata, String uri, String track) {
		MusicTitle title = parseMetadata(metadata, uri, track);

		// Returns null when parseMetadata yields a plain title or nothing at all.
		if (title instanceof CurrentMusicTitle) {
			return (CurrentMusicTitle) title;
		}

		return null;
	}


	@Override
	public Object clone() throws CloneNotSupportedException {
		// Built through fromMusicTitle rather than Object.clone, so the copy gets its own elapsed
		// TimeSpan, and this path never throws CloneNotSupportedException.
		return CurrentMusicTitleImplementation.fromMusicTitle(this);
	}


	@Override
	@Nullable
	public TimeSpan getElapsed() {
		return this.elapsed;
	}


	// Sets the elapsed time span, returns true if the value changed

	public boolean setElapsed(TimeSpan value) {
		// The new value is stored as given, without copying, and true is returned only when
		// TimeSpan.Equals reports a difference.
		if (!TimeSpan.Equals(value, this.elapsed)) {
			this.elapsed = value;
			return true;
		}
		return false;
	}
}
