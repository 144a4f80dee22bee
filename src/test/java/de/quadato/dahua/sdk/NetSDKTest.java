package de.quadato.dahua.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.QUERY_DEVICE_LOG_PARAM;
import com.company.NetSDK.SDK_DEVICE_LOG_ITEM_EX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera module's rules on the SDK stand-in (a camera at 127.0.0.1:37777, user admin/admin by
 * default): record search and device log paging; a camera event the listener has not yet posted stays pending.
 */
@RunWith(RobolectricTestRunner.class)
public class NetSDKTest {
	private static final String HOST = System.getProperty("netsdk.host", "127.0.0.1");
	private static final int PORT = Integer.getInteger("netsdk.camera.port", 37777);
	private static final String USER = System.getProperty("netsdk.user", "admin");
	private static final String PASSWORD = System.getProperty("netsdk.password", "admin");

	private long handle;

	@Before
	public void logIn() {
		assertTrue(NetSDK.Init(null, null));
		handle = NetSDK.LoginEx2(HOST, PORT, USER, PASSWORD, NetSDK.ConnectionMode.IP, null,
								 new NET_DEVICEINFO_Ex(), new Integer(0));
		assertNotEquals(0L, handle);
	}

	@After
	public void logOut() {
		if (NetSDK.isHandleValid(handle))
			NetSDK.Logout(handle);
	}

	@Test
	public void recordSearchPagesByTimeWithoutGapsOrRepeats() {
		// a window of finished records, so both searches see the same files
		long now = System.currentTimeMillis();
		DahuaTime start = new DahuaTime(now - 7 * 3600_000L);
		DahuaTime stop = new DahuaTime(now - 3600_000L);
		List<Integer> progress = new ArrayList<>();

		FileRecord[] paged = NetSDK.QueryRecordings(handle, 0, start, stop, 5000, null, progress::add, 3);
		FileRecord[] whole = NetSDK.QueryRecordings(handle, 0, start, stop, 5000, null, null, 100);

		assertNotNull(paged);
		assertNotNull(whole);
		assertTrue(whole.length >= 12);
		assertArrayEquals(whole, paged);
		for (int i = 1; i < paged.length; i++)
			assertTrue(new DahuaTime(paged[i - 1].endtime).isBefore(new DahuaTime(paged[i].starttime)));
		assertFalse(progress.isEmpty());
		for (int i = 1; i < progress.size(); i++)
			assertTrue(progress.get(i - 1) <= progress.get(i));
	}

	@Test
	public void deviceLogKeepsEveryEntryTheDeviceCounts() {
		// the newest entry is this test's own login: a window of one entry returns it
		SDK_DEVICE_LOG_ITEM_EX[] newest = NetSDK.QueryDeviceLog(handle, logWindow(0, 0), 1000);
		assertNotNull(newest);
		assertEquals(1, newest.length);
		assertEquals("Login", new String(newest[0].szOperation, StandardCharsets.UTF_8).trim());

		// paged as the log screens page (both bounds move by the count received), the pages hold the whole log
		SDK_DEVICE_LOG_ITEM_EX[] whole = NetSDK.QueryDeviceLog(handle, logWindow(0, 9999), 1000);
		assertNotNull(whole);
		int paged = 0;
		QUERY_DEVICE_LOG_PARAM window = logWindow(0, 2);
		for (SDK_DEVICE_LOG_ITEM_EX[] page; (page = NetSDK.QueryDeviceLog(handle, window, 1000)).length > 0; ) {
			paged += page.length;
			window.nStartNum += page.length;
			window.nEndNum += page.length;
		}
		assertEquals(whole.length, paged);
	}

	@Test
	public void aCameraEventStaysPendingWhenAnAudioEventFollowsBeforeTheListenersPoll() {
		IPCEventListener.StatusHolder holder = new IPCEventListener.StatusHolder();
		holder.toggleAudioIntensity();
		holder.consumeChanged();
		// motion starts, then an audio anomaly joins the sound already heard
		holder.toggleMotion();
		holder.toggleAudioAnomaly();
		assertTrue(holder.consumeChanged());
	}

	private static QUERY_DEVICE_LOG_PARAM logWindow(int start, int end) {
		QUERY_DEVICE_LOG_PARAM param = new QUERY_DEVICE_LOG_PARAM();
		param.nLogStuType = 1;
		param.nStartNum = start;
		param.nEndNum = end;
		param.stuStartTime.dwYear = 2000;
		param.stuStartTime.dwMonth = param.stuStartTime.dwDay = 1;
		param.stuEndTime.dwYear = 2099;
		param.stuEndTime.dwMonth = 12;
		param.stuEndTime.dwDay = 31;
		return param;
	}
}
