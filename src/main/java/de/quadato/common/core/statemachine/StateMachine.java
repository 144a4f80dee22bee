/*
 * Public contract of a built machine: it starts once, reports its current state, valid next states
 * and lifecycle flags, and closing it finishes it.
 */
package de.quadato.common.core.statemachine;

import androidx.annotation.NonNull;

import de.quadato.common.collections.ReadOnlyCollection;

import java.io.Closeable;

public interface StateMachine<T extends State> extends AutoCloseable, Closeable {
	@NonNull
	Handler<T> getHandler();

	@NonNull
	T getState();

	@NonNull
	ReadOnlyCollection<T> getValidTransitions();

	boolean isFinished();

	boolean isRunning();

	boolean isStarted();

	boolean isTransitioning();

	void start();
}
