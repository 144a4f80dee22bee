/*
 * Declares a factory for ExecutorService instances and a nested Builder whose setters each return
 * a Builder, so thread and pool settings can be chained before build returns the factory.
 */
package de.quadato.common.threading.executors;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;

public interface ExecutorServiceFactory {

    @NonNull
    ExecutorService createExecutorService();

    interface Builder {

        @NonNull
        Builder setNamePrefix(@Nullable String namePrefix);

        @NonNull
        Builder setDaemon(boolean daemon);

        /**
         * Annotated to stay within Thread.MIN_PRIORITY and Thread.MAX_PRIORITY, the range
         * Thread.setPriority accepts.
         */
        @NonNull
        Builder setPriority(@IntRange(from = java.lang.Thread.MIN_PRIORITY, to = java.lang.Thread.MAX_PRIORITY) int priority);

        @NonNull
        Builder setPrivileged(boolean privileged);

        @NonNull
        Builder allowSchedule(boolean allowSchedule);

        @NonNull
        Builder setMinThreadCount(@IntRange(from = 0) int minThreadCount);

        /**
         * The minimum may be zero, but the annotated maximum starts at one.
         */
        @NonNull
        Builder setMaxThreadCount(@IntRange(from = 1) int maxThreadCount);

        @NonNull
        Builder setThreadFactory(@Nullable ThreadFactory threadFactory);

        @NonNull
        Builder setRejectedExecutionHandler(@Nullable RejectedExecutionHandler rejectedExecutionHandler);

        @NonNull
        ExecutorServiceFactory build();
    }
}
