/*
 * Static helpers that pass an animator's start or end event to a listener by calling the
 * listener's callback that takes only the animator.
 */
package de.quadato.lupusec;

import androidx.annotation.NonNull;
import androidx.core.animation.Animator;

public final class AnimatorListeners {
    public static void notifyAnimationEnd(Animator.AnimatorListener animatorListener, @NonNull Animator animator, boolean isReverse) {
        animatorListener.onAnimationEnd(animator);
    }

    public static void notifyAnimationStart(Animator.AnimatorListener animatorListener, @NonNull Animator animator, boolean isReverse) {
        animatorListener.onAnimationStart(animator);
    }
}
