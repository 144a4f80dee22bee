/*
 * Fluent builder contract that collects states, guarded transitions, an optional executor factory,
 * a handler and the initial state, then build produces the machine.
 */
package de.quadato.common.core.statemachine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.threading.Callable;
import de.quadato.common.threading.Runnable;
import de.quadato.common.threading.executors.ExecutorServiceFactory;

import java.util.Collection;

public interface StateMachineBuilder<T extends State> {
    StateMachineBuilder<T> addState(@NonNull T state);

    StateMachineBuilder<T> addStates(@NonNull Collection<T> states);

    StateMachineBuilder<T> addStates(@NonNull T[] states);

    /**
     * guard, errorState and action may be null; the implementation substitutes a guard that
     * returns true and passes a null action through.
     */
    StateMachineBuilder<T> addTransition(@NonNull T sourceState, @NonNull T targetState, @Nullable Callable<Boolean, StateMachine<T>> guard, @Nullable T errorState, @Nullable Runnable<StateMachine<T>> action);

    StateMachineBuilder<T> addTransition(@NonNull T sourceState, @NonNull T targetState, @Nullable Callable<Boolean, StateMachine<T>> guard, @Nullable T errorState);

    StateMachine<T> build();

    StateMachineBuilder<T> setExecutorService(@Nullable ExecutorServiceFactory executorServiceFactory);

    StateMachineBuilder<T> setHandler(@NonNull Handler<T> handler);

    StateMachineBuilder<T> setInitialState(T initialState);
}
