/*
 * Holds four status colors as ARGB ints that are set once when the class loads: from the app's
 * color resources if ApplicationContextProvider has a context at that moment, otherwise from fixed
 * fallback values.
 */
package de.quadato.common.types;

import android.content.Context;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;

public final class StatusColor {
    public static int RED;
    public static int YELLOW;
    public static int GREEN;
    public static int GRAY;

    static {
        Context ctx = ApplicationContextProvider.GetContext();

        // A context that becomes available after the class has loaded is not picked up, because
        // the fields are not read again.
        if(ctx != null) {
            GRAY = ctx.getResources().getColor(R.color.status_gray);
            GREEN = ctx.getResources().getColor(R.color.status_green);
            YELLOW = ctx.getResources().getColor(R.color.status_yellow);
            RED = ctx.getResources().getColor(R.color.status_red);
        } else {
            GRAY = 0xffbdbdbd;
            GREEN = 0xff9ff860;
            YELLOW = 0xffe5bb00;
            RED = 0xffd8253b;
        }
    }
}
