package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import de.quadato.common.ShadowPushService;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.lupusec.AppSession;

import java.util.List;

/**
 * Push registration. After a reboot the app schedules a retry, whose receiver runs the registration service; it
 * takes the token that the push service (stand-in: ShadowPushService) issues and keeps it. Logging in to a panel with
 * push on posts the token to the panel's push targets; a new token reaches the panel while logged in, not after logout.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

	@Before
	public void noRegistrationYet() {
		ProfilesManager.SetGcmAvailable(false);
		ProfilesManager.SetPushRegistrationId("");
	}

	@Test
	public void afterARebootTheRetryRegistersTheIssuedToken() throws Exception {
		Context context = AppSession.context();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
		assertNotNull("no retry after the reboot", retry);
		assertTrue(retry.getTriggerAtMs() >= SystemClock.elapsedRealtime() + 8 * 60000);
		retry.operation.send();

		waitFor(() -> !GCMHelper.GetStoredRegistrationId(context).isEmpty());
		assertEquals(GCMHelper.GetStoredRegistrationId(context), ProfilesManager.GetPushRegistrationId());
		assertTrue(ProfilesManager.IsGcmAvailable());
	}

	@Test
	public void loggingInWithPushOnPostsTheTokenAndANewTokenReachesThePanelUntilLogout() throws Exception {
		AppSession app = AppSession.withPanelProfile(AppSession.PASSWORD);
		app.profile.setPushOn(true);
		ProfilesManager.Save(AppSession.context());
		try (AppSession session = app.launch()) {
			session.waitFor(() -> !session.panel.getPushTargets().isEmpty());
			assertEquals(List.of(target(FirebaseInstanceId.getInstance().getToken())), session.panel.getPushTargets());

			String renewed = ShadowPushService.newToken(); // the app puts it first, keeping the old one
			session.waitFor(() -> session.panel.getPushTargets().indexOf(target(renewed)) == 0);

			List<String> targets = session.panel.getPushTargets();
			session.open("Logout", "");
			session.waitFor(() -> !ProfilesManager.IsLoggedIn());
			ShadowPushService.newToken();
			session.idle();
			assertEquals(renewed, GCMHelper.GetStoredRegistrationId(AppSession.context()));
			assertEquals(targets, session.panel.getPushTargets());
		}
	}

	/** The push target that the app sets on the panel for a token. */
	private static String target(String token) {
		return "gcm://0@" + token.replace(':', ';') + "/TEXT";
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(android.os.Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
