/*
 * Collects thread-pool settings through chained setters and turns them into an
 * ExecutorServiceFactory. build wraps the chosen or default thread factory in a
 * CustomizableThreadFactory that carries the name prefix, daemon flag and priority. It then checks
 * the thread counts and copies everything into an ExecutorServiceFactoryImplementation whose
 * fields are final. That factory's createExecutorService makes a new executor on each call: a
 * ScheduledThreadPoolExecutor when scheduling is allowed, otherwise a plain ThreadPoolExecutor.
 * Nothing is applied until build, so the setters can be called in any order except where noted.
 */
package de.quadato.common.threading.executors;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.threading.CustomizableThreadFactory;
import de.quadato.common.util.MiscUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class BuilderImplementation implements ExecutorServiceFactory.Builder
{

    /**
     * The defaults, 0 and Integer.MAX_VALUE, give a pool with no core threads and no upper bound.
     */
    public int minThreadCount = 0;
    public int maxThreadCount = Integer.MAX_VALUE;
    public String namePrefix;
    public boolean daemon;
    public boolean schedulingAllowed;
    /**
     * Boxed so that an unset priority stays null, in which case build uses Thread.NORM_PRIORITY.
     */
    public Integer priority;
    public ThreadFactory threadFactory;
    public RejectedExecutionHandler rejectedHandler;

    @NonNull
    @Override
    public ExecutorServiceFactory build()
    {
        if (threadFactory == null) {
            threadFactory = java.util.concurrent.Executors.defaultThreadFactory();
        }

        // build stores the wrapper back into threadFactory, so a second call to build wraps the
        // already wrapped factory.
        threadFactory = new CustomizableThreadFactory(threadFactory, namePrefix, daemon, MiscUtil.GetValueOrDefault(priority, Integer.valueOf(Thread.NORM_PRIORITY)).intValue());

        int minCount = minThreadCount;
        int maxCount = maxThreadCount;

        // Only the order of the counts is checked. For example, min 0 with setMaxThreadCount(0)
        // passes here, but the ThreadPoolExecutor constructor then throws IllegalArgumentException
        // for a maximum of 0 when createExecutorService takes the non-scheduling branch.
        if (minCount > maxCount) {
            throw new IllegalArgumentException("minThreadCount must be <= maxThreadCount");
        }

        return new ExecutorServiceFactoryImplementation(threadFactory, minCount, maxCount, schedulingAllowed, rejectedHandler);
    }

    @NonNull
    @Override
    public ExecutorServiceFactory.Builder setRejectedExecutionHandler(@Nullable RejectedExecutionHandler handler)
    {
        // A non-null handler also turns scheduling on, because only the scheduled executor is
        // given the handler. A later allowSchedule(false) turns scheduling off again and leaves
        // the handler unused. Passing null leaves the flag unchanged.
        if (handler != null) {
            this.schedulingAllowed = true;
        }
        this.rejectedHandler = handler;
        return this;
    }

    @NonNull
    @Override
    public ExecutorServiceFactory.Builder allowSchedule(boolean requestSchedulingSupport)
    {
        this.schedulingAllowed = requestSchedulingSupport;
        return this;
    }

    @NonNull
    @Override
    public ExecutorServiceFactory.Builder setDaemon(boolean daemon)
    {
        this.daemon = daemon;
        return this;
    }

    @NonNull
    @Override
    public ExecutorServiceFactory.Builder setMaxThreadCount(@IntRange(from = 1) int maxCount)
    {
        this.maxThreadCount = maxCount;
        return this;
    }

    @NonNull
    @Override
    public ExecutorServiceFactory.Builder setMinThreadCount(@IntRange(from = 0) int minCount)
    {
        this.minThreadCount = minCount;
        return this;
    }

    @NonNull
    @Override
    public ExecutorServiceFactory.Builder setNamePrefix(@Nullable String namePrefix)
    {
        this.namePrefix = namePrefix;
        return this;
    }

    @NonNull
    @Override
    public ExecutorServiceFactory.Builder setPriority(@IntRange(from = Thread.MIN_PRIORITY, to = Thread.MAX_PRIORITY) int priority)
    {
        this.priority = priority;
        return this;
    }

    @NonNull
    @Override
    public ExecutorServiceFactory.Builder setPrivileged(boolean privileged)
    {
        // true replaces any factory set earlier, and a later setThreadFactory replaces this one,
        // so whichever of the two is called last wins. false changes nothing.
        if (privileged) {
            this.threadFactory = java.util.concurrent.Executors.privilegedThreadFactory();
        }
        return this;
    }

    @NonNull
    @Override
    public ExecutorServiceFactory.Builder setThreadFactory(@Nullable ThreadFactory threadFactory)
    {
        this.threadFactory = threadFactory;
        return this;
    }

    /**
     * Holds the settings that build checked; each createExecutorService call makes a new,
     * independent executor from them, and all such executors share the one thread factory.
     */
    public static class ExecutorServiceFactoryImplementation implements ExecutorServiceFactory
    {
        public final ThreadFactory threadFactory;

        public final int minThreadCount;

        public final int maxThreadCount;

        public final boolean schedulingAllowed;

        public final RejectedExecutionHandler rejectedHandler;

        public ExecutorServiceFactoryImplementation(ThreadFactory threadFactory,
                                             int minThreadCount,
                                             int maxThreadCount,
                                             boolean schedulingAllowed,
                                             RejectedExecutionHandler rejectedHandler)
        {
            this.threadFactory = threadFactory;
            this.minThreadCount = minThreadCount;
            this.maxThreadCount = maxThreadCount;
            this.schedulingAllowed = schedulingAllowed;
            this.rejectedHandler = rejectedHandler;
        }

        @NonNull
        @Override
        public ExecutorService createExecutorService()
        {
            // With scheduling, the executor is sized by minThreadCount alone and maxThreadCount is
            // ignored. Without it, threads above minThreadCount get a keep-alive of zero, so each
            // ends as soon as it finds no waiting task. Example: min 2 and max 4 give a
            // SynchronousQueue, while min and max both 4 give an unbounded LinkedBlockingQueue.
            if (this.schedulingAllowed) {
                return rejectedHandler != null
                        ? new ScheduledThreadPoolExecutor(minThreadCount, threadFactory, rejectedHandler)
                        : new ScheduledThreadPoolExecutor(minThreadCount, threadFactory);
            }

            // With maxThreadCount above minThreadCount each task waiting for a thread gets a new
            // one, up to maxThreadCount, and a task beyond that is refused (the executor throws
            // RejectedExecutionException), not queued; otherwise extra tasks wait in an unbounded
            // queue.
            return new ThreadPoolExecutor(minThreadCount,
                                          maxThreadCount,
                                          0,
                                          TimeUnit.MILLISECONDS,
                                          maxThreadCount > minThreadCount
                                                  ? new SynchronousQueue<>()
                                                  : new LinkedBlockingQueue<>(),
                                          threadFactory);
        }
    }
}
