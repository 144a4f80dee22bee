/*
 * Holds the factors of one summand. setText splits its text at ")&&(" and wraps each piece in
 * brackets before parsing it as a factor. Text without that separator becomes a single factor that
 * does its own splitting. removeValue searches the factors in order and drops any factor it
 * empties. getText rebuilds the "&&" form from the non-empty factor texts. The rule and sensor
 * strings put factors on separate lines joined by "\r\n", while each factor's own values are
 * separated by "\n".
 */
package de.quadato.lupusec.core.adapter.automation.expression;

import androidx.annotation.NonNull;

import de.quadato.common.Strings;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.types.ISensorList;

import java.util.ArrayList;
import java.util.List;

/**
 * A summand holds factors that are joined with "&&" in text form. toString puts each on its own
 * line, as getRuleString does.
 */
public final class ExpressionSummand
    extends ExpressionOperand<ExpressionFactor>
    implements ExpressionOperator<ExpressionFactor> {
  public ExpressionSummand(String expression) {
    setText(expression);
  }

  public static ExpressionSummand Empty() {
    return new ExpressionSummand("");
  }

  /**
   * Stops at the first factor that removes the value, so a value held by several factors is
   * removed only once per call.
   */
  public boolean removeValue(ExpressionValue expressionValue) {
    if (expressionValue != null) {
      ExpressionFactor[] expressionFactors = get();

      for (ExpressionFactor expressionFactor : expressionFactors) {
        // The result of remove(factor) becomes the return value when the factor ends up empty.
        if (expressionFactor.remove(expressionValue)) {
          // Drop the factor once its last value is gone
          if (expressionFactor.size() == 0) {
            return remove(expressionFactor);
          } else {
            return true;
          }
        }
      }
    }

    return false;
  }

  public String toSensorString(ISensorList sensorList) {
    // An empty summand shows the localized none string.
    if (operands.size() == 0) {
      return Strings.Get(R.string.none_string);
    }

    List<String> strings = new ArrayList<>();

    for (ExpressionFactor expressionFactor : operands) {
      strings.add(expressionFactor.toSensorString(sensorList));
    }

    return StringUtil.Join("\r\n", strings.toArray(new String[strings.size()]));
  }

  @Override
  public void add(ExpressionFactor expressionFactor) {
    super.add(expressionFactor);
  }

  @Override
  public final void add(int index, ExpressionFactor expressionFactor) {
    super.add(index, expressionFactor);
  }

  @Override
  public boolean remove(ExpressionFactor expressionFactor) {
    return super.remove(expressionFactor);
  }

  public String getRuleString() {
    if (operands.size() == 0) {
      return Strings.Get(R.string.none_string);
    }

    List<String> strings = new ArrayList<>();

    for (ExpressionFactor expressionFactor : operands) {
      strings.add(expressionFactor.getRuleString());
    }

    return StringUtil.Join("\r\n", strings.toArray(new String[strings.size()]));
  }

  @Override
  public String getText() {
    // Empty factor texts are skipped, so factors "(a)", "" and "(b)" give "(a)&&(b)".
    List<String> strings = new ArrayList<>();

    for (int i = 0; i < size(); i++) {
      String text = get(i).getText();

      if (!StringUtil.IsNullOrEmpty(text)) {
        strings.add(text);
      }
    }

    return StringUtil.Join("&&", strings.toArray(new String[strings.size()]));
  }

  @Override
  public void setText(String text) {
    // Old factors are cleared first, so empty or null text leaves an empty summand.
    operands.clear();

    if (!StringUtil.IsNullOrEmpty(text)) {
      // Text with the separator gets one factor per piece; any other text goes whole to one
      // factor.
      if (text.contains(")&&(")) {
        String[] factorsText = StringUtil.Split(text, ")&&(");

        for (String factor : factorsText) {
          // Splitting "(a)&&(b)" yields "(a" and "b)". Trimming ')' and '(' from each piece with
          // StringUtil.Trim and wrapping it again gives each factor a single pair of brackets.
          factor = "(" + StringUtil.Trim(factor, ')', '(') + ")";

          ExpressionFactor expressionFactor = new ExpressionFactor(factor);

          operands.add(expressionFactor);
        }
      } else {
        ExpressionFactor expressionFactor = new ExpressionFactor(text);

        operands.add(expressionFactor);
      }
    }
  }

  @Override
  public ExpressionFactor get(int index) {
    return operands.get(index);
  }

  @Override
  public ExpressionFactor[] get() {
    // Returns an array copy, so changing the array does not change the summand.
    return operands.toArray(new ExpressionFactor[operands.size()]);
  }

  @Override
  @NonNull
  public String toString() {
    // Unlike getText, an empty summand renders as the localized none string.
    if (operands.size() == 0) {
      return Strings.Get(R.string.none_string);
    }

    List<String> strings = new ArrayList<>();
    ExpressionFactor[] expressionFactors = get();

    for (ExpressionFactor expressionFactor : expressionFactors) {
      strings.add(expressionFactor.toString());
    }

    return StringUtil.Join("\r\n", strings.toArray(new String[strings.size()]));
  }
}
