/*
 * Runs Runnables on the main thread or on an EventBus background thread by posting wrapper events
 * to a private EventBus, whose registered EventReceiver runs them. dispatch and dispatchAsync post
 * directly. dispatchDeferred first passes through a single-thread executor and then a MAIN_ORDERED
 * event that reposts the action as a main or async event, so deferred steps leave the caller's
 * stack and keep their submission order. Chain builds on dispatchDeferred to run steps one after
 * another. dispose shuts the executor down and unregisters the receiver.
 */
package de.quadato.common.threading;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.types.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BusDispatcher implements Disposable {

    public static final class MainThreadEvent {

        @Nullable
        public final java.lang.Runnable action;

        public MainThreadEvent(@Nullable java.lang.Runnable action) {

            this.action = action;
        }
    }

    public static final class AsyncThreadEvent {

        @Nullable
        public final java.lang.Runnable action;

        public AsyncThreadEvent(@Nullable java.lang.Runnable action) {
            this.action = action;
        }
    }

    public static final class DeferredThreadEvent {

        @Nullable
        public final java.lang.Runnable action;

        public final boolean async;

        public DeferredThreadEvent(@Nullable java.lang.Runnable action, boolean async) {
            this.action = action;
            this.async = async;
        }
    }

    public static class EventReceiver {

        @NonNull
        public final EventBus eventBus;

        public EventReceiver(@NonNull EventBus eventBus) {
            this.eventBus = eventBus;

            // Registering in the constructor makes the receiver live as soon as it exists.
            eventBus.register(this);
        }

        public final void unregister() {
            // The isRegistered check turns a second unregister into a no-op.
            if (eventBus.isRegistered(this))
                eventBus.unregister(this);
        }

        /**
         * EventBus calls this inline when the event is posted from the main thread; otherwise it
         * queues the call to the main thread.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleEvent(@NonNull MainThreadEvent ev) {
            final java.lang.Runnable action   = ev.action;
            if (action != null)
                action.run();
        }

        /**
         * ASYNC mode always runs the action on a thread from EventBus's executor, separate from
         * the posting thread.
         */
        @Subscribe(threadMode = ThreadMode.ASYNC)
        public void handleEvent(@NonNull AsyncThreadEvent ev) {
            final java.lang.Runnable action = ev.action;
            if (action != null)
                action.run();
        }

        /**
         * MAIN_ORDERED always queues delivery on the main thread, so this hop runs after the
         * posting call returns; it only picks the final event type.
         */
        @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
        public void handleEvent(@NonNull DeferredThreadEvent ev) {
            final java.lang.Runnable action = ev.action;
            if (action != null) {
                if (ev.async)
                    eventBus.post(new AsyncThreadEvent(action));
                else
                    eventBus.post(new MainThreadEvent(action));
            }
        }
    }

    public static final class SerialAsyncExecutorService implements ExecutorService {

        /**
         * One core and one maximum thread with an unbounded queue: tasks run one at a time in
         * submission order, and execute does not reject tasks until shutdown.
         */
        public final ExecutorService delegate = new ThreadPoolExecutor(
                1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), Executors.privilegedThreadFactory()
        );

        @Override
        public void finalize() throws Throwable {
            // Stops the worker thread when the wrapper is collected; every other method just
            // delegates.
            this.delegate.shutdownNow();

            super.finalize();
        }

        @Override
        @NonNull
        public <T> List<Future<T>> invokeAll(
                @NonNull Collection<? extends java.util.concurrent.Callable<T>> tasks
        ) throws InterruptedException {

            return this.delegate.invokeAll(tasks);
        }

        @Override
        @NonNull
        public <T> T invokeAny(
                @NonNull Collection<? extends java.util.concurrent.Callable<T>> tasks
        ) throws ExecutionException, InterruptedException {

            return this.delegate.invokeAny(tasks);
        }

        @Override
        public void execute(@NonNull java.lang.Runnable command) {
            this.delegate.execute(command);
        }

        @Override
        public boolean isShutdown() {
            return this.delegate.isShutdown();
        }

        @Override
        public boolean isTerminated() {
            return this.delegate.isTerminated();
        }

        @Override
        public void shutdown() {
            this.delegate.shutdown();
        }

        @Override
        @NonNull
        public List<java.lang.Runnable> shutdownNow() {
            return this.delegate.shutdownNow();
        }

        @Override
        @NonNull
        public <T> Future<T> submit(
                @NonNull java.util.concurrent.Callable<T> task
        ) {

            return this.delegate.submit(task);
        }

        @Override
        @NonNull
        public <T> List<Future<T>> invokeAll(
                @NonNull Collection<? extends java.util.concurrent.Callable<T>> tasks,
                long timeout,
                @NonNull TimeUnit unit
        ) throws InterruptedException {

            return this.delegate.invokeAll(tasks, timeout, unit);
        }

        @Override
        @NonNull
        public <T> Future<T> submit(@NonNull java.lang.Runnable task, T result) {

            return this.delegate.submit(task, result);
        }

        @Override
        public Future<?> submit(@NonNull java.lang.Runnable task) {

            return this.delegate.submit(task);
        }

        @Override
        public boolean awaitTermination(
                long timeout,
                @NonNull TimeUnit unit
        ) throws InterruptedException {

            return this.delegate.awaitTermination(timeout, unit);
        }

        @Override
        public <T> T invokeAny(
                @NonNull Collection<? extends java.util.concurrent.Callable<T>> tasks,
                long timeout,
                @NonNull TimeUnit unit
        ) throws ExecutionException, InterruptedException, TimeoutException {

            return this.delegate.invokeAny(tasks, timeout, unit);
        }
    }

    /**
     * A list of steps that is used up as it runs. Each run takes the next step off the front and
     * hands it to the dispatcher; that step's wrapper calls run again afterwards, so steps run
     * strictly in order even across threads.
     */
    public static class Chain extends ArrayList<ChainElement> implements java.lang.Runnable {

        private final BusDispatcher dispatcher;

        public static class RunnableWrapper implements java.lang.Runnable {

            public final Chain chain;

            public final java.lang.Runnable action;

            public RunnableWrapper(Chain chain, java.lang.Runnable action) {
                this.chain = chain;
                this.action = action;
            }

            @Override
            public void run() {
                // If the action throws, neither dispose nor the rest of the chain runs.
                this.action.run();

                if (this.action instanceof Disposable)
                    ((Disposable) this.action).dispose();

                // Calling run here schedules the next step only after this one has finished.
                this.chain.run();
            }
        }

        public Chain(
                BusDispatcher dispatcher,
                ChainElement... chainElements
        ) {
            // The elements are copied into the list, so removing steps leaves the caller's array
            // unchanged.
            super(Arrays.asList(chainElements));

            this.dispatcher = dispatcher;
        }

        @Override
        public void run() {

            java.lang.Runnable action = null;
            boolean async = false;

            // Null elements and elements with a null action are removed and skipped. Example:
            // [null, A async, B main] drops null and sends A to an async thread; A's wrapper later
            // sends B to the main thread.
            while (this.size() > 0 && action == null) {
                final ChainElement element = this.remove(0);

                if (element != null) {
                    action = element.getAction();
                    async  = element.isAsync();
                }
            }

            // When no step with an action is left, the chain ends; once the dispatcher is
            // disposed, dispatchDeferred drops the step and the chain stops.
            if (action != null)
                this.dispatcher.dispatchDeferred(new RunnableWrapper(this, action), async);
        }
    }

    public final SerialAsyncExecutorService executor;
    public final EventBus eventBus;
    public final EventReceiver eventReceiver;
    public final AtomicBoolean disposed = new AtomicBoolean(false);

    @UiThread
    public BusDispatcher() {
        this.executor = new SerialAsyncExecutorService();
        // A separate bus rather than the default one, so these events reach only this dispatcher's
        // receiver.
        this.eventBus = EventBus.builder().build();
        this.eventReceiver = new EventReceiver(this.eventBus);
    }

    /**
     * Can be called from any thread, and null is ignored. It does not check disposed, so after
     * dispose the event finds no subscriber.
     */
    public void dispatch(@Nullable java.lang.Runnable action) {
        if (action != null)
            this.eventBus.post(new MainThreadEvent(action));
    }

    public void dispatchAsync(@Nullable java.lang.Runnable action) {
        if (action != null)
            this.eventBus.post(new AsyncThreadEvent(action));
    }

    public void dispatchDeferred(
            final @Nullable java.lang.Runnable action,
            final boolean async
    ) {
        // Dropped once disposed; otherwise the executor thread posts the DeferredThreadEvent,
        // which keeps deferred actions in call order.
        if (action != null && !this.disposed.get())
            this.executor.execute(() -> this.postDeferred(action, async));
    }

    @Override
    public void dispose() {
        if (disposed.getAndSet(true))
            return;

        // shutdown lets deferred posts already queued finish but accepts no new ones.
        this.executor.shutdown();
        this.eventReceiver.unregister();
    }

    @Override
    public void finalize() throws Throwable {
        this.dispose();
        super.finalize();
    }

    public final void dispatch(BusDispatcher.ChainElement... elements) {
        // The chain's first step is taken on this new daemon thread, so dispatch returns at once.
        final Thread thread = new Thread(new Chain(this, elements));

        thread.setDaemon(true);
        thread.start();
    }

    private void postDeferred(
            final java.lang.Runnable action,
            final boolean async
    ) {
        this.eventBus.post(new DeferredThreadEvent(action, async));
    }

    /**
     * One step of a Chain: its action, which may be null and is then skipped, and whether it runs
     * on an async thread rather than the main thread.
     */
    public interface ChainElement {
        @Nullable
        public java.lang.Runnable getAction();
        public boolean isAsync();
    }

    public static final class ChainElementImplementation implements ChainElement {
        public final boolean async;
        public final java.lang.Runnable action;

        public ChainElementImplementation(java.lang.Runnable action, boolean async) {

            this.async = async;
            this.action = action;
        }

        @Nullable
        @Override
        public java.lang.Runnable getAction() {

            return this.action;
        }

        @Override
        public boolean isAsync() {

            return this.async;
        }
    }

}
