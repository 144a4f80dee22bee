/*
 * Wraps a fixed thread pool and forwards every ExecutorService call to it unchanged. JSONAdapter
 * keeps one static instance, and all adapters run their asynchronous GET requests on it. The
 * pool's own methods do the work, so its shutdown and queueing rules hold for every caller.
 * Shutting the wrapper down also shuts down the shared pool for every adapter.
 */
package de.quadato.common.core.json;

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

class GetExecutorService implements ExecutorService {

    /**
     * Four core threads and at most sixteen, with idle extra threads ended after 60 seconds. The
     * LinkedBlockingQueue has no capacity bound, and ThreadPoolExecutor only adds threads beyond
     * the core size when its queue refuses a task. Tasks beyond the four busy core threads
     * therefore wait in the queue.
     */
    public final ExecutorService executor = new ThreadPoolExecutor(
            4, 16, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());

    @Override
    public void finalize() throws Throwable {
        // Runs when the wrapper is garbage collected. shutdownNow interrupts running tasks and
        // drops queued ones without running them.
        executor.shutdownNow();
        super.finalize();
    }

    @NonNull
    @Override
    public List<Runnable> shutdownNow() {
        // Returns the queued tasks that never started. The caller must run or drop them.
        return executor.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return executor.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return executor.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, @NonNull TimeUnit timeUnit) throws InterruptedException {
        return executor.awaitTermination(timeout, timeUnit);
    }

    @Override
    public void shutdown() {
        // Lets queued and running tasks finish but refuses new ones. After this, submit and
        // execute throw RejectedExecutionException.
        executor.shutdown();
    }

    @Override
    public <T> Future<T> submit(@NonNull Callable<T> callable) {
        return executor.submit(callable);
    }

    @Override
    public <T> Future<T> submit(@NonNull Runnable runnable, T t) {
        return executor.submit(runnable, t);
    }

    @Override
    public Future<?> submit(@NonNull Runnable runnable) {
        return executor.submit(runnable);
    }

    @NonNull
    @Override
    public <T> List<Future<T>> invokeAll(@NonNull Collection<? extends Callable<T>> collection) throws InterruptedException {
        return executor.invokeAll(collection);
    }

    @NonNull
    @Override
    public <T> List<Future<T>> invokeAll(@NonNull Collection<? extends Callable<T>> collection, long timeout, @NonNull TimeUnit timeUnit) throws InterruptedException {
        return executor.invokeAll(collection, timeout, timeUnit);
    }

    @NonNull
    @Override
    public <T> T invokeAny(@NonNull Collection<? extends Callable<T>> collection) throws ExecutionException, InterruptedException {
        return executor.invokeAny(collection);
    }

    @Override
    public <T> T invokeAny(@NonNull Collection<? extends Callable<T>> collection, long timeout, @NonNull TimeUnit timeUnit) throws ExecutionException, InterruptedException, TimeoutException {
        return executor.invokeAny(collection, timeout, timeUnit);
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }
}
