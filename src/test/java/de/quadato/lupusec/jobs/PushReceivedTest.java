package de.quadato.lupusec.jobs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.gcm.GCMHelper;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.GCMFirebaseMessagingService;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.dialogs.AlarmDialog;

/**
 * Pushes handed to the app's messaging service as the push host does. An alarm for a registered profile opens the
 * alarm screen while the app runs, and its disarm button disarms both areas of the panel. (A push with a link is shown
 * only where MiscUtil.IsLupus() holds, which this build's first-commit code sets false: it is dropped here.)
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceivedTest {

	@Test
	public void anAlarmPushOpensTheAlarmScreenAndItsButtonDisarmsThePanel() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			Context context = AppSession.context();
			// armed on home first, with its arm-mode button
			app.waitFor(() -> SensorDataProvider.GetArea1State() != null);
			app.views(R.id.btl_ArmMode).get(0).performLongClick();
			app.waitFor(() -> armModeRow(app) != null);
			armModeRow(app).findViewById(R.id.imbFullArm).performClick();
			app.waitFor(() -> app.panel.getAreaMode(1) == 1);
			int slot = GCMHelper.SetProfileRegistered(context, app.profile, true);

			deliver(new RemoteMessage.Builder("panel@push").addData("title", "Alarm").addData("message", "Burglary Area 1")
					.addData("event", "203").addData("profile", String.valueOf(slot)).build());
			app.waitFor(() -> app.activity().alarmFragment instanceof AlarmDialog
					&& app.activity().findViewById(R.id.btlCancelAlarm) != null
					&& app.activity().findViewById(R.id.btlCancelAlarm).isEnabled());

			app.activity().findViewById(R.id.btlCancelAlarm).performClick();
			app.waitFor(() -> app.panel.getAreaMode(1) == 0 && app.panel.getAreaMode(2) == 0);
		}
	}

	private static View armModeRow(AppSession app) {
		ViewGroup rows = app.activity().findViewById(R.id.armModeLayout);
		return rows == null ? null : rows.findViewWithTag("AREA1");
	}

	/** What the push host does with a message for this app. */
	private static void deliver(RemoteMessage message) {
		Robolectric.buildService(GCMFirebaseMessagingService.class).create().get().onMessageReceived(message);
	}
}
