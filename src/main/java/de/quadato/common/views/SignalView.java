/*
 * Shows one of five signal-bar drawables for a strength between 0 and 1. setValue clamps the
 * value, stores it and has selectImage round it to an index into ImageIds, and that drawable is
 * set on the UI queue via post. setValueFromRSSI first maps an RSSI to such a value. All the
 * constructors run init, which fills the shared Images cache once and shows the image for the
 * starting strength.
 */
package de.quadato.common.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

import de.quadato.common.R;
import de.quadato.common.ReleaseConfig;

@Keep
public class SignalView extends AppCompatImageView {

    private static final int[] ImageIds = {R.drawable.signal_0, R.drawable.signal_1, R.drawable.signal_2, R.drawable.signal_3, R.drawable.signal_4};
    private static Drawable[] Images;
    private static final int MIN_RSSI = 0;
    private static final int MAX_RSSI = 100;


    /**
     * This is 4, the highest index into ImageIds, and selectImage scales the strength by it.
     */
    private static final int factor = ImageIds.length - 1;
    private float strength = 1f;

    public SignalView(Context context) {
        super(context);
        init(context);
    }

    public SignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (Images == null) {
            Images = new Drawable[ImageIds.length];
            for (int i = 0; i < ImageIds.length; i++)
                Images[i] = AppCompatResources.getDrawable(context, ImageIds[i]);
        }
        setScaleType(ScaleType.FIT_XY);
        setMinimumHeight(32);
        setMinimumWidth(32);
        setValue(getValue());
        if (ReleaseConfig.DEBUG && isInEditMode())
            setBackground(Images[factor - 1]);
    }

    private void selectImage(float value) {
        // For example, 0.45 gives round(1.8) = 2 and 0.63 gives round(2.52) = 3. The clamps keep
        // the index within 0 to 4.
        int src = Math.round(Math.abs(factor * value));
        if (src > factor) src = factor;
        if (src < 0) src = 0;
        final int index = src;
        post(() -> {
            setImageDrawable(AppCompatResources.getDrawable(getContext(), ImageIds[index]));
            invalidate();
        });
    }

    public float getValue() {
        return strength;
    }

    public void setValue(float strength) {
        if (strength > 1f) strength = 1f;
        if (strength < 0f) strength = 0f;
        this.strength = strength;
        selectImage(strength);
    }

    public void setValueFromRSSI(int rssi) {
        setValue(calculateSignalLevel(rssi, factor));
    }

    private static float calculateSignalLevel(int rssi, int numLevels) {
        if (rssi <= MIN_RSSI)
            return 0f;
        // With numLevels = factor this returns 3, which setValue clamps to 1, the full image.
        // Between the bounds, an rssi of 45 gives 0.45.
        if (rssi >= MAX_RSSI) {
            return numLevels - 1;
        }
        return (MIN_RSSI + rssi) / 100f;
    }

}
