/*
 * Loads a fly-in and a fly-out view animation from the bottom animation resources and plays them
 * on any number of views. Each animation has at most one listener. Setting a new listener, or
 * disposing this object, first disposes the previous listener when it implements Disposable.
 * dispose then passes on to DisposableClass.
 */
package de.quadato.common.animation;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.quadato.common.R;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableClass;

public class FlyoutAnimation extends DisposableClass {

    public Animation.AnimationListener flyInListener;
    public final Animation flyInAnimation;
    public Animation.AnimationListener flyOutListener;
    public final Animation flyOutAnimation;

    public FlyoutAnimation(Activity activity) {
        flyInAnimation = AnimationUtils.loadAnimation(activity, R.anim.flyinbottom);
        flyOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.flyoutbottom);
    }

    @Override
    public void dispose() {
        // Only listeners that implement Disposable are disposed and cleared here. Any other
        // listener stays in its field.
        if(flyInListener instanceof Disposable) {
            ((Disposable)flyInListener).dispose();
            flyInListener = null;
        }

        if(flyOutListener instanceof Disposable) {
            ((Disposable)flyOutListener).dispose();
            flyOutListener = null;
        }

        super.dispose();
    }

    public final void setFlyInAnimationListener(Animation.AnimationListener animationListener) {
        if(flyInListener instanceof Disposable) {
            ((Disposable)flyInListener).dispose();
            flyInListener = null;
        }

        // The new listener is stored and also attached to the Animation, replacing the old one
        // there.
        flyInListener = animationListener;
        flyInAnimation.setAnimationListener(animationListener);
    }

    public final void setFlyOutAnimationListener(Animation.AnimationListener animationListener) {
        if(flyOutListener instanceof Disposable) {
            ((Disposable)flyOutListener).dispose();
            flyOutListener = null;
        }

        flyOutListener = animationListener;
        flyOutAnimation.setAnimationListener(animationListener);
    }

    /**
     * Every given view shares the same Animation instance. Null entries are skipped.
     */
    public final void startFlyInAnimation(View ... views) {
        for (View view : views) {
            if(view != null) {
                view.startAnimation(flyInAnimation);
            }
        }
    }

    public final void startFlyOutAnimation(View ... views) {
        for (View view : views) {
            if(view != null) {
                view.startAnimation(flyOutAnimation);
            }
        }
    }
}
