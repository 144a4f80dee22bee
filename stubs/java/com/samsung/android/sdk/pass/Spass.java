/*
 * Stand-in for com.samsung.android.sdk.pass.Spass (Samsung Pass SDK), a device service that can't
 * be had here: it reports the fingerprint feature unsupported, so the app keeps to its other ways
 * of authentication.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {
    public static final int DEVICE_FINGERPRINT = 0;

    /** Always fails: no device here has the Samsung fingerprint service. */
    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Pass is not available on this device", SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }
}
