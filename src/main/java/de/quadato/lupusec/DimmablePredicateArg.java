/*
 * An empty final class is declared here, with no fields or methods.
 */
package de.quadato.lupusec;

public final class DimmablePredicateArg {}
