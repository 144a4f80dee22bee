/*
 * Runs an Android Looper on its own thread and forwards message and callback calls to that
 * thread's Handler. The constructor starts HandlerThread.run through threadFactory. run creates
 * the Handler and then sets readyEvent, and getHandler waits on that event, so every forwarding
 * method can block until the looper is ready. dispose marks the instance disposed, clears the
 * queue and sends a message with what -1, which CallbackWrapper turns into quitSafely. Once the
 * loop ends, run disposes readyEvent and clears the handler.
 */
package de.quadato.common.threading;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.Disposable;
import de.quadato.lupusec.AwaiterUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncHandler implements Disposable {

    /**
     * Wraps the user callback so that what -1 is kept as the quit signal and never reaches it;
     * with a null callback, every other message counts as unhandled.
     */
    public static class CallbackWrapper implements Handler.Callback {

        public final Handler.Callback callback;

        public CallbackWrapper(Handler.Callback cb) {
            this.callback = cb;
        }

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == -1) {
                final Looper looper = Looper.myLooper();

                if (looper != null)
                    looper.quitSafely();

                // Returning false lets Handler fall through to its own handleMessage, which does
                // nothing in a plain Handler.
                return false;
            }

            return (this.callback != null) && this.callback.handleMessage(msg);
        }
    }

    public static class HandlerThread implements java.lang.Runnable {

        public final CallbackWrapper callbackWrapper;
        public final ManualResetEvent readyEvent = new ManualResetEvent(false);

        public HandlerThread(Handler.Callback callback) {
            if (callback != null)
                this.callbackWrapper = new CallbackWrapper(callback);
            else
                this.callbackWrapper = new CallbackWrapper(null);
        }

        /**
         * Written on the looper thread and read by callers on other threads, hence volatile; it is
         * null before run and again after the loop ends.
         */
        public volatile Handler handler;

        @Nullable
        public Handler awaitHandler() {
            AwaiterUtils.awaitForever(readyEvent);

            return handler;
        }

        @Override
        public void run() {
            Looper.prepare();

            final Looper looper = Looper.myLooper();

            // Created after Looper.prepare so the Handler binds to this thread's looper. It must
            // exist before readyEvent is set, because waiters read it right after the event fires.
            this.handler = new Handler(this.callbackWrapper);

            this.readyEvent.set();

            Looper.loop();

            // Reached only after quitSafely has ended Looper.loop.
            this.readyEvent.dispose();

            this.handler = null;
        }

        public boolean isSignaled() {
            return readyEvent.isSet();
        }
    }

    public static final ThreadFactory threadFactory = new CustomizableThreadFactory(
            Executors.privilegedThreadFactory(), AsyncHandler.class.getSimpleName(), true);

    public final AtomicBoolean disposed;
    public final HandlerThread handlerThread;

    public AsyncHandler() {
        this(null);
    }

    public AsyncHandler(Handler.Callback callback) {
        this.disposed = new AtomicBoolean(false);
        this.handlerThread = new HandlerThread(callback);

        threadFactory.newThread(handlerThread).start();
    }

    /**
     * Returns false if the instance was disposed before or during the wait, for example when
     * dispose runs while this thread waits for the looper.
     */
    public final boolean awaitReadiness() {
        if (disposed.get())
            return false;

        AwaiterUtils.awaitForever(handlerThread.readyEvent);

        return !disposed.get();
    }

    /**
     * Returns the handler. <br/><br/><b><i>Caution!</i></b> Handler may be <code>null</code>
     * if the <code>HandlerThread</code> is not ready or already disposed!
     *
     * @return Handler
     */
    @Nullable
    public Handler getHandler() {
        return this.handlerThread.awaitHandler();
    }

    @Override
    public void dispose() {
        // getAndSet makes the body run once, even when finalize calls it after an explicit
        // dispose.
        if (disposed.getAndSet(true))
            return;

        // getHandler does not check disposed, so it still returns the handler here although the
        // flag was set just above.
        final Handler handler = this.getHandler();

        if (handler == null)
            return;

        // A null token removes every pending callback and message, so nothing queued earlier runs
        // before the quit message.
        handler.removeCallbacksAndMessages(null);

        handler.sendEmptyMessage(-1);
    }

    @Override
    public void finalize() throws Throwable {
        this.dispose();

        super.finalize();
    }

    @Nullable
    public final Message obtainMessage() {
        if (disposed.get())
            return null;

        final Handler handler = this.getHandler();

        return (handler != null) ? handler.obtainMessage() : null;
    }

    public final boolean post(final java.lang.Runnable runnable) {
        if (disposed.get())
            return false;

        final Handler handler = this.getHandler();

        return (handler != null) && handler.post(runnable);
    }

    public final boolean postDelayed(final java.lang.Runnable runnable, final int delayInMs) {
        if (disposed.get())
            return false;

        final Handler handler = this.getHandler();

        return (handler != null) && handler.postDelayed(runnable, delayInMs);
    }

    public final void removeCallbacks(@NonNull final java.lang.Runnable runnable) {
        if (disposed.get())
            return;

        final Handler handler = this.getHandler();

        if (handler != null)
            handler.removeCallbacks(runnable);
    }

    public final void removeCallbacksAndMessages(@Nullable final Object token) {
        if (disposed.get())
            return;

        final Handler handler = this.getHandler();

        if (handler != null)
            handler.removeCallbacksAndMessages(token);
    }

    public final void removeMessages(final int ofWhat) {
        if (disposed.get())
            return;

        final Handler handler = this.getHandler();

        if (handler != null)
            handler.removeMessages(ofWhat);
    }

    /**
     * what must be 0 or more because -1 is the quit signal handled by CallbackWrapper.
     */
    public final boolean sendEmptyMessage(final @IntRange(from = 0) int what) {
        if (disposed.get())
            return false;

        final Handler handler = this.getHandler();

        return (handler != null) && handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(final int what, final long delayInMs) {
        if (disposed.get())
            return false;

        final Handler handler = this.getHandler();

        return (handler != null) && handler.sendEmptyMessageDelayed(what, delayInMs);
    }

    /**
     * A null message is rejected even after dispose; a disposed instance drops the message without
     * notice.
     */
    public final void sendMessage(final Message msg) {
        if (msg == null)
            throw new IllegalArgumentException("message is null");

        if (disposed.get())
            return;

        final Handler handler = this.getHandler();

        if (handler != null)
            handler.sendMessage(msg);
    }

    public final boolean isReady() {
        return !disposed.get() && handlerThread.isSignaled();
    }
}
