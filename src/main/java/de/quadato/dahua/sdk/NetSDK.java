/*
 * Wraps the native INetSDK library in static helpers that check login handles against a registry,
 * parse JSON configuration replies and page through recording searches. Init starts the native SDK
 * once and routes its disconnect and reconnect callbacks to lists of weakly held listeners; later
 * Init calls only add listeners and cancel a pending teardown. LoginEx and LoginEx2 add successful
 * handles to handles, and Logout removes them; wrappers that call isHandleValid return null or
 * false for any handle not in that map. When no handles remain, Cleanup or cleanupAll arms a
 * delayed alarm, and its CleanupReceiver shuts the SDK down, closes the log and resets initialized
 * so the next Init starts over. The init and teardown steps share static state guarded by lock.
 */
package de.quadato.dahua.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.CB_fDataCallBack;
import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.CB_fHaveReConnect;
import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CB_fRealDataCallBackEx;
import com.company.NetSDK.CB_fSnapRev;
import com.company.NetSDK.CB_fSubDisConnect;
import com.company.NetSDK.CB_pfAudioDataCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.LOG_SET_PRINT_INFO;
import com.company.NetSDK.MEDIAFILE_IVS_EVENT_INFO;
import com.company.NetSDK.MEDIAFILE_IVS_EVENT_PARAM;
import com.company.NetSDK.NET_DEVICEINFO;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_PARAM;
import com.company.NetSDK.NET_RECORD_TYPE;
import com.company.NetSDK.NET_SPEAK_PARAM;
import com.company.NetSDK.NET_TALK_EX;
import com.company.NetSDK.NET_TIME;
import com.company.NetSDK.QUERY_DEVICE_LOG_PARAM;
import com.company.NetSDK.SDKDEV_TALKDECODE_INFO;
import com.company.NetSDK.SDK_DEVICE_LOG_ITEM_EX;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.company.NetSDK.USER_MANAGE_INFO_EX;
import com.company.NetSDK.USER_MANAGE_INFO_NEW;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.collections.concurrency.CopyOnWriteArrayList;
import de.quadato.common.threading.AsyncHandler;
import de.quadato.common.threading.CancellationToken;
import de.quadato.common.threading.Runnable;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.R;
import de.quadato.dahua.RecordDownloadBackgroundTask;
import de.quadato.dahua.devicelogin.LoginList;
import de.quadato.dahua.devicelogin.ProxyList;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//CHECKSTYLE:OFF

@SuppressWarnings({"MismatchedReadAndWriteOfArray", "RedundantCast", "RedundantIfStatement",
		   "UnusedAssignment"})
public class NetSDK {
	// Fans one native disconnect callback out to any number of listeners held through
	// WeakReference, so a listener that nothing else references is dropped silently and its owner
	// must keep it alive. Init hands this single instance to INetSDK.Init, and the cleanup
	// receiver empties it during teardown.
	public static class GlobalDisconnectCallback implements DisconnectCallback {
		/**
		 * Entries may repeat: adding the same listener twice makes invoke call it twice, and
		 * removeCallback drops only one of the two.
		 */
		public final CopyOnWriteArrayList<WeakReference<DisconnectCallback>> callbacks
			= new CopyOnWriteArrayList<>();

		/**
		 * Only a weak reference is stored; the caller keeps the strong one.
		 */
		public void addCallback(DisconnectCallback value) {
			callbacks.add(new WeakReference<>(value));
		}

		/**
		 * Finds the first entry whose referent equals value, removes it and clears that reference
		 * so a later invoke cannot reach it. An unknown or already collected listener leaves the
		 * list unchanged.
		 */
		public void removeCallback(DisconnectCallback value) {
			var r = CollectionsUtil.First(callbacks, v -> {
				if (v == null)
					return false;

				return Objects.equals(v.get(), value);
			});

			if (r != null) {
				callbacks.remove(r);
				r.clear();
			}
		}

		/**
		 * Walks a read-only view first, removing and clearing references whose listener is gone,
		 * then empties the list entirely. Afterwards no listener is called until addCallback runs
		 * again.
		 */
		public void clearCallbacks() {
			for (WeakReference<DisconnectCallback> r : CollectionsUtil.GetReadOnlyList(callbacks)) {
				if (r == null)
					continue;
				if (r.get() == null) {
					callbacks.remove(r);
					r.clear();
				}
			}
			callbacks.clear();
		}

