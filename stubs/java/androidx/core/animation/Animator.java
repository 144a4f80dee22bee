/*
 * Stand-in for androidx.core.animation.Animator (androidx.core:core-animation, not served by the
 * registries here): an animation that tells its listeners when it starts, ends, is cancelled or
 * repeats. The two-argument callbacks keep the defaults that de.quadato.lupusec.AnimatorListeners
 * holds.
 */
package androidx.core.animation;

import androidx.annotation.NonNull;

import de.quadato.lupusec.AnimatorListeners;

import java.util.ArrayList;
import java.util.List;

public abstract class Animator {

    public interface AnimatorListener {
        default void onAnimationStart(@NonNull Animator animation, boolean isReverse) {
            AnimatorListeners.notifyAnimationStart(this, animation, isReverse);
        }

        default void onAnimationEnd(@NonNull Animator animation, boolean isReverse) {
            AnimatorListeners.notifyAnimationEnd(this, animation, isReverse);
        }

        void onAnimationStart(@NonNull Animator animation);
        void onAnimationEnd(@NonNull Animator animation);
        void onAnimationCancel(@NonNull Animator animation);
        void onAnimationRepeat(@NonNull Animator animation);
    }

    final List<AnimatorListener> listeners = new ArrayList<>();

    public void addListener(@NonNull AnimatorListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(@NonNull AnimatorListener listener) {
        listeners.remove(listener);
    }

    public abstract void start();

    public abstract void cancel();

    public abstract boolean isRunning();

    public abstract boolean isStarted();
}
