package de.quadato.common.threading;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.CopyOnWriteArrayList;
import de.quadato.common.util.MiscUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A cancellation token backed by a {@linkplain ManualResetEvent}.
 */
public class CancellationToken implements ICancellationToken {
    // Listeners notified when this token gets disposed
    public final CopyOnWriteArrayList<WeakReference<OnCanceledListener>> listeners = new CopyOnWriteArrayList<>();
    public final ManualResetEvent resetEvent;
    public final AtomicBoolean canceled;
    public final AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * Instantiates a new Cancellation token.
     */
    public CancellationToken() {
        this(null);
    }

    /**
     * Instantiates a new Cancellation token.
     *
     * @param canceled a preinitializable {@code AtomicBoolean} or {@code null}
     */
    public CancellationToken(@Nullable AtomicBoolean canceled) {
        // The flag object passed in becomes this token's canceled state. The default overload
        // passes null.
        this.canceled = MiscUtil.GetValueOrDefault(canceled, new AtomicBoolean(false));
        resetEvent = new ManualResetEvent(false);
    }

    @Override
    public boolean isCanceled() {
        return canceled.get();
    }

    /**
     * Cancels this token and disposes it, which notifies the registered
     * listeners.<br/> Use <b>{@linkplain #waitOne()}</b> to block the Thread where
     * needed.
     *
     * @see #waitOne()
     */
    @Override
    public void cancel() {
        // getAndSet lets only the first call dispose. Later calls, including concurrent ones, do
        // nothing. Canceling does not signal the event, so waiters wake through disposal and get
        // false.
        if (!canceled.getAndSet(true)) {
            // Cancel this and all targets
            dispose();
        }
    }

    /**
     * Will block and only return when the token is set or the
     * event was disposed.
     *
     * @return true if the token was set without being
     * disposed.
     * @throws InterruptedException (e)
     */
    @Override
    public boolean waitOne() throws InterruptedException {
        return resetEvent.waitOne();
    }

    /**
     * Same as {@linkplain #waitOne()}&nbsp;but with a specifiable timeout.
     *
     * @param timeout If 0, does nothing, getting the state of the signaled flag.
     * @return true if the token was set without being
     * disposed.
     * @throws InterruptedException (optional)
     * @see #waitOne()
     */
    @Override
    public boolean waitOne(long timeout) throws InterruptedException {
        return resetEvent.waitOne(timeout);
    }

    /**
     * Resets the state of the token. (invokes the same method at the attached
     * ManualResetEvent)
     */
    public void reset() {
        resetEvent.reset();
    }

    /**
     * Sets the state to signaled. (invokes the same method at the attached
     * ManualResetEvent)
     */
    public void set() {
        // This only signals the event. It neither marks the token canceled nor calls any listener.
        resetEvent.set();
    }

    @Override
    public void dispose() {
        // Runs once. Disposing directly leaves isCanceled() false, but the listeners are still
        // called.
        if (!disposed.getAndSet(true)) {
            // Wakes every blocked waitOne caller first. Each of them returns false.
            resetEvent.dispose();
            final List<OnCanceledListener> tmpListeners = new ArrayList<>();
            WeakReference<OnCanceledListener> item;
            // Every entry is removed before any listener runs. A listener whose referent was
            // already collected is skipped silently.
            synchronized (listeners) {
            while (listeners.size() > 0) {
                item = listeners.remove(0);
                if (item != null) {
                    OnCanceledListener listener = item.get();
                    if (listener != null) {
                        tmpListeners.add(listener);
                    }
                    item.clear();
                }
            }
            }
            // Listeners run on the thread that called cancel or dispose. An exception from one
            // stops the rest.
            for (final OnCanceledListener l : tmpListeners) {
                if (l != null) {
                    l.onCanceled(CancellationToken.this);
                }
            }
        }
    }

    /**
     * Add an OnCanceledListener to be invoked when this token gets
     * canceled or disposed. This will not be invoked when the token is
     * only set.
     *
     * @param listener the OnCanceledListener.
     */
    @Override
    public void addOnCanceledCallback(final OnCanceledListener listener) {
        // Registration after disposal is ignored, so a late listener is never called. Only a weak
        // reference is kept, so the caller must keep the listener reachable.
        synchronized (listeners) {
            if (listener != null && !disposed.get()) {
                listeners.add(new WeakReference<>(listener));
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        res
                .append("CancellationToken {")
                .append("canceled=")
                .append(canceled.get());
        if (disposed.get()) {
            res.append(", disposed");
        }
        res.append('}');
        return res.toString();
    }
}
