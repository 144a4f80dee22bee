/*
 * Describes a fixed number of view slots, each holding a profile UUID or null, and converts to and
 * from a semicolon-separated string whose first field is the slot count. Profiles are resolved
 * through ProfilesManager only when read, so getProfile, iterator and toArray return UserProfile
 * clones of what the manager holds at that moment. The static factories return null where the
 * constructors would throw.
 */
package de.quadato.common.types.profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({"WeakerAccess", "unused", "UnusedReturnValue"})
public final class AggregateDefinition implements Iterable<Profile>, Serializable
{
	public static final  String Seperator            = ";";

	private final int     numViews;
	private final UUID[]  slots;

	public AggregateDefinition(final int numViews)
	{
		this.numViews = numViews;
		this.slots = new UUID[this.numViews];
	}

	public AggregateDefinition(final UUID... slots)
	        throws Exception
	{
		this.numViews = slots.length;
		this.slots = new UUID[this.numViews];
		// A zero-length argument throws. Each UUID is rebuilt from its string form, so the slots
		// do not share the caller's array.
		if (this.numViews <= 0)
			throw new Exception("Invalid definitionString");
		for (int i = 0; i < this.numViews; i++)
			this.slots[i] = UUID.fromString(slots[i].toString());
	}

	public AggregateDefinition(final String string)
	        throws Exception
	{
		final String[] splits = StringUtil.Split(string, Seperator);
		if (splits.length > 0)
		{
			// A count that does not parse becomes -1 and ends in the exception below. A count of 0
			// is accepted here, unlike the UUID constructor.
			this.numViews = StringUtil.TryParse(splits[0], -1);
			if (this.numViews > -1)
			{
				this.slots = new UUID[this.numViews];
				// Example: "2;A;" with A a UUID string gives slot 0 = A, and slot 1 is null if its
				// field trims to empty. If there are fewer fields than the count, indexing past
				// the split array throws, and FromString turns that into null.
				for (int i = 1; i <= this.numViews; i++)
				{
					final String s = StringUtil.Trim(splits[i]);
					this.slots[i - 1] = s.isEmpty() ? null : UUID.fromString(s);
				}
				return;
			}
		}
		throw new Exception("Invalid definitionString");
	}

	public static @Nullable AggregateDefinition FromProfiles(final Profile... profiles)
	{
		try
		{
			final List<UUID> list = new ArrayList<>();

			// Null profiles are skipped, so later profiles move up a slot. If every profile is
			// null, or none are given, the UUID constructor throws and null is returned.
			for (final Profile p : profiles)
				if (p != null)
					list.add(p.getUId());
			return new AggregateDefinition(list.toArray(new UUID[0]));
		}
		catch (final Exception e)
		{
			if (ApplicationContextProvider.IsDebugable())
				e.printStackTrace();
			return null;
		}
	}

	public static @Nullable AggregateDefinition FromString(final String string)
	{
		try
		{
			return new AggregateDefinition(string);
		}
		catch (final Exception e)
		{
			return null;
		}
	}

	public boolean contains(UUID uid)
	{
		if (uid == null)
			return false;
		String t = uid.toString();
		// Compares string forms of the UUIDs through StringUtil.Equals, passing null for empty
		// slots.
		for (UUID auid : this.slots)
			if (StringUtil.Equals(t, auid == null ? null : auid.toString(), true))
				return true;
		return false;
	}

	public @Nullable UUID get(int index)
	{
		return ((index >= 0) && (index < this.numViews)) ? this.slots[index] : null;
	}

	public int getNumViews()
	{
		return this.numViews;
	}

	public @Nullable UserProfile getProfile(int index)
	{
		final UUID slot = this.get(index);
		return slot == null ? null : UserProfile.Clone(ProfilesManager.GetByUId(slot));
	}

	public boolean isEmpty(int index)
	{
		return this.get(index) == null;
	}

	@Override
	public @NonNull Iterator<Profile> iterator()
	{
		final List<Profile> list = new ArrayList<>();
		// Empty slots and lookups that come back null are skipped, so the iterator can yield fewer
		// profiles than size().
		for (int i = 0; i < this.size(); i++)
		{
			Profile p = this.getProfile(i);
			if (p != null)
				list.add(p);
		}
		return list.iterator();
	}

	public void set(int index, UUID uid)
	{
		// Out-of-range indexes are ignored without error; passing null empties the slot.
		if ((index >= 0) && (index < this.numViews))
			this.slots[index] = uid;
	}

	public final int size()
	{
		return this.slots.length;
	}

	public @NonNull Profile[] toArray()
	{
		final Profile[] g = new Profile[this.slots.length];
		// Unlike iterator, this keeps one entry per slot, with null where getProfile gives null.
		for (int i = 0; i < this.slots.length; i++)
			g[i] = this.getProfile(i);
		return g;
	}

	@NonNull @Override public String toString()
	{
		// Example: two slots with only the first set produce "2;A; ". The empty slot is written as
		// a space, which the string constructor trims back to an empty slot.
		StringBuilder sb = new StringBuilder("" + this.numViews);
		for (int i = 0; i < this.numViews; i++)
			if (this.slots[i] == null)
				sb.append("; ");
			else
				sb.append(Seperator).append(this.slots[i].toString());
		return sb.toString();
	}
}
