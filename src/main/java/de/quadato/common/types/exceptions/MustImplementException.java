/*
 * Unchecked CancellationException signalling that a method must be overridden. Because the
 * parameterless constructor is private, the default message is reachable only through Throw().
 */
package de.quadato.common.types.exceptions;

import java.util.concurrent.CancellationException;

@SuppressWarnings("serial")
public final class MustImplementException extends CancellationException {
    private MustImplementException(){
        super("This method has to be overwritten.");
    }

    public MustImplementException(String message){
        super(message);
    }

    /**
     * Declared void but always throws, so callers need their own return or throw for the compiler.
     */
    public static void Throw() {
        throw new MustImplementException();
    }

    public static void Throw(String message) {
        throw new MustImplementException(message);
    }
}
