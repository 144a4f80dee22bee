package de.quadato.lupusec.core;

import androidx.annotation.NonNull;

import de.quadato.common.collections.ReadOnlyCollection;

/**
 * Represents a dynamic sensor profile. The profile contains the static properties of a sensor
 * which are based on a certain group of devices.
 */
public interface SensorProfile extends ReadOnlyCollection<String>, Cloneable {
	/** The value indicating an unknown profile. */
	SensorProfile Unknown = SensorProfileImplementation.getUnknown();
	
	/** Returns the description of the profile. */
	String getDescription();
	
	/** Returns the skills supported by this device. */
	@NonNull
	Skill[] getSkills();
	
	/** Returns a copy of the current profile. */
	@NonNull
	SensorProfile clone();
	
	/**
	 * Returns whether this profile contains the specified skills.
	 *
	 * @param skills One or more skills to search for
	 * @return {@code true} if the specified skills are contained; otherwise, {@code false}
	 */
	boolean contains(final Skill...skills);
	
	/**
	 * Adds a new skill to this profile.
	 *
	 * @param skill the skill to add
	 */
	void insert(final Skill skill);
	
	/**
	 * Returns whether this profile contains any actions.
	 *
	 * @return {@code true} if this profile contains any actions; otherwise, {@code false}
	 */
	boolean hasActions();
}
