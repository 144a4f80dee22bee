/*
 * Singleton signal handler whose handle method ignores every signal it receives.
 */
package de.quadato.lupusec;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public final class SignalHandlerImpl implements SignalHandler {

    public static final SignalHandlerImpl INSTANCE = new SignalHandlerImpl();

    @Override
    public void handle(Signal signal) {
    }
}
