/*
 * Keeps the presets of one camera in a list whose slots line up with preset indexes shifted by a
 * fixed offset. Iteration exposes the entries as the general preset type, and getAvailableList
 * filters out the disabled ones.
 */
package de.quadato.dahua.sdk;

import androidx.annotation.NonNull;

import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public final class DahuaPresetPointList extends PresetPointList<DahuaPresetPoint>
{
    /**
     * Index of the preset in slot 0; every slot position equals the preset index minus this value.
     */
    public final int offset;

    public DahuaPresetPointList(final int offset)
    {
        this.offset = offset;
    }

    public DahuaPresetPointList(final int count, final int offset)
    {
        this(offset);

        // With count 3 and offset 1, this creates presets with indexes 1, 2 and 3 in slots 0, 1
        // and 2.
        for (int i = 0; i < count; ++i)
            add(new DahuaPresetPoint(i + offset));
    }

    public void add(final DahuaPresetPoint item)
    {
        list.add(item);
    }

    /**
     * If OfType yields null, the empty list is used instead, so callers always get a usable
     * iterator.
     */
    @Override
    @NonNull
    public Iterator<CamView.PresetPoint> iterator()
    {
        // noinspection RedundantCast
        return MiscUtil.GetValueOrDefault((Collection<CamView.PresetPoint>) CollectionsUtil.<CamView.PresetPoint, DahuaPresetPoint>OfType(list), Collections.<CamView.PresetPoint>emptyList()).iterator();
    }

    public PresetPointList<CamView.PresetPoint> getAvailableList()
    {
        return new GeneralPresetPointList()
        {{
            // Nulls are skipped, presets of other types are kept as they are, and Dahua presets
            // are kept only while enabled.
            for (CamView.PresetPoint value : DahuaPresetPointList.this)
                if (value != null && (!(value instanceof DahuaPresetPoint) || value.isEnabled()))
                    add(value);
        }};
    }

    @NonNull
    @Override
    public DahuaPresetPoint[] toArray()
    {
        return list.toArray(new DahuaPresetPoint[0]);
    }

    /**
     * The slot is the preset index minus offset, so index 5 with offset 1 replaces slot 4.
     */
    public void set(@NonNull DahuaPresetPoint preset)
    {
        // noinspection SuspiciousMethodCalls
        set(preset.getIndex() - offset, preset);
    }
}
