/*
 * Base Handler bound to one StateMachineImplementation. Each public request is validated: a null
 * argument, no bound machine or a finished machine throws. The request is then delegated to the
 * machine's transition, post and callback methods. The machine's constructor binds it through
 * setMachine, either directly or through StateMachineHandlerWrapper when a plain Handler was
 * supplied. Subclasses implement onStateChanged and may override onFinished.
 */
package de.quadato.common.core.statemachine;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class StateMachineHandler<T extends State> implements Handler<T> {
    /**
     * Stays null until setMachine, and every guarded method throws IllegalStateException while it
     * is null.
     */
    public StateMachineImplementation<T> machine;

    public final void finish() {
        if (this.machine == null)
            throw new IllegalStateException("No state-machine instance");
        if (this.machine.isFinished())
            throw new IllegalStateException("The state-machine has finished");

        // Passing null clears all pending posted callbacks before the machine shuts down.
        this.removeCallbacks(null);
        this.machine.finish();
    }

    public final StateMachine<T> getInstance() {
        if (this.machine == null)
            throw new IllegalStateException("No state-machine instance");

        return this.machine;
    }

    public final boolean moveToState(T state) {
        if (state == null)
            throw new IllegalArgumentException("value is null");
        if (this.machine == null)
            throw new IllegalStateException("No state-machine instance");
        if (this.machine.isFinished())
            throw new IllegalStateException("The state-machine has finished");

        // A result of true only means the transition was handed to the executor, and the new state
        // arrives later through onStateChanged. false means the current state has no transition to
        // the target. The machine throws if it is not started or is already transitioning.
        return this.machine.requestTransition(state);
    }

    public boolean post(Runnable r) {
        if (r == null)
            throw new IllegalArgumentException("runnable is null");
        if (this.machine == null)
            throw new IllegalStateException("No state-machine instance");
        if (this.machine.isFinished())
            throw new IllegalStateException("The state-machine has finished");

        // Returns false when the machine has no AsyncHandler yet, which is the case before start.
        return this.machine.post(r);
    }

    public boolean postDelayed(Runnable r, @IntRange(from = 0) int delayMillis) {
        if (r == null)
            throw new IllegalArgumentException("runnable is null");
        // Negative delays are rejected here rather than passed to the AsyncHandler.
        if (delayMillis < 0)
            throw new IllegalArgumentException("delayMillis < 0");
        if (this.machine == null)
            throw new IllegalStateException("No state-machine instance");
        if (this.machine.isFinished())
            throw new IllegalStateException("The state-machine has finished");

        return this.machine.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(@Nullable Runnable r) {
        if (this.machine == null)
            throw new IllegalStateException("No state-machine instance");
        if (this.machine.isFinished())
            throw new IllegalStateException("The state-machine has finished");

        this.machine.removeCallbacks(r);
    }

    /**
     * Binding can be replaced later, but a null machine is refused.
     */
    public void setMachine(StateMachineImplementation<T> value) {
        if (value == null)
            throw new IllegalArgumentException("value is null");

        this.machine = value;
    }

    /**
     * Default does nothing. The machine calls it once, from finish, and only if it had been
     * started.
     */
    public void onFinished(@NonNull StateMachine<T> stateMachine, @NonNull T finishState) {
    }

    /**
     * Called for every completed transition into a non-finish state. Reaching a finish state calls
     * finish and onFinished instead.
     */
    public abstract void onStateChanged(@NonNull StateMachine<T> stateMachine, @NonNull T oldState, @NonNull T newState);
}
