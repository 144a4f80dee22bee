/*
 * Declares a text property read by getText and written by setText.
 */
package de.quadato.lupusec.core.adapter.automation.expression;

public interface ConditionString {
  void setText(String text);

  String getText();
}
