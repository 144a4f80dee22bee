package de.quadato.common.threading.executors;

import java.util.concurrent.Executor;

/* Implementation of Executor which does no dispatching, but runs
 * the given runnable on the current thread itself.
 */
public class DirectExecutor implements Executor {
    /**
     * Runs inline, so exceptions from the runnable reach the caller.
     */
    @Override
    public void execute(Runnable runnable) {
        runnable.run();
    }
}
