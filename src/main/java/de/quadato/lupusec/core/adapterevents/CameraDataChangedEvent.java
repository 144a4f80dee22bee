/*
 * Event carrying a camera list; the field stores whatever CollectionsUtil.GetReadOnlyList returns
 * for the list given at construction.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.util.CollectionsUtil;

import java.util.List;

public final class CameraDataChangedEvent {
    @NonNull
    public final List<ICameraEntry> value;

    public CameraDataChangedEvent(List<ICameraEntry> list) {

        this.value = CollectionsUtil.GetReadOnlyList(list);
    }
}
