/*
 * Wraps the platform fingerprint API (API level M and up) for an authentication dialog and
 * forwards success, failure, help and lockout errors to an AuthenticationResult. Starting and
 * stopping go through a Handler bound to this object: resetState posts message 1000, which runs
 * authenticate, and updateState posts 1001, which runs cancelAuthentication. The cancelled flag is
 * shared by these paths. Once it is set, authenticate does nothing until resetState clears it, and
 * isListening reports its inverse.
 */
package de.quadato.common.dialogs;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

@TargetApi(android.os.Build.VERSION_CODES.M)
final class GenericFingerprintHelper
		extends FingerprintManager.AuthenticationCallback
		implements AuthenticationDialog.FingerprintHelper, Handler.Callback {
	public final AuthenticationResult resultCallback;
	/**
	 * Held weakly so the helper does not keep the context alive; getContext returns null once the
	 * context has been collected.
	 */
	public final WeakReference<Context> contextRef;
	public FingerprintManager fingerprintManager;
	public CancellationSignal cancellationSignal;
	public final Handler handler;
	public boolean cancelled;

	public GenericFingerprintHelper (Context context, AuthenticationResult result) {
		// Handler(Callback) binds to the looper of the constructing thread, so this must be built
		// on a thread that has one; handleMessage then runs there.
		handler = new Handler(this);
		resultCallback = result;
		contextRef = new WeakReference<>(context);
	}

	@Override
	public void finalize () throws Throwable {
		if (contextRef != null)
			contextRef.clear();
		super.finalize();
	}

	public void authenticate () {
		if (cancelled || !isAvailable())
			return;

		// A fresh signal is made for each attempt. cancelAuthentication only sets cancelled when a
		// signal exists, so calling it before any start leaves cancelled false.
		cancellationSignal = new CancellationSignal();
		try {
			// Runs with no crypto object and no flags. An IllegalStateException from the platform
			// is swallowed, so a failed start reports nothing and the new signal stays set.
			fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
		} catch (IllegalStateException e) {
			// Authentication could not be started.
		}
	}

	@Override
	public boolean handleMessage (Message msg) {
		switch (msg.what) {
			case 1000: // start
				authenticate();
				break;
			case 1001: // stop
				cancelAuthentication();
				break;
		}
		// Every message is reported as handled, including codes other than 1000 and 1001.
		return true;
	}

	@Override
	public boolean isAvailable () {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return false;

		Context context = getContext();
		if (fingerprintManager == null && context != null)
			fingerprintManager = context.getSystemService(FingerprintManager.class);

		return fingerprintManager != null
			   && fingerprintManager.isHardwareDetected()
			   && fingerprintManager.hasEnrolledFingerprints();
	}

	public final void cancelAuthentication () {
		if (cancellationSignal != null) {
			cancelled = true;
			cancellationSignal.cancel();
			cancellationSignal = null;
		}
	}

	@Nullable
	public Context getContext () {
		return contextRef != null ? contextRef.get() : null;
	}

	@Override
	public boolean isListening () {
		return !cancelled;
	}

	@Override
	public void onAuthenticationError (int errMsgId, CharSequence errString) {
		// Only the two lockout codes are acted on; any other error code is ignored here.
		if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
			|| errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
			if (handler != null)
				handler.sendEmptyMessageDelayed(1000, 10000);
			if (resultCallback != null)
				resultCallback.onAuthenticationError(errString);
		}
	}

	@Override
	public void onAuthenticationFailed () {
		if (resultCallback != null)
			resultCallback.onAuthenticationFailed();
	}

	@Override
	public void onAuthenticationHelp (int helpMsgId, CharSequence helpString) {
		if (resultCallback != null)
			resultCallback.onAuthenticationHelp(helpString);
	}

	@Override
	public void onAuthenticationSucceeded (FingerprintManager.AuthenticationResult result) {
		if (resultCallback != null)
			resultCallback.onAuthenticationSucceeded();
	}

	@Override
	public void resetState () {
		// With no hardware or no enrolled fingerprint, cancelled is left as it was and nothing is
		// posted.
		if (!isAvailable())
			return;
		cancelled = false;
		handler.sendEmptyMessage(1000);
	}

	@Override
	public void updateState () {
		if (handler != null)
			handler.sendEmptyMessage(1001);
	}
}
