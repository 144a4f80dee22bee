/*
 * Shows a live camera stream in a scalable image view and drives the device's extra features: PTZ
 * moves, presets, tours, recording, motion settings, lighting, siren and two-way audio. start()
 * runs PreStartTask, which logs in and checks the encode config; its success launches
 * AsyncStartTask, which takes a play port, opens the stream, requests a live handle and plays, and
 * setDataCallback then feeds raw data into that port. DisplayCallback turns decoded frames into
 * bitmaps for the UI thread, and DecodeCallback moves rectangles queued by IVSCallback.send into
 * the drawn overlay once their frame is decoded. The isStarting and isPlaying flags gate most
 * calls, and nullable fields cache device values.
 */
package de.quadato.dahua.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.company.NetSDK.AV_CFG_RecordMode;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_SPEAK_PARAM;
import com.company.NetSDK.NET_TALK_TRANSFER_PARAM;
import com.company.NetSDK.SDKDEV_TALKDECODE_INFO;
import com.company.NetSDK.SDKDEV_TALKFORMAT_LIST;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.SDK_PTZ_LOCATION_INFO;
import com.company.PlaySDK.IPlaySDK;
import com.company.PlaySDK.IPlaySDKCallBack;
import com.obnonor.ffmpeg.FfmpegChangeDataFormat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.collections.concurrency.CopyOnWriteMap;
import de.quadato.common.collections.concurrency.SortedCopyOnWriteArrayList;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.atomic.AtomicFloat;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.WeakRunnable2;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.PtzMode;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.features.PTZListener;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.tour.TourList;
import de.quadato.common.util.AudioUtil;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.camviews.ScalableCameraView;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.types.DahuaImageQuality;
import de.quadato.dahua.types.DahuaImageQualityFactory;
import de.quadato.lupusec.IvsCallbackImpl;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public abstract class DahuaCamView extends ScalableCameraView implements CamView.MultipleStreams, CamView.Scalable.Allow {
    private static final String TAG = DahuaCamView.class.getSimpleName();
    /**
     * Has two uses: the lifetime given to every overlay item queued by IVSCallback.send, and the
     * postDelayed period in milliseconds of ValidateItemsRunnable, so expired overlays are swept
     * once per second.
     */
    private static final int LIFETIME = 1000;
    /**
     * Constant switch for the debug log of the time since the last frame in
     * DisplayCallback.invoke; with false that log line never runs.
     */
    private static final boolean SHOW_FPS = false;
    /**
     * Static and resolved from the first view's context only, so every later instance reuses that
     * colour without another resource lookup.
     */
    private static Integer OverlayColor = null;
    public DahuaLogin login;
    private static final DahuaImageQualityFactory ImageQualityFactory = new DahuaImageQualityFactory();
    /**
     * Handed to INetSDK.StartTalkEx in startSpeechInternal; device audio that arrives on the talk
     * channel is dropped here, and one static instance serves all views.
     */
    private static final NetSDK.AudioDataCallback audioDataCallback = new NetSDK.AudioDataCallback() {
        @Override
        public void invoke(long lLoginID, byte[] pDataBuf, byte byDataFlag) {
            // Audio data received from the device is not used
        }
    };
    /**
     * Final switch set from the constructor's allowSpeech; when false, speech, mute and unmute do
     * nothing, isMuted reports true and getVolume reports -1.
     */
    private final boolean allowAudio;
    /**
     * Null until setTourStarted or a tour start records an index; -1 marks a stopped tour, and
     * stopTour and setTourList read it to decide which tour to address.
     */
    private AtomicInteger patrolTourIndex = null;
    /**
     * Null means the tour state is unknown; PreStartTask seeds it for DeviceType.LE281 from the
     * PTZ location, and isTourStarted passes the null through to callers.
     */
    private AtomicBoolean tourStarted = null;
    /**
     * Set true by invokeCamFirstPictureReceived or setDataCallback and false only by stop(); most
     * feature calls check it before touching the device.
     */
    private final AtomicBoolean isPlaying = new AtomicBoolean(false);
    /**
     * Guards start() through getAndSet so only one start sequence runs at a time; it is cleared
     * when the first picture arrives, on login or connect failure, or in stop().
     */
    private final AtomicBoolean isStarting = new AtomicBoolean(false);
    private final AtomicBoolean isMuted = new AtomicBoolean(false);
    private final AtomicBoolean isSpeaking = new AtomicBoolean(false);
    /**
     * The same AtomicBoolean instance is passed to each RecordAudioCallback, so setSendSpeech
     * switches microphone data on and off without reopening the recorder.
     */
    private final AtomicBoolean sendSpeech = new AtomicBoolean(false);
    private final AtomicFloat volume = new AtomicFloat(1f);
    /**
     * Drawn overlay holders keyed by the item's hashCode; an item with the same hash refreshes the
     * existing holder, and expired holders are removed by onDraw and validateOverlayItems.
     */
    private final CopyOnWriteMap<Integer, OverlayItemHolder<? extends CamView.OverlayItem>> currentOverlayItems = new CopyOnWriteMap<>();
    /**
     * Kept sorted by IVSItem.frame, filled by IVSCallback.send and drained by DecodeCallback in
     * frame order, so rectangles only appear once their video frame has been decoded.
     */
    private final SortedCopyOnWriteArrayList<IVSItem<? extends CamView.OverlayItem>> receivedOverlayItems = new SortedCopyOnWriteArrayList<>(item -> item.frame, Comparators.IntegerComparator);
    private final Paint overlayPaint = new Paint();
    private final RectF tmpRectF = new RectF();
    private final Rect tmpRect = new Rect();
    /**
     * Reused by onDraw for a copy of the image matrix, so no Matrix is allocated per draw.
     */
    private final Matrix tmpMatrix = new Matrix();
    /**
     * The event flags below hold the last reported detection and alarm states; each setter posts a
     * listener call only when its flag changes, and stop() resets all of them to false.
     */
    private boolean hasMotion;
    private boolean hasHuman;
    private boolean hasVehicle;
    private boolean hasSound;
    private boolean sceneChange;
    private boolean alarmRegion;
    private boolean virtualFence;
    private boolean hasLoss;
    private boolean hasBlind;
    private boolean hasAlarm;
    private boolean hasTamper;
    private boolean alarmInClosed;
    private boolean overlayVisible;
    /**
     * Weak, so the view never keeps the listener alive; getMotionDetectionCallback returns null
     * once it is collected or cleared.
     */
    private WeakReference<CamView.Events.EventsListener> eventsCallback;
    private DisplayCallback displayCallback;
    private DecodeCallback decodeCallback;
    private SDKDEV_TALKDECODE_INFO talkInfo;
    private ValidateItemsRunnable validateItemsRunnable;
    /**
     * The Boolean fields below are lazy device caches in which null means not read yet; getters
     * fill them on first use and retry while the read keeps failing.
     */
    private Boolean canRecord;
    private Integer ptzCaps;
    private ReadOnlyCollection<DahuaAudioFile> audioFiles;
    private Boolean overrideMotionDetection;
    private Boolean overrideMotionNotification;
    private Boolean recording;
    private Boolean hasSiren;
    private Boolean hasLighting;
    private Boolean lightOn;
    private Boolean hasAudioPlayback;
    private Boolean hasOverlay;
    private DahuaPresetPointList presetList;
    private TourList<? extends CamView.Tour> tourList;
    private DahuaPtzListener ptzListener;
    /**
     * Live-play handle from INetSDK.RealPlayEx, 0 when none; stop() and
     * AsyncStartTask.releaseResources close it and set it back to 0.
     */
    private long streamHandle = 0;
    private long talkHandle = 0;
    /**
     * Device channel used in every SDK call; setChannel keeps it at 0 or above.
     */
    private int channel = 0;
    /**
     * Play port used to decode and render video, 0 when none is held; it is allocated in
     * AsyncStartTask.ensurePort and released in stop() or releaseResources.
     */
    private int port = 0;
    /**
     * Playback volume saved by setSendSpeech before it zeroes the volume, and restored from here
     * when sending stops or speech ends.
     */
    private int currentVolume;
    /**
     * Separate play port for microphone capture; it is the fixed value 100 when the talk format's
     * encodeType is 0 and a free port otherwise, which is why only the second kind is released.
     */
    private int audioPort = 0;
    private float fps;
    private boolean subStream;
    private boolean firstPicReceived;
    private AsyncStartTask startTask;
    private PreStartTask preStartTask;
    private LiveDataCallBack frameCallback;
    /**
     * maxFps and timeDelta are set together by PreStartTask.runOnMainThread when the encode config
     * reports a positive frame rate.
     */
    private int maxFps;
    private float timeDelta = 0;
    private boolean wasLandscape;
    /**
     * Cleared by PreStartTask when the sub stream is disabled but the main stream is on, so
     * hasMultipleStreams reports false from then on.
     */
    private boolean hasMultipleStreamsOverride = true;
    private PlaySdk.IVSCallback ivsCallback;

    /**
     * @param context     the {@link Context}
     * @param allowScale  TRUE, if the user can scale the video via touch
     * @param allowSpeech TRUE, if audio and talking via microphone are allowed
     */
    public DahuaCamView(final Context context, final boolean allowScale, final boolean allowSpeech) {
        super(context);
        // Only the first constructed view resolves the colour; later views skip the lookup because
        // the static field is no longer null.
        if (OverlayColor == null) {
            OverlayColor = ContextCompat.getColor(context, R.color.lupus_orange_dark);
        }
        this.overlayPaint.setColor(OverlayColor);
        this.overlayPaint.setStyle(Paint.Style.STROKE);
        // Rectangles are stroked, not filled, with a 1 dp line converted to pixels for this
        // display.
        this.overlayPaint.setStrokeWidth(ViewUtil.DpToPx(context, 1f));

        // Fills the parent in both directions, with a black background shown until the first frame
        // arrives.
        setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
        setBackgroundColor(Color.BLACK);
        allowScale(allowScale);

        this.allowAudio = allowSpeech;
    }

    /**
     * Prepares the device for two-way audio and stores the chosen talk format in talkInfo; returns
     * true only when every device-mode call succeeds, and logs in synchronously first if needed.
     */
    private boolean initSpeech() {
        if (!this.allowAudio) return false;
        DahuaLogin login = this.getLogin();
        // A single logIn attempt is made; if the login is still not active afterwards, speech
        // setup gives up.
        if (!login.isLoggedIn()) {
            login.logIn();
            if (!login.isLoggedIn())
                return false;
        }

        long hLogin = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
        SDKDEV_TALKFORMAT_LIST stuTalkFormatList = new SDKDEV_TALKFORMAT_LIST();
        // Reads the device's list of supported talk formats, waiting up to 10000 for the answer;
        // if the query fails, talkInfo keeps any format chosen by an earlier call.
        if (INetSDK.QueryDevState(hLogin, 9, stuTalkFormatList, 10000)) {

            // The four loops form a preference order over encodeType: the first entry with 2, else
            // 4, else 1, else 0. For a list with types 0 and 4 the entry with 4 wins; a list with
            // none of these values leaves talkInfo null.
            for (SDKDEV_TALKDECODE_INFO s : stuTalkFormatList.type) {
                if (s.encodeType == 2) {
                    this.talkInfo = s;
                    break;
                }
            }
            if (null == this.talkInfo) {
                for (SDKDEV_TALKDECODE_INFO s : stuTalkFormatList.type) {
                    if (s.encodeType == 4) {
                        this.talkInfo = s;
                        break;
                    }
                }
            }
            if (null == this.talkInfo) {
                for (SDKDEV_TALKDECODE_INFO s : stuTalkFormatList.type) {
                    if (s.encodeType == 1) {
                        this.talkInfo = s;
                        break;
                    }
                }
            }
            if (null == this.talkInfo) {
                for (SDKDEV_TALKDECODE_INFO s : stuTalkFormatList.type) {
                    if (s.encodeType == 0) {
                        this.talkInfo = s;
                        break;
                    }
                }
            }
        }
        // The three device-mode calls run in this fixed order with the chosen format, and the
        // first failure ends setup with false before the speak parameters are sent.
        if (this.talkInfo != null) {
            if (!NetSDK.SetDeviceMode(hLogin, 2, this.talkInfo))
                return false;
            if (!NetSDK.SetDeviceMode(hLogin, 1, null))
                return false;
            if (!NetSDK.SetDeviceMode(hLogin, 11, new NET_TALK_TRANSFER_PARAM()))
                return false;

            // Speaker channel 0 and mode 1 go into the last device-mode call, whose result becomes
            // the result of initSpeech.
            NET_SPEAK_PARAM stuSpeakParam = new NET_SPEAK_PARAM();
            stuSpeakParam.nSpeakerChannel = 0;
            stuSpeakParam.nMode = 1;

            return NetSDK.SetDeviceMode(hLogin, 7, stuSpeakParam);
        }
        return false;
    }

    /**
     * State is recorded only while playing. Holders that are still null are created here.
     */
    private boolean setTourStarted(boolean started, int index, DahuaLogin login) {
        if (this.isPlaying()) {
            if (this.tourStarted != null) this.tourStarted.set(started);
            else this.tourStarted = new AtomicBoolean(started);
            if (this.patrolTourIndex != null) this.patrolTourIndex.set(index);
            else this.patrolTourIndex = new AtomicInteger(index);
            return true;
        }
        return false;
    }

    /**
     * Opens a local capture port and starts recording microphone frames into RecordAudioCallback,
     * which forwards them to talkHandle; on any failure the steps already taken are undone in
     * reverse order.
     */
    private boolean startAudioRecord() {
        this.audioPort = this.talkInfo.encodeType == 0 ? 100 : IPlaySDK.PLAYGetFreePort();
        // Each captured frame is 3840 bytes when the talk format samples at 48000 and 1024 bytes
        // for every other rate.
        final int frameSize = this.talkInfo.dwSampleRate == 48000 ? 3840 : 1024;
        // A nonzero return means the stream opened; it gets a 1 MiB buffer (1024 * 1024).
        final int nRet = IPlaySDK.PLAYOpenStream(this.audioPort, null, 0, 1024 * 1024);
        if (nRet != 0) {
            // Played without a Surface because the port carries only audio; sound sharing then
            // starts before the recorder opens.
            if (0 != IPlaySDK.PLAYPlay(this.audioPort, (Surface) null)) {
                IPlaySDK.PLAYPlaySoundShare(this.audioPort);
                RecordAudioCallback audioHandle = new RecordAudioCallback(this.talkHandle, this.talkInfo, this.sendSpeech);
                if (0 != IPlaySDK.PLAYOpenAudioRecord(audioHandle,
                        this.talkInfo.nAudioBit,
                        this.talkInfo.dwSampleRate,
                        frameSize,
                        0L)) {
                    return true;
                }
                IPlaySDK.PLAYStopSoundShare(this.audioPort);
                IPlaySDK.PLAYStop(this.audioPort);
                IPlaySDK.PLAYCloseStream(this.audioPort);
            } else {
                IPlaySDK.PLAYCloseStream(this.audioPort);
            }
        }
        // Releases the port only when it came from PLAYGetFreePort; the fixed port used for
        // encodeType 0 is never released, and audioPort is always reset to 0 on failure.
        if (this.talkInfo.encodeType != 0 && this.audioPort != 0) IPlaySDK.PLAYReleasePort(this.audioPort);
        this.audioPort = 0;
        return false;
    }

    /**
     * Sets up the device for speech, opens the talk channel and starts capture, in that order,
     * returning true only when all three succeed; it runs only with audio allowed and while
     * playing.
     */
    private boolean startSpeechInternal() {
        if (this.allowAudio && this.isPlaying()) {
            int previousVolume = 0;
            // Reads the playback volume before setup so it can be written back once capture has
            // started; when muted the volume is left alone.
            if (!this.isMuted.get()) previousVolume = PlaySdk.GetVolume(this.port);
            if (this.initSpeech()) {
                long handle = this.getLoginHandle();
                if (handle == 0) return false;
                this.talkHandle = INetSDK.StartTalkEx(handle, audioDataCallback);
                if (0 != this.talkHandle) {
                    if (this.startAudioRecord()) {
                        if (!this.isMuted.get()) PlaySdk.SetVolume(this.port, previousVolume);
                        return true;
                    }
                    // Closes the talk channel when capture could not start, so no half-open talk
                    // session stays behind.
                    INetSDK.StopTalkEx(this.talkHandle);
                    this.talkHandle = 0;
                } else {
                    NetSDK.GetLastErrorString();
                }
            }
        }
        return false;
    }

    /**
     * Undoes startSpeechInternal in reverse: closes the recorder, stops and closes the capture
     * port, then stops the talk channel, showing a toast if that last step fails.
     */
    private void stopSpeechInternal() {
        if (this.allowAudio) {
            IPlaySDK.PLAYCloseAudioRecord();
            if (0 != this.audioPort) {
                IPlaySDK.PLAYStop(this.audioPort);
                IPlaySDK.PLAYStopSoundShare(this.audioPort);
                IPlaySDK.PLAYCloseStream(this.audioPort);
                if (this.talkInfo.encodeType != 0) IPlaySDK.PLAYReleasePort(this.audioPort);
                this.audioPort = 0;
            }

            if (0 != this.talkHandle) {
                if (!INetSDK.StopTalkEx(this.talkHandle))
                    this.showToast(R.string.operation_failed);
                this.talkHandle = 0;
            }

            if (!this.isMuted.get()) {
                // Restores the volume saved by setSendSpeech only while speech is not being sent;
                // the mute and unMute pair then restarts sound sharing and reapplies the system
                // music volume.
                if (!this.sendSpeech.get()) PlaySdk.SetVolume(this.port, this.currentVolume);
                this.mute();
                this.unMute();
            }
        }
    }

    @AnyThread
    public void addOverlayItem(@IntRange(from = 100) int lifetime, final CamView.OverlayItem item) {
        if (item == null) return;
        int hash = item.hashCode();
        OverlayItemHolder holder = this.currentOverlayItems.get(hash);
        if (holder == null) {
            holder = this.createOverlayItemHolder(item, lifetime);
            if (holder != null) {
                // A holder whose key differs from the item hash is only logged and is stored under
                // its own key, so a later item with the same hash will not find it.
                if (hash != holder.getKey()) {
                    Log.wtf(TAG, "This should never happen!?");
                }
                this.currentOverlayItems.put(holder.getKey(), holder);
            }
        } else {
            holder.attachItem(item, lifetime);
        }
    }

    /**
     * Stores a preset point in the cached list and on the device; it does nothing unless a list
     * can be loaded, the point is a preset point of this package's type and the stream is playing.
     * Each failed list write clears presetList so the next access reloads it.
     */
    public void addPresetPoint(final CamView.PresetPoint point) {
        if (this.presetList == null) {
            this.presetList = this.getPresetPointList();
        }
        if (this.presetList != null && point instanceof DahuaPresetPoint && this.isPlaying()) {
            DahuaPresetPoint presetPoint = (DahuaPresetPoint) point;
            presetPoint.setEnabled(true);
            this.presetList.set(presetPoint);
            long hLogin;
            DahuaLogin login = this.getLogin();
            if (login != null && login.isLoggedIn()) {
                int channelIndex = this.getChannel();
                // The dedicated set-preset call is tried first; when it fails, the path depends on
                // the device type, and when it succeeds only PTZ control command 11 with the
                // preset index follows.
                if (!DahuaSdk.SetPresetPoint(login, channelIndex, presetPoint)) {
                    // For DeviceType.LE281 the point is set through PTZ control command 11
                    // instead; on success the list is reloaded and the stored entry renamed if its
                    // name differs, and on failure the point is disabled and the list written
                    // back.
                    if (login.getProfile().getDeviceType() == DeviceType.LE281) {
                        hLogin = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                        if (hLogin != 0L) {
                            if (INetSDK.SDKPTZControlEx(hLogin, channelIndex, 11, 0, point.getIndex(), 0, false)) {
                                DahuaPresetPointList presetPointList = this.getPresetPointList();
                                this.presetList = presetPointList;
                                if (presetPointList != null) {
                                    DahuaPresetPoint stored = (DahuaPresetPoint) presetPointList.getByPresetIndex(point.getIndex());
                                    if (stored != null) {
                                        if (!stored.getName().equals(presetPoint.getName())) {
                                            stored.setName(presetPoint.getName());
                                            if (!this.setPresetPointList(this.presetList))
                                                this.presetList = null;
                                        }
                                    } else {
                                        this.presetList = null;
                                    }
                                }
                            } else {
                                presetPoint.setEnabled(false);
                                this.presetList.set(presetPoint);
                                if (!this.setPresetPointList(this.presetList))
                                    this.presetList = null;
                            }
                        }
                    } else if (!this.setPresetPointList(this.presetList)) {
                        this.presetList = null;
                    } else {
                        hLogin = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                        if (hLogin != 0L
                                && !INetSDK.SDKPTZControlEx(hLogin, channelIndex, 11, 0, point.getIndex(), 0, false)) {
                            presetPoint.setEnabled(false);
                            this.presetList.set(presetPoint);
                            if (!this.setPresetPointList(this.presetList))
                                this.presetList = null;
                        }
                    }
                } else {
                    // The set-preset call succeeded, so only the PTZ command follows; if it fails,
                    // the point is disabled in the list and on the device through the same
                    // single-point call.
                    hLogin = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                    if (hLogin != 0L
                            && !INetSDK.SDKPTZControlEx(hLogin, channelIndex, 11, 0, point.getIndex(), 0, false)) {
                        presetPoint.setEnabled(false);
                        this.presetList.set(presetPoint);
                        DahuaSdk.SetPresetPoint(login, channelIndex, presetPoint);
                    }
                }
            }
        }
    }

    @Override
    public boolean canPTZTour() {
        final DeviceLogin login = this.getLogin();
        if (login != null) return login.getCapabilities().getCanTour();
        return false;
    }

    @Override
    public boolean canRecord() {
        if (!super.canRecord()) return false;
        if (this.isPlaying()) {
            if (this.canRecord == null) {
                DahuaLogin login = this.getLogin();
                if (login != null) {
                    boolean remote = false;
                    long lLoginID = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                    if (lLoginID != 0L) {
                        JSONObject tmp, tmp2;
                        int channelIndex = this.getChannel();
                        // Reads table.ManualRecord of the RecordStoragePoint config, allowing an
                        // 8192 buffer and a 20_000 wait; if any level is missing, remote stays
                        // false and recording is reported as unavailable.
                        if ((tmp = NetSDK.GetJsonConfig(lLoginID, "RecordStoragePoint", channelIndex, 8192, 20_000)) != null
                                && (tmp = tmp.optJSONObject("table")) != null
                                && (tmp2 = tmp.optJSONObject("ManualRecord")) != null) {
                            remote = tmp2.optBoolean("Remote", false);
                            boolean ftp = tmp2.optBoolean("FTP", false);
                            boolean local = tmp2.optBoolean("Local", false);
                            // Remote storage takes precedence over FTP when choosing the protocol
                            // name; remote is then reused to mean that some matching destination
                            // is enabled.
                            if (remote || ftp) {
                                String protocol = remote ? "SMB" : "FTP";

                                remote = false;
                                tmp = NetSDK.GetJsonConfig(lLoginID, "NAS", channelIndex, 8192, 20_000);
                                JSONArray jArr;
                                if (tmp != null && (jArr = tmp.optJSONArray("table")) != null) {
                                    // Every NAS entry whose Protocol matches is checked and the
                                    // last one's Enable wins; for example entries SMB enabled then
                                    // SMB disabled give false.
                                    for (int i = 0; i < jArr.length(); i++) {
                                        tmp = jArr.optJSONObject(i);
                                        if (tmp == null) continue;
                                        String type = tmp.optString("Protocol");
                                        if (protocol.equals(type)) {
                                            remote = tmp.optBoolean("Enable", false);
                                        }
                                    }
                                }

                                // SFTP is checked only when no matching NAS entry was enabled, and
                                // its table.Enable decides the result.
                                if (!remote && (tmp = NetSDK.GetJsonConfig(lLoginID, "SFTP", channelIndex, 8192, 20_000)) != null
                                        && (tmp = tmp.optJSONObject("table")) != null) {
                                    remote = tmp.optBoolean("Enable", false);
                                }
                            } else if (local) {
                                // Local storage counts as available only when the disk state
                                // reports at least one disk.
                                SDK_HARDDISK_STATE state = DahuaSdk.GetDiskState(login);
                                if (null != state && state.dwDiskNum > 0)
                                    remote = true;
                            }
                        }
                    }
                    // With storage available the recording mode decides: mode 1 means recording
                    // now, and any mode except 2 allows recording. If the mode cannot be read,
                    // canRecord stays null and this method returns false now and queries again
                    // next time.
                    if (remote) {
                        AV_CFG_RecordMode msd = DahuaSdk.GetRecordingMode(login, this.channel);
                        if (msd != null) {
                            this.recording = msd.nMode == 1;
                            this.canRecord = msd.nMode != 2;
                        }
                    } else this.recording = this.canRecord = false;
                } else {
                    this.recording = this.canRecord = false;
                }
            }
            return super.canRecord() && MiscUtil.GetValueOrDefault(this.canRecord, false);
        }
        return false;
    }

    @AnyThread
    @Nullable
    public OverlayItemHolder<?> createOverlayItemHolder(@NonNull CamView.OverlayItem item, int lifetime) {
        OverlayItemHolder<?> holder = null;
        if (item instanceof DahuaOverlayRect) {
            holder = new DahuaRectangleHolder((DahuaOverlayRect) item, lifetime);
        }
        return holder;
    }

    @Override
    public void finalize() throws Throwable {
        if (this.eventsCallback != null) {
            this.eventsCallback.clear();
            this.eventsCallback = null;
        }
        this.stop();
        super.finalize();
    }

    @Nullable
    public ReadOnlyCollection<DahuaAudioFile> getAudioFiles() {
        if (this.audioFiles == null) {
            final DahuaLogin login = this.getLogin();
            if (login != null && login.isLoggedIn())
                this.audioFiles = DahuaSdk.GetAudioFiles(login);
        }
        return this.audioFiles;
    }

    /**
     * Loads the preset list on first use and returns its available subset, or null when no list
     * could be loaded because the view is not playing or not logged in.
     */
    public PresetPointList<? extends CamView.PresetPoint> getAvailablePresetPoints() {
        if (this.presetList == null)
            this.presetList = this.getPresetPointList();
        return this.presetList == null ? null : this.presetList.getAvailableList();
    }

    public TourList<? extends CamView.Tour> getAvailableTours() {
        if (this.tourList == null) {
            DahuaLogin login = this.getLogin();
            if (login != null && login.isLoggedIn()) this.tourList = DahuaSdk.GetTourEntries(login, this.channel);
        }
        return this.tourList == null ? null : this.tourList.getAvailableList();
    }

    /**
     * Caches the motion detection enable flag from the channel's motion config; returns null when
     * not logged in or when the config cannot be read, and retries next time.
     */
    public Boolean getDetectionEnabled() {
        if (this.overrideMotionDetection == null) {
            CFG_MOTION_INFO motionInfo;
            DeviceLogin login = this.getLogin();
            if (login != null && login.isLoggedIn()) {
                motionInfo = DahuaSdk.GetMotionDetectInfo(this.getLogin(), this.channel);
                if (motionInfo != null) {
                    this.overrideMotionDetection = motionInfo.bEnable;
                }
            }
        }
        return this.overrideMotionDetection;
    }

    @SuppressLint("UseValueOf")
    public DahuaImageQuality getImageQuality() {
        if (!this.isPlaying() || this.port == 0) return null;
        // Each argument is created with new Integer, so the four are separate objects rather than
        // the one cached instance Integer.valueOf(0) would return; the lint check for this is
        // suppressed.
        Integer brightness = new Integer(0);
        Integer contrast = new Integer(0);
        Integer saturation = new Integer(0);
        Integer hue = new Integer(0);
        if (0 != IPlaySDK.PLAYGetColor(this.port, this.channel, brightness, contrast, saturation, hue)) {
            return ImageQualityFactory.create(brightness, contrast, saturation, hue);
        }
        return null;
    }

    public boolean getIsSpeaking() {
        return this.allowAudio && this.isSpeaking.get();
    }

    public boolean getLightEnabled() {
        // Reads the device state only while logged in and caches the result, with a missing value
        // treated and cached as false; when not logged in it returns false without caching.
        if (this.lightOn == null) {
            DahuaLogin login = this.getLogin();
            if (login != null && login.isLoggedIn()) {
                this.lightOn = MiscUtil.GetValueOrDefault(DahuaSdk.GetLightingEnabled(login, this.getChannel()), false);
                return this.lightOn;
            }
            return false;
        }
        return this.lightOn;
    }

    @AnyThread
    public DahuaLogin getLogin() {
        if (this.login == null)
            this.login = this.onGetLogin();
        return this.login;
    }

    /**
     * Returns 0 both when there is no login and when it is not active, so callers test one value.
     */
    public long getLoginHandle() {
        DahuaLogin login = this.getLogin();
        return login != null && login.isLoggedIn() ? MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L) : 0L;
    }

    /**
     * Caches the mail flag of the motion config's event handler; returns null when not logged in,
     * or when the config or its handler is missing.
     */
    public Boolean getNotificationEnabled() {
        if (this.overrideMotionNotification == null) {
            CFG_MOTION_INFO motionInfo;
            DeviceLogin login = this.getLogin();
            if (login != null && login.isLoggedIn()) {
                int channel = this.getChannel();
                motionInfo = DahuaSdk.GetMotionDetectInfo(this.getLogin(), channel);
                if (motionInfo != null && motionInfo.stuEventHandler != null) {
                    this.overrideMotionNotification = motionInfo.stuEventHandler.bMailEnable;
                }
            }
        }
        return this.overrideMotionNotification;
    }

    @Nullable
    public Integer getPatrollingTour() {
        if (this.isTourStarted() != null && !this.isTourStarted()) return Integer.valueOf(-1);
        if (this.patrolTourIndex != null && this.patrolTourIndex.get() >= 0) return this.patrolTourIndex.get();
        return null;
    }

    @Nullable
    public DahuaPresetPointList getPresetPointList() {
        if (this.isPlaying()) {
            final DahuaLogin login = this.getLogin();
            if (login != null && login.isLoggedIn())
                return DahuaSdk.GetPresetPointList(login, this.channel);
        }
        return null;
    }

    /**
     * Unlike getAvailablePresetPoints, returns the full cached list including disabled points.
     */
    public PresetPointList<? extends CamView.PresetPoint> getPresetPoints() {
        if (this.presetList == null)
            this.presetList = this.getPresetPointList();
        return this.presetList;
    }

    public TourList<? extends CamView.Tour> getTours() {
        if (this.tourList == null) {
            DahuaLogin login = this.getLogin();
            if (login != null && login.isLoggedIn())
                this.tourList = DahuaSdk.GetTourEntries(login, this.channel);
        }
        return this.tourList;
    }

    public float getVolume() {
        // Reports the system music stream volume rather than the play port's volume; -1 marks that
        // audio is disallowed.
        return this.allowAudio ? AudioUtil.GetAudioStreamVolume(AudioManager.STREAM_MUSIC) : -1f;
    }

    public void gotoPresetPoint(final CamView.PresetPoint point) {
        // Moves to the preset with PTZ control command 10 and its index; for DeviceType.LE281 a
        // successful move also stops any running tour.
        if (this.isPlaying() && point instanceof DahuaPresetPoint) {
            long hLogin;
            DahuaLogin login = this.getLogin();
            if (login != null && login.isLoggedIn()) {
                int channelIndex = this.getChannel();
                if ((hLogin = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L)) != 0L
                        && INetSDK.SDKPTZControlEx(
                        hLogin, channelIndex,
                        10, 0,
                        point.getIndex(), 0, false
                ) && login.getProfile().getDeviceType() == DeviceType.LE281)
                    this.stopTour();
            }
        }
    }

    @Override
    public boolean hasPresetPoints() {
        DeviceLogin login = this.getLogin();
        if (login != null)
            return login.getCapabilities().getCanPresetPoints();
        return false;
    }

    /**
     * Each invoke method below posts to the view's thread and reads the flag when the runnable
     * runs, not when it was posted, so quick toggles can deliver the latest state twice. The early
     * return skips allocating a runnable when no listener is set, and the listener is fetched
     * again inside because the weak reference may clear meanwhile.
     */
    public void invokeAlarmChanged() {
        if (this.getMotionDetectionCallback() == null) return;
        this.postSafe(new WeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                CamView.Events.EventsListener callback = view.getMotionDetectionCallback();
                if (callback != null) callback.onAlarmChanged(view.hasAlarm);
            }
        });
    }

    public void invokeAlarmInputChanged() {
        if (this.getMotionDetectionCallback() == null) return;
        this.postSafe(new WeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                CamView.Events.EventsListener callback = view.getMotionDetectionCallback();
                if (callback != null) callback.onAlarmInputChanged(view.alarmInClosed);
            }
        });
    }

    public void invokeAlarmRegionChanged() {
        if (this.getMotionDetectionCallback() == null) return;
        this.postSafe(new WeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                CamView.Events.EventsListener callback = view.getMotionDetectionCallback();
                if (callback != null) callback.onAlarmRegionChanged(view.alarmRegion);
            }
        });
    }

    public void invokeAudioChanged() {
        if (this.getMotionDetectionCallback() == null) return;
        this.postSafe(new WeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                CamView.Events.EventsListener callback = view.getMotionDetectionCallback();
                if (callback != null) callback.onAudioChanged(view.hasSound);
            }
        });
    }

    @Override
    public void invokeCamConnectFailed() {
        // Leaves isStarting set while an AsyncStartTask is still running, because that task then
        // owns the start and clears the flag itself.
        if (this.startTask == null || !this.startTask.isRunning()) this.isStarting.set(false);
        super.invokeCamConnectFailed();
    }

    @Override
    public void invokeCamConnectSuccess() {
        // Posted because AsyncStartTask must be created and executed from the view's thread; the
        // stream argument is 3 for the sub stream and 2 otherwise, and is passed on to OpenStream
        // and RealPlayEx.
        this.postSafe(new WeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                AsyncStartTask task = new AsyncStartTask(view, DahuaCamView.this.allowAudio);
                view.startTask = task;
                task.executeOnExecutor(Executors.ASYNC_EXECUTOR, view.subStream ? 3 : 2);
            }
        });
        super.invokeCamConnectSuccess();
    }

    @Override
    public void invokeCamConnectionLost() {
        // Besides clearing isStarting when no start task is running, it logs out, so the next
        // start() logs in afresh through PreStartTask.
        if (this.startTask == null || !this.startTask.isRunning()) this.isStarting.set(false);
        DeviceLogin login = this.login;
        if (login != null) login.logOut();
        super.invokeCamConnectionLost();
    }

    @Override
    public void invokeCamFirstPictureReceived() {
        // Marks the view as playing even when called again; the first-picture guard below limits
        // the base callback and the setup work to once per start, and invokeCamRequestStart resets
        // it.
        this.isStarting.set(false);
        this.isPlaying.set(true);
        if (!this.firstPicReceived) {
            this.firstPicReceived = true;
            super.invokeCamFirstPictureReceived();
            // Runs off the caller's thread because starting the motion listener and
            // invokeConfigChanged issue blocking device reads.
            Async.Start(new WeakRunnable<DahuaCamView>(this) {
                @Override
                public void run(@NonNull DahuaCamView view) {
                    if (view.canDetectMotion()) view.startMotionListener();
                    view.invokeConfigChanged();
                }
            });
        }
    }

    @Override
    public void invokeCamLoginFailed() {
        this.isStarting.set(false);
        super.invokeCamLoginFailed();
    }

    @Override
    public void invokeCamRequestStart() {
        this.firstPicReceived = false;
        this.isStarting.set(true);
        super.invokeCamRequestStart();
    }

    @Override
    @AnyThread
    public void invokeConfigChanged() {
        if (super.canOverrideMotionDetection() && this.overrideMotionDetection == null) {
            this.overrideMotionDetection = this.getDetectionEnabled();
        }
        if (super.canOverrideMotionNotification() && this.overrideMotionNotification == null) {
            this.overrideMotionNotification = this.getNotificationEnabled();
        }
        // Runs canRecord again when either canRecord or recording is still unknown; its result
        // overwrites the cached canRecord.
        if (super.canRecord() && (this.canRecord == null || this.recording == null))
            this.canRecord = this.canRecord();
        if (super.hasSiren() && this.hasSiren == null) {
            this.hasSiren = super.hasSiren() && this.login != null && this.login.getProfile().getDeviceType() == DeviceType.LE232;
        }
        if (super.hasLighting() && this.hasLighting == null) {
            this.hasLighting = super.hasLighting() && this.login != null && this.login.getProfile().getDeviceType() == DeviceType.LE232;
            if (this.hasLighting) {
                this.lightOn = this.getLightEnabled();
            }
        }
        if (super.hasAudioPlayback() && this.hasAudioPlayback == null) {
            this.hasAudioPlayback = super.hasAudioPlayback() && this.login != null && this.login.getProfile().getDeviceType() == DeviceType.LE232;
        }
        if (super.hasOverlay() && this.hasOverlay == null) {
            this.hasOverlay = super.hasOverlay() && this.login != null && this.login.getCapabilities().getCanSmartMotionDetection();
        }
        // Recomputed on every call rather than cached; for example pan and zoom without tilt give
        // 1 | 4 = 5.
        if (super.canPTZ()) {
            DahuaLogin login = this.login;
            if (login != null) {
                // Bit flags: 1 = pan, 2 = tilt, 4 = zoom
                this.ptzCaps = 0;
                this.ptzCaps |= login.getCapabilities().getPan() ? 1 : 0;
                this.ptzCaps |= login.getCapabilities().getTilt() ? 2 : 0;
                this.ptzCaps |= login.getCapabilities().getZoom() ? 4 : 0;
            }
        }

        super.invokeConfigChanged();
    }

    public void invokeHumanChanged() {
        if (this.getMotionDetectionCallback() == null) return;
        this.postSafe(new WeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                CamView.Events.EventsListener callback = view.getMotionDetectionCallback();
                if (callback != null) callback.onHumanChanged(view.hasHuman);
            }
        });
    }

    public void invokeLossChanged() {
        if (this.getMotionDetectionCallback() == null) return;
        this.postSafe(new WeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                CamView.Events.EventsListener callback = view.getMotionDetectionCallback();
                if (callback != null) callback.onLossChanged(view.hasLoss);
            }
        });
    }

    public void invokeMotionChanged() {
        if (this.getMotionDetectionCallback() == null) return;
        this.postSafe(new WeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                CamView.Events.EventsListener callback = view.getMotionDetectionCallback();
                if (callback != null) callback.onMotionChanged(view.hasMotion);
            }
        });
    }

    public void invokeSceneChangeChanged() {
        if (this.getMotionDetectionCallback() == null) return;
        this.postSafe(new WeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                CamView.Events.EventsListener callback = view.getMotionDetectionCallback();
                if (callback != null) callback.onSceneChangeChanged(view.sceneChange);
            }
        });
    }

    public void invokeTamperChanged() {
        if (this.getMotionDetectionCallback() == null) return;
        this.postSafe(new WeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                CamView.Events.EventsListener callback = view.getMotionDetectionCallback();
                if (callback != null) callback.onTamperChanged(view.hasTamper);
            }
        });
    }

    public void invokeVehicleChanged() {
        if (this.getMotionDetectionCallback() == null) return;
        this.postSafe(new WeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                CamView.Events.EventsListener callback = view.getMotionDetectionCallback();
                if (callback != null) callback.onVehicleChanged(view.hasVehicle);
            }
        });
    }

    public void invokeVideoBlindChanged() {
        if (this.getMotionDetectionCallback() == null) return;
        this.postSafe(new WeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                CamView.Events.EventsListener callback = view.getMotionDetectionCallback();
                if (callback != null) callback.onVideoBlindChanged(view.hasBlind);
            }
        });
    }

    public void invokeVirtualFenceChanged() {
        if (this.getMotionDetectionCallback() == null) return;
        this.postSafe(new WeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                CamView.Events.EventsListener callback = view.getMotionDetectionCallback();
                if (callback != null) callback.onVirtualFenceChanged(view.virtualFence);
            }
        });
    }

    public boolean isMuted() {
        // Reports muted whenever audio is disallowed, whatever the flag holds.
        return this.allowAudio ? this.isMuted.get() : true;
    }

    public boolean isRecording() {
        // Reads the recording mode once and caches mode 1 as recording; if it cannot be read, the
        // method returns false and tries again on the next call.
        if (this.recording == null) {
            AV_CFG_RecordMode msd = DahuaSdk.GetRecordingMode(this.getLogin(), this.channel);
            if (msd != null) {
                this.recording = msd.nMode == 1;
            }
        }
        return MiscUtil.GetValueOrDefault(this.recording, false);
    }

    public boolean isSirenBelling() {
        // Always asks the device, without caching; a missing answer or missing login counts as
        // false.
        DahuaLogin login = this.getLogin();
        if (login != null && login.isLoggedIn()) {
            return MiscUtil.GetValueOrDefault(DahuaSdk.GetAlarmEnabled(login, this.getChannel()), false);
        }
        return false;
    }

    public void mute() {
        // While playing, the muted flag is set only if stopping sound sharing succeeds; while not
        // playing it is set at once, and AsyncStartTask.SetVolume then stops the sound when
        // playback starts.
        if (!this.allowAudio) return;
        if (!this.isMuted.get()) {
            if (this.isPlaying.get()) {
                if (0 != IPlaySDK.PLAYStopSoundShare(this.port)) {
                    this.isMuted.set(true);
                }
            } else {
                this.isMuted.set(true);
            }
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // The first run validates immediately and then reposts itself every LIFETIME milliseconds
        // until disposed.
        this.validateItemsRunnable = new ValidateItemsRunnable(this);
        this.validateItemsRunnable.run(this);
        if (this.canDetectMotion()) this.startMotionListener();
    }

    @Override
    public void onDetach() {
        // Disposing removes the pending repost from the handler, which ends the validation loop.
        if (this.validateItemsRunnable != null) {
            this.validateItemsRunnable.dispose();
            this.validateItemsRunnable = null;
        }
        this.stopMotionListener();
        super.onDetach();
    }

    @Nullable
    public PlaySdk.IVSCallback getIvsCallback() {
        return ivsCallback;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.currentOverlayItems.isEmpty()) return;
        if (this.overlayVisible) {
            final int mWidth = this.getUnprojectedWidth();
            final int mHeight = this.getUnprojectedHeight();
            long currentTimeMillis = System.currentTimeMillis();

            this.tmpMatrix.set(this.getImageMatrix());

            for (OverlayItemHolder<? extends CamView.OverlayItem> holder : this.currentOverlayItems.values()) {
                if (currentTimeMillis > holder.getEndOfLife()) {
                    this.currentOverlayItems.remove(holder.getKey());
                } else {
                    holder.draw(canvas, mWidth, mHeight, this.tmpMatrix, this.overlayPaint);
                }
            }
        }
    }

    /**
     * Returns the items of all current holders, including any that have expired but are not yet
     * swept.
     */
    public ReadOnlyCollection<CamView.OverlayItem> getItems() {
        return ReadOnlyCollection.fromIterable(CollectionsUtil.Select(this.currentOverlayItems.values(), OverlayItemHolder::getItem));
    }

    @Nullable
    public PointF project(@IntRange(from = 0) int x, @IntRange(from = 0) int y) {
        final float[] src = new float[]{x, y};
        final float[] dst = new float[2];
        this.getMatrix().mapPoints(dst, src);
        return new PointF(dst[0], dst[1]);
    }

    public void removePresetPoint(final CamView.PresetPoint point) {
        // Disables the point in the cached list and writes the list first, then sends PTZ control
        // command 12 with the preset index; if the command fails, the point is enabled again and
        // the list rewritten, and any failed write clears presetList.
        if (this.presetList == null) {
            this.presetList = this.getPresetPointList();
        }
        if (this.presetList != null && point instanceof DahuaPresetPoint && this.isPlaying()) {
            ((DahuaPresetPoint) point).setEnabled(false);
            this.presetList.set((DahuaPresetPoint) point);
            if (!this.setPresetPointList(this.presetList))
                this.presetList = null;
            else {
                DahuaLogin login = this.getLogin();
                if (login != null && login.isLoggedIn()) {
                    int channelIndex = this.getChannel();
                    long hLogin = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                    if (hLogin != 0L && !INetSDK.SDKPTZControlEx(
                            hLogin, channelIndex,
                            12,
                            0, point.getIndex(), 0, false
                    )
                    ) {
                        ((DahuaPresetPoint) point).setEnabled(true);
                        this.presetList.set((DahuaPresetPoint) point);
                        if (!this.setPresetPointList(this.presetList))
                            this.presetList = null;
                    }
                }
            }
        }
    }

    public void setAlarmInputClosed(boolean alarmInClosed) {
        if (alarmInClosed != this.alarmInClosed) {
            this.alarmInClosed = alarmInClosed;
            this.invokeAlarmInputChanged();
        }
    }

    /**
     * Called once AsyncStartTask has finished all steps; routes live data from the stream handle
     * into LiveDataCallBack and marks the view as playing. Without a stream handle nothing
     * changes.
     */
    public void setDataCallback() {
        if (this.streamHandle != 0) {
            INetSDK.SetRealDataCallBackEx(this.streamHandle, this.frameCallback, 1);
            this.isStarting.set(false);
            this.isPlaying.set(true);
        }
    }

    public boolean setDetectionEnabled(boolean enabled) {
        // Acts only while playing and when the requested value differs from the known state; the
        // config is read again and written only if its own flag also differs.
        if (this.isPlaying() && !Boolean.valueOf(enabled).equals(this.getDetectionEnabled())) {
            JSONObject jObj, jTable;
            int channelIndex = this.getChannel();
            DahuaLogin login = this.getLogin();
            if (login != null && login.isLoggedIn()) {
                CFG_MOTION_INFO motionInfo = DahuaSdk.GetMotionDetectInfo(login, channelIndex);
                if (motionInfo != null && motionInfo.bEnable != enabled) {
                    motionInfo.bEnable = enabled;
                    if (DahuaSdk.SetMotionDetectInfo(login, channelIndex, motionInfo)) {
                        // The cache is updated as soon as the motion config is written, so a later
                        // failure of the smart motion write returns false while
                        // getDetectionEnabled already reports the new state.
                        this.overrideMotionDetection = enabled;
                        if (enabled && login.getProfile().getDeviceType() == DeviceType.LE232) {
                            // We also need to enable smart motion on a LE232
                            long lLoginID = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                            // For DeviceType.LE232 the SmartMotionDetect table is changed only
                            // when it already has an Enable key; a JSONException while setting it
                            // is swallowed and the method still returns true.
                            if (lLoginID != 0L
                                    && (jObj = NetSDK.GetJsonConfig(lLoginID, "SmartMotionDetect", channelIndex, 4096, 20_000)) != null
                                    && (jTable = jObj.optJSONObject("table")) != null
                                    && jTable.has("Enable")) {
                                jTable.toString();
                                try {
                                    jTable.put("Enable", true);
                                    if (!NetSDK.SetJsonConfig(lLoginID, "SmartMotionDetect", jTable, channelIndex, 20_000))
                                        return false;
                                } catch (JSONException e) {
                                }
                            }
                        }
                        return true;
                    }
                    ApplicationContextProvider.IsDebugable();
                }
            }
        }
        return false;
    }

    /**
     * Replaces any earlier listener; only a weak reference is kept, so the caller must hold the
     * listener to keep receiving events.
     */
    public void setEventListener(@Nullable CamView.Events.EventsListener listener) {
        if (this.eventsCallback != null) {
            this.eventsCallback.clear();
            this.eventsCallback = null;
        }
        if (listener != null)
            this.eventsCallback = new WeakReference<>(listener);
    }

    /**
     * Each setter below notifies only on a change, so repeating the same state never posts a
     * listener call.
     */
    public void setHasAlarm(boolean hasAlarm) {
        if (hasAlarm != this.hasAlarm) {
            this.hasAlarm = hasAlarm;
            this.invokeAlarmChanged();
        }
    }

    public void setHasAlarmRegion(boolean alarmRegion) {
        if (alarmRegion != this.alarmRegion) {
            this.alarmRegion = alarmRegion;
            this.invokeAlarmRegionChanged();
        }
    }

    public void setHasHuman(boolean hasHuman) {
        if (hasHuman != this.hasHuman) {
            this.hasHuman = hasHuman;
            this.invokeHumanChanged();
        }
    }

    public void setHasLoss(boolean hasLoss) {
        if (hasLoss != this.hasLoss) {
            this.hasLoss = hasLoss;
            this.invokeLossChanged();
        }
    }

    public void setHasMotion(boolean hasMotion) {
        if (hasMotion != this.hasMotion) {
            this.hasMotion = hasMotion;
            this.invokeMotionChanged();
        }
    }

    public void setHasSceneChange(boolean sceneChange) {
        if (sceneChange != this.sceneChange) {
            this.sceneChange = sceneChange;
            this.invokeSceneChangeChanged();
        }
    }

    public void setHasSound(boolean hasSound) {
        if (hasSound != this.hasSound) {
            this.hasSound = hasSound;
            this.invokeAudioChanged();
        }
    }

    public void setHasTamper(boolean hasTamper) {
        if (hasTamper != this.hasTamper) {
            this.hasTamper = hasTamper;
            this.invokeTamperChanged();
        }
    }

    public void setHasVehicle(boolean hasVehicle) {
        if (hasVehicle != this.hasVehicle) {
            this.hasVehicle = hasVehicle;
            this.invokeVehicleChanged();
        }
    }

    public void setHasVideoBlind(boolean hasBlind) {
        if (hasBlind != this.hasBlind) {
            this.hasBlind = hasBlind;
            this.invokeVideoBlindChanged();
        }
    }

    public void setHasVirtualFence(boolean virtualFence) {
        if (virtualFence != this.virtualFence) {
            this.virtualFence = virtualFence;
            this.invokeVirtualFenceChanged();
        }
    }

    @SuppressLint("UseValueOf")
    public boolean setImageQuality(DahuaImageQuality quality) {
        if (!this.isPlaying() || this.port == 0) return false;
        if (quality == null) quality = ImageQualityFactory.getDefault();
        return 0 != IPlaySDK.PLAYSetColor(this.port, this.channel, quality.getBrightness(),
                quality.getContrast(), quality.getSaturation(), quality.getHue()
        );
    }

    /**
     * Answers true at once when the light is already in the requested state; otherwise writes it
     * from an Async.Start runnable, updates lightOn only on success, and calls the callback from
     * that runnable. Without an active login the callback gets false.
     */
    public void setLightEnabled(boolean enabled, @Nullable CamView.Lighting.LightingResultCallback callback) {
        final DahuaLogin currentLogin = this.getLogin();
        if (currentLogin != null && currentLogin.isLoggedIn()) {
            if (enabled == this.getLightEnabled()) {
                if (callback != null) callback.onResult(true);
            } else {
                final int channelId = this.getChannel();
                Async.Start(new WeakRunnable<DahuaCamView>(this) {
                    @Override
                    public void run(@NonNull DahuaCamView view) {
                        boolean success = DahuaSdk.SetLightingEnabled(currentLogin, channelId, enabled);
                        if (success) {
                            view.lightOn = enabled;
                        }
                        if (callback != null) callback.onResult(success);
                    }
                });
            }
        } else if (callback != null) callback.onResult(false);
    }

    /**
     * Acts only while playing and when the requested value differs from the known state; writes
     * the mail flag of the motion event handler and caches it only when the write succeeds.
     */
    public boolean setNotificationEnabled(boolean enabled) {
        if (this.isPlaying() && !Boolean.valueOf(enabled).equals(this.getNotificationEnabled())) {
            DahuaLogin login = this.getLogin();
            if (login != null && login.isLoggedIn()) {
                int channelIndex = this.getChannel();
                CFG_MOTION_INFO motionInfo = DahuaSdk.GetMotionDetectInfo(login, channelIndex);
                if (motionInfo != null && motionInfo.stuEventHandler != null && motionInfo.stuEventHandler.bMailEnable != enabled) {
                    motionInfo.stuEventHandler.bMailEnable = enabled;
                    if (DahuaSdk.SetMotionDetectInfo(login, channelIndex, motionInfo)) {
                        this.overrideMotionNotification = enabled;
                        return true;
                    }
                    ApplicationContextProvider.IsDebugable();
                }
            }
        }
        return false;
    }

    public void setOverlayVisible(boolean overlayVisible) {
        if (overlayVisible != this.overlayVisible) {
            this.overlayVisible = overlayVisible;
        }
    }

    /**
     * Writes the whole preset list to the device; returns false when not playing or not logged in.
     */
    public boolean setPresetPointList(final DahuaPresetPointList list) {
        if (this.isPlaying()) {
            final DahuaLogin login = this.getLogin();
            if (login != null && login.isLoggedIn()) {
                // For DeviceType.LE203 the second-to-last dotted part of the firmware string is
                // read as a number: "x.12.y" becomes "x.12" and then "12", so the channel is
                // passed. A part that fails to parse gives 0 and also passes the channel, a null
                // string keeps MAX_VALUE and passes -1.
                if (login.getProfile().getDeviceType() == DeviceType.LE203) {
                    // Older firmware (minor version <= 12) needs the channel
                    String versionString = login.getFirmwareString();
                    if (versionString != null) {
                        versionString = StringUtil.BeforeLast(versionString, ".");
                    }
                    if (versionString != null) {
                        versionString = StringUtil.AfterLast(versionString, ".");
                    }
                    int version = Integer.MAX_VALUE;
                    if (versionString != null) {
                        version = StringUtil.TryParse(versionString, 0);
                    }
                    return DahuaSdk.SetPresetPointList(login, version <= 12 ? this.channel : -1, list);
                }
                return DahuaSdk.SetPresetPointList(login, -1, list);
            }
        }
        return false;
    }

    /**
     * Only while playing and speaking: sending saves the playback volume and sets it to 0, not
     * sending restores it; neither touches the volume when muted. The flag is changed after the
     * volume.
     */
    public void setSendSpeech(boolean send) {
        if (this.isPlaying.get() && this.isSpeaking.get()) {
            if (send) {
                if (!this.isMuted.get()) {
                    this.currentVolume = IPlaySDK.PLAYGetVolume(this.port);
                    PlaySdk.SetVolume(this.port, 0);
                }
            } else if (!this.isMuted.get())
                PlaySdk.SetVolume(this.port, this.currentVolume);
            this.sendSpeech.set(send);
        }
    }

    /**
     * Stores the list at once and writes it to the device from the view's thread; on a failed
     * write an error toast is posted.
     */
    public void setTourList(final TourList<? extends CamView.Tour> tourList) {
        this.tourList = tourList;
        this.postSafe(new SelfDisposingWeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                DahuaLogin login = view.getLogin();
                if (login != null && login.isLoggedIn())
                    if (!DahuaSdk.SetTourEntries(login, view.channel, view.tourList)) {
                        EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.error_tour_save)));
                    } else if ((DahuaCamView.this.isTourStarted() == null || DahuaCamView.this.isTourStarted())) {
                        if (login.getProfile().getDeviceType() == DeviceType.LE203 && DahuaCamView.this.patrolTourIndex != null) {
                            DahuaCamView.this.startTour(DahuaCamView.this.patrolTourIndex.get(), false);
                        }
                    }
            }
        });
    }

    public void setVolume(float volume) {
        // Maps 0..1 onto 0..127 with rounding, so 0.5 gives round(63.5) = 64; nothing is applied
        // while not playing or muted, and the stored and system volumes change only after the SDK
        // accepts the value.
        int val = Math.round(volume * 127f);
        if (!this.isPlaying() || this.isMuted.get()) return;
        if (!PlaySdk.SetVolume(this.port, val)) {
            this.showToast(R.string.fail);
        } else {
            this.volume.set(volume);
            AudioUtil.SetAudioStreamVolume(AudioManager.STREAM_MUSIC, volume);
        }
    }

    @Override
    public void start() {
        final DahuaLogin login = this.getLogin();
        if (login == null) return;
        if (this.isPlaying.get()) {
            return;
        }
        if (!this.isStarting.getAndSet(true)) {
            this.startTask = null;
            if (this.frameCallback != null) this.frameCallback.dispose();
            this.frameCallback = new LiveDataCallBack(this);
            if (this.displayCallback != null) this.displayCallback.dispose();
            this.displayCallback = new DisplayCallback(this);
            if (this.decodeCallback != null) this.decodeCallback.dispose();
            this.decodeCallback = new DecodeCallback(this);
            this.ptzListener = new DahuaPtzListener(this);

            // Signals the start request before the background task runs, which also resets the
            // first-picture guard for this start.
            this.invokeCamRequestStart();
            this.preStartTask = new PreStartTask(this);
            this.preStartTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, login);
        }
    }

    public boolean startAudioFile(DahuaAudioFile file) {
        DahuaLogin login = this.getLogin();
        return login != null && login.isLoggedIn() && file != null ? DahuaSdk.PlayAudioFile(login, file) : false;
    }

    /**
     * Switches the device to recording only when recording is possible and not already on, and
     * caches recording as true only when the mode write succeeds.
     */
    public void startRecord() {
        if (this.canRecord() && !this.isRecording()
                && DahuaSdk.SetRecordingMode(this.getLogin(), this.channel, true, false)) {
            this.recording = true;
        }
    }

    public void startSpeech() {
        // isSpeaking is set only when the whole speech setup succeeded, so a failed attempt can
        // simply be retried.
        if (!this.getIsSpeaking() && this.isPlaying()) {
            if (this.startSpeechInternal()) this.isSpeaking.set(true);
        }
    }

    public void startTour(int index) {
        this.startTour(index, true);
    }

    @Override
    public void stop() {
        if (this.canDetectMotion()) this.stopMotionListener();
        if (this.ptzListener != null) {
            this.ptzListener.dispose();
            this.ptzListener = null;
        }
        if (this.frameCallback != null)
            this.frameCallback.dispose();
        if (this.displayCallback != null)
            this.displayCallback.dispose();
        if (this.decodeCallback != null)
            this.decodeCallback.dispose();
        if (this.eventsCallback != null) {
            this.eventsCallback.clear();
            this.eventsCallback = null;
        }
        // Only ptzCaps, presetList, audioFiles and lightOn among the lazy caches are reset here;
        // canRecord, recording, the motion overrides and the capability flags keep their values
        // across a restart.
        this.ptzCaps = null;
        this.presetList = null;
        this.audioFiles = null;
        this.hasMotion = this.hasHuman = this.hasVehicle = this.hasSound = this.sceneChange = this.alarmRegion = this.virtualFence = this.hasLoss = this.hasBlind = this.hasAlarm = this.hasTamper = this.alarmInClosed = false;
        this.lightOn = null;
        if (this.isStarting.get()) {
            if (this.preStartTask != null)
                if (!this.preStartTask.isCancelled()) this.preStartTask.cancel(false);
            if (this.startTask != null && this.startTask.isRunning())
                if (!this.startTask.isCancelled()) this.startTask.cancel(false);
        } else if (this.isPlaying.get()) {
            // Stop the live preview
            if (this.streamHandle != 0) {
                // The live handle is stopped before the play port, so no more data is pushed into
                // a port that is being closed.
                INetSDK.StopRealPlayEx(this.streamHandle);
                this.streamHandle = 0;
            }
            if (this.isSpeaking.get())
                this.stopSpeech();
            // The port is stopped, sound sharing ended when audio is allowed, the stream closed
            // and the port released, in that order, and then marked free with 0.
            if (this.port > 0) {
                IPlaySDK.PLAYStop(this.port);
                if (this.allowAudio) IPlaySDK.PLAYStopSoundShare(this.port);
                IPlaySDK.PLAYCloseStream(this.port);
                IPlaySDK.PLAYReleasePort(this.port);
                this.port = 0;
            }
        }
        // The IVS callback is disposed and dropped, so setIvsCallback must be called again before
        // a new start if overlays are wanted.
        if (this.ivsCallback != null) {
            this.ivsCallback.dispose();
            this.ivsCallback = null;
        }
        this.currentOverlayItems.clear();
        this.receivedOverlayItems.clear();
        this.isPlaying.set(false);
        this.isStarting.set(false);
    }

    /**
     * Returns false without an active login, otherwise the device's result.
     */
    public boolean stopAudioFile() {
        DahuaLogin login = this.getLogin();
        return login != null && login.isLoggedIn() ? DahuaSdk.StopAudioFile(login) : false;
    }

    /**
     * Stops detecting motion and clears the current overlay items
     */
    @CallSuper
    public void stopMotionListener() {
        if (this.currentOverlayItems != null) this.currentOverlayItems.clear();
    }

    /**
     * Mirrors startRecord: switches recording off only when it is possible and currently on, and
     * caches false only when the write succeeds.
     */
    public void stopRecord() {
        if (this.canRecord() && this.isRecording()
                && DahuaSdk.SetRecordingMode(this.getLogin(), this.channel, false, false)) {
            this.recording = false;
        }
    }

    public void stopSpeech() {
        // The speaking flag is cleared even when speech was not running, so the state always ends
        // as not speaking.
        if (this.getIsSpeaking()) this.stopSpeechInternal();
        this.isSpeaking.set(false);
    }

    public void stopTour() {
        // Returns at once only when the tour is known to be stopped; an unknown state still sends
        // the stop command.
        if (this.isTourStarted() != null && !this.isTourStarted()) return;
        DahuaLogin login = this.getLogin();
        if (login != null && login.isLoggedIn()) {
            long lLoginID;
            if ((lLoginID = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L)) != 0L) {
                boolean success = true;
                // On DeviceType.LE281 without a known tour index, stop command 13 is sent for
                // every enabled tour in the cached list and the loop ends at the first failure;
                // with no cached list nothing is sent and the stop counts as successful.
                if (login.getProfile().getDeviceType() == DeviceType.LE281 && (this.patrolTourIndex == null || this.patrolTourIndex.get() < 0)) {
                    if (this.tourList != null) {
                        for (CamView.Tour t : this.tourList) {
                            if (t.isEnabled()) {
                                success = success && INetSDK.SDKPTZControlEx(
                                        lLoginID, this.channel,
                                        13,
                                        t.getIndex(), 0, 96, false
                                );
                            }
                            if (!success) break;
                        }
                    }
                } else {
                    // Otherwise a single stop command is sent for the recorded index, or for tour
                    // 0 when none is known.
                    success = INetSDK.SDKPTZControlEx(
                            lLoginID, this.channel,
                            13,
                            this.patrolTourIndex != null ? this.patrolTourIndex.get() : 0,
                            0, 96, false
                    );
                }
                if (success) {
                    this.setTourStarted(false, -1, login);
                    this.showToast(Strings.Get(R.string.tour_stopped));
                } else {
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.error_tour_stop)));
                }
            }
        } else {
            EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.error_tour_stop)));
        }
    }

    /**
     * Without audio only the flag flips, although isMuted still reports true in that case.
     */
    public boolean toggleMute() {
        if (!this.allowAudio) {
            this.isMuted.set(!this.isMuted.get());
            return this.isMuted.get();
        }

        if (this.isMuted.get())
            this.unMute();
        else this.mute();

        return this.isMuted.get();
    }

    public boolean toggleSpeech() {
        if (this.getIsSpeaking())
            this.stopSpeech();
        else this.startSpeech();
        return this.getIsSpeaking();
    }

    /**
     * While playing, the mute is lifted only when sound sharing restarts and the system music
     * volume, scaled to 0..127, is applied; for example 0.5 gives 64. While not playing only the
     * flag is cleared.
     */
    public void unMute() {
        if (!this.allowAudio) return;

        if (this.isMuted.get()) {
            if (this.isPlaying.get()) {
                if (0 != IPlaySDK.PLAYPlaySoundShare(this.port)) {
                    if (PlaySdk.SetVolume(this.port, Math.round(
                            AudioUtil.GetAudioStreamVolume(AudioManager.STREAM_MUSIC) * 127f
                    ))) {
                        this.isMuted.set(false);
                    }
                }
            } else {
                this.isMuted.set(false);
            }
        }
    }

    @Nullable
    public Point unproject(PointF point) {
        if (point == null) return null;
        final Matrix matrix = new Matrix();
        if (this.getMatrix().invert(matrix)) {
            final float[] src = new float[]{point.x, point.y};
            final float[] dst = new float[2];
            matrix.mapPoints(dst, src);
            return new Point(Math.round(dst[0]), Math.round(dst[1]));
        }
        return null;
    }

    @AnyThread
    public void validateOverlayItems() {
        long currentTimeMillis = System.currentTimeMillis();
        List<OverlayItemHolder<? extends CamView.OverlayItem>> toBeRemoved = CollectionsUtil.Where(this.currentOverlayItems.values(),
                holder -> currentTimeMillis > holder.getEndOfLife()
        );
        if (toBeRemoved.size() > 0) {
            for (OverlayItemHolder<? extends CamView.OverlayItem> holder : toBeRemoved) {
                this.currentOverlayItems.remove(holder.getKey());
            }
        }
    }

    /**
     * Records the tour as started with its index before sending the command, and resets it to
     * stopped with index -1 plus an error toast if the command fails. When not playing,
     * setTourStarted refuses and nothing happens, not even a toast.
     */
    public void startTour(int index, boolean showMessage) {
        DahuaLogin login = this.getLogin();
        if (login != null && login.isLoggedIn() && this.setTourStarted(true, index, login)) {
            boolean failed = true;
            if (this.isPlaying() && (this.isTourStarted() == null || this.isTourStarted())) {
                long lLoginID = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
                // PTZ control command 13 with the tour index and 76 starts the tour; stopTour
                // sends the same command with 96.
                if (lLoginID != 0L && INetSDK.SDKPTZControlEx(
                        lLoginID, this.channel,
                        13,
                        index, 0, 76, false
                )
                ) {
                    if (showMessage)
                        this.showToast(Strings.Get(R.string.tour_started));
                    failed = false;
                }
            }
            if (failed) {
                this.setTourStarted(false, -1, login);
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.error_tour_start)));
            }
        }
    }

    /**
     * Runs on the UI thread and shows the latest decoded bitmap in a new drawable; the first shown
     * frame also reports the first picture, and later frames return after the image is set.
     */
    private void setBitmap() {
        ApplicationContextProvider.RunOnUiThread(new WeakRunnable<DahuaCamView>(this) {
            @Override
            public void run(@NonNull DahuaCamView view) {
                // The bitmap may have been recycled by DisplayCallback.dispose between decoding
                // and this UI run, so it is checked again here.
                if (view.displayCallback != null && view.displayCallback.bitmap != null
                        && !view.displayCallback.bitmap.isRecycled()) {
                    view.setImageDrawable(new BitmapDrawable(view.getResources(), view.displayCallback.bitmap));
                    if (view.firstPicReceived) return;
                    view.invokeCamFirstPictureReceived();
                }
            }
        }, true);
    }

    @Override
    public void allowScale(boolean allow) {
        super.allowScale(allow);
    }

    @Override
    public boolean canTalk() {
        return this.allowAudio && super.canTalk();
    }

    public int getChannel() {
        return this.channel;
    }

    @Nullable
    public PlaySdk.DecodeCallback getDecodeCallback() {
        return this.decodeCallback;
    }

    @Nullable
    public DisplayCallback getDisplayCallback() {
        return this.displayCallback;
    }

    public String getLastFilename() {
        return null;
    }

    @Nullable
    public CamView.Events.EventsListener getMotionDetectionCallback() {
        return this.eventsCallback != null ? this.eventsCallback.get() : null;
    }

    public int getOriginalVideoHeight() {
        return bmHeight;
    }

    public int getOriginalVideoWidth() {
        return bmWidth;
    }

    public int getPort() {
        return this.port;
    }

    /**
     * Bit mask of pan 1, tilt 2 and zoom 4 from invokeConfigChanged; 0 until that has run or after
     * stop().
     */
    public int getPtzAbilities() {
        return MiscUtil.GetValueOrDefault(this.ptzCaps, 0);
    }

    public PTZListener getPtzListener() {
        return this.ptzListener;
    }

    @Nullable
    public CamView.SirenParameters getSirenParameters() {
        return null;
    }

    public long getStreamHandle() {
        return this.streamHandle;
    }

    public int getVideoHeight() {
        return (int) origHeight;
    }

    public int getVideoWidth() {
        return (int) origWidth;
    }

    public boolean hasAlarm() {
        return this.hasAlarm;
    }

    public boolean hasAlarmRegion() {
        return this.alarmRegion;
    }

    @Override
    public boolean hasAudio() {
        return this.allowAudio && super.hasAudio();
    }

    @Override
    public boolean hasAudioPlayback() {
        return MiscUtil.GetValueOrDefault(this.hasAudioPlayback, false);
    }

    public boolean hasHuman() {
        return this.hasHuman;
    }

    @Override
    public boolean hasLighting() {
        return MiscUtil.GetValueOrDefault(this.hasLighting, false);
    }

    public boolean hasLoss() {
        return this.hasLoss;
    }

    public boolean hasMotion() {
        return this.hasMotion;
    }

    @Override
    public boolean hasMultipleStreams() {
        return this.hasMultipleStreamsOverride && super.hasMultipleStreams();
    }

    @Override
    public boolean hasOverlay() {
        // Both the base class capability and the cached smart-motion answer must be true, and an
        // unknown cache counts as false.
        return super.hasOverlay() && MiscUtil.GetValueOrDefault(this.hasOverlay, false);
    }

    public boolean hasSceneChange() {
        return this.sceneChange;
    }

    @Override
    public boolean hasSiren() {
        return MiscUtil.GetValueOrDefault(this.hasSiren, false);
    }

    public boolean hasSound() {
        return this.hasSound;
    }

    public boolean hasTamper() {
        return this.hasTamper;
    }

    public boolean hasVehicle() {
        return this.hasVehicle;
    }

    public boolean hasVideoBlind() {
        return this.hasBlind;
    }

    public boolean hasVirtualFence() {
        return this.virtualFence;
    }

    public boolean isAlarmInputClosed() {
        return this.alarmInClosed;
    }

    /**
     * Visible only when overlays are supported and switched on; onDraw itself checks only
     * overlayVisible.
     */
    public boolean isOverlayVisible() {
        return this.hasOverlay() && this.overlayVisible;
    }

    @Override
    public boolean isPlaying() {
        return this.isPlaying.get();
    }

    @Override
    public boolean isScaleAllowed() {
        return super.isScaleAllowed();
    }

    @Override
    public boolean isSubStream() {
        return this.subStream;
    }

    /**
     * Converts the shared holder to a nullable Boolean, where null means the tour state is
     * unknown.
     */
    public Boolean isTourStarted() {
        return this.tourStarted != null ? Boolean.valueOf(this.tourStarted.get()) : null;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public abstract DahuaLogin onGetLogin();

    @Override
    public void resetZoom() {
        super.resetScale();
    }

    public void setChannel(int channel) {
        // Negative channels are clamped, so -3 becomes 0.
        this.channel = Math.max(0, channel);
    }

    /**
     * Writes the float volume field only; the int currentVolume saved by setSendSpeech is not
     * touched.
     */
    public void setCurrentVolume(float volume) {
        this.volume.set(volume);
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setStarting(boolean starting) {
        this.isStarting.set(starting);
    }

    public void setStreamHandle(long streamHandle) {
        this.streamHandle = streamHandle;
    }

    @Override
    public void setSubStream(boolean subStream) {
        this.subStream = subStream;
    }

    @Override
    public void setZoom(float zoom) {
        super.setZoom(zoom);
    }

    /**
     * Empty hook called after the first picture and on attach when motion detection is possible;
     * subclasses override it to start listening.
     */
    public void startMotionListener() {
    }

    /**
     * Both siren methods do their work in a SirenRunnable started by Async.Start, so the callback
     * is called from there.
     */
    public void startSiren(@Nullable CamView.SirenParameters parameters,
                           @Nullable CamView.Siren.SirenResultCallback callback) {
        Async.Start(new SirenRunnable(this, true, callback));
    }

    public void stopSiren(@Nullable CamView.Siren.SirenResultCallback callback) {
        Async.Start(new SirenRunnable(this, false, callback));
    }

    /**
     * Periodic sweep that removes expired overlay holders even while nothing is drawn,
     * rescheduling itself on the view's handler every LIFETIME milliseconds.
     */
    public static class ValidateItemsRunnable extends WeakRunnable<DahuaCamView> {
        public ValidateItemsRunnable(DahuaCamView view) {
            super(view);
        }

        @Override
        public void dispose() {
            DahuaCamView view = this.getReference();
            if (view != null) {
                Handler handler = view.getHandler();
                // Removes the pending delayed run, so a disposed runnable does not fire again.
                if (handler != null) handler.removeCallbacks(this);
            }
            super.dispose();
        }

        @Override
        public void run(@NonNull DahuaCamView view) {
            view.validateOverlayItems();

            Handler handler = view.getHandler();
            // A detached view has no handler, so no repost is made and the loop stops until
            // onAttach creates a new runnable.
            if (handler != null) handler.postDelayed(this, LIFETIME);
        }
    }

    /**
     * Called by the play port for each decoded frame and hands queued overlay items to the view
     * once their frame is reached; for a queue with frames 5, 7 and 12 and decoded sequence 7,
     * items 5 and 7 are added and 12 waits.
     */
    public static class DecodeCallback extends DisposableCallback<DahuaCamView> implements PlaySdk.DecodeCallback {
        public DecodeCallback(DahuaCamView view) {
            super(view);
        }

        @Override
        public void invoke(int nPort,
                           IPlaySDKCallBack.FRAME_DECODE_INFO frameInfo,
                           IPlaySDKCallBack.FRAME_INFO_EX frameInfoEx,
                           long nReserved) {
            int nFrSeq = frameInfoEx.nFrameSeq;
            DahuaCamView view = this.getReference();

            // Hand queued overlay items over to the view, depending on the decoded frame
            if (view instanceof CamView.Overlay) {
                IVSItem<? extends CamView.OverlayItem> item = view.receivedOverlayItems.isEmpty() ? null : view.receivedOverlayItems.get(0);
                // The queue is sorted by frame, and the head is handed over while its frame is at
                // or before the decoded sequence number. The loop stops at the first queued item
                // whose frame lies after the decoded frame.
                while (item != null && item.frame <= nFrSeq) {
                    // An item is added only when this call removed it from the queue, so the same
                    // item is never added twice.
                    if (view.receivedOverlayItems.remove(item))
                        view.addOverlayItem(item.lifetime, item.value);
                    item = view.receivedOverlayItems.isEmpty() ? null : view.receivedOverlayItems.get(0);
                }
            }
        }
    }

    /**
     * Receives live stream data from the device and, while the view is alive, pushes packets of
     * data type 0 into the view's play port; other data types are ignored.
     */
    public static final class LiveDataCallBack extends DisposableCallback<DahuaCamView> implements NetSDK.RealDataCallback {
        public LiveDataCallBack(DahuaCamView view) {
            super(view);
        }

        @Override
        public void invoke(long lRealHandle, int dataType, byte[] buffer, int bufSize, int param) {
            DahuaCamView view = this.getReference();
            if (view != null && dataType == 0) {
                IPlaySDK.PLAYInputData(view.port, buffer, buffer.length);
            }
        }
    }

    /**
     * Turns decoded frames into bitmaps, hands them to the UI thread and detects a stalled stream
     * from repeating stamps; bitmap is read by setBitmap on the UI thread.
     */
    public static class DisplayCallback extends DisposableCallback<DahuaCamView> implements PlaySdk.DisplayCallback {
        public Bitmap bitmap;
        public long lastChangeTime = System.currentTimeMillis();
        public int lastSession = -1;

        public DisplayCallback(DahuaCamView view) {
            super(view);
        }

        @Override
        public void dispose() {
            // Recycles the last bitmap on disposal, which is why setBitmap checks isRecycled
            // before showing it.
            if (this.bitmap != null) {
                if (!this.bitmap.isRecycled())
                    this.bitmap.recycle();
                this.bitmap = null;
            }
            super.dispose();
        }

        @Override
        public void invoke(int nPort, byte[] pBuf, int nSize, int nWidth, int nHeight, int nStamp, int nType, long nUser) {
            DahuaCamView view = this.getReference();
            if (view == null || !view.isAttached()) return;

            // A stamp that does not change for 4 seconds means the connection is lost
            if (nStamp == this.lastSession) {
                // For example, when stamps stay equal from a change at time 0 until 4000 ms later,
                // connection loss is reported from a background runnable and the frame is not
                // decoded.
                if (System.currentTimeMillis() - this.lastChangeTime >= 4000) {
                    Async.Start(new SelfDisposingWeakRunnable<DahuaCamView>(view) {
                        @Override
                        public void run(@NonNull DahuaCamView view) {
                            view.invokeCamConnectionLost();
                        }
                    });
                    return;
                }
            } else this.lastChangeTime = System.currentTimeMillis();
            this.lastSession = nStamp;

            try {
                // pBuf holds I420 (YUV) data
                this.bitmap = FfmpegChangeDataFormat.Decode_I420ToRGB(pBuf, nWidth, nHeight);
            } catch (OutOfMemoryError err) {
                // On an out-of-memory error the previous bitmap is recycled and dropped and a
                // collection requested, so the frame is skipped.
                if (this.bitmap != null && !this.bitmap.isRecycled()) {
                    this.bitmap.recycle();
                    this.bitmap = null;
                    ApplicationContextProvider.gc();
                }
            } catch (Throwable err) {
                // Frames that fail to decode are skipped
            }
            if (this.bitmap != null) {
                view.setBitmap();
                if (ApplicationContextProvider.IsDebugable() && SHOW_FPS && this.bitmap != null)
                    Log.i(TAG, "Time since last frame: " + (System.currentTimeMillis() - this.lastChangeTime));
            }
        }
    }

    /**
     * Receives captured microphone frames from the recorder opened in startAudioRecord and sends
     * each one, wrapped in a header, over the talk channel; the format and sending switch come
     * from the view.
     */
    public static class RecordAudioCallback implements IPlaySDKCallBack.pCallFunction {
        public final SDKDEV_TALKDECODE_INFO talkInfo;
        public final long talkHandle;
        public final AtomicBoolean sendSpeech;

        public RecordAudioCallback(long talkHandle, SDKDEV_TALKDECODE_INFO talkInfo, AtomicBoolean sendSpeech) {
            super();
            this.talkInfo = talkInfo;
            this.talkHandle = talkHandle;
            this.sendSpeech = sendSpeech;
        }

        /**
         * Builds an 8-byte header plus payload; for a 1024-byte message at 8000 the packet is 1032
         * bytes with data[5] = 2, data[6] = 0 and data[7] = 4, the length being stored low byte
         * first.
         */
        public final byte[] buildPacket(byte[] message) {
            final int messageSize = message.length;
            // 8-byte header followed by the audio data
            final byte[] data = new byte[messageSize + 8];
            // The end flag is 12 except for 8-bit audio, which uses 7.
            byte endFlag = 12;

            switch (this.talkInfo.nAudioBit)
            {
                case 8:
                {
                    // For 8-bit audio the top bit of every sample byte is flipped, and this changes
                    // the caller's message array in place.
                    for (int i = 0; i < message.length; i++)
                        message[i] ^= 0x80;
                    endFlag = 7;
                    break;
                }
            }

            data[0] = 0;
            data[1] = 0;
            data[2] = 1;
            data[3] = (byte) 0xF0;
            data[4] = endFlag;
            // Sample rates other than 8000, 16000, 48000 and 32000 leave data[5] at 0.
            if (8000 == this.talkInfo.dwSampleRate) data[5] = 2;
            else if (16000 == this.talkInfo.dwSampleRate) data[5] = 4;
            else if (48000 == this.talkInfo.dwSampleRate) data[5] = 9;
            else if (32000 == this.talkInfo.dwSampleRate) data[5] = 7;
            data[6] = (byte) (messageSize & 0xFF);
            data[7] = (byte) (messageSize >> 8);

            // The audio data is only copied while speech is being sent
            if (this.sendSpeech.get())
                System.arraycopy(message, 0, data, 8, messageSize);

            return data;
        }

        @Override
        public void invoke(byte[] message, int size, long userData) {
            try {
                byte[] data = this.buildPacket(message);
                if (INetSDK.TalkSendData(this.talkHandle, data) != data.length)
                    throw new Exception("Error occurred when sending the user audio data to the device.");
            } catch (Exception e) {
                // Sending failures are ignored
            }
        }
    }

    /**
     * Base for IVS callbacks registered on the play port: subclasses implement invoke and call
     * send to queue detected rectangles, which DecodeCallback shows once their frame is decoded.
     */
    public abstract static class IVSCallback extends DisposableCallback<DahuaCamView> implements PlaySdk.IVSCallback {
        public static final int IVS_TYPE_HUMAN = 2;
        public static final int IVS_TYPE_VEHICLE = 1;
        /**
         * Registered on the port by AsyncStartTask.CloseStream before the stream is closed,
         * replacing the view's own callback.
         */
        public static PlaySdk.IVSCallback defaultCallback = IvsCallbackImpl.INSTANCE;

        public IVSCallback(DahuaCamView view) {
            super(view);
        }

        /**
         * @return TRUE, if the referenced view is set and playing
         */
        public final boolean isPlaying() {
            DahuaCamView view = this.getReference();
            return view != null && view.isPlaying();
        }

        /**
         * Queues a detected vehicle or human rectangle for the given frame
         */
        public final void send(int frame, int id, @NonNull RectF r, int type) {
            DahuaCamView view = this.getReference();
            if (view != null && !r.isEmpty() && (type >= IVS_TYPE_VEHICLE && type <= IVS_TYPE_HUMAN))
                view.receivedOverlayItems.add(new IVSItem<>(frame, LIFETIME, new DahuaOverlayRect(id, r, type)));
        }

        /**
         * Passes the data to discardData, whose body is empty, so the data is not used.
         */
        public static void forwardData(byte[] pBuf, int nBufLen, int width, int height, long stamp) {
            discardData(pBuf, nBufLen, width, height, stamp);
        }

        public static void discardData(byte[] pBuf, int nBufLen, int width, int height, long stamp) {
        }

        @Override
        public abstract void invoke(byte[] pBuf, int nBufLen, int width, int height, long stamp);
    }

    /**
     * Queue entry pairing an overlay item with the frame sequence number from which it may be
     * shown and the lifetime handed to addOverlayItem.
     */
    public static class IVSItem<T extends CamView.OverlayItem> {
        public final int frame;
        public final int lifetime;
        public final T value;

        public IVSItem(int frame, int lifetime, T value) {
            this.frame = frame;
            this.lifetime = lifetime;
            this.value = value;
        }

        @Override
        @NonNull
        public String toString() {
            return "IVSItem{" +
                    "frame=" + this.frame +
                    ", value=" + this.value +
                    ", lifetime=" + this.lifetime +
                    '}';
        }
    }

    /**
     * Runs before the stream start: ensures the login, seeds the tour state for DeviceType.LE281,
     * and checks the encode config so a disabled sub stream falls back to the main stream. A true
     * result leads to invokeCamConnectSuccess, false to invokeCamConnectFailed.
     */
    public static class PreStartTask extends SimpleAsyncTask<DahuaCamView, DahuaLogin> {
        public int fps = -1;

        public PreStartTask(DahuaCamView view) {
            super(view);
        }

        @Override
        public boolean runInBackground(@Nullable DahuaCamView view, @NonNull DahuaLogin... params) {
            if (view == null || params.length != 1) return false;
            DahuaLogin login = params[0];
            if (login == null || this.isCancelled()) return false;

            // A login already in progress elsewhere is not started again; the loop below waits for
            // it in 100 ms steps.
            if (!login.isLoggedIn() && !this.isCancelled() && !login.isLoggingIn()) {
                login.logIn();
            }
            while (login.isLoggingIn()) {
                SystemClock.sleep(100);
                Thread.yield();
            }

            if (!login.isLoggedIn()) return false;
            if (this.isCancelled()) return false;

            final long hLogin = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
            if (hLogin == 0) return false;

            if (login.getProfile().getDeviceType() == DeviceType.LE281) {
                SDK_PTZ_LOCATION_INFO loc = DahuaSdk.GetPTZLocation(login);
                // bAction 2 marks a running tour
                if (view.tourStarted == null) {
                    view.tourStarted = new AtomicBoolean(loc != null && loc.bAction == 2);
                } else view.tourStarted.set(loc != null && loc.bAction == 2);
            }

            // Reads the Encode config with a 0x4000 buffer and a 20_000 wait; a missing config
            // still returns true and the stream starts unchecked.
            JSONObject jObj = NetSDK.GetJsonConfig(hLogin, "Encode", view.getChannel(), 0x4000, 20_000);
            if (jObj != null) {
                try {
                    if (jObj.has("table")) {
                        jObj = jObj.getJSONObject("table");
                    }
                } catch (JSONException exc) {
                    // If the table cannot be read, the start goes ahead without checking the
                    // streams.
                    return true;
                }
            }
            if (jObj != null) {
                JSONObject jDeep;
                boolean subStreamEnabled;
                try {
                    // Only the first entry of ExtraFormat, the sub stream, is checked; a
                    // JSONException counts as enabled, so odd configs do not block the start.
                    jDeep = jObj.getJSONArray("ExtraFormat").getJSONObject(0);
                    if (jDeep == null || !jDeep.optBoolean("VideoEnable", false)) {
                        subStreamEnabled = false;
                    } else {
                        this.fps = jDeep.optInt("FPS", -1);
                        subStreamEnabled = true;
                    }
                } catch (JSONException exc) {
                    subStreamEnabled = true;
                }
                boolean mainStreamEnabled;
                try {
                    jDeep = jObj.getJSONArray("MainFormat").getJSONObject(0);
                    if (jDeep == null || !jDeep.optBoolean("VideoEnable", false)) {
                        mainStreamEnabled = false;
                    } else {
                        // When both formats are enabled, the main format's FPS overwrites the sub
                        // stream's, whichever stream is played.
                        this.fps = jDeep.optInt("FPS", -1);
                        mainStreamEnabled = true;
                    }
                } catch (JSONException exc) {
                    mainStreamEnabled = true;
                }

                // A requested but disabled sub stream switches the view to the main stream and
                // returns at once when the main stream is on; with both off, a toast is shown and
                // the start still goes ahead.
                if (view.subStream && !subStreamEnabled) {
                    if (mainStreamEnabled) {
                        view.showToast("Nebenstream ist deaktiviert.");
                        view.subStream = false;
                        view.hasMultipleStreamsOverride = false;
                        return true;
                    }
                    view.showToast("Beide Streams sind deaktiviert!?");
                }
                if (!view.subStream && !mainStreamEnabled)
                    view.showToast("Hauptstream ist deaktiviert.");
            }
            return true;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable DahuaCamView view) {
            if (view == null) return;
            if (result && !this.isCancelled()) {
                // With 25 FPS, for example, maxFps is 25 and timeDelta 0.04; a non-positive FPS
                // leaves both unchanged.
                if (this.fps > 0) {
                    view.maxFps = this.fps;
                    view.timeDelta = (1f / this.fps);
                }
                view.invokeCamConnectSuccess();
            } else {
                view.invokeCamConnectFailed();
            }
        }
    }

    /**
     * Switches the siren on or off from a background runnable; the callback gets false when not
     * playing or not logged in, true without a write when the state already matches, and otherwise
     * the write's result.
     */
    public static class SirenRunnable extends WeakRunnable<DahuaCamView> {
        public final boolean turnOn;
        public final CamView.Siren.SirenResultCallback callback;

        public SirenRunnable(DahuaCamView view, boolean turnOn, CamView.Siren.SirenResultCallback callback) {
            super(view);
            this.turnOn = turnOn;
            this.callback = callback;
        }

        @Override
        public void run(@NonNull DahuaCamView view) {
            if (!view.isPlaying()) {
                if (this.callback != null) this.callback.onResult(false);
            } else {
                DahuaLogin login = view.getLogin();
                if (login == null || !login.isLoggedIn()) {
                    if (this.callback != null) this.callback.onResult(false);
                } else {
                    if (this.turnOn == view.isSirenBelling()) {
                        if (this.callback != null) this.callback.onResult(true);
                        return;
                    }
                    final boolean success = DahuaSdk.SetAlarmEnabled(login, view.getChannel(), this.turnOn);
                    if (this.callback != null) this.callback.onResult(success);
                }
            }
        }
    }

    /**
     * Turns PTZ modes into device PTZ commands, keeping at most one movement running and using a
     * speed derived from the current zoom.
     */
    public static class DahuaPtzListener extends PTZListener {
        public PtzMode currentMode = PtzMode.None;
        public WeakReference<DahuaCamView> viewRef;

        public DahuaPtzListener(DahuaCamView view) {
            super(view);
            this.viewRef = new WeakReference<>(view);
            super.setSpeed(1);
        }

        @Override
        public void dispose() {
            if (this.viewRef != null) {
                this.viewRef.clear();
                this.viewRef = null;
            }
            super.dispose();
        }

        @Override
        public void executeCmd(PtzMode mode) {
            long hLogin;
            if (this.viewRef == null) return;
            DahuaCamView view = this.viewRef.get();

            if (view == null) return;
            DahuaLogin login = view.getLogin();
            if (login == null || !login.isLoggedIn() || login.isLoggingOut()) return;

            if (login.canPtz() && (hLogin = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L)) != 0L) {
                if (this.currentMode != PtzMode.None) {
                    if (mode == this.currentMode)
                        return;
                    // Stop the running movement before switching
                    INetSDK.SDKPTZControlEx(
                            hLogin, view.getChannel(),
                            toDeviceCode(this.currentMode), this.getSpeed(), this.getSpeed(),
                            0, true
                    );
                    this.currentMode = PtzMode.None;
                }
                switch (mode) {
                    case None:
                    case Stop:
                        break;
                    default:
                        if (INetSDK.SDKPTZControlEx(
                                hLogin, view.getChannel(),
                                toDeviceCode(mode), this.getSpeed(), this.getSpeed(), 0,
                                false
                        )) {
                            this.currentMode = mode;
                            if (login.getProfile().getDeviceType() == DeviceType.LE281)
                                view.stopTour();
                        }
                        break;
                }
            }
        }

        @Override
        public final int getSpeed() {
            DahuaCamView view = this.viewRef != null ? this.viewRef.get() : null;
            if (view != null) {
                return (int) Math.floor((view.getMaxZoom() - 1f) / view.getScaleFactor() * 6f) + 2;
            }
            return super.getSpeed();
        }

        @Override
        public final void setSpeed(int speed) {
            if (speed < 1) super.setSpeed(1);
            else super.setSpeed(Math.min(speed, 8));
        }

        /**
         * Maps each direction and zoom mode to the command code sent to the device; every other
         * mode, including None and Stop, gives -1.
         */
        public static int toDeviceCode(PtzMode mode) {
            switch (mode) {
                case RightDown:
                    return 35;
                case RightUp:
                    return 33;
                case LeftDown:
                    return 34;
                case LeftUp:
                    return 32;
                case Up:
                    return 0;
                case Down:
                    return 1;
                case Left:
                    return 2;
                case Right:
                    return 3;
                case ZoomIn:
                    return 4;
                case ZoomOut:
                    return 5;
                default:
                    return -1;
            }
        }
    }

    /**
     * Opens the live stream in ordered steps, counting each completed step in progress;
     * runOnMainThread accepts only a run that reached 6 steps, and any other outcome undoes the
     * steps reached, in reverse, through releaseResources.
     */
    public static class AsyncStartTask extends SimpleAsyncTask<DahuaCamView, Integer> {
        public final AtomicBoolean finished = new AtomicBoolean(false);
        public final AtomicBoolean cancelled = new AtomicBoolean(false);
        public final AtomicInteger progress = new AtomicInteger(0);
        public final boolean playSound;
        public final boolean overlay;

        public AsyncStartTask(DahuaCamView view, boolean playSound) {
            super(view);
            this.playSound = playSound;
            this.overlay = view instanceof CamView.Overlay;
        }

        public boolean CloseStreamHandle(long handle) {
            return INetSDK.StopRealPlayEx(handle);
        }

        public boolean CloseStream(int port) {
            // With overlays, the port's IVS callback is swapped for the default one before the
            // stream closes.
            if (this.overlay)
                PlaySdk.SetIVSCallback(port, IVSCallback.defaultCallback, 0L);

            return IPlaySDK.PLAYCloseStream(port) == 0;
        }

        public boolean GetStreamHandle(DahuaCamView view, int subStream) {
            if (view == null || this.isCancelled()) return false;

            // Four decode threads are set on the port before the live handle is requested.
            IPlaySDK.PLAYSetDecodeThreadNum(view.getPort(), 4);
            long handle = INetSDK.RealPlayEx(view.getLoginHandle(), view.getChannel(), subStream);
            if (handle != 0) {
                view.setStreamHandle(handle);
                return true;
            }
            return false;
        }

        public final int getProgress() {
            return this.progress.get();
        }

        public boolean OpenStream(DahuaCamView view, int subStream) {
            if (view == null || this.isCancelled()) return false;
            // Display, IVS and decode callbacks are registered before the stream opens so they
            // catch the first frames; the stream gets a 2 MiB buffer and a nonzero result means
            // success.
            PlaySdk.SetDisplayCallback(view.getPort(), view.getDisplayCallback(), 0L);
            if (this.overlay)
                PlaySdk.SetIVSCallback(view.getPort(), view.getIvsCallback(), 0L);

            PlaySdk.SetDecodeCallback(view.getPort(), view.getDecodeCallback(), 0L);
            IPlaySDK.PLAYSetStreamOpenMode(view.getPort(), 0);
            int nRet = IPlaySDK.PLAYOpenStream(view.getPort(), null, subStream, 2 * 1024 * 1024);
            return nRet != 0;
        }

        public final void releaseResources(final DahuaCamView view) {
            Async.Start(new WeakRunnable2<DahuaCamView, AsyncStartTask>(view, this) {
                @Override
                public void run(@Nullable DahuaCamView view, @Nullable AsyncStartTask task) {
                    if (task == null) return;
                    if (view != null) {
                        // Undo the start steps reached so far, in reverse order
                        int port;
                        // The cases fall through on purpose: progress 6 also stops the sound, 5
                        // the video, 4 the live handle, 3 the stream and 2 the port, so progress 4
                        // closes the handle, the stream and the port. Progress 0 or 1 only clears
                        // the starting flag.
                        switch (task.progress.get()) {
                            case 6:
                                port = view.getPort();
                                if (task.playSound && port != 0) {
                                    task.StopSound(port);
                                }
                            case 5:
                                port = view.getPort();
                                if (port != 0) {
                                    task.StopVideo(port);
                                }
                            case 4: {
                                long handle = view.getStreamHandle();
                                if (handle != 0) {
                                    task.CloseStreamHandle(handle);
                                    view.setStreamHandle(0);
                                }
                            }
                            case 3:
                                port = view.getPort();
                                if (port != 0) task.CloseStream(port);
                            case 2:
                                port = view.getPort();
                                if (port != 0) {
                                    task.ReleasePort(port);
                                    view.setPort(0);
                                }
                        }

                        view.setStarting(false);
                    }
                    task.finished.set(true);
                    task.dispose();
                }
            });
        }

        public boolean PlaySound(DahuaCamView view) {
            return this.playSound && view != null && !this.isCancelled() &&
                    IPlaySDK.PLAYPlaySoundShare(view.getPort()) != 0;
        }

        public boolean PlayVideo(DahuaCamView view) {
            return view != null && !this.isCancelled() &&
                    IPlaySDK.PLAYPlay(view.getPort(), (Surface) null) != 0;
        }

        public boolean ReleasePort(int port) {
            return IPlaySDK.PLAYReleasePort(port) == 0;
        }

        public boolean StopSound(int port) {
            return IPlaySDK.PLAYStopSoundShare(port) == 0;
        }

        public boolean StopVideo(int port) {
            return IPlaySDK.PLAYStop(port) == 0;
        }

        /**
         * Stores the current stream volume in the view and stops the sound again while muted
         */
        public void SetVolume(DahuaCamView view) {
            if (view == null || this.isCancelled() || !this.playSound) return;

            view.setCurrentVolume(AudioUtil.GetAudioStreamVolume(AudioManager.STREAM_MUSIC));
            if (view.isMuted()) {
                IPlaySDK.PLAYStopSoundShare(view.getPort());
            }
        }

        @Override
        public void dispose() {
            if (!this.isCancelled() && this.isRunning()) {
                this.cancel(false);
            } else {
                if (this.cancelled.get() == this.finished.get()) {
                    if (this.finished.get() && this.finished.get())
                        super.dispose();
                }
            }
        }

        /**
         * Assigns a free play port to the view, if none is set.
         */
        public final boolean ensurePort(DahuaCamView view) {
            if (view != null && !this.isCancelled()) {
                if (view.getPort() == 0)
                    view.setPort(IPlaySDK.PLAYGetFreePort());
                return view.getPort() != 0;
            }
            return false;
        }

        @Override
        public final void onCancelled() {
            // Cancellation always undoes the steps reached, through the same path as a failed run.
            this.cancelled.set(true);
            this.releaseResources(this.getReference());
            super.onCancelled();
        }

        @Override
        public boolean initialize(@Nullable DahuaCamView view) {
            return super.initialize(view);
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Each published step increments progress, which releaseResources and runOnMainThread
            // read to know how far the start got.
            this.progress.incrementAndGet();
            Thread.yield();
        }

        @Override
        public boolean runInBackground(@Nullable DahuaCamView view, @NonNull Integer... params) {
            int subStream = params.length == 1 ? MiscUtil.GetValueOrDefault(params[0], 3) : 3;

            try {
                if (view != null && view.getLoginHandle() != 0) {
                    this.publishProgress();
                    if (this.ensurePort(view)) {
                        this.publishProgress();
                        if (this.OpenStream(view, subStream)) {
                            this.publishProgress();
                            if (this.GetStreamHandle(view, subStream)) {
                                this.publishProgress();
                                if (this.PlayVideo(view)) {
                                    this.publishProgress();

                                    if (this.PlaySound(view)) {
                                        this.SetVolume(view);
                                    }

                                    this.publishProgress();
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable exc) {
                if (ApplicationContextProvider.IsDebugable()) {
                    exc.printStackTrace();
                    this.cancel(false);
                }
            }
            // Every path that does not return true cancels the task, which releases what was
            // opened.
            this.cancel(false);
            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable DahuaCamView view) {
            // All 6 steps must be counted and the task must not be cancelled; otherwise
            // releaseResources undoes what was opened, and on success the live data is routed to
            // the port.
            if (!result || this.getProgress() != 6 || this.isCancelled() || view == null) {
                if (view != null)
                    this.releaseResources(view);
            } else {
                view.setDataCallback();
                this.finished.set(true);
            }
        }
    }

    /**
     * OpenStream reads this callback, so it must be set before each start, and stop() disposes and
     * clears it.
     */
    public final void setIvsCallback(@Nullable PlaySdk.IVSCallback ivsCallback) {
        this.ivsCallback = ivsCallback;
    }
}
