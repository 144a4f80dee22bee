/*
 * Reads single sensor values such as on/off, level, power, energy, temperature, humidity, valve
 * and lock state from an ISensor whose concrete kind varies, and returns null when a value can't
 * be determined. Most methods test the entry against the known interfaces with instanceof in a
 * fixed order and take the first branch that matches. For a SensorEntry, the typed getter from
 * UnifiedEntry is tried first; when it yields null, the value is parsed from the status text by
 * looking for placeholder tokens such as {WEB_MSG_PSM_POWER}. Parser sentinels (NaN, -1 or a
 * negative number) are turned into null, so callers only need a null check. The methods hold no
 * state and can be called in any order.
 */
package de.quadato.lupusec.core.adapter.sensor;

import androidx.annotation.Nullable;

import de.quadato.common.types.ISensor;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.adapter.pss.IPSSEntry;
import de.quadato.lupusec.core.adapter.pss.IPSSEntry_3_1Q;
import de.quadato.lupusec.core.adapter.pss.IPSSEntry_3_2G;
import de.quadato.lupusec.types.DoorlockState;
import de.quadato.lupusec.types.HueMode;
import de.quadato.lupusec.types.LightCapability;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;

/**
 * Static-only helper: every method accepts null and returns null for it, as well as for an entry
 * that matches none of the checked types.
 */
public final class SensorReader {
    @Nullable
    public static Boolean GetAlwaysOff(ISensor entry) {
        // No explicit null check is needed, since instanceof is false for null and a null entry
        // falls through to the final return null.
        if (entry instanceof IPSSEntry)
        {
            return ((IPSSEntry)(entry)).isAlwaysOff();
        }
        if (entry instanceof ISensorData) {
            return ((ISensorData)entry).isAlwaysOff();
        }
        return null;
    }
    @Nullable
    public static Boolean GetAutoTemperature(ISensor entry) {
        Boolean autoTemperature = null;
        if (entry == null)
            return null;
        // A SensorEntry that is not a UnifiedEntry skips the typed getter and goes straight to the
        // status text.
        if (entry instanceof SensorEntry) {
            if (entry instanceof UnifiedEntry)
                autoTemperature = ((UnifiedEntry)entry).getAutoTemperature();
            if (autoTemperature == null) { // Trying to get auto temperature from status text
                SensorEntry sensorEntry = (SensorEntry) entry;
                String statusText = sensorEntry.getStatus();
                // The setpoint token maps to true and the TRV-off token to false; if both appear
                // the setpoint wins because it is tested first, and with neither the result stays
                // null.
                if (statusText.contains("{WEB_MSG_TRV_SETPOINT}"))
                    autoTemperature = true;
                else if (statusText.contains("{WEB_MSG_TRV_OFF}"))
                    autoTemperature = false;
            }
        } else if (entry instanceof ISensorData) {
            autoTemperature = ((ISensorData)entry).getAutoTemperature();
        }
        return autoTemperature;
    }
    @Nullable
    public static Float GetEnergy(ISensor entry)
    {
        if (entry == null)
            return null;
        if (entry instanceof SensorEntry)
        {
            Float energy = null;
            if (entry instanceof UnifiedEntry)
                energy = ((UnifiedEntry)entry).getEnergy();
            if (energy != null)
                return energy;
            // NaN is the default when no energy value can be read, and since NaN never equals
            // itself it is detected with isNaN rather than ==.
            energy = SensorType.ExtractStatusValue(((SensorEntry)entry).getStatus(), "{WEB_MSG_POWER_METER_ENERGY}", Float.NaN, false);
            if (Float.isNaN(energy)) // Unable to get energy from status text
                return null;
            return energy;
        }
        if (entry instanceof ISensorData)
        {
            // For ISensorData the typed getter is also tried first, then the same energy token in
            // its status text.
            Float energy = ((ISensorData)(entry)).getEnergy();
            if (energy != null)
                return energy;
            energy = SensorType.ExtractStatusValue(((ISensorData)(entry)).getStatus(), "{WEB_MSG_POWER_METER_ENERGY}", Float.NaN, false);
            if (Float.isNaN(energy)) // Unable to get energy from status text
                return null;
            return energy;
        }
        return null;
    }
    @Nullable
    public static Integer GetHueCaps(ISensor entry)
    {
        Integer mask = null;
        if (entry == null)
            return null;
        // A getHueCaps result of -1 marks an absent mask and leaves null, while any other value,
        // including 0, is returned; ISensorEntry_3_3A is checked before IPSSEntry_3_1Q, so an
        // entry implementing both uses the former.
        if (entry instanceof ISensorEntry_3_3A)
        {
            int maskValue = ((ISensorEntry_3_3A)(entry)).getHueCaps();
            if (maskValue != -1)
                mask = maskValue;
        }
        else if (entry instanceof IPSSEntry_3_1Q)
        {
            int maskValue = ((IPSSEntry_3_1Q)(entry)).getHueCaps();
            if (maskValue != -1)
                mask = maskValue;
        }
        else if (entry instanceof ISensorData)
        {
            // The mask is the sum of each capability's getValue(), e.g. two capabilities with
            // values 1 and 4 give 5; an empty capability list yields 0, not null.
            int maskValue = 0;

            for (LightCapability cap : ((ISensorData) (entry)).getSmartlightCapabilities())
                maskValue += cap.getValue();

            mask = maskValue;
        }
        return mask;
    }
    @Nullable
    public static HueMode GetHueMode(ISensor entry)
    {
        if (entry == null)
            return null;
        // When an entry implements several of these interfaces, the first matching check decides
        // which getter is called.
        if (entry instanceof ISensorEntry_3_3A)
            return ((ISensorEntry_3_3A)(entry)).getHueMode();
        if (entry instanceof IPSSEntry_3_1Q)
            return ((IPSSEntry_3_1Q)(entry)).getHueMode();
        if (entry instanceof ISensorData)
            return ((ISensorData)(entry)).getHueMode();
        return null;
    }

