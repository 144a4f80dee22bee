/*
 * A preset point with a fixed index set at construction and a changeable name and enabled flag. It
 * counts as empty exactly when disabled, always reports itself as editable, and uses its name as
 * its string form.
 */
package de.quadato.common.types.presetpoint;

import androidx.annotation.NonNull;

import de.quadato.common.types.camera.CamView;
import de.quadato.common.util.MiscUtil;

public class GenericPresetPoint implements CamView.NamedPresetPoint
{
	public final int	index;
	/**
	 * Starts as an empty string, so the non-null getName has a value before setName is ever
	 * called.
	 */
	public String		name	= "";
	public boolean		enabled;
	
	public GenericPresetPoint(int index)
	{
		this.index = index;
	}
	
	@Override public int getIndex()
	{
		return this.index;
	}
	
	@NonNull @Override public String getName()
	{
		return name;
	}
	
	@Override public boolean isEditable()
	{
		return true;
	}
	
	@Override public boolean isEmpty()
	{
		return !this.enabled;
	}
	
	@Override public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	@Override public void setName(String name)
	{
		this.name = MiscUtil.GetValueOrDefault(name, "");
	}
	
	@NonNull @Override public String toString()
	{
		return this.getName();
	}
}
