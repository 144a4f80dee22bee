/*
 * Holds GenericPresetPoint items in the inherited list. The sized constructor numbers points from
 * 1, so a point's index is one more than its list position, and set(item) relies on that to find
 * its slot. getAvailableList copies only the enabled points into a new general list.
 */
package de.quadato.common.types.presetpoint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.camera.CamView;
import de.quadato.common.util.CollectionsUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused") public final class GenericPresetPointList extends PresetPointList<GenericPresetPoint>
{
	public GenericPresetPointList(int size)
	{
		this();
		// Example: size 3 creates points with indexes 1, 2 and 3 at positions 0, 1 and 2, all
		// disabled because enabled defaults to false.
		for (int i = 0; i < size; i++)
			this.list.add(new GenericPresetPoint(i + 1));
	}
	
	public GenericPresetPointList()
	{
		super();
	}
	
	public void add(GenericPresetPoint item)
	{
		this.list.add(item);
	}
	
	public PresetPointList<CamView.PresetPoint> getAvailableList()
	{
		return new PresetPointList.GeneralPresetPointList() {{
			// Runs in the anonymous subclass's instance initializer. It walks this list's
			// iterator, skips nulls and passes any point that is not a GenericPresetPoint
			// unfiltered.
			for (CamView.PresetPoint ppi : GenericPresetPointList.this)
				if ((ppi != null) && ((!(ppi instanceof GenericPresetPoint)) || (((GenericPresetPoint)ppi).isEnabled())))
					this.add(ppi);
		}};
	}
	
	@Nullable public GenericPresetPoint getByPresetPointIndex(int index)
	{
		for (GenericPresetPoint ppi : this.list)
			if (ppi.getIndex() == index)
				return ppi;
		return null;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" }) @NonNull @Override public Iterator<CamView.PresetPoint> iterator()
	{
		List readOnly = CollectionsUtil.GetReadOnlyList((Collection) CollectionsUtil.OfType(this.list));
		return readOnly.iterator();
	}
	
	@NonNull @Override public GenericPresetPoint[] toArray()
	{
		return this.list.toArray(new GenericPresetPoint[0]);
	}
	
	public void set(@NonNull GenericPresetPoint item)
	{
		// Example: an item with index 2 replaces position 1. An index of 0 gives position -1, and
		// the inherited set then throws from ArrayList.remove.
		this.set(item.getIndex() - 1, item);
	}
}
