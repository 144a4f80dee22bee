/*
 * Keeps preset points in a public ArrayList and finds them either by list position (get, set) or
 * by each point's own index (getByPresetIndex). get returns null when out of range instead of
 * throwing. GeneralPresetPointList adds an add method so it can collect any preset point type.
 */
package de.quadato.common.types.presetpoint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.camera.CamView;
import de.quadato.common.util.CollectionsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({ "unused", "UnusedReturnValue" }) public abstract class PresetPointList<T extends CamView.PresetPoint> implements Iterable<CamView.PresetPoint>
{
	public List<T>	list	= new ArrayList<>();
	
	public PresetPointList()
	{
		//intentionally empty...
	}
	
	public @Nullable T get(int index)
	{
		// Any position outside 0..size-1, including a negative one, yields null.
		return ((index < 0) || (index >= this.list.size())) ? null : this.list.get(index);
	}
	
	public @Nullable CamView.PresetPoint getByPresetIndex(int index)
	{
		// Linear scan by the point's own index, not its position; the first match wins and a
		// missing index gives null.
		for (T ppi : this.list)
			if (ppi.getIndex() == index)
				return ppi;
		return null;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" }) @NonNull @Override public Iterator<CamView.PresetPoint> iterator()
	{
		List readOnly = CollectionsUtil.GetReadOnlyList((Collection) CollectionsUtil.OfType(this.list));
		return readOnly.iterator();
	}
	
	public void set(int index, @NonNull T item)
	{
		// Removing and then inserting at the same position leaves every other element where it
		// was. The index must lie in 0..size-1, or the remove throws before anything changes.
		this.list.remove(index);
		this.list.add(index, item);
	}
	
	public int size()
	{
		return this.list.size();
	}
	
	@NonNull public CamView.PresetPoint[] toArray()
	{
		return this.list.toArray(new CamView.PresetPoint[0]);
	}
	
	public @NonNull List<T> toList()
	{
		return CollectionsUtil.GetReadOnlyList(this.list);
	}
	
	public static abstract class GeneralPresetPointList extends PresetPointList<CamView.PresetPoint>
	{
		public GeneralPresetPointList()
		{
			super();
		}
		
		public void add(CamView.PresetPoint item)
		{
			this.list.add(item);
		}
	}
}
