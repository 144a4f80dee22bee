package de.quadato.common.threading.weak;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import de.quadato.common.types.Disposable;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A Handler class like {@link android.os.Handler} with weak reference.
 * It works like Android.OS Handler.
 * In addition, we can retain the {@link Message}, {@link Runnable} and its internal variables
 * And the real Handler, Runnable will be retained in static inner class with a weak reference to enclosing class
 * so it is safe to use in activities, fragments etc.
 */
public class WeakHandler implements Disposable {

    /**
     * One lock is shared by the head and every node inserted after it, so inserts and unlinks on
     * this handler's chain never interleave. It must be reentrant: unlinkRunnable holds it while
     * calling unlink on a node, which locks it again.
     */
    @NonNull
    public final Lock lock = new ReentrantLock();
    /**
     * Sentinel of a doubly linked chain, with a null runnable. Each posted Runnable gets a node
     * linked after it that holds the Runnable strongly, while the queued wrapper holds it only
     * weakly. A posted Runnable therefore stays reachable through the chain while its node is
     * linked and this handler is reachable.
     */
    @NonNull
    @VisibleForTesting
    public final ChainedRef head = new ChainedRef(lock, null);

    /**
     * Strong reference that keeps the callback alive as long as this WeakHandler. ExecHandler
     * reaches it only through a WeakReference.
     */
    public final Handler.Callback callback;

    @SuppressWarnings("deprecation")
    public final ExecHandler handler;

    /**
     * Default constructor associates this handler with the {@link Looper} for the
     * current thread.
     * <p/>
     * If this thread does not have a looper, this handler won't be able to receive messages
     * so an exception is thrown.
     */
    @SuppressWarnings("deprecation")
    public WeakHandler() {
        // Without a callback, ExecHandler drops every message it receives and isReady() returns
        // false; only posted Runnables take effect.
        this.callback = null;
        this.handler = new ExecHandler();
    }

    /**
     * Constructor associates this handler with the {@link Looper} for the
     * current thread and takes a callback interface in which you can handle
     * messages.
     * <p/>
     * If this thread does not have a looper, this handler won't be able to receive messages
     * so an exception is thrown.
     *
     * @param callback The callback interface in which to handle messages, or null.
     */
    @SuppressWarnings("deprecation")
    public WeakHandler(@Nullable Handler.Callback callback) {
        this.callback = callback;
        // A null callback behaves like the default constructor: messages are dropped and isReady()
        // is false.
        this.handler = new ExecHandler(new WeakReference<>(callback));
    }

    /**
     * Use the provided {@link Looper} instead of the default one.
     *
     * @param looper The looper, must not be null.
     */
    @SuppressWarnings("deprecation")
    public WeakHandler(@NonNull Looper looper) {
        this.callback = null;
        this.handler = new ExecHandler(looper);
    }

    /**
     * Use the provided {@link Looper} instead of the default one and take a callback
     * interface in which to handle messages.
     *
     * @param looper   The looper, must not be null.
     * @param callback The callback interface in which to handle messages, must not be null.
     */
    @SuppressWarnings("deprecation")
    public WeakHandler(@NonNull Looper looper, @NonNull Handler.Callback callback) {
        this.callback = callback;
        this.handler = new ExecHandler(looper, new WeakReference<>(callback));
    }

