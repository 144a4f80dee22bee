/*
 * A login test run as a Callable that also exposes its Boolean result and the LoginTestResult
 * flags.
 */
package de.quadato.common.wizard;

import java.util.concurrent.Callable;

public interface TestCallable extends LoginTestResult, Callable<Boolean>
{
    Boolean getResult();
}
