/*
 * Adapts the Spass fingerprint SDK to AuthenticationDialog.FingerprintHelper and reports outcomes
 * to an AuthenticationResult. Availability is decided once at construction: the SDK must
 * initialize, report the fingerprint feature, and have a registered finger. Start and stop
 * requests are posted to a Handler on the constructing thread's looper, where handleMessage runs
 * startIdentify or cancelIdentify. The identify listener records each outcome in flags during
 * onFinished and acts on them in onCompleted, restarting after a failure.
 */
package de.quadato.common.dialogs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.util.StringUtil;

final class SamsungFingerprintHelper implements AuthenticationDialog.FingerprintHelper, Handler.Callback {

    private static final int END_IDENTIFY = 1001;
    private static final int START_IDENTIFY = 1000;
    @Nullable
    public SpassFingerprint spassFingerprint;
    public final Handler handler;
    public boolean featureEnabled;
    public boolean cancelled;
    public boolean identifyFailed = false;
    public boolean identifying = false;
    @Nullable
    public String helpMessage;
    @NonNull
    public final AuthenticationResult authenticationResult;

    /**
     * Any failure to initialize, and any Throwable from isFeatureEnabled, marks the feature off. A
     * device with the feature but no enrolled finger keeps featureEnabled true but drops
     * spassFingerprint, so isAvailable returns false.
     */
    public SamsungFingerprintHelper(Context context, @NonNull AuthenticationResult authenticationResult) {
        Spass mSpass = new Spass();
        this.authenticationResult = authenticationResult;
        this.handler = new Handler(this);
        boolean isFeatureEnabled = false;

        try {
            mSpass.initialize(context);
        } catch (SsdkUnsupportedException | UnsupportedOperationException e) {
            mSpass = null;
        }
        if (mSpass != null) {
            try {
                isFeatureEnabled = mSpass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
            } catch (Throwable ignored) {
                isFeatureEnabled = false;
            }
        }
        this.featureEnabled = isFeatureEnabled;
        if (featureEnabled) {
            this.spassFingerprint = new SpassFingerprint(context);
            if (!this.spassFingerprint.hasRegisteredFinger()) {
                this.spassFingerprint = null;
            }
        }
    }

    /**
     * Only posts START_IDENTIFY; the start runs later on the handler's thread.
     */
    @Override
    public void resetState() {
        handler.sendEmptyMessage(START_IDENTIFY);
    }

    @Override
    public boolean isListening() {
        return identifying;
    }

    /**
     * Only posts END_IDENTIFY, which cancels any running identification.
     */
    @Override
    public void updateState() {
        handler.sendEmptyMessage(END_IDENTIFY);
    }

    @Override
    public boolean isAvailable() {
        return featureEnabled && spassFingerprint != null;
    }

    /**
     * Acts only while identifying. cancelled is set before the SDK cancel so that the cancelled
     * run's callbacks neither mark a failure nor report success. The flags are reset even if the
     * SDK throws.
     */
    public final void cancelIdentify() {
        if (identifying) {
            cancelled = true;
            try {
                if (spassFingerprint != null) {
                    spassFingerprint.cancelIdentify();
                }
            } catch (IllegalStateException e) {
                e.getMessage();
            }
            identifying = false;
            identifyFailed = false;
        }
    }

    /**
     * Returns true for every message, including unknown ones.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case START_IDENTIFY:
                startIdentify();
                break;
            case END_IDENTIFY:
                cancelIdentify();
                break;
        }
        return true;
    }

    /**
     * The guard stops repeated starts from overlapping. identifying is set before the SDK call so
     * both catch blocks can clear it, and each reports the not-recognized string. After a success
     * identifying stays true, so further starts are ignored until cancelIdentify runs.
     */
    public final void startIdentify() {
        if (!identifying) {
            try {
                cancelled = false;
                identifying = true;
                if (spassFingerprint != null) {
                    helpMessage = "";
                    spassFingerprint.startIdentify(identifyListener);
                }
            } catch (SpassInvalidStateException ise) {
                identifying = false;
                if (ise.getType() == SpassInvalidStateException.STATUS_OPERATION_DENIED) {

                    new StringBuilder().append("Exception: ").append(ise.getMessage());
                }
                if (authenticationResult != null) {
                    authenticationResult.onAuthenticationError(Strings.Get(R.string.fingerprint_not_recognized));
                }
            } catch (IllegalStateException e) {
                identifying = false;
                new StringBuilder().append("Exception: ").append(e);
                if (authenticationResult != null) {
                    authenticationResult.onAuthenticationError(Strings.Get(R.string.fingerprint_not_recognized));
                }
            }
        }
    }

    public final SpassFingerprint.IdentifyListener identifyListener = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onFinished(int eventStatus) {
            switch (eventStatus) {

                // identification succeeded
                case 0:
                    identifyFailed = false;
                    break;
                // identification blocked: pause and retry later
                case 51:
                    ApplicationContextProvider.IsDebugable();
                    // Cancelling sets cancelled and clears identifyFailed, so the following
                    // onCompleted reports nothing. The retry comes 10000 ms, that is 10 seconds,
                    // later.
                    cancelIdentifyFromHelper();
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(START_IDENTIFY, 10000);
                    }
                    if (authenticationResult != null) {
                        authenticationResult.onAuthenticationError(Strings.Get(R.string.fingerprint_auth_blocked));
                    }
                    break;

                default:
                    // A cancelled run is not counted as a failure.
                    if (!cancelled) {
                        identifyFailed = true;
                    }
                    // poor scan quality: show the SDK's guidance
                    if (eventStatus == 12) {
                        helpMessage = spassFingerprint.getGuideForPoorQuality();

                    }
                    break;
            }
        }

        @Override
        public void onReady() {
            ApplicationContextProvider.IsDebugable();
        }

        @Override
        public void onStarted() {
            ApplicationContextProvider.IsDebugable();
        }

        @Override
        public void onCompleted() {
            if (identifyFailed) {
                identifying = false;
                identifyFailed = false;

                String error = helpMessage;
                helpMessage = "";
                if (StringUtil.IsNullOrEmpty(error)) {
                    if (authenticationResult != null) {
                        authenticationResult.onAuthenticationFailed();
                    }
                } else {
                    if (authenticationResult != null) {
                        authenticationResult.onAuthenticationHelp(error);
                    }
                }
                // identifying was cleared above, so this restart passes startIdentify's guard.
                // Example: a poor-quality scan reports its guidance as help and then retries.
                handler.sendEmptyMessage(START_IDENTIFY);
            } else {

                // Success is reported only for a run that was neither marked failed nor cancelled.
                if (!cancelled && authenticationResult != null) {
                    authenticationResult.onAuthenticationSucceeded();
                }
            }
        }
    };

    private void cancelIdentifyFromHelper() {
        cancelIdentify();
    }
}
