package de.quadato.lupusec.core;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import de.quadato.common.collections.Comparators;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapter.szenes.IScenesAdapter;

import java.util.Comparator;
import java.util.Objects;

/**
 * Represents a Scene.
 */
class Scene implements IScene {
	/** The comparator used when sorting Scenes. */
	public static final ScenesComparator comparator = new ScenesComparator();
	
	public final int index;
	public final IScenesAdapter adapter;
	
	/**
	 * Creates a new {@see Scene} instance.
	 *
	 * @param adapter an adapter
	 * @param scene the index
	 */
	public Scene(final IScenesAdapter adapter, final int scene) {
		this.index = scene;
		this.adapter = adapter;
	}
	
	@Override
	public boolean equals(Object other) {
		// Any IScene with the same index is equal, whatever its adapter; hashCode also uses only
		// the index.
		return this == other || (other instanceof IScene ? ((IScene)other).getIndex() == index : false);
	}
	
	@Override
	@UiThread
	public void execute() {
		// Without an adapter, execute does nothing and getName returns "".
		if (adapter != null) { adapter.execute(index); }
	}
	
	@Override
	@NonNull
	public String getName() {
		if (adapter != null) {
			final String name = adapter.get(index).getName();
			return MiscUtil.GetValueOrDefault(name, "");
		}
		return "";
	}
	
	@Override
	@NonNull
	public String toString() {
		final String name = getName();
		// A blank name falls back to the localized "{SCENE}" text plus the index, e.g. index 3
		// shows as that text followed by " 3".
		return StringUtil.IsNullOrWhitespace(name) ? LanguageAdapter.Parse("{SCENE}") + " " + this.index : name;
	}
	
	@Override
	public int getIndex() { return index; }
	
	@Override
	public int hashCode() { return Objects.hash(index); }
	
	/** Returns the index of the instance. */
	public static int indexOf(final Scene item) { return item.index; }
	
	/** Compares a Scene to another one using the identification-index. */
	public static class ScenesComparator implements Comparator<Scene> {
		@Override
		public int compare(Scene o1, Scene o2) {
			// Null scenes are passed on as null Integers, so where nulls sort is left to
			// IntegerComparator.
			return Comparators.IntegerComparator.compare(o1 == null ? null : indexOf(o1), o2 == null ? null : indexOf(o2));
		}
	}
}
