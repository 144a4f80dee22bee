package de.quadato.lupusec;

/**
 * Declares an empty final class holding no state and defining no behaviour.
 */
public final class CameraComparatorArgC {}
