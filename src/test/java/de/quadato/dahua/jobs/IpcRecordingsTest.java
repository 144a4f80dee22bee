package de.quadato.dahua.jobs;

import static org.junit.Assert.assertFalse;

import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.calendarview.CalendarDay;
import de.quadato.common.views.calendarview.CalendarView;
import de.quadato.dahua.R;
import de.quadato.lupusec.AppSession;

/** The calendar marks the camera's recorded days; the recordings of the day chosen in it are searched and listed. */
@RunWith(RobolectricTestRunner.class)
public class IpcRecordingsTest {

	@Test
	public void todaysRecordingsAreListed() {
		try (AppSession app = camera()) {
			app.open("GotoIpcRecordings", null);
			// the calendar marks the days the camera recorded: it records since the day before yesterday
			CalendarView calendar = app.activity().findViewById(R.id.calSelection);
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_YEAR, -1);
			Calendar unrecorded = Calendar.getInstance();
			unrecorded.add(Calendar.DAY_OF_YEAR, -3);
			if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH))
				calendar.showMonth(-1);
			app.waitFor(() -> marked(calendar, yesterday));
			assertFalse(marked(calendar, unrecorded));
			calendar.setSelectedDate(new Date());

			String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			app.waitFor(() -> recorded(calendar, Calendar.getInstance())); // a tap on a day not known as recorded is ignored
			app.click(today);
			app.activity().findViewById(R.id.btnGo).performClick();
			app.waitFor(() -> {
				AdapterView<?> results = app.activity().findViewById(R.id.resultsContainer);
				return results != null && results.getAdapter() != null && results.getAdapter().getCount() > 0;
			});
			// the search starts at midnight: its first row is no row to load entries from before it
			AdapterView<?> results = app.activity().findViewById(R.id.resultsContainer);
			TextView first = results.getAdapter().getView(0, null, results).findViewById(R.id.txtTime);
			assertFalse(first.getText().toString().startsWith(app.activity().getString(R.string.retriever_more_before_short)));
		}
	}

	/** Whether the calendar shows the day, if it shows it, with a background (a mark). */
	private static boolean marked(CalendarView calendar, Calendar day) {
		for (TextView cell : calendar.dayViews)
			if (new CalendarDay(day).equals(cell.getTag()))
				return cell.getBackground() != null;
		return false;
	}

	/** Whether the calendar's first decorator, the recorded days' mark, takes the day (the selection hides today's mark). */
	static boolean recorded(CalendarView calendar, Calendar day) {
		return calendar.decorators.get(0).shouldDecorate(new CalendarDay(day));
	}

	private static AppSession camera() {
		AppSession app = AppSession.withProfile(new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true)).launch();
		app.waitFor(() -> app.activity().contentFragment != null
				&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
		return app;
	}
}
