/*
 * Counts, per named group, how many temporal values currently hold a temporary value, so callers
 * can ask whether any group is active. Instances created since the last initSharedGroups share one
 * static map from group name to an AtomicInteger counter and a Boolean tag; increase marks a group
 * active when its counter reaches 1, and decrease clears the tag when it falls to 0 or below.
 * Subclasses must pair each increase with one decrease to keep the counts right.
 */
package de.quadato.common.types.temporal;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.TripleArrayMap;
import de.quadato.common.util.MiscUtil;

import java.util.concurrent.atomic.AtomicInteger;

abstract class TemporalBase implements Temporal
{
	public static final String TAG = Temporal.class.getSimpleName();
	/**
	 * Replaced, not cleared, by initSharedGroups; instances keep the map they saw at construction,
	 * so after a reset their counting no longer reaches the map HasTemporalValues reads.
	 */
	public static TripleArrayMap<String, AtomicInteger, Boolean> sharedGroups;
	static
	{
		TemporalBase.initSharedGroups();
	}

	public final TripleArrayMap<String, AtomicInteger, Boolean> groups;
	public final AtomicInteger[] counters;
	public final int groupCount;
	public final String[] groupNames;

	public TemporalBase(String... groups)
	{
		if (groups == null || groups.length == 0)
		{
			throw new IllegalArgumentException("groups is empty");
		}

		this.groups = TemporalBase.sharedGroups;
		this.groupCount = groups.length;
		this.counters = new AtomicInteger[this.groupCount];
		this.groupNames = new String[this.groupCount];
		for(int i = 0; i < this.groupCount; i++)
		{
			String groupName = groups[i];
			// Instances naming the same group reuse one counter, so two values in group "a" count
			// 2 while both are active.
			AtomicInteger counter = this.groups.get(groupName);
			if (counter == null)
			{
				counter = new AtomicInteger(0);
				this.groups.put(groupName, counter, Boolean.FALSE);
			}

			this.groupNames[i] = groupName;
			this.counters[i] = counter;
		}
	}

	public static boolean HasTemporalValues(String[] groups)
	{
		TripleArrayMap<String, AtomicInteger, Boolean> sharedGroups = TemporalBase.sharedGroups;

		if (!(groups == null || sharedGroups == null))
		{
			for (String group : groups)
			{
				if (group != null)
				{
					// A group is reported only through its tag; a missing tag counts as FALSE.
					boolean hasValue = MiscUtil.GetValueOrDefault(sharedGroups.getTag(group), Boolean.FALSE);

					if (hasValue)
					{
						if (ApplicationContextProvider.IsDebugable())
						{
							AtomicInteger counter = sharedGroups.get(group);

							if (counter != null)
							{
								int cV = counter.get();
							}
						}
						return true;
					}
				}
			}
		}

		return false;
	}

	public static void resetGroups(String[] groups)
	{
		TripleArrayMap<String, AtomicInteger, Boolean> sharedGroups = TemporalBase.sharedGroups;

		if (!(groups == null || sharedGroups == null))
		{
			for (String group : groups)
			{
				if (group != null)
				{
					AtomicInteger counter = sharedGroups.get(group);

					if (counter != null)
					{
						// Resets the shared counter and tag only; the instances' own expiry state
						// is left untouched.
						counter.set(0);
						sharedGroups.putTag(group, Boolean.FALSE);
					}
				}
			}
		}
	}

	public synchronized void decrease()
	{
		// Locking the shared map as well as this instance keeps counter and tag updates of
		// different instances from interleaving.
		synchronized (this.groups)
		{
		for (int i = 0; i < this.groupCount; i++)
		{
			AtomicInteger aValue = this.counters[i];

			if (aValue != null)
			{
				// Example: with the counter at 1, decrementing gives 0 and clears the tag; an
				// extra decrease from 0 gives -1, which is set back to 0.
				int value = aValue.decrementAndGet();

				if (value <= 0)
				{
					// a counter below zero is reset
					if (value < 0)
					{
						this.counters[i].set(0);
					}
					this.groups.putTag(this.groupNames[i], Boolean.FALSE);
				}
			}
		}
		}
	}

	public synchronized void increase()
	{
		synchronized (this.groups)
		{
		for (int i = 0; i < this.groupCount; i++)
		{
			AtomicInteger aValue = this.counters[i];

			if (aValue != null)
			{
				int value = aValue.incrementAndGet();

				if (value == 1)
				{
					this.groups.putTag(this.groupNames[i], Boolean.TRUE);
				}
			}
		}
		}
	}

	public static void initSharedGroups()
	{
		TemporalBase.sharedGroups = new TripleArrayMap<>();
	}
}
