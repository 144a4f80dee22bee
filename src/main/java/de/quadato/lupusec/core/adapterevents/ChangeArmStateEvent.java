/*
 * Immutable, serializable request to move the given area to a new non-null arm state, with both
 * fields fixed at construction.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import de.quadato.common.types.ArmState;

import java.io.Serializable;

public final class ChangeArmStateEvent implements Serializable {
    @NonNull
    public final ArmState state;
    public final int area;

    public ChangeArmStateEvent(int area, @NonNull ArmState state) {
        this.area = area;
        this.state = state;
    }
}
