package de.quadato.common.core.statemachine;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.threading.AsyncHandler;
import de.quadato.common.threading.executors.ExecutorServiceFactory;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * All public methods that change state are synchronized on this instance. Transitions run on the
 * executor, and notifications run on the async handler.
 */
class StateMachineImplementation<T extends State> implements StateMachine<T> {
    /**
     * Creates the executor service that runs the transitions.
     */
    public final ExecutorServiceFactory executorServiceFactory;
    /**
     * Flags if the machine is finished or not.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Flags if the machine is started or not.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Flags if the machine is in transition or not.
     */
    public final AtomicBoolean transitioning = new AtomicBoolean(false);
    /**
     * The current active state.
     */
    public final AtomicReference<T> currentState = new AtomicReference<>(null);
    /**
     * The transition table.
     */
    public final Map<T, Map<T, TransitionInternals<T>>> transitionTable;
    /**
     * The state-machine callback wrapper.
     */
    public final StateMachineHandler<T> stateMachineHandler;
    /**
     * The initial state.
     */
    public final T initialState;
    /**
     * The handler that runs posted callbacks and state-change notifications.
     */
    public AsyncHandler handler;
    /**
     * The executor that runs the transitions.
     */
    public ExecutorService executor;

    public StateMachineImplementation(@NonNull Map<T, Map<T, TransitionInternals<T>>> transitionTable, @NonNull T initialState, @Nullable Handler<T> handler, @Nullable ExecutorServiceFactory executorServiceFactory) {
        this.transitionTable = transitionTable;
        this.initialState = initialState;
        // Without a factory, each machine gets its own single-thread executor service.
        this.executorServiceFactory = executorServiceFactory != null ? executorServiceFactory : StateMachineImplementation::newExecutorService;

        // A missing handler becomes one that ignores state changes, so later callbacks never have
        // to check for null.
        if (handler == null) {
            handler = new StateMachineHandler<T>() {
                @Override
                public void onStateChanged(@NonNull StateMachine<T> stateMachine, @NonNull T oldState, @NonNull T state) {
                }
            };
        }

        // A plain Handler is wrapped so that posting and finishing always go through
        // StateMachineHandler.
        if (handler instanceof StateMachineHandler) {
            this.stateMachineHandler = (StateMachineHandler<T>) handler;
        } else {
            this.stateMachineHandler = new StateMachineHandlerWrapper<>(this, handler);
        }

        this.stateMachineHandler.setMachine(this);
    }

    public static ExecutorService newExecutorService() {
        return new StateMachineExecutorService();
    }

