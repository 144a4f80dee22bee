package de.quadato.common.threading;

/**
 * A token MUST implement this interface to detect if their state is currently isCanceled
 */
public interface IToken {
    /**
     * Returns a value indicating if this token (Thread) is isCanceled
     *
     * @return true if canceled
     */
    boolean isCanceled();
}
