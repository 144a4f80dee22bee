package de.quadato.common.threading.executors;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The MainLoopExecutor is a java concurrency {@link Executor} implementation that posts to Android's main
 * loop. The handler is shared by all instances and released once the last instance is finalized.
 */
public class MainLoopExecutor implements Executor {
    /**
     * The handler is static and shared. The count decides when to create and drop it.
     */
    public static final AtomicInteger instanceCount = new AtomicInteger(0);
    public static Handler handler;

    public MainLoopExecutor() {
        synchronized (MainLoopExecutor.class) {
            if (instanceCount.getAndIncrement() == 0) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        synchronized (MainLoopExecutor.class) {
            if (instanceCount.decrementAndGet() == 0 && handler != null) {
                handler = null;
            }
        }
        super.finalize();
    }

    @Override
    public void execute(@NonNull java.lang.Runnable command) {
        // Posts to the main looper, so the command always runs later and never inline.
        handler.post(command);
    }
}
