/*
 * Static state-handler operations that both throw UnsupportedOperationException at once, whatever
 * handler or state is passed, so neither ever returns.
 */
package de.quadato.lupusec;

import de.quadato.common.core.statemachine.Handler;
import de.quadato.common.core.statemachine.State;

public final class StateHandlerUtil<T extends State> {

    public static void start(Handler handler) {
        throw new UnsupportedOperationException();
    }

    public static boolean isInState(Handler handler, State state) {
        throw new UnsupportedOperationException();
    }
}
