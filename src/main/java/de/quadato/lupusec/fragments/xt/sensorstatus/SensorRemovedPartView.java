/*
 * Panel that inflates the sensor_removed_view layout into itself as children and adds no behaviour
 * of its own.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.content.Context;
import android.widget.LinearLayout;

import de.quadato.lupusec.R;

class SensorRemovedPartView extends LinearLayout {
    SensorRemovedPartView(Context context) {
        super(context);
        SensorRemovedPartView.this.inflate(context, R.layout.sensor_removed_view, this);
    }
}
