/*
 * Extends BlockingQueue with methods to count or test for waiting consumers and to transfer an
 * element, blocking or with an optional timeout.
 */
package de.quadato.common.collections.concurrency;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public interface TransferQueue<E> extends BlockingQueue<E> {
    int getWaitingConsumerCount();

    boolean hasWaitingConsumer();

    void transfer(E e) throws InterruptedException;

    boolean tryTransfer(E e);

    boolean tryTransfer(E e, long timeout, TimeUnit unit) throws InterruptedException;
}