    /**
     * Clears the weak reference to the callback.
     */
    @Override
    public void dispose() {
        // Only the weak reference is cleared. Later messages are dropped and isReady() turns
        // false, but the callback field keeps its strong reference and Runnables already posted
        // still run.
        handler.dispose();
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run
     * after all the previously queued work is done on the thread of this handler's looper.
     *
     * @param r The Runnable that will be executed.
     * @return {@code true} if the Runnable was successfully placed into the message queue.
     */
    @SuppressWarnings("unused")
    public final boolean post(@NonNull Runnable r) {
        // The queue receives the WeakRunnable wrapper, not r. Removal must go through
        // removeCallbacks here, which maps r back to its wrapper.
        return handler.post(createWeakRunnable(r));
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run
     * at a specific time given by uptimeMillis.
     * On SystemClock.uptimeMillis() timeline.
     * Time spent in deep sleep will add an additional delay to execution.
     *
     * @param r           The Runnable that will be executed.
     * @param uptimeMills The absolute time at which the callback should run.
     * @return {@code true} if the Runnable was successfully placed into the message queue.
     */
    @SuppressWarnings("unused")
    public final boolean postAtTime(@NonNull Runnable r, long uptimeMills) {
        return handler.postAtTime(createWeakRunnable(r), uptimeMills);
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run at a specific time given by uptimeMillis.
     * The time-base is {@link android.os.SystemClock#uptimeMillis}.
     * Time spent in deep sleep will add an additional delay to execution.
     * <p/>
     * The token can be used with {@link #removeCallbacksAndMessages(Object)}.
     * Messages with the same token can be removed in a single call with {@link #removeCallbacksAndMessages(Object)}
     *
     * @param r           The Runnable that will be executed.
     * @param token       An object that identifies messages to be removed.
     * @param uptimeMills The absolute time at which the callback should run.
     * @return {@code true} if the Runnable was successfully placed into the message queue.
     */
    @SuppressWarnings("unused")
    public final boolean postAtTime(Runnable r, Object token, long uptimeMills) {
        return handler.postAtTime(createWeakRunnable(r), token, uptimeMills);
    }

    /**
     * Causes the Runnable r to be added to the message queue,
     * to be run after the specified amount of time elapses.
     * The delay is in milliseconds.
     *
     * @param r           The Runnable that will be executed.
     * @param delayMillis The delay (in milliseconds) until the Runnable will be executed.
     * @return {@code true} if the Runnable was successfully placed into the message queue.
     */
    @SuppressWarnings("unused")
    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(createWeakRunnable(r), delayMillis);
    }

    /**
     * Causes the Runnable r to be added to the message queue, to be run at the front of the queue.
     *
     * @param r The Runnable that will be executed.
     * @return {@code true} if the Runnable was successfully placed into the message queue.
     */
    @SuppressWarnings("unused")
    public final boolean postAtFrontOfQueue(Runnable r) {
        return handler.postAtFrontOfQueue(createWeakRunnable(r));
    }

    /**
     * Get the looper associated with this handler.
     *
     * @return The looper associated with this handler
     */
    @SuppressWarnings("unused")
    public final Looper getLooper() {
        return handler.getLooper();
    }

    /**
     * Check if the associated callback is still alive
     *
     * @return {@code false} if the callback is garbage collected
     */
    public final boolean isReady() {
        // Also false when no callback was given or after dispose(), not only after collection.
        return !handler.isCallbackGone();
    }

    /**
     * Remove all pending posts of callbacks and messages whose obj is token.
     * If token is null, all callbacks and messages are removed.
     */
    @SuppressWarnings("unused")
    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    /**
     * Remove any pending posts of the given runnable in the queue.
     */
    @SuppressWarnings("unused")
    public final void removeCallbacks(Runnable toRemove) {
        // Matches by identity. Only the most recently posted node for this Runnable is unlinked,
        // and only its wrapper is removed from the queue, so a Runnable posted twice needs two
        // calls. Nothing happens if it already ran or was never posted.
        final WeakRunnable weakRunnable = head.unlinkRunnable(toRemove);
        if (weakRunnable != null) {
            handler.removeCallbacks(weakRunnable);
        }
    }

    /**
     * This method is like {@link #removeCallbacks(Runnable)} but takes a token
     * in addition to Runnable
     */
    @SuppressWarnings("unused")
    public final void removeCallbacks(Runnable toRemove, Object token) {
        final WeakRunnable weakRunnable = head.unlinkRunnable(toRemove);
        if (weakRunnable != null) {
            handler.removeCallbacks(weakRunnable, token);
        }
    }

    //region modified methods

    /**
     * Pushes a message onto the end of the message queue after all pending messages
     * before the current time. It will be received in callback.
     *
     * @param msg A Message object
     * @return {@code true}: Message successfully enqueued
     */
    @SuppressWarnings("unused")
    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    /**
     * Enqueue a message into the message queue after all pending messages
     * before (current time + delayMillis). You will receive it in callback.
     *
     * @param msg         A Message object
     * @param delayMillis The delay (in milliseconds) until the Message is sent.
     * @return {@code true}: Message successfully enqueued
     */
    @SuppressWarnings("unused")
    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Enqueue a message into the message queue after all pending messages
     * before the absolute time (in milliseconds) <var>uptimeMillis</var>.
     * You will receive it in callback.
     *
     * @param msg          A Message object
     * @param uptimeMillis The absolute time at which the message should be delivered.
     * @return {@code true}: Message successfully enqueued
     */
    @SuppressWarnings("unused")
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return handler.sendMessageAtTime(msg, uptimeMillis);
    }

    /**
     * Pushes a message onto the end of the message queue after all pending messages
     * before the current time. It will be received in callback.
     *
     * @param what Value to assign to the returned Message.what field.
     * @return {@code true}: Message successfully enqueued
     */
    @SuppressWarnings("unused")
    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    /**
     * Enqueue a message into the message queue after all pending messages
     * before (current time + delayMillis). You will receive it in callback.
     *
     * @param what         Value to assign to the returned Message.what field.
     * @param delayMillies The delay (in milliseconds) until the Message is sent.
     * @return {@code true}: Message successfully enqueued
     */
    @SuppressWarnings("unused")
    public final boolean sendEmptyMessageDelayed(int what, long delayMillies) {
        return handler.sendEmptyMessageDelayed(what, delayMillies);
    }

    /**
     * Enqueue a message into the message queue after all pending messages
     * before the absolute time (in milliseconds) <var>uptimeMillis</var>.
     * The time-base is {@link android.os.SystemClock#uptimeMillis}.
     * Time spent in deep sleep will add an additional delay to execution.
     * You will receive it in callback.
     *
     * @param what        Value to assign to the returned Message.what field.
     * @param uptimeMills The absolute time at which the callback should run.
     * @return {@code true}: Message successfully enqueued
     */
    @SuppressWarnings("unused")
    public final boolean sendEmptyMessageAtTime(int what, long uptimeMills) {
        return handler.sendEmptyMessageAtTime(what, uptimeMills);
    }

    /**
     * Enqueue a message at the front of the message queue, to be processed on
     * the next iteration of the message loop. You will receive it in
     * callback, in the thread attached to this handler.
     * <b>This method is only for use in very special circumstances -- it
     * can easily starve the message queue, cause ordering problems, or have
     * other unexpected side-effects.</b>
     *
     * @param msg A Message object
     * @return {@code true}: Message successfully enqueued
     */
    @SuppressWarnings("unused")
    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        return handler.sendMessageAtFrontOfQueue(msg);
    }

    /**
     * Returns a new Message from the global message pool.
     */
    @SuppressWarnings("unused")
    public final Message obtainMessage() {
        return handler.obtainMessage();
    }

    /**
     * Same above.
     *
     * @param what Value to assign to the {@code Message.what} field
     *             of the returned message.
     * @see #obtainMessage()
     */
    @SuppressWarnings("unused")
    public final Message obtainMessage(int what) {
        return handler.obtainMessage(what);
    }

    /**
     * Same above.
     *
     * @param what Value to assign to the {@code Message.what} field
     *             of the returned message.
     * @param obj  Value to assign to the {@code Message.obj} field
     *             of the returned message.
     * @see #obtainMessage()
     */
    @SuppressWarnings("unused")
    public final Message obtainMessage(int what, Object obj) {
        return handler.obtainMessage(what, obj);
    }

    /**
     * Remove any pending posts of messages with code 'what'.
     */
    @SuppressWarnings("unused")
    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    /**
     * Remove any pending posts of messages with code 'what' whose obj is the given object.
     */
    @SuppressWarnings("unused")
    public final void removeMessages(int what, Object obj) {
        handler.removeMessages(what, obj);
    }

    /**
     * Check if there are any pending posts of messages with code 'what' in
     * the message queue, with a the argument 'object' equals to the
     * parameter.
     *
     * @param what     The message code to look for.
     * @param objectEq The argument object of the message to match.
     * @return true if there is a message with the code and the matching
     * argument found in the message queue, false otherwise.
     */
    @SuppressWarnings("unused")
    public final boolean hasMessages(int what, Object objectEq) {
        return handler.hasMessages(what, objectEq);
    }
    //endregion

    //region internal implementations

    public final WeakRunnable createWeakRunnable(@NonNull final Runnable runnable) {

        // The @NonNull annotation is not enforced at runtime, so the check is explicit. It runs
        // before any node is linked, which leaves the chain untouched on failure.
        if (runnable == null) {
            throw new IllegalArgumentException("r can't be null");
        }


        // The node is linked before the wrapper reaches the Handler, so both run() and
        // removeCallbacks can find it.
        final ChainedRef chainedRef = new ChainedRef(this.lock, runnable);
        head.insert(chainedRef);

        // This wrapper is the object the Handler queues, and Handler.removeCallbacks must receive
        // this same object to match it.
        return chainedRef.weakRunnable;
    }

    @SuppressWarnings("unused")
    public final boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    //endregion

    @SuppressWarnings("unused")
    public static class ExecHandler extends Handler implements Disposable {

        /**
         * Null when constructed without a callback; dispose() clears it.
         */
        public final WeakReference<Callback> callbackRef;

        @SuppressWarnings("unused")
        public ExecHandler() {
            this.callbackRef = null;
        }

        @SuppressWarnings("unused")
        public ExecHandler(Looper looper) {
            super(looper);
            this.callbackRef = null;
        }

        @SuppressWarnings("unused")
        public ExecHandler(WeakReference<Callback> reference) {
            this.callbackRef = reference;
        }

        @SuppressWarnings("unused")
        public ExecHandler(Looper looper, WeakReference<Callback> reference) {
            super(looper);
            this.callbackRef = reference;
        }

        public boolean isCallbackGone() {
            // True both when no callback was supplied and when it has been collected or cleared.
            return callbackRef == null || callbackRef.get() == null;
        }

        @Override
        public void dispose() {
            if (this.callbackRef != null) {
                this.callbackRef.clear();
            }
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // With no callback, or once it has been collected or disposed, messages are consumed
            // without effect.
            if (null == callbackRef) {
                return;
            }
            final Callback callback = callbackRef.get();
            if (null == callback) {
                return;
            }
            callback.handleMessage(msg);
        }
    }

    /**
     * Queued in place of the caller's Runnable. It holds both the Runnable and its chain node
     * weakly, so a pending message alone keeps neither of them alive.
     */
    public static class WeakRunnable implements Runnable {

        public final WeakReference<Runnable> runnableRef;
        public final WeakReference<ChainedRef> chainRef;

        public WeakRunnable(WeakReference<Runnable> r, WeakReference<ChainedRef> c) {
            this.runnableRef = r;
            this.chainRef = c;
        }

        @Override
        public void run() {
            // Read before unlinking, so this local keeps the Runnable reachable while it runs.
            final Runnable runnable = this.runnableRef.get();

            final ChainedRef chainedRef = chainRef.get();
            if (chainedRef != null) {
                // After this, the chain no longer holds the Runnable, and a removeCallbacks call
                // made during or after the run finds nothing.
                chainedRef.unlink();
            }


            // Null when the chain was dropped along with its WeakHandler and the Runnable was
            // collected; the message then does nothing.
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Node of the chain rooted at WeakHandler.head. The head has a null runnable and is never
     * matched, because unlinkRunnable starts at head.next.
     */
    public static class ChainedRef {
        @NonNull
        public Lock lock;
        @Nullable
        public ChainedRef next;
        @Nullable
        public ChainedRef prev;
        @NonNull
        public final WeakRunnable weakRunnable;
        /**
         * Keeps the posted Runnable alive while the node is linked; null for the head.
         */
        public final Runnable runnable; // optional

        public ChainedRef(@NonNull Lock lock, Runnable r) {
            runnable = r;
            this.lock = lock;
            // The wrapper points back to this node weakly, so the message queue does not keep the
            // node reachable.
            this.weakRunnable = new WeakRunnable(new WeakReference<>(r), new WeakReference<>(this));
        }

        /**
         * Links ref directly after this node. For example, head<->A followed by insert(B) gives
         * head<->B<->A, so unlinkRunnable finds newer posts first.
         */
        public void insert(@NonNull ChainedRef ref) {
            lock.lock();
            try {
                if (next != null) {
                    next.prev = ref;
                }
                ref.next = next;
                next = ref;
                ref.prev = this;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Safe to call repeatedly: after the first call prev and next are null, so later calls
         * change nothing. It always returns this node's wrapper, whether or not the node was
         * linked.
         */
        public WeakRunnable unlink() {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = next;
                }

                if (next != null) {
                    next.prev = prev;
                }

                prev = next = null;
            } finally {
                lock.unlock();
            }
            return weakRunnable;
        }

        @Nullable
        public WeakRunnable unlinkRunnable(Runnable toRemove) {
            lock.lock();
            try {
                ChainedRef current = next;
                while (current != null) {
                    // Compares by identity, not equals(), so only the same Runnable instance
                    // matches.
                    if (current.runnable == toRemove) {
                        return current.unlink();
                    }
                    current = current.next;
                }
            } finally {
                lock.unlock();
            }
            return null;
        }
    }
}
