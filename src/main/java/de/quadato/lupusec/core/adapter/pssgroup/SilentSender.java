/*
 * Sends data silently through SilentSenderBase and reports back whether the post succeeded. The
 * optional SuccessCallback is held through a WeakReference. onFinished reads it once, drops the
 * reference, and passes true only for HTTP 200.
 */
package de.quadato.lupusec.core.adapter.pssgroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.profile.Profile;
import de.quadato.lupusec.core.adapter.SilentSenderBase;

import java.lang.ref.WeakReference;

/**
 * Sender class for silent sending of data with success callback
 *
 */
class SilentSender extends SilentSenderBase {

    public interface SuccessCallback {
        /**
         * Method to be called after the data was sent.
         * @param success If the transmission was performed successfully.
         */
        void onFinished(boolean success);
    }

    /**
     * A weak reference, so a caller that lets its callback be collected gets no result. It stays
     * null when the constructor receives no callback.
     */
    public WeakReference<SuccessCallback> callbackRef;

    public SilentSender(@NonNull IAdapter adapter, @Nullable Profile profile, SuccessCallback callback) {
        super(adapter, profile);
        if(callback != null) {
            callbackRef = new WeakReference<>(callback);
        }
    }

    /**
     * Both helpers pass a null callback. The outcome of these sends is therefore never reported.
     */
    public static void sendSilently(@NonNull IAdapter adapter, @NonNull Profile profile, @NonNull String path, @NonNull String params) {
        SilentSenderBase.SendDataSilently(new SilentSender(adapter, profile, null), path, params, Mode.Default);
    }

    public static void sendSilentlyWithMode(@NonNull IAdapter adapter, @NonNull Profile profile, @NonNull String path, @NonNull String params, @NonNull Mode mode) {
        SilentSenderBase.SendDataSilently(new SilentSender(adapter, profile, null), path, params, mode);
    }

    @Override
    public void finalize() throws Throwable {
        if(callbackRef != null) {
            callbackRef.clear();
            callbackRef = null;
        }
        super.finalize();
    }

    @Override
    public void onFinished(int status) {
        // The callback is read before the reference is cleared. A second onFinished then finds no
        // callback.
        SuccessCallback callback = getCallback();
        if(callbackRef != null) {
            callbackRef.clear();
            callbackRef = null;
        }
        // Only HTTP 200 counts as success; any other value reports false.
        boolean success = status == 200;
        if(callback != null) {
            callback.onFinished(success);
        }
    }

    /**
     * Returns null when no callback was given, after onFinished or finalize cleared the reference,
     * or after the referent was collected.
     */
    public final @Nullable SuccessCallback getCallback() {
        return callbackRef != null ? callbackRef.get() : null;
    }
}
