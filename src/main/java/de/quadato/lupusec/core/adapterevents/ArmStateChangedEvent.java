/*
 * Immutable, serializable notice that an area's arm state changed, holding the area number and a
 * non-null new state.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import de.quadato.common.types.ArmState;

import java.io.Serializable;

public final class ArmStateChangedEvent implements Serializable {
    @NonNull
    public final ArmState state;
    public final int area;

    public ArmStateChangedEvent(int area, @NonNull ArmState state) {
        this.area = area;
        this.state = state;
    }
}
