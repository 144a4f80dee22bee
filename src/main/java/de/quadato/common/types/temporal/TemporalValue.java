package de.quadato.common.types.temporal;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import de.quadato.common.types.EqualityComparator;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.ObjectEqualityComparator;

/**
 * Value of any type with a default and an optional override that expires at expiryTime. All
 * equality checks go through the comparator.
 */
@SuppressWarnings("unused")
public class TemporalValue<T> extends TemporalBase
{
	public final EqualityComparator<T> comparator;
	public T defaultValue;
	public T tempValue;
	public long expiryTime;
	
	/**
	 * Creates a new temporal object within a global shared domain
	 * @param groups of the daemon to belong to 
	 */
	public TemporalValue(String... groups)
	{
		// Null default and the default comparator.
		this(null, null, groups);
	}

	public TemporalValue(EqualityComparator<T> comparator, String... groups)
	{
		this(null, comparator, groups);
	}

	public TemporalValue(@Nullable T defaultValue, @Nullable EqualityComparator<T> comparator, String... groups)
	{
		super(groups);
		this.defaultValue = defaultValue;
		// A null comparator is replaced by ObjectEqualityComparator.INSTANCE, so comparator is
		// never null.
		this.comparator = MiscUtil.GetValueOrDefault(comparator, ObjectEqualityComparator.INSTANCE);
	}

	public TemporalValue(@Nullable T defaultValue, String... groups)
	{
		this(defaultValue, null, groups);
	}

	/**
	 * Clears this temporal if it has a value
	 * @return true if the state has changed afterwards
	 */
	public synchronized boolean clear()
	{
		T startValue = this.get();
		if (this.expiryTime != 0)
		{
			this.tempValue = null;
			this.expiryTime = 0;
			this.decrease();
			return !this.comparator.equals(startValue, this.get());
		}
		return false;
	}
	
	/**
	 * Does not check expiry. An expired override is still returned until hasTemporalValue, set or
	 * clear runs. A null override falls through to the default.
	 */
	public T get()
	{
		T aTempValue = this.tempValue;
		
		return aTempValue == null ? this.defaultValue : aTempValue;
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
	 * True when either the override or the default is non-null.
	 */
	public boolean hasValue()
	{
		return this.get() != null;
	}

	/**
	 * Sets a new default value
	 * @param value new value
	 * @return true if the value has changed
	 */
	public synchronized boolean set(T value)
	{
		T startValue = this.get();
		
		// update expiry
		if (this.expiryTime != 0 && System.currentTimeMillis() >= this.expiryTime)
		{
			this.tempValue = null;
			this.expiryTime = 0;
			this.decrease();
		}
		
		// While an override is active, get stays unchanged and set returns false.
		if (!this.comparator.equals(this.defaultValue, value))
		{
			this.defaultValue = value;
		}
		
		return !this.comparator.equals(startValue, this.get());
	}
	
	/**
	 * sets a temporal value
	 * @param value to set
	 * @param duration of the temporal setting
	 * @return true if the value has changed
	 */
	public synchronized boolean set(T value, @IntRange(from = 1) int duration)
	{
		T startValue = this.get();
		boolean reset = false;

		// Repeating an equal override returns false but still extends the expiry. A null value
		// starts the timer and counts in the groups, while get returns the default.
		if (!this.comparator.equals(this.tempValue, value))
		{
			this.tempValue = value;
			reset = !this.comparator.equals(startValue, this.get());
		}
		
		// Only the first override since the last clear or expiry increases the groups. Renewing
		// only extends the time.
		if (this.expiryTime == 0)
		{
			this.increase();
		}
		// duration is in milliseconds from now and replaces any earlier expiry.
		this.expiryTime = System.currentTimeMillis() + duration;
		return reset;
	}
}
