/*
 * Contract for a camera adapter: a list of ICameraEntry values, two ways to set the entry at an
 * index, send to push changes, and a readiness flag.
 */
package de.quadato.lupusec.core.adapter.camera;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.camera.ICameraEntry;

import java.util.List;

public interface ICameraAdapter extends IAdapter {
    @NonNull
    List<ICameraEntry> getList();

    void send();

    void setCam(int index, ICameraEntry ice);

    void setCam(final int index, final String name, final String ip, final Integer port, final boolean enabled, final boolean recordVideos);

    boolean isReady();
}
