/*
 * Stand-in for androidx.core.animation.Interpolator (androidx.core:core-animation, not served by
 * the registries here): maps the elapsed fraction of an animation to the fraction of its change.
 */
package androidx.core.animation;

public interface Interpolator {
    float getInterpolation(float input);
}
