package de.quadato.common;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host adaptation: SystemClock.sleep on a background thread waits for real, as on Android (Robolectric only moves its
 * clock on, so the cloud path's request timeouts, XMPPAdapter's among them, would fire at once). The main thread keeps
 * Robolectric's clock.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowSystemClockSleep extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		try {
			Thread.sleep(Math.max(0, millis));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
