/*
 * A single operation, execute, shared by chains, links and wrappers.
 */
package de.quadato.common.threading.executors;

public interface Link {
    void execute();
}
