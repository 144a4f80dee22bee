/*
 * Callbacks the state machine uses to report state changes and finishing, plus requests to move or
 * finish.
 */
package de.quadato.common.core.statemachine;

import androidx.annotation.NonNull;

public interface Handler<T extends State> {
    void onFinished(@NonNull StateMachine<T> stateMachine, T state);

    void onStateChanged(@NonNull StateMachine<T> stateMachine, @NonNull T oldState, @NonNull T state);

    boolean moveToState(T state);

    void finish();
}
