/*
 * Static helpers that turn off scrolling of an enclosing EnableScrollView, found through ViewUtil,
 * while a slider is dragged, and turn it back on when dragging stops. Calls should come in
 * start/stop pairs, or scrolling stays off.
 */
package de.quadato.lupusec.util;

import android.view.View;

import de.quadato.common.types.EnableScrollView;
import de.quadato.common.util.ViewUtil;

public class SliderViewHandler {
    public static void onStartTracking(View v) {
        // Scrolling ueber die View deaktivieren
        EnableScrollView ssv = ViewUtil.GetParentViewInheriting(EnableScrollView.class, v);
        if (ssv != null) {
            ssv.setScrollingEnabled(false);
        }
    }

    public static void onStopTracking(View v) {
        EnableScrollView ssv = ViewUtil.GetParentViewInheriting(EnableScrollView.class, v);
        if (ssv != null) {
            ssv.setScrollingEnabled(true);
        }
    }
}
