/*
 * Holds the live state of one sensor for Android data binding: adapters write through setters and
 * views read through bindable getters. Most readings live in temporal fields, each built with the
 * names of the adapters allowed to feed it; zone, type, area, name and the ok flags are plain
 * fields. Derived values (status texts, displayed name, signal strength, parsed firmware,
 * aggregation type, current color, skill profile) are cached in nullable fields and rebuilt on the
 * next read once a setter or applyComputedProperties clears them. Per-skill texts come from
 * formatSkillValue, which can also add entries to an ignored list so that one text hides the
 * skills it already shows. Ids queued by the setters without a source reach the views only through
 * applyComputedProperties, so those setters must run inside a beginUpdate/endUpdate pair.
 */
package de.quadato.lupusec.core;

import android.graphics.Point;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.collections.SortedMap;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.collections.concurrency.OrderedHashMap;
import de.quadato.common.core.adapter.sensor.CurrentMusicTitle;
import de.quadato.common.core.adapter.sensor.PlayState;
import de.quadato.common.types.EqualityComparator;
import de.quadato.common.types.HueColor;
import de.quadato.common.types.ISensor;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.SensorFirmwareVersion;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.temporal.TemporalBoolean;
import de.quadato.common.types.temporal.TemporalFloat;
import de.quadato.common.types.temporal.TemporalInt;
import de.quadato.common.types.temporal.TemporalString;
import de.quadato.common.types.temporal.TemporalValue;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.SkillProfileResolver;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapter.pss.IPSSAdapter;
import de.quadato.lupusec.core.adapter.sensor.ISensorAdapter;
import de.quadato.lupusec.core.adapter.sensor.SensorReader;
import de.quadato.lupusec.core.adapter.shutter.IShutterAdapter;
import de.quadato.lupusec.core.adapter.sonos.ISonosAdapter;
import de.quadato.lupusec.core.adapter.thermo.IThermoAdapter;
import de.quadato.lupusec.types.DoorlockState;
import de.quadato.lupusec.types.HueMode;
import de.quadato.lupusec.types.LightCapability;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.SmartlightCapabilities;
import de.quadato.lupusec.SensorEquality;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Observable state of one sensor, fed by several adapters. Setters that take a source notify
 * bindings at once. Setters without one queue binding ids through markPropertiesChanged, and the
 * outermost endUpdate sends them. Every setter raises isChanged and notifies only when its stored
 * value actually changed. The sourced setters invalidate only the status info (BR.statusInfo), while the
 * others also recompute the per-skill texts through refreshSkillProperties.
 */
