/*
 * Declares array access to all parts and index access to one.
 */
package de.quadato.lupusec.core.adapter.automation.expression;

public interface ExpressionOperator<T> {
  T[] get();

  T get(int index);
}
