package de.quadato.common.types;

/**
 * Marker interface.
 */
public interface Open {
}
