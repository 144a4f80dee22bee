/*
 * Executor front end over one cached thread pool shared by every AsyncExecutor instance. The
 * static instanceCount counts instances: the constructor that raises it from zero creates the
 * service, and the finalizer that brings it back to zero shuts the service down and clears the
 * static field. The pool therefore lives as long as some instance has not yet been finalized.
 * Creation and teardown both lock on the class, which keeps the counter and the field consistent.
 * AsyncExecutorService forwards every ExecutorService call to its delegate.
 */
package de.quadato.common.threading.executors;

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
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncExecutor implements Executor
{
    public static final AtomicInteger instanceCount = new AtomicInteger(0);
    /**
     * Volatile, so execute, which takes no lock, sees the latest pool or null.
     */
    public static volatile AsyncExecutorService service;

    public AsyncExecutor() {
        synchronized(AsyncExecutor.class) {
            // getAndIncrement returns the old count, so only the first instance after a count of
            // zero builds a pool; an instance created after teardown builds a fresh one.
            if(instanceCount.getAndIncrement() == 0) {
                service = new AsyncExecutorService();
            }
        }
    }

    @Override
    public void execute(Runnable command)
    {
        // The field is read once, so the checks and the call below use the same object even if
        // teardown runs meanwhile. A command that arrives when no live pool exists is dropped
        // without error.
        AsyncExecutorService current = service;
        if(current != null && !current.isShutdown() && !current.isTerminated()) {
            current.execute(command);
        }

    }

    @Override
    public void finalize() throws Throwable
    {
        synchronized(AsyncExecutor.class) {
            // Runs only when the garbage collector finalizes an instance, so the time of shutdown
            // is not fixed. shutdown still lets tasks already submitted finish.
            if(instanceCount.decrementAndGet() == 0 && service != null) {
                new StringBuilder().append(AsyncExecutorService.class.getSimpleName()).append(" is shutting down now.");
                service.shutdown();
                service = null;
            }
        }

        super.finalize();
    }

    public final static class AsyncExecutorService implements ExecutorService {

        public AsyncExecutorService() {
            // Cached pool: threads are created as needed with no upper limit, and idle threads are
            // reused until they end after a period without work.
            delegate = java.util.concurrent.Executors.newCachedThreadPool(java.util.concurrent.Executors.defaultThreadFactory());
        }
        public final ExecutorService delegate;

        @Override
        public void finalize() throws Throwable
        {
            // If the wrapper itself is collected, running tasks are interrupted and queued tasks
            // are dropped.
            delegate.shutdownNow();
            super.finalize();
        }

        @Override
        @NonNull
        public <T> List<Future<T>> invokeAll(@NonNull Collection<? extends Callable<T>> tasks) throws InterruptedException
        {
            return delegate.invokeAll(tasks);
        }

        @Override
        public <T> T invokeAny(@NonNull Collection<? extends Callable<T>> tasks) throws ExecutionException, InterruptedException
        {
            return delegate.invokeAny(tasks);
        }

        @Override
        @NonNull
        public <T> Future<T> submit(@NonNull Callable<T> task)
        {
            return delegate.submit(task);
        }

        @Override
        @NonNull
        public <T> List<Future<T>> invokeAll(@NonNull Collection<? extends Callable<T>> tasks, long timeout, @NonNull TimeUnit unit) throws InterruptedException
        {
            return delegate.invokeAll(tasks, timeout, unit);
        }

        @Override
        public <T> T invokeAny(@NonNull Collection<? extends Callable<T>> tasks, long timeout, @NonNull TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException
        {
            return delegate.invokeAny(tasks, timeout, unit);
        }

        @Override
        @NonNull
        public <T> Future<T> submit(@NonNull Runnable task, T result)
        {
            return  delegate.submit(task, result);
        }

        @Override
        @NonNull
        public Future<?> submit(@NonNull Runnable task)
        {
            return delegate.submit(task);
        }

        @Override
        public boolean awaitTermination(long timeout, @NonNull TimeUnit unit) throws InterruptedException
        {
            return delegate.awaitTermination(timeout, unit);
        }

        @Override
        public void execute(@NonNull Runnable command)
        {
            delegate.execute(command);
        }

        @Override
        public boolean isShutdown()
        {
            return delegate.isShutdown();
        }

        @Override
        public boolean isTerminated()
        {
            return delegate.isTerminated();
        }

        @Override
        public void shutdown()
        {
            delegate.shutdown();
        }

        @Override
        @NonNull
        public List<Runnable> shutdownNow()
        {
            return delegate.shutdownNow();
        }
    }
}
