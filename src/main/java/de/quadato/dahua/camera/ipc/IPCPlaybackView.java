/*
 * Plays back a recorded time range from a network camera inside a zoomable image view. start()
 * opens a play-SDK port through initPlayer, then a PlayTask on a background executor logs in if
 * needed and asks the network SDK for playback by time. DataCallback feeds the received stream
 * into that port, and DisplayCallback turns each decoded I420 frame into a Bitmap that setBitmap
 * shows on the UI thread. The port, the playback handle, starting and isPlaying are shared by
 * these paths; setPeriod must run before start, and stop releases the handle, the port and the
 * display callback. getTime derives the position from the on-screen time and ends playback once it
 * comes within a second of the end time.
 */
package de.quadato.dahua.camera.ipc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_TIME;
import com.company.PlaySDK.IPlaySDK;
import com.company.PlaySDK.IPlaySDKCallBack;
import com.obnonor.ffmpeg.FfmpegChangeDataFormat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.util.AudioUtil;
import de.quadato.common.views.camviews.ScalableCameraView;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DahuaTime;
import de.quadato.dahua.sdk.NetSDK;
import de.quadato.dahua.sdk.PlaySdk;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import me.drakeet.support.toast.ToastCompat;

/**
 * Zoom and reset delegate to ScalableCameraView, while playback, speed and audio go through the
 * two SDKs.
 */
