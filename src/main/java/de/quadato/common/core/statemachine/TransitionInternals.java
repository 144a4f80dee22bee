/*
 * Package-private transition view: its states, condition evaluation and action execution, used by
 * TransitionRunnable.
 */
package de.quadato.common.core.statemachine;

interface TransitionInternals<T extends State> {

  T getSourceState();
  T getTargetState();
  T getErrorState();
  boolean evaluate(StateMachine<T> machine);
  void execute(StateMachine<T> machine);
}
