package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.views.calendarview.CalendarView;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.LoginList;
import de.quadato.lupusec.AppSession;

/**
 * A record chosen for download in the camera's recordings runs as background work: the record is downloaded
 * from the camera and converted to a video by the ffmpeg program.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordDownloadTest {

	@Test
	public void downloadedRecordIsConvertedInTheBackground() throws Exception {
		try (AppSession app = AppSession.withProfile(new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true)).launch()) {
			// the host's media library, free space (none unless told: 1 GB on the app's cache, where the record is
			// downloaded) and the storage permission the user grants
			Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
			ByteArrayOutputStream movie = new ByteArrayOutputStream();
			Shadows.shadowOf(app.activity().getContentResolver()).registerOutputStream(
					ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), MediaLibrary.entries), movie);
			ShadowStatFs.registerStats(FileSystemUtil.GetCacheDir(), 1 << 18, 1 << 18, 1 << 18);
			Shadows.shadowOf(app.activity().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			app.waitFor(() -> app.activity().contentFragment != null
					&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
			app.open("GotoIpcRecordings", null);
			String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			CalendarView calendar = app.activity().findViewById(R.id.calSelection);
			app.waitFor(() -> IpcRecordingsTest.recorded(calendar, Calendar.getInstance())); // the month's record days arrived
			app.click(today);
			app.activity().findViewById(R.id.btnGo).performClick();
			app.waitFor(() -> record(app.activity().findViewById(R.id.resultsContainer)) != null);

			record(app.activity().findViewById(R.id.resultsContainer)).performLongClick();
			app.idle();
			PopupWindow menu = Shadows.shadowOf(app.activity().getApplication()).getLatestPopupWindow();
			ListView items = find(menu.getContentView());
			items.performItemClick(items.getChildAt(0), 0, items.getAdapter().getItemId(0));

			app.waitFor(() -> state() != null && state().isFinished());
			assertEquals(WorkInfo.State.SUCCEEDED, state());
			assertEquals("the record was converted to an MP4 movie", "ftyp", new String(movie.toByteArray(), 4, 4, StandardCharsets.US_ASCII));
			LoginList.onProfileLogout();
		}
	}

	/** The device's media library, where the app publishes the movie: takes entries, whose bytes go to the streams the test registers. */
	public static class MediaLibrary extends ContentProvider {
		static int entries;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, entries++);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 1;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** A row of the results, as the list's adapter binds it, that holds a video record (not a snapshot, not a paging row), or null. */
	private static View record(AdapterView<?> results) {
		if (results == null || results.getAdapter() == null)
			return null;
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			View row = results.getAdapter().getView(i, null, results);
			if (row.getTag() != null && !is(row.getTag(), "isSnapshot") && !is(row.getTag(), "isBackward") && !is(row.getTag(), "isForward"))
				return row;
		}
		return null;
	}

	private static boolean is(Object record, String method) {
		try {
			java.lang.reflect.Method m = record.getClass().getMethod(method);
			m.setAccessible(true); // the record's class is the screen's own
			return (Boolean) m.invoke(record);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static ListView find(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static WorkInfo.State state() {
		try {
			List<WorkInfo> work = WorkManager.getInstance().getWorkInfosByTag("DOWNLOADTASKTAG").get();
			return work.isEmpty() ? null : work.get(0).getState();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
