/*
 * Applies one transition to a StateMachineImplementation: run() evaluates the condition and sets
 * the target state when it holds, otherwise the error state.
 */
package de.quadato.common.core.statemachine;

import de.quadato.common.util.MiscUtil;

class TransitionRunnable<T extends State> implements Runnable {

  public final StateMachineImplementation<T> machine;
  public final TransitionInternals<T> transition;

  public TransitionRunnable(
      final StateMachineImplementation<T> machine,
      final TransitionInternals<T> transition
  ) {
    this.machine = machine;
    this.transition = transition;

    // The transition's action runs when the runnable is created, before its condition is evaluated.
    transition.execute(machine);
  }

  @Override
  public void run() {

    // A condition that throws arrives here as false, so it also ends in the error state.
    if (MiscUtil.GetValueOrDefault(transition.evaluate(machine), false)) {
      machine.setState(transition.getTargetState());
    } else {
      machine.setState(transition.getErrorState());
    }
  }
}
