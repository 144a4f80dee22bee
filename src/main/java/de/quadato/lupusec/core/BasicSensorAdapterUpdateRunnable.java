/*
 * Merges two records that share a sensor id into a SensorData object when run is called: one
 * record comes from the sensor adapter and an optional one from the PSS adapter. Fixed descriptive
 * fields come only from the sensor-adapter entry. Each changing attribute is chosen by a pick
 * method that visits the sensor entry first and then the PSS entry, and prefers whichever source
 * has the later time. The status text is merged token by token, so the newer record's tokens
 * replace the older record's tokens and drop their opposites. After the picks, run lets several
 * PSS values override the picked ones whenever they differ, and the static pick methods share no
 * state.
 */
package de.quadato.lupusec.core;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.OrderedHashMap;
import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.common.threading.Runnable;
import de.quadato.common.types.ISensor;
import de.quadato.common.types.TimeOwner;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.pss.IPSSAdapter;
import de.quadato.lupusec.core.adapter.pss.IPSSEntry;
import de.quadato.lupusec.core.adapter.pss.IPSSEntry_3_1Q;
import de.quadato.lupusec.core.adapter.pss.IPSSEntry_3_2G;
import de.quadato.lupusec.core.adapter.sensor.ISensorAdapter;
import de.quadato.lupusec.core.adapter.sensor.ISensorEntry_2_18_N;
import de.quadato.lupusec.core.adapter.sensor.ISensorEntry_3_1Q;
import de.quadato.lupusec.core.adapter.sensor.ISensorEntry_3_2G;
import de.quadato.lupusec.core.adapter.sensor.ISensorEntry_3_3A;
import de.quadato.lupusec.core.adapter.sensor.SensorReader;
import de.quadato.lupusec.core.adapter.sensor.UnifiedEntry;
import de.quadato.lupusec.types.DoorlockState;
import de.quadato.lupusec.types.HueMode;
import de.quadato.lupusec.types.SensorType;

import java.util.Map;
import java.util.Objects;

/**
 * Holds only the two adapters; each run call looks both records up again and writes into the
 * SensorData it is given.
 */
class BasicSensorAdapterUpdateRunnable implements Runnable<SensorData>
{
    /**
     * Source of the main entry; run calls getEntryById on it without a null check, so it must be
     * set.
     */
    public final ISensorAdapter sensorAdapter;
    /**
     * May be null; run then treats the PSS record as absent, so only the sensor-adapter entry
     * feeds the picks.
     */
    public final IPSSAdapter pssAdapter;

    public BasicSensorAdapterUpdateRunnable(final ISensorAdapter sensorAdapter, final IPSSAdapter pssAdapter)
    {
        this.sensorAdapter = sensorAdapter;
        this.pssAdapter = pssAdapter;
    }

