/*
 * Lists the kinds of history data; each constant carries an int fixed at declaration, for example
 * 60000 for Power and 300000 for Temperature.
 */
package de.quadato.lupusec.core.adapter.history;

public enum HistoryMode
{
	None(0),
	Power(60 * 1000),
	Energy(60 * 1000),
	Temperature(300 * 1000),
	Humidity(300 * 1000),
	CO2(300 * 1000),
	Pressure(300 * 1000),
	Rainfall(300 * 1000),
	WindStrength(300 * 1000),
	WindAngle(300 * 1000),
	Noise(300 * 1000),
	Gust(300 * 1000),
	Doorlock(60 * 1000);

	private final int value;

	HistoryMode(int value)
	{
		this.value = value;
	}

}
