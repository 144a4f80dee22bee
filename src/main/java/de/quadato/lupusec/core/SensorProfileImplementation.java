/*
 * Builds sensor skill profiles that hold the raw skill strings as a read-only collection, the
 * parsed Skill values, a description and whether any skill is an action. fromJson reads a
 * category's "skills" array, lets a rule method chosen by the type string append more skill
 * strings in place, keeps only strings that parse to a skill in knownSkills, and builds the
 * profile with of(). Profiles built from values are immutable; the copy constructor yields a
 * mutable profile whose insert adds to extraSkills. getSkills, contains, hasActions and toString
 * combine the base skills with those extras, and insert clears the cached toString text.
 */
package de.quadato.lupusec.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollectionBase;
import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.common.types.ISensor;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.types.SensorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SensorProfileImplementation extends ReadOnlyCollectionBase<String> implements SensorProfile {

    public final String description;
    public final Skill[] skills;
    /**
     * True for profiles built from values and false for copies; it decides whether insert may run
     * and whether extraSkills is consulted at all.
     */
    public final boolean immutable;
    /**
     * Skills added through insert, kept apart from the fixed-size skills array so that array never
     * needs to grow.
     */
    public final List<Skill> extraSkills;
    /**
     * Computed once from the base skills only; hasActions checks extraSkills separately on each
     * call.
     */
    public final boolean containsAction;
    /**
     * Memoized toString text, set on first toString and reset to null by insert.
     */
    public String cachedString;

    /**
     * Parses each string held by the base collection and skips Unknown and repeated skills,
     * keeping first-seen order. Example: ["onOff", "on_off", "foo"] gives skills [OnOff] because
     * "on_off" parses to OnOff after underscores are removed and "foo" is Unknown; containsAction
     * becomes true since OnOff is an action.
     */
    public SensorProfileImplementation(Iterable<String> values, String description) {
        super(values);

        this.description = description;
        this.immutable = true;
        boolean containsAction = false;
        List<Skill> skills = new ArrayList<>();
        Skill skill;
        for (String next : this) {
            skill = Skill.Parse(next);
            if (skill == Skill.Unknown || skills.contains(skill)) {
                continue;
            }
            if (skill.isAction())
                containsAction = true;
            skills.add(skill);
        }
        this.extraSkills = new ArrayList<>();
        this.skills = skills.toArray(new Skill[0]);
        this.containsAction = containsAction;
    }

    public SensorProfileImplementation(List<Skill> values, String description) {
        // The string collection is built from the enum names, and no duplicates are removed here;
        // fromSkills removes them before calling this constructor.
        super(CollectionsUtil.Select(values, Enum::toString));

        this.description = description;
        this.immutable = true;
        boolean containsAction = false;
        for (Skill skill : values) {
            if (skill.isAction()) {
                containsAction = true;
                break;
            }
        }
        this.extraSkills = new ArrayList<>();
        this.skills = values.toArray(new Skill[0]);
        this.containsAction = containsAction;
    }

    /**
     * The copy is mutable. Extras are carried over only from a mutable original, since insert
     * throws on an immutable one and its extraSkills stays empty.
     */
    public SensorProfileImplementation(@NonNull SensorProfileImplementation original) {
        super(original);

        this.description = original.description;
        this.immutable = false;
        this.skills = new Skill[original.skills.length];
        System.arraycopy(original.skills, 0, this.skills, 0, original.skills.length);
        this.extraSkills = original.immutable ? new ArrayList<>() : new ArrayList<>(original.extraSkills);
        this.containsAction = original.containsAction;
    }

    @NonNull
    public static SensorProfile getUnknown() {
        return unknownProfile;
    }

    /**
     * Has no skills and the description "Unknown Device"; building it does not read knownSkills,
     * which is initialised after it.
     */
    public static final SensorProfile unknownProfile = SensorProfileImplementation.fromSkills(Collections.emptyList(), "Unknown Device");
    /**
     * Skill values that filterKnown lets through; read-only after it is built.
     */
    public static final List<Skill> knownSkills = buildKnownSkills();

    @NonNull
    public static SensorProfileImplementation copy(SensorProfileImplementation original) {
        if (original == null)
            throw new IllegalArgumentException("value is null");
        return new SensorProfileImplementation(original);
    }

    public static boolean isActionSkill(Skill skill) {
        return skill != null && skill.isAction();
    }

    @NonNull
    public static SensorProfileImplementation of(Iterable<String> value, String description) {
        if (value == null)
            throw new IllegalArgumentException("values is null");
        if (description == null)
            throw new IllegalArgumentException("description is null");
        return new SensorProfileImplementation(value, description);
    }

    @NonNull
    public static SensorProfileImplementation fromSkills(Collection<Skill> values, String description) {
        if (values == null)
            throw new IllegalArgumentException("values is null");
        if (description == null)
            throw new IllegalArgumentException("description is null");
        return new SensorProfileImplementation(CollectionsUtil.Distinct(values), description);
    }

    /**
     * Keeps the original strings whose parsed skill is in knownSkills, including any duplicates,
     * and moves an exact "onOff" to the front. Example: ["temperature", "pss", "onOff"] gives
     * ["onOff", "temperature"], because Pss is not a known skill.
     */
    public static List<String> filterKnown(List<String> values) {
        List<String> result = new ArrayList<>();

        for (String item : values) {
            Skill skill = Skill.Parse(item);
            if (skill == Skill.Unknown)
                continue;
            if (knownSkills.contains(skill))
                result.add(item);
        }

        // Removal is by exact string, so a differently cased or spelled on/off string keeps its
        // position.
        if (result.remove("onOff"))
            result.add(0, "onOff");

        return result;
    }

    /**
     * Returns null when the category is missing, has no "skills", or has neither "desc" nor
     * "title", and also when reading the JSON throws. It throws only for a null sensor. The
     * description is "desc", else "title", else an empty string.
     */
    @Nullable
    public static SensorProfile fromJson(
            ISensor sensor,
            JSONObject category,
            @NonNull String type,
            @Nullable Integer mainType,
            @Nullable Integer subType,
            @Nullable int[] globalTypes,
            int cidId) {
        if (sensor == null)
            throw new IllegalArgumentException("sensor is null");
        if (category == null || !category.has("skills") || (!category.has("desc") && !category.has("title")))
            return null;
        try {
            List<String> skills = new ArrayList<>();
            JSONArray json = category.getJSONArray("skills");
            int c = json.length();
            for (int i = 0; i < c; i++)
                skills.add(json.getString(i));

            // A type string other than the four listed applies no rules and uses the JSON skills
            // alone.
            switch (type) {
                case "NK":
                    applyNkRules(sensor, skills, mainType, subType, CollectionsUtil.GetIntegerList(globalTypes), cidId);
                    break;
                case "RF":
                    applyRfRules(sensor, skills, mainType, subType, CollectionsUtil.GetIntegerList(globalTypes), cidId);
                    break;
                case "ZS":
                    applyDefaultRules(sensor, skills, mainType, subType, CollectionsUtil.GetIntegerList(globalTypes), cidId);
                    break;
                case "NE":
                    applyNeRules(sensor, skills, mainType, subType, CollectionsUtil.GetIntegerList(globalTypes), cidId);
                    break;
            }
            return SensorProfileImplementation.of(filterKnown(skills), category.optString("desc", category.optString("title", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Skills such as ArmDisarm, Pss and DetectWater are left out, so filterKnown drops their
     * strings even when a rule method added them.
     */
    public static List<Skill> buildKnownSkills() {
        List<Skill> result = new ArrayList<>();

        result.add(Skill.Unknown);
        result.add(Skill.UpDown);
        result.add(Skill.OnOff);
        result.add(Skill.Luminance);
        result.add(Skill.Noise);
        result.add(Skill.Valve);
        result.add(Skill.Schedule);
        result.add(Skill.Temperature);
        result.add(Skill.SetTemperature);
        result.add(Skill.Co2);
        result.add(Skill.OpenClose);
        result.add(Skill.Energy);
        result.add(Skill.Trigger);
        result.add(Skill.Power);
        result.add(Skill.Dimmer);
        result.add(Skill.Gust);
        result.add(Skill.Humidity);
        result.add(Skill.Level);
        result.add(Skill.Period);
        result.add(Skill.Rainfall);
        result.add(Skill.WindDirection);
        result.add(Skill.WindSpeed);
        result.add(Skill.DetectOpenClose);
        result.add(Skill.Snapshot);
        result.add(Skill.Title);
        result.add(Skill.Volume);
        result.add(Skill.Playlist);
        result.add(Skill.DetectMotion);

        return CollectionsUtil.GetReadOnlyList(result);
    }

    @Override
    public boolean contains(Skill... value) {
        if (value == null)
            return false;
        if (immutable) {
            for (Skill skill : value)
                if (CollectionsUtil.Contains(skill, skills))
                    return true;
        } else {
            for (Skill skill : value) {
                if (extraSkills.contains(skill) || CollectionsUtil.Contains(skill, skills))
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object second) {
        if (second == this)
            return true;
        if (!(second instanceof SensorProfile))
            return false;

        SensorProfile sp2 = (SensorProfileImplementation) second;
        return CollectionsUtil.CollectionsEqual(Arrays.asList(this.getSkills()), Arrays.asList(sp2.getSkills()));
    }

    @Override
    @NonNull
    public Skill[] getSkills() {
        // These two paths return the internal array itself, so a caller that writes into it
        // changes this profile.
        if (immutable)
            return skills;
        if (extraSkills.isEmpty())
            return skills;

        // Base skills come first, then the extras in insertion order. Example: skills [OnOff] and
        // extras [Dimmer] give [OnOff, Dimmer].
        Skill[] result = Arrays.copyOf(skills, skills.length + extraSkills.size());
        System.arraycopy(extraSkills.toArray(new Skill[0]), 0, result, skills.length, extraSkills.size());

        return result;
    }

    @Override
    public int hashCode() {
        // Built from a set of the skills, so the hash ignores order, repeats and the description.
        return new HashSet<>(Arrays.asList(this.getSkills())).hashCode();
    }

    @Override
    public boolean hasActions() {
        return containsAction || CollectionsUtil.Any(extraSkills, SensorProfileImplementation::isActionSkill);
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public void insert(Skill skill) {
        if (skill == null)
            throw new IllegalArgumentException("skill is null");
        if (immutable)
            throw new RuntimeException("Originals are immutable. Use clone() to modify.");
        if (!this.contains(skill)) {
            extraSkills.add(skill);
            this.cachedString = null;
        }
    }

    @Override
    @NonNull
    public String toString() {
        if (this.cachedString == null) {
            String skills;

            // Emptiness is judged by the base string collection, not by the parsed skills or the
            // extras.
            if (this.list.size() == 0)
                skills = " ( <empty> )";
            else {
                Collection<Skill> items = this.immutable ? new ArrayList<>(Arrays.asList(this.skills)) : CollectionsUtil.Concat(Arrays.asList(this.skills), new ArrayList<>(this.extraSkills));
                skills = " (" + StringUtil.Join(", ", items) + ")";
            }
            // Example: description "Door" with skills [DetectOpenClose] gives "Door
            // (DetectOpenClose)".
            this.cachedString = this.description + skills;
        }

        return cachedString;
    }

    @NonNull
    @Override
    public SensorProfile clone() {
        // The shared Unknown profile is handed back as the same instance instead of being copied.
        if (this != SensorProfile.Unknown)
            return SensorProfiles.copyProfile(this);
        else
            return this;
    }

    /**
     * After its arguments are defaulted, no skill strings are added for this type.
     */
    public static void applyNeRules(ISensor sensor, @NonNull List<String> skills, @Nullable Integer mainType, @Nullable Integer subType, @Nullable List<Integer> globalTypes, int cidId) {
        int filler = 0;
        subType = MiscUtil.GetValueOrDefault(subType, filler);
        mainType = MiscUtil.GetValueOrDefault(mainType, filler);
        if (globalTypes == null)
            globalTypes = new ArrayList<>();
    }

    public static void applyRfRules(ISensor sensor, @NonNull List<String> skills, @Nullable Integer mainType, @Nullable Integer subType, @Nullable List<Integer> globalTypes, int cidId) {
        int filler = 0;
        subType = MiscUtil.GetValueOrDefault(subType, filler);
        mainType = MiscUtil.GetValueOrDefault(mainType, filler);
        if (globalTypes == null)
            globalTypes = new ArrayList<>();

        // Each rule adds its string only when the sensor has the matching SensorType property and
        // the string is not yet in the list.
        if (SensorType.TemperatureProperty.isOwnedBy(sensor) && !skills.contains("temperature"))
            skills.add("temperature");

        if (SensorType.HumidityMeasureProperty.isOwnedBy(sensor) && !skills.contains("humidity"))
            skills.add("humidity");

        if (SensorType.LuminanceMeasureProperty.isOwnedBy(sensor) && !skills.contains("detectLux"))
            skills.add("detectLux");

        if (SensorType.DoorContactProperty.isOwnedBy(sensor) && !skills.contains("detectOpenClose"))
            skills.add("detectOpenClose");
    }

    public static void applyNkRules(ISensor sensor, @NonNull List<String> skills, @Nullable Integer mainType, @Nullable Integer subType, @Nullable List<Integer> globalTypes, int cidId) {
        int filler = 0;
        subType = MiscUtil.GetValueOrDefault(subType, filler);
        mainType = MiscUtil.GetValueOrDefault(mainType, filler);
        if (globalTypes == null)
            globalTypes = new ArrayList<>();

        // An existing "openClose" string also brings in "detectOpenClose".
        if (skills.contains("openClose") && !skills.contains("detectOpenClose"))
            skills.add("detectOpenClose");
    }

    /**
     * Rules for the "ZS" type, which add skill strings from mainType, globalTypes, cidId and the
     * sensor's own type. Some adds don't check for repeats; the constructor skips repeated skills
     * later.
     */
    public static void applyDefaultRules(ISensor sensor, @NonNull List<String> skills, @Nullable Integer mainType, @Nullable Integer subType, @Nullable List<Integer> globalTypes, int cidId) {
        int filler = 0;
        subType = MiscUtil.GetValueOrDefault(subType, filler);
        mainType = MiscUtil.GetValueOrDefault(mainType, filler);
        if (globalTypes == null)
            globalTypes = new ArrayList<>();

        // mainType has been defaulted to 0 when null, so unboxing it for this comparison cannot
        // fail.
        if (mainType == 769) {
            if (globalTypes.contains(513)) {
                ISensorEntry entry = null;
                // The sensor is used as the entry directly when it already implements
                // ISensorEntry; otherwise it is looked up by its id, and when no entry is found
                // the skill list stays unchanged.
                if (ISensorEntry.class.isAssignableFrom(sensor.getClass())) {
                    entry = (ISensorEntry) sensor;
                } else {
                    entry = SensorDataProvider.GetSensorById((sensor.getSensorId()));
                }
                if (entry != null) {
                    // With an entry found, "temperature" is removed, and "valve" is added only
                    // when the entry's version text contains "03.05".
                    skills.remove("temperature");
                    if (entry.getVersion().contains("03.05"))
                        skills.add("valve");
                }
            }
        }

        if (mainType == 775 && globalTypes.contains(513))
            skills.add("upic");

        if (globalTypes.contains(1283))
            skills.add("snapshot");

        if (globalTypes.contains(1794)) {
            skills.add("energy");
            skills.add("power");
        }

        // Detector skills by CID
        switch (cidId) {
            case 21:
                skills.add("detectOpenClose");
                break;
            case 40:
                skills.add("detectFireSmoke");
                break;
            case 42:
                skills.add("detectWater");
                break;
            case 43:
                skills.add("detectCo2");
                break;
            case 45:
                skills.add("detectVibration");
                break;
            case 44:
                skills.add("alertMedical");
                break;
            case 78:
                skills.add("detectLux");
                break;
            // These three CIDs fall through to the same panic alert string.
            case 271:
            case 277:
            case 541:
                skills.add("alertPanic");
                break;
            case 550:
                skills.add("detectGlass");
                break;

            case 13:
                skills.add("detectMotion");
                break;
        }

        // An existing "pss" string brings in "period"; "pss" itself is later dropped by
        // filterKnown, while "period" is kept.
        if (skills.contains("pss") && !skills.contains("period"))
            skills.add("period");

        if (SensorType.Type.Shutter.is(sensor) && !skills.contains("upDown"))
            skills.add("upDown");

        if ((SensorType.Type.Dimmer.is(sensor) || SensorType.Type.DimmerMeter.is(sensor) || SensorType.Type.Hue.is(sensor)) && !skills.contains("dimmer"))
            skills.add("dimmer");

        if (sensor.getType() == 33) {
            if (!skills.contains("detectOpenClose"))
                skills.add("detectOpenClose");
        }

        if (sensor.getType() == 78) {
            if (!skills.contains("temperature"))
                skills.add("temperature");
            if (!skills.contains("humidity"))
                skills.add("humidity");
        }
    }
}