    @NonNull
    public static String buildStatusText(final ISensorEntry mainSensor, final IPSSEntry optionalPss)
    {
        String[] leftStatus;
        String[] rightStatus;

        // Collects the merged tokens by key; the joined output follows the order of this map's
        // values.
        final Map<String, String> rs = new OrderedHashMap<>();

        // The newer record supplies the right-hand tokens, which win key clashes, and the older
        // record, if present, supplies the left-hand tokens. When both are null there is nothing
        // to merge and the result is the empty string.
        final ISensor newerStatusSource = pickNewerSensor(mainSensor, optionalPss);
        if (newerStatusSource == null)
        {
            return "";
        }
        else if (newerStatusSource == mainSensor)
        {
            // Reached when the main record is strictly newer or there is no PSS record; a missing
            // PSS record leaves leftStatus null, so only the main tokens are used.
            leftStatus = optionalPss != null ? SensorType.SplitStatusString(optionalPss.getStatus()) : null;
            rightStatus = SensorType.SplitStatusString(mainSensor.getStatus());
        }
        else
        {
            // Reached when the PSS record is newer or exactly as new, since ties favour it; the
            // main record may be null here.
            leftStatus = mainSensor != null ? SensorType.SplitStatusString(mainSensor.getStatus()) : null;
            rightStatus = SensorType.SplitStatusString(optionalPss.getStatus());
        }
        if (leftStatus != null)
        {
            // First, store all of left
            for (final String status : leftStatus)
            {
                // Each token is keyed by what StringUtil.Intermediate extracts between the braces,
                // so a later token with the same key replaces an earlier one.
                rs.put(StringUtil.Intermediate(status, "{", "}"), status);
            }
            // Then put all of right, checking for opposite status complements where necessary
            for (final String status : rightStatus)
            {
                final String statusKey = StringUtil.Intermediate(status, "{", "}");
                // The newer token overwrites any older token under the same key, and then its
                // opposite key is removed. For example, an older token keyed WEB_MSG_DC_OPEN and a
                // newer one keyed WEB_MSG_DC_CLOSE leave only the CLOSE token.
                rs.put(statusKey, status);
                // Remove the opposite status, if present
                final String oppositeStatus = oppositeStatus(statusKey);
                if (oppositeStatus != null)
                {
                    rs.remove(oppositeStatus);
                }
            }
        }
        else
        {
            // Just simply push rightStatus
            for (final String status : rightStatus)
            {
                rs.put(StringUtil.Intermediate(status, "{", "}"), status);
            }
        }
        // The surviving tokens are joined with single spaces into one status line.
        return StringUtil.Join(" ", rs.values().toArray(new String[0]));
    }

