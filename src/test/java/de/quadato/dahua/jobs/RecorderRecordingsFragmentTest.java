package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.calendarview.CalendarDay;
import de.quadato.common.views.calendarview.DayViewDecorator;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.recorder.multiview.RecorderMultiViewFragment;
import de.quadato.dahua.fragments.recorder.recordings.RecorderRecordingsFragment;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DateUtil;
import de.quadato.dahua.sdk.FileRecord;
import de.quadato.lupusec.AppSession;

/**
 * The recorder's recordings screen, opened by its action with a recorder profile on the camera SDK stand-in,
 * marks the days with records in its calendar, searches the records of the day picked there (every channel, in time
 * order), steps to the next record, and searches again for a second day picked with one channel preselected, which
 * the list on screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderRecordingsFragmentTest {

	@Test
	public void aDayPickedInTheCalendarListsItsRecordsAndNextStepsThroughThem() {
		UserProfile recorder = new UserProfile("Recorder", "127.0.0.1", 37778, "admin", "admin", DeviceType.Recorder, false, true);
		try (AppSession app = AppSession.withProfile(recorder).launch()) {
			try {
				// the start logs in to the recorder and shows its main screen
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);
				app.open("GotoRecorderRecordings", null);
				RecorderRecordingsFragment screen = (RecorderRecordingsFragment) app.activity().contentFragment;
				app.waitFor(() -> screen.channelFilters != null && screen.recordingDecorator != null);

				// the calendar marks (lets pick) the days with records, the stand-in's from the day before yesterday on:
				// today, and not a day of the month shown without records (tomorrow, or three days ago on its last day)
				Calendar today = Calendar.getInstance();
				Calendar none = Calendar.getInstance();
				none.add(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) < today.getActualMaximum(Calendar.DAY_OF_MONTH) ? 1 : -3);
				app.waitFor(() -> dayView(screen, today).isEnabled());
				assertFalse(dayView(screen, none).isEnabled());

				// recordings only, as with the snapshots checkbox cleared; the stand-in records all of today so far
				screen.snapshotsActivated = false;
				screen.calendarView.onDayClicked(new CalendarDay(today));
				app.waitFor(() -> !screen.loadInProgress.get() && screen.fileRecords.length > 0);

				FileRecord[] records = screen.fileRecords;
				Set<Integer> channels = new HashSet<>();
				long previousStart = Long.MIN_VALUE;
				for (FileRecord record : records) {
					Calendar start = Calendar.getInstance();
					start.setTime(DateUtil.NET_TIME2Date(record.starttime));
					assertEquals(today.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
					assertTrue(start.getTimeInMillis() >= previousStart);
					assertFalse(record.isSnapshot());
					previousStart = start.getTimeInMillis();
					channels.add(record.ch);
				}
				assertEquals(((DeviceLogin) DahuaSdk.GetLogin(false)).getNumChannels(), channels.size());
				// the "all channels" entry is selected, so the list shows every record
				assertEquals(records.length, screen.recordingRowAdapter.getCount());

				assertTrue(screen.timelineView.isInRecordMode());
				screen.nextButton.performClick();
				app.idle();
				assertEquals(1, screen.currentRecordIndex);
				assertSame(records[1], screen.currentRecord);
				assertEquals(records[1].ch, screen.currentChannel);

				screen.currentRecordIndex = records.length - 1;
				screen.nextButton.performClick();
				app.idle();
				assertEquals(records.length - 1, screen.currentRecordIndex);
				assertFalse(screen.nextButton.isEnabled());

				// back from the playback, a second day picked with channel 3 preselected lists that day's records of the
				// channel, on screen too
				app.waitFor(() -> screen.inPlayback);
				assertTrue(screen.onBackKeyPressed());
				app.idle();
				screen.preChannelSpinner.performItemClick(null, 2, 2); // item 3: the open list leaves out the selected one
				Calendar yesterday = Calendar.getInstance();
				yesterday.add(Calendar.DAY_OF_YEAR, -1);
				if (yesterday.get(Calendar.MONTH) != today.get(Calendar.MONTH))
					screen.calendarView.showMonth(-1);
				app.waitFor(() -> ((DayViewDecorator) screen.recordingDecorator).shouldDecorate(new CalendarDay(yesterday)));
				screen.calendarView.onDayClicked(new CalendarDay(yesterday));
				app.waitFor(() -> !screen.loadInProgress.get() && screen.fileRecords.length > 0
						&& DateUtil.NET_TIME2Date(screen.fileRecords[0].starttime).getDate() == yesterday.get(Calendar.DAY_OF_MONTH));
				app.waitFor(() -> screen.snapListView.getChildCount() > 0 && rowsShow(screen, "003"));
			} finally {
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
			}
		}
	}

	/** The calendar's view of this day. */
	private static TextView dayView(RecorderRecordingsFragment screen, Calendar day) {
		for (TextView view : screen.calendarView.dayViews)
			if (new CalendarDay(day).equals(view.getTag()))
				return view;
		throw new AssertionError("not shown: " + new CalendarDay(day));
	}

	/** True if every row the list shows on screen is of this channel. */
	private static boolean rowsShow(RecorderRecordingsFragment screen, String channel) {
		for (int i = 0; i < screen.snapListView.getChildCount(); i++)
			if (!channel.equals(((TextView) screen.snapListView.getChildAt(i).findViewById(R.id.txtChannel)).getText().toString()))
				return false;
		return true;
	}
}
