/*
 * Shows the notice that replaces a sensor's edit parts after deletion by inflating its layout into
 * itself.
 */
package de.quadato.lupusec.fragments.xt.sensoredit;

import android.content.Context;
import android.widget.LinearLayout;

import de.quadato.lupusec.R;

class SensorRemovedPartView extends LinearLayout {
    public SensorRemovedPartView(Context context) {
        super(context);
        inflate(context, R.layout.sensor_removed_view, this);
    }
}
