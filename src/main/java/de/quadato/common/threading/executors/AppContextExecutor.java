/*
 * Executor that passes each command to ApplicationContextProvider.EnsureUiThread, wrapped so that
 * its exceptions are printed or rethrown according to the flag chosen at construction.
 */
package de.quadato.common.threading.executors;

import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;

import java.util.concurrent.Executor;

public class AppContextExecutor implements Executor
{
    public final boolean rethrowExceptions;

    public AppContextExecutor()
    {
        this(false);
    }

    /**
     * The argument is inverted: passing true makes rethrowExceptions false, so the no-argument
     * constructor rethrows.
     */
    public AppContextExecutor(boolean suppressExceptions)
    {
        this.rethrowExceptions = !suppressExceptions;
    }


    @Override
    public void execute(@NonNull Runnable command)
    {
        ApplicationContextProvider.EnsureUiThread(() -> AppContextExecutor.this.runSafely(command));
    }

    private void runSafely(Runnable command) {
        try {
            command.run();
        }
        catch (IllegalThreadStateException | IllegalStateException e) {
            e.printStackTrace();
        }
        catch (Exception e) {

            if (rethrowExceptions) {
                throw e;
            }
            else {
                e.printStackTrace();
            }
        }
    }
}
