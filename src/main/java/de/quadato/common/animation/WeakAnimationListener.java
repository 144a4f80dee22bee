/*
 * Adapts Animation.AnimationListener to overloads that also receive the reference held by
 * DisposableCallback, which may be null. The framework methods are final and drop calls with a
 * null animation. Subclasses override the two-argument versions, which do nothing by default.
 */
package de.quadato.common.animation;

import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;

public class WeakAnimationListener<T> extends DisposableCallback<T> implements Animation.AnimationListener {

	public WeakAnimationListener(T reference) {
		super(reference);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if(animation != null) {
			onAnimationEnd(animation, getReference());
		}
	}
	
	public void onAnimationEnd(@NonNull Animation animation, @Nullable T reference) {

	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		if(animation != null) {
			onAnimationRepeat(animation, getReference());
		}		
	}

	public void onAnimationRepeat(@NonNull Animation animation, @Nullable T reference) {

	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
		if(animation != null) {
			onAnimationStart(animation, getReference());
		}		
	}


	public void onAnimationStart(@NonNull Animation animation, @Nullable T reference) {

	}
}
