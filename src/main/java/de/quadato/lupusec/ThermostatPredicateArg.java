/*
 * Declares an empty final class with no fields or methods.
 */
package de.quadato.lupusec;

public final class ThermostatPredicateArg {}
