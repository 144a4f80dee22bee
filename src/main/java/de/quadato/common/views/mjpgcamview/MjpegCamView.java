/*
 * Shows a live MJPEG camera stream in a scalable view. start() opens a connection through Mjpeg
 * with success and failure subscriptions; on success a MjpegViewThread gets the stream reader,
 * runs its read loop on a shared executor and pushes decoded frames into a DoubleBuffer. A
 * Timer-driven RenderTask posts message 1 to a main-looper handler 20 or 25 times a second, and
 * HandlerCallback takes the newest frame from the buffer and sets it as the image. The view and
 * its reader thread hold the same AtomicBoolean flags, so a change on either side is seen by the
 * other. stop() and onDetach() tear this down in a fixed order: cancel the connection, stop
 * presenting, empty the buffer, stop the renderer, then dispose the thread.
 */
package de.quadato.common.views.mjpgcamview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.threading.executors.ExecutorServiceFactory;
import de.quadato.common.threading.executors.ExecutorServices;
import de.quadato.common.threading.weak.WeakHandler;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.WeakTimerTask;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.mjpg.BlockedFrameException;
import de.quadato.common.types.mjpg.Mjpeg;
import de.quadato.common.types.mjpg.MjpgStreamReader;
import de.quadato.common.types.mjpg.Reuseable;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.camviews.ScalableCameraView;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public abstract class MjpegCamView
        extends ScalableCameraView
        implements CamView,
        CamView.Init,
        CamView.Scalable.Allow {
    @Keep
    private static final String TAG = MjpegCamView.class.getSimpleName();
    @Keep
    private static final String RENDERER_THREAD_NAME = TAG + "-Render";
    @Keep
    private static final String READER_THREAD_NAME = TAG + "-Reader";
    /**
     * Gates both DoubleBuffer.push and RenderTask, so no frames are stored or shown while it is
     * false. It is cleared by stop() and during a channel switch.
     */
    @Keep
    private final AtomicBoolean shouldPresent;
    /**
     * True from a successful channel switch until the next first picture; while it is set, the
     * connect-success notice is held back and sent from invokeFirstPictureReceivedInternal
     * instead.
     */
    @Keep
    private final AtomicBoolean isSwitching;
    /**
     * Written by the reader thread from evaluateMultiChannel when a reader is attached, and
     * cleared by stopThread; isMultiChannel ANDs it with the superclass answer.
     */
    @Keep
    private final AtomicBoolean canSwitch;
    /**
     * One instance for the whole life of the view: reset on stop, disposed on detach, and reused
     * after a later onAttach.
     */
    @Keep
    private final DoubleBuffer buffer;
    /**
     * Set when the renderer starts and cleared by HandlerCallback once it shows the first frame
     * after that.
     */
    @Keep
    private boolean showTime = false;
    @Keep
    public String address;
    @Keep
    public boolean isDahuaIPC;
    @Keep
    public String user;
    @Keep
    public String password;
    @Keep
    public MjpegViewThread thread;
    /**
     * Handle returned by Mjpeg.open; cancelled before each new start and on stop so an old
     * connection cannot deliver into a new thread.
     */
    private ICancelable cancelable;

    private HandlerCallback handlerCallback;
    private Timer timer;
    @Keep
    private RenderTask renderTask;
    @Keep
    public long startTime;
    @Keep
    private ConnectSuccessSubscription connectSuccessSubscription;
    @Keep
    private ConnectFailedSubscription connectFailedSubscription;
    /**
     * Main-looper handler read by RenderTask on the timer thread; RenderTask posts nothing while
     * it is null after onDetach.
     */
    @Keep
    private WeakHandler handler;
    /**
     * Read by the reader thread at dispose and copied into the Reuseable's keep-open setting
     * before the reader is closed; a connect failure resets it to false.
     */
    @Keep
    private final AtomicBoolean keepStreaming;

    @Keep
    public MjpegCamView(@NonNull final Context context) {
        super(context);
        setLayoutParams(new WindowManager.LayoutParams(
           WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        shouldPresent = new AtomicBoolean(true);
        isSwitching = new AtomicBoolean(false);
        canSwitch = new AtomicBoolean(false);
        keepStreaming = new AtomicBoolean(false);
        // Built before the callback because HandlerCallback keeps this same buffer.
        buffer = new DoubleBuffer(shouldPresent);
        handlerCallback = new HandlerCallback(this, buffer);
        // Bound to the main looper so setImageBitmap in HandlerCallback runs on the UI thread.
        handler = new WeakHandler(Looper.getMainLooper(), handlerCallback);
    }

    @Keep
    public MjpegCamView(@NonNull final Context context, @NonNull final AttributeSet attrs) {
        // The attribute set is not read; construction is the same as with a context alone.
        this(context);
    }

    public MjpegCamView(@NonNull final Context context, final boolean allowScale)
    {
        this(context);
        if (!allowScale) {
            // Caps the zoom at 1f when scaling is not allowed.
            this.setMaxZoom(1f);
        }
    }

    /**
     * Clears the switching flag so a later connect is reported at once, clears the view, and then
     * notifies listeners of the failure.
     */
    @CallSuper @Keep
    private void invokeConnectFailedInternal() {
        isSwitching.set(false);
        clear();
        super.invokeCamConnectFailed();
    }

    /**
     * While a switch is in progress, success is held back here and reported when the first picture
     * of the new channel arrives.
     */
    @CallSuper @Keep
    private void invokeConnectSuccessInternal() {
        // Notify listeners through superclass method
        if (!isSwitching.get()) {
            super.invokeCamConnectSuccess();
        }
    }

    /**
     * Marks the view as playing and starts the render timer. A connect success held back during a
     * switch is sent before first-picture, and only then is the flag cleared.
     */
    @CallSuper @Keep
    private void invokeFirstPictureReceivedInternal() {
        isPlaying = true;
        startRenderer();

        if (isSwitching.get()) {
            super.invokeCamConnectSuccess();
            isSwitching.set(false);
        }

        super.invokeCamFirstPictureReceived();
    }

    /**
     * Stops any earlier timer first so only one RenderTask ever posts. Period example: rate 25
     * gives 1000/25 = 40 ms, and P2P rate 20 gives 50 ms; the first tick also waits one period.
     */
    @Keep
    private void startRenderer() {
        stopRenderer();
        showTime = true;
        shouldPresent.set(true);
        timer = new Timer(TAG + RENDERER_THREAD_NAME, true);
        renderTask = new RenderTask(this, shouldPresent);
        final int rate = ProfilesManager.IsP2P() ? 20 : 25;
        final int timeout = 1000 / rate;
        timer.scheduleAtFixedRate(renderTask, timeout, timeout);
    }

    /**
     * Cancel then purge drops the task from the timer's queue; the task is also disposed and the
     * fields are nulled so start can build fresh ones.
     */
    @Keep
    private void stopRenderer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (renderTask != null) {
            renderTask.dispose();
            renderTask = null;
        }
    }

    /**
     * Runs onFirstPictureReceived through ensureUiThread, holding the view only through a
     * WeakRunnable.
     */
    @Override @Keep
    public void invokeCamFirstPictureReceived() {
        ensureUiThread(new WeakRunnable<MjpegCamView>(this) {
            public void run(@NonNull MjpegCamView reference) {
                onFirstPictureReceived(reference);
            }
        });
    }

    @Override
    @Keep
    public void invokeCamRequestStart()
    {
        // Stamped before listeners are told, so it marks when the request began.
        startTime = System.currentTimeMillis();
        super.invokeCamRequestStart();
    }

    /**
     * Rebuilds the callback and handler that onDetach nulled, so a detached view can be attached
     * again.
     */
    @Keep
    @CallSuper
    public void onAttach()
    {
        super.onAttach();
        if (handlerCallback == null) {
            handlerCallback = new HandlerCallback(this, buffer);
        }
        if (handler == null) {
            handler = new WeakHandler(Looper.getMainLooper(), handlerCallback);
        }
    }

    /**
     * stop() runs first so the reader thread and the renderer stop touching the buffer before
     * dispose recycles its bitmaps; renderTask is usually null by then, because stop() already ran
     * stopRenderer.
     */
    @CallSuper @Keep
    public void onDetach() {
        stop();
        if (buffer != null) {
            buffer.dispose();
        }

        if (renderTask != null) {
            renderTask.dispose();
            renderTask = null;
        }

        if (handlerCallback != null) {
            handlerCallback.dispose();
            handlerCallback = null;
        }

        if (handler != null) {
            handler.dispose();
            handler = null;
        }

        super.onDetach();
    }

    @Override
    @Keep
    public void onInit(@NonNull String address, int port, String user, String password, Object custom)
    {
        this.address = address;
        this.user = user;
        this.password = password;
        if (custom instanceof Boolean) {
            this.isDahuaIPC = ((Boolean) custom).booleanValue();
        }
    }

    /**
     * Synchronized with stop(). It announces the request first, then drops any earlier connection,
     * thread and failure subscription before building new ones.
     */
    @Keep
    public synchronized void start()
    {
        invokeCamRequestStart();
        // Defensive - tear down any existing connection or thread
        if (cancelable != null) {
            cancelable.cancel();
            cancelable = null;
        }
        if (thread != null) {
            thread.dispose();
            thread = null;
        }
        if (connectFailedSubscription != null) {
            connectFailedSubscription.dispose();
            connectFailedSubscription = null;
        }

        // With no address it reports failure straight to camEventCallback, without ensureUiThread,
        // and opens nothing.
        if (StringUtil.IsNullOrEmpty(address)) {
            if (camEventCallback != null)
            {
                camEventCallback.onCamConnectFailed();
            }
            return;
        }

        // A new thread for each start; the success subscription holds this exact thread, so a
        // reader is only ever attached to the thread that asked for it.
        thread = createThread();
        connectFailedSubscription = new ConnectFailedSubscription(this);
        connectSuccessSubscription = new ConnectSuccessSubscription(thread);

        // Builds a connection for the active user and Dahua flag, with credentials and the
        // Connection: close header, then opens it with a 20 second timeout; success hands a
        // MjpgStreamReader to the success subscription, and failure hands a Throwable to the
        // failure one.
        cancelable = Mjpeg
           .newInstance(ProfilesManager.GetActiveUser(), isDahuaIPC)
           .setCredential(user, password)
           .sendConnectionCloseHeader()
           .open(address, connectSuccessSubscription, connectFailedSubscription, TimeSpan.FromSeconds(20));
    }

    /**
     * Override point so subclasses can supply a MjpegViewThread subclass, for example one that
     * overrides evaluateMultiChannel.
     */
    @NonNull
    public MjpegViewThread createThread()
    {
        return new MjpegViewThread(this);
    }

    /**
     * Order matters: the connection is cancelled, then presenting is turned off before the buffer
     * is reset so pushes stop, then the renderer stops, and last the thread is disposed, which
     * closes its reader.
     */
    @Keep
    public synchronized void stop()
    {
        isPlaying = false;
        if (cancelable != null) {
            cancelable.cancel();
            cancelable = null;
        }

        shouldPresent.set(false);
        buffer.reset();

        stopRenderer();
        clear();

        if (thread != null) {
            thread.dispose();
            thread = null;
        }

        if (connectFailedSubscription != null) {
            connectFailedSubscription.dispose();
            connectFailedSubscription = null;
        }

        if (connectSuccessSubscription != null) {
            // This subscription only holds a thread reference, so it is dropped here without a
            // dispose call.
            connectSuccessSubscription = null;
        }
    }

    /**
     * Moves the failure notice onto the UI thread; it ends in invokeConnectFailedInternal.
     */
    @CallSuper @Keep
    public void invokeCamConnectFailed() {
        ensureUiThread(new WeakRunnable<MjpegCamView>(this) {
            public void run(@NonNull MjpegCamView reference) {
                onConnectFailed(reference);
            }
        });
    }

    /**
     * Moves the success notice onto the UI thread; it ends in invokeConnectSuccessInternal, which
     * may hold it back during a switch.
     */
    @CallSuper @Keep
    public void invokeCamConnectSuccess() {
        ensureUiThread(new WeakRunnable<MjpegCamView>(this) {
            public void run(@NonNull MjpegCamView reference) {
                onConnectSuccess(reference);
            }
        });
    }

    @Override @Keep
    public void allowScale(boolean value) {
        super.allowScale(value);
    }

    @SuppressWarnings("deprecation")
    public boolean isSwitching() {
        return this.isSwitching.get();
    }

    /**
     * The flag object is shared with the current thread, so a change made before that thread is
     * disposed decides the keep-open value it passes to its Reuseable.
     */
    @Keep
    public void setKeepStreaming(boolean value) {
        this.keepStreaming.set(value);
    }

    /**
     * Runs on the main looper. bitmapSlot is a one-element out parameter that fillLatest fills
     * with the frame to show.
     */
    @SuppressWarnings("WeakerAccess")
    public static class HandlerCallback extends DisposableCallback<MjpegCamView> implements Handler.Callback {
        public final Bitmap [] bitmapSlot = {null};
        public final DoubleBuffer buffer;

        public HandlerCallback(final MjpegCamView referent, final DoubleBuffer buffer) {
            super(referent);
            this.buffer = buffer;
        }

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Message 1 is the render tick from RenderTask; other messages return false so the
            // handler can deal with them elsewhere.
            if (msg.what == 1) {
                final MjpegCamView reference = getReference();
                // fillLatest returns false when the newest frame is the one already shown, so the
                // same bitmap is not set again on every tick.
                if (reference != null && buffer.fillLatest(bitmapSlot)) {
                    if (getShowTime(reference)) {
                        setShowTime(reference, false);
                    }
                    reference.setImageBitmap(bitmapSlot[0]);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Runs on the timer thread and only posts a tick while the view is playing and presenting, so
     * ticks during a stop or a switch do nothing.
     */
    public static class RenderTask extends WeakTimerTask<MjpegCamView> {
        public final AtomicBoolean presentFlag;

        public RenderTask(MjpegCamView referent, final AtomicBoolean flag) {
            super(referent);
            this.presentFlag = flag;
        }

        @Override
        public void run(@NonNull MjpegCamView reference) {
            if (reference.handler != null
               && reference.isPlaying
               && presentFlag.get()) {
                reference.handler.obtainMessage(1).sendToTarget();
            }
        }
    }

    /**
     * Attaches the reader only while the thread is not yet running; attachReader sets running, so
     * a second success for the same thread is ignored.
     */
    public static class ConnectSuccessSubscription
            implements de.quadato.common.threading.Runnable<MjpgStreamReader> {
        public final MjpegViewThread thread;

        public ConnectSuccessSubscription(final MjpegViewThread thread) {
            this.thread = thread;
        }

        @Override
        public void run(@Nullable MjpgStreamReader mjpgStreamReader) {
            if (thread != null && !thread.isRunning() && mjpgStreamReader != null) {
                thread.attachReader(mjpgStreamReader);
            }
        }
    }

    /**
     * Calls onConnectFailed only while the view is still referenced; the Throwable is not
     * inspected.
     */
    public static class ConnectFailedSubscription
            extends DisposableCallback<MjpegCamView>
            implements de.quadato.common.threading.Runnable<Throwable> {
        public ConnectFailedSubscription(final MjpegCamView referent) {
            super(referent);
        }

        @Override
        public void run(@Nullable Throwable throwable) {
            final MjpegCamView reference = getReference();
            if (reference != null) {
                onConnectFailed(reference);
            }
        }
    }

    /**
     * Reads frames in run() on a static executor set to at most one worker. A new instance's loop
     * therefore waits until the previous run() returns, which dispose brings about by stopping the
     * loop and closing the reader.
     */
    @SuppressWarnings("WeakerAccess")
    public static class MjpegViewThread extends DisposableCallback<MjpegCamView> implements Runnable {
        public static final ExecutorService executor;
        // Performance tuning
        private static final int optimalFrameSkip = 12;
        private static final int lowFrameSkip = 2;
        static {
            final ExecutorServiceFactory.Builder builder = ExecutorServices.newBuilder();
            builder.setNamePrefix(getReaderThreadName()).setDaemon(true);
            builder.setMinThreadCount(1).setMaxThreadCount(1);
            builder.setPrivileged(true);
            builder.setPriority(Thread.MAX_PRIORITY / 2);
            executor = builder.build().createExecutorService();
        }

        /**
         * These flags and the buffer are the view's own instances, fetched in the constructor, so
         * writes on either side are seen by the other.
         */
        public final AtomicBoolean present;
        public final DoubleBuffer frameBuffer;
        public final StateObject threadState;
        public final AtomicBoolean keepOpen;
        public final AtomicBoolean switching;
        public final AtomicBoolean multiChannel;
        public Reuseable reusable;
        public MjpgStreamReader reader;

        /**
         * Consecutive read errors; reset by every decoded frame, and at 3 handleException tears
         * the thread down.
         */
        public int errorCount = 0;
        /**
         * The gap between firstPictureTime and lastFrameTime decides whether a failing stream is
         * restarted.
         */
        public long firstPictureTime = 0L;
        public long lastFrameTime = 0L;
        /**
         * Loop condition; it is written from other threads by attachReader and stopThread, hence
         * volatile.
         */
        public volatile boolean running;
        @SuppressWarnings("WeakerAccess")
        public Integer requestedChannel;

        /**
         * Set when the loop starts and after a channel switch; the next non-null frame clears it
         * and reports first picture.
         */
        public final AtomicBoolean firstPicturePending = new AtomicBoolean(false);
        /**
         * Makes dispose run only once, even when reached from both the loop and a caller.
         */
        public final AtomicBoolean disposed = new AtomicBoolean(false);

        @SuppressWarnings("WeakerAccess")
        @Keep
        public MjpegViewThread(final MjpegCamView referent) {
            super(referent);
            switching = getIsSwitching(referent);
            multiChannel = getCanSwitch(referent);
            present = getShouldPresent(referent);
            keepOpen = getKeepStreaming(referent);
            frameBuffer = getBuffer(referent);
            threadState = new StateObject();
        }

        /**
         * Null frames are ignored and leave errorCount unchanged. First-picture is reported even
         * while presenting is off, but the frame is stored only while it is on.
         */
        public final void dispatchBitmap(@Nullable final Bitmap i)
        {
            if (i != null) {
                errorCount = 0;
                if (firstPicturePending.get()) {
                    firstPictureTime = System.currentTimeMillis();
                    dispatchCamViewFirstPictureReceived();
                }

                if (present.get()) {
                    lastFrameTime = System.currentTimeMillis();
                    frameBuffer.push(i);
                }
            }
        }

        /**
         * Restores the shared flags to their idle values so the view is not left in a switching or
         * non-presenting state, reports the failure, then disposes this thread.
         */
        public void dispatchCamViewConnectFailed()
        {
            present.set(true);
            requestedChannel = null;
            keepOpen.set(false);
            switching.set(false);
            final MjpegCamView reference = getReference();
            if (reference != null)
            {
                reference.invokeCamConnectFailed();
            }

            dispose();
        }

        @Keep
        public void dispatchCamViewConnectSuccess()
        {
            final MjpegCamView reference = getReference();
            if (reference != null)
            {
                // invokeCamConnectSuccess itself posts through ensureUiThread, so this notice goes
                // through that step twice.
                reference.ensureUiThread(() -> reference.invokeCamConnectSuccess());
            }
        }

        @Keep
        public void dispatchCamViewFirstPictureReceived()
        {
            firstPicturePending.set(false);
            final MjpegCamView reference = getReference();
            if (reference != null)
            {
                reference.invokeCamFirstPictureReceived();
            }
        }

        public void dispatchCamViewRequestStart() {
            final MjpegCamView reference = getReference();
            if (reference != null) {
                reference.ensureUiThread(()->reference.invokeCamRequestStart());
            }
        }

        /**
         * The loop is stopped first; closing the reader then makes any blocked read throw, so
         * run() can exit.
         */
        @Override
        @CallSuper
        public void dispose() {
            if (disposed.getAndSet(true)) {
                return;
            }

            stopThread();

            // Close socket safe
            synchronized (threadState) {
                // While the stored state is RUNNABLE, threadState.getState() reports the calling thread's own
                // state, which is RUNNABLE for any running caller. So the reader is closed only
                // after the loop has been started and before it is marked TERMINATED.
                if (threadState.getState() == Thread.State.RUNNABLE) {
                    // Apply the requested keep-open flag before closing the reader
                    final Reuseable r = reusable;
                    // Passes the current keep-open request to the Reuseable before closing, so the
                    // close uses that setting.
                    if (r != null && r.getKeepOpen() != keepOpen.get()) {
                        reusable.setKeepOpen(keepOpen.get());
                    }
                    closeReader(); // Pending read may throw exception
                }
            }

            super.dispose();
        }

        @NonNull
        public final Thread.State getState() {
            synchronized (threadState)
            {
                return threadState.getState();
            }
        }

        /**
         * A missing or disconnected reader fails at once, reported only if not yet disposed.
         * Otherwise errors are counted: counts 1 and 2 let the loop retry, and the 3rd reports
         * failure and disposes.
         */
        @CallSuper
        public void handleException(@NonNull final Exception ex) {
            final MjpgStreamReader stream = reader;
            if (stream == null || !stream.isConnected()) {
                if (!disposed.get()) {
                    dispatchCamViewConnectFailed();
                }
                dispose();
                return;
            }

            errorCount++;
            if (errorCount == 3) {
                final MjpegCamView reference = getReference();
                if (reference != null) {
                    // Example: a gap of 1,860,000 ms is 31 minutes, which is over 30, so while the
                    // view plays a fresh start() is posted to the UI thread as well as the
                    // failure.
                    final TimeSpan since = TimeSpan.FromMilliseconds(lastFrameTime - firstPictureTime);
                    if (reference.isPlaying && since.getTotalMinutes() > 30) {
                        ApplicationContextProvider.RunOnUiThread(this::restart, true);
                    }

                    dispatchCamViewConnectFailed();
                }
                dispose();
            }
        }

        /**
         * An IOException from close is swallowed, and the field is nulled so the loop yields
         * instead of reading.
         */
        public final void closeReader() {
            final MjpgStreamReader r = reader;
            if (r != null) {
                try {
                    r.close();
                } catch (final IOException ignored) {
                }

                reader = null;
            }
        }

        /**
         * Restarts through the view's start(), which makes a new thread and subscriptions; this
         * instance is not reused.
         */
        @CallSuper
        public void restart() {
            final MjpegCamView referent = getReference();
            if (referent != null) {
                referent.start();
            }
        }

        /**
         * Rejects null. It copies keep-open and channel from a Reuseable if one is set, and starts
         * the loop only from state NEW, so a later call just swaps the reader.
         */
        @SuppressWarnings("WeakerAccess")
        @Keep
        @CallSuper
        public synchronized void attachReader(final MjpgStreamReader value) {
            synchronized (threadState) {
                if (value == null) {
                    throw new IllegalArgumentException("input cannot be null");
                }

                reader = value;

                final Reuseable r = reusable;
                if (r != null) {
                    keepOpen.set(r.getKeepOpen());
                    requestedChannel = reusable.getChannel();
                }

                multiChannel.set(evaluateMultiChannel());

                // Begin looping
                if (reader != null && threadState.getState() == Thread.State.NEW) {
                    threadState.setState(Thread.State.RUNNABLE);
                    firstPicturePending.set(true);
                    running = true;
                    try {
                        executor.execute(this);
                    } catch (RejectedExecutionException ignored) {
                    }
                }
            }
        }

        /**
         * Announces success unless a Reuseable connection is being switched or kept open, in which
         * case the view gets it later.
         */
        @Override
        public final void run()
        {
            // Initialize property state and notify
            if (reusable == null || (!switching.get() && !keepOpen.get())) {
                dispatchCamViewConnectSuccess();
            }

            while (running) {
                // Stream reader attached, read bytes
                final MjpgStreamReader r = reader;
                if (r != null) {
                    try {
                        dispatchBitmap(r.read()); // May block if pending data
                        // Example: an estimate of 15 gives skip(14) and then one read; 5 gives
                        // three skip(1)/read pairs; 2 or less adds nothing after the first read.
                        int skippableFrames = reader.getEstimatedSize();
                        // Performance tuning
                        if (skippableFrames > optimalFrameSkip) {
                            skippableFrames -= 1;
                            reader.skip(skippableFrames); // May block if more data arrives
                            dispatchBitmap(reader.read()); // Read the next image after skip returns
                        } else if (skippableFrames > lowFrameSkip) {
                            reader.skip(1); // May block if more data arrives
                            dispatchBitmap(reader.read()); // Read the next image after skip returns
                            reader.skip(1); // May block if more data arrives
                            dispatchBitmap(reader.read()); // Read the next image after skip returns
                            reader.skip(1); // May block if more data arrives
                            dispatchBitmap(reader.read()); // Read the next image after skip returns
                        }
                        // After a good pass the loop goes straight to the next read without
                        // yielding.
                        continue;
                    } catch (BlockedFrameException ignored) {
                    } catch (EOFException e2) {
                        // End of stream: same restart-after-30-minutes rule and failure report as
                        // the third error in handleException.
                        final MjpegCamView reference = getReference();
                        if (reference != null) {
                            final TimeSpan since = TimeSpan.FromMilliseconds(lastFrameTime - firstPictureTime);
                            if (reference.isPlaying && since.getTotalMinutes() > 30) {
                                ApplicationContextProvider.RunOnUiThread(this::restart,true);
                            }

                            dispatchCamViewConnectFailed();
                        }
                    } catch (Exception e3) {
                        // An IOException whose message contains "closed", as a read cut off by
                        // closeReader would give, is reported as failure at once instead of being
                        // counted.
                        if (e3 instanceof IOException && e3.getMessage() != null && e3.getMessage().contains("closed")) {
                            dispatchCamViewConnectFailed();
                        }else {
                            handleException(e3);
                        }
                    }
                } else {
                    // If the reader is not attached, free this thread to do other work
                    Thread.yield();
                }
            }

            // Thread shutting down - cleanup
            dispose();
            // Set after the final dispose, so that call still sees RUNNABLE and closes the reader.
            synchronized (threadState) {
                threadState.setState(Thread.State.TERMINATED);
            }
        }

        /**
         * The loop exits only after the current blocking read or skip returns; dispose closes the
         * reader to force that.
         */
        public final void stopThread() {
            running = false;
            multiChannel.set(false);
        }

        /**
         * Works only with a reusable connection. Presenting stops first so frames from the old
         * channel are not stored. On success the buffer is emptied, switching is set so success
         * waits for the first picture, and the first-picture check is armed again; on failure the
         * flags are restored.
         */
        public boolean switchToChannel(@IntRange(from = 1, to = 8) final int channel)
        {
            final Reuseable r = reusable;
            if (r != null && r.isReusable()) {
                present.set(false);
                dispatchCamViewRequestStart();
                final boolean success = reusable.switchToChannel(channel);
                if (success) {
                    frameBuffer.reset();
                    switching.set(true);
                    requestedChannel = channel;
                    firstPicturePending.set(true);
                    return true;
                }
                present.set(true);
                requestedChannel = null;
                switching.set(false);
            }

            return false;
        }

        /**
         * Default single-channel answer stored into canSwitch on attach; subclasses may override
         * it.
         */
        public boolean evaluateMultiChannel() {
            return false;
        }

        public boolean isP2P() {
            return false;
        }

        public synchronized boolean isRunning()
        {
            return running;
        }

        /**
         * While the stored state is RUNNABLE, getState reports the calling thread's own state
         * rather than the stored value.
         */
        public static final class StateObject
        {
            public Thread.State state = Thread.State.NEW;

            @NonNull
            public synchronized Thread.State getState()
            {
                return state == Thread.State.RUNNABLE ? Thread.currentThread().getState() : state;
            }

            public synchronized void setState(@NonNull final Thread.State value)
            {
                state = value;
            }
        }
    }

    /**
     * Two slots: each push writes the next slot in turn and points readIndex at it. Example:
     * pushes A, B, C fill slot 0, slot 1, slot 0, leaving readIndex 0 with C.
     */
    @SuppressWarnings("WeakerAccess")
    public static class DoubleBuffer implements Disposable {
        public final AtomicInteger writeCount = new AtomicInteger(0);
        public final AtomicInteger readIndex = new AtomicInteger(0);
        public final Bitmap [] frames = {null, null};
        public final AtomicBoolean presentEnabled;
        public Bitmap current;

        public DoubleBuffer(final AtomicBoolean presentFlag)
        {
            presentEnabled = presentFlag;
        }

        /**
         * Recycles every held bitmap and restarts slot alternation at slot 0.
         */
        public synchronized void reset()
        {
            dispose();
            writeCount.set(0);
        }

        /**
         * Not synchronized with push; it only reads the newest slot. A null slot sets current to
         * null and returns false.
         */
        public boolean fillLatest(@NonNull final Bitmap [] slot) {
            if (presentEnabled.get()) {
                final Bitmap bitmap = frames[readIndex.get()];
                if (current == bitmap) {
                    return false;
                }

                current = bitmap;
                if (bitmap != null) {
                    slot[0] = bitmap;
                    return true;
                }
            }
            return false;
        }

        public synchronized void push(@NonNull final Bitmap image) {
            if (presentEnabled.get()) {
                final int index = writeCount.getAndIncrement() % 2;
                frames[index] = image;
                readIndex.set(index);
            }
        }

        @SuppressWarnings("WeakerAccess")
        @Override
        public void dispose() {
            // The two slots and current go into one three-element array so each is recycled;
            // isRecycled stops a bitmap that is both current and in a slot from being recycled
            // twice.
            final Bitmap [] frames = new Bitmap[3];
            System.arraycopy(this.frames, 0, frames, 0, 2);
            Arrays.fill(this.frames, null);

            frames[2] = current;
            current = null;

            for (int i = 0; i < frames.length; i += 1) {
                if (frames[i] != null && !frames[i].isRecycled()) {
                    try {
                        frames[i].recycle();
                    } catch (Throwable ex) {
                    }

                    frames[i] = null;
                }
            }
        }
    }

    /**
     * Used by the static initializer of MjpegViewThread as the executor's thread-name prefix.
     */
    @Keep
    public static String getReaderThreadName() {
        return READER_THREAD_NAME;
    }
    @Keep
    static String getLogTag() {
        return TAG;
    }
    /**
     * These static forwarders and accessors let the nested static classes reach the view's private
     * members through a reference they hold.
     */
    @Keep
    public static void onFirstPictureReceived(final MjpegCamView ref)
    {
        ref.invokeFirstPictureReceivedInternal();
    }
    @Keep
    public static void onConnectSuccess(final MjpegCamView ref)
    {
        ref.invokeConnectSuccessInternal();
    }
    @Keep
    public static void onConnectFailed(final MjpegCamView ref)
    {
        ref.invokeConnectFailedInternal();
    }

    @Keep
    public static DoubleBuffer getBuffer(final MjpegCamView ref)
    {
        return ref.buffer;
    }

    @Keep
    public static AtomicBoolean getShouldPresent(final MjpegCamView ref)
    {
        return ref.shouldPresent;
    }

    @Keep
    public static AtomicBoolean getCanSwitch(final MjpegCamView that)
    {
        return that.canSwitch;
    }

    @Keep
    public static AtomicBoolean getIsSwitching(final MjpegCamView that)
    {
        return that.isSwitching;
    }

    @Keep
    public static boolean getShowTime(final MjpegCamView that)
    {
        return that.showTime;
    }
    @Keep
    public static void setShowTime(final MjpegCamView that, final boolean value)
    {
        that.showTime = value;
    }

    @Keep
    public static AtomicBoolean getKeepStreaming(final MjpegCamView ref)
    {
        return ref.keepStreaming;
    }

    @Keep
    public static WeakHandler getHandler2(final MjpegCamView ref) {
        return ref.handler;
    }

    @Keep
    public boolean isMultiChannel()
    {
        // Needs both the superclass and the reader thread's canSwitch flag to agree; the default
        // passed is FALSE.
        return super.isMultiChannel() && MiscUtil.GetValueOrDefault(canSwitch.get(), Boolean.FALSE);
    }

    @Keep
    public boolean isScaleAllowed()
    {
        return super.isScaleAllowed();
    }
}
