/*
 * Exposes one group slot of an IPSSGroupAdapter as a bindable object. Name, type and the sensor
 * map come from the adapter; the aggregation type and skills come from looking up those sensors in
 * SensorDataProvider. The constructor fills the caches, and refresh() compares them with the
 * current values and fires a binding notification for each one that changed. Commands are
 * forwarded to the adapter with the 1-based group number index + 1, while reads use the 0-based
 * index. With a null adapter, reads return empty defaults and commands do nothing.
 */
package de.quadato.lupusec.core;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.core.adapter.pssgroup.IPSSGroupAdapter;
import de.quadato.lupusec.core.adapter.pssgroup.IPSSGroupEntry;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.SkillOwner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

class PSSGroup
        extends BaseObservable
        implements IPSSGroup
{
    /**
     * Shared empty result returned by getSkills when the group has no sensors or the provider is
     * not ready.
     */
    private static final ReadOnlyCollection<Skill> EMPTY_SKILLS = ReadOnlyCollection.fromIterable(new ArrayList<>());

    private final int index;
    private final IPSSGroupAdapter adapter;
    private String cachedName;
    private SensorType.Type cachedType;
    private AggregationType cachedAggregationType;
    /**
     * Holds a copy of the sensor map, so later changes inside the adapter's map still show up as
     * differences in refresh.
     */
    private Map<String, String> cachedSensors;

    public PSSGroup(final int index, final IPSSGroupAdapter adapter)
    {
        this.index = index;
        this.adapter = adapter;
        // Each cache must be filled before refresh runs, because refresh calls
        // cachedAggregationType.equals and would fail on a null field.
        cachedType = getType();
        cachedName = getName();
        cachedAggregationType = getAggregationType();
        cachedSensors = new HashMap<>(getSensors());
        refresh();
    }

    public void refresh()
    {
        if(!StringUtil.Equals(cachedName, getName()))
        {
            cachedName = getName();
            notifyPropertyChanged(BR.name);
        }

        if(cachedType != getType())
        {
            cachedType = getType();
            notifyPropertyChanged(BR.type);
        }

        final Map<String, String> newsensors = getSensors();
        if(!CollectionsUtil.CollectionsEqual(newsensors, cachedSensors))
        {
            cachedSensors = new HashMap<>(newsensors);
            notifyPropertyChanged(BR.sensors);
        }

        final AggregationType newaggtype = getAggregationType();
        // The boolean getters below are all derived from cachedAggregationType, so each one is
        // notified together with it.
        if(!(cachedAggregationType.equals(newaggtype)))
        {
            cachedAggregationType = newaggtype;
            notifyPropertyChanged(BR.aggregationType);
            notifyPropertyChanged(BR.isSwitchable);
            notifyPropertyChanged(BR.isTriggerable);
            notifyPropertyChanged(BR.isDimmable);
            notifyPropertyChanged(BR.isShutter);
            notifyPropertyChanged(BR.isSmartLight);
            notifyPropertyChanged(BR.isSmartLightHSV);
            notifyPropertyChanged(BR.isSmartLightCIE);
        }
    }

    public void changeColor(int hue, int saturation)
    {
        if(adapter != null)
            adapter.changeColor(hue, saturation, index + 1);
    }

    public void changeColor(Point point)
    {
        if(adapter != null)
            adapter.changeColor(point, index + 1);
    }

    public void changeColorTemperature(int colorTemperature)
    {
        if(adapter != null)
            adapter.changeColorTemperature(colorTemperature, index + 1);
    }

    public boolean contains(final String sensorId)
    {
        if(!StringUtil.IsNullOrEmpty(sensorId))
        {
            if(adapter != null)
            {
                // Reads the adapter's live sensor map, not cachedSensors, so the answer does not
                // wait for refresh. A null or empty id returns false.
                if(adapter.getGroupSensors(index).containsKey(sensorId))
                    return true;
            }
        }

        return false;
    }

    @Override
    public boolean getIsDimmable()
    {
        // These getters read the cached type, so they reflect the state as of the last refresh,
        // not the adapter's current sensors.
        return cachedAggregationType == AggregationType.Dimmer;
    }

    @Override
    public boolean getIsShutter()
    {
        return cachedAggregationType == AggregationType.Shutter;
    }

    @Override
    public boolean getIsSwitchable()
    {
        return cachedAggregationType == AggregationType.Switch;
    }

    @Override
    public boolean getIsTriggerable()
    {
        return cachedAggregationType == AggregationType.Trigger;
    }

    public static int compareSkills(final Skill skill1, final Skill skill2)
    {
        // Skills are ordered by their string form, giving getSkills a repeatable order.
        return Comparators.StringComparator.compare(skill1.toString(), skill2.toString());
    }

    @SuppressWarnings("EqualsHashCode")
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj instanceof PSSGroup)
        {
            final PSSGroup g = (PSSGroup) obj;
            // Equality rests only on slot index and adapter, so two instances for the same slot
            // are equal whatever their caches hold; hashCode uses the same two fields.
            return index == g.index
                && Objects.equals(adapter, g.adapter);
        }

        return false;
    }

    @UiThread
    public void execute(final int level)
    {
        if(adapter != null)
            adapter.execute(level, index + 1);
    }

    @UiThread
    public void executeFor(final int level, final TimeSpan duration)
    {
        if(adapter != null)
            adapter.executeFor(level, index + 1, duration);
    }

    @UiThread
    public void executePercentage(final int level)
    {
        // Unlike execute, the group number comes first here and the level second.
        if(adapter != null)
            adapter.executePercentage(index + 1, level);
    }

    public void executeStop()
    {
        if(adapter != null)
            adapter.executeStop(index + 1);
    }

    @UiThread
    public void executeTrigger()
    {
        if(adapter != null)
            adapter.executeTrigger(index + 1);
    }

    @Bindable
    @NonNull
    public AggregationType getAggregationType()
    {
        // Only the first key in the map's iteration order decides the base type. If that sensor is
        // missing from the provider, the result is Undefined even when other sensors exist.
        final String[] sensorIds = getSensors().keySet().toArray(new String[0]);

        if(sensorIds.length > 0)
        {
            final SensorData sensor0 = SensorDataProvider.GetSensorById(sensorIds[0]);

            if(sensor0 != null)
            {
                final AggregationType first_aggt = AggregationType.From(sensor0);
                if(first_aggt == AggregationType.SmartLight)
                {
                    // A plain SmartLight group is narrowed by the first other sensor that is
                    // SmartLightCIE or SmartLightHSV. For example, sensors typed SmartLight,
                    // Switch, SmartLightHSV give SmartLightHSV.
                    for(int i = 1; i < sensorIds.length; i++)
                    {
                        final SensorData sensori = SensorDataProvider.GetSensorById(sensorIds[i]);
                        if(sensori != null)
                        {
                            final AggregationType i_aggt = AggregationType.From(sensori);
                            if(i_aggt != first_aggt)
                            {
                                if(i_aggt == AggregationType.SmartLightCIE || i_aggt == AggregationType.SmartLightHSV)
                                    return i_aggt;
                            }
                        }
                    }
                }

                return first_aggt;
            }
        }

        return AggregationType.Undefined;
    }

    @Bindable
    public int getIndex()
    {
        return index;
    }

    public boolean getIsEmpty()
    {
        return adapter == null || adapter.getGroupSensors(index).size() == 0;
    }

    @Bindable
    public boolean getIsSmartLight()
    {
        return (cachedAggregationType == AggregationType.SmartLight) || (cachedAggregationType == AggregationType.SmartLightCIE) || (cachedAggregationType == AggregationType.SmartLightHSV);
    }

    @Bindable
    public boolean getIsSmartLightCIE()
    {
        // A plain SmartLight counts as both CIE and HSV capable; only the opposite specific
        // variant excludes it.
        return (cachedAggregationType == AggregationType.SmartLight) || (cachedAggregationType == AggregationType.SmartLightCIE);
    }

    @Bindable
    public boolean getIsSmartLightHSV()
    {
        return (cachedAggregationType == AggregationType.SmartLight) || (cachedAggregationType == AggregationType.SmartLightHSV);
    }

    @Bindable
    @NonNull
    public String getName()
    {
        if(adapter != null)
            return MiscUtil.GetValueOrDefault(adapter.getGroupname(index), "");
        return "";
    }

    @Bindable
    @NonNull
    public Map<String, String> getSensors()
    {
        if(adapter != null)
            return adapter.getGroupSensors(index);
        return Collections.unmodifiableMap(new HashMap<>());
    }

    @Bindable
    @NonNull
    public ReadOnlyCollection<Skill> getSkills()
    {
        if(getIsEmpty() || !SensorDataProvider.IsReady())
            return EMPTY_SKILLS;

        final List<Skill> skills = new ArrayList<>();
        for(String sid : getSensors().keySet())
        {
            final SkillOwner sod = SensorDataProvider.GetSensorById(sid);
            if(sod != null)
            {
                final SensorProfile sp = sod.getSkills();
                // Each skill is added at most once across all sensors, and OnOff always brings
                // Toggle with it.
                if(!skills.contains(Skill.OnOff) && sp.contains(Skill.OnOff))
                {
                    skills.add(Skill.OnOff);
                    skills.add(Skill.Toggle);
                }
                if(!skills.contains(Skill.UpDown) && sp.contains(Skill.UpDown))
                    skills.add(Skill.UpDown);
                if(!skills.contains(Skill.Dimmer) && sp.contains(Skill.Dimmer))
                    skills.add(Skill.Dimmer);
            }
        }

        //sort skills in a stable manner (same result everytime, after calling this function)
        Collections.sort(skills, PSSGroup::compareSkills);
        return ReadOnlyCollection.fromIterable(skills);
    }

    @Bindable
    @NonNull
    public SensorType.Type getType()
    {
        if(adapter != null)
            return adapter.getGroupType(index);
        return SensorType.Type.Unknown;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public int hashCode()
    {
        return Objects.hash(index, adapter);
    }

    @UiThread
    public void sendAssignments(@NonNull final String sensorId, final boolean[] bits)
    {
        if(adapter != null)
        {
            // Finds the adapter entry for this sensor, sets all eight group flags from bits[0..7],
            // and sends the assignments once. bits must have at least eight elements. Only the
            // first matching entry is changed, and with no match nothing is sent.
            final List<? extends IPSSGroupEntry> list = adapter.getList();
            for(int idx = 0; idx < list.size(); ++idx)
            {
                final IPSSGroupEntry entry = list.get(idx);
                if(entry != null && StringUtil.Equals(entry.getSensorId(), sensorId))
                {
                    entry.setGroup1(bits[0]);
                    entry.setGroup2(bits[1]);
                    entry.setGroup3(bits[2]);
                    entry.setGroup4(bits[3]);
                    entry.setGroup5(bits[4]);
                    entry.setGroup6(bits[5]);
                    entry.setGroup7(bits[6]);
                    entry.setGroup8(bits[7]);
                    adapter.sendGroupAssignments();
                    return;
                }
            }
        }
    }

    @UiThread
    public void sendGroupName(@NonNull final String name)
    {
        if(adapter != null)
        {
            // The name is stored in the adapter before sending, so sendGroupNames sends it with
            // the names of the other groups; null becomes "".
            adapter.setGroupName(index, MiscUtil.GetValueOrDefault(name, ""));
            adapter.sendGroupNames();
        }
    }

    @NonNull
    @Override
    public String toString()
    {
        final String[] sensors;
        // An empty group is printed as "-". Otherwise each sensor is shown by its map value, or by
        // its id when the value is null or empty.
        if(getIsEmpty())
        {
            sensors = new String[] { "-" };
        }
        else
        {
            final List<Map.Entry<String, String>> entries = new ArrayList<>(getSensors().entrySet());
            sensors = new String[entries.size()];
            for(int i = 0; i < sensors.length; i++)
            {
                sensors[i] = StringUtil.IsNullOrEmpty(entries.get(i).getValue()) ? entries.get(i).getKey() : entries.get(i).getValue();
            }
        }

        // The name is padded to 20 characters so that lines for several groups align; slot 0
        // prints as group 1.
        return String.format(
                Locale.ROOT, "%s %d (%sgroup) %s: %s",
                PSSGroup.class.getSimpleName(),
                index + 1,
                getAggregationType(),
                StringUtil.PadRight(getName(), 20),
                StringUtil.Join(", ", sensors));
    }
}
