/*
 * Static helpers clear or set a color's alpha byte and blend two ARGB colors through HSV space. An
 * instance fixes a start and end color and blends them by fraction.
 */
package de.quadato.common.animation;

import android.graphics.Color;

public final class ColorEvaluator {

	/**
	 * Keeps only the RGB bytes, which gives a fully transparent color.
	 */
	public static int CreateTransparent(int color) {
		return color & 0xFFFFFF;
	}
	
	public static int CreateTransparent(int color, float fraction) {
		// Any whole-number fraction, including 0 and 1, returns the color unchanged.
		if(fraction == (int)fraction) {
			return color;
		}
		
		if(fraction == 0.f) {
			return color & 0xFFFFFF;
		}
		
		// The fractional part becomes the alpha: fraction 1.5 gives 0.5 * 255 = 127.5, truncated
		// to 127.
		int alpha = (int)((fraction % 1f) * 0xFF);
		alpha = alpha << 24;
		
		return (color & 0xFFFFFF) | alpha;
	}

	public static int interpolate(int startColor, int endColor, float fraction) {
		float[] startColorComponents = new float[3];
		float[] endColorComponents = new float[3];

		Color.colorToHSV(startColor, startColorComponents);
		Color.colorToHSV(endColor, endColorComponents);

		float[] colorComponents = new float[3];
		// Each HSV component is mixed linearly: at fraction 0.25, hues 0 and 120 give 30.
		colorComponents[0] = startColorComponents[0] * (1 - fraction) + endColorComponents[0] * fraction;
		colorComponents[1] = startColorComponents[1] * (1 - fraction) + endColorComponents[1] * fraction;
		colorComponents[2] = startColorComponents[2] * (1 - fraction) + endColorComponents[2] * fraction;

		// HSV carries no alpha, so alpha is read with an unsigned shift and blended on its own;
		// the mask below drops the alpha that HSVToColor returns.
		int alpha = (int)((startColor >>> 24) * (1 - fraction) + (endColor >>> 24) * fraction);
		alpha = alpha << 24;
		
		int rgb = Color.HSVToColor(colorComponents) & 0x00FFFFFF;
		return alpha | rgb;
	}
	
	public final int startColor;
	public final int endColor;

	public ColorEvaluator(int start, int end) {
		startColor = start;
		endColor = end;
	}
	
	public int evaluate(float fraction) {
		return interpolate(startColor, endColor, fraction);
	}
}
