/*
 * Fluent steps for one link of an execution chain: each error handler, continuation and wait
 * returns a ChainLink so that calls can be chained. ensureLast returns a plain Link, after which
 * no further ChainLink step can be added.
 */
package de.quadato.common.threading.executors;

import java.util.concurrent.Executor;

public interface ChainLink extends Link
{
    ChainLink onError(Runnable toExecute);

    ChainLink onError(Executor executor, Runnable toExecute);

    ChainLink onError(Class<? extends Throwable> exceptionType, Runnable toExecute);

    ChainLink onError(Executor executor, Class<? extends Throwable> exceptionType, Runnable toExecute);

    ChainLink continueWith(Runnable toExecute);

    ChainLink continueWith(Executor executor, Runnable toExecute);

    ChainLink continueWithDelayed(Runnable toExecute, int millis);

    ChainLink continueWithDelayed(Executor executor, Runnable toExecute, int millis);

    Link ensureLast(Runnable toExecute);

    Link ensureLast(Executor executor, Runnable toExecute);



    void loop();

    void loop(int count);

    /**
     * wait(int) is an overload alongside Object.wait(long), so an int argument selects this
     * method.
     */
    ChainLink wait(int millis);
}
