/*
 * Four fallback color functions for an adaptive chart color provider. Each one ignores the
 * provider and the percentage and returns opaque white, so any percentage from 0 to 100 gets the
 * same color from each of the four.
 */
package de.quadato.lupusec;

import android.graphics.Color;

import com.ramijemli.percentagechartview.callback.AdaptiveColorProvider;

public final class DefaultColorProvider {

    public static int defaultColorOne(final AdaptiveColorProvider instance, final float percentage) {
        return Color.WHITE;
    }

    public static int defaultColorTwo(final AdaptiveColorProvider instance, final float percentage) {
        return Color.WHITE;
    }

    public static int defaultColorThree(final AdaptiveColorProvider instance, final float percentage) {
        return Color.WHITE;
    }

    public static int defaultColorFour(final AdaptiveColorProvider instance, final float percentage) {
        return Color.WHITE;
    }
}
