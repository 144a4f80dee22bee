package de.quadato.lupusec.jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.lupusec.AppSession;

/** A20: the logs screen shows the panel's event log. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {

	@Test
	public void theLogsScreenShowsThePanelsEvents() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoLogs", null);
			PanelPages.until(app, () -> app.screenText().contains("Mode changed"));
		}
	}
}
