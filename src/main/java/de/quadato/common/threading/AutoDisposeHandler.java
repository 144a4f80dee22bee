/*
 * Handler subclass whose post helpers run an action on the handler's looper and then dispose it if
 * it implements Disposable. IllegalStateException and NullPointerException from the action are
 * printed and swallowed. Other exceptions propagate after disposal, since disposal runs in
 * finally.
 */
package de.quadato.common.threading;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;

import de.quadato.common.types.Disposable;

public final class AutoDisposeHandler extends Handler {

    /**
     * Disposal runs in finally, so it follows a success, a swallowed exception, or one that
     * propagates to the looper.
     */
    public static void runAndDispose(final java.lang.Runnable what) {
        try {
            what.run();
        } catch (final IllegalStateException | NullPointerException ex) {
            ex.printStackTrace();
        } finally {
            if (what instanceof Disposable)
                ((Disposable) what).dispose();
        }
    }

    public static void runAndDisposeSafely(final java.lang.Runnable what) {
        try {
            what.run();
        } catch (final IllegalStateException | NullPointerException ex) {
            ex.printStackTrace();
        } finally {
            if (what instanceof Disposable)
                ((Disposable) what).dispose();
        }
    }

    /**
     * {@link Handler#Handler()}
     */
    public AutoDisposeHandler() {
    }

    /**
     * {@link Handler#Handler(Looper)}
     * @param looper The looper, must not be null.
     *
     */
    public AutoDisposeHandler(Looper looper) {
        super(looper);
    }

    /**
     * {@link Handler#post(Runnable)}
     **/
    @CallSuper
    public boolean postDispose(final java.lang.Runnable what) {
        // The lambda delays the run until the looper picks it up; the result is whatever
        // Handler.post returns.
        return post(() -> AutoDisposeHandler.runAndDispose(what));
    }

    /**
     * {@link Handler#postDelayed(Runnable, long)}
     **/
    @CallSuper
    public boolean postDisposeDelayed(final java.lang.Runnable what, final int delayInMs) {
        return postDelayed(() -> AutoDisposeHandler.runAndDisposeSafely(what), delayInMs);
    }
}
