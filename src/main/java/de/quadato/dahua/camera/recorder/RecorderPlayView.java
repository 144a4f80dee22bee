/*
 * Plays one live channel of a logged-in device in an embedded SurfaceView. start() hands off to
 * RealPlayThread, which takes a PlaySDK port, opens a stream, starts NetSDK real play and
 * registers FirstFrameRealDataCallBack to feed received data into the port. The first data chunk
 * cancels a CancelableEvent whose TimeoutThread otherwise reports failure after 12 to 15 s, and
 * SuccessCallback passes the outcome to the streaming listener on the UI thread. DisplayCallback
 * reads the size of the first decoded frame, and updateLayout letterboxes the surface to that
 * size. Two-way talk configures the device, opens a second PlaySDK port and sends microphone
 * packets built by RecordAudioCallback, while playPort, playing, starting and surfaceReady are
 * shared between the UI thread, the worker thread and SDK callbacks.
 */
package de.quadato.dahua.camera.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.company.NetSDK.CB_fRealDataCallBackEx;
import com.company.NetSDK.CB_pfAudioDataCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_SPEAK_PARAM;
import com.company.NetSDK.NET_TALK_TRANSFER_PARAM;
import com.company.NetSDK.SDKDEV_TALKDECODE_INFO;
import com.company.NetSDK.SDKDEV_TALKFORMAT_LIST;
import com.company.NetSDK.SNAP_PARAMS;
import com.company.PlaySDK.IPlaySDK;
import com.company.PlaySDK.IPlaySDKCallBack;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.threading.ICancelableToken;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.StoppableThread;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.util.AudioUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.NetSDK;
import de.quadato.dahua.sdk.PlaySdk;
import de.quadato.dahua.sdk.PlayView;
import de.quadato.dahua.types.DahuaImageQuality;
import de.quadato.dahua.types.DahuaImageQualityFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.support.toast.ToastCompat;

/**
 * \brief 播放控件类
 * \details 包含PlaySDK中的播放接口的封装
 * 并实现播放退出时释放相应的资源
 */
@Deprecated
public class RecorderPlayView extends LinearLayout implements SurfaceHolder.Callback, PlayView, Comparable<RecorderPlayView>, CamView.TakeScreenshot
{
	/**
	 * clearTag uses this both as the tag key and as the tag value.
	 */
	public static final int CLEARED = -7684325;
	public static final String logTag = RecorderPlayView.class.getSimpleName();

	public SurfaceView surfaceView;
	public SurfaceHolder.Callback surfaceCallback;
	public Point videoSize;
	public Point playViewSize;
	public DisplayCallback displayCallback;
	public FirstFrameRealDataCallBack firstFrameCallback;
	public ICancellationToken cancellationToken;
	public SuccessCallback okCallback;
	public SuccessCallback failCallback;
	public SuccessCallback unknownCallback;
	public NoResponseCallback noResponseCallback;
	public StreamingSuccessCallback streamingListener;
	/**
	 * Each view takes a unique id from the static counter, so the first view gets 1235. hashCode,
	 * equals and compareTo depend only on this id.
	 */
	public final int instanceId = ++instanceCounter;

	public final Rect bounds = new Rect();
	/**
	 * NetSDK real-play handle returned by RealPlayEx. A value of 0 means no live stream, and
	 * stopRealPlay always resets it to 0.
	 */
	public long realPlayHandle = 0;
	/**
	 * NetSDK talk handle returned by StartTalkEx. It is 0 while no talk session is open.
	 */
	public long talkHandle = 0;
	public Handler handler;
	public boolean playing = false;
	public boolean topMost, subStream;
	/**
	 * The first data chunk of each start sets this. While it is still false, the no-response
	 * timeout may report the channel.
	 */
	public boolean firstFrameReceived = false;
	/**
	 * Set when start() is called before the surface exists. surfaceChanged then posts start()
	 * again.
	 */
	public boolean startPending;
	public boolean muted, speaking;
	public boolean keepAspectRatio = true;
	/**
	 * A channel of -1 means none is selected. RealPlayThread passes stream to PLAYOpenStream.
	 */
	public int channel = -1, stream = 0;
	/**
	 * Starts in the set state. A RealPlayThread resets it when it is constructed and sets it again
	 * when it is disposed.
	 */
	public final ManualResetEvent realPlayEvent = new ManualResetEvent(true);
	/**
	 * Shared with RecordAudioCallback. While it is false, every outgoing talk packet keeps a
	 * zero-filled payload.
	 */
	public final AtomicBoolean talkSending = new AtomicBoolean(false);
	@GuardedBy("viewsLock")
	public static final List<RecorderPlayView> views = new ArrayList<>();
	public static final DahuaImageQualityFactory imageQualityFactory = new DahuaImageQualityFactory();
	public static int instanceCounter = 1234;
	public static final Object viewsLock = new Object();

	/**
	 * PlaySDK port used for microphone capture. It is fixed at 100 for encode type 0 and is
	 * otherwise taken from PLAYGetFreePort.
	 */
	public int talkPort = 0;
	/**
	 * configureTalkDevice chooses this value. openTalkAudio, RecordAudioCallback and stopTalk then
	 * read it.
	 */
	public SDKDEV_TALKDECODE_INFO talkDecodeInfo;
	public final CB_pfAudioDataCallBack talkAudioCallback = RecorderPlayView::onTalkAudioData;

	/**
	 * Changes how stop() and onDetachedFromWindow behave. In record mode, stop() ends talk and
	 * shows the view without stopping playback, and detaching also marks the tag as CLEARED.
	 */
	public final boolean recordMode;

	@SuppressLint("ClickableViewAccessibility")
	public static void resetView(RecorderPlayView view)
	{
		view.keepAspectRatio = false;
		view.updateLayout(false);
		view.setChannel(-1);
		view.setTag(null);
		// The plain tag and two keyed tags are all cleared.
		view.setTag(832026789, null);
		view.setTag(-8190, null);
		view.setStreamingSuccessListener(null);
		view.setOnTouchListener(null);
		view.setOnLongClickListener(null);
		// Clearing this lets DisplayCallback read the video size again from the next frame.
		view.displayReady = false;
		view.setPadding(0, 0, 0, 0);
		view.setVisibility(View.VISIBLE);
	}

	public static void clearTag(RecorderPlayView view) {
		// Runs while holding viewsLock, so it cannot overlap any other code that holds the same
		// lock.
		synchronized (viewsLock) {
			view.setTag(CLEARED, CLEARED);
		}
	}

	public RecorderPlayView(Context context) {
		this(context, false);
	}

	/**
	 * recordMode is fixed for the life of the view. The single-argument and XML constructors pass
	 * false.
	 */
	public RecorderPlayView(Context context, boolean recordMode) {
		super(context);
		this.recordMode = recordMode;
		initView(context);
		if (displayCallback != null) {
			displayCallback.dispose();
			displayCallback = null;
		}
		// Created once per view and reused by every RealPlayThread run. It holds the view only
		// weakly.
		displayCallback = new DisplayCallback(this);
	}

