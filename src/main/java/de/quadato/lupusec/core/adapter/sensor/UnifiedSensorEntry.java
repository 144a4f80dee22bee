/*
 * Holds one sensor's latest readings and capabilities as nullable values or -1 markers, filled
 * through its setters and read through the UnifiedEntry getters. Most setters store the value as
 * given, while setColorTemp, setLevel and setHueCaps convert it on the way in. getSkills works out
 * the sensor's profile each time it is called, from profile, device, cluster and ias_type, by
 * handing the most specific set that is available to SensorDataProvider.GetSkills. Those four
 * fields should therefore be set before skills are asked for. The instance is mutable and does no
 * synchronisation of its own.
 */
package de.quadato.lupusec.core.adapter.sensor;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.SensorProfile;
import de.quadato.lupusec.types.HueMode;

import java.util.Objects;

/**
 * Comprehensive sensor representation
 */
class UnifiedSensorEntry extends SensorEntry implements UnifiedEntry
{
    // temp, setpoint, humidity and CO2
    private String currentAction;
    /**
     * The boxed values from here on stay null until they are set, so null reads as "no value
     * reported". The getters hand them back unchanged.
     */
    private Integer humidity;
    private Integer carbonDioxide;
    private Float temperature;
    private Float setpoint;
    private Boolean auto;
    private Boolean scheduleEnabled;
    private Boolean scheduleOnOff;
    private Boolean override;
    // weather data
    private Integer windStrength;
    private Integer gust;
    private Integer windAngle;
    private Integer noise;
    private Float rainfall;
    private Float rainfall24;
    // general data
    private Integer luxLevel;
    private Integer valve;
    private String error;
    private boolean statusEx;
    // skills
    private int profile = -1;
    private int device = -1;
    /**
     * Kept as the same array passed to setCluster, so later changes to that array change what
     * getSkills sends. When it is non-null, getSkills uses the cluster-aware lookup.
     */
    private int[] cluster;
    /**
     * Null until the first setGroup call, which allocates eight slots.
     */
    private boolean[] groups = null;
    private int consumer_id;
    /**
     * Read only by getSkills, and only when device and cluster are both set. A value of 0 counts
     * as absent.
     */
    private int ias_type;
    private String manu = "";
    private String meta = "";
    // light and actuator state
    private Integer level = null;
    private boolean always_off = false;
    /**
     * -1 marks unset for hue, saturation, cTemp and hueCaps. The getters return this marker as is,
     * so callers must test for it.
     */
    private int hue = -1;
    private int saturation = -1;
    private int cTemp = -1;
    private Boolean onOff = null;
    private Float power = null;
    private Float energy = null;
    private Boolean openClose = null;
    private HueMode hueMode = null;
    private int hueCaps = -1;
    private Point hueXY = null;

    public UnifiedSensorEntry()
    {
    }

    /**
     * Picks a SensorDataProvider.GetSkills overload according to how many identity fields are set.
     * The result goes through MiscUtil.GetValueOrDefault with SensorProfile.Unknown as the
     * default. Example: profile 4 with device -1 calls GetSkills(this, 4) even if cluster is set.
     * Profile 4, device 2, cluster set and ias_type 0 calls GetSkills(this, 4, 2, cluster).
     */
    @NonNull
    @Override
    public SensorProfile getSkills()
    {
        int p = profile;
        if(p == -1)
        {
            return MiscUtil.GetValueOrDefault(SensorDataProvider.GetSkills(this), SensorProfile.Unknown);
        }

        if(device == -1)
        {
            return MiscUtil.GetValueOrDefault(SensorDataProvider.GetSkills(this, p), SensorProfile.Unknown);
        }

        if(cluster != null)
        {
            if(ias_type != 0)
            {
                return MiscUtil.GetValueOrDefault(SensorDataProvider.GetSkills(this, p, device, cluster, ias_type), SensorProfile.Unknown);
            }

            return MiscUtil.GetValueOrDefault(SensorDataProvider.GetSkills(this, p, device, cluster), SensorProfile.Unknown);
        }

        return MiscUtil.GetValueOrDefault(SensorDataProvider.GetSkills(this, p, device), SensorProfile.Unknown);
    }

    @Override
    public Boolean getAutoTemperature()
    {
        return auto;
    }

    @Override
    public Boolean getAutoTemperatureScheduleEnabled()
    {
        return scheduleEnabled;
    }

    @Nullable
    @Override
    public Integer getCarbonDioxide()
    {
        return carbonDioxide;
    }

    @Override
    public int getColorTemp()
    {
        return cTemp;
    }

    @Nullable
    @Override
    public String getCurrentAction()
    {
        return currentAction;
    }

    @Override
    public Float getEnergy()
    {
        return energy;
    }

    @Nullable
    @Override
    public String getError()
    {
        return error;
    }

    @Override
    public boolean isGroup(int idx)
    {
        // An index outside 0..7, or a null array, gives false instead of throwing.
        return groups != null && idx >= 0 && idx < 8 && groups[idx];
    }

    @Nullable
    @Override
    public boolean[] getGroups()
    {
        // Returns the internal array, not a copy, so writes through it change what isGroup
        // reports. It is null until setGroup runs.
        return groups;
    }

    @Nullable
    @Override
    public Integer getGustStrength()
    {
        return gust;
    }

    @Override
    public int getHue()
    {
        return hue;
    }

    @Override
    public int getHueCaps()
    {
        return hueCaps;
    }

    @Override
    @Nullable
    public HueMode getHueMode()
    {
        return hueMode;
    }

