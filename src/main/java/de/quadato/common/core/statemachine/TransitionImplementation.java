/*
 * Holds one state-machine transition: source, target and error states, a condition deciding
 * whether it succeeds, and an action to run. A missing condition or action is replaced by an
 * always-true check or a no-op, and the source state is the default error state. evaluate and
 * execute catch every exception from these callbacks and print its stack trace; a failing
 * condition reports false. Equality and hashing use only the source and target states.
 */
package de.quadato.common.core.statemachine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.threading.Callable;
import de.quadato.common.util.MiscUtil;

import java.util.Objects;

class TransitionImplementation<T extends State> implements Transition<T>, TransitionInternals<T> {

  public final T sourceState;
  public final T targetState;
  public final T errorState;

  public final Callable<Boolean, StateMachine<T>> condition;
  public final de.quadato.common.threading.Runnable<StateMachine<T>> action;

  public TransitionImplementation(
      final T sourceState,
      final T targetState,
      final Callable<Boolean, StateMachine<T>> condition,
      @Nullable final T errorState,
      @Nullable final de.quadato.common.threading.Runnable<StateMachine<T>> action
  ) {
    this.sourceState = sourceState;
    this.targetState = targetState;
    // The source state is passed as the default, so a transition without an error state falls back
    // to where it started.
    this.errorState = MiscUtil.GetValueOrDefault(errorState, this.sourceState);

    this.condition = MiscUtil.GetValueOrDefault(condition, TransitionImplementation::alwaysTrue);
    this.action = MiscUtil.GetValueOrDefault(action, TransitionImplementation::doNothing);
  }

  private static Boolean alwaysTrue(final StateMachine<?> ignored) {
    return true;
  }

  private static void doNothing(final StateMachine<?> ignored) {
  }

  @NonNull
  @Override
  public T getSourceState() {
    return sourceState;
  }

  @NonNull
  @Override
  public T getTargetState() {
    return targetState;
  }

  @NonNull
  @Override
  public T getErrorState() {
    return errorState;
  }

  @Override
  public boolean evaluate(StateMachine<T> target) {
    try {
      return this.condition.call(target);
    } catch (Exception e) {
      // A throwing condition counts as not met, so TransitionRunnable sends the machine to the
      // error state.
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public void execute(StateMachine<T> target) {
    try {
      this.action.run(target);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Any Transition with the same source and target is equal, whatever its condition, action or
    // error state.
    if (o instanceof Transition<?>) {
      Transition<?> transition = (Transition<?>) o;
      if (sourceState.equals(transition.getSourceState()) && targetState.equals(transition.getTargetState())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.sourceState, this.targetState);
  }

  @NonNull
  @Override
  public String toString() {
    return "TransitionImplementation{" +
        "fromState=" + sourceState +
        ", toState=" + targetState +
        '}';
  }
}
