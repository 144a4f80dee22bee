package de.quadato.common.threading.executors;

import java.util.concurrent.Executor;

/**
 * Container class with several pre-defined executors for the chain.
 * <ol>
 * <li>{@link DirectExecutor} - the most simple, blocking executor.</li>
 * <li>{@link MainLoopExecutor} - use it to run code on the main looper</li>
 * </ol>
 */
public final class Executors {
    /**
     * Created once when the class loads. Creating MAINTHREAD_EXECUTOR sets up the shared
     * main-looper handler.
     */
    public final static Executor APPCONTEXT_EXECUTOR = new AppContextExecutor();
    public final static Executor ASYNC_EXECUTOR = new AsyncExecutor();
    public final static Executor DIRECT_EXECUTOR = new DirectExecutor();
    public final static Executor MAINTHREAD_EXECUTOR = new MainLoopExecutor();
}
