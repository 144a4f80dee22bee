/*
 * Exposes the set of action skills and turns a configuration text into a Skills object, returning
 * null instead of throwing when parsing fails.
 */
package de.quadato.lupusec.core;

import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;

public final class SkillsCatalog {

  public static ReadOnlyCollection<Skill> getActionSkills() {
    return SkillsImplementation.buildActionSkills();
  }

  @Nullable
  public static Skills parseSkills(String json) {
    Skills result;
    try {
      result = SkillsImplementation.fromJsonString(json);
    } catch (RuntimeException ex) {
      result = null;
    }
    return result;
  }

}
