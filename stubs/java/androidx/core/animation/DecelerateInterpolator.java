/*
 * Stand-in for androidx.core.animation.DecelerateInterpolator (androidx.core:core-animation, not
 * served here): starts fast and slows down towards the end.
 */
package androidx.core.animation;

public class DecelerateInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 1.0f - (1.0f - input) * (1.0f - input);
    }
}
