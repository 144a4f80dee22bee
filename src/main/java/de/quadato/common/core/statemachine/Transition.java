/*
 * Read-only view of a transition's source, target and error states.
 */
package de.quadato.common.core.statemachine;

import androidx.annotation.NonNull;

public interface Transition<T extends State> {
    @NonNull
    T getErrorState();

    @NonNull
    T getSourceState();

    @NonNull
    T getTargetState();
}
