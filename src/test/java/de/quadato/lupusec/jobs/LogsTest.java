/*
 * Both tests log in, open the logs screen and wait with PanelPages.until for the panel's "Mode
 * changed" event, since the lists load on delayed main-looper messages. They then read rows from
 * the ViewPager page at the current item index.
 */
package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;

/** The logs screen shows the panel's event log, and its next page the system log under its title. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {

	@Test
	public void theLogsScreenShowsThePanelsEvents() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoLogs", null);
			PanelPages.until(app, () -> app.screenText().contains("Mode changed"));
			app.activity().findViewById(R.id.btlNextLogView).performClick();
			ViewPager pager = app.activity().findViewById(R.id.vpPager);
			PanelPages.until(app, () -> {
				ViewGroup page = (ViewGroup) pager.getChildAt(pager.getCurrentItem());
				// An empty page yields null, so the condition keeps waiting rather than failing.
				TextView row = page.getChildCount() == 0 ? null : page.getChildAt(0).findViewById(R.id.txtLogMiddleRow);
				return row != null && row.getText().toString().contains("Class: System");
			});
			// The subtitle must follow the page switch to the system log.
			assertEquals("System", ((TextView) app.activity().findViewById(R.id.subtitle)).getText().toString());
		}
	}

	@Test
	public void aTappedRowShowsItsDetailsAfterAPauseWithoutStop() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			app.open("GotoLogs", null);
			PanelPages.until(app, () -> app.screenText().contains("Mode changed"));
			// Pauses and resumes without stop, so the screen's views stay in place for the tap
			// that follows.
			app.controller().pause().resume(); // as when a dialog covers the screen for a moment
			ViewPager pager = app.activity().findViewById(R.id.vpPager);
			((ViewGroup) pager.getChildAt(pager.getCurrentItem())).getChildAt(0).performClick();
			app.idle();
			// The row's details count only if detailLayout is actually shown after the looper is
			// idle.
			assertTrue(app.activity().findViewById(R.id.detailLayout).isShown());
		}
	}
}
