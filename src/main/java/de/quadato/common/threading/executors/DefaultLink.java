/*
 * Runs one step of an execution chain and links to the next step, forming a singly linked list
 * whose head link's parent is the ExecutionChain that holds the shared state. Builder calls such
 * as continueWith, onError, wait and ensureLast configure links before execute or loop starts the
 * head. Each link then queues runChain on its own executor through start, and on success starts
 * its successor or, at the end of the chain, chooses between looping and finishing. The chain's
 * stopped, loopCount, pending, running and finally fields are read and written by the links, so
 * all links of one chain work on the same counters.
 */
package de.quadato.common.threading.executors;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

class DefaultLink implements ChainLink {

    public final Executor executor;
    public final Runnable runnable;
    /**
     * Handlers keyed by the exact exception class; onError with a type adds one and rejects a type
     * that is already present.
     */
    public final Map<Class<? extends Throwable>, ExceptionSelector> exceptionSelectors = new HashMap<>();
    /**
     * An ExecutionChain for the head link, otherwise the link whose continueWith created this one;
     * findChainHead walks these references back to the head.
     */
    public final Link parent;

    /**
     * Blocks with SystemClock.sleep, which does not throw InterruptedException, so the call lasts
     * at least the given milliseconds.
     */
    public static void waitMillis(int millis) {
        new StringBuilder().append("Waiting for ").append(millis).append("ms");
        SystemClock.sleep(millis);
    }

    /**
     * Milliseconds slept on this link's executor thread before its runnable runs.
     */
    public int delay;
    /**
     * Only one successor is kept: a later continueWith on the same link replaces it.
     */
    public ChainLink next;
    /**
     * Fallback handler used when no exact-type handler matches; each onError call without a type
     * replaces it.
     */
    public ExceptionSelector errorSelector;
    /**
     * Milliseconds slept on a pool thread after this link succeeds and before its successor
     * starts; set by wait.
     */
    public int waitTime;

    /**
     * Runs on poolExecutor, so the sleep ties up a pool thread rather than the finished link's
     * executor.
     */
    public static void delayThenRun(int waitTime, DefaultLink nextLink, ExecutionChain chain) {
        waitMillis(waitTime);
        nextLink.start(chain);
    }

    /**
     * Returned by ensureLast so the caller can still restart the chain; execute delegates to the
     * wrapped link, which starts again from the head.
     */
    public static class FinallyLink implements Link {

        public final ChainLink link;

        public FinallyLink(DefaultLink link) {
            this.link = link;
        }

        @Override
        public void execute() {
            link.execute();
        }
    }

    /**
     * Body queued by start: on success it hands control to the next link or to the loop logic; on
     * any Throwable it picks a handler and ends the chain.
     */
    private void runChain(ExecutionChain chain) {
        try {
            if (chain.stopped) {
                finishChain(chain);
                return;
            }
            if (delay > 0) {
                waitMillis(delay);
            }
            // Checked again after the delay, so a stop requested while sleeping skips the
            // runnable.
            if (chain.stopped) {
                finishChain(chain);
                return;
            }
            runnable.run();
        } catch (Throwable t) {
            // Exact class match only: with a handler registered for RuntimeException, an
            // IllegalStateException falls through to errorSelector.
            Class<? extends Throwable> selectorClass = null;
            try {
                Set<Class<? extends Throwable>> keys = exceptionSelectors.keySet();
                for (Class<? extends Throwable> c : keys) {
                    if (matches(t, c)) {
                        selectorClass = c;
                        break;
                    }
                }
                // With no typed handler the generic one runs if set; with neither, the exception
                // is swallowed.
                if (selectorClass == null) {
                    if (errorSelector != null) {
                        errorSelector.invoke();
                    }
                    return;
                }
                ExceptionSelector errorSelector = exceptionSelectors.get(selectorClass);
                if (errorSelector != null) {
                    errorSelector.invoke();
                }
                return;
            } finally {
                // Whatever the handler does, an error ends the chain: pending is zeroed, the
                // finally runnable runs, and no later link or loop pass follows.
                finishChain(chain);
            }
        }

        if (chain.stopped) { // The chain was stopped, we are done.
            finishChain(chain);
            return;
        }
        // A successor that is not a DefaultLink is handled like the end of the chain.
        if (next != null && next instanceof DefaultLink) {
            /* If we have more DefaultLinks available, simply continue with the next
             * one here if no wait is requested. If a wait is required, we have to become rid
             * of the current traversal.
             */
            DefaultLink nextLink = (DefaultLink) next;
            if (waitTime > 0) {
                ExecutionChain.poolExecutor.execute(() -> delayThenRun(waitTime, nextLink, chain));
            } else {
                nextLink.start(chain);
            }
        } else if (chain.loopCount == -1) {
            scheduleNext(chain);
        } else if (chain.loopCount == 0) {
            runFinally(chain);
        } else {
            // Counted loop: with loop(3), pending starts at 3 and drops to 2, then 1, rescheduling
            // each time; the third pass brings it to 0 and runs the finally runnable, giving three
            // passes.
            if (chain.pending.decrementAndGet() == 0) {
                runFinally(chain);
            } else {
                scheduleNext(chain);
            }
        }
    }