public class SensorData extends BaseObservable
		implements ISensorData, ISensorDataSetter, EqualityComparator
{
	public static final String className = SensorData.class.getSimpleName();
	/**
	 * Adapter names handed to the temporal fields below, each of which lists the adapters that may
	 * feed it.
	 */
	public static final String sensorAdapterName = ISensorAdapter.class.getSimpleName(), ipssAdapterName = IPSSAdapter.class.getSimpleName(),
			shutterAdapterName = IShutterAdapter.class.getSimpleName(), sonosAdapterName = ISonosAdapter.class.getSimpleName(),
			thermoAdapterName = IThermoAdapter.class.getSimpleName();
	/**
	 * Minimum sensor firmware versions, compared with isNewerOrEquals in
	 * getSupportsShutterPercentage and getSupportsShutterTurn.
	 */
	public static final SensorFirmwareVersion shutterPercentageVersion = SensorFirmwareVersion.Parse("00.00.03.07"),
			shutterTurnVersion = SensorFirmwareVersion.Parse("00.00.03.17TC");
	/**
	 * Eight localized direction names, clockwise from north in 45 degree steps and resolved once
	 * when the class loads. The WindDirection case of formatSkillValue indexes into this array, so
	 * its order and length set the sector math there.
	 */
	public static final String[] compassDirections = new String[] {
		Strings.Get(R.string.nord),
		Strings.Get(R.string.nordeast),
		Strings.Get(R.string.east),
		Strings.Get(R.string.southeast),
		Strings.Get(R.string.south),
		Strings.Get(R.string.southwest),
		Strings.Get(R.string.west),
		Strings.Get(R.string.nordwest)
	};

	/**
	 * Nesting depth of beginUpdate calls. Only the step from 0 to 1 resets the flags, and only the
	 * step from 1 to 0 stamps the time and flushes the queue.
	 */
	private final AtomicInteger beginDepth = new AtomicInteger(0);
	private final AtomicBoolean notifying = new AtomicBoolean(false);
	/**
	 * Binding ids waiting for the next flush, kept free of duplicates by markPropertiesChanged and
	 * drained by applyComputedProperties.
	 */
	private final LockableList<Integer> computedProperties = new ConcurrentArrayList<>();
	/**
	 * Skills whose value is already shown in another skill's text. formatSkillValue adds to this
	 * list when it is passed in, and refreshSkillProperties and both collect methods drop these
	 * skills from their results.
	 */
	private final LockableList<Skill> ignoredSkills = new ConcurrentArrayList<>();
	/**
	 * Cached text per skill, sorted by Skill.Comparator. getStatusInfo joins the values in that
	 * order, and refreshSkillProperties keeps the entries up to date.
	 */
	private final Map<Skill, String> propertiesMap = new SortedMap<>(Skill.Comparator);
	/**
	 * Always six entries; setResponseModes rejects arrays of any other length and copies into this
	 * array in place.
	 */
	private final int[] responseModes = new int[6];
	private final String id;
	/**
	 * Resolved lazily by getSkills; setType resets it to null so the profile is resolved again.
	 */
	private SensorProfile skills = null;
	/**
	 * Cached result of getSignalStrength; null means it is read again on the next call.
	 */
	private Integer signalStrength;
	/**
	 * Lazily built texts; null means rebuild on the next read.
	 */
	private String displayedName, statusString, statusInfo;
	private IPSSGroup.AggregationType aggregationType;
	private SmartlightCapabilities smartLightCaps;
	private HueColor currentColor;
	private HueColorCollection colorPresets;
	/**
	 * Wall-clock milliseconds stamped when the outermost endUpdate runs.
	 */
	private long time;
	/**
	 * isChanged collects every change made since the outermost beginUpdate. updatedSuccessfully
	 * stays false once any endUpdate in that span reports failure.
	 */
	private boolean isChanged = false, updatedSuccessfully = false;

	/**
	 * Text fields start as "" and the rest as null or the default passed in. Each constructor also
	 * receives the names of the adapters that may set the field.
	 */
	private final TemporalString cond = new TemporalString("", sensorAdapterName);
	private final TemporalString battery = new TemporalString("", sensorAdapterName);
	private final TemporalString status = new TemporalString("", sensorAdapterName);
	private final TemporalString tamper = new TemporalString("", sensorAdapterName);
	private final TemporalString bypass = new TemporalString("", sensorAdapterName);
	private final TemporalString rssi = new TemporalString("", sensorAdapterName);
	private final TemporalString alarmStatus = new TemporalString("", sensorAdapterName);
	private final TemporalBoolean statusEx = new TemporalBoolean(sensorAdapterName, ipssAdapterName);
	private final TemporalBoolean bypassTamper = new TemporalBoolean(sensorAdapterName);
	private final TemporalString version = new TemporalString("", sensorAdapterName);
	private final TemporalValue<Integer> level = new TemporalValue<>(sensorAdapterName, ipssAdapterName);
	private final TemporalValue<DoorlockState> lockState = new TemporalValue<>(sensorAdapterName, ipssAdapterName);
	private final TemporalValue<Boolean> openClose = new TemporalValue<>(sensorAdapterName);
	private final TemporalBoolean shutterTurnEnabled = new TemporalBoolean(false, sensorAdapterName, ipssAdapterName);
	/**
	 * -1F stands for an unknown time; the getters turn it into null.
	 */
	private final TemporalFloat shutterTimeUp = new TemporalFloat(-1F, shutterAdapterName);
	private final TemporalFloat shutterTimeDown = new TemporalFloat(-1F, shutterAdapterName);
	private final TemporalFloat shutterTurnTime = new TemporalFloat(-1F, shutterAdapterName);
	private final TemporalBoolean alwaysOff = new TemporalBoolean(sensorAdapterName, ipssAdapterName);
	/**
	 * Starts at 0, which getHueCaps returns as 0 rather than null, so getColorPresets sees no
	 * presets until a positive value arrives.
	 */
	private final TemporalInt hueCaps = new TemporalInt(0, sensorAdapterName, ipssAdapterName);
	private final TemporalValue<HueMode> hueMode = new TemporalValue<>(sensorAdapterName, ipssAdapterName);
	private final TemporalValue<Integer> colorTemp = new TemporalValue<>(sensorAdapterName, ipssAdapterName);
	private final TemporalValue<Integer> saturation = new TemporalValue<>(sensorAdapterName, ipssAdapterName), hue
			= new TemporalValue<>(sensorAdapterName, ipssAdapterName);
	private final TemporalValue<Point> hueXY = new TemporalValue<>(sensorAdapterName, ipssAdapterName);
	private final TemporalValue<Float> compensation = new TemporalValue<>(thermoAdapterName);
	private final TemporalValue<Integer> currentTrack = new TemporalValue<>(sensorAdapterName, sonosAdapterName);
	private final TemporalValue<Integer> volume = new TemporalValue<>(sensorAdapterName);
	private final TemporalBoolean sonosMaster = new TemporalBoolean(false, sonosAdapterName);
	private final TemporalString sonosMasterId = new TemporalString(null, sonosAdapterName), sonosMasterName = new TemporalString(null, sensorAdapterName, sonosAdapterName);
	/**
	 * Plain flags starting at true; their setters compare directly and queue binding ids only on a
	 * real change.
	 */
	private boolean conditionOk = true, batteryOk = true, tamperOk = true;
	private final TemporalValue<Boolean> onOff = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Boolean> scheduleOnOff = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Float> setpoint = new TemporalValue<>(sensorAdapterName, thermoAdapterName);
	private final TemporalValue<Integer> humidity = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Float> temperature = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Integer> luxLevel = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Float> power = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Float> energy = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Integer> valve = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Boolean> autoTemperature = new TemporalValue<>(sensorAdapterName, thermoAdapterName);
	private final TemporalValue<Boolean> autoTemperatureScheduleEnabled = new TemporalValue<>(sensorAdapterName, thermoAdapterName);
	private final TemporalValue<Boolean> boost = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<CurrentMusicTitle> title = new TemporalValue<>(sonosAdapterName);
	private final TemporalValue<PlayState> playState = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Integer> windStrength = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Integer> windAngle = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Integer> gustStrength = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Float> rainfall = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Float> rainfall24 = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Integer> carbonDioxide = new TemporalValue<>(sensorAdapterName);
	private final TemporalValue<Integer> noise = new TemporalValue<>(sensorAdapterName);
	private final TemporalString currentAction = new TemporalString(null, sensorAdapterName);
	private final TemporalString error = new TemporalString(null, sensorAdapterName);
	private final TemporalValue<Boolean> override = new TemporalValue<>(sensorAdapterName);
	/**
	 * Fixed in the constructor from the global firmware version; it selects the type-based branch
	 * of getStatusInfo.
	 */
	private final boolean isUnifiedFirmware;
	/**
	 * Set for ids with the "NE:" prefix; such sensors get a skill profile built and extended from
	 * whichever values are present.
	 */
	private final boolean preferValuesNotSkills;
	private String model = "";
	/**
	 * Either null or exactly eight flags, as enforced by setGroups.
	 */
	private boolean[] groups = null;
	private SensorFirmwareVersion sensorFirmware = null;
	private String name;
	private String type_f;
	private Skill cyclingProperty1, cyclingProperty2;
	private int zone, type, area;

	/**
	 * The unified flag needs both parts of the firmware version at 3 or more: revision 4 with
	 * build 2 gives false, and revision 3 with build 3 gives true. A null firmware version also
	 * gives false.
	 */
	public SensorData(final String id)
	{
		this.id = id;
		final FirmwareVersion firmware = ProfilesManager.GetFirmwareVersion();
		isUnifiedFirmware = firmware != null && firmware.getRevision() >= 3 && firmware.getBuild() >= 3;
		preferValuesNotSkills = StringUtil.StartsWith(id, "NE:", true);
	}

	/**
	 * Nested calls only raise the depth, so flags set by an inner update survive until the
	 * outermost one starts again.
	 */
	public void beginUpdate()
	{
		if(beginDepth.incrementAndGet() == 1)
		{
			isChanged = false;
			updatedSuccessfully = true;
		}
	}

	/**
	 * Example: beginUpdate, beginUpdate, setHumidity(45), endUpdate(false) leaves depth 1 and
	 * updatedSuccessfully false, and returns true. The following endUpdate(true) brings the depth
	 * to 0, stamps the time and flushes the queue. It returns true again, and updatedSuccessfully
	 * stays false.
	 */
	public boolean endUpdate(final boolean success)
	{
		if(!success && updatedSuccessfully)
			updatedSuccessfully = false;
		// The queue is flushed only at depth 0, so ids queued inside nested updates are sent once
		// when the last pair closes.
		if(beginDepth.decrementAndGet() == 0)
		{
			time = System.currentTimeMillis();
			if(!computedProperties.isEmpty())
				applyComputedProperties();
		}
		return isChanged;
	}

	@Override
	public long getTime()
	{
		return time;
	}

	@Override
	public boolean updatedSuccessfully()
	{
		return updatedSuccessfully;
	}

	/**
	 * Comparison work is delegated to DeepEqualityHelper and SensorEquality, with this object
	 * passed as the comparator.
	 */
	@Override
	public boolean deepEquals(final Object expected, final Object actual)
	{
		return DeepEqualityHelper.alwaysEqual(this, expected, actual);
	}

	@Override
	public boolean equals(final Object expected, final Object actual)
	{
		return SensorEquality.equalsWithComparator(this, expected, actual);
	}

	@Override
	public boolean equals(final ISensor expected, final ISensor actual)
	{
		return SensorEquality.equalOrNullSensor(this, expected, actual);
	}

	/**
	 * Any ISensor is compared through equals(ISensor, ISensor) with this object as the expected
	 * side; any other type is unequal.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if(this == obj)
			return true;
		if(obj instanceof ISensor)
			return equals(this, (ISensor) obj);
		return false;
	}

	/**
	 * Hashes only the id, so two objects with the same id share a hash bucket whatever their
	 * readings are.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(id);
	}

	@NonNull
	@Override
	public String toString()
	{
		// Renders as the resolved type followed by the sensor id in square brackets.
		return SensorType.Type.From(this) + " [" + getSensorId() + "]";
	}

	// Queues data binding property ids until the update ends; BR._all stands for all properties
	public final void markPropertiesChanged(final int... ids)
	{
		// Queuing BR._all alone replaces everything already queued. Once it is queued, later ids
		// are dropped, since BR._all already covers them. A BR._all mixed with other ids is an
		// ordinary id. Except filters out ids already queued, so the queue holds no duplicates.
		if(ids.length == 1 && ids[0] == BR._all)
		{
			computedProperties.clear();
			computedProperties.add(BR._all);
		}
		else if(computedProperties.size() != 1 || computedProperties.get(0) != BR._all)
			computedProperties.addAll(CollectionsUtil.Except(CollectionsUtil.GetIntegerList(ids), computedProperties));
	}

	/**
	 * Sends each id straight to the views and skips the queue. Unlike applyComputedProperties, it
	 * clears only the two status text caches, so other caches such as aggregationType or
	 * currentColor stay as they are.
	 */
	public final void notifyPropertiesChanged(final int... ids)
	{
		for(final int i : ids)
		{
			// the cached status texts are rebuilt on their next read
			if(i == BR.statusInfo)
				statusInfo = null;
			else if(i == BR.statusString)
				statusString = null;
			super.notifyPropertyChanged(i);
		}
	}

	/**
	 * Infers skills from the readings that are non-null; one level reading yields both UpDown and
	 * Dimmer. The profile is cloned, so getSkills can insert into its own copy.
	 */
	public final SensorProfile createSkillsFromValues()
	{
		final List<Skill> skills = new ArrayList<>();
		if(humidity.get() != null)
			skills.add(Skill.Humidity);
		if(temperature.get() != null)
			skills.add(Skill.Temperature);
		if(setpoint.get() != null)
			skills.add(Skill.SetTemperature);
		if(rainfall.get() != null)
			skills.add(Skill.Rainfall);
		if(windStrength.get() != null)
			skills.add(Skill.WindSpeed);
		if(carbonDioxide.get() != null)
			skills.add(Skill.Co2);
		if(noise.get() != null)
			skills.add(Skill.Noise);
		if(windAngle.get() != null)
			skills.add(Skill.WindDirection);
		if(gustStrength.get() != null)
			skills.add(Skill.Gust);
		if(onOff.get() != null)
			skills.add(Skill.OnOff);
		if(scheduleOnOff.get() != null)
			skills.add(Skill.ScheduleOnOff);
		if(lockState.get() != null)
			skills.add(Skill.OpenClose);
		if(openClose.get() != null)
			skills.add(Skill.DetectOpenClose);
		if(level.get() != null)
		{
			skills.add(Skill.UpDown);
			skills.add(Skill.Dimmer);
		}
		if(energy.get() != null)
			skills.add(Skill.Energy);
		if(power.get() != null)
			skills.add(Skill.Power);
		if(luxLevel.get() != null)
			skills.add(Skill.Luminance);
		// For an "NE:" sensor, getSkills keeps this clone and extends it later as further readings
		// arrive.
		return SensorProfiles.createProfile(skills, getSensorId()).clone();
	}

	/**
	 * Skills outside the allowed profile are left untouched. If the profile is unknown, a profile
	 * derived from the current values is used for this call only and is not stored.
	 */
	public final void refreshSkillProperties(final Skill... skills)
	{
		SensorProfile allowedSkills = getSkills();
		if(allowedSkills == SensorProfile.Unknown)
			allowedSkills = createSkillsFromValues();
		boolean changed = false;
		// The filtered list is built before the loop. A skill that an earlier skill adds to
		// ignoredSkills during this loop is still visited, but formatSkillValue then returns null
		// for it and its entry is removed.
		for(final Skill skill : CollectionsUtil.Except(CollectionsUtil.GetList(skills), ignoredSkills))
		{
			if(allowedSkills.contains(skill))
			{
				final String expected = SensorData.formatSkillValue(this, skill, ignoredSkills);
				// A null text removes the entry and counts as a change, whether or not an entry
				// was stored.
				if(expected == null)
					propertiesMap.remove(skill);
				else
				{
					if(StringUtil.Equals(expected, propertiesMap.get(skill)))
						continue;
					propertiesMap.put(skill, expected);
				}
				changed = true;
			}
		}
		// Removes the texts of skills that formatSkillValue just marked as covered. Example:
		// setValve refreshes SetTemperature, which adds Valve, Temperature and OnOff to
		// ignoredSkills, so a stored Temperature text is dropped here.
		for(final Skill skill : ignoredSkills)
		{
			if(propertiesMap.remove(skill) != null)
				changed = true;
		}
		// Only a change invalidates the status info (BR.statusInfo), and the id stays queued until the
		// update ends.
		if(changed)
			markPropertiesChanged(BR.statusInfo);
	}

	/**
	 * Immediately invalidates the status info (BR.statusInfo) for the sourced setters. The cached
	 * per-skill texts in propertiesMap stay as they are.
	 */
	public final void notifySkillsChanged(final Skill... skills)
	{
		final List<Integer> props = new ArrayList<>();
		props.add(BR.statusInfo);
		notifyPropertiesChanged(CollectionsUtil.ToArray(props));
	}

	/**
	 * Formats each skill in the profile's order, skipping null texts, which includes names that
	 * Skill.Parse maps to null. Ignored skills are removed afterwards, including any that skills
	 * earlier in the same pass added.
	 */
	public static Map<Skill, String> collectProfileProperties(final SensorData data, final SensorProfile profile)
	{
		final Map<Skill, String> map = new OrderedHashMap<>();
		if(ApplicationContextProvider.IsDebugable() && data.getZone() == 28)
			String.format(Locale.ROOT, "%s (%s) Skills: %s", StringUtil.PadRight(data.getDisplayedName(), 20),
					data.getSensorId(), StringUtil.Join(", ", profile.toArray(new String[0])));
		final Iterator<String> names = profile.iterator();
		while(names.hasNext())
		{
			final Skill skill = Skill.Parse(names.next());
			final String value = formatSkillValue(data, skill, data.ignoredSkills);
			if(value != null)
				map.put(skill, value);
		}
		for(final Skill skill : data.ignoredSkills)
			map.remove(skill);
		return map;
	}

	/**
	 * Picks texts from the sensor's type flags rather than from a profile. The first block is an
	 * else-if chain, so only the first match among door contact, thermostat, doorlock, shutter,
	 * dimmable and switchable contributes; the measurement blocks after it add up.
	 */
	public static Map<Skill, String> collectPropertiesByType(final SensorData data)
	{
		final Map<Skill, String> map = new OrderedHashMap<>();
		if(SensorType.DoorContactProperty.isOwnedBy(data))
		{
			final String value = formatSkillValue(data, Skill.DetectOpenClose, data.ignoredSkills);
			if(value != null)
				map.put(Skill.DetectOpenClose, value);
		}
		else if(SensorType.ThermostatProperty.isOwnedBy(data))
		{
			// A thermostat formats SetTemperature first, which adds Temperature to the ignored
			// list. A later TemperatureProperty match then gets null and adds no duplicate
			// temperature text.
			final String value = formatSkillValue(data, Skill.SetTemperature, data.ignoredSkills);
			if(value != null)
				map.put(Skill.SetTemperature, value);
		}
		else if(SensorType.DoorlockProperty.isOwnedBy(data))
		{
			final String value = formatSkillValue(data, Skill.OpenClose, data.ignoredSkills);
			if(value != null)
				map.put(Skill.OpenClose, value);
		}
		else if(SensorType.ShutterProperty.isOwnedBy(data))
		{
			final String value = formatSkillValue(data, Skill.UpDown, data.ignoredSkills);
			if(value != null)
				map.put(Skill.UpDown, value);
		}
		else if(SensorType.DimmableProperty.isOwnedBy(data))
		{
			final String value = formatSkillValue(data, Skill.Dimmer, data.ignoredSkills);
			if(value != null)
				map.put(Skill.Dimmer, value);
		}
		else if(SensorType.SwitchableProperty.isOwnedBy(data))
		{
			final String value = formatSkillValue(data, Skill.OnOff, data.ignoredSkills);
			if(value != null)
				map.put(Skill.OnOff, value);
		}
		if(SensorType.TemperatureProperty.isOwnedBy(data))
		{
			final String value = formatSkillValue(data, Skill.Temperature, data.ignoredSkills);
			if(value != null)
				map.put(Skill.Temperature, value);
		}
		if(SensorType.HumidityMeasureProperty.isOwnedBy(data))
		{
			final String value = formatSkillValue(data, Skill.Humidity, data.ignoredSkills);
			if(value != null)
				map.put(Skill.Humidity, value);
		}
		if(SensorType.LuminanceMeasureProperty.isOwnedBy(data))
		{
			final String value = formatSkillValue(data, Skill.Luminance, data.ignoredSkills);
			if(value != null)
				map.put(Skill.Luminance, value);
		}
		if(SensorType.PowerMeasureProperty.isOwnedBy(data))
		{
			final String power = formatSkillValue(data, Skill.Power, data.ignoredSkills);
			if(power != null)
				map.put(Skill.Power, power);
			final String energy = formatSkillValue(data, Skill.Energy, data.ignoredSkills);
			if(energy != null)
				map.put(Skill.Energy, energy);
		}
		if(SensorType.NetatmoProperty.isOwnedBy(data))
		{
			final String windSpeed = formatSkillValue(data, Skill.WindSpeed, data.ignoredSkills);
			if(windSpeed != null)
				map.put(Skill.WindSpeed, windSpeed);
			final String rainfall = formatSkillValue(data, Skill.Rainfall, data.ignoredSkills);
			if(rainfall != null)
				map.put(Skill.Rainfall, rainfall);
			final String noise = formatSkillValue(data, Skill.Noise, data.ignoredSkills);
			if(noise != null)
				map.put(Skill.Noise, noise);
			final String co2 = formatSkillValue(data, Skill.Co2, data.ignoredSkills);
			if(co2 != null)
				map.put(Skill.Co2, co2);
			final String windDirection = formatSkillValue(data, Skill.WindDirection, data.ignoredSkills);
			if(windDirection != null)
				map.put(Skill.WindDirection, windDirection);
			final String gust = formatSkillValue(data, Skill.Gust, data.ignoredSkills);
			if(gust != null)
				map.put(Skill.Gust, gust);
		}
		for(final Skill skill : data.ignoredSkills)
			map.remove(skill);
		return map;
	}

	// Formats the value of a skill; skills covered by this text are added to the ignored list
	@Nullable
	public static String formatSkillValue(final SensorData data, final Skill skill, @Nullable final List<Skill> ignored)
	{
		// The result is null for a null skill, for a skill already in the ignored list, and for
		// any case whose reading is missing.
		String value = null;
		if(skill != null && (ignored == null || !ignored.contains(skill)))
		{
			String suffix = "";
			switch(skill)
			{
				case SetTemperature:
				{
					final Float setpoint = data.getSetpoint();
					final Float temperature = data.getTemperature();
					final Integer valve = data.getValve();
					final Boolean autoTemperature = data.getAutoTemperature();
					final Boolean scheduleEnabled = data.getAutoTemperatureScheduleEnabled();
					// "-" stands in for a missing value or a -1F reading. Example: temperature
					// 21.5, setpoint 22 and auto on with the schedule enabled give "21.5°/22.0°"
					// followed by a space and the thermo_auto text. With both values missing and
					// no auto flags the result is "-/-".
					String current = "-";
					final String target = setpoint != null && setpoint != -1F
							? String.format(Locale.ROOT, "%2.1f\u00b0", setpoint) : "-";
					if(temperature != null && temperature != -1F)
						current = String.format(Locale.ROOT, "%2.1f\u00b0", temperature);
					// The mode suffix appears only when both auto flags are known: auto off gives
					// thermo_off, otherwise the schedule flag chooses between auto and manual.
					if(autoTemperature != null && scheduleEnabled != null)
					{
						if(!autoTemperature)
							suffix = " " + Strings.Get(R.string.thermo_off);
						else
							suffix = " " + Strings.Get(scheduleEnabled ? R.string.thermo_auto : R.string.thermo_manual);
					}
					value = current + "/" + target + suffix;
					if(StringUtil.Equals(" " + Strings.Get(R.string.thermo_manual), value))
						return null;
					// A valve of 80 or more shows the boost text instead of a percentage. Example:
					// valve 42 gives valvePercentage 49 in the language placeholder text.
					if(valve != null && valve != -1)
					{
						if(ignored != null && !ignored.contains(Skill.Valve))
							ignored.add(Skill.Valve);
						value = value + " " + (valve >= 80 ? Strings.Get(R.string.thermo_boost)
								: LanguageAdapter.Parse("{WEB_MSG_TRV_VALVE}\t" + valvePercentage(valve)));
					}
					// The text already shows the current temperature and state, so Temperature and
					// OnOff are marked as covered for the caller's later removal.
					if(ignored != null)
					{
						if(!ignored.contains(Skill.Temperature))
							ignored.add(Skill.Temperature);
						if(!ignored.contains(Skill.OnOff))
							ignored.add(Skill.OnOff);
					}
					break;
				}

				case OnOff:
					// A non-null onOff is needed to produce any text, but the wording follows
					// isStatusEx. Lawn mowers and water controls with the Gardena property get
					// their own texts, and all other sensors get the placeholder resolved by
					// LanguageAdapter.Parse.
					if(data.getOnOff() != null)
					{
						if(SensorType.Is(data, SensorType.GardenaProperty))
						{
							if(SensorType.Type.LawnMower.is(data))
							{
								value = Strings.Get(data.isStatusEx() ? R.string.mowing : R.string.parks);
								break;
							}
							if(SensorType.Type.WaterControl.is(data))
							{
								value = Strings.Get(data.isStatusEx() ? R.string.water_opened : R.string.water_closed);
								break;
							}
						}
						value = LanguageAdapter.Parse(data.isStatusEx() ? "{WEB_MSG_PSS_ON}" : "{WEB_MSG_PSS_OFF}");
					}
					break;

				case Temperature:
				{
					// Example: 21.46 formats as "21.5°C"; the 2 is only a minimum width.
					final Float temperature = data.getTemperature();
					if(temperature != null)
						value = String.format(Locale.ROOT, "%2.1f\u00b0C", temperature);
					break;
				}

				case Luminance:
				{
					final Integer luxLevel = data.getLuxLevel();
					if(luxLevel != null)
						value = String.format(Locale.ROOT, "LuxLevel: %d", luxLevel);
					break;
				}

				case Humidity:
				{
					final Integer humidity = data.getHumidity();
					if(humidity != null)
						value = String.format(Locale.ROOT, "%d%%", humidity);
					break;
				}

				case Power:
				{
					// -1F counts as missing. Example: 12.34 formats as "12.3W".
					final Float power = data.getPower();
					if(power != null && power != -1F)
						value = String.format(Locale.ROOT, "%1.1fW", power);
					break;
				}

				case Energy:
				{
					final Float energy = data.getEnergy();
					if(energy != null && energy != -1F)
						value = String.format(Locale.ROOT, "%1.1fkWh", energy);
					break;
				}

				case DetectOpenClose:
				{
					final Boolean openClose = data.getOpenClose();
					if(openClose != null)
						value = Strings.Get(openClose ? R.string.open : R.string.closed);
					break;
				}

				case OpenClose:
				{
					// States without a text case leave the value null. DetectOpenClose and OnOff
					// are marked as covered even when no lock state is known.
					final DoorlockState lockState = data.getLockState();
					if(lockState != null)
					{
						switch(lockState)
						{
							case Locked:
								value = Strings.Get(R.string.doorlock_closed);
								break;

							case Unlocked:
								value = Strings.Get(R.string.doorlock_open);
								break;

							case Locking:
								value = Strings.Get(R.string.doorlock_closing_ddd);
								break;

							case Unlocking:
								value = Strings.Get(R.string.doorlock_opening_ddd);
								break;

							case Opening:
								value = Strings.Get(R.string.doorlock_opening_now_ddd);
								break;

							default:
								break;
						}
					}
					if(ignored != null)
					{
						if(!ignored.contains(Skill.DetectOpenClose))
							ignored.add(Skill.DetectOpenClose);
						if(!ignored.contains(Skill.OnOff))
							ignored.add(Skill.OnOff);
					}
					break;
				}

				case UpDown:
				{
					// Example: open true and level 40 give the shutter_open text plus " 40%". With
					// neither an open state nor a level the result is "" rather than null, so
					// refreshSkillProperties stores an empty entry.
					final Boolean open = SensorReader.GetOnOff(data);
					if(open != null)
						suffix = Strings.Get(open ? R.string.shutter_open : R.string.shutter_closed);
					final Integer level = data.getLevel();
					if(level != null && level != -1)
						value = suffix + String.format(Locale.ROOT, " %d%%", level);
					else
						value = suffix;
					if(ignored != null && !ignored.contains(Skill.OnOff))
						ignored.add(Skill.OnOff);
					break;
				}

				case Dimmer:
				{
					final Integer level = data.getLevel();
					// Falls back to isStatusEx when onOff is null. A level of 1 is shown as 0:
					// level 1 yields the dimmer placeholder followed by a tab and 0, and level 60
					// yields a tab and 60.
					final boolean on = MiscUtil.GetValueOrDefault(data.getOnOff(), data.isStatusEx()).booleanValue();
					value = level != null && level != -1
							? LanguageAdapter.Parse((on ? "{WEB_MSG_DIMMER_ON}\t" : "{WEB_MSG_DIMMER_OFF}\t")
							+ (level != 1 ? level : 0))
							: LanguageAdapter.Parse(on ? "{WEB_MSG_PSS_ON}" : "{WEB_MSG_PSS_OFF}");
					if(ignored != null && !ignored.contains(Skill.OnOff))
						ignored.add(Skill.OnOff);
					break;
				}

				case WindSpeed:
					if(data.getWindStrength() != null)
						value = String.format(Locale.ROOT, "%dkm/h", data.getWindStrength());
					break;

				case Rainfall:
				{
					// Example: 1.2 with a 24-hour value of 5.0 gives "1.2mm (5.0mm)". A 24-hour
					// value alone gives "5.0mm".
					final Float rainfall = data.getRainfall();
					if(rainfall != null)
						value = String.format(Locale.ROOT, "%2.1fmm", data.getRainfall());
					if(data.getRainfall24() != null)
						value = String.format(Locale.ROOT, !StringUtil.IsNullOrEmpty(value) ? value + " (%2.1fmm)" : "%2.1fmm",
								data.getRainfall24());
					break;
				}

				case Noise:
					if(data.getNoise() != null)
						value = String.format(Locale.ROOT, "%ddB", data.getNoise());
					break;

				case Co2:
					if(data.getCarbonDioxide() != null)
						value = String.format(Locale.ROOT, "%dppm", data.getCarbonDioxide());
					break;

				case WindDirection:
				{
					final Integer windAngle = data.getWindAngle();
					if(windAngle != null)
					{
						final String[] directions = SensorData.compassDirections;
						// Each name covers 45 degrees, and adding half a sector (22.5) centres the
						// sectors on their directions. Example: 350 gives (22.5 + 350) / 45 =
						// 8.28, which truncates to 8 and wraps to 0 (north); 100 gives 2.72, which
						// truncates to 2 (east).
						value = directions[(int) ((180F / directions.length + windAngle) / (360F / directions.length))
								% directions.length];
					}
					break;
				}

				case Gust:
					// The prefix is a fixed literal rather than a resource string; gust 6 gives
					// that prefix followed by "6Bft".
					if(data.getGustStrength() != null)
						value = "bis zu " + String.format(Locale.ROOT, "%dBft", data.getGustStrength());
					break;

				default:
					break;
			}
		}
		return value;
	}

	// Maps the valve position (5..80) to a percentage
	public static int valvePercentage(final int valve)
	{
		// Linear scale where 5 maps to 0 and 80 to 100. Example: 42 gives round(37 * 100 / 75) =
		// round(49.33) = 49. Inputs outside 5..80 give results outside 0..100, for example 2 gives
		// -4.
		return Math.round((valve - 5) * 100F / 75F);
	}

	@Override
	@Bindable
	@NonNull
	public String getSensorId()
	{
		return id;
	}

	@Bindable
	@Override
	@Nullable
	public String getSonosMasterId()
	{
		return sonosMasterId.get();
	}

	/**
	 * A new master id clears the stored master name, so getSonosMasterName looks it up again on
	 * its next read.
	 */
	@Override
	public final void setSonosMasterId(@Nullable final String sonosMasterId, @IntRange(from = 1L) final int source)
	{
		if(this.sonosMasterId.set(sonosMasterId, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.sonosMasterId);
			if(this.sonosMasterName.set(null))
				notifyPropertyChanged(BR.sonosMasterName);
		}
	}

	@Bindable
	@Override
	public boolean getSonosMaster()
	{
		return sonosMaster.get();
	}

	/**
	 * The master name is notified as well, because getSonosMasterName resolves a name only for
	 * sensors that are not a master.
	 */
	@Override
	public final void setSonosMaster(final boolean sonosMaster, @IntRange(from = 1L) final int source)
	{
		if(this.sonosMaster.set(sonosMaster, source))
		{
			isChanged = true;
			notifyPropertiesChanged(BR.sonosMaster, BR.sonosMasterName);
		}
	}

	@Bindable
	@Nullable
	@Override
	public String getSonosMasterName()
	{
		// For a non-master with a master id, the name is fetched once through SensorDataProvider
		// and stored without a source. Later reads return the stored value until a setter clears
		// it.
		if(this.sonosMasterName.get() == null && !sonosMaster.get() && this.sonosMasterId.get() != null)
			this.sonosMasterName.set(SensorDataProvider.GetSensorName(this.sonosMasterId.get()));
		return sonosMasterName.get();
	}

	/**
	 * When the given sensor is a master with a stored id, the sensor under that id gets the
	 * master's name written into its master name field; the write happens only when the text
	 * differs.
	 */
	public static void syncSonosMasterName(final SensorData master)
	{
		if(master.sonosMaster.get() && master.sonosMasterId.get() != null)
		{
			final SensorData slave = SensorDataProvider.GetSensorById(master.sonosMasterId.get());
			if(slave != null)
			{
				final String masterName = master.getName();
				if(!StringUtil.Equals(slave.getSonosMasterName(), masterName))
					slave.sonosMasterName.set(masterName);
			}
		}
	}

	/**
	 * Unlike most setters without a source, this one notifies at once rather than queueing, and
	 * then pushes the master name through syncSonosMasterName.
	 */
	public final void setSonosMasterId2(@Nullable final String sonosMasterId)
	{
		if(this.sonosMasterId.set(sonosMasterId))
		{
			isChanged = true;
			notifyPropertyChanged(BR.sonosMasterId);
			if(this.sonosMasterName.set(null))
				notifyPropertyChanged(BR.sonosMasterName);
			syncSonosMasterName(this);
		}
	}

	/**
	 * Notifies at once rather than queueing, then runs syncSonosMasterName so the linked sensor's
	 * name follows the new master flag.
	 */
	public final void setSonosMaster2(final boolean sonosMaster)
	{
		if(this.sonosMaster.set(sonosMaster))
		{
			isChanged = true;
			notifyPropertiesChanged(BR.sonosMaster, BR.sonosMasterName);
			syncSonosMasterName(this);
		}
	}

	@Bindable
	@Nullable
	@Override
	public Integer getVolume()
	{
		return this.volume.get();
	}

	@Override
	public final void setVolume(final Integer volume, @IntRange(from = 1L) final int source)
	{
		if(this.volume.set(volume, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.volume);
		}
	}

	/**
	 * Queues BR.volume for the next flush instead of notifying the views now.
	 */
	public final void setVolume4(@Nullable final Integer volume)
	{
		if(this.volume.set(volume))
		{
			isChanged = true;
			markPropertiesChanged(BR.volume);
		}
	}

	@Bindable
	@Nullable
	@Override
	public CurrentMusicTitle getTitle()
	{
		return title.get();
	}

	@Override
	public final void setTitle(final CurrentMusicTitle title, @IntRange(from = 1L) final int source)
	{
		if(this.title.set(title, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.title);
		}
	}

	public final void setTitle2(@Nullable final CurrentMusicTitle title)
	{
		if(this.title.set(title))
		{
			isChanged = true;
			markPropertiesChanged(BR.title);
		}
	}

	@Override
	@Bindable
	@NonNull
	public PlayState getPlaystate()
	{
		// A missing state reads as Stopped, so the binding never sees null.
		return MiscUtil.GetValueOrDefault(playState.get(), PlayState.Stopped);
	}

	@Override
	public final void setPlaystate(final PlayState playState, @IntRange(from = 1L) final int source)
	{
		// Null is stored as Stopped, so passing null while the state is already Stopped is no
		// change and notifies nothing.
		final PlayState state = MiscUtil.GetValueOrDefault(playState, PlayState.Stopped);
		if(this.playState.set(state, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.playstate);
		}
	}

	public final void setPlaystate(final PlayState playState)
	{
		final PlayState state = MiscUtil.GetValueOrDefault(playState, PlayState.Stopped);
		if(this.playState.set(state))
		{
			isChanged = true;
			markPropertiesChanged(BR.playstate);
		}
	}

	@Bindable
	@Nullable
	@Override
	public Integer getCurrentTrack()
	{
		return currentTrack.get();
	}

	@Override
	public final void setCurrentTrack(final Integer currentTrack, @IntRange(from = 1L) final int source)
	{
		if(this.currentTrack.set(currentTrack, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.currentTrack);
		}
	}

	public final void setCurrentTrack2(@Nullable final Integer currentTrack)
	{
		if(this.currentTrack.set(currentTrack))
		{
			isChanged = true;
			markPropertiesChanged(BR.currentTrack);
		}
	}

	@Bindable
	@Override
	public int getSignalStrength()
	{
		// Ids starting with "NK" get a fixed 9; others read SensorReader, falling back to -1 when
		// it yields null. getStatusString treats values of 0 or less as out of range, so the
		// fallback shows that text.
		if(signalStrength == null)
			signalStrength = getSensorId().startsWith("NK") ? 9 : MiscUtil.GetValueOrDefault(SensorReader.GetSignalStrength(this), -1);
		return signalStrength;
	}

	@Bindable
	@Override
	@NonNull
	public String getStatusInfo()
	{
		// Built once and cached until BR.statusInfo clears it. The base text comes from the skill texts
		// when the profile is known, from type-based texts on unified firmware, and from the
		// parsed status otherwise.
		if(statusInfo == null)
		{
			String profileInfo;
			if(hasKnownSkills())
			{
				// Filled from the profile only when empty; otherwise the map relies on
				// refreshSkillProperties keeping its entries current.
				if(0 == propertiesMap.size())
					propertiesMap.putAll(SensorData.collectProfileProperties(this, getSkills()));
				profileInfo = StringUtil.Join(" ", propertiesMap.values().toArray(new String[0]));
			}
			else if(isUnifiedFirmware)
			{
				// On unified firmware the map is replaced with type-based texts each time
				// statusInfo is rebuilt.
				final Map<Skill, String> map = SensorData.collectPropertiesByType(this);
				propertiesMap.clear();
				propertiesMap.putAll(map);
				profileInfo = StringUtil.Join(" ", propertiesMap.values().toArray(new String[0]));
			}
			else
				profileInfo = LanguageAdapter.Parse(getStatus());
			// Example: a profile text of "21.5°C 45%" and a non-empty cond give "21.5°C 45% | "
			// followed by the parsed cond. An empty cond with a blank profile text falls back to
			// getStatusString.
			final String additionalInfo = getCond();
			if(StringUtil.IsNullOrEmpty(additionalInfo))
				statusInfo = StringUtil.IsNullOrWhitespace(profileInfo) ? getStatusString() : profileInfo;
			else
			{
				final String info = LanguageAdapter.Parse(additionalInfo);
				statusInfo = !StringUtil.IsNullOrWhitespace(profileInfo) ? profileInfo + " | " + info : info;
			}
			// Sensors with the Gardena property get a non-blank error appended after " - ".
			if(SensorType.GardenaProperty.isOwnedBy(this))
			{
				final String errorStatus = getError();
				if(!StringUtil.IsNullOrWhitespace(errorStatus))
					statusInfo += " - " + errorStatus;
			}
		}
		return statusInfo;
	}

	@Bindable
	@Nullable
	@Override
	public Integer getHumidity()
	{
		return humidity.get();
	}

	/**
	 * The unsourced pattern: store, raise isChanged, queue the id and refresh the skill text.
	 * BR.statusInfo is queued only when the skill text actually changed.
	 */
	public final void setHumidity(@Nullable final Integer humidity)
	{
		if(this.humidity.set(humidity))
		{
			isChanged = true;
			markPropertiesChanged(BR.humidity);
			refreshSkillProperties(Skill.Humidity);
		}
	}

	@Bindable
	@Nullable
	@Override
	public Boolean getOnOff()
	{
		return onOff.get();
	}

	@Override
	public final void setOnOff(final Boolean onOff, @IntRange(from = 1L) final int source)
	{
		if(this.onOff.set(onOff, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.onOff);
			notifySkillsChanged(Skill.OnOff, Skill.Dimmer, Skill.UpDown);
		}
	}

	/**
	 * OnOff, Dimmer and UpDown all read onOff, directly or as a fallback, so all three texts are
	 * refreshed.
	 */
	public final void setOnOff2(@Nullable final Boolean onOffStr)
	{
		if(onOff.set(onOffStr))
		{
			isChanged = true;
			markPropertiesChanged(BR.onOff);
			refreshSkillProperties(Skill.OnOff, Skill.Dimmer, Skill.UpDown);
		}
	}

	@Override
	@Bindable
	@Nullable
	public Boolean getScheduleOnOff()
	{
		return scheduleOnOff.get();
	}

	@Override
	public final void setScheduleOnOff(final Boolean scheduleOnOff, @IntRange(from = 1L) final int source)
	{
		if(this.scheduleOnOff.set(scheduleOnOff, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.scheduleOnOff);
			notifySkillsChanged(Skill.ScheduleOnOff);
		}
	}

	public final void setScheduleOnOff(@Nullable final Boolean scheduleOnOff)
	{
		if(this.scheduleOnOff.set(scheduleOnOff))
		{
			isChanged = true;
			markPropertiesChanged(BR.scheduleOnOff);
			refreshSkillProperties(Skill.ScheduleOnOff);
		}
	}

	@NonNull
	@Override
	public SensorProfile getSkills()
	{
		// Example for an "NE:" sensor: the first call with only a temperature yields a Temperature
		// profile. A later call after humidity arrives inserts Humidity, and skills are added but
		// not removed. Other sensors resolve once through SkillProfileResolver and keep that clone
		// until setType clears it.
		if(skills == null || preferValuesNotSkills)
		{
			if(preferValuesNotSkills)
			{
				if(skills == null)
					skills = createSkillsFromValues();
				else
				{
					if(!skills.contains(Skill.Humidity) && humidity.get() != null)
						skills.insert(Skill.Humidity);
					if(!skills.contains(Skill.Temperature) && temperature.get() != null)
						skills.insert(Skill.Temperature);
					if(!skills.contains(Skill.SetTemperature) && setpoint.get() != null)
						skills.insert(Skill.SetTemperature);
					if(!skills.contains(Skill.Rainfall) && rainfall.get() != null)
						skills.insert(Skill.Rainfall);
					if(!skills.contains(Skill.WindSpeed) && windStrength.get() != null)
						skills.insert(Skill.WindSpeed);
					if(!skills.contains(Skill.Co2) && carbonDioxide.get() != null)
						skills.insert(Skill.Co2);
					if(!skills.contains(Skill.Noise) && noise.get() != null)
						skills.insert(Skill.Noise);
					if(!skills.contains(Skill.WindDirection) && windAngle.get() != null)
						skills.insert(Skill.WindDirection);
					if(!skills.contains(Skill.Gust) && gustStrength.get() != null)
						skills.insert(Skill.Gust);
					if(!skills.contains(Skill.OnOff) && onOff.get() != null)
						skills.insert(Skill.OnOff);
					if(!skills.contains(Skill.ScheduleOnOff) && scheduleOnOff.get() != null)
						skills.insert(Skill.ScheduleOnOff);
					if(!skills.contains(Skill.OpenClose) && lockState.get() != null)
						skills.insert(Skill.OpenClose);
					if(!skills.contains(Skill.DetectOpenClose) && openClose.get() != null)
						skills.insert(Skill.DetectOpenClose);
					if(!skills.contains(Skill.UpDown) && level.get() != null)
						skills.insert(Skill.UpDown);
					if(!skills.contains(Skill.Dimmer) && level.get() != null)
						skills.insert(Skill.Dimmer);
					if(!skills.contains(Skill.Energy) && energy.get() != null)
						skills.insert(Skill.Energy);
					if(!skills.contains(Skill.Power) && power.get() != null)
						skills.insert(Skill.Power);
					if(!skills.contains(Skill.Luminance) && luxLevel.get() != null)
						skills.insert(Skill.Luminance);
				}
			}
			else
				skills = SkillProfileResolver.getSkillProfile(this).clone();
		}
		return skills;
	}

	public final boolean hasKnownSkills()
	{
		// May resolve and cache the profile as a side effect of calling getSkills.
		return getSkills() != SensorProfile.Unknown;
	}

	@Override
	@NonNull
	public IPSSGroup.AggregationType getAggregationType()
	{
		// While the skills are unresolved the type is computed on every call and not cached; once
		// skills exist it is stored until setType or a flush of BR.aggregationType clears it.
		if(aggregationType == null)
		{
			if(skills == null)
				return IPSSGroup.AggregationType.From(this);
			aggregationType = IPSSGroup.AggregationType.From(this);
		}
		return aggregationType;
	}

	@Bindable
	@Nullable
	@Override
	public HueColor getColor()
	{
		// Computed on each read and not cached, unlike getCurrentColor. Hue and saturation are
		// used when the capabilities pass the Default/EnhancedHSV check, otherwise the XY point
		// for CieXY lights; the result is null when the needed values are missing.
		if(getIsHueColor())
		{
			final SmartlightCapabilities caps = getSmartlightCapabilities();
			if(caps.has(LightCapability.Default, LightCapability.EnhancedHSV))
			{
				final Integer hue = this.hue.get(), saturation = this.saturation.get();
				if(hue != null && saturation != null)
					return HueColor.CreateColorHSV(hue, saturation);
			}
			else if(caps.has(LightCapability.CieXY))
			{
				final Point xy = this.hueXY.get();
				if(xy != null)
					return HueColor.CreateColorXY(xy);
			}
		}
		return null;
	}

	@Bindable
	@Nullable
	@Override
	public HueColor getAmbience()
	{
		// Null unless the caps report ambience support and a color temperature is stored.
		if(getIsHueAmbience())
		{
			final Integer temp = this.getColorTemp();
			if(temp != null)
				return HueColor.CreateAmbience(temp);
		}
		return null;
	}

	@Bindable
	@Nullable
	@Override
	public HueColor getCurrentColor()
	{
		// Cached in currentColor until a setCurrentColor call or a flush of BR.currentColor clears it.
		// Ambience mode uses the color temperature, and any other mode uses the color values.
		if(getIsHue())
		{
			// A null result is not cached, so each read tries again until the needed values
			// arrive.
			if(currentColor == null)
			{
				if(hueMode.get() == HueMode.Ambience)
				{
					if(getIsHueAmbience())
					{
						final Integer temp = getColorTemp();
						if(temp != null)
							currentColor = HueColor.CreateAmbience(temp);
					}
				}
				else if(getIsHueColor())
				{
					final SmartlightCapabilities caps = getSmartlightCapabilities();
					if(caps.has(LightCapability.Default, LightCapability.EnhancedHSV))
					{
						final Integer hue = this.hue.get(), saturation = this.saturation.get();
						if(hue != null && saturation != null)
							currentColor = HueColor.CreateColorHSV(hue, saturation);
					}
					else if(caps.has(LightCapability.CieXY))
					{
						final Point xy = this.hueXY.get();
						if(xy != null)
							currentColor = HueColor.CreateColorXY(xy);
					}
				}
			}
			return currentColor;
		}
		return null;
	}

	@Override
	@Nullable
	public HueColorCollection getColorPresets()
	{
		// The presets object is created once, from the active user's persistent settings, and then
		// reused; caps of 0 or below give null.
		if(this.hueCaps.get() > 0)
		{
			if(colorPresets == null)
				colorPresets = new HueColorCollection(PersistentSettings.From(ProfilesManager.GetActiveUser()), this);
			return colorPresets;
		}
		return null;
	}

	@Bindable
	@Nullable
	@Override
	public Integer getGustStrength()
	{
		return gustStrength.get();
	}

	public final void setGustStrength(@Nullable final Integer gustStrength)
	{
		if(this.gustStrength.set(gustStrength))
		{
			isChanged = true;
			markPropertiesChanged(BR.gustStrength);
			refreshSkillProperties(Skill.Gust);
		}
	}

	@Bindable
	@Nullable
	@Override
	public Integer getWindAngle()
	{
		return windAngle.get();
	}

	public final void setWindAngle(@Nullable final Integer windAngle)
	{
		if(this.windAngle.set(windAngle))
		{
			isChanged = true;
			markPropertiesChanged(BR.windAngle);
			refreshSkillProperties(Skill.WindDirection);
		}
	}

	@Override
	@Bindable
	public final int getArea()
	{
		return area;
	}

	/**
	 * Unlike most setters without a source, this one notifies the views at once instead of
	 * queueing.
	 */
	public final void setArea(final int area)
	{
		if(this.area != area)
		{
			this.area = area;
			isChanged = true;
			notifyPropertyChanged(BR.area);
		}
	}

	@Bindable
	@Nullable
	@Override
	public Integer getCarbonDioxide()
	{
		return carbonDioxide.get();
	}

	public final void setCarbonDioxide(@Nullable final Integer carbonDioxide)
	{
		if(this.carbonDioxide.set(carbonDioxide))
		{
			isChanged = true;
			markPropertiesChanged(BR.carbonDioxide);
			refreshSkillProperties(Skill.Co2);
		}
	}

	@Bindable
	@Nullable
	@Override
	public Integer getNoise()
	{
		return noise.get();
	}

	public final void setNoise(@Nullable final Integer noise)
	{
		if(this.noise.set(noise))
		{
			isChanged = true;
			markPropertiesChanged(BR.noise);
			refreshSkillProperties(Skill.Noise);
		}
	}

	@Bindable
	@Nullable
	@Override
	public String getCurrentAction()
	{
		return currentAction.get();
	}

	@Override
	public void setCurrentAction(final String currentAction, final int source)
	{
		// The status info is invalidated along with the action, both at once.
		if(this.currentAction.set(currentAction, source))
		{
			isChanged = true;
			notifyPropertiesChanged(BR.currentAction, BR.statusInfo);
		}
	}

	public final void setCurrentAction2(@Nullable final String currentAction)
	{
		if(this.currentAction.set(currentAction))
		{
			isChanged = true;
			markPropertiesChanged(BR.currentAction);
		}
	}

	@Override
	@Bindable
	public boolean isDoorbell()
	{
		// True when the alarm status contains "DOORBELL" as a substring.
		return StringUtil.Contains(this.alarmStatus.get(), "DOORBELL");
	}

	@Override
	public boolean getMotion()
	{
		// Only sensors with the PIR property count, and any non-empty alarm status counts as
		// motion.
		return SensorType.PIREnabledProperty.isOwnedBy(this) && !StringUtil.IsNullOrEmpty(this.alarmStatus.get());
	}

	@Override
	@Bindable
	public final String getAlarmStatus()
	{
		return alarmStatus.get();
	}

	public final void setAlarmStatus(final String alarmStatus)
	{
		// Notifies at once and, through notifyPropertiesChanged, also clears both cached status
		// texts.
		if(this.alarmStatus.set(alarmStatus))
		{
			isChanged = true;
			notifyPropertiesChanged(BR.alarmStatus, BR.statusString, BR.statusInfo);
		}
	}

	@Override
	@Nullable
	@Bindable
	public Integer getWindStrength()
	{
		return windStrength.get();
	}

	public final void setWindStrength(@Nullable final Integer windStrength)
	{
		if(this.windStrength.set(windStrength))
		{
			isChanged = true;
			markPropertiesChanged(BR.windStrength);
			refreshSkillProperties(Skill.WindSpeed);
		}
	}

	@Bindable
	@Nullable
	@Override
	public Float getRainfall()
	{
		return rainfall.get();
	}

	public final void setRainfall(@Nullable final Float rainfall)
	{
		if(this.rainfall.set(rainfall))
		{
			isChanged = true;
			markPropertiesChanged(BR.rainfall);
			refreshSkillProperties(Skill.Rainfall);
		}
	}

	@Bindable
	@Nullable
	@Override
	public Float getRainfall24()
	{
		return rainfall24.get();
	}

	public final void setRainfall24(@Nullable final Float rainfall24)
	{
		if(this.rainfall24.set(rainfall24))
		{
			isChanged = true;
			markPropertiesChanged(BR.rainfall24);
			refreshSkillProperties(Skill.Rainfall);
		}
	}

	@Bindable
	@Nullable
	@Override
	public Float getEnergy()
	{
		return energy.get();
	}

	public final void setEnergy(@Nullable final Float energy)
	{
		if(this.energy.set(energy))
		{
			isChanged = true;
			markPropertiesChanged(BR.energy);
			refreshSkillProperties(Skill.Energy);
		}
	}

	@Bindable
	@Nullable
	@Override
	public Float getPower()
	{
		return power.get();
	}

	public final void setPower(@Nullable final Float power)
	{
		if(this.power.set(power))
		{
			isChanged = true;
			markPropertiesChanged(BR.power);
			refreshSkillProperties(Skill.Power);
		}
	}

	@Nullable
	@Bindable
	@Override
	public HueMode getHueMode()
	{
		return hueMode.get();
	}

	@Override
	@Bindable
	public boolean getIsHue()
	{
		return this.getHueMode() != null;
	}

	public final void setHueMode(@Nullable final HueMode hueMode)
	{
		// The color ids are queued so that the flush clears the currentColor cache before the
		// views read it.
		if(this.hueMode.set(hueMode))
		{
			isChanged = true;
			markPropertiesChanged(BR.currentColor, BR.color, BR.ambience);
		}
	}

	@Nullable
	public final Integer getColorTemp()
	{
		return this.colorTemp.get();
	}

	public final void setColorTemp(@Nullable final Integer colorTemp)
	{
		// -1 is stored as null, so it counts as unknown. Example: -1 clears the value, and 370
		// stores 370.
		if(this.colorTemp.set(Objects.equals(colorTemp, -1) ? null : colorTemp))
		{
			isChanged = true;
			markPropertiesChanged(BR.currentColor, BR.ambience);
		}
	}

	@Override
	@Bindable
	public boolean getIsHueAmbience()
	{
		final Integer caps = this.getHueCaps();
		// True when bit 0x10 of the caps is set. Example: caps 0x11 gives true, and 0x01 gives
		// false.
		return caps != null && (caps & 0x10) != 0;
	}

	@Override
	@Bindable
	public boolean getIsOpen()
	{
		// An unknown open state reads as false.
		return MiscUtil.GetValueOrDefault(openClose.get(), false);
	}

	public final void setSaturation(@Nullable final Integer saturation)
	{
		if(this.saturation.set(Objects.equals(saturation, -1) ? null : saturation))
		{
			isChanged = true;
			markPropertiesChanged(BR.currentColor, BR.color);
		}
	}

	public final void setHue(@Nullable final Integer hue)
	{
		if(this.hue.set(Objects.equals(hue, -1) ? null : hue))
		{
			isChanged = true;
			markPropertiesChanged(BR.currentColor, BR.color);
		}
	}

	@Nullable
	public final Point getHueXY()
	{
		return this.hueXY.get();
	}

	public final void setHueXY(@Nullable final Point hueXY)
	{
		if(this.hueXY.set(hueXY))
		{
			isChanged = true;
			markPropertiesChanged(BR.currentColor, BR.color);
		}
	}

	@Override
	public final void setCurrentColor(final Point hueXY, @IntRange(from = 1L) final int source)
	{
		// The single | evaluates both set calls, so the mode is also written when the point
		// already changed; || would skip it. The color cache is cleared before the immediate
		// notification, so the views read the new color.
		if(this.hueXY.set(hueXY, source) | this.hueMode.set(HueMode.Color, source))
		{
			isChanged = true;
			currentColor = null;
			notifyPropertiesChanged(BR.currentColor, BR.color);
		}
	}

	@Override
	public final void setCurrentColor(@Nullable final Integer currentColorTemp, @Nullable final Integer currentSaturation, @IntRange(from = 1L) final int source)
	{
		// The first argument is stored in the hue field. All three sets run before the test, and
		// -1 is stored as null.
		final boolean hueChanged = this.hue.set(Objects.equals(currentColorTemp, -1) ? null : currentColorTemp, source),
				satChanged = this.saturation.set(Objects.equals(currentSaturation, -1) ? null : currentSaturation, source),
				modeChanged = this.hueMode.set(HueMode.Color, source);
		if(hueChanged || satChanged || modeChanged)
		{
			isChanged = true;
			currentColor = null;
			notifyPropertiesChanged(BR.currentColor, BR.color);
		}
	}

	@Override
	public final void setCurrentColor(@Nullable final Integer currentColorTemp, @IntRange(from = 1L) final int source)
	{
		// Writes both the temperature and the Ambience mode before testing, so a change in either
		// one clears the cached color.
		final boolean tempChanged = this.colorTemp.set(Objects.equals(currentColorTemp, -1) ? null : currentColorTemp, source),
				modeChanged = this.hueMode.set(HueMode.Ambience, source);
		if(tempChanged || modeChanged)
		{
			isChanged = true;
			currentColor = null;
			notifyPropertiesChanged(BR.currentColor, BR.ambience);
		}
	}

	@Nullable
	public final Integer getHueCaps()
	{
		final int value = this.hueCaps.get();
		// -1 reads as null; the default 0 is returned as 0.
		return value == -1 ? null : value;
	}

	public final void setHueCaps(@Nullable final Integer hueCaps)
	{
		// The derived flags and the color are captured before the change so that afterwards only
		// the ids whose values actually changed are queued. Example: caps going from 0 to 1 flips
		// isHueColor from false to true and queues BR.isHueColor, while isHueAmbience stays false
		// and is not queued.
		final boolean hueColor = getIsHueColor();
		final boolean ambience = getIsHueAmbience();
		final HueColor currentColor = getCurrentColor();
		// Null caps are stored as 0.
		final int hueCapsValue = MiscUtil.GetValueOrDefault(hueCaps, 0);
		if(this.hueCaps.set(hueCapsValue))
		{
			isChanged = true;
			smartLightCaps = null;
			markPropertiesChanged(BR.smartlightCapabilities, BR.colorPresets);
			if(hueColor != getIsHueColor())
				markPropertiesChanged(BR.isHueColor);
			if(ambience != getIsHueAmbience())
				markPropertiesChanged(BR.isHueAmbience);
			if(!Objects.equals(currentColor, getCurrentColor()))
				markPropertiesChanged(BR.currentColor);
		}
	}

	@Bindable
	@NonNull
	@Override
	public SmartlightCapabilities getSmartlightCapabilities()
	{
		// Built from the raw caps and cached until setHueCaps clears it.
		if(smartLightCaps == null)
			smartLightCaps = SensorType.CreateSmartlightCapabilities(this.hueCaps.get());
		return smartLightCaps;
	}

	@Bindable
	@Nullable
	@Override
	public Integer getValve()
	{
		return valve.get();
	}

	public final void setValve(@Nullable final Integer valve)
	{
		if(this.valve.set(valve))
		{
			isChanged = true;
			markPropertiesChanged(BR.valve);
			// The valve reading is shown inside the SetTemperature text, so that text is
			// refreshed.
			refreshSkillProperties(Skill.SetTemperature);
		}
	}

	@Nullable
	@Override
	public Boolean getOpenClose()
	{
		return openClose.get();
	}

	public final void setOpenClose(@Nullable final Boolean openClose)
	{
		if(this.openClose.set(openClose))
		{
			isChanged = true;
			// getIsOpen is derived from this value, so BR.isOpen is queued with it.
			markPropertiesChanged(BR.openClose, BR.isOpen);
			refreshSkillProperties(Skill.DetectOpenClose);
		}
	}

	@Override
	@Bindable
	@Nullable
	public DoorlockState getLockState()
	{
		return lockState.get();
	}

	@Override
	public final void setLockState(final DoorlockState lockState, @IntRange(from = 1L) final int source)
	{
		if(this.lockState.set(lockState, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.lockState);
			notifySkillsChanged(Skill.OpenClose);
		}
	}

	public final void setLockState2(final DoorlockState lockState)
	{
		if(this.lockState.set(lockState))
		{
			isChanged = true;
			// The cached signal strength is dropped at once, so it is read again on the next call.
			signalStrength = null;
			markPropertiesChanged(BR.lockState);
			// DetectOpenClose is refreshed too, since the OpenClose text marks it as covered and
			// its stored entry must then be removed.
			refreshSkillProperties(Skill.OpenClose, Skill.DetectOpenClose);
		}
	}

	@Nullable
	@Bindable
	@Override
	public final Integer getLevel()
	{
		return level.get();
	}

	@Override
	public final void setLevel(@Nullable final Integer level, @IntRange(from = 1L) final int source)
	{
		if(this.level.set(level, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.level);
			notifySkillsChanged(Skill.OnOff, Skill.Dimmer, Skill.UpDown);
		}
	}

	public final void setLevel2(@Nullable final Integer level)
	{
		if(this.level.set(level))
		{
			isChanged = true;
			markPropertiesChanged(BR.level);
			refreshSkillProperties(Skill.OnOff, Skill.Dimmer, Skill.UpDown);
		}
	}

	@Override
	@Bindable
	public boolean getIsHueColor()
	{
		final Integer caps = this.getHueCaps();
		// True when any of bits 1, 2 or 8 is set. Example: 0x0A gives 2 + 8 = 10, which is true;
		// 0x10 gives 0, which is false.
		return caps != null && (caps & 1) + (caps & 2) + (caps & 8) != 0;
	}

	@Nullable
	@Bindable
	@Override
	public Boolean getAutoTemperature()
	{
		return autoTemperature.get();
	}

	@Override
	public final void setAutoTemperature(@Nullable final Boolean autoTemperature, @IntRange(from = 1L) final int source)
	{
		if(this.autoTemperature.set(autoTemperature, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.autoTemperature);
			notifySkillsChanged(Skill.SetTemperature);
		}
	}

	public final void setAutoTemperature2(@Nullable final Boolean autoTemperature)
	{
		if(this.autoTemperature.set(autoTemperature))
		{
			isChanged = true;
			markPropertiesChanged(BR.autoTemperature);
			refreshSkillProperties(Skill.SetTemperature);
		}
	}

	@Override
	@Nullable
	@Bindable
	public final Float getCompensation()
	{
		return this.compensation.get();
	}

	@Override
	public final void setCompensation(final int temperature, @IntRange(from = 1L) final int source)
	{
		// The integer is taken as hundredths. Example: 250 is stored as 2.5.
		if(this.compensation.set(temperature / 100F, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.compensation);
		}
	}

	@Override
	public final void setCompensation(final Float compensation, @IntRange(from = 1L) final int source)
	{
		if(this.compensation.set(compensation, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.compensation);
		}
	}

	public final void setCompensation2(final int temperature)
	{
		if(this.compensation.set(temperature / 100F))
		{
			isChanged = true;
			markPropertiesChanged(BR.compensation);
		}
	}

	@Bindable
	@Nullable
	@Override
	public final Float getSetpoint()
	{
		return setpoint.get();
	}

	@Override
	public final void setSetpoint(final int value, @IntRange(from = 1L) final int source)
	{
		// -1 stays as the -1F marker, which formatSkillValue shows as "-"; other values are
		// hundredths, so 2150 becomes 21.5.
		float temperature = value == -1 ? -1F : value / 100F;
		if(this.setpoint.set(temperature, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.setpoint);
			notifySkillsChanged(Skill.SetTemperature);
		}
	}

	@Override
	public final void setSetpoint(@Nullable final Float setpoint, @IntRange(from = 1L) final int source)
	{
		if(this.setpoint.set(setpoint, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.setpoint);
			notifySkillsChanged(Skill.SetTemperature);
		}
	}

	public final void setSetpoint2(@Nullable final Float setpoint)
	{
		if(this.setpoint.set(setpoint))
		{
			isChanged = true;
			markPropertiesChanged(BR.setpoint);
			refreshSkillProperties(Skill.SetTemperature);
		}
	}

	public final void setSetpoint3(final int value)
	{
		float temperature = value == -1 ? -1F : value / 100F;
		if(this.setpoint.set(temperature))
		{
			isChanged = true;
			markPropertiesChanged(BR.setpoint);
			refreshSkillProperties(Skill.SetTemperature);
		}
	}

	@Bindable
	@Nullable
	@Override
	public Integer getLuxLevel()
	{
		return luxLevel.get();
	}

	public final void setLuxLevel(@Nullable final Integer luxLevel)
	{
		if(this.luxLevel.set(luxLevel))
		{
			isChanged = true;
			markPropertiesChanged(BR.luxLevel);
			refreshSkillProperties(Skill.Luminance);
		}
	}

	@Bindable
	@Nullable
	@Override
	public Boolean getBoost()
	{
		return boost.get();
	}

	@Override
	public final void setBoost(@Nullable final Boolean boost, @IntRange(from = 1L) final int source)
	{
		if(this.boost.set(boost, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.boost);
			notifySkillsChanged(Skill.SetTemperature);
		}
	}

	@Bindable
	@Nullable
	@Override
	public Boolean getAutoTemperatureScheduleEnabled()
	{
		return autoTemperatureScheduleEnabled.get();
	}

	@Override
	public final void setAutoTemperatureScheduleEnabled(@Nullable final Boolean autoTemperatureScheduleEnabled, @IntRange(from = 1L) final int source)
	{
		if(this.autoTemperatureScheduleEnabled.set(autoTemperatureScheduleEnabled, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.autoTemperatureScheduleEnabled);
			notifySkillsChanged(Skill.SetTemperature);
		}
	}

	public final void setAutoTemperatureScheduleEnabled2(@Nullable final Boolean autoTemperatureScheduleEnabled)
	{
		if(this.autoTemperatureScheduleEnabled.set(autoTemperatureScheduleEnabled))
		{
			isChanged = true;
			markPropertiesChanged(BR.autoTemperatureScheduleEnabled);
			refreshSkillProperties(Skill.SetTemperature);
		}
	}

	@Override
	@Bindable
	public final boolean isTamperOk()
	{
		return tamperOk;
	}

	public final void setTamperOk(final boolean tamperOk)
	{
		if(this.tamperOk != tamperOk)
		{
			isChanged = true;
			this.tamperOk = tamperOk;
			// getStatusString shows the sabotage text when this flag is false, so both status ids
			// are queued.
			markPropertiesChanged(BR.tamperOk, BR.statusString, BR.statusInfo);
		}
	}

	@Nullable
	@Bindable
	@Override
	public Float getTemperature()
	{
		return temperature.get();
	}

	public final void setTemperature(@Nullable final Float temperature)
	{
		if(this.temperature.set(temperature))
		{
			isChanged = true;
			markPropertiesChanged(BR.temperature);
			refreshSkillProperties(Skill.Temperature);
		}
	}

	@Override
	@Bindable
	public final int getZone()
	{
		return zone;
	}

	/**
	 * Notifies the views at once instead of queueing.
	 */
	public final void setZone(final int zone)
	{
		if(this.zone != zone)
		{
			this.zone = zone;
			isChanged = true;
			notifyPropertyChanged(BR.zone);
		}
	}

	@Override
	@Bindable
	public final String getBypass()
	{
		return bypass.get();
	}

	@Override
	@Bindable
	public boolean isBypassed()
	{
		// Bypassed when the raw text is exactly "1" or the literal "{WEB_MSG_YES}" placeholder.
		return StringUtil.Equals(bypass.get(), "1") || StringUtil.Equals(bypass.get(), "{WEB_MSG_YES}");
	}

	@Override
	public final void setBypass(final String bypass, @IntRange(from = 1L) final int source)
	{
		if(this.bypass.set(bypass, source))
		{
			isChanged = true;
			notifyPropertiesChanged(BR.bypass, BR.bypassed);
		}
	}

	public final void setBypass2(final String bypass)
	{
		if(this.bypass.set(bypass))
		{
			isChanged = true;
			markPropertiesChanged(BR.bypass, BR.bypassed);
		}
	}

	@Override
	@Bindable
	public final boolean getBypassTamper()
	{
		return bypassTamper.get();
	}

	@Override
	public final void setBypassTamper(final boolean bypassTamper, @IntRange(from = 1L) final int source)
	{
		if(this.bypassTamper.set(bypassTamper, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.bypassTamper);
		}
	}

	public final void setBypassTamper2(final boolean bypassTamper)
	{
		if(this.bypassTamper.set(bypassTamper))
		{
			isChanged = true;
			markPropertiesChanged(BR.bypassTamper);
		}
	}

	@Override
	@Bindable
	public final String getVersion()
	{
		return version.get();
	}

	public final void setVersion(final String version)
	{
		if(this.version.set(version))
		{
			isChanged = true;
			// The parsed firmware is dropped at once. Shutters also queue supportsShutterPercentage
			// and supportsShutterTurn.
			sensorFirmware = null;
			markPropertiesChanged(BR.version, BR.sensorFirmwareVersion);
			if(SensorType.ShutterProperty.isOwnedBy(this))
				markPropertiesChanged(BR.supportsShutterPercentage, BR.supportsShutterTurn);
		}
	}

	@Bindable
	@Nullable
	public SensorFirmwareVersion getSensorFirmware()
	{
		// Parsed once from the raw version text and cached until setVersion or a flush of
		// BR.sensorFirmwareVersion clears it.
		if(sensorFirmware == null)
			sensorFirmware = SensorFirmwareVersion.Parse(version.get());
		return sensorFirmware;
	}

	@Override
	@Bindable
	public boolean getSupportsShutterPercentage()
	{
		final SensorFirmwareVersion fwVersion = getSensorFirmware();
		// False when no firmware could be parsed.
		return fwVersion != null && fwVersion.isNewerOrEquals(SensorData.shutterPercentageVersion);
	}

	@Override
	@Bindable
	public boolean getSupportsShutterTurn()
	{
		final SensorFirmwareVersion fwVersion = getSensorFirmware();
		return fwVersion != null && fwVersion.isNewerOrEquals(SensorData.shutterTurnVersion);
	}

	@Override
	@Bindable
	public boolean getShutterTurnEnabled()
	{
		return shutterTurnEnabled.get();
	}

	public final void setShutterTurnEnabled(final boolean shutterTurnEnabled)
	{
		if(this.shutterTurnEnabled.set(shutterTurnEnabled))
		{
			isChanged = true;
			markPropertiesChanged(BR.shutterTurnEnabled);
		}
	}

	@Override
	@Bindable
	@Nullable
	public TimeSpan getShutterTimeDown()
	{
		// -1F means unknown and reads as null; the stored value is in seconds.
		final float seconds = shutterTimeDown.get();
		return seconds == -1F ? null : TimeSpan.FromSeconds(seconds);
	}

	public final void setShutterTimeDown(final float shutterTimeDown)
	{
		if(this.shutterTimeDown.set(shutterTimeDown))
		{
			isChanged = true;
			markPropertiesChanged(BR.shutterTimeDown);
		}
	}

	@Override
	@Bindable
	@Nullable
	public TimeSpan getShutterTimeUp()
	{
		final float seconds = shutterTimeUp.get();
		return seconds == -1F ? null : TimeSpan.FromSeconds(seconds);
	}

	public final void setShutterTimeUp(final float shutterTimeUp)
	{
		if(this.shutterTimeUp.set(shutterTimeUp))
		{
			isChanged = true;
			markPropertiesChanged(BR.shutterTimeUp);
		}
	}

	@Override
	@Bindable
	@Nullable
	public TimeSpan getShutterTurnTime()
	{
		// Unlike the up and down times, this value is in milliseconds.
		final float milliseconds = shutterTurnTime.get();
		return milliseconds == -1F ? null : TimeSpan.FromMilliseconds(milliseconds);
	}

	public final void setShutterTurnTime(final float shutterTurnTime)
	{
		if(this.shutterTurnTime.set(shutterTurnTime))
		{
			isChanged = true;
			markPropertiesChanged(BR.shutterTurnTime);
		}
	}

	@Override
	@Bindable
	public final String getBattery()
	{
		return battery.get();
	}

	public final void setBattery(final String battery)
	{
		if(this.battery.set(battery))
		{
			isChanged = true;
			markPropertiesChanged(BR.battery);
		}
	}

	@Override
	@Bindable
	public final boolean isBatteryOk()
	{
		return batteryOk;
	}

	public final void setBatteryOk(final boolean batteryOk)
	{
		if(this.batteryOk != batteryOk)
		{
			isChanged = true;
			this.batteryOk = batteryOk;
			markPropertiesChanged(BR.batteryOk);
		}
	}

	@Override
	@Bindable
	@Nullable
	public String getError()
	{
		return error.get();
	}

	@Override
	public void setError(final String error, final int source)
	{
		// The status info is invalidated too, because getStatusInfo appends the error for Gardena
		// sensors.
		if(this.error.set(error, source))
		{
			isChanged = true;
			notifyPropertiesChanged(BR.error, BR.statusInfo);
		}
	}

	public final void setError2(@Nullable final String error)
	{
		if(this.error.set(error))
		{
			isChanged = true;
			markPropertiesChanged(BR.error);
		}
	}

	@Override
	@Bindable
	public final boolean isAlwaysOff()
	{
		return alwaysOff.get();
	}

	@Override
	public final void setAlwaysOff(final boolean alwaysOff, @IntRange(from = 1L) final int source)
	{
		// onOff, status info and aggregation type are notified together at once.
		if(this.alwaysOff.set(alwaysOff, source))
		{
			isChanged = true;
			notifyPropertiesChanged(BR.alwaysOff, BR.onOff, BR.statusInfo, BR.aggregationType);
		}
	}

	public final void setAlwaysOff2(final boolean alwaysOff)
	{
		if(this.alwaysOff.set(alwaysOff))
		{
			isChanged = true;
			// Queuing BR.aggregationType makes the flush clear the cached aggregation type before
			// notifying.
			markPropertiesChanged(BR.alwaysOff, BR.aggregationType);
		}
	}

	public final void setCond(final String cond)
	{
		if(this.cond.set(cond))
		{
			isChanged = true;
			// Both status texts read the cond value, so both are queued.
			markPropertiesChanged(BR.cond, BR.statusInfo, BR.statusString);
		}
	}

	@Override
	@Bindable
	public final String getCond()
	{
		return cond.get();
	}

	@Override
	@Bindable
	public final boolean isConditionOk()
	{
		return conditionOk;
	}

	public final void setConditionOk(final boolean conditionOk)
	{
		if(this.conditionOk != conditionOk)
		{
			isChanged = true;
			this.conditionOk = conditionOk;
			markPropertiesChanged(BR.conditionOk);
		}
	}

	@Override
	@Bindable
	@NonNull
	public String getStatusString()
	{
		if(statusString == null)
		{
			// Checked in this order: out of range (signal strength 0 or below), then sabotage,
			// then the parsed cond, then the error, then "". Example: a signal strength of -1
			// shows the out-of-range text even when a cond is set.
			if(this.getSignalStrength() <= 0)
				statusString = Strings.Get(R.string.sensor_out_of_range);
			else if(!this.isTamperOk())
				statusString = Strings.Get(R.string.sensor_sabotage);
			else
			{
				if(StringUtil.IsNullOrEmpty(this.getCond()))
				{
					if(StringUtil.IsNullOrEmpty(this.getError()))
						statusString = "";
					else
						statusString = this.getError();
				}
				else
					statusString = LanguageAdapter.Parse(this.getCond());
			}
		}
		return statusString;
	}

	@Override
	@Bindable
	@NonNull
	public final String getStatus()
	{
		return MiscUtil.GetValueOrDefault(status.get(), "");
	}

	@Override
	public final void setStatus(final String status, @IntRange(from = 1L) final int source)
	{
		// Only the status info is invalidated; getStatusInfo reads the status on the path for
		// sensors with unknown skills on firmware that is not unified.
		if(this.status.set(status, source))
		{
			isChanged = true;
			notifyPropertiesChanged(BR.status, BR.statusInfo);
		}
	}

	public final void setStatus2(final String status)
	{
		if(this.status.set(status))
		{
			isChanged = true;
			markPropertiesChanged(BR.status, BR.statusString, BR.statusInfo);
		}
	}

	@Override
	@Bindable
	public final boolean isStatusEx()
	{
		return statusEx.get();
	}

	@Override
	public final void setStatusEx(final boolean statusEx, @IntRange(from = 1L) final int source)
	{
		if(this.statusEx.set(statusEx, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.statusEx);
			// The OnOff, Dimmer, SetTemperature, DetectOpenClose and UpDown skills are the ones
			// passed for this flag; the OnOff and Dimmer texts read it directly.
			notifySkillsChanged(Skill.OnOff, Skill.Dimmer, Skill.SetTemperature, Skill.DetectOpenClose, Skill.UpDown);
		}
	}

	public final void setStatusEx2(final boolean statusEx)
	{
		if(this.statusEx.set(statusEx))
		{
			isChanged = true;
			markPropertiesChanged(BR.statusEx);
			refreshSkillProperties(Skill.OnOff, Skill.Dimmer, Skill.SetTemperature, Skill.DetectOpenClose, Skill.UpDown);
		}
	}

	@Override
	@Bindable
	@Nullable
	public Boolean getOverride()
	{
		return override.get();
	}

	@Override
	public void setOverride(final Boolean override, final int source)
	{
		if(this.override.set(override, source))
		{
			isChanged = true;
			notifyPropertyChanged(BR.override);
		}
	}

	public final void setOverride(@Nullable final Boolean override)
	{
		if(this.override.set(override))
		{
			isChanged = true;
			markPropertiesChanged(BR.override);
		}
	}

	@Override
	@Bindable
	public final String getTamper()
	{
		return tamper.get();
	}

	public final void setTamper(final String tamper)
	{
		if(this.tamper.set(tamper))
		{
			isChanged = true;
			markPropertiesChanged(BR.tamper, BR.statusString, BR.statusInfo);
		}
	}

	@Override
	@Bindable
	public final String getRssi()
	{
		return rssi.get();
	}

	public final void setRssi(final String rssi)
	{
		if(this.rssi.set(rssi))
		{
			isChanged = true;
			markPropertiesChanged(BR.rssi, BR.signalStrength, BR.statusString, BR.statusInfo);
		}
	}

	@Override
	@Bindable
	@NonNull
	public final String getName()
	{
		return name;
	}

	public final void setName(final String name)
	{
		// Null becomes "" and whitespace is trimmed. Example: " Kitchen " is stored as "Kitchen".
		final String newName = MiscUtil.GetValueOrDefault(name, "").trim();
		// The displayed name is captured before the change. An immediate notification of BR.displayedName is
		// sent only when the displayed name actually changes; a blank name displays the type
		// instead.
		final String oldName = getDisplayedName();
		if(!StringUtil.Equals(newName, this.name))
		{
			this.name = newName;
			this.isChanged = true;
			displayedName = null;
			if(!StringUtil.Equals(getDisplayedName(), oldName))
				this.notifyPropertiesChanged(BR.name, BR.displayedName);
			else
				this.markPropertiesChanged(BR.name);
		}
	}

	@Override
	@Bindable
	public int getType()
	{
		return type;
	}

	public final void setType(final int type)
	{
		if(this.type != type)
		{
			this.type = type;
			this.isChanged = true;
			// Skills, status texts and aggregation are all reset, and every property is queued via
			// BR._all.
			skills = null;
			statusInfo = null;
			statusString = null;
			aggregationType = null;
			markPropertiesChanged(BR._all);
		}
	}

	@Override
	@Bindable
	@NonNull
	public final String getModel()
	{
		return model;
	}

	@Override
	@Bindable
	public int[] getResponseModes()
	{
		// Returns a copy, so callers cannot change the stored modes.
		final int[] copy = new int[responseModes.length];
		System.arraycopy(responseModes, 0, copy, 0, responseModes.length);
		return copy;
	}

	public final void setResponseModes(int[] responseModes)
	{
		// Rejects null or any length other than 6 with IllegalArgumentException, then copies
		// element by element and queues the id only if some element differed.
		if(responseModes == null || responseModes.length != 6)
			throw new IllegalArgumentException("int[6] required for responsemodes");
		boolean changed = false;
		for(int i = 0; i < this.responseModes.length; ++i)
			if(responseModes[i] != this.responseModes[i])
			{
				this.responseModes[i] = responseModes[i];
				changed = true;
			}
		if(changed)
		{
			isChanged = true;
			markPropertiesChanged(BR.responseModes);
		}
	}

	@Override
	@Bindable
	@NonNull
	public boolean[] getGroups()
	{
		return groups;
	}

	public final void setGroups(@Nullable final boolean[] groups2)
	{
		// A null array or one whose length is not 8 clears the groups; only an actual switch to
		// null counts as a change.
		if(groups2 == null || groups2.length != 8)
		{
			if(groups != null)
			{
				groups = null;
				isChanged = true;
				markPropertiesChanged(BR.groups);
			}
		}
		else
		{
			// The first valid array is copied into a new eight-element array. Later arrays are
			// compared element by element and copied into the stored array in place.
			boolean changed = this.groups == null;
			if(changed == false)
			{
				for(int i = 0; i < groups.length; ++i)
				{
					if(groups2[i] != this.groups[i])
					{
						this.groups[i] = groups2[i];
						changed = true;
					}
				}
			}
			else
				System.arraycopy(groups2, 0, groups = new boolean[8], 0, 8);
			if(changed)
			{
				isChanged = true;
				markPropertiesChanged(BR.groups);
			}
		}
	}

	@Override
	public boolean isGroup(final int id)
	{
		// Accepts indexes 0..7 only and throws IllegalArgumentException otherwise; with no groups
		// stored the answer is false.
		if(id < 0 || id > 7)
			throw new IllegalArgumentException("groupIndex");
		final boolean[] groups = this.groups;
		if(groups != null)
			return groups[id];
		return false;
	}

	public final void applyComputedProperties()
	{
		// The queue is copied and cleared before anything is notified, so ids queued by views
		// during notification wait for the next flush.
		final List<Integer> items = new ArrayList<>(computedProperties);
		computedProperties.clear();
		// A lone BR._all drops every cached derived value. Otherwise only the caches tied to the
		// queued ids are dropped. Caches are cleared before notifying so bound getters recompute
		// them on read.
		if(items.size() == 1 && items.get(0) == BR._all)
		{
			sensorFirmware = null;
			displayedName = null;
			signalStrength = null;
			statusString = null;
			statusInfo = null;
			aggregationType = null;
			currentColor = null;
		}
		else
		{
			if(items.contains(BR.currentColor))
				currentColor = null;
			if(items.contains(BR.sensorFirmwareVersion))
				sensorFirmware = null;
			if(items.contains(BR.displayedName))
				displayedName = null;
			// These three caches are cleared together because getStatusString reads the signal
			// strength and getStatusInfo can fall back to getStatusString.
			if(items.contains(BR.signalStrength) || items.contains(BR.statusString) || items.contains(BR.statusInfo))
			{
				signalStrength = null;
				statusString = null;
				statusInfo = null;
			}
			if(items.contains(BR.aggregationType))
				aggregationType = null;
		}
		final int[] ids = CollectionsUtil.ToArray(items);
		new StringBuilder().append(getDisplayedName()).append(" (").append(getSensorId()).append(") had ")
				.append(ids.length).append(" dependencies: {").append(StringUtil.Join(", ", items)).append("}");
		// Clearing the status caches again inside notifyPropertiesChanged does no harm, since they
		// are already null here.
		notifyPropertiesChanged(ids);
	}

	@Override
	@Bindable
	@NonNull
	public String getDisplayedName()
	{
		// A blank name falls back to the type's name. Cached until BR.displayedName or a full flush clears
		// it.
		if(displayedName == null)
		{
			final String name = getName();
			displayedName = StringUtil.IsNullOrWhitespace(name) ? SensorType.From(type).toString() : name;
		}
		return displayedName;
	}
}
