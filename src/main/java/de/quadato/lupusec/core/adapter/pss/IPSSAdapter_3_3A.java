/*
 * Adds colour commands taking a HueColor or an XY Point, which overload the base int-colour
 * sendColor alongside the inherited commands.
 */
package de.quadato.lupusec.core.adapter.pss;

import android.graphics.Point;

import de.quadato.common.types.HueColor;
import de.quadato.lupusec.core.ISensorDataSetter;

public interface IPSSAdapter_3_3A extends IPSSAdapter_3_2G, IPSSAdapter {

    void sendColor(ISensorDataSetter data, HueColor color);
    void sendColorXY(ISensorDataSetter data, Point xy);
}