    /**
     * Restarts at the head without resetting pending or stopped, unlike execute, so the loop
     * counter keeps counting down.
     */
    private void continueChain(ExecutionChain chain) {
        Link h = findChainHead();
        if (h instanceof DefaultLink) {
            ((DefaultLink) h).start(chain);
        }
    }

    public DefaultLink(ChainLink parent, Runnable runnable) {
        this.delay = 0;
        this.parent = parent;
        // The default executor is read here, so a later setDefaultExecutor does not affect links
        // already built.
        this.executor = ExecutionChain.GetDefaultExecutor();
        this.runnable = runnable;
    }

    public DefaultLink(Link parent, Executor executor, Runnable runnable) {
        this.delay = 0;
        this.parent = parent;
        this.executor = executor;
        this.runnable = runnable;
    }

    @Override
    public ChainLink continueWith(Runnable runnable) {
        ChainLink link = new DefaultLink(this, runnable);
        this.next = link;
        return link;
    }

    @Override
    public ChainLink continueWithDelayed(Runnable runnable, int delayMilis) {
        DefaultLink link = new DefaultLink(this, runnable);
        link.setDelay(delayMilis);
        this.next = link;
        return link;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public Link ensureLast(Runnable runnable) {
        // The finally runnable is stored on the chain, not on the link, so it runs at chain end
        // whichever link this is called on; a second call throws.
        Link h = findChainHead();
        if (h instanceof DefaultLink) {
            ExecutionChain chain = (ExecutionChain) ((DefaultLink) h).parent;
            if (chain.finallyRunnable != null || chain.finallyExecutor != null) {
                throw new RuntimeException("ensureLast can only be invoked once per chain.");
            }
            chain.finallyRunnable = runnable;
            return new FinallyLink(this);
        }
        throw new RuntimeException("Executionchain is corrupt.");
    }

    @Override
    public ChainLink continueWith(Executor executor, Runnable runnable) {
        ChainLink link = new DefaultLink(this, executor, runnable);
        this.next = link;
        return link;
    }

    @Override
    public ChainLink continueWithDelayed(Executor executor, Runnable runnable, int delayMilis) {
        DefaultLink link = new DefaultLink(this, executor, runnable);
        link.setDelay(delayMilis);
        this.next = link;
        return link;
    }

    @Override
    public void execute() {
        // Any link restarts the whole chain from the head, clearing stopped and reloading pending
        // from loopCount.
        Link h = findChainHead();
        if (h instanceof DefaultLink) {
            DefaultLink link = (DefaultLink) h;
            ExecutionChain chain = (ExecutionChain) link.parent;
            chain.stopped = false;
            chain.pending.set(chain.loopCount);
            link.start(chain);
        }
    }

    public final void runFinally(ExecutionChain chain) {
        if (chain.finallyRunnable != null) {
            // Without an executor given to ensureLast, the finally runnable runs on the executor
            // of the link that ends the chain.
            Executor executor = (chain.finallyExecutor != null ? chain.finallyExecutor : this.executor);
            executor.execute(chain.finallyRunnable);
        }
    }

    /**
     * Used for stop and error endings: zeroing pending means no counted pass resumes, then the
     * finally runnable runs.
     */
    public final void finishChain(ExecutionChain chain) {
        chain.pending.set(0);
        runFinally(chain);
        chain.running = false;
    }

    /**
     * Returns this for the head, otherwise the first ancestor whose parent is not a DefaultLink,
     * and null when parent is neither type; callers then do nothing or throw.
     */
    public final Link findChainHead() {
        if (parent instanceof ExecutionChain) {
            return this;
        } else if (parent instanceof DefaultLink) {
            DefaultLink test = (DefaultLink) parent;
            while (true) {
                if (test.parent instanceof DefaultLink) {
                    test = (DefaultLink) test.parent;
                } else {
                    break;
                }
            }
            return test;
        }
        return null;
    }

    /**
     * A null chain is ignored; otherwise runChain is queued on this link's executor, which with
     * DirectExecutor means it runs inline on the calling thread.
     */
    public final void start(ExecutionChain chain) {
        if (chain == null) {
            return;
        }
        executor.execute(() -> runChain(chain));
    }

    @Override
    public void loop() {
        Link h = findChainHead();
        if (h instanceof DefaultLink) {
            DefaultLink link = (DefaultLink) h;
            ExecutionChain ec = (ExecutionChain) link.parent;
            ec.loopCount = -1;
            execute();
        }
    }

    @Override
    public ChainLink onError(Runnable runnable) {
        this.errorSelector = new ExceptionSelector();
        // Without an explicit executor the handler reuses this link's executor.
        this.errorSelector.executor = executor;
        this.errorSelector.runnable = runnable;
        return this;
    }

    @Override
    public ChainLink wait(int milliseconds) {
        // Rejects negatives and any second call once a nonzero time is set; wait(0) leaves the
        // field at 0, so another call is still allowed.
        if (milliseconds < 0 || this.waitTime != 0) {
            throw new IllegalArgumentException("milliseconds");
        }
        this.waitTime = milliseconds;
        return this;
    }

    @Override
    public ChainLink onError(Executor executor, Runnable runnable) {
        this.errorSelector = new ExceptionSelector();
        this.errorSelector.executor = executor;
        this.errorSelector.runnable = runnable;
        return this;
    }

    @Override
    public void loop(int count) {
        // Only -1, which is endless like loop(), or a positive count is accepted.
        if (count == 0 || count < -1) {
            throw new IllegalArgumentException("count");
        }
        Link h = findChainHead();
        if (h instanceof DefaultLink) {
            DefaultLink link = (DefaultLink) h;
            ExecutionChain ec = (ExecutionChain) link.parent;
            ec.loopCount = count;
            execute();
        }
    }

    @Override
    public ChainLink onError(Executor executor, Class<? extends Throwable> type, Runnable runnable) {
        // Typed handlers are unique per class, unlike the generic handler, which is simply
        // overwritten.
        if (exceptionSelectors.containsKey(type)) {
            throw new IllegalArgumentException("key exists");
        }
        ExceptionSelector selector = new ExceptionSelector();
        selector.executor = executor;
        selector.runnable = runnable;
        exceptionSelectors.put(type, selector);
        return this;
    }

    @Override
    public Link ensureLast(Executor executor, Runnable runnable) {
        Link h = findChainHead();
        if (h instanceof DefaultLink) {
            ExecutionChain chain = (ExecutionChain) ((DefaultLink) h).parent;
            if (chain.finallyRunnable != null || chain.finallyExecutor != null) {
                throw new RuntimeException("ensureLast can only be invoked once per chain.");
            }
            chain.finallyRunnable = runnable;
            chain.finallyExecutor = executor;
            return new FinallyLink(this);
        }
        throw new RuntimeException("Executionchain is corrupt.");
    }

    /**
     * Null never matches; otherwise runtime class equality decides, so subclasses are not matched.
     */
    public final boolean matches(Throwable t, Class<? extends Throwable> c) {
        if (t == null) {
            return false;
        }
        return t.getClass() == c;
    }

    @Override
    public ChainLink onError(Class<? extends Throwable> type, Runnable runnable) {
        if (exceptionSelectors.containsKey(type)) {
            throw new IllegalArgumentException("key exists");
        }
        ExceptionSelector selector = new ExceptionSelector();
        selector.executor = executor;
        selector.runnable = runnable;
        exceptionSelectors.put(type, selector);
        return this;
    }

    public final void scheduleNext(ExecutionChain chain) {
        // The next pass is queued on the current default executor, not on this link's executor.
        Executor executor = ExecutionChain.GetDefaultExecutor();
        executor.execute(() -> continueChain(chain));
    }

    public static class ExceptionSelector {
        public Runnable runnable;
        public Executor executor;

        /**
         * Any Throwable from execute, including one from the handler when the executor runs it
         * inline, is printed and swallowed, so runChain still reaches finishChain.
         */
        public void invoke() {
            try {
                executor.execute(runnable);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
