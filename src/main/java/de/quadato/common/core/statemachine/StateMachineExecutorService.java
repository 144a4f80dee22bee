/*
 * An ExecutorService that forwards every call to an inner pool fixed at one thread with an
 * unbounded FIFO queue, so tasks run one at a time in submission order. StateMachineImplementation
 * uses it as its default, which runs transitions off the caller's thread in sequence. Because the
 * queue is unbounded, execute rejects work only after shutdown. requestTransition catches that
 * rejection and clears its transitioning flag. finalize shuts the pool down if the wrapper is
 * collected while still running.
 */
package de.quadato.common.core.statemachine;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class StateMachineExecutorService implements ExecutorService {
    /**
     * Core and maximum size are both 1, so the zero keep-alive never removes the single worker.
     */
    public final ExecutorService executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), Executors.defaultThreadFactory());

    public StateMachineExecutorService() {
    }

    @Override
    public void finalize() throws Throwable {
        if (!this.executor.isShutdown()) {
            // shutdownNow interrupts the worker and discards queued tasks that have not started.
            this.executor.shutdownNow();
        }
        super.finalize();
    }

    /**
     * This and the remaining overrides forward to the inner executor unchanged.
     */
    @Override
    public <T> List<Future<T>> invokeAll(@NonNull Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return this.executor.invokeAll(tasks);
    }

    @Override
    public <T> T invokeAny(@NonNull Collection<? extends Callable<T>> tasks) throws ExecutionException, InterruptedException {
        return this.executor.invokeAny(tasks);
    }

    @Override
    public <T> Future<T> submit(@NonNull Callable<T> task) {
        return this.executor.submit(task);
    }

    @Override
    public <T> List<Future<T>> invokeAll(@NonNull Collection<? extends Callable<T>> tasks, long timeout, @NonNull TimeUnit unit) throws InterruptedException {
        return this.executor.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(@NonNull Collection<? extends Callable<T>> tasks, long timeout, @NonNull TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
        return this.executor.invokeAny(tasks, timeout, unit);
    }

    @Override
    public <T> Future<T> submit(@NonNull Runnable task, T result) {
        return this.executor.submit(task, result);
    }

    @Override
    public Future<?> submit(@NonNull Runnable task) {
        return this.executor.submit(task);
    }

    @Override
    public boolean awaitTermination(long timeout, @NonNull TimeUnit unit) throws InterruptedException {
        return this.executor.awaitTermination(timeout, unit);
    }

    @Override
    public void execute(@NonNull Runnable command) {
        this.executor.execute(command);
    }

    @Override
    public boolean isShutdown() {
        return this.executor.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return this.executor.isTerminated();
    }

    @Override
    public void shutdown() {
        // After shutdown, tasks already queued still run but new ones are rejected, which is what
        // StateMachineImplementation.finish relies on.
        this.executor.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return this.executor.shutdownNow();
    }
}
