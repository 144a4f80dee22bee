/*
 * Extra read accessors for colour capabilities, mode and XY point; the mode is declared non-null,
 * while the point may be null.
 */
package de.quadato.lupusec.core.adapter.pss;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.lupusec.types.HueMode;

public interface IPSSEntry_3_1Q {

    int getHueCaps();
    @NonNull
    HueMode getHueMode();
    @Nullable
    Point getHueXY();
}
