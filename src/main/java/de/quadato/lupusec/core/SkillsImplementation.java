/*
 * Builds a Skills catalog from a loosely formatted JavaScript-like configuration text and answers
 * which SensorProfile fits a given sensor. fromJsonString first normalizes the text with
 * stripComments, balanceBraces and cleanJson, then reads the "skills" array and the "device"
 * object into ProfileGroupImplementation entries. The constructor indexes those groups by prefix.
 * Each getSkills overload takes the first two characters of the sensor id, upper-cased, looks up
 * the matching group, asks it for a profile and falls back to SensorProfile.Unknown when there is
 * no group or no profile.
 */
package de.quadato.lupusec.core;

import androidx.annotation.NonNull;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.collections.ReadOnlyCollectionBase;
import de.quadato.common.collections.concurrency.OrderedHashMap;
import de.quadato.common.types.ISensor;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class SkillsImplementation extends ReadOnlyCollectionBase<Skill> implements Skills {

  public static final String interfaceName = Skills.class.getSimpleName();
  /**
   * Built during static initialization; at that point the field is still null, so
   * buildActionSkills computes the list instead of returning the cached value.
   */
  public static final ReadOnlyCollection<Skill> actionSkills = buildActionSkills();

  /**
   * Groups in the order the configuration listed them; groupsByPrefix indexes the same objects.
   */
  public final ReadOnlyCollection<ProfileGroup> deviceGroups;
  public final Map<String, ProfileGroup> groupsByPrefix;

  public SkillsImplementation(Iterable<Skill> values, List<ProfileGroup> groups) {
    super(values);
    this.deviceGroups = ReadOnlyCollection.fromIterable(groups);
    // Keyed by each group's prefix; if two groups share a prefix, the later put replaces the
    // earlier one, so only the last is reachable through getSkills.
    this.groupsByPrefix = new OrderedHashMap<>();

    for (ProfileGroup group : this.deviceGroups) {
      this.groupsByPrefix.put(group.getPrefix(), group);
    }
  }

  /**
   * Makes the counts of '{' and '}' equal so the JSON parser does not fail on truncated or
   * over-closed text. Example: "{a{b}" has two opening and one closing brace, delta is 1, and one
   * '}' is appended to give "{a{b}}".
   */
  public static String balanceBraces(String configJsString) {
    int countOpening = StringUtil.Count(configJsString, '{');
    int countClosing = StringUtil.Count(configJsString, '}');

    if (countClosing == countOpening) {
      return configJsString;
    }

    // A positive delta means missing closing braces; a negative one means surplus closing braces.
    int delta = countOpening - countClosing;

    if (delta > 0) {
      StringBuilder builder = new StringBuilder(configJsString);
      for (int i = 0; i < delta; i++) {
        builder.append("}");
      }
      return builder.toString();
    }

    // More closing than opening braces -> drop the surplus ones from the end
    String result = configJsString;
    // Made positive so it can serve as the loop count for removing braces.
    delta = -delta;
    for (int i = 0; i < delta; i++) {
      result = StringUtil.BeforeLast(result, "}");
    }
    return result;
  }

  /**
   * Collapses doubled newlines and then removes a comma that sits directly before a closing brace
   * on the next line, e.g. "\"a\":1,\n}" becomes "\"a\":1\n}", because JSONObject rejects trailing
   * commas.
   */
  public static String cleanJson(String configJsString) {
    return StringUtil.Replace(
                    StringUtil.Replace(configJsString, "\n\n", "\n"), ",\n}", "\n}");
  }

  /**
   * Returns the cached actionSkills once it is set; otherwise keeps every Skill constant whose
   * isAction is true, in enum order, with duplicates removed.
   */
  public static ReadOnlyCollection<Skill> buildActionSkills() {
    ReadOnlyCollection<Skill> result = actionSkills;
    if (result == null) {
      List<Skill> actions = new ArrayList<>();
      EnumSet<Skill> skills = EnumSet.allOf(Skill.class);
      for (Skill skill : skills) {
        if (skill.isAction()) {
          actions.add(skill);
        }
      }
      result = ReadOnlyCollection.fromIterable(CollectionsUtil.Distinct(actions));
    }

    return result;
  }

  /**
   * Every failure, including null input, a missing "skills" or "device" key, or malformed JSON,
   * comes back as an IllegalArgumentException wrapping the cause.
   */
  public static Skills fromJsonString(String configJsString) throws IllegalArgumentException {
    try {
      if (configJsString == null) {
        throw new NullPointerException("configJsString is null");
      }

      // Spaces are removed everywhere, including inside string values, before comments are
      // stripped; the order of the three cleanup steps matters because cleanJson only matches
      // ",\n}" once the spaces between them are gone.
      String content = stripComments(StringUtil.Replace(configJsString, " ", ""));
      content = balanceBraces(content);
      content = cleanJson(content);
      JSONObject config = new JSONObject(content);

      List<Skill> skills = new ArrayList<>();
      // Skill.Unknown always sits at index 0, ahead of the parsed skills.
      skills.add(Skill.Unknown);// Zero-element, will never occurs in parsing...

      JSONArray skillsArr = config.getJSONArray("skills");
      for(int j = 0; j < skillsArr.length(); j++) {
        String strSkill = skillsArr.getString(j);
        Skill parsed = Skill.Parse(strSkill);
        // Names that Skill.Parse cannot map are skipped, so the result holds only recognized
        // skills.
        if (parsed == Skill.Unknown) {
          StringBuilder b = new StringBuilder();
          b.append("Unknown Skill:");
          b.append(strSkill);
          continue;
        }

        skills.add(parsed);
      }

      List<ProfileGroup> groups = new ArrayList<>();
      // Each key of "device" becomes one ProfileGroupImplementation built from that key and its
      // nested object.
      JSONObject devices = config.getJSONObject("device");
      Iterator<String> devKeys = devices.keys();
      while (devKeys.hasNext()) {
        String key = devKeys.next();
        JSONObject device = devices.getJSONObject(key);
        groups.add(new ProfileGroupImplementation(key, device));
      }

      return new SkillsImplementation(skills, groups);
    } catch (Exception e) {
      throw new IllegalArgumentException("configJsString", e);
    }
  }

  /**
   * Splits on newlines and cuts each line at its first "//", so any text after that marker on the
   * line is dropped.
   */
  public static String stripComments(String configJsString) {
    String[] parts = StringUtil.Split(configJsString, "\n");
    for (int i = 0; i < parts.length; i++) {
      String current = parts[i];
      int commentPos = current.indexOf("//");
      if (commentPos < 0) {
        continue;
      }

      parts[i] = current.substring(0, commentPos);
    }

    return StringUtil.Join("\n", parts);
  }

  @NonNull
  @Override
  public SensorProfile getSkills(ISensor sensor) {
    if (sensor == null) {
      throw new IllegalArgumentException("sensorId was null");
    }

    // Example: sensor id "ab123" gives prefix "AB".
    String prefix =
            sensor.getSensorId().substring(0, 2).toUpperCase();
    ProfileGroup g = groupsByPrefix.get(prefix);
    if (g == null) {
      return SensorProfile.Unknown;
    }
    // Passes profile 0 and the sensor's type as the third argument to the group.
    SensorProfile p = g.getSensorProfile(sensor, 0, sensor.getType());
    return MiscUtil.GetValueOrDefault(p, SensorProfile.Unknown);
  }

  @NonNull
  @Override
  public SensorProfile getSkills(ISensor sensor, int profileId, int firmwareVersion) {
    if (sensor == null) {
      throw new IllegalArgumentException("sensor was null");
    }

    if (firmwareVersion < 0) {
      throw new IllegalArgumentException("invalid device");
    }

    if (profileId < 0) {
      throw new IllegalArgumentException("invalid profile");
    }

    String sensorId = sensor.getSensorId();
    // Ids need at least three characters, although only the first two are used for the prefix.
    if (sensorId.length() < 3) {
      throw new IllegalArgumentException("invalid sensorId");
    }

    String prefix =
        sensorId.substring(0, 2).toUpperCase();
    ProfileGroup g = groupsByPrefix.get(prefix);
    if (g == null) {
      return SensorProfile.Unknown;
    }
    // A null profile from the group is turned into SensorProfile.Unknown, so callers never receive
    // null.
    SensorProfile p = g.getSensorProfile(sensor, profileId, firmwareVersion);
    return MiscUtil.GetValueOrDefault(p, SensorProfile.Unknown);
  }

  @NonNull
  @Override
  public SensorProfile getSkills(
      final ISensor sensor, final int profileId, int firmwareVersion, final int[] subGalileoTypes) {
    if (sensor == null) {
      throw new IllegalArgumentException("sensor was null");
    }

    if (firmwareVersion < 0) {
      throw new IllegalArgumentException("invalid device");
    }

    if (profileId < 0) {
      throw new IllegalArgumentException("invalid profile");
    }

    String sensorId = sensor.getSensorId();
    if (sensorId.length() < 3) {
      throw new IllegalArgumentException("invalid sensorId");
    }

    String prefix =
        sensorId.substring(0, 2).toUpperCase();
    ProfileGroup g = groupsByPrefix.get(prefix);
    if (g == null) {
      return SensorProfile.Unknown;
    }
    // Same lookup as the three-argument overload; the sub-types array is passed on unchanged, and
    // a null array is not rejected here.
    SensorProfile p = g.getSensorProfile(sensor, profileId, firmwareVersion, subGalileoTypes);
    return MiscUtil.GetValueOrDefault(p, SensorProfile.Unknown);
  }

  @NonNull
  @Override
  public SensorProfile getSkills(ISensor sensor, int profileId, int firmwareVersion, int[] subGalileoTypes, int subType) {
    if (sensor == null) {
      throw new IllegalArgumentException("sensor was null");
    }

    if (profileId < 0) {
      throw new IllegalArgumentException("invalid profile");
    }

    if (firmwareVersion < 0) {
      throw new IllegalArgumentException("invalid device");
    }

    String sensorId = sensor.getSensorId();
    if (sensorId.length() < 3) {
      throw new IllegalArgumentException("invalid sensorId");
    }

    String prefix =
        sensorId.substring(0, 2).toUpperCase();
    ProfileGroup g = groupsByPrefix.get(prefix);
    if (g == null) {
      return SensorProfile.Unknown;
    }
    SensorProfile p = g.getSensorProfile(sensor, profileId, firmwareVersion, subGalileoTypes, subType);
    return MiscUtil.GetValueOrDefault(p, SensorProfile.Unknown);
  }

  @NonNull
  @Override
  public ReadOnlyCollection<ProfileGroup> getDeviceGroups() {
    return this.deviceGroups;
  }

  @NonNull
  @Override
  public SensorProfile getSkills(ISensor sensor, int profileId) {
    if (sensor == null) {
      throw new IllegalArgumentException("sensor was null");
    }

    if (profileId < 0) {
      throw new IllegalArgumentException("invalid profile");
    }

    String sensorId = sensor.getSensorId();
    if (sensorId.length() < 3) {
      throw new IllegalArgumentException("invalid sensorId");
    }

    String prefix =
        sensorId.substring(0, 2).toUpperCase();
    ProfileGroup g = groupsByPrefix.get(prefix);
    if (g == null) {
      return SensorProfile.Unknown;
    }
    // Firmware version 0 is passed to the group.
    SensorProfile p = g.getSensorProfile(sensor, profileId, 0);
    return MiscUtil.GetValueOrDefault(p, SensorProfile.Unknown);
  }
}
