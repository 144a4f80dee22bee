/*
 * Holds the values of one factor. setText splits its text at ")&&(" separators, restores the
 * brackets lost in splitting, and keeps only the pieces that ExpressionValue accepts as rules.
 * getText joins the non-empty operand texts with "&&", which makes the text form the inverse of
 * setText. getRuleString, toString and toSensorString put one value per line, using toString or
 * describeRule with a sensor list. Empty factors show the localized none string in the display
 * forms.
 */
package de.quadato.lupusec.core.adapter.automation.expression;

import de.quadato.common.Strings;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.types.ISensorList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ExpressionFactor
    extends ExpressionOperand<ExpressionOperand> implements ExpressionOperator<ExpressionOperand> {
  public ExpressionFactor(String factor) {
    setText(factor);
  }

  public static ExpressionFactor Empty() {
    return new ExpressionFactor("");
  }

  public String toSensorString(ISensorList sensorList) {
    // An empty factor shows the localized none string rather than an empty line.
    if (operands.size() == 0) {
      return Strings.Get(R.string.none_string);
    }

    List<String> strings = new ArrayList<>();
    ExpressionValue[] expressionValues = get();

    for (ExpressionValue expressionValue : expressionValues) {
      strings.add(expressionValue.describeRule(sensorList));
    }

    return StringUtil.Join("\n", strings.toArray(new String[strings.size()]));
  }

  @Override
  public void add(ExpressionOperand value) {
    if (value == null) {
      throw new IllegalArgumentException("value");
    }

    operands.add(value);
  }

  @Override
  public boolean remove(ExpressionOperand operand) {
    return super.remove(operand);
  }

  /**
   * Null, empty and non-rule pieces return false and are not stored, so setText silently drops
   * them.
   */
  public final boolean addValueText(String text) {
    if (StringUtil.IsNullOrEmpty(text)) {
      return false;
    }

    if (ExpressionValue.isRuleExpression(text)) {
      operands.add(new ExpressionValue(text));

      return true;
    } else {
      return false;
    }
  }

  public String getRuleString() {
    if (operands.size() == 0) {
      return Strings.Get(R.string.none_string);
    }

    List<String> strings = new ArrayList<>();
    ExpressionValue[] expressionValues = get();

    for (ExpressionValue expressionValue : expressionValues) {
      strings.add(expressionValue.toString());
    }

    return StringUtil.Join("\n", strings.toArray(new String[strings.size()]));
  }

  @Override
  public String getText() {
    ArrayList<String> strings = new ArrayList<>();

    // Empty operand texts are skipped, so operands "(a)", "" and "(b)" give "(a)&&(b)" with no
    // stray separator.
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
    operands.clear();

    if (!StringUtil.IsNullOrEmpty(text)) {
      // For "(a)&&(b)&&(c)" the split gives "(a", "b" and "c)". The code below rebuilds them as
      // "(a)", "(b)" and "(c)".
      String[] parts = StringUtil.Split(text, ")&&(");

      if (parts.length > 0) {
        if (ExpressionValue.isRuleExpression(parts[0])) {
          addValueText(parts[0]);
        } else {
          // Splitting removed the brackets between the parts; restore them
          addValueText(parts[0] + ")");

          // Middle pieces lost both brackets.
          for (int i = 1; i < parts.length - 1; i++) {
            addValueText("(" + parts[i] + ")");
          }

          addValueText("(" + parts[parts.length - 1]);
        }
      }
    }
  }

  @Override
  public ExpressionOperand get(int index) {
    return operands.get(index);
  }

  @Override
  public ExpressionValue[] get() {
    // Converts the operands to an ExpressionValue array through CollectionsUtil.OfType.
    Collection<ExpressionOperand> collection = CollectionsUtil.OfType(operands);

    return collection.toArray(new ExpressionValue[collection.size()]);
  }

  @Override
  public final String toString() {
    return getRuleString();
  }
}
