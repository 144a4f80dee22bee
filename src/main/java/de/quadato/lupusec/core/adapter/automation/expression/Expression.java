/*
 * Models an automation condition in one of two forms: a single rule value, or a term built from
 * summands, factors and values. setText picks the form from the text, and add or getParts switch a
 * value-form expression to term form by reparsing the value's text. The rule-field getters and
 * setters forward to the single value, while getText, getRuleString and toString forward to
 * whichever form is set. Equality and hashing combine both fields. Clone copies by round-tripping
 * the text, while clone shares the same parts.
 */
package de.quadato.lupusec.core.adapter.automation.expression;

import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.core.adapter.automation.entry.IAutomationEntry;
import de.quadato.common.types.EqualityComparator;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.types.ISensorList;
import de.quadato.lupusec.types.ISensorListProvider;
import de.quadato.lupusec.types.SensorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class Expression
    implements IAutomationEntry, ConditionString, EqualityComparator, Cloneable {
  /**
   * The two forms: each constructor and setText leaves one of term and value null, and the add and
   * getParts conversions null value once term is built.
   */
  private ExpressionTerm term;
  private ExpressionValue value;

  /**
   * Builds a term with one empty summand holding one empty factor holding one empty value, and
   * leaves value null, so Empty() yields term form while new Expression("") yields value form.
   */
  private Expression() {
    term = ExpressionTerm.Empty();
    ExpressionSummand firstSummand = ExpressionSummand.Empty();
    ExpressionFactor firstFactor = ExpressionFactor.Empty();
    ExpressionValue firstValue = ExpressionValue.Empty();

    firstFactor.add(firstValue);
    firstSummand.add(firstFactor);
    term.add(firstSummand);
  }

  public Expression(String expression) {
    setText(expression);
  }

  /**
   * A null argument gives null rather than an exception.
   */
  public static Expression Clone(Expression expression) {
    if (expression == null) {
      return null;
    }

    String text = expression.getText();

    // The copy is rebuilt by reparsing the text, so it shares no parts with the original.
    Expression newExpression = new Expression(text);

    // In debug builds, a clone whose text differs from the original is treated as an error
    if (ApplicationContextProvider.IsDebugable() && !StringUtil.Equals(newExpression.getText(), text)) {
      Expression temp = new Expression(text);

      String textOfTemp = temp.getText();

      String debugMessage = "Expression.Clone() failed.";

      throw new RuntimeException(debugMessage);
    }

    return newExpression;
  }

  public static Expression Empty() {
    return new Expression();
  }

  /**
   * Returns an Expression as String in the context of the supplied sensors
   *
   * @param expression Expression
   * @return text
   */
  public static String GetSubstitutedSensorsString(
      final Expression expression, ISensorListProvider sensorListProvider) {
    if (expression == null) {
      throw new IllegalArgumentException("expression");
    }

    if (sensorListProvider != null) {
      ISensorList sensorList = sensorListProvider.getSensorList(SensorType.NoProperty);

      // In term form the term describes itself against the sensor list; otherwise the single value
      // describes its rule.
      ExpressionTerm term = expression.term;

      if (term != null) {
        return term.describe(sensorList);
      } else {
        return expression.value.describeRule(sensorList);
      }
    } else {
      // Without a provider there is no sensor list, so the plain rule text from toString is
      // returned.
      return expression.toString();
    }
  }

  /**
   * Returns an ExpressionValue as String in the context of the supplied sensors; falls back to
   * toString() on failure.
   */
  public static String GetSubstitutedSensorsString(
      ExpressionValue expressionValue, ISensorListProvider sensorListProvider) {
    if (expressionValue == null) {
      throw new IllegalArgumentException("expressionValue");
    }

    if (sensorListProvider != null) {
      try {
        ISensorList sensorList = sensorListProvider.getSensorList(SensorType.NoProperty);

        return expressionValue.describeRule(sensorList);
      } catch (RuntimeException rte) {

      }
    }

    return expressionValue.toString();
  }

  public static boolean Equals(Expression a, Expression b) {
    // Two nulls or the same reference count as equal, and a single null as unequal; otherwise
    // equals(Object) compares term and value.
    if ((a == b)) return true;

    if ((a == null) || (b == null)) return false;

    return a.equals(b);
  }

  @Override
  public boolean deepEquals(Object thiz, Object that) {
    return DeepEqualityHelper.alwaysEqual(this, thiz, that);
  }

  @Override
  public boolean equals(Object a, Object b) {
    // Both arguments are cast to Expression, so passing any other type throws ClassCastException.
    return equals((Expression) a, (Expression) b);
  }

  public boolean equals(Expression a, Expression b) {
    return Equals(a, b);
  }

  @Override
  public boolean equals(Object that) {
    if (this == that) return true;

    if ((that == null) || (this.getClass() != that.getClass())) return false;

    Expression thatExpression = (Expression) that;

    // Each field matches only if both are null or both are equal, so a value-form and a term-form
    // expression never compare equal.
    if (term != null ? !term.equals(thatExpression.term) : thatExpression.term != null)
      return false;

    return value != null ? value.equals(thatExpression.value) : thatExpression.value == null;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // super.clone copies the field references, and the assignments below keep the same term and
    // value objects, so a summand added to the clone's term also shows in the original; use Clone
    // for an independent copy.
    Expression result = (Expression) super.clone();

    result.value = value;
    result.term = term;

    return result;
  }

  /**
   * Sums the operand counts of every factor in every summand. For example, two summands whose
   * factors hold 2, 1 and 3 operands give 6; value form gives 1 even when the value is empty.
   */
  public int getExpressionValueCount() {
    final int[] nums = new int[] {0};

    if (term != null) {

      List<ExpressionFactor> list = new ArrayList<>();

      for (ExpressionSummand expressionSummand : term) {
        list.addAll(Arrays.asList(expressionSummand.get()));
      }

      for (ExpressionFactor expressionFactor : list) {
        nums[0] += expressionFactor.size();
      }
    } else {
      nums[0] = 1;
    }

    return nums[0];
  }

  public boolean hasTerm() {
    return term != null;
  }

  /**
   * In value form, the current value's text seeds a new term, the summand is appended to it, and
   * value is dropped, so the expression is in term form from then on.
   */
  public final void add(ExpressionSummand summand) {
    Objects.requireNonNull(summand);

    if (term == null) {
      term = new ExpressionTerm(value.getText());

      term.add(summand);

      value = null;
    } else {
      term.add(summand);
    }
  }

  /**
   * Converts to term form the same way as add(summand); the index counts positions in the term
   * built from the old value's text.
   */
  public final void add(int index, ExpressionSummand summand) {
    if (term == null) {
      term = new ExpressionTerm(value.getText());

      term.add(index, summand);

      value = null;
    } else {
      term.add(index, summand);
    }
  }

  /**
   * Even this read converts a value-form expression to term form for good, so later rule-field
   * setters throw.
   */
  public final ExpressionSummand[] getParts() {
    if (hasTerm()) {
      return term.get();
    }

    term = new ExpressionTerm(value.getText());
    value = null;

    return term.get();
  }

  /**
   * Returns false for a null argument, and in value form when the stored value does not match.
   */
  public final boolean removeValue(ExpressionValue expressionValue) {
    if (expressionValue != null) {
      // In value form a matching value is replaced by an empty one, so the expression stays in
      // value form rather than gaining a term.
      if ((term == null) && expressionValue.equals(value)) {
        value = new ExpressionValue("");

        return true;
      }

      // In term form the term searches its own parts for a matching value.
      return term != null && term.removeMatching(expressionValue);
    }

    return false;
  }

  /**
   * In value form any ExpressionValue argument replaces the stored value with an empty one. In
   * term form summands are removed from the term and values go through removeValue. Every other
   * operand type returns false.
   */
  public boolean remove(ExpressionOperand operand) {
    if (operand != null) {
      if (term == null) {
        if (operand instanceof ExpressionValue) {
          value = new ExpressionValue("");

          return true;
        }
      } else {
        if (operand instanceof ExpressionSummand) {
          return term.remove((ExpressionSummand) operand);
        } else if (operand instanceof ExpressionValue) {
          return removeValue((ExpressionValue) operand);
        }
      }
    }

    return false;
  }

  /**
   * The rule-field getters read the single value and report false or 0 in term form instead of
   * failing.
   */
  @Override
  public boolean getGuaranteed() {
    if (value == null) {
      return false;
    }

    return value.getGuaranteed();
  }

  @Override
  public int getUserRule() {
    if (value == null) {
      return 0;
    }

    return value.getUserRule();
  }

  @Override
  public int getRuleMode() {
    if (value == null) {
      return 0;
    }

    return value.getRuleMode();
  }

  @Override
  public int getCallType() {
    if (value == null) {
      return 0;
    }

    return value.getCallType();
  }

  @Override
  public int getArmMode() {
    if (value == null) {
      return 0;
    }

    return value.getArmMode();
  }

  @Override
  public int getZone() {
    if (value == null) {
      return 0;
    }

    return value.getZone();
  }

  @Override
  public int getArea() {
    if (value == null) {
      return 0;
    }

    return value.getArea();
  }

  @Override
  public int getAlarmMode() {
    if (value == null) {
      return 0;
    }

    return value.getAlarmMode();
  }

  @Override
  public int getValueLow() {
    if (value == null) {
      return 0;
    }

    return value.getValueLow();
  }

  @Override
  public int getValueHigh() {
    if (value == null) {
      return 0;
    }

    return value.getValueHigh();
  }

  /**
   * No null check: it relies on one of term and value being set.
   */
  @Override
  public String getRuleString() {
    if (term != null) {
      return term.getRuleString();
    } else {
      return value.getRuleString();
    }
  }

  /**
   * The rule-field setters, unlike the getters, throw RuntimeException in term form, as there is
   * no single value to write to.
   */
  @Override
  public void setGuaranteed(boolean guaranteed) {
    if (value == null) {
      throw new RuntimeException("This object is not an value.");
    }

    value.setGuaranteed(guaranteed);
  }

  @Override
  public void setUserRule(int userRule) {
    if (value == null) {
      throw new RuntimeException("This object is not an value.");
    }

    value.setUserRule(userRule);
  }

  @Override
  public void setRuleMode(int ruleMode) {
    if (value == null) {
      throw new RuntimeException("This object is not an value.");
    }

    value.setRuleMode(ruleMode);
  }

  @Override
  public void setCallType(int callType) {
    if (value == null) {
      throw new RuntimeException("This object is not an value.");
    }

    value.setCallType(callType);
  }

  @Override
  public void setArmMode(int armMode) {
    if (value == null) {
      throw new RuntimeException("This object is not an value.");
    }

    value.setArmMode(armMode);
  }

  @Override
  public void setZone(int zone) {
    if (value == null) {
      throw new RuntimeException("This object is not an value.");
    }

    value.setZone(zone);
  }

  @Override
  public void setArea(int area) {
    if (value == null) {
      throw new RuntimeException("This object is not an value.");
    }

    value.setArea(area);
  }

  @Override
  public void setAlarmMode(int alarmMode) {
    if (value == null) {
      throw new RuntimeException("This object is not an value.");
    }

    value.setAlarmMode(alarmMode);
  }

  @Override
  public void setValueLow(int valueLow) {
    if (value == null) {
      throw new RuntimeException("This object is not an value.");
    }

    value.setValueLow(valueLow);
  }

  @Override
  public void setValueHigh(int valueHigh) {
    if (value == null) {
      throw new RuntimeException("This object is not an value.");
    }

    value.setValueHigh(valueHigh);
  }

  /**
   * Null or empty text gives an empty value, text that ExpressionValue accepts as a rule gives a
   * single value, and anything else is parsed into a term; any previous content is discarded.
   */
  @Override
  public final void setText(String text) {
    if (StringUtil.IsNullOrEmpty(text)) {
      value = new ExpressionValue("");
      term = null;
    } else if (ExpressionValue.isRuleExpression(text)) {
      value = new ExpressionValue(text);
      term = null;
    } else {
      value = null;
      term = ExpressionTerm.Create(text);
    }
  }

  @Override
  public String getText() {
    // Debug builds log the expression first, and both branches below return the same text.
    if (ApplicationContextProvider.IsDebugable()) {
      DebugUtil.LogExpression(this);
    }

    if (term != null) {
      if (ApplicationContextProvider.IsDebugable()) {
        String text = term.getText();

        return text;
      } else {
        return term.getText();
      }
    } else {
      if (ApplicationContextProvider.IsDebugable()) {
        String text = value.getText();

        return text;
      } else {
        return value.getText();
      }
    }
  }

  @Override
  public int hashCode() {
    int result;

    // Hashes the same two fields that equals compares, with the usual 31 multiplier, so equal
    // expressions hash alike.
    result = term != null ? term.hashCode() : 0;

    result = 31 * result + (value != null ? value.hashCode() : 0);

    return result;
  }

  @Override
  @NonNull
  public String toString() {
    if (term != null) {
      return term.toString();
    } else {
      return value.toString();
    }
  }
}
