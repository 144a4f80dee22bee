/*
 * Wraps a ThreadPoolExecutor built once in the constructor, and each overridden ExecutorService
 * method forwards to it unchanged. Because the pool is also exposed through the public executor
 * field, tasks given to the field directly and tasks given through the wrapper share the same
 * threads and queue. When the garbage collector finalizes the wrapper, the pool is stopped with
 * shutdownNow.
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

class PostExecutorService implements ExecutorService {
    public final ExecutorService executor;

    public PostExecutorService() {
        // The pool has two core threads, up to eight threads in total, and a 60 second idle limit
        // for threads above the core size. The LinkedBlockingQueue has no capacity bound, so once
        // both core threads are busy, new tasks wait in the queue. ThreadPoolExecutor only adds
        // threads past the core size when the queue refuses a task.
        executor =

                new ThreadPoolExecutor(2, 8, 60L, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
    }

    @Override
    @SuppressWarnings("deprecation")
    public void finalize() throws Throwable {
        // shutdownNow interrupts running tasks and discards queued ones, so work still pending
        // when the wrapper becomes unreachable is dropped before super.finalize runs.
        executor.shutdownNow();
        super.finalize();
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void shutdown() {
        executor.shutdown();
    }

    @NonNull
    @Override
    public List<Runnable> shutdownNow() {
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
    public boolean awaitTermination(long timeout, @NonNull TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeout, unit);
    }

    @NonNull
    @Override
    public <T> Future<T> submit(@NonNull Callable<T> task) {
        return executor.submit(task);
    }

    @NonNull
    @Override
    public <T> Future<T> submit(@NonNull Runnable task, T result) {
        return executor.submit(task, result);
    }

    @NonNull
    @Override
    public Future<?> submit(@NonNull Runnable task) {
        return executor.submit(task);
    }

    @NonNull
    @Override
    public <T> List<Future<T>> invokeAll(@NonNull Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return executor.invokeAll(tasks);
    }

    @NonNull
    @Override
    public <T> List<Future<T>> invokeAll(@NonNull Collection<? extends Callable<T>> tasks, long timeout, @NonNull TimeUnit unit) throws InterruptedException {
        return executor.invokeAll(tasks, timeout, unit);
    }

    @NonNull
    @Override
    public <T> T invokeAny(@NonNull Collection<? extends Callable<T>> tasks) throws ExecutionException, InterruptedException {
        return executor.invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(@NonNull Collection<? extends Callable<T>> tasks, long timeout, @NonNull TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        return executor.invokeAny(tasks, timeout, unit);
    }
}
