/*
 * Abstract base for the expression parts. It keeps child operands in a ConcurrentArrayList that
 * subclasses reach through the public operands field. Callers iterate over a read-only view, so
 * changes go through add and remove, and add rejects null. Operands of different classes are never
 * equal. Values use their own equals, and every other operand compares by toString.
 */
package de.quadato.lupusec.core.adapter.automation.expression;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.types.EqualityComparator;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.DeepEqualityHelper;

import java.util.Iterator;

@SuppressWarnings("JavaDoc")
abstract class ExpressionOperand<T extends ExpressionOperand>
    implements ConditionString, Iterable<T>, EqualityComparator {
  /**
   * Shared child list that subclasses read and change directly, for example by clearing it in
   * setText.
   */
  public final ConcurrentArrayList<T> operands;

  {
    operands = new ConcurrentArrayList<>();
  }

  public ExpressionOperand() {}

  /**
   * Builds a term by parsing the given text.
   */
  public static ExpressionTerm Create(String text) {
    return new ExpressionTerm(text);
  }

  public static boolean Equals(ExpressionOperand a, ExpressionOperand b) {
    // Exact class match is required, so a factor never equals a summand even when both render the
    // same.
    if (a == b) return true;

    if ((a == null) || (b == null)) return false;

    if (a.getClass() != b.getClass()) return false;

    if (a instanceof ExpressionValue) return ((ExpressionValue) a).equals(b);

    // Factors and summands compare by their display text from toString, not by getText.
    return StringUtil.Equals(a.toString(), b.toString());
  }

  @Override
  public boolean deepEquals(Object a, Object b) {
    return DeepEqualityHelper.alwaysEqual(this, a, b);
  }

  @Override
  public abstract String getText();

  @Override
  public abstract void setText(String text);

  @Override
  public Iterator<T> iterator() {
    // The read-only view makes for-each loops unable to change operands.
    return CollectionsUtil.GetReadOnlyList(operands).iterator();
  }

  public final int size() {
    return operands.size();
  }

  /**
   * Null is rejected with IllegalArgumentException rather than stored.
   */
  public void add(T value) {
    if (value == null) {
      throw new IllegalArgumentException("value");
    }

    operands.add(value);
  }

  public void add(int index, T operand) {
    if (operand == null) {
      throw new IllegalArgumentException("value");
    }

    operands.add(index, operand);
  }

  public boolean remove(T operand) {
    return operands.remove(operand);
  }

  @Override
  public boolean equals(Object a, Object b) {
    return equals((ExpressionOperand) a, (ExpressionOperand) b);
  }

  public final boolean equals(ExpressionOperand a, ExpressionOperand b) {
    return Equals(a, b);
  }
}
