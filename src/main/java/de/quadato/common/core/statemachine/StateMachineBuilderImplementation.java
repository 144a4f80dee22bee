/*
 * Collects states and transitions in sets, and build turns the transitions into a two-level table
 * keyed by source state and then target state. build then checks the table's shape and passes it,
 * with the initial state, handler and executor factory, to StateMachineImplementation. Only states
 * registered through addState, addStates or setInitialState take part in the coverage and
 * finish-state checks. States that appear only in transitions are never checked.
 */
package de.quadato.common.core.statemachine;

import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ArraySet;
import de.quadato.common.threading.Callable;
import de.quadato.common.threading.Runnable;
import de.quadato.common.threading.executors.ExecutorServiceFactory;
import de.quadato.common.util.CollectionsUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StateMachineBuilderImplementation<T extends State> implements StateMachineBuilder<T> {
    /**
     * Set semantics drop a state that is added more than once, so registering the same state
     * repeatedly is harmless.
     */
    public final Set<T> states = new ArraySet<>();
    public final Set<TransitionInternals<T>> transitions = new ArraySet<>();
    /**
     * Left null, the machine falls back to its own factory, which creates a
     * StateMachineExecutorService.
     */
    public ExecutorServiceFactory executorServiceFactory;
    /**
     * Left null, the machine installs an anonymous StateMachineHandler whose callbacks do nothing.
     */
    public Handler<T> handler = null;
    /**
     * If this is never set it stays null, and build then throws "Initial state has no transition"
     * unless a transition was added with a null source.
     */
    public T initialState;

    public StateMachineBuilderImplementation() {
    }

    /**
     * Substituted by the four-argument addTransition when no guard is given, so such a transition
     * always passes its guard.
     */
    public static Boolean alwaysTrue(StateMachine<?> stateMachine) throws Exception {
        return true;
    }

    /**
     * Counterpart of alwaysTrue, used by the five-argument addTransition when its guard is null.
     */
    public static Boolean alwaysTrueDefault(StateMachine<?> stateMachine) throws Exception {
        return true;
    }

    @Override
    public StateMachineBuilder<T> addState(@NonNull T state) {
        this.states.add(state);
        return this;
    }

    @Override
    public StateMachineBuilder<T> addStates(@NonNull Collection<T> states) {
        this.states.addAll(states);
        return this;
    }

    @Override
    public StateMachineBuilder<T> addStates(@NonNull T[] states) {
        this.states.addAll(Arrays.asList(states));
        return this;
    }

    @Override
    public StateMachineBuilder<T> addTransition(@NonNull T sourceState, @NonNull T targetState, @Nullable Callable<Boolean, StateMachine<T>> guard, @Nullable T errorState) {
        if (guard == null) {
            guard = StateMachineBuilderImplementation::alwaysTrue;
        }
        // The four-argument form stores a null action, so the transition has no action.
        this.transitions.add(new TransitionImplementation<>(sourceState, targetState, guard, errorState, null));
        return this;
    }

    @Override
    public StateMachineBuilder<T> addTransition(@NonNull T sourceState, @NonNull T targetState, @Nullable Callable<Boolean, StateMachine<T>> guard, @Nullable T errorState, @Nullable Runnable<StateMachine<T>> action) {
        if (guard == null) {
            guard = StateMachineBuilderImplementation::alwaysTrueDefault;
        }
        this.transitions.add(new TransitionImplementation<>(sourceState, targetState, guard, errorState, action));
        return this;
    }

    @Override
    public StateMachineBuilder<T> setExecutorService(@Nullable ExecutorServiceFactory value) {
        this.executorServiceFactory = value;
        return this;
    }

    @Override
    public StateMachineBuilder<T> setInitialState(T value) {
        // The initial state is registered here so the coverage check also applies to it. Calling
        // this twice leaves the earlier state registered, and that state must still have a
        // transition.
        this.states.add(value);
        this.initialState = value;
        return this;
    }

    @Override
    public StateMachineBuilder<T> setHandler(@NonNull Handler<T> handler) {
        this.handler = handler;
        return this;
    }

    @Override
    public StateMachine<T> build() {
        // Outer key is the source state and inner key is the target state, so a lookup costs two
        // map gets.
        Map<T, Map<T, TransitionInternals<T>>> transitionTable = new HashMap<>();

        for (final TransitionInternals<T> transitionInternals : this.transitions) {
            Map<T, TransitionInternals<T>> transitionMap = transitionTable.get(transitionInternals.getSourceState());

            if (transitionMap == null) {
                transitionMap = new ArrayMap<>();
                transitionTable.put(transitionInternals.getSourceState(), transitionMap);
            }

            // When two transitions share the same source and target, this put keeps whichever one
            // the set iterates last.
            transitionMap.put(transitionInternals.getTargetState(), transitionInternals);
        }

        // A machine with no transitions at all is rejected before any per-state check runs.
        if (transitionTable.isEmpty()) {
            throw new IllegalStateException("No transitions added");
        }

        // Finish states need no outgoing transition, so they are left out of the coverage check
        // below.
        final List<T> finalStates = CollectionsUtil.Where(this.states, State::isFinishState);

        // Every registered state that is not a finish state must be the source of at least one
        // transition.
        for (final T state : this.states) {
            // For example, with states A, B and finish F and transitions A→B and B→F, the check
            // passes. Registering a further state C with no transition makes build throw.
            if (!state.isFinishState() && transitionTable.get(state) == null) {
                throw new IllegalStateException("Not all states have a transition");
            }
        }

        // This check and the finish-state loop below together mean a finish state can never be the
        // initial one. Without a transition it fails here, and with one it fails below.
        if (transitionTable.get(this.initialState) == null) {
            throw new IllegalStateException("Initial state has no transition");
        }

        for (final T state : finalStates) {
            if (transitionTable.get(state) != null) {
                throw new IllegalStateException("The finish-state \"" + state + "\" has a transition");
            }
        }

        // A null handler or null factory is resolved by the machine's constructor, not here.
        return new StateMachineImplementation<>(transitionTable, this.initialState, this.handler, this.executorServiceFactory);
    }
}
