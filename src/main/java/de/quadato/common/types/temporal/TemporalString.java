package de.quadato.common.types.temporal;

import androidx.annotation.IntRange;

import de.quadato.common.util.StringUtil;

/**
 * String with a default and an optional override that expires at expiryTime. expiryTime 0 means no
 * override is active.
 */
public class TemporalString extends TemporalBase
{
    public String defaultValue;
    public String tempValue;
    public long expiryTime;

    public TemporalString(String defaultValue, String... groups)
    {
        super(groups);
        this.defaultValue = defaultValue;
    }

    /**
     * Clears this temporal if it has a value
     *
     * @return true if the state has changed afterwards
     */
    public synchronized boolean clear()
    {
        String startValue = this.get();
        if (this.expiryTime != 0)
        {
            this.tempValue = null;
            this.expiryTime = 0;
            this.decrease();
            return !StringUtil.Equals(startValue, this.get());
        }
        return false;
    }
	
	/**
	 * Does not check expiry. An expired override is still returned until hasTemporalValue, set or
	 * clear runs.
	 */
	public String get()
	{
		String aTempValue = this.tempValue;
		
		return aTempValue == null ? this.defaultValue : aTempValue;
	}

    /**
     * checks whether this object has a temporal value
     *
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
     * True when either the override or the default is non-null.
     */
    public boolean hasValue()
    {
        return this.get() != null;
    }

    /**
     * Sets a new default value
     *
     * @param value new value
     * @return true if the value has changed
     */
    public synchronized boolean set(String value)
    {
        String startValue = this.get();
		
		// update expiry
		if (this.expiryTime != 0 && System.currentTimeMillis() >= this.expiryTime)
		{
			this.tempValue = null;
			this.expiryTime = 0;
			this.decrease();
		}
		
		// While an override is active, get stays unchanged and set returns false.
		if (!StringUtil.Equals(this.defaultValue, value))
		{
			this.defaultValue = value;
		}
		
		return !StringUtil.Equals(startValue, this.get());
	}
	
	/**
	 * sets a temporal string value
	 * @param value to set
	 * @param duration of the temporal setting
	 * @return true if the value has changed
     */
	public synchronized boolean set(String value, @IntRange(from = 1) int duration)
	{
		String startValue = this.get();
		boolean reset = false;
		
		// Repeating the current override returns false but still extends the expiry. A null value
		// starts the timer and counts in the groups, while get keeps returning the default.
		if (!StringUtil.Equals(this.tempValue, value))
		{
			this.tempValue = value;
			reset = !StringUtil.Equals(startValue, this.get());
		}
		
		// Only the first override since the last clear or expiry increases the groups.
		if (this.expiryTime == 0)
		{
			this.increase();
		}
		// duration is in milliseconds from now and replaces any earlier expiry.
		this.expiryTime = System.currentTimeMillis() + duration;
		return reset;
	}
}
