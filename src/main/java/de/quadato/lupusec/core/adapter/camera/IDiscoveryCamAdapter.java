/*
 * Contract for camera discovery: the list of found cameras and whether results are ready.
 */
package de.quadato.lupusec.core.adapter.camera;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.camera.DiscoveryCam;

import java.util.List;

public interface IDiscoveryCamAdapter extends IAdapter {
    @NonNull List<DiscoveryCam> getList();

    boolean isReady();
}
