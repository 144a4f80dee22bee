package de.quadato.dahua.jobs;

import android.widget.AdapterView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.LoginList;
import de.quadato.lupusec.AppSession;

/** C3: the camera's recordings of the day chosen in the calendar are searched and listed. */
@RunWith(RobolectricTestRunner.class)
public class IpcRecordingsTest {

	@Test
	public void todaysRecordingsAreListed() {
		try (AppSession app = camera()) {
			app.open("GotoIpcRecordings", null);
			String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			app.waitFor(() -> app.viewWithText(today) != null && app.viewWithText(today).isEnabled());
			app.click(today);
			app.activity().findViewById(R.id.btnGo).performClick();
			app.waitFor(() -> {
				AdapterView<?> results = app.activity().findViewById(R.id.resultsContainer);
				return results != null && results.getAdapter() != null && results.getAdapter().getCount() > 0;
			});
		}
	}

	private static AppSession camera() {
		// the registrars keep their lifecycle hook on the first test's Application (statics outlive a test): enable the
		// login list as that hook does when the launcher activity starts
		LoginList.SetEnabled(true);
		AppSession app = AppSession.withProfile(new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true)).launch();
		app.waitFor(() -> app.activity().contentFragment != null
				&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
		return app;
	}
}
