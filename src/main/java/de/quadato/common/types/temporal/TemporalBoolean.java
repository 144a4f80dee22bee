package de.quadato.common.types.temporal;

import androidx.annotation.IntRange;

import java.util.Objects;

/**
 * Boolean with a default and an optional override that expires at expiryTime, in milliseconds
 * since the epoch. expiryTime 0 means no override is active.
 */
@SuppressWarnings("unused")
public class TemporalBoolean extends TemporalBase
{
	public boolean defaultValue;
	public Boolean tempValue;
	public long expiryTime;
	
	/**
	 * Creates a new temporal object within a global shared domain
	 * @param groups of the daemon to belong to 
	 */
	public TemporalBoolean(String... groups)
	{
		this(false, groups);
	}

	public TemporalBoolean(boolean defaultValue, String... groups)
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
		// Captured first so the return value reports whether get changed.
		boolean startValue = get();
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
	public boolean get()
	{
		Boolean aTempValue = this.tempValue;
		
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
	 * @param value new value
	 * @return true if the value has changed
	 */
	public synchronized boolean set(boolean value)
	{
		boolean startValue = this.get();
		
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
	 * sets a temporal boolean value
	 * @param value to set
	 * @param duration of the temporal setting
	 * @return true if the value has changed
	 */
	public synchronized boolean set(boolean value, @IntRange(from = 1) int duration)
	{
		boolean startValue = this.get();

		boolean reset = !Objects.equals(this.tempValue, value);
		
		if (reset)
		{
			this.tempValue = value;
		}
		
		// Only the first override since the last clear or expiry increases the groups. Renewing an
		// override only extends the time, so each instance counts at most once.
		if (this.expiryTime == 0)
		{
			this.increase();
		}
		// duration is in milliseconds. For example, 5000 ends the override 5 s from now and
		// replaces any earlier expiry.
		this.expiryTime = System.currentTimeMillis() + duration;
		return startValue != this.get();
	}
}
