/*
 * Stand-in for androidx.core.animation.AccelerateDecelerateInterpolator (androidx.core:core-animation,
 * not served here): starts and ends slowly, fastest in the middle.
 */
package androidx.core.animation;

public class AccelerateDecelerateInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0) + 0.5f;
    }
}