    @Nullable
    public static Boolean pickAutoTemperature(final ISensorEntry sensor, final IPSSEntry pss)
    {
        // Every pick method follows this scheme. The array order makes the sensor entry the first
        // source visited and the PSS entry the second. A timed source wins if its time is strictly
        // later than the best so far, which starts at 0, or if the result is still null and the
        // source has a value. An untimed source only fills a result that is still empty.
        Boolean rsAutoTemperature = null;
        long newestAutoTempTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            final Boolean autoTemperature = SensorReader.GetAutoTemperature(s);
            if (s instanceof TimeOwner)
            {
                // Example: a sensor at time 100 holding true, then a PSS entry at time 200 holding
                // null. The first pass stores true, and then 200 > 100 replaces it with null, so a
                // newer source without a value clears an older one. On equal times the sensor's
                // value stays unless it was null.
                if (((TimeOwner)s).getTime() > newestAutoTempTime || (rsAutoTemperature == null && autoTemperature != null))
                {
                    rsAutoTemperature = autoTemperature;
                    newestAutoTempTime = ((TimeOwner)s).getTime();
                }
            }
            else if (rsAutoTemperature == null)
            {
                rsAutoTemperature = autoTemperature;
            }
        }
        return rsAutoTemperature;
    }

    @Nullable
    public static Integer pickColorTemp(final ISensorEntry sensor, final IPSSEntry pss)
    {
        Integer rsColorTemp = null;
        long newestColorTempTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            // Only PSS entries carry a colour temperature, so the sensor entry always yields null
            // here. A later-timed sensor therefore only raises the time bar, and the PSS value is
            // still taken through the null fallback. Untimed sources are skipped entirely.
            final Integer colorTemp = s instanceof IPSSEntry ? ((IPSSEntry)s).getColorTemp() : null;
            if (s instanceof TimeOwner)
            {
                // -1 counts as no value: a result of -1 may be replaced by any non-null colour
                // temperature, including another -1.
                if (((TimeOwner)s).getTime() > newestColorTempTime || ((rsColorTemp == null || rsColorTemp.equals(-1)) && colorTemp != null))
                {
                    rsColorTemp = colorTemp;
                    newestColorTempTime = ((TimeOwner)s).getTime();
                }
            }
        }
        // -1 is turned into null for callers, so a PSS colour temperature of -1 yields null.
        return !Objects.equals(rsColorTemp, -1) ? rsColorTemp : null;
    }

    @Nullable
    public static Integer pickHue(final ISensorEntry sensor, final IPSSEntry pss)
    {
        Integer rsHue = null;
        long newestHueTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            final Integer hue = s instanceof IPSSEntry ? ((IPSSEntry)s).getHue() : null;
            if (s instanceof TimeOwner)
            {
                // Unlike colour temperature, this fallback also refuses -1, so -1 can only be
                // stored through a strictly later time; the return then turns it into null.
                if (((TimeOwner)s).getTime() > newestHueTime || ((rsHue == null || rsHue.equals(-1)) && hue != null && hue != -1))
                {
                    rsHue = hue;
                    newestHueTime = ((TimeOwner)s).getTime();
                }
            }
        }
        return !Objects.equals(rsHue, -1) ? rsHue : null;
    }

    // Hue "caps" attribute
    @Nullable
    public static Integer pickHueCaps(final ISensorEntry sensor, final IPSSEntry pss)
    {
        Integer rsHueCaps = null;
        long newestHueCapsTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            final Integer hueCaps = SensorReader.GetHueCaps(s);
            if (s instanceof TimeOwner)
            {
                // && binds tighter than ||, so the fallback reads "(result empty or -1) and value
                // non-null". The return does not map -1 to null, so callers can receive -1.
                if (((TimeOwner)s).getTime() > newestHueCapsTime || (rsHueCaps == null || rsHueCaps.equals(-1)) && hueCaps != null)
                {
                    rsHueCaps = hueCaps;
                    newestHueCapsTime = ((TimeOwner)s).getTime();
                }
            }
            else if (rsHueCaps == null || rsHueCaps.equals(-1))
            {
                // An untimed source fills a result that is empty or -1, even when its own value is
                // null.
                rsHueCaps = hueCaps;
            }
        }
        return rsHueCaps;
    }

    @Nullable
    public static HueMode pickHueMode(final ISensorEntry sensor, final IPSSEntry pss)
    {
        // run calls this only when the PSS entry did not write a differing hue mode of its own.
        HueMode rsHueMode = null;
        long newestHueModeTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            final HueMode hueMode = SensorReader.GetHueMode(s);
            if (s instanceof TimeOwner)
            {
                if (((TimeOwner)s).getTime() > newestHueModeTime || (rsHueMode == null && hueMode != null))
                {
                    rsHueMode = hueMode;
                    newestHueModeTime = ((TimeOwner)s).getTime();
                }
            }
            else if (rsHueMode == null)
            {
                rsHueMode = hueMode;
            }
        }
        return rsHueMode;
    }

    @Nullable
    public static Point pickHueXY(final ISensorEntry sensor, final IPSSEntry pss)
    {
        Point rsHueXY = null;
        long newestHueXYTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            // Only IPSSEntry_3_1Q entries carry a point. Untimed sources are skipped, so when
            // neither source is timed the result is null.
            final Point hueXY = s instanceof IPSSEntry_3_1Q ? ((IPSSEntry_3_1Q)s).getHueXY() : null;
            if (s instanceof TimeOwner)
            {
                if (((TimeOwner)s).getTime() > newestHueXYTime || (rsHueXY == null && hueXY != null))
                {
                    rsHueXY = hueXY;
                    newestHueXYTime = ((TimeOwner)s).getTime();
                }
            }
        }
        return rsHueXY;
    }

    @Nullable
    public static Integer pickLevel(final ISensorEntry sensor, final IPSSEntry pss)
    {
        // run later overrides this with the PSS level whenever the two differ.
        Integer rsLevel = null;
        long newestLevelTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            final Integer level = SensorReader.GetLevel(s);
            if (s instanceof TimeOwner)
            {
                if (((TimeOwner)s).getTime() > newestLevelTime || (rsLevel == null && level != null))
                {
                    rsLevel = level;
                    newestLevelTime = ((TimeOwner)s).getTime();
                }
            }
            else if (rsLevel == null)
            {
                rsLevel = level;
            }
        }
        return rsLevel;
    }

    @Nullable
    public static DoorlockState pickLockState(final ISensorEntry sensor, final IPSSEntry pss)
    {
        // The result replaces the lock state that run copied earlier from an ISensorEntry_2_18_N
        // entry.
        DoorlockState rsLockState = null;
        long newestlockStateTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            final DoorlockState lockState = SensorReader.GetLockstate(s);
            if (s instanceof TimeOwner)
            {
                if (((TimeOwner)s).getTime() > newestlockStateTime || (rsLockState == null && lockState != null))
                {
                    rsLockState = lockState;
                    newestlockStateTime = ((TimeOwner)s).getTime();
                }
            }
            else if (rsLockState == null)
            {
                rsLockState = lockState;
            }
        }
        return rsLockState;
    }

    @Nullable
    public static Boolean pickOnOff(final ISensorEntry sensor, final IPSSEntry pss)
    {
        // Starts at FALSE rather than null, so the null fallbacks only fire after a later timed
        // source has stored null. When no source is timed, the result stays FALSE.
        Boolean rsPressed = Boolean.FALSE;
        long newestPressedTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            final Boolean pressed = SensorReader.GetOnOff(s);
            if (s instanceof TimeOwner)
            {
                if (((TimeOwner)s).getTime() > newestPressedTime || (rsPressed == null && pressed != null))
                {
                    rsPressed = pressed;
                    newestPressedTime = ((TimeOwner)s).getTime();
                }
            }
            else if (rsPressed == null)
            {
                rsPressed = pressed;
            }
        }
        return rsPressed;
    }

    @Nullable
    public static Boolean pickOpenClose(final ISensorEntry sensor, final IPSSEntry pss)
    {
        Boolean rsOpen = null;
        long newestOpenTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            final Boolean open = SensorReader.GetOpenClose(s);
            if (s instanceof TimeOwner)
            {
                if (((TimeOwner)s).getTime() > newestOpenTime || (rsOpen == null && open != null))
                {
                    rsOpen = open;
                    newestOpenTime = ((TimeOwner)s).getTime();
                }
            }
            else if (rsOpen == null)
            {
                rsOpen = open;
            }
        }
        return rsOpen;
    }

    @Nullable
    public static Integer pickSaturation(final ISensorEntry sensor, final IPSSEntry pss)
    {
        Integer rsSaturation = null;
        long newestSaturationTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            // Follows the same -1 rules as pickHue: the fallback skips -1, and the return turns -1
            // into null.
            final Integer saturation = s instanceof IPSSEntry ? ((IPSSEntry)s).getSaturation() : null;
            if (s instanceof TimeOwner)
            {
                if (((TimeOwner)s).getTime() > newestSaturationTime || ((rsSaturation == null || rsSaturation.equals(-1)) && saturation != null && saturation != -1))
                {
                    rsSaturation = saturation;
                    newestSaturationTime = ((TimeOwner)s).getTime();
                }
            }
        }
        return !Objects.equals(rsSaturation, -1) ? rsSaturation : null;
    }

    @Nullable
    public static Boolean pickScheduleOnOff(final ISensorEntry sensor, final IPSSEntry pss)
    {
        // Starts at FALSE like pickOnOff, so the result stays FALSE unless a later timed source
        // replaces it, possibly with null.
        Boolean rsScheduleOn = Boolean.FALSE;
        long newestScheduleOnTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            final Boolean scheduleOn = SensorReader.GetScheduleOnOff(s);
            if (s instanceof TimeOwner)
            {
                if (((TimeOwner)s).getTime() > newestScheduleOnTime || (rsScheduleOn == null && scheduleOn != null))
                {
                    rsScheduleOn = scheduleOn;
                    newestScheduleOnTime = ((TimeOwner)s).getTime();
                }
            }
            else if (rsScheduleOn == null)
            {
                rsScheduleOn = scheduleOn;
            }
        }
        return rsScheduleOn;
    }

    @Nullable
    public static Float pickSetpoint(final ISensorEntry sensor, final IPSSEntry pss)
    {
        Float rsSetpoint = null;
        long newestSetpointTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            final Float setpoint = SensorReader.GetSetpoint(s);
            if (s instanceof TimeOwner)
            {
                if (((TimeOwner)s).getTime() > newestSetpointTime || (rsSetpoint == null && setpoint != null))
                {
                    rsSetpoint = setpoint;
                    newestSetpointTime = ((TimeOwner)s).getTime();
                }
            }
            else if (rsSetpoint == null)
            {
                rsSetpoint = setpoint;
            }
        }
        return rsSetpoint;
    }

    // "shutterTurnEnabled" attribute
    public static boolean pickShutterTurnEnabled(final ISensorEntry sensor, final IPSSEntry pss)
    {
        Boolean rsShutterTurnEnabled = null;
        long newestShutterTurnEnabledTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            final Boolean shutterTurnEnabled = SensorReader.GetShutterTurnEnabled(s);
            if (s instanceof TimeOwner)
            {
                if (((TimeOwner)s).getTime() > newestShutterTurnEnabledTime || (rsShutterTurnEnabled == null && shutterTurnEnabled != null))
                {
                    rsShutterTurnEnabled = shutterTurnEnabled;
                    newestShutterTurnEnabledTime = ((TimeOwner)s).getTime();
                }
            }
            else if (rsShutterTurnEnabled == null)
            {
                rsShutterTurnEnabled = shutterTurnEnabled;
            }
        }
        // A null result, whether because no source had a value or because the later one held null,
        // becomes false, so the return is never null.
        return MiscUtil.GetValueOrDefault(rsShutterTurnEnabled, Boolean.FALSE).booleanValue();
    }

    public static boolean pickStatusEx(final ISensorEntry sensor, final IPSSEntry pss)
    {
        boolean rsStatusEx = false;
        long newestStatusExTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            // An entry of neither type counts as false.
            final boolean statusEx = s instanceof IPSSEntry ? ((IPSSEntry)s).isStatusEx() : s instanceof ISensorEntry ? ((ISensorEntry)s).isStatusEx() : false;
            if (s instanceof TimeOwner)
            {
                // There is no null fallback and no untimed branch: only a strictly later timed
                // source sets the result. With no timed source, or with all times at 0, the result
                // is false. On equal times the sensor's value stays.
                if (((TimeOwner)s).getTime() > newestStatusExTime)
                {
                    rsStatusEx = statusEx;
                    newestStatusExTime = ((TimeOwner)s).getTime();
                }
            }
        }
        return rsStatusEx;
    }

    @Nullable
    public static Float pickTemperature(final ISensorEntry sensor, final IPSSEntry pss)
    {
        Float rsTemperature = null;
        long newestTemperatureTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            final Float temperature = SensorReader.GetTemperature(s);
            if (s instanceof TimeOwner)
            {
                if (((TimeOwner)s).getTime() > newestTemperatureTime || (rsTemperature == null && temperature != null))
                {
                    rsTemperature = temperature;
                    newestTemperatureTime = ((TimeOwner)s).getTime();
                }
            }
            else if (rsTemperature == null)
            {
                rsTemperature = temperature;
            }
        }
        return rsTemperature;
    }

    @Nullable
    public static Integer pickValve(final ISensorEntry sensor, final IPSSEntry pss)
    {
        Integer rsValve = null;
        long newestValveTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            final Integer valve = SensorReader.GetValve(s);
            if (s instanceof TimeOwner)
            {
                if (((TimeOwner)s).getTime() > newestValveTime || (rsValve == null && valve != null))
                {
                    rsValve = valve;
                    newestValveTime = ((TimeOwner)s).getTime();
                }
            }
            else if (rsValve == null)
            {
                rsValve = valve;
            }
        }
        return rsValve;
    }

    @Nullable
    public static ISensor pickNewerSensor(@Nullable final ISensorEntry entryL, @Nullable final IPSSEntry entryR)
    {
        if (entryL == null)
        {
            return entryR;
        }
        else if (entryR == null)
        {
            return entryL;
        }
        else
        {
            // Ties go to the PSS entry, so two records both at time 100 return entryR. This
            // differs from the pick methods, which keep the first-visited sensor value on equal
            // times when it is non-null.
            return entryL.getTime() <= entryR.getTime() ? entryR : entryL;
        }
    }

    @Nullable
    public static String oppositeStatus(@NonNull final String status)
    {
        // Five pairs, each mapped in both directions; buildStatusText uses this to drop the older
        // counterpart of a newer token.
        switch (status)
        {
            case "WEB_MSG_STRONG":
            {
                return "WEB_MSG_NA";
            }
            case "WEB_MSG_NA":
            {
                return "WEB_MSG_STRONG";
            }
            case "WEB_MSG_PSS_ON":
            {
                return "WEB_MSG_PSS_OFF";
            }
            case "WEB_MSG_DIMMER_ON":
            {
                return "WEB_MSG_DIMMER_OFF";
            }
            case "WEB_MSG_DC_CLOSE":
            {
                return "WEB_MSG_DC_OPEN";
            }
            case "WEB_MSG_DC_OPEN":
            {
                return "WEB_MSG_DC_CLOSE";
            }
            case "WEB_MSG_PSS_OFF":
            {
                return "WEB_MSG_PSS_ON";
            }
            case "WEB_MSG_DIMMER_OFF":
            {
                return "WEB_MSG_DIMMER_ON";
            }
            case "WEB_MSG_TRV_MANUAL":
            {
                return "WEB_MSG_TRV_AUTO";
            }
            case "WEB_MSG_TRV_AUTO":
            {
                return "WEB_MSG_TRV_MANUAL";
            }
        }

        // Any other key has no opposite, so buildStatusText removes nothing for it.
        return null;
    }

    @Override
    public void run(final SensorData sensor)
    {
        // A null argument is ignored and nothing is written.
        if (sensor != null)
        {
            // Both records are looked up with the same sensor id; entryR stays null when there is
            // no PSS adapter.
            final ISensorEntry entryL = this.sensorAdapter.getEntryById(sensor.getSensorId());
            IPSSEntry entryR = pssAdapter == null ? null : pssAdapter.getEntryById(sensor.getSensorId());

            // Pull data from entryL, copy what's appropriate over to SensorData
            boolean entryLLackesHueCaps = true;
            // entryLLackesHueCaps is cleared only for an ISensorEntry_3_3A entry. In that case its
            // hue caps are taken as they are and pickHueCaps is skipped.
            if (entryL != null)
            {
                // Identity, radio and health fields come only from the sensor entry; without one,
                // these setters are not called at all.
                sensor.setArea(entryL.getArea());
                sensor.setZone(entryL.getZone());
                sensor.setType(entryL.getType());
                sensor.setName(entryL.getName());
                sensor.setVersion(entryL.getVersion());
                sensor.setRssi(entryL.getRssi());
                sensor.setAlarmStatus(entryL.getAlarmStatus());
                sensor.setBattery(entryL.getBattery());
                sensor.setBypass2(entryL.getBypass());
                sensor.setTamper(entryL.getTamper());
                sensor.setBypassTamper2(entryL.getBypassTamper());
                sensor.setCond(entryL.getCond());
                sensor.setConditionOk(entryL.isConditionOk());
                sensor.setBatteryOk(entryL.isBatteryOk());
                sensor.setTamperOk(entryL.isTamperOk());
                sensor.setResponseModes(entryL.getResponseModes());
                if (entryL instanceof ISensorEntry_2_18_N){
                    // This lock state is provisional, because pickLockState sets it again further
                    // down.
                    sensor.setLockState2(((ISensorEntry_2_18_N) entryL).getLockState());
                }
                if (entryL instanceof ISensorEntry_3_1Q)
                {
                    sensor.setVolume4(((ISensorEntry_3_1Q)entryL).getVolume());
                    sensor.setPlaystate(((ISensorEntry_3_1Q)entryL).getPlaystate());
                }
                if (entryL instanceof ISensorEntry_3_2G)
                {
                    // Both this value and the UnifiedEntry one are followed by
                    // pickShutterTurnEnabled further down, which sets the value again.
                    sensor.setShutterTurnEnabled(((ISensorEntry_3_2G)entryL).getShutterTurnEnabled());
                }
                if (entryL instanceof ISensorEntry_3_3A)
                {
                    sensor.setHueCaps(((ISensorEntry_3_3A)entryL).getHueCaps());
                    entryLLackesHueCaps = false;
                }
                if (entryL instanceof UnifiedEntry)
                {
                    final UnifiedEntry ue = (UnifiedEntry)entryL;
                    sensor.setShutterTurnEnabled(ue.getShutterTurnEnabled());
                    sensor.setGroups(ue.getGroups());

                    // Environmental readings exist only on UnifiedEntry; other entry types leave
                    // these SensorData fields untouched.
                    sensor.setHumidity(ue.getHumidity());
                    sensor.setPower(ue.getPower());
                    sensor.setEnergy(ue.getEnergy());
                    sensor.setLuxLevel(ue.getLuxLevel());
                    sensor.setWindStrength(ue.getWindStrength());
                    sensor.setWindAngle(ue.getWindAngle());
                    sensor.setGustStrength(ue.getGustStrength());
                    sensor.setCarbonDioxide(ue.getCarbonDioxide());
                    sensor.setRainfall(ue.getRainfall());
                    sensor.setRainfall24(ue.getRainfall24());
                    sensor.setNoise(ue.getNoise());
                    sensor.setWindAngle(ue.getWindAngle());
                    sensor.setGustStrength(ue.getGustStrength());
                    sensor.setCurrentAction2(ue.getCurrentAction());
                    sensor.setError2(ue.getError());
                    sensor.setOverride(ue.getOverride());
                }
            }

            if (entryLLackesHueCaps)
            {
                // Falls back to the time-based pick, which may return -1 or null.
                sensor.setHueCaps(pickHueCaps(entryL, entryR));
            }

            // Built from both records before the attribute picks; it does not depend on them.
            sensor.setStatus2(buildStatusText(entryL, entryR));

            // Each setter receives the time-based pick from both records; some of these values are
            // replaced by the PSS block below.
            sensor.setOpenClose(pickOpenClose(entryL, entryR));
            sensor.setLevel2(pickLevel(entryL, entryR));
            sensor.setAlwaysOff2(pickAlwaysOff(entryL, entryR));
            sensor.setStatusEx2(pickStatusEx(entryL, entryR));
            sensor.setOnOff2(pickOnOff(entryL, entryR));
            sensor.setScheduleOnOff(pickScheduleOnOff(entryL, entryR));
            sensor.setHue(pickHue(entryL, entryR));
            sensor.setSaturation(pickSaturation(entryL, entryR));
            sensor.setHueXY(pickHueXY(entryL, entryR));
            sensor.setColorTemp(pickColorTemp(entryL, entryR));
            sensor.setSetpoint2(pickSetpoint(entryL, entryR));
            sensor.setTemperature(pickTemperature(entryL, entryR));
            sensor.setAutoTemperature2(pickAutoTemperature(entryL, entryR));
            sensor.setValve(pickValve(entryL, entryR));
            sensor.setLockState2(pickLockState(entryL, entryR));
            sensor.setShutterTurnEnabled(pickShutterTurnEnabled(entryL, entryR));

            boolean hueModeSet = false;

            // Whenever a PSS entry exists, its alwaysOff, statusEx and level are written when they
            // differ from the current values, so for these three the PSS value wins regardless of
            // timestamps. Example: a newer sensor entry gives a picked level of 5 and the PSS
            // level is 3, so setLevel2 is called with 3.
            if (entryR != null)
            {
                if (!Objects.equals(sensor.isAlwaysOff(), entryR.isAlwaysOff()))
                {
                    sensor.setAlwaysOff2(entryR.isAlwaysOff());
                }
                if (!Objects.equals(sensor.isStatusEx(), entryR.isStatusEx()))
                {
                    sensor.setStatusEx2(entryR.isStatusEx());
                }
                if (!Objects.equals(sensor.getLevel(), entryR.getLevel()))
                {
                    sensor.setLevel2(entryR.getLevel());
                }
                // Only IPSSEntry_3_2G PSS entries override shutterTurnEnabled, and only when it
                // differs.
                if (entryR instanceof IPSSEntry_3_2G && !Objects.equals(sensor.getShutterTurnEnabled(), ((IPSSEntry_3_2G)entryR).getShutterTurnEnabled()))
                {
                    sensor.setShutterTurnEnabled(((IPSSEntry_3_2G)entryR).getShutterTurnEnabled());
                }
                if (entryR instanceof IPSSEntry_3_1Q)
                {
                    // hueModeSet ends true only when the PSS hue mode differs from the current one
                    // and is written. If the two already match, hueModeSet is reset to false, and
                    // pickHueMode below runs and may write a different mode.
                    hueModeSet = true;
                    if (!Objects.equals(sensor.getHueMode(), ((IPSSEntry_3_1Q)entryR).getHueMode()))
                    {
                        sensor.setHueMode(((IPSSEntry_3_1Q)entryR).getHueMode());
                    }
                    else
                    {
                        hueModeSet = false;
                    }

                    // The hueXY of an IPSSEntry_3_1Q likewise overrides the picked point when they
                    // differ.
                    if (!Objects.equals(sensor.getHueXY(), ((IPSSEntry_3_1Q)entryR).getHueXY()))
                    {
                        sensor.setHueXY(((IPSSEntry_3_1Q)entryR).getHueXY());
                    }
                }
            }

            // Not set yet, just take the regular value
            if (!hueModeSet)
            {
                // Reached when there is no PSS entry, when it is not an IPSSEntry_3_1Q, or when
                // its hue mode matched the current value.
                sensor.setHueMode(pickHueMode(entryL, entryR));
            }
        }
    }

    /**
     * Unlike the other picks this is an instance method, and a null result becomes false. When a
     * PSS entry exists, run then overrides this value with the PSS alwaysOff if they differ.
     */
    public final boolean pickAlwaysOff(final ISensorEntry sensor, final IPSSEntry pss)
    {
        Boolean rsAlwaysOff = null;
        long newestAlwaysOffTime = 0;
        for (final ISensor s : new ISensor[]{sensor, pss})
        {
            final Boolean alwaysOff = SensorReader.GetAlwaysOff(s);
            if (s instanceof TimeOwner)
            {
                if (((TimeOwner)s).getTime() > newestAlwaysOffTime || (rsAlwaysOff == null && alwaysOff != null))
                {
                    rsAlwaysOff = alwaysOff;
                    newestAlwaysOffTime = ((TimeOwner)s).getTime();
                }
            }
            else if (rsAlwaysOff == null)
            {
                rsAlwaysOff = alwaysOff;
            }
        }
        return MiscUtil.GetValueOrDefault(rsAlwaysOff, Boolean.FALSE).booleanValue();
    }
}
