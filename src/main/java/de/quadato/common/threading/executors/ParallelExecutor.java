package de.quadato.common.threading.executors;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * ParallelExecutor is an {@link Executor} implementation that runs tasks concurrently
 * on the current system.
 * <p>
 * A parallel executor uses the current systems' processor count to construct the
 * inheriting {@link ExecutorService} on a {@link java.lang.Thread}
 * <i>(if you need more, you may create your own parallel executor via the <u>child</u>-constructor)</i>.
 * </p>
 */
public class ParallelExecutor implements Executor {
    /**
     * All work goes through this service; it is shut down when this executor is finalized.
     */
    public final ParallelExecutorService service;

    /**
     * Constructs an ExecutorService for the parallel executor on max available threads
     */
    public ParallelExecutor() {
        service = new ParallelExecutorService();
    }

    /**
     * Construct an ExecutorService for the parallel executor on user-provided amount of threads
     *
     * @param threads amount of threads to use for this {@link Executor}
     */
    public ParallelExecutor(@IntRange(from = 1) int threads) {
        service = new ParallelExecutorService(threads);
    }

    @Override
    public void execute(Runnable command) {
        // After shutdown, commands are dropped silently instead of being rejected.
        if (!service.isShutdown() && !service.isTerminated()) {
            service.execute(command);
        }
    }

    @Override
    public void finalize() throws Throwable {
        new StringBuilder()
                .append(ParallelExecutorService.class.getSimpleName())
                .append(" is shutting down now.");

        // Lets queued tasks finish but accepts no new ones.
        service.shutdown();

        super.finalize();
    }

    /**
     * The {@link ExecutorService} constructor, used to wrap up an {@link java.util.concurrent.Executor}
     * instance.
     */
    public static final class ParallelExecutorService implements ExecutorService {

        /**
         * The fixed thread pool that every call is delegated to.
         */
        public final ExecutorService executor;

        /**
         * Construct an executor service from a fixed thread pool on max threads.
         */
        public ParallelExecutorService() {
            // One thread per available processor, for example 8 threads on an 8-core device.
            this(Runtime.getRuntime().availableProcessors());
        }

        @Override
        public void finalize() throws Throwable {
            // Interrupts running tasks, and the tasks that never started are discarded.
            executor.shutdownNow();
            super.finalize();
        }

        @Override
        public boolean awaitTermination(long timeout, @NonNull TimeUnit unit) throws InterruptedException {
            return executor.awaitTermination(timeout, unit);
        }

        public ParallelExecutorService(int threads) {
            // Threads are created as tasks arrive, up to the given count. Further tasks wait in
            // the pool's unbounded queue.
            executor = java.util.concurrent.Executors.newFixedThreadPool(threads, java.util.concurrent.Executors.defaultThreadFactory());
        }

        @Override
        public void execute(@NonNull Runnable command) {
            executor.execute(command);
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
        public void shutdown() {
            executor.shutdown();
        }

        @NonNull
        @Override
        public List<Runnable> shutdownNow() {
            return executor.shutdownNow();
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

        @Override
        public <T> T invokeAny(@NonNull Collection<? extends Callable<T>> tasks) throws ExecutionException, InterruptedException {
            return executor.invokeAny(tasks);
        }

        @Override
        public <T> T invokeAny(@NonNull Collection<? extends Callable<T>> tasks, long timeout, @NonNull TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
            return executor.invokeAny(tasks, timeout, unit);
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
    }
}
