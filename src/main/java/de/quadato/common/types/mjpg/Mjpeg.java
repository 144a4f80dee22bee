/*
 * Opens MJPEG streams over either a direct connection or a peer-to-peer channel, and keeps one
 * prepared peer-to-peer reader in a process-wide slot so it can be reused. The single static
 * Preparer, started through PrepareP2P or startPreparing, runs a P2PConnectionFunc in the
 * background. Its PrepareReaderCallback stores a successful reader with storeReader and sets the
 * preparer's ready event. acquireReader first waits for that event, then takes the reader out of
 * the slot and hands it over only if it can be reused on the requested channel. Each instance
 * holds its own stream settings (credentials, close header, secure, p2p, cancel flag), and
 * openStream wraps the chosen connection function in an AsyncGetInputStream. The static paused
 * flag and the cached reader are changed by event-bus handlers on activity pause and on logout.
 */
package de.quadato.common.types.mjpg;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.core.adapter.RequestSenderFactory;
import de.quadato.common.events.ActivityPausedEvent;
import de.quadato.common.events.ProfileLogoutEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.Awaitable;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.ParametrizedRunnable;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.AwaiterUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Mjpeg {
    public final static String TAG = Mjpeg.class.getSimpleName();
    /**
     * Static flag shared by all instances: EventReceiver sets it to true on pause or logout, and
     * each instance built through the profile constructors sets it back to false.
     */
    public static boolean paused;
    /**
     * Reads the slot without removing the reader; within this class only openStream uses it, to
     * choose the extra timeout margin.
     */
    @Nullable
    public static P2PMjpgStreamReader getCachedReader() {
        return readerRef.get();
    }
    /**
     * Slot for the one prepared peer-to-peer reader; acquireReader and storeReader change it under
     * readerLock, while getCachedReader reads it without the lock.
     */
    public static final AtomicReader readerRef = new AtomicReader();
    /**
     * Serializes the take-or-replace steps on readerRef so that a take and a replace cannot
     * interleave.
     */
    public static final Object readerLock = new Object();
    public final static EventReceiver eventReceiver = new EventReceiver();
    public final static Preparer preparer = new Preparer();
    public static final AtomicInteger counter = new AtomicInteger(0);
    /**
     * Waits on the preparer first, so a preparation in progress can fill the slot before the
     * check. The slot is emptied in every case, so a second caller gets null until a reader is
     * stored again. A reader is returned only if isReusable is true and startChannel(channel)
     * succeeds; startChannel is never tried on a reader that is not reusable.
     */
    @Nullable
    public static P2PMjpgStreamReader acquireReader(int channel) {
        preparer.await();
        synchronized (readerLock) {
            final P2PMjpgStreamReader currentReader = readerRef.getAndSet(null);
            if(currentReader != null) {
                if (currentReader.isReusable() && currentReader.startChannel(channel)) {
                    P2PMjpgStreamReader reader = currentReader;
                    new StringBuilder().append("GetReader returned: ").append(currentReader).append(" -> ").append((Object) null);
                    return reader;
                } else {
                    new StringBuilder().append("GetReader: ").append(currentReader).append("(Closing) -> ").append((Object) null);
                    // A rejected reader is closed on another thread rather than on the calling
                    // thread while readerLock is held, and the caller gets null.
                    Async.Start(() -> currentReader.forceClose());
                }
            }
            return null;
        }
    }
    /**
     * Replaces the slot content and closes the previous reader in the background. For null or for
     * a reader that is not reusable, the previous occupant is closed whenever one existed. For a
     * reusable reader, the previous occupant is closed only if it is a different object, so
     * storing the same reusable reader twice keeps it open.
     */
    public static void storeReader(@Nullable final P2PMjpgStreamReader reader) {
        synchronized (readerLock) {
            new StringBuilder().append("SetReader: ").append(readerRef.get()).append(" -> ").append(reader);
            if(reader == null || !reader.isReusable()) {
                final P2PMjpgStreamReader currentReader = readerRef.getAndSet(reader);
                if(currentReader != null) {
                    Async.Start(() -> currentReader.forceClose());
                }
            } else {
                final P2PMjpgStreamReader currentReader = readerRef.getAndSet(reader);
                if(currentReader != null && currentReader != reader) {
                    Async.Start(() -> currentReader.forceClose());
                }
            }
        }
    }
    /**
     * Fixed at construction; p2p is true only when the stored profile is non-null and reports
     * isP2P, and it makes openStream use P2PConnectionFunc instead of ConnectionFunc.
     */
    public final boolean secure, p2p;
    /**
     * Passed to the connection functions, the AsyncGetInputStream tasks and the callbacks this
     * instance creates; the callbacks read it to treat a late result as cancelled.
     */
    public final AtomicBoolean cancelFlag = new AtomicBoolean(false);
    public String username;
    public String password;
    public final XmppProfile profile;
    public boolean sendCloseHeader = false;
    /**
     * True only after setCredential received both a non-empty username and a non-empty password.
     */
    public boolean credentialsSet = false;

    /**
     * Builds a direct, non-secure instance with no profile; unlike the profile constructors, it
     * neither registers the event receiver nor clears paused.
     */
    public Mjpeg() {
        secure = false;
        p2p = false;
        profile = null;
    }

    /**
     * Starts the connection asynchronously and returns the task itself as the cancel handle, while
     * the outcome goes to callback. A null timeout passes -1 milliseconds to the connection
     * function. Example: a 10 s timeout on a P2P instance with no cached reader gives 10000 + 6000
     * = 16000 ms; in every other case it gives 10250 ms. The unchanged TimeSpan is still passed to
     * AsyncGetInputStream.
     */
    public final ICancelable openStream(String streamUrl, AsyncGetInputStream.InputStreamCallback callback, @Nullable final TimeSpan timeout) {
        int timeoutMillis = -1;
        if(timeout != null) {
            // a P2P connection without a prepared reader needs extra time to set up the channel
            timeoutMillis = (int)timeout.getTotalMilliseconds() + (p2p && getCachedReader() == null ? 6000 : 250);
        }
        final Callable getInputStreamFunc = p2p ? new P2PConnectionFunc(this, streamUrl, timeoutMillis,false) : new ConnectionFunc(this, streamUrl, timeoutMillis, secure);
        final AsyncGetInputStream asyncGetInputStream = new AsyncGetInputStream(getInputStreamFunc,callback, cancelFlag, timeout);
        Async.Start(asyncGetInputStream);
        return asyncGetInputStream;
    }


    /**
     * Wraps the two runnables in a GetReaderCallback bound to this instance's cancel flag, so a
     * result that arrives after cancellation goes to errorCallback instead of runnable.
     */
    public ICancelable open(String streamUrl, de.quadato.common.threading.Runnable<MjpgStreamReader> runnable, de.quadato.common.threading.Runnable<Throwable> errorCallback, @Nullable final TimeSpan timeout) {
        return openStream(streamUrl, new GetReaderCallback(runnable, errorCallback, cancelFlag), timeout);
    }

    /**
     * Both values are stored only when both are non-empty; otherwise credentialsSet becomes false,
     * but the username and password from an earlier call stay in the fields.
     */
    public Mjpeg setCredential(String username, String password) {
        credentialsSet = (!StringUtil.IsNullOrEmpty(username) && !StringUtil.IsNullOrEmpty(password));
        if(credentialsSet) {
            this.username = username;
            this.password = password;
        }
        return this;
    }
    public Mjpeg(@Nullable final Profile profile) {
        this(profile, false);
    }
    /**
     * Registers the shared receiver on the default bus if it is not registered yet; the receiver
     * unregisters itself after a pause or logout, so a later instance registers it again. Clears
     * paused and derives p2p from the stored profile.
     */
    public Mjpeg(@Nullable final Profile profile, boolean isSecure) {
        EventBus bus = EventBus.getDefault();
        if(!bus.isRegistered(eventReceiver)) {
            bus.register(eventReceiver);
        }
        paused = false;
        secure = isSecure;
        this.profile = UserProfile.Clone(profile);
        p2p = this.profile != null && this.profile.isP2P();
    }

    /**
     * Starts background preparation on a new non-secure instance with a timeout of 500 × 40 =
     * 20000 ms, which beginPrepare raises to 20250 ms for the connection function.
     */
    public static ICancelable PrepareP2P(final Profile profile, RequestSenderFactory factory) {
        TimeSpan timeSpan = TimeSpan.FromMilliseconds(500 * 40);
        return newInstance(profile, false).startPreparing(factory, timeSpan);
    }

    /**
     * Create a new instance of this class to stream the mjpeg
     *
     * @return Mjpeg instance with profile (NULL allowed)
     */
    public static Mjpeg newInstance(@Nullable final Profile profile, boolean isSecure) {
        return new Mjpeg(profile, isSecure);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    public boolean isCloseHeaderEnabled() {
        return sendCloseHeader;
    }

    public AtomicBoolean getCancelFlag() {
        return cancelFlag;
    }

    public String getPassword() {
        return password;
    }

    public XmppProfile getProfile() { return profile; }

    public String getUsername() {
        return username;
    }

    /**
     * Delegates to the static preparer, so a call from any instance replaces a preparation already
     * running; the returned handle is the shared Preparer, and its cancel acts on whichever
     * preparation is current.
     */
    public final ICancelable startPreparing(RequestSenderFactory requestSenderFactory, @Nullable final TimeSpan timeout)
    {
        return preparer.beginPrepare(profile, requestSenderFactory, timeout, cancelFlag);
    }

    public boolean hasCredentials() {
        return credentialsSet;
    }

    public Mjpeg sendConnectionCloseHeader() {
        sendCloseHeader = true;
        return this;
    }

    /**
     * AtomicReference typed for the stream reader, starting empty.
     */
    public static class AtomicReader extends AtomicReference<P2PMjpgStreamReader> {
        public AtomicReader() {
            super(null);
        }
    }
    /**
     * Single static subscriber; each handler unregisters it after the first event, so it stays off
     * the bus until the next profile-based instance is built.
     */
    public static class EventReceiver {
        @Subscribe
        public void handleActivityPausedEvent(@NonNull final ActivityPausedEvent event) {
            setPaused(true);
            EventBus.getDefault().unregister(EventReceiver.this);
        }

        @Subscribe
        public void handleLogoutEvent(@NonNull final ProfileLogoutEvent event) {
            setPaused(true);
            // On logout the cached reader is also dropped and closed in the background.
            storeReader(null);
            EventBus.getDefault().unregister(EventReceiver.this);
        }
    }
    /**
     * Runs one preparation at a time. readyEvent starts set, so await returns at once until
     * beginPrepare resets it. It is set again by signalReady after a stored reader, by cancel, or
     * by run when the wait times out.
     */
    public static class Preparer extends ParametrizedRunnable<Integer> implements ICancelable, Awaitable
    {
        /**
         * Current preparation task, changed only under lock.
         */
        public volatile AsyncGetInputStream connectionTask;
        /**
         * Released waiters in acquireReader are the reason this event must be set again on every
         * exit path of a preparation.
         */
        @NonNull
        public final ManualResetEvent readyEvent = new ManualResetEvent(true);
        /**
         * True while beginPrepare holds lock and swaps tasks; cancel checks it so that a cancel
         * reaching this Preparer during the swap leaves the ready event reset.
         */
        public final AtomicBoolean replacing = new AtomicBoolean(false);
        public final Object lock = new Object();
        /**
         * Hand-off slot between beginPrepare and run: run claims the task with getAndSet(null) so
         * each task runs at most once, and cancel clears it so a task that has not started is
         * skipped.
         */
        private final AtomicReference<AsyncGetInputStream> pendingTask = new AtomicReference<>(null);

        /**
         * Returns true at once when ready; otherwise it waits on the event with no timeout.
         */
        @Override
        public boolean await() {
            if(!readyEvent.isSet()) {
                getTag();
                return AwaiterUtils.awaitForever(readyEvent);
            }
            return true;
        }

        /**
         * Cancels any earlier task, resets the ready event and builds a new task whose callback
         * signals ready only for a stored reader, then starts it in the background. Example: a 20
         * s timeout gives 20250 ms to the connection function; a null timeout gives -1.
         */
        public ICancelable beginPrepare(XmppProfile profile, RequestSenderFactory requestSenderFactory, @Nullable TimeSpan timeout, AtomicBoolean cancelFlag) {
            synchronized (lock) {
                replacing.set(true);
                if(connectionTask != null) {
                    connectionTask.cancel();
                    connectionTask = null;
                }
                if(readyEvent.isSet()) {
                    readyEvent.reset();
                }
                int timeoutMillis = -1;
                if(timeout != null) {
                    timeoutMillis = (int)timeout.getTotalMilliseconds();
                    timeoutMillis += 250;
                }
                connectionTask = new AsyncGetInputStream(new P2PConnectionFunc(profile, requestSenderFactory, cancelFlag, timeoutMillis), new PrepareReaderCallback(cancelFlag, () -> signalReady()), cancelFlag, timeout);
                pendingTask.set(connectionTask);
                Async.Start(getRunnable(timeoutMillis));
                replacing.set(false);
                return this;
            }
        }

        /**
         * Acts only while a task exists; it sets the ready event unless a replacement is under
         * way, so threads waiting in acquireReader are released.
         */
        @Override
        public void cancel() {
            synchronized (lock) {
                if (connectionTask != null) {
                    connectionTask.cancel();
                    connectionTask = null;
                    pendingTask.set(null);
                    if(!replacing.get()) {
                        signalReady();
                    }
                }
            }
        }

        /**
         * Runs the claimed task on this thread, then waits up to timeoutMillis, or
         * XMPPAdapter.DEFAULT_TIMEOUT when null, for the ready event. If the event is still not
         * set, run sets it so waiters are not held past the timeout; a disposed event is left
         * alone.
         */
        @Override
        public void run(@Nullable Integer timeoutMillis) {
            final AsyncGetInputStream task = pendingTask.getAndSet(null);
            if(task != null) {
                task.run();
            }
            if(!AwaiterUtils.awaitTimeout(readyEvent, MiscUtil.GetValueOrDefault(timeoutMillis, XMPPAdapter.DEFAULT_TIMEOUT))) {
                if(!readyEvent.isDisposed()) {
                    readyEvent.set();
                }
            }
        }

        /**
         * Disposing here is why run checks isDisposed before setting the event.
         */
        @Override
        public void finalize() throws Throwable {
            readyEvent.dispose();
            super.finalize();
        }

        public final void signalReady() {
            readyEvent.set();
        }
    }

    /**
     * Keeps a successful peer-to-peer reader only when the cancel flag is clear, and force-closes
     * any other peer-to-peer reader it receives. A result that is not a P2PMjpgStreamReader,
     * including null, is ignored without calling onReady, so waiters are released only by run's
     * timeout or by cancel.
     */
    public static class PrepareReaderCallback extends DisposableClass implements AsyncGetInputStream.InputStreamCallback
    {
        public final AtomicBoolean cancelled;
        public final Runnable onReady;
        public PrepareReaderCallback(AtomicBoolean cancelFlag, Runnable onReady) {
            cancelled = cancelFlag;
            this.onReady = onReady;
        }

        @Override
        public void onResult(boolean success, @Nullable MjpgStreamReader reader, @Nullable Exception e) {
            if(reader instanceof P2PMjpgStreamReader) {
                P2PMjpgStreamReader readerImpl = (P2PMjpgStreamReader)reader;
                if(success && !cancelled.get()) {
                    storeReader(readerImpl);
                    // In debuggable builds a toast reports the ready channel.
                    if(ApplicationContextProvider.IsDebugable()) {
                        EventBus.getDefault().post(ToastEvent.Create("Camera channel is ready.", new Object[0]));
                    }
                    onReady.run();
                } else {
                    readerImpl.forceClose();
                }
            }
        }
    }

    public static class GetReaderCallback extends DisposableClass implements AsyncGetInputStream.InputStreamCallback
    {
        public final de.quadato.common.threading.Runnable<MjpgStreamReader> onSuccess;
        public final de.quadato.common.threading.Runnable<Throwable> onError;
        public final AtomicBoolean cancelled;
        public GetReaderCallback(de.quadato.common.threading.Runnable<MjpgStreamReader> onSuccess, de.quadato.common.threading.Runnable<Throwable> onError, AtomicBoolean cancelFlag) {
            this.onSuccess = onSuccess;
            this.onError = onError;
            cancelled = cancelFlag;
        }

        @Override
        public void onResult(boolean success, @Nullable MjpgStreamReader reader, @Nullable Exception e) {
            // A set cancel flag counts as failure even when success is true.
            if(!success || cancelled.get()) {
                if(onError != null) {
                    // An exception is built only when none was supplied. If cancelled, it is a
                    // CancellationException and any delivered reader is closed, with close errors
                    // ignored; otherwise it is a RuntimeException naming the tag.
                    if(e == null) {
                        if(cancelled.get()) {
                            e = new CancellationException();
                            try {
                                if(reader != null) {
                                    reader.close();
                                }
                            } catch (Exception f) {}
                        } else {
                            e = new RuntimeException(Mjpeg.getTag() + " failed!");
                        }
                    }
                    onError.run(e);
                }
            } else {
                if(onSuccess != null) {
                    onSuccess.run(reader);
                }
            }
        }

        /**
         * Disposes each callback that is itself Disposable before disposing this object.
         */
        @Override
        public void dispose() {
            if(onError instanceof Disposable) {
                ((Disposable) onError).dispose();
            }
            if(onSuccess instanceof Disposable) {
                ((Disposable) onSuccess).dispose();
            }
            super.dispose();
        }
    }

    public static String getTag() {
        return TAG;
    }

    public static void setPaused(boolean paused) {
        Mjpeg.paused = paused;
    }

    public static boolean isPaused() {
        return paused;
    }
}
