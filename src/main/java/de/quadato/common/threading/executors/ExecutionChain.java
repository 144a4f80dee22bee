package de.quadato.common.threading.executors;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ExecutionChain chains together runnables, allowing the developer to run code
 * statements on specific executors.<br>
 * In order to create an execution chain, the developer needs to call ExecutionChain::Create. <br>
 * Each link allows calling {@link ChainLink#continueWith(Runnable)}. This returns a new link object
 * which runs on the default executor. In order to run
 * on a specific executor, the developer needs to invoke
 * {@link ChainLink#continueWith(Executor, Runnable)} instead and supply an executor.<br>
 * In order to ensure a runnable to run at the end of the chain, the developer can
 * call {@link ChainLink#ensureLast(Runnable)}.<br>
 * {@link ChainLink#loop()} runs the chain repeatedly, {@link ChainLink#loop(int)} runs it
 * the given number of times.<br>
 * The developer can invoke {@link Link#execute()} on any Link object of a chain
 * to start it again.
 */
public final class ExecutionChain implements Link {
    /**
     * Upper-case and lower-case names refer to the same executor instances.
     */
    public static final Executor THREADPOOLEXECUTOR;
    public static final Executor DIRECTEXECUTOR;
    public static final Executor ASYNCEXECUTOR;
    /**
     * Hands tasks straight to threads through a SynchronousQueue. It keeps 2 core threads and
     * allows at most 10; extra threads idle for 30 s are dropped. While all 10 are busy, execute
     * is rejected.
     */
    public static final Executor poolExecutor;
    public static final Executor directExecutor;
    public static final Executor asyncExecutor;

    public static final Runnable noOpRunnable;
    /**
     * Mutable and read whenever a link is created. It starts as the direct executor, so links run
     * on the calling thread by default.
     */
    public static Executor defaultExecutor;

    public final int delay;
    /**
     * Loop passes still left in a counted loop.
     */
    public final AtomicInteger pending;
    public final Link head;
    /**
     * 0 means a single pass, -1 means endless, and a positive value is the number of passes.
     */
    public int loopCount;
    public boolean running;
    public boolean stopped;
    public Runnable finallyRunnable;
    public Executor finallyExecutor;

    static {
        // Thread pool used for waits between chain links.
        poolExecutor = new ThreadPoolExecutor(2,
                10,
                30000L,
                TimeUnit.MILLISECONDS,
                new SynchronousQueue<>());
        directExecutor = new DirectExecutor();
        asyncExecutor = Executors.ASYNC_EXECUTOR;
        noOpRunnable = ExecutionChain::doNothing;
        defaultExecutor = directExecutor;
        THREADPOOLEXECUTOR = poolExecutor;
        DIRECTEXECUTOR = directExecutor;
        ASYNCEXECUTOR = asyncExecutor;
    }

    public ExecutionChain() {
        this.delay = 0;
        this.pending = new AtomicInteger(0);
        this.loopCount = 0;
        this.running = false;
        this.stopped = false;
        this.finallyExecutor = null;
        this.finallyRunnable = null;
        // Links created from the chain get it as their parent, which is how findChainHead
        // recognises the first link.
        head = this;
    }

    public static void doNothing() {
        /* Do absolutely nothing, leave me alone and go watch some TV. */
    }

    /**
     * Sets a custom default executor to be used in all chains created afterwards.
     *
     * @param executor Custom executor to run chains on.
     * @throws java.lang.IllegalArgumentException The executor is null.
     */
    public static void setDefaultExecutor(Executor executor) throws java.lang.IllegalArgumentException {
        if (executor == null) {
            throw new IllegalArgumentException("executor");
        }
        defaultExecutor = executor;
    }

    /**
     * Creates an ExecutionChain starter and uses the provided executor to execute
     * chains.
     *
     * @param executor Executor to run chains on.
     * @return ChainExecutor
     */
    public static ChainExecutor Create(Executor executor) {
        return new ChainExecutor(executor);
    }

    /**
     * Creates an ExecutionChain starter using the default executor.
     *
     * @return ChainExecutor
     */
    public static ChainExecutor Create() {
        return new ChainExecutor(defaultExecutor);
    }

    public static Executor GetDefaultExecutor() {
        return defaultExecutor;
    }

    public final ChainLink newDelayedLink(Runnable runnable, int delay) {
        DefaultLink link = new DefaultLink(head, defaultExecutor, runnable);
        link.setDelay(delay);
        return link;
    }

    public final ChainLink newDelayedLinkOn(Executor executor, Runnable runnable, int delay) {
        DefaultLink link = new DefaultLink(head, executor, runnable);
        link.setDelay(delay);
        return link;
    }

    public final ChainLink newLink(Runnable runnable) {
        return new DefaultLink(head, defaultExecutor, runnable);
    }

    public final ChainLink newLinkOn(Executor executor, Runnable runnable) {
        return new DefaultLink(head, executor, runnable);
    }

    @Override
    public void execute() {
        // The chain object itself has no runnable to start.
        throw new RuntimeException("Add chainlinks first.");
    }
}
