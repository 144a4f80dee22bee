/*
 * Maps 0..1 onto a quintic ease-in-out curve that reaches 0.5 at the midpoint and then mirrors its
 * rise up to 1.
 */
package de.quadato.common.animation;

import android.view.animation.Interpolator;

public class EaseInOutInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		if (input < 0.5f) {
			float scaled = input * 2.0f;
			return 0.5f * scaled * scaled * scaled * scaled * scaled;
		}
		
		// For input 0.75, scaled is -0.5, and 0.5 * -0.03125 + 1 gives 0.984375.
		float scaled = (input - 0.5f) * 2.0f - 1.0f;
        return 0.5f * scaled * scaled * scaled * scaled * scaled + 1.f;
	}

}
