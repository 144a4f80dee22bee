/*
 * Callback interface through which a DeviceLogin reports that its connection was lost or changed
 * state.
 */
package de.quadato.dahua.devicelogin.recorder;

import de.quadato.common.types.profile.DeviceLogin;

public interface OnConnectionLostListener {
    public void onConnectionLost(final DeviceLogin source);
    public void onConnectionChanged(final DeviceLogin source, boolean connected );
}
