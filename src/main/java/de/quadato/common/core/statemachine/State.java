/*
 * Contract for states, where a finish state ends the machine and may have no outgoing transition.
 */
package de.quadato.common.core.statemachine;

public interface State {
	boolean isFinishState();
}
