/*
 * Links one producer thread and one consumer thread through a shared LinkedBlockingDeque. The
 * producer keeps calling its Callable and queues each non-null item, taking the oldest item out
 * first when the queue already holds maximum items. The consumer takes items one at a time and
 * hands each to its Runnable callback. Both threads share the done flag: close() sets it, which
 * ends the producer loop after its current round and makes the consumer return at its next taken
 * item. start() reads the producer and consumer fields, so they need to be set first, through
 * Create or the setters.
 */
package de.quadato.common.collections.concurrency;

import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.Runnable;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fifo with a producer thread that fills it
 * and a consumer thread that takes the items out of it.
 * @param <T> item type
 */
public class BlockingFifoDeque<T> implements Lockable {

    /**
     * Handed out by getSynchronizingObject() for callers that lock on this deque.
     */
    public final SyncObject syncLock = new SyncObject();
    public static final String NAME;;
    /**
     * Shared by reference with both worker threads, so close() on this object reaches them.
     */
    public final AtomicBoolean done = new AtomicBoolean(false);// atomic
    /**
     * The producer's cap on queued items; values below 1 become Integer.MAX_VALUE.
     */
    public final int maximum;
    /**
     * Priority for both threads, clamped to Thread.MIN_PRIORITY..Thread.MAX_PRIORITY.
     */
    public final int priority;
    public BlockingDeque<T> fifo = new LinkedBlockingDeque<T>();
    public Callable<T> producerCallable;
    public Runnable<T> consumerCallable;

    static {
        NAME = "BlockingFifoDeque";
    }

    public BlockingFifoDeque() {
        // Unbounded queue with priority 5, which is Thread.NORM_PRIORITY.
        this(Integer.MAX_VALUE, 5);
    }

    @NonNull
    public static <E> BlockingFifoDeque<E> Create(Callable<E> producerCallback, Runnable<E> consumerCallback) {
        return BlockingFifoDeque.Create(producerCallback, consumerCallback, Integer.MAX_VALUE);
    }

    /**
     * Starts the two threads.
     */
    public void start(){
        // Both threads are daemons, so they do not keep the JVM alive on their own.
        Thread consumerThread = new Thread(new Consumer(fifo, consumerCallable, done));
        consumerThread.setDaemon(true);
        consumerThread.setPriority(priority);
        Thread producerThread = new Thread(new Producer(fifo, producerCallable, done, maximum));
        producerThread.setDaemon(true);
        producerThread.setPriority(priority);

        try {
            consumerThread.start();
            producerThread.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // Blocks the calling thread until the producer loop ends, that is, once done is set or
            // the producer is interrupted while waiting on the queue.
            producerThread.join();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Wakes a consumer blocked in take() so it exits; items still queued at that point are
        // left unconsumed.
        consumerThread.interrupt();

    }

    public BlockingFifoDeque(int maximum) {
        this(maximum, 5);
    }

    @NonNull
    public static <E> BlockingFifoDeque<E> Create(Callable<E> producerCallback, Runnable<E> consumerCallback, int maximum) {
        // Only negatives are rejected; 0 passes here and becomes unbounded in the constructor.
        if (maximum < 0) throw new IllegalArgumentException("maximum < 0.");
        if (producerCallback == null) throw new IllegalArgumentException("producer is null.");
        if (consumerCallback == null) throw new IllegalArgumentException("consumer is null.");

        BlockingFifoDeque<E> deque = new BlockingFifoDeque<>(maximum);
        deque.setProducer(producerCallback);
        deque.setConsumer(consumerCallback);

        return deque;
    }

    public BlockingFifoDeque(int maximum, int priority) {
        // Example: new BlockingFifoDeque(0, 20) gives maximum Integer.MAX_VALUE and priority 10.
        this.maximum = maximum < 1 ? Integer.MAX_VALUE : maximum;
        if (priority > Thread.MAX_PRIORITY) priority = Thread.MAX_PRIORITY;
        this.priority = priority < Thread.MIN_PRIORITY ? Thread.MIN_PRIORITY : priority;
    }

    public static String getName() {
        return NAME;
    }

    public void close() {
        // Only signals; each thread notices at its next check of the flag.
        done.set(true);
    }

    @Override
    public final SyncObj getSynchronizingObject() {
        return syncLock;
    }

    public boolean isRunning() {
        return !done.get();
    }

    public void setConsumer(Runnable<T> callableObject) {
        this.consumerCallable = callableObject;
    }

    public void setProducer(Callable<T> callableObject) {
        this.producerCallable = callableObject;
    }

    /**
     * Abstraction for a consumer.
     * @param <T1> consumed type.
     */
    public static class Consumer<T1> implements java.lang.Runnable, Runnable<T1> {
        public final BlockingQueue<T1> fifo;
        public final String tag = BlockingFifoDeque.getName() + "." + Consumer.class.getSimpleName();
        public final AtomicBoolean done;
        public final Runnable<T1> consumerCallable;

        public Consumer(BlockingQueue<T1> fifo, Runnable<T1> consumerCallable, AtomicBoolean done) {
            this.fifo = fifo;
            this.done = done;
            this.consumerCallable = consumerCallable;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    final T1 obj = fifo.take();
                    // An item taken after close() is dropped without reaching the callback.
                    if (done.get()) return;// stop once close() was called
                    run(obj);
                }
            } catch (InterruptedException t) {
                System.out.println("CONSUMER INTERRUPTED");
            }
        }

        @Override
        public void run(T1 time) {
            consumerCallable.run(time);
        }
    }

    /**
     * Abstraction of a producer that repeatedly fetches items from its callable and puts them into the fifo.
     * @param <T1> Requested type.
     */
    public static class Producer<T1> implements java.lang.Runnable {

        public final BlockingQueue<T1> fifo;
        public final String tag = BlockingFifoDeque.getName() + "." + Producer.class.getSimpleName();
        public final AtomicBoolean done;
        public final int maximum;
        public final Callable<T1> producerCallable;

        public Producer(BlockingQueue<T1> fifo, Callable<T1> producerCallable, AtomicBoolean done, int maximum) {
            this.fifo = fifo;
            this.done = done;
            this.producerCallable = producerCallable;
            this.maximum = maximum;
        }

        /**
         * Returns null when no producer is set or the call throws; an OutOfMemoryError also
         * triggers ApplicationContextProvider.gc(). run() skips null results.
         */
        public T1 getItemBlocking() {
            T1 ret = null;
            try {
                if (producerCallable != null) ret = producerCallable.call();
            } catch (OutOfMemoryError e) {
                ApplicationContextProvider.gc();
            } catch (InterruptedException ignored) {
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public void run() {
            try {
                do {
                    try {
                        T1 item = getItemBlocking();
                        if (item != null) {
                            // Example: with maximum 3 and three items queued, the head is taken
                            // out and the new item appended, keeping the count at 3.
                            if (fifo.size() >= this.maximum) {
                                // drop the oldest item to stay within the maximum
                                fifo.take();
                                if (ApplicationContextProvider.IsDebugable()) {
                                    StringBuilder text = new StringBuilder();
                                    text.append("Skipped 1 object");
                                    text.append("; List size now ");
                                    text.append(fifo.size());
                                }
                            }

                            fifo.put(item);
                        }
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        ApplicationContextProvider.gc();
                    }

                } while (!done.get());

            } catch (InterruptedException e) {
                System.out.println("PRODUCER INTERRUPTED");
            }
        }
    }
}
