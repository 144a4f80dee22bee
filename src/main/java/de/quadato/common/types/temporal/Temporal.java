/*
 * Marker interface with no members; TemporalBase implements it.
 */
package de.quadato.common.types.temporal;

public interface Temporal {}
