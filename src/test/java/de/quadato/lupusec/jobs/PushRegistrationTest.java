package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.components.ComponentDiscoveryService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import de.quadato.common.ShadowJobSchedulerRunningWork;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.GCMFirebaseMessagingService;

/**
 * A29: push registration. After a reboot the app schedules a retry, whose receiver runs the registration service; it
 * takes the token that the push host issues and keeps it. Logging in to a panel with push on posts the token to the
 * panel's push targets, and a refreshed token from the push host reaches the panel too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJobSchedulerRunningWork.class, PushRegistrationTest.TokenSource.class}, instrumentedPackages = "com.google.firebase.iid")
public class PushRegistrationTest {

	/** The push host's side: hands out the token it issued to this installation. */
	@Implements(FirebaseInstanceId.class)
	public static class TokenSource {
		static volatile String token = "token-1";

		@Implementation
		public Task<InstanceIdResult> getInstanceId() {
			String issued = token;
			return Tasks.forResult(new InstanceIdResult() {
				@Override
				public String getId() {
					return "installation";
				}

				@Override
				public String getToken() {
					return issued;
				}
			});
		}
	}

	@Before
	public void pushHost() {
		Context context = AppSession.context();
		// the build merges no library manifests: the push library's registrar, as the merged manifest names it
		ServiceInfo discovery = new ServiceInfo();
		discovery.packageName = context.getPackageName();
		discovery.name = ComponentDiscoveryService.class.getName();
		discovery.metaData = new Bundle();
		discovery.metaData.putString("com.google.firebase.components:com.google.firebase.iid.Registrar", "com.google.firebase.components.ComponentRegistrar");
		shadowOf(context.getPackageManager()).addOrUpdateService(discovery);
		if (FirebaseApp.getApps(context).isEmpty())
			FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1000:android:1")
					.setGcmSenderId("1000").setProjectId("standin").setApiKey("standin").build());
		TokenSource.token = "token-1";
		ProfilesManager.SetGcmAvailable(false);
		ProfilesManager.SetPushRegistrationId("");
		GCMHelper.StoreRegistrationId(context, "");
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

		waitFor(() -> "token-1".equals(GCMHelper.GetStoredRegistrationId(context)));
		assertEquals("token-1", ProfilesManager.GetPushRegistrationId());
		assertTrue(ProfilesManager.IsGcmAvailable());
	}

	@Test
	public void loggingInWithPushOnPostsTheTokenAndARefreshedTokenReachesThePanel() throws Exception {
		AppSession app = AppSession.withPanelProfile(AppSession.PASSWORD);
		app.profile.setPushOn(true);
		ProfilesManager.Save(AppSession.context());
		try (AppSession session = app.launch()) {
			session.waitFor(() -> session.panel.getPushTargets().stream().anyMatch(url -> url.contains("token-1")));

			TokenSource.token = "token-2";
			GCMFirebaseMessagingService push = org.robolectric.Robolectric.buildService(GCMFirebaseMessagingService.class).create().get();
			push.onNewToken("token-2");
			session.waitFor(() -> session.panel.getPushTargets().stream().anyMatch(url -> url.contains("token-2")));
		}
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