    @Nullable
    public static Integer GetHumidity(ISensor entry) {
        Integer humidity = null;
        if (entry == null)
            return null;
        if (entry instanceof SensorEntry) {
            if (entry instanceof UnifiedEntry)
                humidity = ((UnifiedEntry)entry).getHumidity();
            if (humidity != null)
                return humidity;
            // -1 is the default when the humidity token can't be read; any negative result becomes
            // null, while a parsed 0 is kept.
            humidity = SensorType.ExtractStatusValue(((SensorEntry)entry).getStatus(), "{WEB_MSG_RH_HUMIDITY}", -1);
            if (humidity < 0) // Unable to get humidity from status text
                return null;
            return humidity;
        }
        if (entry instanceof ISensorData) {
            humidity = ((ISensorData)(entry)).getHumidity();
            if (humidity != null)
                return humidity;
            humidity = SensorType.ExtractStatusValue(((ISensorData)(entry)).getStatus(), "{WEB_MSG_RH_HUMIDITY}", -1);
            if (humidity < 0) // Unable to get humidity from status text
                return null;
            return humidity;
        }
        return null;
    }
    @Nullable
    public static Integer GetLevel(ISensor entry)
    {
        Integer value = null;
        if (entry == null)
            return null;
        if (entry instanceof SensorEntry)
        {
            if (entry instanceof UnifiedEntry)
                value = ((UnifiedEntry)(entry)).getLevel();
            if (value == null) // Unable to get level from unified entry
            {
                String statusValue = ((SensorEntry)(entry)).getStatus();
                // The OFF token is tested first, so a status containing both dimmer tokens is
                // parsed against the OFF token; with neither, the level stays null.
                if (statusValue.contains("WEB_MSG_DIMMER_OFF"))
                    value = SensorType.ExtractStatusValue(statusValue, "{WEB_MSG_DIMMER_OFF}", null);
                else if (statusValue.contains("WEB_MSG_DIMMER_ON"))
                    value = SensorType.ExtractStatusValue(statusValue, "{WEB_MSG_DIMMER_ON}", null);
            }
        }
        else if (entry instanceof IPSSEntry)
        {
            // IPSSEntry and ISensorData have no status-text fallback here, so their getter's
            // result is returned directly, null included.
            value = ((IPSSEntry)(entry)).getLevel();
        }
        else if (entry instanceof ISensorData)
        {
            value = ((ISensorData)(entry)).getLevel();
        }
        return value;
    }
    @Nullable
    public static DoorlockState GetLockstate(ISensor entry)
    {
        if (entry == null)
            return null;
        // Lock state comes only from the typed getters; no status text is parsed.
        if (entry instanceof SensorEntry)
            return ((SensorEntry)(entry)).getLockState();
        if (entry instanceof IPSSEntry)
            return ((IPSSEntry)(entry)).getLockState();
        if (entry instanceof ISensorData)
            return ((ISensorData)(entry)).getLockState();
        return null;
    }
    @Nullable
    public static Integer GetLuxLevel(ISensor entry)
    {
        Integer luxLevel = null;
        if (entry == null)
            return null;
        if (entry instanceof SensorEntry)
        {
            if (entry instanceof UnifiedEntry)
                luxLevel = ((UnifiedEntry)(entry)).getLuxLevel();
            if (luxLevel == null) // Unable to retrieve lux level from unified entry
               luxLevel = SensorType.ExtractStatusValue(((SensorEntry)(entry)).getStatus(), "{WEB_MSG_LM_LUX}", null);
        }
        else if (entry instanceof ISensorData)
        {
            luxLevel = ((ISensorData)(entry)).getLuxLevel();
            if (luxLevel == null) // Unable to retrieve lux level from ISensorData
            {
                // This path uses CellConfigHelper with -1 as the default, so only -1 is mapped to
                // null and every other value passes through.
                Integer value = CellConfigHelper.ExtractStatusValue(((ISensorData) (entry)).getStatus(), "{WEB_MSG_LM_LUX}", -1);
                if (value != -1)
                    luxLevel = value;
            }
        }
        return luxLevel;
    }
    @Nullable
    public static Boolean GetOnOff(ISensor entry)
    {
        Boolean onOff = null;
        if (entry == null)
            return null;
        if (entry instanceof SensorEntry)
        {
            if (entry instanceof UnifiedEntry)
            {
                UnifiedEntry unifiedEntry = (UnifiedEntry)(entry);
                onOff = unifiedEntry.getOnOff();
                // With no explicit on/off value, an entry flagged always-off is reported as true.
                if (onOff == null && unifiedEntry.isAlwaysOff())
                    onOff = true;
            }
            else if (entry instanceof IPSSEntry)
            {
                // For an IPSSEntry the always-off flag is checked first and isStatusEx supplies
                // the value only otherwise, so the status text below is reached only if that also
                // yields null.
                IPSSEntry pssEntry = (IPSSEntry)(entry);
                if (pssEntry.isAlwaysOff())
                    onOff = true;
                if (onOff == null)
                    onOff = pssEntry.isStatusEx();
            }
            if (onOff == null) // Trying to get on/off from status text
            {
                String statusValue = ((SensorEntry)(entry)).getStatus();
                if (statusValue != null) {
                    // Tokens are tested in the order PSS on, PSS off, dimmer on, dimmer off, and
                    // the first one present decides; e.g. a status holding both {WEB_MSG_PSS_OFF}
                    // and {WEB_MSG_DIMMER_ON} gives false.
                    if (statusValue.contains("{WEB_MSG_PSS_ON}"))
                        onOff = true;
                    else if (statusValue.contains("{WEB_MSG_PSS_OFF}"))
                        onOff = false;
                    else if (statusValue.contains("{WEB_MSG_DIMMER_ON}"))
                        onOff = true;
                    else if (statusValue.contains("{WEB_MSG_DIMMER_OFF}"))
                        onOff = false;
                }
            }
        }
        // This block also runs for an entry that matched SensorEntry but still has no value,
        // provided it is ISensorData too; here the fallbacks run getOnOff, status tokens,
        // always-off as true, then isStatusEx, whereas the IPSSEntry path checks always-off before
        // isStatusEx.
        if (onOff == null && entry instanceof ISensorData)
        {
            onOff = ((ISensorData)(entry)).getOnOff();
            if (onOff == null) // Trying to get on/off from status text
            {
                String statusValue = ((ISensorData)(entry)).getStatus();
                if (statusValue.contains("{WEB_MSG_PSS_ON}"))
                    onOff = true;
                else if (statusValue.contains("{WEB_MSG_PSS_OFF}"))
                    onOff = false;
                else if (statusValue.contains("{WEB_MSG_DIMMER_ON}"))
                    onOff = true;
                else if (statusValue.contains("{WEB_MSG_DIMMER_OFF}"))
                    onOff = false;
            }
            if (onOff == null && ((ISensorData)(entry)).isAlwaysOff())
                onOff = true;
            if (onOff == null)
                onOff = ((ISensorData)(entry)).isStatusEx();
        }
        return onOff;
    }
    @Nullable
    public static Boolean GetOpenClose(ISensor entry)
    {
        Boolean openClose = null;
        if (entry == null)
            return null;
        if (entry instanceof SensorEntry)
        {
            if (entry instanceof UnifiedEntry)
                openClose = ((UnifiedEntry)(entry)).getOpenClose();
            if (openClose == null) // Trying to get from status text
            {
                String statusValue = ((SensorEntry)(entry)).getStatus();
                if (statusValue != null) {
                    if (statusValue.contains("{WEB_MSG_DC_OPEN}"))
                        openClose = true;
                    else if (statusValue.contains("{WEB_MSG_DC_CLOSE}"))
                        openClose = false;
                }
            }
        }
        else if (entry instanceof ISensorData) {
            // Unlike the SensorEntry branch, the status tokens take precedence here, and
            // getOpenClose is consulted only when neither token appears.
            String statusValue = ((ISensorData)(entry)).getStatus();
            if (statusValue.contains("{WEB_MSG_DC_OPEN}"))
                openClose = true;
            else if (statusValue.contains("{WEB_MSG_DC_CLOSE}"))
                openClose = false;
            else
                openClose = ((ISensorData)(entry)).getOpenClose();
        }
        return openClose;
    }
    @Nullable
    public static Float GetPower(ISensor entry)
    {
        if (entry == null)
            return null;
        if (entry instanceof SensorEntry)
        {
            Float power = null;
            if (entry instanceof UnifiedEntry)
                power = ((UnifiedEntry)(entry)).getPower();
            if (power != null)
                return power;
             // The power-meter token is parsed with NaN as default, and NaN becomes null as in
             // GetEnergy.
             power = SensorType.ExtractStatusValue(((SensorEntry)(entry)).getStatus(), "{WEB_MSG_PSM_POWER}", Float.NaN, false);
            if (Float.isNaN(power)) // Unable to get power from status text
                return null;
            return power;
        }
        if (entry instanceof ISensorData)
        {
            Float power = ((ISensorData)(entry)).getPower();
            if (power != null)
                return power;
            power = SensorType.ExtractStatusValue(((ISensorData)(entry)).getStatus(), "{WEB_MSG_PSM_POWER}", Float.NaN, false);
            if (Float.isNaN(power)) // Unable to get power from status text
                return null;
            return power;
        }
        return null;
    }
    @Nullable
    public static Boolean GetScheduleOnOff(ISensor entry)
    {
        Boolean onOff = null;
        if (entry == null)
            return null;
        if (entry instanceof SensorEntry)
        {
            if (entry instanceof UnifiedEntry)
                onOff = ((UnifiedEntry)(entry)).getScheduleOnOff();
            if (onOff == null) // Trying to get from status text
            {
                String statusValue = ((SensorEntry)(entry)).getStatus();
                if (statusValue != null) {
                    // UNPAUSE maps to true and PAUSE to false; with neither token the value stays
                    // null.
                    if (statusValue.contains("{WEB_MSG_SW_UNPAUSE}"))
                        onOff = true;
                    else if (statusValue.contains("{WEB_MSG_SW_PAUSE}"))
                        onOff = false;
                }
            }
        }
        else if (entry instanceof ISensorData) {
            // As in GetOpenClose, the status tokens override the typed getter for ISensorData, and
            // getScheduleOnOff is used only when neither token is found.
            String statusValue = ((ISensorData)(entry)).getStatus();
            if (statusValue.contains("{WEB_MSG_SW_UNPAUSE}"))
                onOff = true;
            else if (statusValue.contains("{WEB_MSG_SW_PAUSE}"))
                onOff = false;
            else
                onOff = ((ISensorData)(entry)).getScheduleOnOff();
        }
        return onOff;
    }
    @Nullable
    public static Float GetSetpoint(ISensor entry)
    {
        Float setpoint = null;
        if (entry == null)
            return null;
        if (entry instanceof SensorEntry)
        {
            if (entry instanceof UnifiedEntry)
                setpoint = ((UnifiedEntry)(entry)).getSetpoint();
            if (setpoint == null) // Unable to get setpoint from unified entry
            {
                // The setpoint is parsed from the same token that GetAutoTemperature treats as
                // auto mode; NaN becomes null.
                setpoint = SensorType.ExtractStatusValue(((SensorEntry)(entry)).getStatus(), "{WEB_MSG_TRV_SETPOINT}", Float.NaN, false);
                if (Float.isNaN(setpoint)) // Unable to get setpoint from status text
                    setpoint = null;
            }
        }
        else if (entry instanceof ISensorData)
        {
            // ISensorData gets no status-text fallback here, unlike in GetEnergy or GetPower.
            setpoint = ((ISensorData)(entry)).getSetpoint();
        }
        return setpoint;
    }
    @Nullable
    public static Boolean GetShutterTurnEnabled(ISensor entry)
    {
        if (entry == null)
            return null;
        if (entry instanceof SensorEntry)
        {
            // A SensorEntry that is not a UnifiedEntry returns null here without falling through
            // to the IPSSEntry_3_2G or ISensorData checks below.
            if (entry instanceof UnifiedEntry)
                return ((UnifiedEntry)(entry)).getShutterTurnEnabled();
            return null;
        }
        if (entry instanceof IPSSEntry_3_2G)
            return ((IPSSEntry_3_2G)(entry)).getShutterTurnEnabled();
        if (entry instanceof ISensorData)
            return ((ISensorData)(entry)).getShutterTurnEnabled();
        return null;
    }
    @Nullable
    public static Integer GetSignalStrength(ISensor entry)
    {
        Integer signalStrength = null;
        if (entry == null)
            return null;
        if (entry instanceof SensorEntry)
        {
            String statusValue = ((SensorEntry)(entry)).getRssi();
            // {WEB_MSG_NA} yields -1, which differs from null: -1 means the text says not
            // available, while null means no recognized value was found.
            if (statusValue.contains("{WEB_MSG_NA}"))
                signalStrength = -1;
            else if (statusValue.contains("{WEB_MSG_STRONG}") || statusValue.contains("{WEB_MSG_WEAK}") || statusValue.contains("{WEB_MSG_GOOD}"))
            {
                // The number comes from the text returned by GetNumericEnding; TryParse falls back
                // to -1, and negative results are dropped so the value stays null.
                int value = StringUtil.TryParse(StringUtil.GetNumericEnding(statusValue), -1);
                if (value >= 0)
                    signalStrength = value;
            }
        }
        else if (entry instanceof ISensorData)
        {
            String statusValue = ((ISensorData)(entry)).getRssi();
            if (statusValue.contains("{WEB_MSG_NA}"))
                signalStrength = -1;
            else if (statusValue.contains("{WEB_MSG_STRONG}") || statusValue.contains("{WEB_MSG_WEAK}") || statusValue.contains("{WEB_MSG_GOOD}"))
            {
                // Same parsing as the SensorEntry branch, applied to the ISensorData rssi text.
                int value = StringUtil.TryParse(StringUtil.GetNumericEnding(statusValue), -1);
                if (value >= 0)
                    signalStrength = value;
            }
        }
        return signalStrength;
    }
    @Nullable
    public static Float GetTemperature(ISensor entry)
    {
        Float temperature = null;
        if (entry == null)
            return null;
        if (entry instanceof SensorEntry) {
            if (entry instanceof UnifiedEntry)
                temperature = ((UnifiedEntry)entry).getTemperature();
            if (temperature == null) {
                // The temperature token is parsed with NaN as the default, and only a real number
                // replaces null.
                Float value = SensorType.ExtractStatusValue(((SensorEntry)entry).getStatus(), "{WEB_MSG_TS_DEGREE}", Float.NaN, false);
                if (!Float.isNaN(value))
                    temperature = value;
            }
        } else if (entry instanceof ISensorData) {
            // No status-text fallback for ISensorData; its getter's result is returned as is.
            temperature = ((ISensorData)entry).getTemperature();
        }
        return temperature;
    }
    @Nullable
    public static Integer GetValve(ISensor entry)
    {
        Integer valve = null;
        if (entry == null)
            return null;
        if (entry instanceof SensorEntry)
        {
            if (entry instanceof UnifiedEntry)
                valve = ((UnifiedEntry)(entry)).getValve();
            if (valve == null) // Unable to retrieve valve from unified entry
            {
                // -1 is the default; a negative result is treated as no valve value, while 0 is
                // kept.
                valve = SensorType.ExtractStatusValue(((SensorEntry)(entry)).getStatus(), "{WEB_MSG_TRV_VALVE}", -1);
                if (valve < 0) // Unable to retrieve valve from status text
                    valve = null;
            }
        }
        else if (entry instanceof ISensorData)
        {
            valve = ((ISensorData)(entry)).getValve();
            if (valve == null) // Unable to retrieve valve from ISensorData
            {
                // ISensorData gets the same valve-token fallback when its getter returns null.
                valve = SensorType.ExtractStatusValue(((ISensorData)(entry)).getStatus(), "{WEB_MSG_TRV_VALVE}", -1);
                if (valve < 0) // Unable to retrieve valve from status text
                    valve = null;
            }
        }
        return valve;
    }
}
