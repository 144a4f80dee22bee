/*
 * Stand-in for androidx.core.animation.OvershootInterpolator (androidx.core:core-animation, not
 * served here): goes past the end by an amount that grows with the tension, then comes back.
 */
package androidx.core.animation;

public class OvershootInterpolator implements Interpolator {
    private final float tension;

    public OvershootInterpolator() {
        this(2.0f);
    }

    public OvershootInterpolator(float tension) {
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float input) {
        final float t = input - 1.0f;
        return t * t * ((tension + 1) * t + tension) + 1.0f;
    }
}
