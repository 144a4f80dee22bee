package de.quadato.common.types.temporal;

import androidx.annotation.IntRange;

import java.util.Objects;

/**
 * Int with a default and an optional override that expires at expiryTime. expiryTime 0 means no
 * override is active.
 */
@SuppressWarnings("unused")
public class TemporalInt extends TemporalBase
{
	public int defaultValue;
	public Integer tempValue;
	public long expiryTime;

	/**
	 * Creates a new temporal object within a global shared domain
	 * @param groups of the daemon to belong to
	 */
	public TemporalInt(String... groups)
	{
		this(0, groups);
	}

	public TemporalInt(int defaultValue, String... groups)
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
		int startValue = this.get();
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
	public int get()
	{
		Integer aTempValue = this.tempValue;
		
		return aTempValue != null ? aTempValue : this.defaultValue;
	}

	/**
	 * checks whether this object has a temporal value
	 * @return true if it has a temporal value
	 */
	public synchronized boolean hasTemporalValue()
	{
		// Lapses the override and releases its group count once the expiry time has passed.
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
	 * @param value new value
	 * @return true if the value has changed
	 */
	public synchronized boolean set(int value)
	{
		int startValue = this.get();
		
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
	 * sets a temporal int value
	 * @param value to set
	 * @param duration of the temporal setting
	 * @return true if the value has changed
	 */
	public synchronized boolean set(int value, @IntRange(from = 1) int duration)
	{
		int startValue = this.get();

		// The value is boxed, so Integer.equals compares by value.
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
		// duration is in milliseconds. For example, 2000 ends the override 2 s from now.
		this.expiryTime = System.currentTimeMillis() + duration;
		return startValue != this.get();
	}
}
