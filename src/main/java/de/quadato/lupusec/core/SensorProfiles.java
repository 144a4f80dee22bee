package de.quadato.lupusec.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.MiscUtil;

import java.util.Collection;

/**
 * Static helpers for building and copying sensor profiles.
 */
public final class SensorProfiles {

  static {
    // Reading SensorProfile.Unknown makes SensorProfile initialise whenever this class
    // initialises.
    SensorProfile profile = SensorProfile.Unknown;
  }

  /**
   *
   * @param skills the skills the profile consists of
   * @param profileName the name of the profile, "Custom" if null
   * @return a new SensorProfile containing the given skills.
   */
  public static SensorProfile createProfile(Collection<Skill> skills, @Nullable String profileName) {
    // Null skills are rejected; a null name becomes "Custom".
    if (skills== null) {
      throw new IllegalArgumentException("values is null");
    }

    return SensorProfileImplementation.fromSkills(skills, MiscUtil.GetValueOrDefault(profileName, "Custom"));
  }

  @NonNull
  public static SensorProfile copyProfile(SensorProfile profile) {
    // The profile must be a SensorProfileImplementation; any other SensorProfile throws
    // ClassCastException.
    return SensorProfileImplementation.copy((SensorProfileImplementation)profile);
  }
}
