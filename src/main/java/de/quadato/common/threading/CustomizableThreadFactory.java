package de.quadato.common.threading;

import androidx.annotation.IntRange;

import de.quadato.common.util.StringUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Creates a new Thread with different configuration clauses like prefix or daemon properties.
 */
@SuppressWarnings("unused")
public final class CustomizableThreadFactory implements ThreadFactory {
    /**
     * The NamePrefix.
     */
    public final String namePrefix;
    /**
     * The Daemon.
     */
    public final boolean daemon;
    public final ThreadFactory delegate;
    public final int priority;

    /**
     * Instantiates a new Customizable thread factory.
     *
     * @param namePrefix the name prefix
     */
    public CustomizableThreadFactory(String namePrefix) {
        // False selects Executors.defaultThreadFactory as the delegate.
        this(false, namePrefix, false);
    }

    /**
     * Instantiates a new Customizable thread factory based on {@linkplain Executors#defaultThreadFactory}
     *
     * @param isDaemon the daemon
     */
    public CustomizableThreadFactory(boolean isDaemon) {
        this(false, null, isDaemon);
    }

    /**
     * Instantiates a new Customizable thread factory based on the given {@code delegate}
     *
     * @param delegate the {@code delegate}
     * @param isDaemon the daemon
     */
    public CustomizableThreadFactory(ThreadFactory delegate, boolean isDaemon) {
        this(delegate, null, isDaemon);
    }

    /**
     * Instantiates a new Customizable thread factory.
     *
     * @param usePrivilegedFactory the use of the {@linkplain Executors#privilegedThreadFactory} providing a new Thread
     * @param isDaemon             the daemon
     */
    public CustomizableThreadFactory(boolean usePrivilegedFactory, boolean isDaemon) {
        this(usePrivilegedFactory, null, isDaemon);
    }

    /**
     * Instantiates a new Customizable thread factory based on {@linkplain Executors#defaultThreadFactory}
     *
     * @param namePrefix the name prefix
     * @param isDaemon   the daemon
     */
    public CustomizableThreadFactory(String namePrefix, boolean isDaemon) {
        this(false, namePrefix, isDaemon);
    }

    /**
     * Instantiates a new Customizable thread factory.
     *
     * @param usePrivilegedFactory the use of the {@linkplain Executors#privilegedThreadFactory} providing a new Thread
     * @param namePrefix           the name prefix
     * @param isDaemon             the daemon
     */
    public CustomizableThreadFactory(boolean usePrivilegedFactory, String namePrefix, boolean isDaemon) {
        this.namePrefix = namePrefix;
        this.daemon = isDaemon;
        // All constructors without an explicit priority use NORM_PRIORITY (5).
        this.delegate = usePrivilegedFactory ? Executors.privilegedThreadFactory() : Executors.defaultThreadFactory();
        this.priority = Thread.NORM_PRIORITY;
    }

    /**
     * Instantiates a new Customizable thread factory.
     *
     * @param delegate   the {@code delegate}
     * @param namePrefix the name prefix
     * @param isDaemon   the daemon
     */
    @SuppressWarnings("SameParameterValue")
    public CustomizableThreadFactory(ThreadFactory delegate, String namePrefix, boolean isDaemon) {
        this.namePrefix = namePrefix;
        this.daemon = isDaemon;
        this.delegate = delegate;
        this.priority = Thread.NORM_PRIORITY;
    }

    /**
     * Instantiates a new Customizable thread factory.
     *
     * @param delegate   the {@code delegate}
     * @param namePrefix the name prefix
     * @param isDaemon   the daemon
     * @param priority   the {@code priority} from 1 to 10
     */
    @SuppressWarnings({"SameParameterValue", "unused"})
    public CustomizableThreadFactory(ThreadFactory delegate, String namePrefix, boolean isDaemon, @IntRange(from = Thread.MIN_PRIORITY, to = Thread.MAX_PRIORITY) int priority) {
        this.namePrefix = namePrefix;
        this.daemon = isDaemon;
        this.delegate = delegate;
        this.priority = priority;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Thread newThread(java.lang.Runnable r) {
        Thread thread = delegate.newThread(r);
        // A null or empty prefix keeps the delegate's name. Otherwise the prefix goes in front, so
        // "io-" plus "pool-1-thread-1" gives "io-pool-1-thread-1".
        if (!StringUtil.IsNullOrEmpty(namePrefix)) {
            thread.setName(namePrefix + thread.getName());
        }
        // The daemon flag is applied only when the delegate produced the other value. setDaemon
        // must happen before the thread is started.
        if (thread.isDaemon() != daemon) {
            thread.setDaemon(daemon);
        }
        // Thread.setPriority throws IllegalArgumentException outside 1..10. It silently caps the
        // value at the thread group's maximum priority.
        thread.setPriority(priority);
        return thread;
    }
}
