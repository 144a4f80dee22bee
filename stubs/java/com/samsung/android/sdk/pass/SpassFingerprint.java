/*
 * Stand-in for com.samsung.android.sdk.pass.SpassFingerprint (Samsung Pass SDK), a device service
 * that can't be had here: no finger is registered, and identification is denied.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    public interface IdentifyListener {
        void onFinished(int eventStatus);
        void onReady();
        void onStarted();
        void onCompleted();
    }

    public SpassFingerprint(Context context) { }

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void startIdentify(IdentifyListener listener) {
        throw new SpassInvalidStateException("Samsung Pass is not available on this device", SpassInvalidStateException.STATUS_OPERATION_DENIED);
    }

    public void cancelIdentify() { }

    public String getGuideForPoorQuality() {
        return "";
    }
}