    @Override
    @Nullable
    public Point getHueXY()
    {
        return hueXY;
    }

    @Override
    public Integer getHumidity()
    {
        return humidity;
    }

    @Nullable
    @Override
    public Integer getLevel()
    {
        return level;
    }

    @Override
    public Integer getLuxLevel()
    {
        return luxLevel;
    }

    @Nullable
    @Override
    public Integer getNoise()
    {
        return noise;
    }

    @Override
    public Boolean getOnOff()
    {
        return onOff;
    }

    @Override
    public Boolean getOpenClose()
    {
        return openClose;
    }

    @Nullable
    @Override
    public Boolean getOverride()
    {
        return override;
    }

    @Override
    public Float getPower()
    {
        return power;
    }

    @Nullable
    @Override
    public Float getRainfall()
    {
        return rainfall;
    }

    @Nullable
    @Override
    public Float getRainfall24()
    {
        return rainfall24;
    }

    @Override
    public int getSaturation()
    {
        return saturation;
    }

    @Override
    public Boolean getScheduleOnOff()
    {
        return scheduleOnOff;
    }

    @Override
    public Float getSetpoint()
    {
        return setpoint;
    }

    @Override
    public Float getTemperature()
    {
        return temperature;
    }

    @Override
    public Integer getValve()
    {
        return valve;
    }

    @Nullable
    @Override
    public Integer getWindAngle()
    {
        return windAngle;
    }

    @Nullable
    @Override
    public Integer getWindStrength()
    {
        return windStrength;
    }

    @Override
    public boolean isAlwaysOff()
    {
        return always_off;
    }

    @Override
    public boolean isStatusEx()
    {
        return statusEx;
    }

    public void setAutoTemperature(Boolean auto)
    {
        this.auto = auto;
    }

    public void setCarbonDioxide(Integer value)
    {
        carbonDioxide = value;
    }

    public void setCluster(int[] cluster)
    {
        this.cluster = cluster;
    }

    /**
     * -1 is kept as the unset marker. Any other input is mapped linearly, so that 500 gives 2200
     * and 169 gives 6500, and the result is rounded to the nearest hundred.
     */
    public void setColorTemp(int kelvin)
    {
        if(kelvin == -1)
        {
            cTemp = -1;
        }
        else
        {
            // Trace for 153: (500 - 153) * 4300 / 331 is about 4507.9, plus 2200 is 6707.9,
            // divided by 100 is 67.08, which rounds to 67, times 100 gives 6700. Inputs above 500
            // give values below 2200, and nothing clamps the result.
            cTemp = Math.round((2200 + ((500 - kelvin) * 4300f / 331f)) / 100) * 100;
        }
    }

    public void setCurrentAction(String value)
    {
        currentAction = value;
    }

    public void setAlwaysOff(boolean value)
    {
        always_off = value;
    }

    public void setGroup(int idx, boolean value)
    {
        // The array is allocated before the range check, so even an out-of-range index leaves
        // getGroups non-null with every slot false.
        if(groups == null)
        {
            groups = new boolean[8];
        }

        // Out-of-range indices are ignored silently.
        if(idx >= 0 && idx < 8)
        {
            groups[idx] = value;
        }
    }

    public void setHue(int value)
    {
        hue = value;
    }

    public void setHueXY(@Nullable Point xy)
    {
        hueXY = xy;
    }

    public void setHumidity(Integer value)
    {
        humidity = value;
    }

    public void setIasType(int value)
    {
        ias_type = value;
    }

    public void setLevel(Integer value)
    {
        // -1 is turned into null so that both unset forms read the same. A null argument stays
        // null, because Objects.equals needs no unboxing.
        level = Objects.equals(value, -1) ? null : value;
    }

    public void setLuxLevel(Integer value)
    {
        luxLevel = value;
    }

    public void setNoise(Integer value)
    {
        noise = value;
    }

    public void setOnOff(Boolean value)
    {
        onOff = value;
    }

    public void setOpenClose(Boolean value)
    {
        openClose = value;
    }

    public void setOverride(Boolean value)
    {
        override = value;
    }

    public void setPower(Float value)
    {
        power = value;
    }

    public void setProfile(int value)
    {
        profile = value;
    }

    public void setRainfall(Float value)
    {
        rainfall = value;
    }

    public void setRainfall24(Float value)
    {
        rainfall24 = value;
    }

    public void setSaturation(int value)
    {
        saturation = value;
    }

    public void setStatusEx(boolean value)
    {
        statusEx = value;
    }

    public void setScheduleOnOff(Boolean value)
    {
        scheduleOnOff = value;
    }

    public void setSetpoint(Float value)
    {
        setpoint = value;
    }

    public void setTemperature(Float value)
    {
        temperature = value;
    }

    public void setValve(Integer value)
    {
        valve = value;
    }

    public void setWindAngle(Integer value)
    {
        windAngle = value;
    }

    public void setWindStrength(Integer value)
    {
        windStrength = value;
    }

    public void setDevice(int dev)
    {
        device = dev;
    }

    public void setEnergy(Float val)
    {
        energy = val;
    }

    public void setError(String u)
    {
        error = u;
    }

    public void setGustStrength(Integer strength)
    {
        gust = strength;
    }

    public void setHueCaps(Integer caps)
    {
        // The value goes through MiscUtil.GetValueOrDefault with -1 as the default, which matches
        // the field's initial marker.
        hueCaps = MiscUtil.GetValueOrDefault(caps, -1);
    }

    public void setHueMode(@Nullable HueMode hueMode)
    {
        this.hueMode = hueMode;
    }
}
