/*
 * Holds an OR-combination of ExpressionSummand operands and converts it between rule text and a
 * list of summands. setText splits a "||"-joined text into summands and getText joins their texts
 * back together, wrapping the result in parentheses when isInner is set. describe and
 * getRuleString build multi-line texts joined by the localized "or" word, and removeMatching takes
 * a single value out of the first summand that holds it.
 */
package de.quadato.lupusec.core.adapter.automation.expression;

import androidx.annotation.NonNull;

import de.quadato.common.Strings;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.types.ISensorList;

import java.util.ArrayList;
import java.util.List;

public final class ExpressionTerm extends ExpressionOperand<ExpressionSummand> implements ExpressionOperator<ExpressionSummand> {
	private boolean isInner;

	public ExpressionTerm(boolean isInner) {
		this.isInner = isInner;
	}
	public ExpressionTerm(String expression) {
		this.isInner = false;
		setText(expression);
	}
	/**
	 * Stops at the first summand whose removeValue reports success, so only one occurrence is
	 * removed; if that summand is left empty it is removed as well, and the result of that removal
	 * is returned; a null match or no hit returns false.
	 */
	public boolean removeMatching(ExpressionValue match){
		if (match != null){
			for (ExpressionSummand summand : get()){
				if (summand.removeValue(match)){
					// drop the summand once its last value is gone
					if (summand.size() == 0)
					{
						return remove(summand);
					}
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void add(ExpressionSummand operand){
		super.add(operand);
	}

	@Override
	public final boolean remove(ExpressionSummand operand)
	{
		return super.remove(operand);
	}

	@Override
	public final ExpressionSummand get(int index){
		return operands.get(index);
	}
	@Override
	public final void add(int index, ExpressionSummand value){
		super.add(index, value);
	}

	@Override
	public final ExpressionSummand[] get(){
		return operands.toArray(new ExpressionSummand[size()]);
	}
	
	public final String describe(ISensorList sensorList){

		// Each operand is rendered on its own line and separated by a tab-indented localized "or"
		// line; with no operands the localized "none" text is returned instead.
		String operatorString = "\n\t" + Strings.Get(R.string.expression_or) + "\n";
		if (operands.size() == 0) return Strings.Get(R.string.none_string);
		List<String> operandstrings = new ArrayList<>();
		for (ExpressionSummand o : operands){
			operandstrings.add(o.toSensorString(sensorList));
		}
		return StringUtil.Join(operatorString, operandstrings.toArray(new String[operandstrings.size()]));
	}

	@NonNull
	public final String getRuleString(){
		String operatorString = "\n\t" + Strings.Get(R.string.expression_or) + "\n";
		if (operands.size() == 0) return Strings.Get(R.string.none_string);
		List<String> operandstrings = new ArrayList<>();
		for (ExpressionSummand o : operands){
			operandstrings.add(o.getRuleString());
		}
		return StringUtil.Join(operatorString, operandstrings.toArray(new String[operandstrings.size()]));
	}

	@Override
	public final String getText(){
		List<String> operandstrings = new ArrayList<>();

		for (int i = 0; i < operands.size(); i++){
			String s = operands.get(i).getText();
			// Empty summand texts are skipped so that no stray "||" separators appear, e.g.
			// operands "(a)", "" and "(b)" give "(a)||(b)".
			if (!StringUtil.IsNullOrEmpty(s)) operandstrings.add(s);
		}
		String result = StringUtil.Join("||", operandstrings.toArray(new String[operandstrings.size()]));
		if (isInner) return "(" + result + ")";
		return result;
	}
	@Override
	public final void setText(String expressionText){
		operands.clear();
		if (!StringUtil.IsNullOrEmpty(expressionText)) {
			// Outer double parentheses mark an inner term: "((a)||(b))" loses one character at
			// each end and becomes "(a)||(b)", and isInner is set so getText adds the parentheses
			// back.
			if (expressionText.startsWith("((") && expressionText.endsWith("))"))
			{ expressionText = expressionText.substring(1, expressionText.length() - 1); isInner = true; }

			if (expressionText.contains(")||(")){
				for (String t : StringUtil.Split(expressionText, ")||(")){
					// Splitting "(a)||(b)" on ")||(" leaves "(a" and "b)", so the remaining
					// parentheses are trimmed and each piece is rewrapped, giving "(a)" and "(b)"
					// as summand texts.
					t = "(" + StringUtil.Trim(t, ')', '(') + ")";
					operands.add(new ExpressionSummand(t));
				}
			} else operands.add(new ExpressionSummand(expressionText));
		}
	}

	public static ExpressionTerm Empty(){ return new ExpressionTerm(""); }

	public static ExpressionTerm Create(String expressionText){
		// Null or empty text uses the constructor that never calls setText, so the term starts
		// with no operands and is not inner.
		return StringUtil.IsNullOrEmpty(expressionText) ? new ExpressionTerm(false) : new ExpressionTerm(expressionText);
	}

	@Override
	public String toString() {
		return getRuleString();
	}
}