public class IPCPlaybackView
        extends ScalableCameraView
        implements CamView.Playback, CamView.Playback.SpeedControl, CamView.Audio, CamView.Scalable, CamView.Scalable.Translatable, CamView.Scalable.Controllable {
    private static final float SCALE_EPSILON = 0.0005F;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int CLICK = 3;
    private static final String TAG = IPCPlaybackView.class.getSimpleName();
    /**
     * Playback session handle from PlayBackByTimeEx; 0 means no session, and pause, resume and
     * togglePause do nothing while it is 0.
     */
    private long handle = 0;
    /**
     * True from invokeCamRequestStart until the first picture, a failure, the end or stop; start()
     * is ignored while set, and PlayTask discards a session whose result arrives after it was
     * cleared.
     */
    private boolean starting;
    /**
     * Play-SDK port; 0 means none is open, and getTime, playFaster and playSlower return early on
     * 0.
     */
    private int port;
    private float volume;
    private boolean isMute;
    private boolean paused;
    /**
     * Lets setBitmap raise the first-picture event only once after each start request.
     */
    private boolean firstPicReceived;
    private DahuaTime startTime;
    private DahuaTime endTime;
    private Point viewSize;
    private Point videoSize;
    private final AtomicBoolean ended = new AtomicBoolean(false);
    private EndedCallback endedCallback;
    /**
     * Last computed position in epoch milliseconds; start clears it so getTime returns null until
     * the first on-screen time is read.
     */
    private final NullableLong currentTime = new NullableLong();
    /**
     * Shift from the first on-screen time to the requested start, added to every later reading.
     * Example: start 10:00:00, first reading 10:00:03 gives -3 s, so a later 10:00:13 maps to
     * 10:00:10.
     */
    private TimeSpan osdOffset = null;
    private DisplayCallback displayCallback;

    /**
     * PlayTask passes channel to PlayBackByTimeEx and stream to SetDeviceMode; set both before
     * start.
     */
    public int channel = 0;
    public int stream = 0;

    public IPCPlaybackView(Context context) {
        this(context, null);
        // Only this constructor fills the parent; the attribute-based constructors keep the layout
        // params given by the inflater.
        ViewGroup.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    public IPCPlaybackView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IPCPlaybackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    /**
     * Returns true only if every step works: free port, stream mode, open with a buffer of
     * 1024*1024*2 = 2,097,152 bytes, display callback, play, and shared sound unless muted. Each
     * failing step closes what it opened, and the finally block releases the port and sets it to
     * 0.
     */
    private boolean initPlayer()
    {
        boolean result = true;
        try
        {
            port = IPlaySDK.PLAYGetFreePort();

            if (port != 0)
            {
                IPlaySDK.PLAYSetStreamOpenMode(port, 1);

                IPlaySDK.PLAYSetDecodeThreadNum(port, 4);

                result = IPlaySDK.PLAYOpenStream(port, null, 0, 1024 * 1024 * 2) != 0;

                if (result)
                {
                    // Disposes any earlier display callback before a new one is installed for this
                    // port.
                    if (displayCallback != null)
                    {
                        displayCallback.dispose();
                        displayCallback = null;
                    }
                    displayCallback = new DisplayCallback(this);
                    IPlaySDK.PLAYSetDisplayCallBack(port, displayCallback, 0);
                    // No surface is given; frames reach the screen only as bitmaps through the
                    // display callback.
                    result = IPlaySDK.PLAYPlay(port, (Surface) null) != 0;

                    if (result == false)
                        IPlaySDK.PLAYCloseStream(port);
                }

                // Start audio output unless muted
                if (result && !isMute)
                {
                    result = IPlaySDK.PLAYPlaySoundShare(port) != 0;

                    if (result == false)
                    {
                        IPlaySDK.PLAYStop(port);

                        IPlaySDK.PLAYCloseStream(port);
                    }
                }
            }
            else
                result = false;
            return result;
        }
        finally {
            // Runs on every exit, including a thrown SDK error, so a failed init never keeps a
            // port.
            if(!result && port != 0)
            {
                IPlaySDK.PLAYReleasePort(port);
                port = 0;
            }
        }
    }

    /**
     * Marks the view ended and not starting or playing, then posts the listener call with true
     * onto the view's thread.
     */
    private void invokeEndedCallback()
    {
        ended.set(true);
        starting = false;
        isPlaying = false;
        postSafe(new WeakRunnable<IPCPlaybackView>(this) {
            @Override
            public void run(@NonNull IPCPlaybackView view) {
                if (view.endedCallback != null)
                    view.endedCallback.onPlaybackEnded(true);
            }
        });
    }

    /**
     * A long plus a present flag; getValue returns null while absent, and the synchronized methods
     * change flag and value together.
     */
    public static class NullableLong
    {
        public final AtomicBoolean present = new AtomicBoolean(false);
        public final AtomicLong value = new AtomicLong(0);
        public NullableLong(){
            this(null);
        }

        public NullableLong(Long value)
        {
            if (value != null)
            {
                this.present.set(true);
                this.value.set(value);
            }
        }

        public synchronized boolean isPresent()
        {
            return this.present.get();
        }

        public synchronized Long getValue()
        {
            if (this.present.get())
                return value.get();
            return null;
        }

        /**
         * Null only clears the flag; the old number stays stored but getValue hides it.
         */
        public synchronized void setValue(Long value)
        {
            if (value == null)
                this.present.set(false);
            else
            {
                this.present.set(true);
                this.value.set(value);
            }
        }
    }

    /**
     * Reads the on-screen time, shifts it by osdOffset and stores it in ms. When ms + 1000 >= end
     * ms the playback counts as ended, e.g. end 10:30:00.000 and time 10:29:59.200 give diff 200,
     * so the ended callback fires and stop() runs. Returns the last known position even when this
     * read yields null.
     */
    @Override
    public TimeSpan getTime()
    {
        if (port != 0)
        {
            DahuaTime time = DahuaSdk.GetOSDtime(port);

            if (time != null)
            {
                if (osdOffset == null)
                {
                    // Fixed by the first successful reading after each start, since start() resets
                    // it to null.
                    osdOffset = time.substract(startTime).negate();
                }

                time = time.add(osdOffset);

                long ms = time.toDate().getTime();

                long diff = (ms + 1000) - endTime.toDate().getTime();

                if (diff >= 0)
                {
                    Log.i(TAG, "Assuming ended, due to current time ("+time.toString()+") is after " + endTime.toString());

                    ended.set(true);
                    invokeEndedCallback();
                    stop();
                }
                // Stored even after stop, so the final position is still returned below.
                currentTime.setValue(ms);
            }

            if (currentTime.isPresent())
            {
                return TimeSpan.FromMilliseconds(currentTime.getValue());
            }
        }

        return null;
    }

    @Override
    public boolean canControlSpeed() {
        return true;
    }

    @Override
    public boolean canPTZTour() {
        return false;
    }

    @Override
    public void invokeCamConnectFailed()
    {
        starting = false;
        isPlaying = false;
        super.invokeCamConnectFailed();
    }

    @Override
    public void invokeCamFirstPictureReceived()
    {
        starting = false;
        firstPicReceived = true;
        super.invokeCamFirstPictureReceived();
    }

    @Override
    public void invokeCamLoginFailed()
    {
        starting = false;
        isPlaying = false;
        super.invokeCamLoginFailed();
    }

    @Override
    public void invokeCamRequestStart()
    {
        starting = true;
        firstPicReceived = false;
        super.invokeCamRequestStart();
    }

    /**
     * While playing, the flag is set only if the SDK stops shared sound; otherwise the flag alone
     * makes initPlayer skip sound on the next start.
     */
    @Override
    public void mute() {
        if (isPlaying)
        {
            if (IPlaySDK.PLAYStopSoundShare(port) != 0)
                isMute = true;
        }
        else
        {
            isMute =  true;
        }
    }

    /**
     * PLAYPause with 1 pauses and with 0 resumes; paused changes only when the SDK reports
     * success.
     */
    @Override
    public void pause() {
        if (handle != 0 && isPlaying)
        {
            if (!paused)
            {
                if (IPlaySDK.PLAYPause(port, (short) 1) != 0)
                    paused = true;
            }
        }
    }

    @Override
    public void resume() {
        if (handle != 0 && isPlaying)
        {
            if (paused)
            {
                if (IPlaySDK.PLAYPause(port, (short) 0) != 0)
                    paused = false;
            }
        }
    }

    /**
     * While playing, restarts from the new time of day on startTime's date; while stopped, only
     * moves startTime for the next start.
     */
    @Override
    @Deprecated
    public void seek(TimeSpan to) {
        if (isPlaying)
        {
            stop();
            paused = false;
            startTime.setTimeOfDay(to);
            start();
        }
        else if (startTime != null)
        {
            startTime.setTimeOfDay(to);
        }
    }

    /**
     * End may be null only while playing, in which case the previous endTime stays; otherwise it
     * throws.
     */
    public void setPeriod(@NonNull NET_TIME start, @Nullable NET_TIME end) {

        if (start == null)
            throw new IllegalArgumentException("start");

        startTime = new DahuaTime(start);

        Log.i(TAG, "Start: " + startTime.toString());

        if (end == null && !isPlaying)
            throw new RuntimeException("endtime missing");

        if (end != null)
        {
            endTime = new DahuaTime(end);
            Log.i(TAG, "End: " + endTime.toString());
        }
    }

    /**
     * Volume 0..1 is scaled to 0..127, e.g. 0.5 gives round(63.5) = 64; the stored value is
     * applied only while playing.
     */
    @Override
    public void setVolume(float volume) {
        this.volume = volume;

        if (isPlaying)
        {
            PlaySdk.SetVolume(port, Math.round(volume * 127));
        }
    }

    /**
     * Requires startTime; does nothing when detached or already starting. Resets ended, position,
     * pause and offset, then hands startTime and endTime to PlayTask as its two parameters.
     */
    @Override
    @UiThread
    public void start() {

        if (startTime == null)
            throw new RuntimeException("Starttime not set");

        if (isAttached() && !starting)
        {
            invokeCamRequestStart();

            if (initPlayer())
            {
                ended.set(false);
                currentTime.setValue(null);
                paused = false;
                osdOffset = null;
                new PlayTask(this).executeOnExecutor(Executors.ASYNC_EXECUTOR, startTime, endTime);
            }
            else
            {
                invokeCamConnectFailed();
            }
        }
    }

    /**
     * Stops the network playback first so no more data enters the port, then stops, closes, clears
     * and releases the port and disposes the display callback. Each part checks for 0 or null, so
     * repeated calls do nothing further.
     */
    @Override
    public void stop() {

        if (handle != 0)
        {
            INetSDK.StopPlayBack(handle);
            handle = 0;
        }
        if (port != 0)
        {
            IPlaySDK.PLAYStop(port);
            IPlaySDK.PLAYStopSoundShare(port);
            IPlaySDK.PLAYStop(port);
            IPlaySDK.PLAYCloseStream(port);
            IPlaySDK.PLAYResetBuffer(port, 1);
            IPlaySDK.PLAYResetBuffer(port, 2);
            IPlaySDK.PLAYResetBuffer(port, 3);
            IPlaySDK.PLAYReleasePort(port);
            port = 0;
        }
        if (displayCallback != null)
        {
            displayCallback.dispose();
            displayCallback = null;
        }
        starting = false;
        isPlaying = false;
    }

    /**
     * Returns the resulting state, which stays unchanged if the SDK call fails.
     */
    @Override
    public boolean toggleMute() {
        if (isMuted())
            unMute();
        else
            mute();

        return isMuted();
    }

    @Override
    public void togglePause() {
        if (handle != 0 && isPlaying)
        {
            if (paused)
                resume();
            else
                pause();
        }
    }

    /**
     * While playing, restores shared sound and sets the SDK volume from the device music stream
     * volume times 127, not from the stored volume; the flag clears only if both succeed. The
     * view's context must be an Activity.
     */
    @Override
    public void unMute() {
        if (isMute)
        {
            if (isPlaying)
            {
                if (IPlaySDK.PLAYPlaySoundShare(port) != 0)
                {
                    if (PlaySdk.SetVolume(port, Math.round(AudioUtil.GetAudioStreamVolume((Activity) getContext(), AudioManager.STREAM_MUSIC) * 127)))
                    {
                        isMute = false;
                    }
                }
            }
            else
                isMute =  false;
        }
    }

    /**
     * Receives decoded frames from the play SDK, converts them from I420 to a Bitmap and passes
     * them to the view; frames are dropped when getReference returns null.
     */
    public static class DisplayCallback
            extends DisposableCallback<IPCPlaybackView>
            implements IPlaySDKCallBack.fDisplayCBFun {
        public Bitmap bitmap;

        public DisplayCallback(IPCPlaybackView view) {
            super(view);
        }

        @Override
        public void invoke(int nPort, byte[] pBuf, int nType, int nWidth, int nHeight, int param1, int param2, long time) {

            IPCPlaybackView view = getReference();
            if (view != null)
            {
                try
                {
                    bitmap = FfmpegChangeDataFormat.Decode_I420ToRGB(pBuf, nWidth, nHeight);
                }
                catch (OutOfMemoryError oom)
                {
                    if (bitmap != null && !bitmap.isRecycled())
                    {
                        bitmap = null;
                        ApplicationContextProvider.gc();
                    }
                }
                catch (Throwable throwable) { }

                if (bitmap != null)
                {
                    IPCPlaybackView.showBitmap(view, bitmap);
                }
            }
        }
    }

    @Override
    public TimeSpan getDuration() {
        // Requires setPeriod to have set both times.
        return TimeSpan.FromDates(startTime.toDate(), endTime.toDate());
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public boolean hasEnded() {
        return ended.get();
    }

    @Override
    public boolean isMuted() {
        return isMute;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean playFaster() {
        // False when no port is open or the SDK refuses the change.
        return port != 0 && IPlaySDK.PLAYFast(port) != 0;
    }

    @Override
    public boolean playSlower() {
        return port != 0 && IPlaySDK.PLAYSlow(port) != 0;
    }

    @Override
    public void resetZoom() {
        super.resetScale();
    }

    @Override
    public void setEndedCallback(EndedCallback callback) {
        this.endedCallback = callback;
    }

    @Override
    public void setZoom(@FloatRange(from = 1.0) float zoomLevel) {
        super.setZoom(zoomLevel);
    }

    /**
     * Runs on the UI thread and shows frames only while isPlaying, so frames decoded before
     * PlayTask marks playing or after stop are dropped; the first frame shown raises the
     * first-picture event.
     */
    private void setBitmap(final Bitmap bitmapCopy) {
        ApplicationContextProvider.EnsureUiThread(new WeakRunnable<IPCPlaybackView>(IPCPlaybackView.this) {
            @Override
            public void run(@NonNull IPCPlaybackView view) {
                if (view.isPlaying)
                {
                    view.setImageDrawable(new BitmapDrawable(view.getResources(), bitmapCopy));
                    if (!isFirstPicReceived(view))
                        view.invokeCamFirstPictureReceived();
                }
            }
        });
    }

    /**
     * The background part logs in if needed and requests playback of the range; the main-thread
     * part keeps the session or cleans up. Parameters must be exactly start and end.
     */
    public static class PlayTask extends SimpleAsyncTask<IPCPlaybackView, DahuaTime>
    {
        public PlayTask(IPCPlaybackView reference)
        {
            super(reference);
        }

        public long handle = 0;

        public int errorCode = 0;

        @Override
        public boolean runInBackground(@Nullable IPCPlaybackView reference, @NonNull DahuaTime... params) {

            if (reference != null && params.length == 2 && reference.port != 0)
            {
                DahuaLogin login = (DahuaLogin) DahuaSdk.GetLogin();

                if (login != null && !login.isLoggedIn())
                    login.logIn();

                if (login != null && login.getLoginHandle() != null)
                {
                    // Playback is requested only if setting the device mode for the chosen stream
                    // succeeds.
                    if (INetSDK.SetDeviceMode(login.getLoginHandle(), 8, reference.stream))
                    {

                        // Bound to the port open at this moment, so data keeps going to it.
                        DataCallback callback = new DataCallback(reference.port);
                        PlaybackCallback pbCallback = new PlaybackCallback();

                        handle = INetSDK.PlayBackByTimeEx(login.getLoginHandle(), reference.channel, params[0], params[1], pbCallback, callback);

                        if (handle == 0)
                        {
                            errorCode = INetSDK.GetLastError();
                        }
                        else
                        {
                            // Played time and buffers are reset before data arrives, then the
                            // display is refreshed.
                            IPlaySDK.PLAYSetPlayedTimeEx(reference.port, 0);
                            IPlaySDK.PLAYResetBuffer(reference.port, 3);
                            IPlaySDK.PLAYResetBuffer(reference.port, 1);

                            if (reference.isMute)
                                reference.mute();

                            IPlaySDK.PLAYRefreshPlay(reference.port);
                        }
                    }
                }
                return handle != 0;
            }

            return false;
        }

        /**
         * If the view stopped starting meanwhile, the new session is ended. On success it stores
         * the handle, marks playing, reports connection and refreshes once more after 500 ms. On
         * failure it shows the SDK error, stops, which releases the port, and reports failure.
         */
        @Override
        public void runOnMainThread(boolean result, @Nullable IPCPlaybackView reference) {
            if (reference != null)
            {
                if (result && !isStarting(reference))
                    INetSDK.StopPlayBack(handle);
                else if (result)
                {
                    reference.handle = handle;
                    reference.isPlaying = true;
                    reference.invokeCamConnectSuccess();
                    reference.postSafeDelayed(new WeakRunnable<IPCPlaybackView>(reference) {
                        @Override
                        public void run(@NonNull IPCPlaybackView ref) {
                            if (ref.port != 0 && ref.isPlaying)
                                IPlaySDK.PLAYRefreshPlay(ref.port);

                        }
                    }, 500);
                }
                else
                {
                    if (ApplicationContextProvider.IsDebugable())
                    {
                        Log.e(getLogTag(), "PlayBackByTimeEx Errorcode=" + errorCode +"; " + NetSDK.GetLastErrorString());
                    }
                    ToastCompat.makeText(reference.getContext(), NetSDK.GetLastErrorString(errorCode), Toast.LENGTH_LONG).show();
                    reference.stop();
                    reference.invokeCamConnectFailed();
                }
            }
        }

        /**
         * The task runs only while the view is attached and still starting.
         */
        @Override
        public boolean initialize(@Nullable IPCPlaybackView reference) {
            return reference != null && reference.isAttached() && isStarting(reference);
        }
    }

    /**
     * Forwards only data type 0 to the port, using the array length, and returns 1 for every call.
     */
    public static class DataCallback implements NetSDK.DataCallback
    {
        public final int port;
        public DataCallback(int port)
        {
            this.port = port;
        }

        @Override
        public int invoke(long realhandle, int datatype, byte[] buffer, int bufsize) {
            if(datatype == 0)
                IPlaySDK.PLAYInputData(port, buffer, buffer.length);

            return 1;
        }
    }

    /**
     * Progress reports are ignored; the position comes from getTime instead.
     */
    public static class PlaybackCallback extends NetSDK.PlayBackCallback
    {
        @Override
        public void invoke(long realHandle, int dataType, int currPosition) {
        }
    }

    /**
     * Static accessors to view state; the task and callbacks above use isStarting, showBitmap,
     * isFirstPicReceived and getLogTag.
     */
    public static boolean getMuteFlag(IPCPlaybackView view) {
        return view.isMute;
    }

    public static int getPort(IPCPlaybackView view) {
        return view.port;
    }

    public static boolean isStarting(IPCPlaybackView view) {
        return view.starting;
    }

    public static void setHandle(IPCPlaybackView view, long handle) {
        view.handle = handle;
    }

    public static void showBitmap(IPCPlaybackView view, Bitmap bitmap) {
        view.setBitmap(bitmap);
    }

    public static String getLogTag() {
        return TAG;
    }

    public static EndedCallback getEndedCallback(IPCPlaybackView view) {
        return view.endedCallback;
    }

    public static boolean isFirstPicReceived(IPCPlaybackView view) {
        return view.firstPicReceived;
    }
}