	public RecorderPlayView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		recordMode = false;
		initView(context);
		if (displayCallback != null) {
			displayCallback.dispose();
			displayCallback = null;
		}
		displayCallback = new DisplayCallback(this);
	}

	public RecorderPlayView(final Context context, final AttributeSet attrs, final int defStyle){
		super(context, attrs, defStyle);
		recordMode = false;
		initView(context);
		displayCallback = new DisplayCallback(this);
	}

	private void initView(final Context context)
	{
		this.context = context;
		// Main-looper handler used for the no-response timeout and for posting resolution changes.
		this.handler = new Handler(Looper.getMainLooper());
		this.videoSize = new Point(0, 0);
		this.playViewSize = new Point(0, 0);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.BLACK);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.surfaceView = new SurfaceView(context);
		// This view receives the surface callbacks, which set surfaceReady and trigger deferred
		// starts.
		this.surfaceView.getHolder().addCallback(this);
		this.addView(surfaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public static void runNullSafe(Runnable runnable)
	{
		// Runs the task inline and prints a NullPointerException instead of letting it escape.
		// runStateSafe does the same and also catches IllegalStateException.
		try {
			runnable.run();
		} catch (NullPointerException exc) {
			exc.printStackTrace();
		}
	}

	public static void runStateSafe(Runnable runnable)
	{
		try {
			runnable.run();
		} catch (IllegalStateException | NullPointerException exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Looks up the string and shows it as a short toast. A null or empty string shows nothing.
	 */
	private void showToastResource(@StringRes int resId) {
		String message = Strings.Get(resId);
		if (!StringUtil.IsNullOrEmpty(message)) {
			showToast2(message);
		}
	}

	public Context context;

	private void showToast2(String message)
	{
		if (context == null) ApplicationContextProvider.GetContext();
		if (!StringUtil.IsNullOrEmpty(message))
		{
			// Posted through the view's message queue, so the toast appears on the UI thread even
			// when called from a worker thread or an SDK callback.
			postSafe(new WeakRunnable<RecorderPlayView>(this)
			{
				@Override
				public void run(@NonNull RecorderPlayView reference) {
					ToastCompat.makeText(reference.getContext(), message, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	@WorkerThread
	@UiThread
	private void ensureUIThread(final Runnable runnable)
	{
		// On the main thread the task runs inline, and IllegalStateException and
		// NullPointerException are caught. On any other thread it is posted to the main looper,
		// and only NullPointerException is caught.
		Looper looper = Looper.getMainLooper();
		if (Thread.currentThread() != looper.getThread())
		{
			Handler handler = new Handler(looper);
			handler.post(() -> runNullSafe(runnable));
		}
		else
		{
			try {
				runnable.run();
			} catch (IllegalStateException | NullPointerException exc) {
				exc.printStackTrace();
			}
		}
	}

	@UiThread
	public final void updateLayout(boolean force)
	{
		// Letterboxes the surface to the video's aspect ratio inside this view. Example: a
		// 1920x1080 view with 1280x1024 video gives a ratio of 1.25. The view ratio of 1.78 is
		// larger, so the surface becomes 1350x1080 with 285 px margins on the left and right and
		// bounds (285, 0, 1635, 1080).
		final int width = getWidth();
		final int height = getHeight();
		if (width > 0 && height > 0 && surfaceView != null)
		{
			// The work is skipped only when the view size equals the stored video size and force
			// is false.
			if (width != videoSize.x || height != videoSize.y || force)
			{
				float videoAspectRatio = ((float) videoSize.x) / videoSize.y;
				// Until a frame reports its size the video is 0x0, and 0/0 gives NaN. The view's
				// own ratio is then used, so the surface fills the view.
				if (Float.isNaN(videoAspectRatio)) videoAspectRatio = ((float) width) / height;
				int newWidth;
				int newHeight;
				if (((float) width) / height > videoAspectRatio)
				{
					newWidth = (int) (height * videoAspectRatio);
					newHeight = height;
				}
				else
				{
					newWidth = width;
					newHeight = (int) (width / videoAspectRatio);
				}
				int leftRightMargin = (width - newWidth) / 2;
				int topBottomMargin = (height - newHeight) / 2;
				// With keepAspectRatio off, the surface takes the whole view and the computed
				// margins are not applied.
				playViewSize = keepAspectRatio ? new Point(newWidth, newHeight) : new Point(width, height);
				final LinearLayout.LayoutParams lp = (keepAspectRatio) ? new LinearLayout.LayoutParams(newWidth, newHeight) : new LinearLayout.LayoutParams(width, height);
				if (keepAspectRatio) {
					lp.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin);
				}
				// getBounds returns this rectangle, in this view's coordinates.
				bounds.set(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
				surfaceView.setLayoutParams(lp);
				surfaceView.forceLayout();
				// Rebinds only when a port is open and the surface exists. InitSurface is tried
				// three times at once and then once more after a post. If that last try also
				// fails, the error is reported through showLastError.
				if (playPort != 0 && surfaceReady)
				{
					for (int i = 0; i < 3; ++i)
					{
						//InitSurface inits the surface for the port
						//returns 0 if it fails, e.g. when the surface is not ready yet
						if (IPlaySDK.InitSurface(playPort, surfaceView) != 0) {
							return;
						}
					}
					postSafe(new WeakRunnable<RecorderPlayView>(this) {
						@Override
						public void run(@NonNull RecorderPlayView reference) {
							int result = IPlaySDK.InitSurface(reference.playPort, reference.surfaceView);
							if (result == 0) {
								reference.showLastError();
							}
						}
					});
				}
			}
		}
	}

	public final void stopRealPlay()
	{
		// Teardown runs in this order: stop, stop sound share, close stream, reset buffer, release
		// port, then stop the NetSDK real play. Any Throwable is printed, but the handle is still
		// cleared and onStopped still runs.
		try {
			if (playPort > 0)
			{
				IPlaySDK.PLAYStop(playPort);
				IPlaySDK.PLAYStopSoundShare(playPort);
				IPlaySDK.PLAYCloseStream(playPort);
				IPlaySDK.PLAYResetSourceBuffer(playPort);
				IPlaySDK.PLAYReleasePort(playPort);
				playPort = 0;
			}
			if (realPlayHandle != 0) {
				INetSDK.StopRealPlayEx(realPlayHandle);
			}
		} catch (Throwable th)
		{
			th.printStackTrace();
		}
		realPlayHandle = 0;
		onStopped();
	}

	/**
	 * Returns the measured width plus the left and right margins when the layout params carry
	 * margins. onLayout uses it.
	 */
	public final int getViewWidthWithMargins(View v) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			return v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
		} else {
			return v.getMeasuredWidth();
		}
	}

	public final int getViewHeightWithMargins(View v) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			return v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
		} else {
			return v.getMeasuredHeight();
		}
	}

	/**
	 * \brief 转对讲时音频数据的回调函数
	 */
	public static class RecordAudioCallback implements IPlaySDKCallBack.pCallFunction
	{
		/**
		 * Receives captured microphone buffers from PLAYOpenAudioRecord. It wraps each buffer in
		 * an 8-byte header and sends it over the talk handle. sending is the view's talkSending
		 * flag.
		 */
		public final SDKDEV_TALKDECODE_INFO talkInfo;
		public final long talkHandle;
		public final AtomicBoolean sending;

		public RecordAudioCallback(long talkHandle, SDKDEV_TALKDECODE_INFO talkDecodeInfo, AtomicBoolean sending)
		{
			this.talkInfo = talkDecodeInfo;
			this.talkHandle = talkHandle;
			this.sending = sending;
		}

		public final byte[] buildPacket(byte[] src)
		{
			// The packet is the input length plus 8 bytes. Example: 1024 input bytes give a
			// 1032-byte packet with byte 6 = 0x00 and byte 7 = 0x04, low byte first.
			int srcLength = src.length;
			byte[] dstBuf = new byte[srcLength + 8];
			// For 8-bit audio, the top bit of every byte is toggled in place, so the caller's
			// buffer changes too.
			if (8 == talkInfo.nAudioBit) {
				for (int i = 0; i < srcLength; i++) {
					src[i] ^= 0x80;
				}
			}
			// 包头标志
			dstBuf[0] = 0x00;
			dstBuf[1] = 0x00;
			dstBuf[2] = 0x01;
			dstBuf[3] = (byte) 0xf0;
			// 音频编码格式
			dstBuf[4] = (byte) (8 == talkInfo.nAudioBit ? 0x07 : 0x0c);
			// 音频采样率
			if (8000 == talkInfo.dwSampleRate) {
				// Only the four listed sample rates set byte 5. Any other rate leaves it at 0 from
				// the array's initialisation.
				dstBuf[5] = 0x02;
			} else if (16000 == talkInfo.dwSampleRate) {
				dstBuf[5] = 0x04;
			} else if (48000 == talkInfo.dwSampleRate) {
				dstBuf[5] = 0x09;
			} else if (32000 == talkInfo.dwSampleRate) {
				dstBuf[5] = 0x07;
			}
			// 包长度
			dstBuf[6] = (byte) (srcLength & 0XFF);
			// The length is stored in two bytes, so lengths above 65535 lose their upper bits.
			dstBuf[7] = (byte) (srcLength >> 8);
			// 填充音频数据
			if (sending.get()) System.arraycopy(src, 0, dstBuf, 8, srcLength);
			// If sending was false, the payload is still zero-filled but the packet keeps its full
			// length and is sent anyway.
			return dstBuf;
		}

		@Override
		public void invoke(byte[] pDataBuf, int nBufSize, long reserved)
		{
			// Any send failure, including a short send, is swallowed and printed only in
			// debuggable builds.
			try {
				byte[] sendLog = buildPacket(pDataBuf);
				if (INetSDK.TalkSendData(talkHandle, sendLog) != sendLog.length) {
					throw new Exception("Error occurred when sending the user audio data to the device.");
				}
			} catch (Exception e) {
				if (ApplicationContextProvider.IsDebugable()) e.printStackTrace();
			}
		}
	}

	/**
	 * \brief 获得对讲设备的编码格式
	 */
	public boolean configureTalkDevice()
	{
		// Logs in once if needed and returns false if that fails. It picks the first reported
		// format with encode type 2, else 4, else 1, else 0. It then applies four device modes in
		// order and stops at the first failure, showing the SDK error.
		DahuaLogin login = getLogin(true);
		if (!login.isLoggedIn())
		{
			login.logIn();
			if (!login.isLoggedIn()) return false;
		}
		// The login's tag holds the login id as a Long.
		long loginId = (Long) login.getTag();
		SDKDEV_TALKFORMAT_LIST lpOutBuffer = new SDKDEV_TALKFORMAT_LIST();
		// 9: query the talk encode types
		boolean ok = INetSDK.QueryDevState(loginId, 9, lpOutBuffer, 10000);
		if (ok) {
			// Each search runs only while talkDecodeInfo is null. A format chosen by an earlier
			// call is therefore kept, and it is also used when this query fails.
			for (SDKDEV_TALKDECODE_INFO ti : lpOutBuffer.type) {
				if (ti.encodeType == 2) {
					talkDecodeInfo = ti;
					break;
				}
			}
			if (talkDecodeInfo == null) {
				for (SDKDEV_TALKDECODE_INFO ti : lpOutBuffer.type) {
					if (ti.encodeType == 4) {
						talkDecodeInfo = ti;
						break;
					}
				}
			}
			if (talkDecodeInfo == null) {
				for (SDKDEV_TALKDECODE_INFO ti : lpOutBuffer.type) {
					if (ti.encodeType == 1) {
						talkDecodeInfo = ti;
						break;
					}
				}
			}
			if (talkDecodeInfo == null) {
				for (SDKDEV_TALKDECODE_INFO ti : lpOutBuffer.type) {
					if (ti.encodeType == 0) {
						talkDecodeInfo = ti;
						break;
					}
				}
			}
		}
		// If no usable format was found, the method returns false without changing any device
		// mode.
		if (talkDecodeInfo != null) {
			// talk encode type
			if (!NetSDK.SetDeviceMode(loginId, 2, talkDecodeInfo)) {
				showLastError();
				return false;
			}
			// 语音对讲
			if (!NetSDK.SetDeviceMode(loginId, 1, null)) {
				showLastError();
				return false;
			}
			NET_TALK_TRANSFER_PARAM m_DemoTransparentParam = new NET_TALK_TRANSFER_PARAM();
			// talk transfer mode
			if (!NetSDK.SetDeviceMode(loginId, 11, m_DemoTransparentParam)) {
				showLastError();
				return false;
			}
			NET_SPEAK_PARAM m_DemoSpeakParam = new NET_SPEAK_PARAM();
			m_DemoSpeakParam.nSpeakerChannel = 0;
			m_DemoSpeakParam.nMode = 1;
			// 设置对讲参数
			if (!NetSDK.SetDeviceMode(loginId, 7, m_DemoSpeakParam)) {
				showLastError();
				return false;
			}
			return true;
		}
		return false;
	}

	public static void onTalkAudioData(long lTalkHandle, byte[] pDataBuf, byte byAudioFlag) {
	}

	public final boolean openTalkAudio()
	{
		// Encode type 0 uses the fixed port 100 instead of a free port. Only a port taken from
		// PLAYGetFreePort is released on failure.
		talkPort = talkDecodeInfo.encodeType == 0 ? 100 : IPlaySDK.PLAYGetFreePort();
		// Capture chunk size handed to PLAYOpenAudioRecord: 3840 bytes at 48000 Hz and 1024 bytes
		// otherwise. The stream buffer is 1 MiB.
		int capturePackageSize = talkDecodeInfo.dwSampleRate == 48000 ? 3840 : 1024;
		int sbufsize = 1024*1024;
		boolean ok = (IPlaySDK.PLAYOpenStream(talkPort, null, 0, sbufsize) != 0);
		if (ok) {
			ok = (IPlaySDK.PLAYPlay(talkPort, (Surface) null) != 0);
			if (ok) {
				// 开启混音器
				IPlaySDK.PLAYPlaySoundShare(talkPort);
				// The callback copies the current talk handle, so startTalk must set talkHandle
				// before calling this.
				IPlaySDKCallBack.pCallFunction onAudioCallback = new RecordAudioCallback(talkHandle, talkDecodeInfo, talkSending);
				ok = (IPlaySDK.PLAYOpenAudioRecord(onAudioCallback, talkDecodeInfo.nAudioBit, talkDecodeInfo.dwSampleRate, capturePackageSize, 0L) != 0);
				// On any failure, the steps already done are undone in reverse order.
				if (ok) return true;
				IPlaySDK.PLAYStopSoundShare(talkPort);
				IPlaySDK.PLAYStop(talkPort);
			}
			IPlaySDK.PLAYCloseStream(talkPort);
		}
		if (talkDecodeInfo.encodeType != 0) IPlaySDK.PLAYReleasePort(talkPort);
		return false;
	}

	public boolean startTalk()
	{
		boolean ok = false;
		// Runs only while live playback is active and no talk session is open. speaking is set
		// first so a second call is refused, and any failure below clears it again.
		if (playing && !speaking) {
			speaking = true;
			// Sending starts off, so packets carry a zero payload until sendTalkData(true) is
			// called.
			talkSending.set(false);
			// The playback volume is read before device setup and written back once the audio
			// record has opened.
			int volume = !muted ? PlaySdk.GetVolume(playPort) : 0;

			ok = configureTalkDevice();
			if (ok)
			{
				long loginHandle = getLoginHandle();
				if (loginHandle != 0)
				{
					// 开始语音对讲
					talkHandle = INetSDK.StartTalkEx(loginHandle, talkAudioCallback);
					ok = (talkHandle != 0);
					if (ok)
					{
						ok = openTalkAudio();
						if (ok) {
							if (!muted) {
								PlaySdk.SetVolume(playPort, volume);
							}
						} else {
							// If the microphone path cannot open, the talk session is closed and
							// its handle cleared.
							INetSDK.StopTalkEx(talkHandle);
							talkHandle = 0;
						}
					}
					else NetSDK.GetLastErrorString();
				} else ok = false;
			}
		}
		if (!ok) speaking = false;
		return ok;
	}

	void mute() {
		// While playing, the flag changes only if PlaySDK accepts the call. When not playing, only
		// the flag is set, and RealPlayThread applies it when playback starts.
		if (!muted) {
			if (playing) {
				if (IPlaySDK.PLAYStopSoundShare(playPort) != 0) {
					muted = true;
				}
			} else {
				muted = true;
			}
		}
	}

	void unMute() {
		if (muted) {
			if (playing) {
				// Unmuting also sets the port volume to 127, the same value RealPlayThread sets.
				if (IPlaySDK.PLAYPlaySoundShare(playPort) != 0) {
					IPlaySDK.PLAYSetVolume(playPort, 127);
					muted = false;
				}
			} else {
				muted = false;
			}
		}
	}

	boolean toggleMute() {
		if (muted) {
			unMute();
		} else {
			mute();
		}
		// Returns the new muted state, which stays unchanged if the SDK call failed.
		return muted;
	}

	void setVolume(float vol) {
		// Changes the device's music stream volume, not the PlaySDK port volume.
		AudioUtil.SetAudioStreamVolume(AudioManager.STREAM_MUSIC, vol);
	}

	float getVolume() {
		return AudioUtil.GetAudioStreamVolume(AudioManager.STREAM_MUSIC);
	}

	boolean getIsSpeaking() {
		return speaking;
	}

	public DahuaLogin getLogin() {
		return (DahuaLogin) DahuaSdk.GetLogin();
	}

	public DahuaLogin getLogin(boolean ensureLogin) {
		return (DahuaLogin) DahuaSdk.GetLogin(ensureLogin);
	}

	public long getLoginHandle() {
		DahuaLogin login = getLogin(true);
		// Returns 0 when there is no login or no handle. Callers treat 0 as not logged in.
		if (login == null) return 0;
		return MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L).longValue();
	}

	public int savedVolume;

	public void sendTalkData(boolean value)
	{
		// Turning sending on saves the port volume and silences playback, and turning it off
		// restores the saved volume. Both volume steps are skipped while muted.
		if (value) {
			if (!muted) {
				// silence the playback while the recorded audio is sent
				savedVolume = IPlaySDK.PLAYGetVolume(playPort);
				PlaySdk.SetVolume(playPort, 0);
			}
		} else if (!muted) {
			PlaySdk.SetVolume(playPort, savedVolume);
		}
		talkSending.set(value);
	}

	public void stopTalk()
	{
		if (playing && speaking)
		{
			// Port cleanup runs only if closing the audio record succeeds. The talk port is
			// released only when it came from PLAYGetFreePort.
			if (IPlaySDK.PLAYCloseAudioRecord() != 0)
			{
				IPlaySDK.PLAYStop(talkPort);
				IPlaySDK.PLAYStopSoundShare(talkPort);
				IPlaySDK.PLAYCloseStream(talkPort);
				if (talkDecodeInfo.encodeType != 0) IPlaySDK.PLAYReleasePort(talkPort);
			}
			if (talkHandle != 0)
			{
				// A failed StopTalkEx shows a toast, but the handle is cleared anyway.
				if (!INetSDK.StopTalkEx(talkHandle)) showToastResource(R.string.operation_failed);
				talkHandle = 0;
			}
			if (!muted)
			{
				// If talk ends while still sending, the saved volume is not written back here.
				if (!talkSending.get()) {
					PlaySdk.SetVolume(playPort, savedVolume);
				}
				// Muting and then unmuting restarts the sound share on the play port and sets its
				// volume to 127.
				this.mute();
				this.unMute();
			}
			speaking = false;
		}
	}

	private void notifyCurrentNoResponse() {
		notifyNoResponse(this.channel);
	}

	public final void notifyNoResponse(int channel)
	{
		// Reports only when no data has arrived since the last start and a callback is set.
		if (!firstFrameReceived && this.noResponseCallback != null) {
			this.noResponseCallback.onNoResponse(channel);
		}
	}

	public final void showLastError()
	{
		// Also removes the pending no-response timeout, so an error during start is not followed
		// by a no-response report.
		handler.removeCallbacks(timeoutRunnable);
		DahuaLogin login = getLogin(true);
		if (login != null)
		{
			String lastError = login.getLastError();
			// The SDK error text is shown as a toast only in debuggable builds.
			if (ApplicationContextProvider.IsDebugable()) {
				showToast2(lastError);
			}
		}
	}

	@WorkerThread
	public void setVideoSize(final int videoWidth,
	final int videoHeight)
	{
		// Negative sizes are stored as 0. DisplayCallback calls this on an SDK thread, so the
		// relayout is moved to the UI thread.
		this.videoSize = new Point(Math.max(videoWidth, 0), Math.max(videoHeight, 0));
		ensureUIThread(new WeakRunnable<RecorderPlayView>(this)
		{
			@Override
			public void run(@NonNull RecorderPlayView reference) {
				reference.updateLayout(false);
			}
		});
	}

	@Override
	public void setChannel(int channel)
	{
		// A new channel clears both sizes, so the size of the next frame is used again.
		if (this.channel != channel)
		{
			this.channel = channel;

			videoSize = new Point(0, 0);
			playViewSize = new Point(0, 0);
		}
	}

	@Override
	public int getChannel() {
		return channel;
	}

	@Override
	public Object getTag(int key) {
		return super.getTag(key);
	}

	@Override
	public void setTag(int key, Object tag) {
		super.setTag(key, tag);
	}

	@Override
	public void setStream(int value)
	{
		this.stream = value;
	}

	@Override
	public int getStream()
	{
		return this.stream;
	}

	@Override
	@NonNull
	public Rect getBounds()
	{
		return this.bounds;
	}

	@Override
	public int hashCode() {
		return instanceId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Two views are equal only when their instanceId values match, and instanceId is unique
		// for each object.
		return (o instanceof RecorderPlayView) && o.hashCode() == hashCode();
	}

	@Override
	public int getVideoWidth()
	{
		return videoSize.x;
	}

	@Override
	public int getVideoHeight()
	{
		return videoSize.y;
	}

	public int getPlayViewWidth()
	{
		// playViewSize is the surface size chosen by updateLayout.
		return playViewSize == null ? 0 : playViewSize.x;
	}

	public int getPlayViewHeight()
	{
		return playViewSize == null ? 0 : playViewSize.y;
	}

	@Override
	public void setKeepVideoAspectRatio(boolean value)
	{
		// Relayout runs on the UI thread, and only when the value actually changes.
		if (keepAspectRatio != value)
		{
			keepAspectRatio = value;
			ensureUIThread(new WeakRunnable<RecorderPlayView>(this)
			{
				@Override
				public void run(@NonNull RecorderPlayView reference) {
					reference.updateLayout(false);
				}
			});
		}
	}

	@Override
	public boolean isKeepVideoAspectRatio()
	{
		return keepAspectRatio;
	}

	@Override
	public void onSizeChanged(final int w, final int h,
		final int oldw,
		final int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Forced, so the surface is resized even when the view size equals the stored video size.
		updateLayout(true);
	}

	/**
	 * Starts live playback for one view on a worker thread. It holds the view weakly and reads and
	 * writes its state through the static accessors.
	 */
	public static class RealPlayThread extends DisposableClass implements Runnable {
		public final int streamType;
		public WeakReference<RecorderPlayView> viewRef;

		public RealPlayThread(RecorderPlayView view, boolean subStream)
		{
			// subStream selects stream type 3, otherwise 2 is used. The value is passed to
			// RealPlayEx.
			this(view, subStream ? 3 : 2);
		}

		public RealPlayThread(RecorderPlayView view, int streamType) {
			this.viewRef = new WeakReference<>(view);
			getRealPlayEventOf(view).reset();
			this.streamType = streamType;
		}

		@Override
		public void dispose()
		{
			if (viewRef != null)
			{
				if (viewRef.get() != null) {
					getRealPlayEventOf(viewRef.get()).set();
				}
				this.viewRef.clear();
				this.viewRef = null;
			}
			super.dispose();
		}

		@Override
		public void run()
		{
			try
			{
				@Nullable RecorderPlayView view = viewRef == null ? null : viewRef.get();
				if (view != null)
				{
					// Without a login handle, starting is cleared and nothing is opened.
					long loginId = view.getLoginHandle();
					if(loginId == 0)
					{
						setStartingOf(view, false);
						return;
					}

					// An existing port is reused; otherwise a free one is taken.
					if (getPlayPortOf(view) == 0) {
						setPlayPortOf(view, IPlaySDK.PLAYGetFreePort());
					}
					// Cleared so DisplayCallback takes its size from the first frame of this
					// start.
					setDisplayReadyOf(view, false);
					IPlaySDK.PLAYSetDisplayCallBack(getPlayPortOf(view), getDisplayCallbackOf(view), 0L);
					// If no data arrives within 5 s, the view reports no response for its channel.
					// The first data chunk or showLastError removes this post.
					getHandlerOf(view).postDelayed(getTimeoutRunnableOf(view), 5000);
					IPlaySDK.PLAYSetStreamOpenMode(getPlayPortOf(view), 0);
					// Each failure below releases what was acquired so far and clears starting, so
					// start() can be called again.
					if (IPlaySDK.PLAYOpenStream(getPlayPortOf(view), null, getStreamOf(view), 2*1024*1024) == 0) {
						showLastErrorOf(view);
						if (getPlayPortOf(view) != 0) {
							IPlaySDK.PLAYReleasePort(getPlayPortOf(view));
							setPlayPortOf(view, 0);
						}
						setStartingOf(view, false);
						return;
					}
					setRealPlayHandleOf(view, INetSDK.RealPlayEx(loginId, getChannelOf(view), streamType));
					if(getRealPlayHandleOf(view) == 0)
					{
						if (getPlayPortOf(view) != 0)
						{
							IPlaySDK.PLAYReleasePort(getPlayPortOf(view));
							setPlayPortOf(view, 0);
						}
						showLastErrorOf(view);
						setStartingOf(view, false);
						return;
					}

					boolean ok = (IPlaySDK.PLAYPlay(getPlayPortOf(view), getSurfaceViewOf(view)) != 0);
					if (!ok)
					{
						IPlaySDK.PLAYCloseStream(getPlayPortOf(view));
						INetSDK.StopRealPlayEx(getRealPlayHandleOf(view));
						setRealPlayHandleOf(view, 0);
						showLastErrorOf(view);
						if (getPlayPortOf(view) != 0)
						{
							IPlaySDK.PLAYReleasePort(getPlayPortOf(view));
							setPlayPortOf(view, 0);
						}
						setStartingOf(view, false);
						return;
					}
					// 开启混音器
					ok = (IPlaySDK.PLAYPlaySoundShare(getPlayPortOf(view)) != 0);
					if (ok)
					{
						// The volume is set after sound share starts, and for a muted view the
						// sound share is then stopped again.
						IPlaySDK.PLAYSetVolume(getPlayPortOf(view), 127);
						if (isMutedOf(view)) {
							IPlaySDK.PLAYStopSoundShare(getPlayPortOf(view));
						}
						setFirstFrameReceivedOf(view, false);

						if (getOkCallbackOf(view) != null) {
							getOkCallbackOf(view).dispose();
							setOkCallbackOf(view, null);
						}
						if (getFailCallbackOf(view) != null) {
							getFailCallbackOf(view).dispose();
							setFailCallbackOf(view, null);
						}
						if (getUnknownCallbackOf(view) != null) {
							getUnknownCallbackOf(view).dispose();
							setUnknownCallbackOf(view, null);
						}
						// Fresh result callbacks replace any left from a previous start. The old
						// ones are disposed first so they can no longer reach the view.
						setOkCallbackOf(view, new SuccessCallback(view, true));
						setFailCallbackOf(view, new SuccessCallback(view, false));
						setUnknownCallbackOf(view, new SuccessCallback(view, null));
						// The timeout is 12 s plus up to 3 s at random. For example, nextFloat of
						// 0.5 gives 13500 ms.
						int timeoutMillis = 12*1000;
						timeoutMillis += Math.round(new Random().nextFloat() * 3000);

						// The fail callback runs if the timer expires without a cancel. The ok
						// callback runs when the first data chunk cancels the token. The unknown
						// callback runs when the timer thread finishes, in either case.
						CancelableEvent ce =
						CancelableEvent.createAndStart(
						getFailCallbackOf(view), getOkCallbackOf(view), timeoutMillis)
								.setFinishedAction(getUnknownCallbackOf(view));
						// stop() and a later start() abort this token, so a stale result is not
						// delivered.
						setCancellationTokenOf(view, ce.getCancellationToken());

						if (getRealPlayHandleOf(view) != 0)
						{
							if (getFirstFrameCallbackOf(view) != null) {
								getFirstFrameCallbackOf(view).dispose();
								setFirstFrameCallbackOf(view, null);
							}
							setFirstFrameCallbackOf(view, new FirstFrameRealDataCallBack(view));
							// Data reaches the play port only from this point on, through
							// FirstFrameRealDataCallBack.
							INetSDK.SetRealDataCallBackEx(getRealPlayHandleOf(view), getFirstFrameCallbackOf(view), 1);
							// playing is set before starting is cleared, so a stop() waiting on
							// starting then sees playing.
							setPlayingOf(view, true);
							setStartingOf(view, false);
							view.onStarted();
						}
						return;
					}
					else
					{
						IPlaySDK.PLAYStop(getPlayPortOf(view));
						IPlaySDK.PLAYCloseStream(getPlayPortOf(view));
						INetSDK.StopRealPlayEx(getRealPlayHandleOf(view));
						setRealPlayHandleOf(view, 0);
						if (getPlayPortOf(view) != 0)
						{
							IPlaySDK.PLAYReleasePort(getPlayPortOf(view));
							setPlayPortOf(view, 0);
						}
						setStartingOf(view, false);
					}
				}
			}
			catch (IllegalStateException | NullPointerException e)
			{
				e.printStackTrace();
			} finally {
				try {
					Thread.sleep(5000L);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	public boolean getTopMost()
	{
		return topMost;
	}

	public void setTopMost(boolean value)
	{
		// Without a surface the request is ignored and topMost keeps its old value.
		if (surfaceView != null)
		{
			topMost = value;
			surfaceView.setZOrderOnTop(value);
		}
	}

	@Override
	public boolean isSubStream() {
		return subStream;
	}

	@Override
	public void setSubStream(boolean value) {
		subStream = value;
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public int getPort() {
		// Returns 0 when not playing, even if a port is still held.
		return playing ? playPort : 0;
	}

	public boolean getIsMuted() {
		return muted;
	}

	public SurfaceView getSurface() {
		return surfaceView;
	}

	@Override
	public synchronized void onDetachedFromWindow()
	{
		// Removes the pending timeout, stops playback if it is running and resets the view. In
		// record mode it also marks the tag CLEARED before the superclass detaches the view.
		handler.removeCallbacks(timeoutRunnable);
		if (playing)
		{
			stopRealPlay();
			playing = false;
		}
		resetView(this);
		if (recordMode) clearTag(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void finalize() throws Throwable
	{
		if (realPlayEvent != null) {
			realPlayEvent.dispose();
		}
		super.finalize();
	}

	/**
	 * \brief 停止播放并释放相应的资源
	 */
	@Override
	public void stop()
	{
		// Aborting the token suppresses a pending ok callback and stops the timer from running the
		// fail callback.
		if (startPending) {
			startPending = false;
		}
		if (cancellationToken != null)
		{
			cancellationToken.abort();
			cancellationToken = null;
		}
		if (recordMode) {
			// In record mode this only ends talk and shows the view again; playback keeps running.
			if (speaking) {
				stopTalk();
			}
			if (playing || starting) {
				show();
			}
		} else {
			if (starting) {
				try {
					// Blocks the calling thread, checking every 75 ms, until RealPlayThread clears
					// starting.
					while (starting) {
						Thread.sleep(75);
					}
				} catch (InterruptedException exc) {
					exc.printStackTrace();
				}
			}
			if (!playing) return;
			onStop();
			// stopTalk checks playing, so it must run before playing is cleared.
			if (speaking) stopTalk();
			playing = false;
			stopRealPlay();
			if (firstFrameCallback != null) {
				firstFrameCallback.dispose();
				firstFrameCallback = null;
			}
			if (okCallback != null) {
				okCallback.dispose();
				okCallback = null;
			}
			if (failCallback != null) {
				failCallback.dispose();
				failCallback = null;
			}
			if (unknownCallback != null) {
				unknownCallback.dispose();
				unknownCallback = null;
			}
		}
	}

	@Override
	public void resume() {
		if (playing && playPort != 0) {
			// Rebinds the current surface to the play port. pause does the same.
			IPlaySDK.PLAYSurfaceChange(playPort, surfaceView);
		}
	}

	@Override
	public void pause() {
		if (playing && playPort != 0) {
			IPlaySDK.PLAYSurfaceChange(playPort, surfaceView);
		}
	}

	//Starts playing
	//Runs on an extra thread
	@Override
	public void start()
	{
		// Ignored while playing or already starting. Without a surface, the start is deferred
		// through startPending and resumed from surfaceChanged.
		if (!playing && !starting) {
			starting = true;
			if (!surfaceReady) {
				starting = false;
				startPending = true;
				return;
			}
			// An active token from an earlier start is aborted so its result is not delivered.
			if (cancellationToken != null && cancellationToken.isActive()) {
				cancellationToken.abort();
			}
			onStart();
			Async.Start(new RealPlayThread(this, subStream));
		}
	}

	@Override
	public void hide() {
		// Hides the view through padding and alpha rather than visibility. onLayout honours
		// padding, so the surface is laid out 200000 px right of and below the view's top-left
		// corner.
		setPadding(200000, 200000, -200000, -200000);
		setAlpha(0);
	}

	@Override
	public void show() {
		setPadding(0, 0, 0, 0);
		setAlpha(1);
		postInvalidate();
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Lays out the single surface child inside the padding and the child's margins. The l, t,
		// r and b arguments are not used.
		int dLeft = getPaddingLeft();
		int dTop = getPaddingTop();
		int dRight = getMeasuredWidth() - getPaddingRight();
		int dBottom = getMeasuredHeight() - getPaddingBottom();

		// Space available for child
		// consider padding in available space
		int maxChildWidth = dRight - dLeft;
		int maxChildHeight = dBottom - dTop;

		int topMargin = 0;
		int bottomMargin = 0;
		int leftMargin = 0;
		int rightMargin = 0;

		if (surfaceView.getLayoutParams() instanceof MarginLayoutParams) {
			measureChildWithMargins(surfaceView, maxChildWidth, dLeft, maxChildHeight, dTop);
			topMargin = ((MarginLayoutParams)surfaceView.getLayoutParams()).topMargin;
			leftMargin = ((MarginLayoutParams)surfaceView.getLayoutParams()).leftMargin;
			bottomMargin = ((MarginLayoutParams)surfaceView.getLayoutParams()).topMargin;
			rightMargin = ((MarginLayoutParams)surfaceView.getLayoutParams()).rightMargin;
		} else {
			surfaceView.measure(MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.AT_MOST));
		}

		// The right and bottom edges come from the child's measured size plus its margins, offset
		// by the padding.
		int childRight = getViewWidthWithMargins(surfaceView) + dLeft;
		int childBottom = getViewHeightWithMargins(surfaceView) + dTop;

		// Layout children
		surfaceView.layout(dLeft + leftMargin, dTop + topMargin, childRight - rightMargin, childBottom - bottomMargin);
	}

	@Override
	public boolean invalidateStream()
	{
		boolean ok = true;
		// While playing, returns whether the surface could be bound to the port. While a start is
		// waiting for the surface, it forces a relayout and returns true.
		if (playing) {
			ok = (IPlaySDK.InitSurface(playPort, surfaceView) > 0);
		} else if (startPending && !surfaceReady) {
			updateLayout(true);
		}
		return ok;
	}

	@Override
	public boolean setImageQuality(DahuaImageQuality value)
	{
		boolean ok = false;
		if (playing && playPort != 0)
		{
			// A null quality means the factory default. SDK errors are shown only while logged in.
			if (value == null) {
				value = imageQualityFactory.getDefault();
			}
			ok = (IPlaySDK.PLAYSetColor(playPort, 0,
				value.getBrightness(),
				value.getContrast(),
				value.getSaturation(),
				value.getHue()) != 0);
			if (!ok && getLogin().isLoggedIn()) {
				showLastError();
			}
		}
		return ok;
	}

	@Override
	@Nullable
	public Bitmap getBitmap()
	{
		Bitmap result = null;
		if (isPlaying())
		{
			// Blocks the caller until the snapshot thread ends. The result is null when not
			// playing, when no image came within 10 s or when nothing was decoded.
			SnapshotTask task = new SnapshotTask(this);
			task.start();
			task.joinThread();
			result = task.getBitmap();
		}
		return result;
	}

	@Override
	public DahuaImageQuality getImageQuality()
	{
		// Returns null when not playing or when the SDK read fails.
		DahuaImageQuality result = null;
		if (playing && playPort != 0)
		{
			boolean ok = false;
			// separate instances, the SDK fills them in
			Integer brightness = new Integer(0), contrast = new Integer(0), saturation = new Integer(0), hue = new Integer(0);
			ok = (IPlaySDK.PLAYGetColor(playPort, 0,
				brightness, contrast, saturation, hue) != 0);
			if (ok) {
				result = imageQualityFactory.create(brightness, contrast, saturation, hue);
			} else if (this.getLogin().isLoggedIn()) {
				showLastError();
			}
		}
		return result;
	}

	/**
	 * Runs one snapshot request on its own thread. The SDK delivers the image to invoke, which
	 * decodes it and stops the thread so that run stops waiting.
	 */
	public static class SnapshotTask extends StoppableThread implements NetSDK.SnapshotCallback {
		public int channel = -1;
		public long loginHandle = 0L;
		public Bitmap bitmap;

		@Override
		public void invoke(long lLoginID, byte[] pBuf, int RevLen, int EncodeType, int CmdSerial)
		{
			try {
				// On OutOfMemoryError it requests garbage collection and decodes once more. A
				// second failure leaves bitmap null.
				bitmap = BitmapFactory.decodeByteArray(pBuf, 0, RevLen);
			} catch (OutOfMemoryError e) {
				ApplicationContextProvider.gc(3);
				try {
					bitmap = BitmapFactory.decodeByteArray(pBuf, 0, RevLen);
				} catch (OutOfMemoryError e2) {
					//ignored
				}
			} finally {
				// Always stops the thread, so a failed decode also ends the wait.
				stopThread();
			}
		}

		public SnapshotTask(RecorderPlayView instance)
		{
			Objects.requireNonNull(instance, "instance");
			// The channel and login handle are captured when the task is created, not when it
			// runs.
			this.channel = getChannelOf(instance);
			this.loginHandle = instance.getLoginHandle();
		}

		@Override
		public void run()
		{
			// Without a login handle or a channel, nothing is requested and bitmap stays null.
			if (this.loginHandle != 0L && this.channel != -1) {
				// This task is registered as the SDK's snapshot receiver. It then polls every
				// second until invoke stops the thread, for at most 10 s.
				INetSDK.SetSnapRevCallBack(this);
				SNAP_PARAMS snapParam = new SNAP_PARAMS();
				snapParam.Channel = this.channel;
				snapParam.Quality = 3;
				snapParam.ImageSize = 1;
				snapParam.mode = 0;
				snapParam.InterSnap = 5;
				snapParam.CmdSerial = 0x64;
				if (INetSDK.SnapPictureEx(this.loginHandle, snapParam)) {
					int seconds = 10;
					while (this.isRunning() && seconds-- > 0) {
						SystemClock.sleep(1000);
					}
				}
			}
			super.run();
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}

	@Override
	public int compareTo(RecorderPlayView another) {
		if (instanceId == another.instanceId) return 0;
		// Orders views by instanceId and returns only -1, 0 or 1.
		return (instanceId - another.instanceId) > 0 ? 1 : -1;
	}

	/**
	 * Ignores every layer-type request.
	 */
	@Override
	public void setLayerType(int layerType, Paint paint) {
	}

	@Override
	public void setStreamingSuccessListener(StreamingSuccessCallback l) {
		this.streamingListener = l;
	}

	/**
	 * Takes the video size from the first displayed frame.
	 */
	public static class DisplayCallback
	extends DisposableClass
	implements IPlaySDKCallBack.fDisplayCBFun
	{
		/**
		 * A weak reference, so this callback does not keep the view reachable. dispose clears it.
		 */
		public WeakReference<RecorderPlayView> viewRef;

		public DisplayCallback(RecorderPlayView view)
		{
			this.viewRef = new WeakReference<>(view);
		}

		@Override
		public void dispose()
		{
			if (this.viewRef != null) {
				this.viewRef.clear();
				this.viewRef = null;
			}
			super.dispose();
		}

		@Override
		public void invoke(int nPort, byte[] pBufFrame, int nSize, int Width, int Height, int Stamp, int Type, long Reserved)
		{
			RecorderPlayView view = this.viewRef == null ? null : this.viewRef.get();
			// Only the first frame after each start is used, because RealPlayThread clears
			// displayReady before opening the stream.
			if (view != null && !isDisplayReadyOf(view)) {
				setDisplayReadyOf(view, true);
				view.setVideoSize(Width, Height);
			}
		}
	}

	/**
	 * Registered on the real-play handle. It passes stream data to the play port and turns the
	 * first chunk into the start result.
	 */
	public static class FirstFrameRealDataCallBack
	extends DisposableClass
	implements CB_fRealDataCallBackEx
	{
		public WeakReference<RecorderPlayView> viewRef;

		public FirstFrameRealDataCallBack(RecorderPlayView view)
		{
			this.viewRef = new WeakReference<>(view);
		}

		@Override
		public void dispose()
		{
			if (this.viewRef != null) {
				this.viewRef.clear();
				this.viewRef = null;
			}
			super.dispose();
		}

		@Override
		public void invoke(long realHandle, int dataType, byte[] buffer, int bufSize, int param) {
			RecorderPlayView view = this.viewRef == null ? null : this.viewRef.get();
			if (view != null)
			{
				// Chunks of data type 0 are fed to the port only while the surface exists; all
				// other chunks are dropped.
				if (dataType == 0 && isSurfaceReadyOf(view)) {
					IPlaySDK.PLAYInputData(getPlayPortOf(view), buffer, buffer.length);
				}
				// A chunk of any type counts as the first one, and every later chunk returns here.
				if (isFirstFrameReceivedOf(view)) return;
				setFirstFrameReceivedOf(view, true);
				getHandlerOf(view).removeCallbacks(getTimeoutRunnableOf(view));
				if (getCancellationTokenOf(view) != null) {
					// Cancelling the token runs the ok callback unless the token was aborted.
					getCancellationTokenOf(view).cancel();
				}
			}
		}
	}

	/**
	 * RealPlayThread posts this with a 5 s delay. It reports whatever channel is current when it
	 * runs.
	 */
	public final Runnable timeoutRunnable =
	()->notifyCurrentNoResponse();

	/**
	 * Daemon timer thread. It sleeps for the timeout, runs the invoker unless it was canceled, and
	 * then calls the finished listener once, whether it woke normally, was interrupted or threw.
	 */
	public static class TimeoutThread extends Thread
	{
		public static final String logTag = TimeoutThread.class.getSimpleName();
		public final Invoker invoker;
		public final int timeoutMillis;
		public OnFinishedListener finishedListener;

		public TimeoutThread(Invoker invoker, int timeoutMillis)
		{
			this.invoker = invoker;
			this.timeoutMillis = timeoutMillis;
			setDaemon(true);
		}

		@Override
		public void run()
		{
			try {
				Thread.sleep(this.timeoutMillis);
				if (!this.invoker.isCanceled()) {
					this.invoker.run();
				} else {
					ApplicationContextProvider.IsDebugable();
				}
			} catch (InterruptedException exc) {
				if (this.finishedListener != null)
				{
					this.finishedListener.onFinished();
					if (this.finishedListener instanceof Disposable) {
						((Disposable)this.finishedListener).dispose();
						this.finishedListener = null;
					}
				}
				return;
			} catch (Throwable throwable) {
				if (this.finishedListener != null)
				{
					this.finishedListener.onFinished();
					if (this.finishedListener instanceof Disposable) {
						((Disposable)this.finishedListener).dispose();
						this.finishedListener = null;
					}
				}
				throw throwable;
			}
			if (this.finishedListener != null)
			{
				this.finishedListener.onFinished();
				if (this.finishedListener instanceof Disposable) {
					((Disposable)this.finishedListener).dispose();
					this.finishedListener = null;
				}
			}
		}

		@Override
		public void start() {
			// Marks the invoker active before the thread starts, so Invoker.run passes its
			// isActive check.
			this.invoker.setActive(true);
			super.start();
		}

		public void setFinishedListener(OnFinishedListener l) {
			this.finishedListener = l;
		}

		public interface OnFinishedListener {
			void onFinished();
		}
	}

	/**
	 * Pairs an Invoker with a TimeoutThread. The action runs on timeout, the canceled listener
	 * runs on cancel, and finishedAction runs when the thread ends.
	 */
	public static class CancelableEvent implements ICancelable
	{
		public final Invoker invoker;

		public final int timeoutMillis;
		public TimeoutThread thread;
		public boolean started;

		public Runnable finishedAction;

		public CancelableEvent(Runnable action, int timeoutMillis) {
			this.invoker = new Invoker(action);
			this.timeoutMillis = timeoutMillis;
		}

		@Override
		public synchronized void cancel()
		{
			invoker.cancel();
		}

		public synchronized void addCanceledListener(CancellationToken.OnCanceledListener l)
		{
			invoker.setCanceledListener(l);
		}

		public static CancelableEvent createAndStart(Runnable action, Runnable canceledAction, int timeoutMillis)
		{
			CancelableEvent ce = new CancelableEvent(action, timeoutMillis);
			// The canceled action runs on whichever thread calls cancel, such as an SDK callback
			// thread.
			ce.addCanceledListener(canceledAction::run);
			ce.startThread();
			return ce;
		}

		public synchronized boolean startThread()
		{
			boolean succeded = false;
			// A restart interrupts the old thread every 50 ms until it dies, which also runs its
			// finished listener. The cancel and abort flags are then cleared for the new run.
			if (started) {
				Thread current = thread;
				if (current != null) {
					try {
						while (current.isAlive()) {
							current.interrupt();
							try {
								Thread.sleep(50);
							} catch (InterruptedException exc) {
								//ignored
							}
						}
					} catch (NullPointerException e) {
						return false;
					} finally {
						thread = null;
					}
				}
			}
			thread = new TimeoutThread(invoker, timeoutMillis);
			// The listener holds the event weakly. When the thread finishes, it clears started and
			// thread before running finishedAction.
			thread.setFinishedListener(new WeakOnFinishedListener(this));
			invoker.reset();
			thread.start();
			started = true;
			succeded = true;
			return succeded;
		}

		public synchronized ICancellationToken getCancellationToken() {
			// The token is the invoker itself, so abort makes isActive false and prevents the
			// action from running.
			return invoker;
		}

		public CancelableEvent setFinishedAction(Runnable finished) {
			this.finishedAction = finished;
			return this;
		}

		public static class WeakOnFinishedListener
		extends DisposableClass
		implements TimeoutThread.OnFinishedListener
		{
			public WeakReference<CancelableEvent> eventRef;

			public WeakOnFinishedListener(CancelableEvent event) {
				this.eventRef = new WeakReference<>(event);
			}

			@Override
			public void dispose() {
				if (this.eventRef != null) {
					eventRef.clear();
					eventRef = null;
				}
				super.dispose();
			}

			@Override
			public void onFinished()
			{
				CancelableEvent event = eventRef == null ? null : eventRef.get();
				if (event != null)
				{
					event.started = false;
					event.thread = null;
					if (event.finishedAction != null) {
						event.finishedAction.run();
					}
				}
				// Disposes itself after one call, so any later call does nothing.
				dispose();
			}
		}
	}

	public static class Invoker
	extends CancellationToken
	implements Runnable
	{
		public final Runnable action;
		public Invoker(Runnable action) {
			super();
			this.action = action;
		}

		@Override
		public void run()
		{
			// Runs the action at most once per activation. It requires the token to be active, not
			// canceled and not aborted, and then clears active.
			if (!isCanceled() && isActive())
			{
				if (this.action != null) {
					this.action.run();
				}
				this.setActive(false);
			}
		}
	}

	public static class CancellationToken
	implements ICancellationToken
	{
		/**
		 * canceled records that cancel ran and fires the listener once. aborted suppresses that
		 * listener and makes isActive false, and TimeoutThread.start sets active. reset clears
		 * canceled and aborted but not active.
		 */
		public final Object abortedLock = new Object();
		@GuardedBy("abortedLock")
		public volatile boolean canceled = false;
		@GuardedBy("abortedLock")
		public volatile boolean aborted;
		public OnCanceledListener canceledListener;

		public volatile boolean active;

		public void setActive(boolean value) {
			this.active = value;
		}

		@Override
		public boolean isActive()
		{
			synchronized (abortedLock) {
				return this.active && !this.aborted;
			}
		}

		@Override
		public void abort()
		{
			synchronized(abortedLock) {
				this.aborted = true;
			}
		}

		public interface OnCanceledListener {
			void onCanceled();
		}

		public final synchronized void notifyCanceled() {
			// The listener is skipped once the token has been aborted.
			boolean notify = false;
			synchronized (abortedLock) {
				notify = !this.aborted && this.canceledListener != null;
			}
			if (notify) {
				this.canceledListener.onCanceled();
			}
		}

		public synchronized void setCanceledListener(OnCanceledListener l) {
			this.canceledListener = l;
		}

		@Override
		public synchronized void cancel()
		{
			synchronized (abortedLock) {
				// A second cancel does nothing until reset is called.
				if (!this.canceled) {
					this.canceled = true;
					notifyCanceled();
				}
			}
		}

		@Override
		public void finalize() throws Throwable
		{
			canceledListener = null;
			super.finalize();
		}

		@Override
		public synchronized boolean isCanceled()
		{
			synchronized (this.abortedLock) {
				return this.canceled;
			}
		}

		@Override
		public synchronized void reset()
		{
			synchronized (abortedLock) {
				this.canceled = false;
				this.aborted = false;
			}
		}
	}

	public interface ICancellationToken extends ICancelableToken, ICancelable {
		void abort();

		boolean isActive();

		void reset();
	}

	/**
	 * Posts its result (true, false or null) to the streaming listener on the UI thread. It then
	 * disposes itself, so a second run finds no view.
	 */
	public static class SuccessCallback
	extends DisposableClass
	implements Runnable
	{
		public WeakReference<RecorderPlayView> viewRef;
		public final Boolean result;

		public SuccessCallback(RecorderPlayView view, Boolean result) {
			this.viewRef = new WeakReference<>(view);
			this.result = result;
		}

		@Override
		public void dispose()
		{
			if (this.viewRef != null) {
				this.viewRef.clear();
				this.viewRef = null;
			}
			super.dispose();
		}

		@Override
		public void run()
		{
			RecorderPlayView view = this.viewRef == null ? null : this.viewRef.get();
			if (view != null) {
				ApplicationContextProvider.RunOnUiThread(new WeakRunnable<RecorderPlayView>(view) {
					@Override
					public void run(@NonNull RecorderPlayView reference) {
						if (getStreamingListenerOf(reference) != null) {
							getStreamingListenerOf(reference).invokeResult(reference, getResultOf(SuccessCallback.this));
						}
					}
				});
			}
			this.dispose();
		}

		public static Boolean getResultOf(SuccessCallback callback) {
			return callback.result;
		}
	}

	public interface NoResponseCallback {
		void onNoResponse(int channel);
	}

	/**
	 * Static accessors that let the nested static classes read and write the view's fields.
	 */
	public static void setFirstFrameReceivedOf(RecorderPlayView view, boolean value) {
		view.firstFrameReceived = value;
	}

	public static void setRealPlayHandleOf(RecorderPlayView view, long value) {
		view.realPlayHandle = value;
	}

	public static void setUnknownCallbackOf(RecorderPlayView view, SuccessCallback value) {
		view.unknownCallback = value;
	}

	public static void setPlayingOf(RecorderPlayView view, boolean value) {
		view.playing = value;
	}

	public static void setPlayPortOf(RecorderPlayView view, int value) {
		view.playPort = value;
	}

	public static void setDisplayReadyOf(RecorderPlayView view, boolean value) {
		view.displayReady = value;
	}

	public static void setStartingOf(RecorderPlayView view, boolean value) {
		view.starting = value;
	}

	public static void setOkCallbackOf(RecorderPlayView view, SuccessCallback value) {
		view.okCallback = value;
	}

	public static void showLastErrorOf(RecorderPlayView view) {
		view.showLastError();
	}

	public static ManualResetEvent getRealPlayEventOf(RecorderPlayView view) {
		return view.realPlayEvent;
	}

	public static int getChannelOf(RecorderPlayView view) {
		return view.channel;
	}

	public static ICancellationToken getCancellationTokenOf(RecorderPlayView view) {
		return view.cancellationToken;
	}

	public static DisplayCallback getDisplayCallbackOf(RecorderPlayView view) {
		return view.displayCallback;
	}

	public static SuccessCallback getFailCallbackOf(RecorderPlayView view) {
		return view.failCallback;
	}

	public static FirstFrameRealDataCallBack getFirstFrameCallbackOf(RecorderPlayView view) {
		return view.firstFrameCallback;
	}

	public static boolean isFirstFrameReceivedOf(RecorderPlayView view) {
		return view.firstFrameReceived;
	}

	public static long getRealPlayHandleOf(RecorderPlayView view) {
		return view.realPlayHandle;
	}

	public static boolean isMutedOf(RecorderPlayView view) {
		return view.muted;
	}

	public static Handler getHandlerOf(RecorderPlayView view) {
		return view.handler;
	}

	public static Runnable getTimeoutRunnableOf(RecorderPlayView view) {
		return view.timeoutRunnable;
	}

	public static SuccessCallback getUnknownCallbackOf(RecorderPlayView view) {
		return view.unknownCallback;
	}

	public static SurfaceView getSurfaceViewOf(RecorderPlayView view) {
		return view.surfaceView;
	}

	public static boolean isSurfaceReadyOf(RecorderPlayView view) {
		return view.surfaceReady;
	}

	public static int getPlayPortOf(RecorderPlayView view) {
		return view.playPort;
	}

	public static boolean isDisplayReadyOf(RecorderPlayView view) {
		return view.displayReady;
	}

	public static int getStreamOf(RecorderPlayView view) {
		return view.stream;
	}

	public static SuccessCallback getOkCallbackOf(RecorderPlayView view) {
		return view.okCallback;
	}

	public static StreamingSuccessCallback getStreamingListenerOf(RecorderPlayView view) {
		return view.streamingListener;
	}

	public static void setCancellationTokenOf(RecorderPlayView view, ICancellationToken value) {
		view.cancellationToken = value;
	}

	public static void setFailCallbackOf(RecorderPlayView view, SuccessCallback value) {
		view.failCallback = value;
	}

	public static void setFirstFrameCallbackOf(RecorderPlayView view, FirstFrameRealDataCallBack value) {
		view.firstFrameCallback = value;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// The surface now exists. A deferred start is posted, or a running stream is given the new
		// surface size, and the outer surfaceCallback is notified last.
		surfaceReady = true;
		if (startPending) {
			startPending = false;
			postSafe(new WeakRunnable<RecorderPlayView>(this) {
				@Override
				public void run(@NonNull RecorderPlayView reference) {
					reference.start();
				}
			});
		} else if (playing) {
			handler.post(new WeakRunnable<RecorderPlayView>(this)
			{
				@Override
				public void run(@NonNull RecorderPlayView reference) {
					IPlaySDK.PLAYViewResolutionChanged(getPlayPortOf(reference), width, height, 0);
				}
			});
		}
		if (surfaceCallback != null) {
			surfaceCallback.surfaceChanged(holder, format, width, height);
		}
	}

	private void postSafe(Runnable runnable) {
		// Posts the task through the view's queue and swallows IllegalStateException and
		// NullPointerException thrown by it.
		this.post(() -> runStateSafe(runnable));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Binds an already open port to the new surface.
		if (playPort > 0)
		{
			IPlaySDK.InitSurface(playPort, surfaceView);
		}
		if (surfaceCallback != null) {
			surfaceCallback.surfaceCreated(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Clearing surfaceReady makes FirstFrameRealDataCallBack stop feeding data until the
		// surface returns.
		surfaceReady = false;
		if (playPort > 0) {
			PlaySdk.UnInitSurface(playPort);
		}
		if (surfaceCallback != null) {
			surfaceCallback.surfaceDestroyed(holder);
		}
	}

	public void setNoResponseCallback(NoResponseCallback noResponseCallback) {
		this.noResponseCallback = noResponseCallback;
	}

	public void onStart() {
	}
	public void onStop() {
	}
	public void onStarted() {
		// Binds the surface to the port once playback has started.
		resume();
	}
	public void onStopped() {
	}

	/**
	 * PlaySDK port for live video; 0 when none is held.
	 */
	public int playPort = 0;
	/**
	 * Volatile because RealPlayThread, SDK callbacks and surface callbacks write these fields
	 * while other threads read them. stop() polls starting.
	 */
	public volatile boolean displayReady, starting, surfaceReady;

}