    /**
     * Reaching a finish state calls finish, and so onFinished, instead of onStateChanged; handlers
     * never see onStateChanged for a finish state.
     */
    public final synchronized void onTransitionComplete(T oldState, T currentState) {
        if (currentState.isFinishState()) {
            this.finish();
        } else {
            this.stateMachineHandler.onStateChanged(this, oldState, currentState);
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Cleans up when finish never ran; afterwards both fields are null, so finish cannot
        // dispose them twice.
        if (this.handler != null) {
            this.handler.dispose();
            this.handler = null;
        }
        if (this.executor != null) {
            this.executor.shutdown();
            this.executor = null;
        }
        super.finalize();
    }

    /**
     * Requests a transition via the transitionTable.
     *
     * @param nextState The target state.
     * @return True if the state-machine started to transition otherwise false.
     */
    public synchronized boolean requestTransition(T nextState) {
        if (!this.isRunning()) {
            if (this.isFinished()) {
                throw new IllegalStateException("StateMachine is already finished");
            }

            throw new IllegalStateException("StateMachine is not running");
        }

        // Only one transition may run at a time; requests made while one is running throw instead
        // of queueing.
        if (this.isTransitioning()) {
            throw new IllegalStateException("StateMachine is transitioning");
        }

        final Map<T, TransitionInternals<T>> transitionMap = this.transitionTable.get(this.currentState.get());

        // Returns false, without throwing, when the current state or the requested target has no
        // transition.
        if (transitionMap == null) {
            return false;
        }

        final TransitionInternals<T> transition = transitionMap.get(nextState);
        if (transition == null) {
            return false;
        }

        // The flag stays set until setState clears it, which blocks further requests until the
        // transition lands.
        if (this.transitioning.compareAndSet(false, true)) {
            try {
                this.executor.execute(new TransitionRunnable<T>(this, transition));

                return true;
            } catch (RejectedExecutionException ignore) {
                // The flag is reset when the executor refuses the work, otherwise every later
                // request would throw as transitioning.
                this.transitioning.set(false);
            }
        }

        return false;
    }

    /**
     * @return The current active state.
     */
    @Override
    @NonNull
    public synchronized T getState() {
        // Before start the current state is still null, so the call throws instead of returning
        // it.
        if (!this.started.get()) {
            throw new IllegalStateException("StateMachine is not started");
        }

        return this.currentState.get();
    }

    /**
     * @noinspection unchecked
     */
    @Override
    @NonNull
    public ReadOnlyCollection<T> getValidTransitions() {
        // Empty once the machine is finished, or when the current state has no outgoing
        // transitions.
        if (!this.isFinished()) {
            final Map<T, TransitionInternals<T>> transitionMap = this.transitionTable.get(this.currentState.get());

            if (transitionMap != null) {
                return ReadOnlyCollection.fromIterable(transitionMap.keySet());
            }
        }

        return ReadOnlyCollection.fromIterable(new ArrayList<>());
    }

    /**
     * Posts a runnable to run when the state-handler gets to run.
     *
     * @param runnable The runnable to run.
     * @return True if the runnable could be posted otherwise false.
     */
    public synchronized boolean post(Runnable runnable) {
        if (runnable == null) {
            throw new IllegalArgumentException("runnable is null");
        }

        // Returns false instead of throwing when the handler is missing, that is before start or
        // after finish.
        if (this.handler != null) {
            return this.handler.post(runnable);
        }

        return false;
    }

    /**
     * Posts a runnable to run when the state-handler gets to run after the
     * specified delay.
     *
     * @param runnable    The runnable to run.
     * @param delayMillis The delay in milliseconds.
     * @return True if the runnable could be posted otherwise false.
     */
    public synchronized boolean postDelayed(Runnable runnable, @IntRange(from = 0) int delayMillis) {
        if (runnable == null) {
            throw new IllegalArgumentException("runnable is null");
        }

        if (this.handler != null) {
            return this.handler.postDelayed(runnable, delayMillis);
        }

        return false;
    }

    /**
     * Removes a callback or all callbacks from the handler.
     *
     * @param runnable The runnable to remove or null to remove all.
     */
    public synchronized void removeCallbacks(@Nullable Runnable runnable) {
        if (this.handler != null) {
            if (runnable != null) {
                this.handler.removeCallbacks(runnable);
            } else {
                // A null token removes all callbacks and messages posted to this handler.
                this.handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Sets the state-machine cursor to the specified state.
     *
     * @param value The target state.
     * @throws IllegalStateException
     */
    public synchronized void setState(T value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        if (this.isFinished()) {
            throw new IllegalStateException("StateMachine is finished");
        }

        // Clears the transitioning flag together with the state swap, so a new request is allowed
        // right away.
        final T oldState = this.currentState.getAndSet(value);
        this.transitioning.set(false);

        // Notification is posted to the handler rather than run in place, so onStateChanged or
        // finish runs later on the handler, outside this call.
        this.handler.postDelayed(() -> this.notifyStateChanged(oldState, value), 1);
    }

    /**
     * Finishes the state-machine instance.
     */
    public synchronized void finish() {
        // getAndSet lets only the first call clean up; later calls do nothing.
        if (!this.finished.getAndSet(true)) {
            // Must run while the handler is still set, because the handler is disposed right
            // after.
            this.removeCallbacks(null);

            if (this.handler != null) {
                this.handler.dispose();
                this.handler = null;
            }
            if (this.executor != null) {
                // shutdown, not shutdownNow, so work already submitted may still run.
                this.executor.shutdown();
                this.executor = null;
            }

            // onFinished is skipped if the machine never started, because getState would throw.
            if (this.started.get()) {
                this.stateMachineHandler.onFinished(this, this.getState());
            }
        }
    }

    @Override
    public synchronized void start() {
        // A second start throws; the async handler and initial state are set up only once.
        if (!this.started.compareAndSet(false, true)) {
            throw new IllegalStateException("StateMachine is already started");
        }

        this.handler = new AsyncHandler();

        // An executor that is already set is reused, and only otherwise created from the factory.
        if (this.executor == null) {
            this.executor = this.executorServiceFactory.createExecutorService();
        }

        // Set last, after the handler and executor exist, so getState returns the initial state
        // only once start has run.
        this.currentState.set(this.initialState);
    }

    private void notifyStateChanged(State oldState, State currentState) {
        this.onTransitionComplete((T) oldState, (T) currentState);
    }

    @Override
    public void close() {
        this.finish();
    }

    @Override
    @NonNull
    public Handler<T> getHandler() {
        return this.stateMachineHandler;
    }

    @Override
    public boolean isFinished() {
        return this.finished.get();
    }

    @Override
    public boolean isRunning() {
        return this.started.get() && !this.finished.get();
    }

    @Override
    public boolean isStarted() {
        return this.started.get();
    }

    @Override
    public boolean isTransitioning() {
        return this.transitioning.get();
    }

    /**
     * Adapts a plain Handler, passing this machine on every callback.
     */
    public static class StateMachineHandlerWrapper<T extends State> extends StateMachineHandler<T> {
        public final StateMachineImplementation<T> machine2;
        public final Handler<T> handler;

        public StateMachineHandlerWrapper(StateMachineImplementation<T> machine, Handler<T> handler) {
            this.handler = handler;
            this.machine2 = machine;
        }

        @Override
        public void onFinished(@NonNull StateMachine<T> stateMachine, @NonNull T finalState) {
            this.handler.onFinished(this.machine2, finalState);
        }

        @Override
        public void onStateChanged(@NonNull StateMachine<T> stateMachine, @NonNull T oldState, @NonNull T state) {
            this.handler.onStateChanged(this.machine2, oldState, state);
        }
    }
}
