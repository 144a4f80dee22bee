/*
 * Extends Executor with two schedule overloads, taking the time as a long or a TimeSpan.
 */
package de.quadato.common.threading.executors;

import de.quadato.common.types.TimeSpan;

import java.util.concurrent.Executor;

public interface ScheduledExecutor extends Executor {
    void schedule(Runnable command, long time);
    void schedule(Runnable runnable, TimeSpan time);
}
