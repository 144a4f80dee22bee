/*
 * Package-private setter for the XY colour point read through IPSSEntry_3_1Q.
 */
package de.quadato.lupusec.core.adapter.pss;

import android.graphics.Point;

interface IPSSEntrySetters_3_1Q {

    void setHueXY(Point value);
}
