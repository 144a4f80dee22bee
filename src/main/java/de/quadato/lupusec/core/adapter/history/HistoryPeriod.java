/*
 * Lists the time spans a history can cover, each with a value from 0 to 3 returned by getValue.
 */
package de.quadato.lupusec.core.adapter.history;

public enum HistoryPeriod
{
	Hour(0),
	Day(1),
	Week(2),
	Month(3);
	private final int value;
	HistoryPeriod(int value)
	{
		this.value = value;
	}
	public int getValue()
	{
		return value;
	}
}
