/*
 * Sends data to a URI in the background through SilentSenderBase and runs a callback only after a
 * response with status 200. The callback is held weakly, so it runs only while something else
 * still references it. onFinished clears that reference, so any later onFinished call runs
 * nothing.
 */
package de.quadato.lupusec.core.adapter.sonos;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.lupusec.core.adapter.SilentSenderBase;

import java.lang.ref.WeakReference;

class SilentSender extends SilentSenderBase {
    public static final String TAG = SonosAdapter_3_1Q.class.getSimpleName() + "-" + SilentSender.class.getSimpleName();

    public final WeakReference<Runnable> callbackRef;

    public SilentSender(@NonNull IAdapter adapter, @Nullable Profile profile, Runnable callback) {
        super(adapter, UserProfile.Clone(profile));

        this.callbackRef = new WeakReference<Runnable>(callback);
    }

    @Override
    public void finalize() throws Throwable {
        if (callbackRef != null)
            callbackRef.clear();

        super.finalize();
    }

    public final @Nullable Runnable getCallback() {
        return this.callbackRef == null ? null : this.callbackRef.get();
    }

    @Override
    public void onFinished(int statusCode) {
        Runnable callback = getCallback();
        // Any status other than 200 drops the callback without running it.
        if (callback != null && statusCode == 200) {
            callback.run();
        }

        if (this.callbackRef != null)
            this.callbackRef.clear();
    }

    /**
     * Wraps the callback in a new sender for a single send in Default mode.
     */
    public static void send(@NonNull IAdapter adapter, Profile context, String uri, String data, Runnable callback){
        SilentSenderBase.SendDataSilently(new SilentSender(adapter, context, callback), uri, data, Mode.Default);
    }
}
