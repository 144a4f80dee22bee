/*
 * Receives each new animated value as a float.
 */
package de.quadato.common.animation;

public interface OnAnimationCallback {
		
	void onValueChanged(float currentValue);
}