		/**
		 * Called with the login handle, address and port of the dropped connection. Entries whose
		 * listener has been collected are removed along the way, and live listeners are called in
		 * list order.
		 */
		@Override
		public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
			for (WeakReference<DisconnectCallback> r : CollectionsUtil.GetReadOnlyList(callbacks)) {
				if (r == null)
					continue;

				if (r.get() == null) {
					callbacks.remove(r);
					r.clear();
					continue;
				}

				// The referent is read again because it can be collected between the check above
				// and this line; the null test covers that gap.
				DisconnectCallback callback = r.get();
				if (callback != null)
					callback.invoke(lLoginID, pchDVRIP, nDVRPort);
			}
		}
	}

	// Same weak-reference fan-out as GlobalDisconnectCallback, used for the auto-reconnect
	// notification set in Init. It has no clearCallbacks, so teardown leaves its listeners
	// registered.
	public static class GlobalReconnectCallback implements ReconnectCallback {
		public final CopyOnWriteArrayList<WeakReference<ReconnectCallback>> callbacks
			= new CopyOnWriteArrayList<>();

		public void addCallback(ReconnectCallback value) {
			callbacks.add(new WeakReference<>(value));
		}

		/**
		 * Removes and clears the first entry whose referent equals value; no match leaves the list
		 * as it is.
		 */
		public void removeCallback(ReconnectCallback value) {
			var r = CollectionsUtil.First(callbacks, v -> {
				if (v == null)
					return false;

				return Objects.equals(v.get(), value);
			});

			if (r != null) {
				callbacks.remove(r);
				r.clear();
			}
		}

		/**
		 * Prunes collected listeners and calls each live one with the reconnected handle, address
		 * and port.
		 */
		@Override
		public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
			for (WeakReference<ReconnectCallback> r : CollectionsUtil.GetReadOnlyList(callbacks)) {
				if (r == null)
					continue;

				if (r.get() == null) {
					callbacks.remove(r);
					r.clear();
					continue;
				}

				ReconnectCallback callback = r.get();
				if (callback != null)
					callback.invoke(lLoginID, pchDVRIP, nDVRPort);
			}
		}
	}

	// Abstract adapter for the native audio data callback; subclasses implement invoke for the
	// login handle, the data buffer and a byte-typed size.
	public abstract static class AudioDataCallback implements CB_pfAudioDataCallBack {
		@Override
		public abstract void invoke(long lLoginID, byte[] pDataBuf, byte dwBufSize);
	}

	// Adapts an abstract onMessageReceived to the native message callback by keeping a method
	// reference in a field, so SetMessageCallback hands the SDK the same object each time for one
	// instance.
	public abstract static class DahuaMessageCallback {
		/**
		 * The method reference captures this, so invoking it runs onMessageReceived of this
		 * instance.
		 */
		public CB_fMessageCallBack _nativeCallback = this::onMessageReceived;

		/**
		 * Returns the stored field rather than a new method reference, so repeated calls for one
		 * instance yield the same object, or null once finalize has run.
		 */
		public static CB_fMessageCallBack toNativeCallback(DahuaMessageCallback m) {
			return m._nativeCallback;
		}

		/**
		 * Drops the native adapter during finalization, before the superclass finalizer runs.
		 */
		@Override @SuppressWarnings("deprecation")
		public void finalize() throws Throwable {
			_nativeCallback = null;
			super.finalize();
		}

		/**
		 * The boolean returned here goes back to the native caller as the result of the message
		 * callback.
		 */
		public abstract boolean onMessageReceived(int lCommand, long lLoginID, Object pBuf,
												  String strCompanyID, int dwBufLen);
	}

	// Abstract adapter for download position reports: subclasses get the playback handle, the
	// total size and the size downloaded so far.
	public abstract static class PlayBackCallback implements CB_fDownLoadPosCallBack {
		@Override
		public abstract void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize);
	}

	// Native real-time data callback with the handle, data type, buffer, buffer size and an extra
	// parameter.
	public interface RealDataCallback extends CB_fRealDataCallBackEx {
		@Override
		void invoke(long lRealHandle, int dwDataType, byte[] pBuffer,
					int dwBufSize, int lParam);
	}

	// Receives snapshot bytes with their length, encode type and the command serial of the
	// request.
	public interface SnapshotCallback extends CB_fSnapRev {
		@Override
		void invoke(long lLoginID, byte[] pBuf, int RevLen, int EncodeType, int CmdSerial);
	}

	// Returns an int to the native caller for each data block of a handle.
	public interface DataCallback extends CB_fDataCallBack {
		@Override
		int invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize);
	}

	// These three interfaces let callers use the native sub-connection, reconnect and disconnect
	// callback types under names of this class; none of them adds a method.
	public interface OnSubDisconnectCallback extends CB_fSubDisConnect { }

	public interface ReconnectCallback extends CB_fHaveReConnect { }

	public interface DisconnectCallback extends CB_fDisConnect { }

	// Login mode for LoginEx and LoginEx2, passed as emType.getValue(); each constant carries the
	// fixed integer that the native call receives.
	public enum ConnectionMode {
		P2P(19),
		IP(20);

		private final int value;

		ConnectionMode(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	}

	// Owns the native SDK log session. openLog sends native logging either into a new file in the
	// app files directory or to the strategy used without a file, and close ends the session and
	// moves the file with FileSystemUtil. Init opens one instance, and the cleanup receiver closes
	// and discards it.
	public static class LogFile implements Closeable {
		/**
		 * True only after LogOpen succeeded and until LogClose succeeds.
		 */
		public boolean opened;
		/**
		 * Log file of the current session, or null when logging has no file or the file was
		 * already moved.
		 */
		public File file;

		/**
		 * Returns true when nothing is open, so repeated calls are harmless; if LogClose fails,
		 * opened stays true and a later call tries again.
		 */
		public boolean closeLog() {
			if (!opened)
				return true;

			if (!INetSDK.LogClose())
				return false;

			opened = false;
			return true;
		}

		/**
		 * Builds the print settings. When ReleaseConfig.WRITE_IPC_DEBUG_FILE is set, it creates a
		 * file named ipc_ plus System.currentTimeMillis() and selects strategy 0 with that path;
		 * without a file it selects strategy 1 and no path. The LogOpen result is stored in opened
		 * and returned.
		 */
		public boolean openLog() {
			LOG_SET_PRINT_INFO pDSTInfo = new LOG_SET_PRINT_INFO();
			pDSTInfo.bSetPrintStrategy = true;
			if (ReleaseConfig.WRITE_IPC_DEBUG_FILE) {
				String fname = "ipc_" + System.currentTimeMillis() + ".txt";
				file = ApplicationContextProvider.GetContext().getFileStreamPath(fname);
				try {
					if (file.createNewFile() && file.exists()) {
						pDSTInfo.nPrintStrategy = 0;
						pDSTInfo.bSetFilePath = true;

						String path = file.getAbsolutePath();
						// Copies the bytes of the path, in the platform encoding, into the fixed
						// szLogFilePath array of the settings struct.
						System.arraycopy(path.getBytes(), 0, pDSTInfo.szLogFilePath, 0,
										 path.length());
					}
				} catch (IOException e) {
					// On an I/O failure the file is forgotten, so the check below falls back to
					// logging without a file.
					file = null;
				}
			}

			if (file == null) {
				pDSTInfo.nPrintStrategy = 1;
				pDSTInfo.bSetFilePath = false;
			}

			// The outcome is both stored and returned, so opened reflects whether the native log
			// is running.
			return opened = INetSDK.LogOpen(pDSTInfo);
		}

		@Override
		public void close() {
			// The native log is closed before the file is moved; file is then set to null so a
			// second close does not move it again.
			closeLog();
			if (file != null) {
				FileSystemUtil.MoveTo(file, 4);

				file = null;
			}
		}

		@Override
		public void finalize() throws Throwable {
			// Finalization runs the same close path, so an unreferenced instance still ends its
			// native session and moves its file.
			close();
			super.finalize();
		}
	}

	// Init sets this to true before the native init runs, and runCleanup sets it back to false; a
	// reader outside lock can see true while the first Init is still running.
	public static final AtomicBoolean initialized = new AtomicBoolean(false);
	// Keys are login handles from successful LoginEx or LoginEx2 calls. The puts here store null,
	// so only the presence of a key matters. Logout removes a key only when the native logout
	// succeeds.
	public static final ConcurrentLinkedHashMap<Long, Object> handles = new ConcurrentLinkedHashMap<>();
	// The single disconnect fan-out registered with INetSDK.Init.
	public static final GlobalDisconnectCallback globalDisconnectCallback =
		new GlobalDisconnectCallback();
	// The single reconnect fan-out passed to INetSDK.SetAutoReconnect.
	public static final GlobalReconnectCallback globalReconnectCallback =
		new GlobalReconnectCallback();
	// Guards Init, scheduleCleanup and runCleanup, so starting the SDK and tearing it down never
	// overlap; cleanupIntent is read and written under it.
	public static final Object lock = new Object();
	// Delay between scheduling and teardown: 30 seconds in debug builds, 300 seconds in release
	// builds.
	public static final int cleanupDelaySeconds =
		ReleaseConfig.DEBUG ? 30 : 5 * 60;
	// Runs runCleanup outside the receiver's onReceive call.
	public static final AsyncHandler asyncHandler = new AsyncHandler();
	// Non-null while a teardown alarm is pending; Init, the receiver and runCleanup set it back to
	// null.
	public static PendingIntent cleanupIntent = null;

	// runCleanup sets this to null, and Init creates a new LogFile when it finds it null.
	public static LogFile log = new LogFile();

	// Same as the file-type overload with file type 0, with the same three-valued result.
	public static Boolean CheckForAnyRecord(long lLoginId,
											int chn,
											DahuaTime start,
											DahuaTime end,
											int waitTime) {
		return CheckForAnyRecord(lLoginId, chn, 0, start, end, waitTime);
	}

	// With isForce, cleanupAll logs every handle out and schedules teardown. Otherwise teardown is
	// scheduled only when the SDK is initialized and no login handle is registered, so an open
	// session keeps the SDK up; for example, with two open handles and isForce false nothing
	// happens.
	public static void Cleanup(boolean isForce) {
		if (isForce)
			cleanupAll();
		else if (handles.size() <= 0 && initialized.get())
			scheduleCleanup();
	}

	@Nullable
	public static String GetDeviceType(long lLoginID) {
		if (!isHandleValid(lLoginID))
			return null;

		// The reply buffer holds at most 2048 chars, and the call uses a waitTime of 4000.
		var info = GetSystemInfo(lLoginID, "magicBox.getDeviceType",
								 0, 2 * 1024, 4000);
		if (info == null)
			return null;

		return info.optString("type");
	}

	// Reads a configuration by name into a char buffer of maxLength, decodes it with GetUTFString,
	// trims it and parses it as JSON. If the object has a "params" member, that object is returned
	// instead of the whole reply; for example, {"params":{"x":1}} yields {"x":1}. Null comes back
	// for an unregistered handle, a failed call, or text that is not a JSON object, including a
	// "params" member that is not an object.
	public static JSONObject GetJsonConfig(long lLoginID,
										   String strCommand,
										   int nSubconnType,
										   int maxLength,
										   int waitTime) {
		// The command check runs before the handle check, so a blank command throws even for a
		// dead handle.
		if (StringUtil.IsNullOrWhitespace(strCommand))
			throw new IllegalArgumentException("command");

		// maxLength must not be negative, because a negative size makes this allocation throw
		// NegativeArraySizeException.
		char[] buffer = new char[maxLength];
		Integer error = new Integer(0);

		if (!isHandleValid(lLoginID))
			return null;

		if (!INetSDK.GetNewDevConfig(lLoginID, strCommand, nSubconnType,
									 buffer, maxLength, error, waitTime)) {
			return null;
		}

		String text = StringUtil.GetUTFString(buffer).trim();

		try {
			JSONObject json = new JSONObject(text);
			if (json.has("params"))
				return json.getJSONObject("params");

			return json;
		} catch (JSONException e) {
			if (ApplicationContextProvider.IsDebugable())
				e.printStackTrace();

			return null;
		}
	}

	// Guarded pass-through. A null buffer or error throws IllegalArgumentException, and an
	// unregistered handle returns false without calling the SDK. Otherwise it returns the native
	// result unchanged, with the reply left in buffer.
	public static boolean GetNewDevConfig(long lLoginID,
										  String strCommand,
										  int nSubconnType,
										  char[] buffer,
										  int dwOutBufferSize,
										  Integer error,
										  int waitTime) {
		if (buffer == null)
			throw new IllegalArgumentException("buffer");

		if (error == null)
			throw new IllegalArgumentException("outError");

		if (!isHandleValid(lLoginID))
			return false;

		return INetSDK.GetNewDevConfig(lLoginID, strCommand, nSubconnType, buffer, dwOutBufferSize, error, waitTime);
	}

	// Sends the same request as GetJsonConfig but returns the decoded, trimmed reply text without
	// parsing it. It returns null for an unregistered handle or a failed call.
	public static String GetRawConfig(long lLoginID,
									  String strCommand,
									  int nSubconnType,
									  int maxLength,
									  int waitTime) {
		if (StringUtil.IsNullOrWhitespace(strCommand))
			throw new IllegalArgumentException("command");

		char[] buffer = new char[maxLength];
		Integer error = new Integer(0);

		if (!isHandleValid(lLoginID))
			return null;

		if (!INetSDK.GetNewDevConfig(lLoginID, strCommand, nSubconnType,
									 buffer, maxLength, error, waitTime)) {
			return null;
		}

		return StringUtil.GetUTFString(buffer).trim();
	}

	@NonNull
	public static String GetLastErrorString() {
		return GetLastErrorString(INetSDK.GetLastError());
	}

	// Splits the packed version number by decimal position: the part above 10^7, the next two
	// digits, and the last five digits. For example, 31200456 gives b1 = 3 with remainder 1200456,
	// then b2 = 12 with remainder 456, and the result is "3.12.456". b3 is printed without leading
	// zeros.
	public static String GetSDKVersion() {
		int dwVersion = INetSDK.GetSDKVersion();
		int b1 = dwVersion / 10000000;
		dwVersion -= b1 * 10000000;
		int b2 = dwVersion / 100000;
		dwVersion -= b2 * 100000;
		int b3 = dwVersion;
		return String.format(Locale.ROOT, "%d.%d.%d", b1, b2, b3);
	}

	// Works like GetJsonConfig but calls QueryNewSystemInfo, which receives the buffer without
	// maxLength. The same "params" unwrapping applies, and it returns null in the same cases.
	public static JSONObject GetSystemInfo(long lLoginID,
										   String strCommand,
										   int nSubconnType,
										   int maxLength,
										   int waitTime) {
		if (StringUtil.IsNullOrWhitespace(strCommand))
			throw new IllegalArgumentException("command");

		char[] buffer = new char[maxLength];
		Integer error = new Integer(0);

		if (!isHandleValid(lLoginID))
			return null;

		if (!INetSDK.QueryNewSystemInfo(lLoginID, strCommand, nSubconnType,
										buffer, error, waitTime)) {
			return null;
		}

		String text = StringUtil.GetUTFString(buffer).trim();

		try {
			JSONObject json = new JSONObject(text);
			if (json.has("params"))
				return json.getJSONObject("params");

			return json;
		} catch (JSONException e) {
			if (ApplicationContextProvider.IsDebugable())
				e.printStackTrace();

			return null;
		}
	}

	// Starts the native SDK once, under lock. The first successful call initializes it with the
	// global disconnect fan-out, turns on auto-reconnect with the global reconnect fan-out and
	// opens the log. Any later call only registers the given listeners and cancels a pending
	// teardown alarm. Listeners are registered after the native init, so a failed first call
	// registers none and returns false with initialized reset, and a later call can retry.
	public static boolean Init(@Nullable DisconnectCallback disconnectCallback,
							   @Nullable ReconnectCallback reconnectCallback) {
		synchronized (lock) {
			// getAndSet marks the SDK as started before INetSDK.Init runs; the failure branch
			// below undoes it.
			if (initialized.getAndSet(true)) {
				if (disconnectCallback != null)
					globalDisconnectCallback.addCallback(disconnectCallback);

				if (reconnectCallback != null)
					globalReconnectCallback.addCallback(reconnectCallback);

				// Both steps matter: cancelling the alarm stops a future broadcast, and clearing
				// cleanupIntent makes a runCleanup that is already queued return without tearing
				// anything down.
				if (cleanupIntent != null) {
					var ctx = ApplicationContextProvider.GetContext();
					var alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
					if (alarmManager != null)
						alarmManager.cancel(cleanupIntent);
					cleanupIntent = null;
				}

				return true;
			}

			if (!INetSDK.Init(globalDisconnectCallback)) {
				initialized.set(false);
				return false;
			}

			INetSDK.SetAutoReconnect(globalReconnectCallback);

			// runCleanup sets log to null, so a restart after teardown needs a fresh LogFile.
			if (log == null)
				log = new LogFile();

			// The result of openLog is not checked, so a failed log open does not fail Init.
			log.openLog();

			if (disconnectCallback != null)
				globalDisconnectCallback.addCallback(disconnectCallback);

			if (reconnectCallback != null)
				globalReconnectCallback.addCallback(reconnectCallback);

			return true;
		}
	}

	// Returns the last SDK error with the sign bit cleared; for example, -2147483646 (0x80000002)
	// becomes 2. GetLastErrorString(int) matches negative codes, so pass it INetSDK.GetLastError()
	// and not this value.
	public static int GetLastError() {
		return INetSDK.GetLastError() & 0x7fffffff;
	}

	public static boolean IsInitialized() {
		return initialized.get();
	}

	// Plain native login. The returned handle is not added to handles, so wrappers that call
	// isHandleValid return null or false for it.
	public static long Login(String ip, int port, String user, String password, NET_DEVICEINFO pstDeviceInfo, Integer error) {
		return INetSDK.Login(ip, port, user, password, pstDeviceInfo, error);
	}

	// Logs in with the integer of the chosen mode and registers any non-zero handle in handles,
	// which lets the guarded wrappers accept it. A result of 0 means failure and is not
	// registered. Any pCapParam that is not a String, including null, is sent as "".
	public static long LoginEx(@Nullable String strIp,
							   int wPort,
							   @Nullable String strUser,
							   @Nullable String strPassword,
							   ConnectionMode emType,
							   @Nullable Object pCapParam,
							   NET_DEVICEINFO lpDeviceInfo,
							   @Nullable Integer error) {
		Object param = pCapParam instanceof String ? pCapParam : "";
		long lHandle = INetSDK.LoginEx(strIp, wPort, strUser, strPassword, emType.getValue(), (String) param, lpDeviceInfo, error);
		if (lHandle != 0) {
			handles.put(lHandle, null);
		}

		return lHandle;
	}

	// Same as LoginEx, but fills a NET_DEVICEINFO_Ex and calls LoginEx2.
	public static long LoginEx2(@Nullable String strIp,
								int wPort,
								@Nullable String strUser,
								@Nullable String strPassword,
								ConnectionMode emType,
								@Nullable Object pCapParam,
								NET_DEVICEINFO_Ex lpDeviceInfo,
								@Nullable Integer error) {
		Object param = pCapParam instanceof String ? pCapParam : "";
		long lHandle = INetSDK.LoginEx2(strIp, wPort, strUser, strPassword, emType.getValue(), (String) param, lpDeviceInfo, error);
		if (lHandle != 0) {
			handles.put(lHandle, null);
		}

		return lHandle;
	}

	// The handle stays registered when the native logout fails, so guarded wrappers keep accepting
	// it and a later cleanupAll tries it again.
	public static boolean Logout(long lLoginId) {
		boolean result = INetSDK.Logout(lLoginId);
		if (result) {
			handles.remove(lLoginId);
		}

		return result;
	}

	// outResult must be non-null and of the type the native call expects for nType; maxLength is
	// passed on unchanged.
	public static boolean QueryDevState(long lLoginId,
										int nType,
										Object outResult,
										int maxLength) {
		if (outResult == null)
			throw new IllegalArgumentException("outResult");

		if (!isHandleValid(lLoginId))
			return false;

		return INetSDK.QueryDevState(lLoginId, nType, outResult, maxLength);
	}

	// Queries device log entries for the range in pLogParam. The result array has nEndNum -
	// nStartNum + 1 preallocated entries; for example, 0 to 99 gives 100. After the call, the
	// value read from error is taken as the number of filled entries, and the array is cut to that
	// length. It returns null for an unregistered handle, a null parameter, an empty or inverted
	// range, or a failed call; a count of 0 gives an empty array.
	public static SDK_DEVICE_LOG_ITEM_EX[] QueryDeviceLog(long lLoginID,
														  QUERY_DEVICE_LOG_PARAM pLogParam,
														  int maxWaitTime) {
		if (!isHandleValid(lLoginID))
			return null;

		if (pLogParam == null)
			return null;

		int max = pLogParam.nEndNum - pLogParam.nStartNum + 1;
		if (max <= 0)
			return null;

		// Every slot holds a fresh object before the call, so no element handed to the native side
		// is null.
		SDK_DEVICE_LOG_ITEM_EX[] ifInfo = new SDK_DEVICE_LOG_ITEM_EX[max];
		for (int i = 0; i < max; i++)
			ifInfo[i] = new SDK_DEVICE_LOG_ITEM_EX();

		Integer error = new Integer(0);
		if (!INetSDK.QueryDeviceLog(lLoginID, pLogParam, ifInfo, error, maxWaitTime))
			return null;

		if (error == 0)
			return new SDK_DEVICE_LOG_ITEM_EX[0];

		return Arrays.copyOfRange(ifInfo, 0, error);
	}

	@Nullable
	public static NET_TIME QueryDeviceTime(long lLoginId) {
		NET_TIME time = new NET_TIME();
		if (!INetSDK.QueryDeviceTime(lLoginId, time, 4000))
			return null;

		return time;
	}

	@Nullable
	public static MEDIAFILE_IVS_EVENT_INFO[] QueryEventRecordings(long lLoginID,
														int nChannelID,
														int nMediaType,
														DahuaTime stuStartTime,
														DahuaTime stuEndTime,
														int nInputWaitTime,
														@Nullable CancellationToken ct,
														@Nullable Runnable<Integer> onProgress,
														int batchSize) {
		if (!isHandleValid(lLoginID))
			return null;

		// A null bound ends the call before any native work.
		if (stuStartTime == null || stuEndTime == null)
			return null;

		// The clones serve only the progress arithmetic; the query itself receives the caller's
		// time objects.
		DahuaTime startTime = DahuaTime.Clone(stuStartTime);
		DahuaTime endTime = DahuaTime.Clone(stuEndTime);

		// The window length in seconds is the denominator for progress; a one-hour window gives
		// 3600.
		var range = TimeSpan.FromMilliseconds(endTime.toDate().getTime() - startTime.toDate().getTime());
		var totalSeconds = range.getTotalSeconds();

		MEDIAFILE_IVS_EVENT_PARAM inParam = new MEDIAFILE_IVS_EVENT_PARAM();
		inParam.nChannelID = nChannelID;
		inParam.stuStartTime = stuStartTime;
		inParam.stuEndTime = stuEndTime;
		inParam.nMediaType = nMediaType;
		inParam.nVideoStream = 0;

		long lFindHandle = INetSDK.FindFileEx(lLoginID, 7, inParam, nInputWaitTime);
		List<MEDIAFILE_IVS_EVENT_INFO> results = new ArrayList<>();
		// A zero find handle means the search could not start. Errors other than the two listed
		// below return null, so callers can tell an empty result (empty array) from a failure
		// (null).
		if (lFindHandle == 0) {
			int d = INetSDK.GetLastError();
			// "No record found" and "illegal response" yield an empty result.
			if (d == -2147483624 || d == -2147483627)
				return results.toArray(new MEDIAFILE_IVS_EVENT_INFO[0]);

			return null;
		}

		try {
			int nTimes = 0;

			// With a null ct, the loop runs until the SDK returns an empty batch or the failure
			// limit is reached.
			while (ct == null || !ct.isCanceled()) {
				// Each batch gets a fresh array of fresh objects, because the objects of the
				// previous batch are already held in results.
				MEDIAFILE_IVS_EVENT_INFO[] mediaFileInfo = new MEDIAFILE_IVS_EVENT_INFO[batchSize];
				for (int i = 0; i < batchSize; i++)
					mediaFileInfo[i] = new MEDIAFILE_IVS_EVENT_INFO();

				int dwRetCount = INetSDK.FindNextFileEx(lFindHandle, 7, mediaFileInfo, nInputWaitTime);
				// A negative count marks a failed read, and the same find handle is read again.
				if (dwRetCount < 0) {
					nTimes++;
					if (nTimes == 3) {
						// The CancellationException is caught below, so the caller gets null
						// rather than the exception.
						throw new CancellationException("QueryRecordFile failed for 3 times");
					}
					continue;
				}

				if (dwRetCount == 0)
					break;

				// A cancel noticed after a successful read discards that batch.
				if (ct != null && ct.isCanceled())
					break;

				MEDIAFILE_IVS_EVENT_INFO[] events = Arrays.copyOfRange(mediaFileInfo, 0, dwRetCount);

				// add found records to results.
				results.addAll(CollectionsUtil.GetList(events));

				// Progress is measured from one second past the end time of the last event. For
				// example, with 3600 total seconds and 900 remaining, it reports (3600 - 900) *
				// 100 / 3600 = 75. No report is made once that point reaches endTime.
				if (onProgress != null) {
					DahuaTime lastEndTime = DahuaTime.Clone(events[events.length - 1].stuEndTime);

					lastEndTime.increase();
					if (lastEndTime.isBefore(endTime)) {
						var remainingTimeSpan = TimeSpan.FromMilliseconds(endTime.toDate().getTime() - lastEndTime.toDate().getTime());
						var remainingSeconds = remainingTimeSpan.getTotalSeconds();

						var percentage = (int)Math.round(((totalSeconds - remainingSeconds) * 100 / totalSeconds));
						onProgress.run(percentage);
					}
				}
			}
		} catch (Throwable t) {
			// The catch covers any failure inside the loop, including the retry limit, and turns
			// it into null after the stack trace is printed.
			t.printStackTrace();
			return null;
		} finally {
			INetSDK.FindCloseEx(lFindHandle);
		}

		return results.toArray(new MEDIAFILE_IVS_EVENT_INFO[0]);
	}

	@Nullable
	public static SDK_PRODUCTION_DEFNITION QueryProductionDefinition(long lLoginID, int waitTime) {
		if (!isHandleValid(lLoginID))
			return null;

		SDK_PRODUCTION_DEFNITION lpSdkProduction = new SDK_PRODUCTION_DEFNITION();

		if (!INetSDK.QueryProductionDefinition(lLoginID, lpSdkProduction, waitTime))
			return null;

		return lpSdkProduction;
	}

	@Nullable
	public static FileRecord[] QueryRecordings(long lLoginId,
											   int chn,
											   DahuaTime start,
											   DahuaTime stop,
											   int waitTime) {
		return QueryRecordings(lLoginId, chn, start, stop, waitTime, null);
	}

	// Returns null for an unregistered handle or a failed query; the error text is looked up, but
	// the caller gets only the null.
	public static USER_MANAGE_INFO_EX QueryUserInfoEx(long lLoginID, int nWaitTime) {
		if (!isHandleValid(lLoginID))
			return null;

		USER_MANAGE_INFO_EX stuInfo = new USER_MANAGE_INFO_EX();
		if (!INetSDK.QueryUserInfoEx(lLoginID, stuInfo, nWaitTime)) {
			GetLastErrorString();

			return null;
		}

		return stuInfo;
	}

	// Delegates to the three-argument overload, which zeroes the struct's text fields before the
	// query.
	public static USER_MANAGE_INFO_NEW QueryUserInfoNew(long lLoginID, int nWaitTime) {
		if (!isHandleValid(lLoginID))
			return null;

		USER_MANAGE_INFO_NEW stuInfo = new USER_MANAGE_INFO_NEW();
		if (!QueryUserInfoNew(lLoginID, stuInfo, nWaitTime)) {
			GetLastErrorString();

			return null;
		}

		return stuInfo;
	}

	// Each non-null listener is removed from its fan-out list by equality; null arguments are
	// ignored.
	public static void RemoveCallbacks(@Nullable DisconnectCallback disconnectCallback,
									   @Nullable ReconnectCallback reconnectCallback) {
		if (disconnectCallback != null)
			globalDisconnectCallback.removeCallback(disconnectCallback);

		if (reconnectCallback != null)
			globalReconnectCallback.removeCallback(reconnectCallback);
	}

	// For manager types 2, 7, 8 and 9, the value must be the matching struct type, or
	// IllegalArgumentException is thrown, also for null; other types pass any value, including
	// null, through unchecked. The type checks run before the handle check, so a wrong value
	// throws even for an unregistered handle.
	public static boolean SetDeviceMode(long lLoginId, int nManagerType, @Nullable Object pValue) {
		switch (nManagerType) {
			case 2:
				if (!(pValue instanceof SDKDEV_TALKDECODE_INFO))
					throw new IllegalArgumentException("value is not of type SDKDEV_TALKDECODE_INFO.");
				break;
			case 7:
				if (!(pValue instanceof NET_SPEAK_PARAM))
					throw new IllegalArgumentException("value is not of type NET_SPEAK_PARAM.");
				break;
			case 8:
				if (!(pValue instanceof NET_RECORD_TYPE))
					throw new IllegalArgumentException("value is not of type NET_RECORD_TYPE.");
				break;
			case 9:
				if (!(pValue instanceof NET_TALK_EX))
					throw new IllegalArgumentException("value is not of type NET_TALK_EX.");
				break;
		}

		if (!isHandleValid(lLoginId))
			return false;

		return INetSDK.SetDeviceMode(lLoginId, nManagerType, pValue);
	}

	// Throws for a null time; it does not check handles before calling the SDK.
	public static boolean SetDeviceTime(long lLoginId, NET_TIME pDeviceTime) {
		if (pDeviceTime == null)
			throw new IllegalArgumentException("value is null");

		return INetSDK.SetupDeviceTime(lLoginId, pDeviceTime);
	}

	// Serializes the array, spaces it with spaceJson and sends it as a char buffer, with the full
	// buffer length as the size argument. The error and restart values are not read afterwards, so
	// the result is only the success of the native call.
	public static boolean SetJsonConfig(long lLoginID,
										String strCommand,
										JSONArray json,
										int nSubconnType,
										int waitTime) {
		if (StringUtil.IsNullOrWhitespace(strCommand))
			throw new IllegalArgumentException("command");

		if (json == null)
			throw new IllegalArgumentException("json");

		if (!isHandleValid(lLoginID))
			return false;

		// Spaces are put around braces, colons and commas outside string values, e.g. {"a":1}
		// becomes { "a" : 1 }.
		String text = spaceJson(json.toString());
		char[] buffer = StringUtil.StringToCharArray(text);

		Integer error = new Integer(0);
		Integer restart = new Integer(0);

		if (!INetSDK.SetNewDevConfig(lLoginID, strCommand, nSubconnType, buffer, buffer.length,
									 error, restart, waitTime)) {
			return false;
		}

		return true;
	}

	// Same as the array overload for a JSON object; retrySeconds goes into the position where the
	// array overload passes waitTime.
	public static boolean SetJsonConfig(long lLoginID,
										String strCommand,
										JSONObject json,
										int nSubconnType,
										int retrySeconds) {
		if (StringUtil.IsNullOrWhitespace(strCommand))
			throw new IllegalArgumentException("command");

		if (json == null)
			throw new IllegalArgumentException("json");

		if (!isHandleValid(lLoginID))
			return false;

		String text = spaceJson(json.toString());
		char[] buffer = StringUtil.StringToCharArray(text);

		Integer error = new Integer(0);
		Integer restart = new Integer(0);

		if (!INetSDK.SetNewDevConfig(lLoginID, strCommand, nSubconnType, buffer, buffer.length,
									 error, restart, retrySeconds)) {
			return false;
		}

		return true;
	}

	// Reads device state type 8 into an Integer with a wait of 10000, then picks the listen call
	// from the value read back: below 5 uses StartListen, and 5 or more uses StartListenEx, so 3
	// picks StartListen. A failed state query returns false without starting either call.
	public static boolean StartListen(long lLoginID) {
		if (!isHandleValid(lLoginID))
			return false;

		Integer devState = new Integer(0);
		if (!QueryDevState(lLoginID, 8, devState, 10000))
			return false;

		if (devState < 5)
			return INetSDK.StartListen(lLoginID);

		return INetSDK.StartListenEx(lLoginID);
	}

	// Walks the JSON text once, tracking whether it is inside a string literal. Outside strings it
	// adds spaces around braces, colons and commas, and copies brackets and all other characters
	// as they are. Inside strings a backslash copies the next char too, so an escaped quote does
	// not end the literal. For example, {"a":[1,2],"b":"x:y"} becomes { "a" : [1, 2], "b" : "x:y"
	// }.
	private static String spaceJson(String json) {
		StringBuilder sb = new StringBuilder(json.length() * 2);
		boolean inString = false;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (inString) {
				sb.append(c);
				// A backslash at the very end has no next char and is copied alone.
				if (c == '\\' && i + 1 < json.length())
					sb.append(json.charAt(++i));
				else if (c == '"')
					inString = false;
			} else if (c == '"') {
				inString = true;
				sb.append(c);
			} else if (c == '{') {
				sb.append("{ ");
			} else if (c == '}') {
				sb.append(" }");
			} else if (c == ':') {
				sb.append(" : ");
			} else if (c == ',') {
				sb.append(", ");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean StopListen(long lLoginID) {
		if (!isHandleValid(lLoginID))
			return false;

		return INetSDK.StopListen(lLoginID);
	}

	// An unregistered handle returns false without calling StopLogin.
	public static boolean StopLogin(long lLoginId) {
		if (!isHandleValid(lLoginId))
			return false;

		return INetSDK.StopLogin(lLoginId);
	}

	// True only for handles that LoginEx or LoginEx2 registered and that have not been logged out
	// successfully; it checks the map only, not the device connection.
	public static boolean isHandleValid(long lLoginId) {
		if (!handles.containsKey(lLoginId)) {
			return false;
		}

		return true;
	}

	// Returns false for a null struct without querying. It zeroes the struct's text arrays first,
	// so every char that the native call does not overwrite reads as 0. There is no handle check
	// here; the two-argument overload does it.
	public static boolean QueryUserInfoNew(long lLoginID, USER_MANAGE_INFO_NEW stuInfo, int nWaitTime) {
		if (stuInfo == null)
			return false;

		wipeUserSecrets(stuInfo);
		if (!INetSDK.QueryUserInfoNew(lLoginID, stuInfo, nWaitTime)) {
			GetLastErrorString();

			return false;
		}

		return true;
	}

	// Overwrites, in place, the name and memo of each right entry and the name, memo and password
	// of each user entry with zero chars. Null lists, entries and arrays are skipped, and a null
	// struct does nothing.
	public static void wipeUserSecrets(USER_MANAGE_INFO_NEW stuInfo) {
		if (stuInfo != null) {
			if (stuInfo.rightList != null) {
				for (var r : stuInfo.rightList) {
					if (r == null)
						continue;
					if (r.name != null)
						Arrays.fill(r.name, (char) 0);
					if (r.memo != null)
						Arrays.fill(r.memo, (char) 0);
				}
			}

			if (stuInfo.userList != null) {
				for (var u : stuInfo.userList) {
					if (u == null)
						continue;
					if (u.name != null)
						Arrays.fill(u.name, (char) 0);
					if (u.memo != null)
						Arrays.fill(u.memo, (char) 0);
					if (u.passWord != null)
						Arrays.fill(u.passWord, (char) 0);
				}
			}
		}
	}

	// Disables and clears LoginList first, even when the SDK never started. Only when the SDK is
	// initialized does it then log out every registered handle and arm the teardown alarm. The
	// handle keys are copied to an array before the loop, because each successful Logout removes
	// its key from handles; handles whose logout fails stay registered.
	public static void cleanupAll() {
		LoginList.SetEnabled(false);

		LoginList.ClearList();

		if (!initialized.get())
			return;

		if (handles.size() > 0) {
			int closed = 0;
			Long[] r = handles.keySet().toArray(new Long[0]);
			long[] lHandles = CollectionsUtil.ToArray(r);
			for (int i = 0; i < lHandles.length; i++) {
				long h = lHandles[i];
				if (Logout(h))
					closed++;
			}
		}

		scheduleCleanup();
	}

	// At most one alarm is pending, because cleanupIntent stays set until Init cancels it, the
	// receiver skips the teardown, or runCleanup clears it. The alarm fires cleanupDelaySeconds
	// from now on the elapsed-realtime clock, e.g. 300 s gives 300000 ms in release builds and
	// 30 s gives 30000 ms in debug builds.
	public static void scheduleCleanup() {
		synchronized (lock) {
			if (cleanupIntent != null)
				return;

			var ctx = ApplicationContextProvider.GetContext();
			var alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			if (alarmManager == null)
				return;

			var intent = new Intent(ctx, CleanupReceiver.class);
			// FLAG_IMMUTABLE is applied only from API 31 on, where a PendingIntent needs a mutability
			// flag.
			int flags = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0;

			// The fixed request code makes every call address the same broadcast PendingIntent for
			// CleanupReceiver.
			cleanupIntent = PendingIntent.getBroadcast(ctx, -10, intent, flags);
			// From API 23 on, setAndAllowWhileIdle lets the alarm fire while the device is idle;
			// older releases use set. Neither is an exact alarm, so teardown can come later than
			// the delay.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
												  SystemClock.elapsedRealtime() + 1000 * cleanupDelaySeconds,
												  cleanupIntent);
			} else {
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
								 SystemClock.elapsedRealtime() + 1000 * cleanupDelaySeconds,
								 cleanupIntent);
			}
		}
	}

	@Nullable
	public static FileRecord[] QueryRecordings(long lLoginId,
												int chn,
												DahuaTime start,
												DahuaTime stop,
												int waitTime,
												@Nullable CancellationToken ct) {
		return QueryRecordings(lLoginId, chn, start, stop, waitTime, ct, null, 100);
	}

	// Searches file type 0 with the given progress callback and batch size.
	public static FileRecord[] QueryRecordings(long lLoginId,
												int chn,
												DahuaTime start,
												DahuaTime stop,
												int waitTime,
												@Nullable CancellationToken ct,
												@Nullable Runnable<Integer> onProgress,
												int fetchCount) {
		return QueryRecordings(lLoginId, chn, 0, start, stop, waitTime, ct, onProgress, fetchCount);
	}

	@Nullable
	public static FileRecord[] QueryRecordings(long lLoginId,
									  int chn,
									  int fileType,
									  DahuaTime start,
									  DahuaTime stop,
									  int waitTime,
									  @Nullable CancellationToken ct,
									  @Nullable Runnable<Integer> onProgress,
									  int fetchCount) {
		if (!isHandleValid(lLoginId))
			return null;

		if (start == null || stop == null)
			return null;

		DahuaTime startTime = DahuaTime.Clone(start);
		DahuaTime endTime = DahuaTime.Clone(stop);

		var range = TimeSpan.FromMilliseconds(endTime.toDate().getTime() - startTime.toDate().getTime());
		var totalSeconds = range.getTotalSeconds();

		Integer nFind = new Integer(0);
		List<FileRecord> results = new ArrayList<>();

		try {
			int maxTries = 0;
			while (true) {
				// New record objects are made each round, because the previous ones are held in
				// results.
				FileRecord[] records = new FileRecord[fetchCount];
				for (int i = 0; i < fetchCount; i++)
					records[i] = new FileRecord();

				if (ct != null && ct.isCanceled())
					break;

				boolean querySuccess = INetSDK.QueryRecordFile(lLoginId, chn, fileType,
															   startTime, endTime, "", records,
															   nFind, waitTime, true);

				// A failed query is retried with the same startTime.
				if (!querySuccess) {
					if (++maxTries == 3)
						throw new CancellationException("QueryRecordFile failed for 3 times");

					continue;
				}

				int foundRecordCount = nFind.intValue();
				if (foundRecordCount == 0)
					break;

				if (ct != null && ct.isCanceled())
					break;

				FileRecord[] queribedFileRecords = Arrays.copyOfRange(records, 0, foundRecordCount);

				// add found records to results.
				results.addAll(CollectionsUtil.GetList(queribedFileRecords));

				// Continue the query one second after the last record's end time.
				startTime = DahuaTime.Clone(queribedFileRecords[queribedFileRecords.length - 1].endtime);
				startTime.increase();

				if (!startTime.isBefore(endTime)) {
					// No need to query further
					break;
				} else {
					// For example, with totalSeconds 3600 and startTime now 600 seconds before
					// endTime, (3600 - 600) * 100 / 3600 = 83.33 is rounded to 83.
					if (onProgress != null) {

						var l = TimeSpan.FromMilliseconds(endTime.toDate().getTime() - startTime.toDate().getTime());
						var remainingSeconds = l.getTotalSeconds();

						var percentage = (int)Math.round((((totalSeconds - remainingSeconds) * 100) / totalSeconds));
						onProgress.run(percentage);
					}
				}
			}

		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}

		return results.toArray(new FileRecord[0]);
	}

	// Throws for a null struct, then fills the caller's struct with a fixed wait of 4000; it does
	// not check handles.
	public static boolean QueryDeviceTime(long lLoginId, NET_TIME pDeviceTime) {
		if (pDeviceTime == null)
			throw new IllegalArgumentException("value is null");

		return INetSDK.QueryDeviceTime(lLoginId, pDeviceTime, 4000);
	}

	// Snapshot check using file type 9, the same type QuerySnapshots uses, with the same
	// three-valued result as CheckForAnyRecord.
	public static Boolean CheckForAnySnapshots(long lLoginId,
											   int chn,
											   DahuaTime start,
											   DahuaTime stop,
											   int waitTime) {
		return CheckForAnyRecord(lLoginId, chn, 9,
								 start, stop, waitTime);
	}

	// Checks whether at least one file of fileType exists in the window, using a one-record query.
	// It returns true if the first successful query finds any, false if it finds none, and null
	// for an unregistered handle, null bounds, three failed queries or a thrown exception. Callers
	// must test for null before unboxing.
	public static Boolean CheckForAnyRecord(long lLoginId,
											 int chn,
											 int fileType,
											 DahuaTime start,
											 DahuaTime stop,
											 int waitTime) {
		if (!isHandleValid(lLoginId))
			return null;

		if (start == null || stop == null)
			return null;

		DahuaTime startTime = DahuaTime.Clone(start);
		DahuaTime endTime = DahuaTime.Clone(stop);

		var range = TimeSpan.FromMilliseconds(endTime.toDate().getTime() - startTime.toDate().getTime());
		var totalSeconds = range.getTotalSeconds();

		Integer nFind = new Integer(0);
		List<FileRecord> results = new ArrayList<>();

		try {
			FileRecord[] records = new FileRecord[1];
			for (int i = 0; i < 1; i++)
				records[i] = new FileRecord();

			for (int i = 0; i < 3; i++) {
				boolean querySuccess = INetSDK.QueryRecordFile(lLoginId, chn, fileType,
															   startTime, endTime, "", records,
															   nFind, waitTime, true);

				if (querySuccess) {
					int foundRecordCount = nFind.intValue();
					if (foundRecordCount > 0)
						return true;
					return false;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Fail.
		return null;
	}

	// Same paging as QueryRecordings with file type 9.
	public static FileRecord[] QuerySnapshots(long lLoginId,
											  int chn,
											  DahuaTime start,
											  DahuaTime stop,
											  int waitTime,
											  @Nullable CancellationToken ct,
											  @Nullable Runnable<Integer> onProgress,
											  int fetchCount) {
		return QueryRecordings(lLoginId, chn, 9,
							   start, stop, waitTime, ct, onProgress, fetchCount);
	}

	public static void SetConnectTime(int waitTime, int tryTimes) {
		INetSDK.SetConnectTime(waitTime, tryTimes);
	}

	// A null callback is passed on as null; otherwise the adapter stored in the instance is
	// registered.
	public static void SetMessageCallback(DahuaMessageCallback cb) {
		INetSDK.SetDVRMessCallBack(cb == null ? null : DahuaMessageCallback.toNativeCallback(cb));
	}

	public static void SetNetworkParam(NET_PARAM pNetParam) {
		INetSDK.SetNetworkParam(pNetParam);
	}

	public static void SetSubconnCallBack(OnSubDisconnectCallback cbSubDisconnect) {
		INetSDK.SetSubconnCallBack(cbSubDisconnect);
	}

	// These accessors expose the shared static state that CleanupReceiver uses.
	public static Object getLock() {
		return lock;
	}

	public static GlobalDisconnectCallback getGlobalDisconnectCallback() {
		return globalDisconnectCallback;
	}

	public static AsyncHandler getAsyncHandler() {
		return asyncHandler;
	}

	public static AtomicBoolean getInitialized() {
		return initialized;
	}

	// Callers should hold lock, as the receiver does, because Init and scheduleCleanup read this
	// field under it.
	public static void setCleanupIntent(PendingIntent value) {
		cleanupIntent = value;
	}

	@NonNull
	public static String GetLastErrorString(int error) {
		int e;

		switch (error) {
			case -1:
				e = R.string.NETSDK_Error_NET_Unknown;
				break;

			case 0:
				e = R.string.NETSDK_Error_NET_NOERROR;
				break;

			case -2147483647:
				e = R.string.NETSDK_Error_NET_WrongWindows;
				break;

			case -2147483646:
				e = R.string.NETSDK_Error_NET_NetError;
				break;

			case -2147483645:
				e = R.string.NETSDK_Error_NET_WrongProtocol;
				break;

			case -2147483644:
				e = R.string.NETSDK_Error_NET_InvalidHandle;
				break;

			case -2147483643:
				e = R.string.NETSDK_Error_NET_ChannelError;
				break;

			case -2147483642:
				e = R.string.NETSDK_Error_NET_CloseChannelError;
				break;

			case -2147483641:
				e = R.string.NETSDK_Error_NET_IllegalParameter;
				break;

			case -2147483640:
				e = R.string.NETSDK_Error_NET_InitError;
				break;

			case -2147483639:
				e = R.string.NETSDK_Error_NET_CleanUpError;
				break;

			case -2147483638:
				e = R.string.NETSDK_Error_NET_RenderError;
				break;

			case -2147483637:
				e = R.string.NETSDK_Error_NET_DecoderOpenError;
				break;

			case -2147483636:
				e = R.string.NETSDK_Error_NET_DecoderCloseError;
				break;

			case -2147483635:
				e = R.string.NETSDK_Error_NET_MultiPlayNoChannel;
				break;

			case -2147483634:
				e = R.string.NETSDK_Error_NET_AudioInitError;
				break;

			case -2147483633:
				e = R.string.NETSDK_Error_NET_AudioNotInitialized;
				break;

			case -2147483632:
				e = R.string.NETSDK_Error_NET_AudioSendError;
				break;

			case -2147483631:
				e = R.string.NETSDK_Error_NET_RealtimeDataSaving;
				break;

			case -2147483630:
				e = R.string.NETSDK_Error_NET_RealtimeDataSavingError;
				break;

			case -2147483629:
				e = R.string.NETSDK_Error_NET_FileOpenError;
				break;

			case -2147483628:
				e = R.string.NETSDK_Error_NET_PTZOpenFailed;
				break;

			case -2147483627:
				e = R.string.NETSDK_Error_NET_IllegalResponse;
				break;

			case -2147483626:
				e = R.string.NETSDK_Error_NET_InsufficientCache;
				break;

			case -2147483625:
				e = R.string.NETSDK_Error_NET_NotSupported;
				break;

			case -2147483624:
				e = R.string.NETSDK_Error_NET_NoRecordFound;
				break;

			case -2147483623:
				e = R.string.NETSDK_Error_NET_NotAuthorized;
				break;

			case -2147483622:
				e = R.string.NETSDK_Error_NET_TempNotAvailably;
				break;

			case -2147483621:
				e = R.string.NETSDK_Error_NET_NoDuplex;
				break;

			case -2147483620:
				e = R.string.NETSDK_Error_NET_NoAudio;
				break;

			case -2147483619:
				e = R.string.NETSDK_Error_NET_NETNotInitialized;
				break;

			case -2147483618:
				e = R.string.NETSDK_Error_NET_DownloadEnded;
				break;

			case -2147483617:
				e = R.string.NETSDK_Error_NET_ListEmpty;
				break;

			case -2147483616:
				e = R.string.NETSDK_Error_NET_GetSysSettingsError;
				break;

			case -2147483615:
				e = R.string.NETSDK_Error_NET_GetSerialError;
				break;

			case -2147483614:
				e = R.string.NETSDK_Error_NET_GetGeneralSettingsError;
				break;

			case -2147483613:
				e = R.string.NETSDK_Error_NET_GetDSPSettingsError;
				break;

			case -2147483612:
				e = R.string.NETSDK_Error_NET_GetNetSettingsError;
				break;

			case -2147483611:
				e = R.string.NETSDK_Error_NET_GetChnNameError;
				break;

			case -2147483610:
				e = R.string.NETSDK_Error_NET_GetVideoSettingsError;
				break;

			case -2147483609:
				e = R.string.NETSDK_Error_NET_GetRecordSettingsError;
				break;

			case -2147483607:
				e = R.string.NETSDK_Error_NET_GetSerialFunctionError;
				break;

			case -2147483606:
				e = R.string.NETSDK_Error_NET_GetDecErrorFailed;
				break;

			case -2147483605:
				e = R.string.NETSDK_Error_NET_GetSerialSettingsError;
				break;

			case -2147483604:
				e = R.string.NETSDK_Error_NET_GetAlarmSettingsError;
				break;

			case -2147483603:
				e = R.string.NETSDK_Error_NET_GetMotionSettingsError;
				break;

			case -2147483602:
				e = R.string.NETSDK_Error_NET_GetDeviceTimeError;
				break;

			case -2147483601:
				e = R.string.NETSDK_Error_NET_GetPreviewParameterError;
				break;

			case -2147483600:
				e = R.string.NETSDK_Error_NET_GetMaintainanceSettingsError;
				break;

			case -2147483599:
				e = R.string.NETSDK_Error_NET_GetVideoMatrixError;
				break;

			case -2147483598:
				e = R.string.NETSDK_Error_NET_GetMotionAreaError;
				break;

			case -2147483597:
				e = R.string.NETSDK_Error_NET_GetWatermarkSettingsError;
				break;

			case -2147483593:
				e = R.string.NETSDK_Error_NET_SetGeneralError;
				break;

			case -2147483592:
				e = R.string.NETSDK_Error_NET_SetNetworkError;
				break;

			case -2147483591:
				e = R.string.NETSDK_Error_NET_SetChnNameError;
				break;

			case -2147483590:
				e = R.string.NETSDK_Error_NET_SetVideoSettingsError;
				break;

			case -2147483589:
				e = R.string.NETSDK_Error_NET_SetRecordSettingsError;
				break;

			case -2147483588:
				e = R.string.NETSDK_Error_NET_SetDecSettingsError;
				break;

			case -2147483587:
				e = R.string.NETSDK_Error_NET_SetSerialSettingsError;
				break;

			case -2147483586:
				e = R.string.NETSDK_Error_NET_SetAlarmSettingsError;
				break;

			case -2147483585:
				e = R.string.NETSDK_Error_NET_SetMotionsettingsError;
				break;

			case -2147483584:
				e = R.string.NETSDK_Error_NET_SetDeviceTimeError;
				break;

			case -2147483583:
				e = R.string.NETSDK_Error_NET_SetPreviewSettingsError;
				break;

			case -2147483582:
				e = R.string.NETSDK_Error_NET_SetMaintainanceSettingsError;
				break;

			case -2147483581:
				e = R.string.NETSDK_Error_NET_SetVideoMatrixError;
				break;

			case -2147483580:
				e = R.string.NETSDK_Error_NET_SetMotionAreaSettingsError;
				break;

			case -2147483579:
				e = R.string.NETSDK_Error_NET_SetWatermarkSettingsError;
				break;

			case -2147483578:
				e = R.string.NETSDK_Error_NET_SetWLANSettingsError;
				break;

			case -2147483577:
				e = R.string.NETSDK_Error_NET_SetWLANDeviceError;
				break;

			case -2147483576:
				e = R.string.NETSDK_Error_NET_SetRegistrationError;
				break;

			case -2147483575:
				e = R.string.NETSDK_Error_NET_SetCamerSettingsError;
				break;

			case -2147483574:
				e = R.string.NETSDK_Error_NET_SetIRAlarmSettingsError;
				break;

			case -2147483573:
				e = R.string.NETSDK_Error_NET_SetAudioAlarmSettingsError;
				break;

			case -2147483572:
				e = R.string.NETSDK_Error_NET_SetStorageSettingsError;
				break;

			case -2147483571:
				e = R.string.NETSDK_Error_NET_AudioEncodeInitialisationError;
				break;

			case -2147483570:
				e = R.string.NETSDK_Error_NET_DataTooLongError;
				break;

			case -2147483569:
				e = R.string.NETSDK_Error_NET_OperationUnsupported;
				break;

			case -2147483568:
				e = R.string.NETSDK_Error_NET_DeviceBusy;
				break;

			case -2147483567:
				e = R.string.NETSDK_Error_NET_ServerStarted;
				break;

			case -2147483566:
				e = R.string.NETSDK_Error_NET_ServerStopped;
				break;

			case -2147483565:
				e = R.string.NETSDK_Error_NET_InvalidSerial;
				break;

			case -2147483564:
				e = R.string.NETSDK_Error_NET_HDDQueryError;
				break;

			case -2147483563:
				e = R.string.NETSDK_Error_NET_SessionQueryError;
				break;

			case -2147483562:
				e = R.string.NETSDK_Error_NET_PasswordLimit;
				break;

			case -2147483548:
				e = R.string.NETSDK_Error_NET_WrongPassword;
				break;

			case -2147483547:
				e = R.string.NETSDK_Error_NET_WrongUser;
				break;

			case -2147483546:
				e = R.string.NETSDK_Error_NET_TimeoutError;
				break;

			case -2147483545:
				e = R.string.NETSDK_Error_NET_UserLoggedIn;
				break;

			case -2147483544:
				e = R.string.NETSDK_Error_NET_AccountLocked;
				break;

			case -2147483543:
				e = R.string.NETSDK_Error_NET_Blacklisted;
				break;

			case -2147483542:
				e = R.string.NETSDK_Error_NET_DeviceBusy;
				break;

			case -2147483541:
				e = R.string.NETSDK_Error_NET_ConnectionFailed;
				break;

			case -2147483540:
				e = R.string.NETSDK_Error_NET_NetworkError;
				break;

			case -2147483539:
				e = R.string.NETSDK_Error_NET_StreamConnectionError;
				break;

			case -2147483538:
				e = R.string.NETSDK_Error_NET_ConnectionLimit;
				break;

			case -2147483528:
				e = R.string.NETSDK_Error_NET_RenderAudioOpen;
				break;

			case -2147483527:
				e = R.string.NETSDK_Error_NET_RenderAudioClose;
				break;

			case -2147483526:
				e = R.string.NETSDK_Error_NET_RenderVolume;
				break;

			case -2147483525:
				e = R.string.NETSDK_Error_NET_RenderVideoParameter;
				break;

			case -2147483524:
				e = R.string.NETSDK_Error_NET_RenderPause;
				break;

			case -2147483523:
				e = R.string.NETSDK_Error_NET_RenderSnapshot;
				break;

			case -2147483522:
				e = R.string.NETSDK_Error_NET_RenderFastPlay;
				break;

			case -2147483521:
				e = R.string.NETSDK_Error_NET_Framerate;
				break;

			case -2147483508:
				e = R.string.NETSDK_Error_NET_GroupNameExists;
				break;

			case -2147483507:
				e = R.string.NETSDK_Error_NET_GroupNameNotExits;
				break;

			case -2147483506:
				e = R.string.NETSDK_Error_NET_GroupAuthoritsationLimited;
				break;

			case -2147483505:
				e = R.string.NETSDK_Error_NET_GroupHasUsers;
				break;

			case -2147483504:
				e = R.string.NETSDK_Error_NET_RightsInUse;
				break;

			case -2147483503:
				e = R.string.NETSDK_Error_NET_GroupNameExists;
				break;

			case -2147483502:
				e = R.string.NETSDK_Error_NET_UserNameExists;
				break;

			case -2147483501:
				e = R.string.NETSDK_Error_NET_UserNameNotExists;
				break;

			case -2147483500:
				e = R.string.NETSDK_Error_NET_UserAuthorisationLimited;
				break;

			case -2147483499:
				e = R.string.NETSDK_Error_NET_AccountReserved;
				break;

			case -2147483498:
				e = R.string.NETSDK_Error_NET_WrongPassword;
				break;

			case -2147483497:
				e = R.string.NETSDK_Error_NET_DifferentPasswords;
				break;

			case -2147483348:
				e = R.string.NETSDK_Error_NET_GetEthernetSettingsError;
				break;

			case -2147483347:
				e = R.string.NETSDK_Error_NET_GetWLANSettingsError;
				break;

			case -2147483346:
				e = R.string.NETSDK_Error_NET_GetWLANDeviceSettingsError;
				break;

			case -2147483345:
				e = R.string.NETSDK_Error_NET_GetActiveRegistrationError;
				break;

			case -2147483344:
				e = R.string.NETSDK_Error_NET_GetCameraSettingsError;
				break;

			case -2147483343:
				e = R.string.NETSDK_Error_NET_GetInfraredSettingsError;
				break;

			case -2147483342:
				e = R.string.NETSDK_Error_NET_GetSoundAlarmSettingsError;
				break;

			case -2147483341:
				e = R.string.NETSDK_Error_NET_HDDQueryError;
				break;

			case -2147483340:
				e = R.string.NETSDK_Error_NET_GetmailSettingsError;
				break;

			case -2147483339:
				e = R.string.NETSDK_Error_NET_DeviceBusy;
				break;

			case -2147483338:
				e = R.string.NETSDK_Error_NET_WrongData;
				break;

			case -2147483337:
				e = R.string.NETSDK_Error_NET_GetDSTSettingsError;
				break;

			case -2147483336:
				e = R.string.NETSDK_Error_NET_SetDSTSettingsError;
				break;

			case -2147483335:
				e = R.string.NETSDK_Error_NET_GetOSDSettingsError;
				break;

			case -2147483334:
				e = R.string.NETSDK_Error_NET_SetOSDSettingsError;
				break;

			case -2147483333:
				e = R.string.NETSDK_Error_NET_GetGPRSSettingsError;
				break;

			case -2147483332:
				e = R.string.NETSDK_Error_NET_SetGPRSSettingsError;
				break;

			case -2147483331:
				e = R.string.NETSDK_Error_NET_SetIPFilterSettingsError;
				break;

			case -2147483330:
				e = R.string.NETSDK_Error_NET_GetIPFilterSettingsError;
				break;

			case -2147483329:
				e = R.string.NETSDK_Error_NET_GetDuplexEncodeSettingsError;
				break;

			case -2147483328:
				e = R.string.NETSDK_Error_NET_SetDuplexEncodeSettingsError;
				break;

			case -2147483327:
				e = R.string.NETSDK_Error_NET_GetRecordPackageLengthError;
				break;

			case -2147483326:
				e = R.string.NETSDK_Error_NET_SetRecordPackageLengthError;
				break;

			case -2147483325:
				e = R.string.NETSDK_Error_NET_HDDSegmentationNotSupportedError;
				break;

			case -2147483324:
				e = R.string.NETSDK_Error_NET_GetActiveRegistrationsError;
				break;

			case -2147483323:
				e = R.string.NETSDK_Error_NET_RedirectActiveRegistrationError;
				break;

			case -2147483322:
				e = R.string.NETSDK_Error_NET_DisconnectRegistrationServer;
				break;

			case -2147483321:
				e = R.string.NETSDK_Error_NET_GetMMSSettingsError;
				break;

			case -2147483320:
				e = R.string.NETSDK_Error_NET_SetMMSSettingsError;
				break;

			case -2147483319:
				e = R.string.NETSDK_Error_NET_GetSMSSettingsError;
				break;

			case -2147483318:
				e = R.string.NETSDK_Error_NET_SetSMSSettingsError;
				break;

			case -2147483317:
				e = R.string.NETSDK_Error_NET_GetDialSettingsError;
				break;

			case -2147483316:
				e = R.string.NETSDK_Error_NET_SetDialSettingsError;
				break;

			case -2147483315:
				e = R.string.NETSDK_Error_NET_GetVideoOutSettingsError;
				break;

			case -2147483314:
				e = R.string.NETSDK_Error_NET_SetVideoOutSettingsError;
				break;

			case -2147483313:
				e = R.string.NETSDK_Error_NET_GetOSDPositionSettingsError;
				break;

			case -2147483312:
				e = R.string.NETSDK_Error_NET_SetOSDPositionSettingsError;
				break;

			case -2147483311:
				e = R.string.NETSDK_Error_NET_SetEncoderSettingsError;
				break;

			case -2147483310:
				e = R.string.NETSDK_Error_NET_GetTVSettingsError;
				break;

			case -2147483309:
				e = R.string.NETSDK_Error_NET_SetTVSettingsError;
				break;

			case -2147483308:
				e = R.string.NETSDK_Error_NET_RequestConnectError;
				break;

			case -2147483307:
				e = R.string.NETSDK_Error_NET_SetBurnSettingsError;
				break;

			case -2147483306:
				e = R.string.NETSDK_Error_NET_GetSnapshotSettingsError;
				break;

			case -2147483305:
				e = R.string.NETSDK_Error_NET_SetSnapshotSettingsError;
				break;

			case -2147483304:
				e = R.string.NETSDK_Error_NET_GetDownloadSettingsError;
				break;

			case -2147483303:
				e = R.string.NETSDK_Error_NET_SetDownloadSettingsError;
				break;

			case -2147483302:
				e = R.string.NETSDK_Error_NET_SerialSearchError;
				break;

			case -2147483301:
				e = R.string.NETSDK_Error_NET_GetPresetPointSettingsError;
				break;

			case -2147483300:
				e = R.string.NETSDK_Error_NET_SetPresetPointSettingsError;
				break;

			case -2147483299:
				e = R.string.NETSDK_Error_NET_AbnormalLogoutError;
				break;

			default:
				return Strings.Get(R.string.NETSDK_Error_NET_Unknown) + ": " + error;
		}

		return Strings.Get(e);
	}

	// Receives the teardown alarm armed by scheduleCleanup and does nothing when the SDK is not
	// initialized. When an activity is current or a record download is running, it only clears
	// cleanupIntent, so a later scheduleCleanup can arm a new alarm. Otherwise it keeps the
	// broadcast open with goAsync and runs runCleanup on asyncHandler.
	public static class CleanupReceiver extends BroadcastReceiver {
		public static final String TAG = CleanupReceiver.class.getSimpleName();

		@Override
		@SuppressLint("UnsafeProtectedBroadcastReceiver")
		public void onReceive(Context context, Intent intent) {
			if (!getInitialized().get())
				return;

			if (ApplicationContextProvider.GetCurrentActivity() != null
					|| RecordDownloadBackgroundTask.getCompleteActiveThreadsNumber() > 0) {
				synchronized (getLock()) {
					setCleanupIntent(null);
				}
				return;
			}

			// goAsync is called before posting, so the broadcast stays pending until runCleanup
			// finishes it.
			PendingResult result = goAsync();
			getAsyncHandler().post(() -> runCleanup(result));
		}

		/**
		 * Tears down under lock in a fixed order: proxy list, log, native SDK, disconnect
		 * listeners and event listener, then the pending-alarm marker and initialized. Reconnect
		 * listeners stay registered. The PendingResult is finished in finally on every path,
		 * including the early return.
		 */
		public static void runCleanup(PendingResult result) {
			try {
				synchronized (getLock()) {
					// Init clears cleanupIntent, so the SDK is in use again and stays up.
					if (cleanupIntent == null)
						return;
					ProxyList.Clear();
					if (log != null) {
						log.close();
						log = null;
					}

					INetSDK.Cleanup();

					getGlobalDisconnectCallback().clearCallbacks();

					IPCEventListener.EnsureListener();

					setCleanupIntent(null);
					// initialized goes false last, under lock, so the next Init runs the full
					// native start again.
					getInitialized().set(false);
				}
			} finally {
				result.setResultCode(Activity.RESULT_OK);
				result.finish();
			}
		}
	}
}
