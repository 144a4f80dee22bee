/*
 * Holds one thermostat schedule slot: hour, minute, value, a second value and the slot number. An
 * hour below zero marks the slot as unset, which is how the adapters tell configured slots from
 * empty ones.
 */
package de.quadato.lupusec.core.adapter.thermo;

public class ThermoSched implements Cloneable{
	/**
	 * Starts at -1 so that a new slot counts as empty until an hour is set.
	 */
	public int hour = -1;
	public int min = -1;
	public int value = 0;
	public int cValue = 0;
	public int num = 0;

	@Override
	public Object clone() {
		ThermoSched copy = new ThermoSched();
		copy.hour = this.hour;
		copy.min = this.min;
		copy.value = this.value;
		copy.cValue = this.cValue;
		copy.num = this.num;
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ThermoSched)) return false;
		ThermoSched thermoSched = (ThermoSched) o;
		if (hour != thermoSched.hour) return false;
		if (min != thermoSched.min) return false;
		if (value != thermoSched.value) return false;
		if (cValue != thermoSched.cValue) return false;
		return num == thermoSched.num;
	}

	@Override
	public int hashCode() {
		int result = hour;
		result = 31 * result + min;
		result = 31 * result + value;
		result = 31 * result + cValue;
		result = 31 * result + num;
		return result;
	}

	public void reset()
	{
		hour = -1;
		min = -1;
		value = 0;
		cValue = 0;
	}

	public int getC_value() {
		return cValue;
	}

	public int getHour() {
		return hour;
	}

	public int getMin() {
		return min;
	}

	public int getNum() {
		return num;
	}

	public int getValue() {
		return value;
	}

	public boolean isEmpty() {
		return hour < 0;
	}

	public void setC_value(int cValue) {
		this.cValue = cValue;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
