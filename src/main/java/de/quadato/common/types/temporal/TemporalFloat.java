package de.quadato.common.types.temporal;

import androidx.annotation.IntRange;

import java.util.Objects;

/**
 * Float with a default and an optional override that expires at expiryTime. expiryTime 0 means no
 * override is active.
 */
@SuppressWarnings("unused")
public class TemporalFloat extends TemporalBase
{
	public float defaultValue;
	public Float tempValue;
	public long expiryTime;
	
	/**
	 * Creates a new temporal object within a global shared domain
	 * @param groups of the daemon to belong to 
	 */
	public TemporalFloat(String... groups)
	{
		this(0, groups);
	}

	public TemporalFloat(float defaultValue, String... groups)
	{
		super(groups);
		this.defaultValue = defaultValue;
	}

	/**
	 * Clears this temporal if it has a value
	 * @return true if the state has changed afterwards
	 */
	public synchronized boolean clear()
	{
		float startValue = this.get();
		if (this.expiryTime != 0)
		{
			this.tempValue = null;
			this.expiryTime = 0;
			this.decrease();
			return startValue != this.get();
		}
		return false;
	}
	
	/**
	 * Does not check expiry. An expired override is still returned until hasTemporalValue, set or
	 * clear runs.
	 */
	public float get()
	{
		Float aTempValue = this.tempValue;
		
		return aTempValue != null ? aTempValue : this.defaultValue;
	}
	/**
	 * checks whether this object has a temporal value
	 * @return true if it has a temporal value
	 */
	public synchronized boolean hasTemporalValue()
	{
		if (this.expiryTime != 0 && System.currentTimeMillis() >= this.expiryTime)
		{
			this.tempValue = null;
			this.expiryTime = 0;
			this.decrease();
		}
		return this.tempValue != null && this.expiryTime != 0;
	}

	/**
	 * Sets a new default value
	 * @param value to set
	 * @return true if the value has changed
	 */
	public synchronized boolean set(float value)
	{
		// Compared with != later. A NaN value therefore always reports a change.
		float startValue = this.get();

		// update expiry
		if (this.expiryTime != 0 && System.currentTimeMillis() >= this.expiryTime)
		{
			this.tempValue = null;
			this.expiryTime = 0;
			this.decrease();
		}
		
		// While an override is active, get stays unchanged and set returns false.
		if (this.defaultValue != value)
		{
			this.defaultValue = value;
		}
		
		return startValue != this.get();
	}

	/**
	 * sets a temporal float value
	 * @param value to set
	 * @param duration of the temporal setting
	 * @return true if the value has changed
	 */
	public synchronized boolean set(float value, @IntRange(from = 1) int duration)
	{
		float startValue = this.get();

		// Float.equals treats NaN as equal to NaN, and 0.0f as different from -0.0f.
		boolean reset = !Objects.equals(this.tempValue, value);
		
		if (reset)
		{
			this.tempValue = value;
		}
		
		// Only the first override since the last clear or expiry increases the groups. Renewing
		// only extends the time.
		if (this.expiryTime == 0)
		{
			this.increase();
		}
		// duration is in milliseconds from now and replaces any earlier expiry.
		this.expiryTime = System.currentTimeMillis() + duration;
		return startValue != this.get();
	}
}
