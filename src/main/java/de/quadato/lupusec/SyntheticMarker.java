/*
 * Declares an empty final class holding no state and defining no behaviour.
 */
package de.quadato.lupusec;

public final class SyntheticMarker {}
