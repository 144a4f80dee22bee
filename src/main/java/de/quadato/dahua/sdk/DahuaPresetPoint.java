/*
 * Holds one camera preset position: a fixed index, a name, an enabled flag, focus and zoom map
 * values and two optional float position lists. Its state is set through public fields or setters.
 * A preset that is not enabled reports itself as empty, and the name is never stored as null.
 */
package de.quadato.dahua.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.camera.CamView;
import de.quadato.common.util.MiscUtil;

import java.util.ArrayList;

public class DahuaPresetPoint implements CamView.NamedPresetPoint
{
    public final int index;

    public int focusMapValue;
    public int zoomMapValue;
    public ArrayList<Float> position;
    public ArrayList<Float> positionNew;
    public String name;
    public boolean enabled;

    public DahuaPresetPoint(final int index)
    {
        // Starts empty rather than null, so getName can keep its NonNull contract before setName
        // is called.
        name = "";

        // Both map values stay at -1 until a setter stores a real value.
        focusMapValue = -1;
        zoomMapValue = -1;

        // Both position lists stay null until set, which is why their getters are marked Nullable.
        position = null;
        positionNew = null;

        this.index = index;
    }

    public int getFocusMapValue()
    {
        return focusMapValue;
    }

    @Override
    public int getIndex()
    {
        return index;
    }

    @Override
    @NonNull
    public String getName()
    {
        return name;
    }

    @Nullable
    public ArrayList<Float> getPosition()
    {
        return position;
    }

    @Nullable
    public ArrayList<Float> getPositionNew()
    {
        return positionNew;
    }

    public int getZoomMapValue()
    {
        return zoomMapValue;
    }

    @Override
    public boolean isEditable()
    {
        return true;
    }

    @Override
    public boolean isEmpty()
    {
        // Emptiness is just the inverse of enabled, so a disabled preset always counts as empty.
        return !isEnabled();
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean value)
    {
        enabled = value;
    }

    public void setFocusMapValue(int value)
    {
        focusMapValue = value;
    }

    @Override
    public void setName(final String value)
    {
        // A null name is stored as "" so getName never returns null.
        name = MiscUtil.GetValueOrDefault(value, "");
    }

    @SuppressWarnings("unused")
    public void setPosition(final ArrayList<Float> value)
    {
        position = value;
    }

    @SuppressWarnings("unused")
    public void setPositionNew(final ArrayList<Float> value)
    {
        positionNew = value;
    }

    public void setZoomMapValue(int value)
    {
        zoomMapValue = value;
    }

    @NonNull
    @Override
    public String toString()
    {
        return getName();
    }
}
