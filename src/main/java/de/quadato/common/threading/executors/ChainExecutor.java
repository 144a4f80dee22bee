/*
 * Front end for building a chain of links on an ExecutionChain and running it. Each start variant
 * asks the chain for a new first link and remembers it in lastLink, which execute later runs.
 * cancel sets the chain's stopped field, and isCanceled and isRunning read the chain's stopped and
 * running fields. The executor given to the constructor is only stored and returned by
 * getExecutor.
 */
package de.quadato.common.threading.executors;

import androidx.annotation.NonNull;

import de.quadato.common.threading.ManualResetEvent;

import java.util.concurrent.Executor;

public final class ChainExecutor
{
    public final ExecutionChain chain;
    public final ManualResetEvent resetEvent;
    public final Executor executor;
    public ChainLink lastLink;
    public ChainExecutor(Executor executor)
    {
        resetEvent  = new ManualResetEvent(true);
        chain = new ExecutionChain();
        this.executor = executor;
    }

    public void execute() {

        // Does nothing until some start method has been called; after several starts, only the
        // most recent link is run.
        if(lastLink != null)
        {
            lastLink.execute();
        }
    }

    public ChainLink start(Runnable toExecute) {
        lastLink = chain.newLink(toExecute);
        return lastLink;
    }

    public ChainLink startDelayed(Runnable toExecute, int timeout) {
        lastLink = chain.newDelayedLink(toExecute, timeout);
        return lastLink;
    }

    public ChainLink start(@NonNull Executor executor, Runnable toExecute) {
        lastLink = chain.newLinkOn(executor, toExecute);
        return lastLink;
    }

    public ChainLink startDelayed(@NonNull Executor executor, Runnable toExecute, int timeout) {
        lastLink = chain.newDelayedLinkOn(executor, toExecute, timeout);
        return lastLink;
    }

    public void cancel() {
        chain.stopped = true;
    }

    @NonNull
    public Executor getExecutor()
    {
        return executor;
    }

    public boolean isCanceled() {
        return chain.stopped;
    }
    public boolean isRunning()
    {
        return chain.running;
    }
    @Override
    public void finalize() throws Throwable
    {
        // The isDisposed check makes sure the reset event is disposed at most once.
        if(!resetEvent.isDisposed()) {
            resetEvent.dispose();
        }

        super.finalize();
    }
}
