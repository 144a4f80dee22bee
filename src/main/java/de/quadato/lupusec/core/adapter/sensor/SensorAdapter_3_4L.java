/*
 * Extends the 3.3A sensor adapter for newer firmware. fillUnifiedSensorEntry lets the parent fill
 * the entry first. Then, only for sensors whose id starts with "GH:", it adds the current action,
 * a generic error text and a three-state override flag. For lawn mowers the action string also
 * sets the on/off and schedule flags. processNotifyData passes straight through to the parent.
 */
package de.quadato.lupusec.core.adapter.sensor;

import androidx.annotation.Keep;

import de.quadato.common.Strings;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.types.SensorType;

import org.json.JSONObject;

@Keep
@MinimumXT2Firmware("0.0.3.4L")
@MinimumXT3Firmware("0.1.3.4L")
public class SensorAdapter_3_4L
        extends SensorAdapter_3_3A
        implements ISensorAdapter_3_4L {

    private static final String TAG = "SensorAdapter_3_4L";

    @Override
    public void fillUnifiedSensorEntry(UnifiedSensorEntry entry, JSONObject json) throws Exception {
        // This runs first so getSensorId and getType below read the values the parent just set.
        // Entries with any other id prefix keep only the parent's fields.
        super.fillUnifiedSensorEntry(entry, json);
        final String sensorId = entry.getSensorId();
        if (!sensorId.startsWith("GH:")) {
            return;
        }
        //fetch the action
        if (json.has("action")) {
            final String action = json.optString("action");
            entry.setCurrentAction(action);
            final SensorType.Type enumType = SensorType.Type.FromInteger(entry.getType());
            if (enumType == SensorType.Type.LawnMower) {
                // Searching or parked by timer means off but scheduled. Cutting, leaving or
                // charging means on and scheduled. Parked by selection turns both off. Any other
                // action clears the schedule flag and leaves on/off as it was.
                switch (action) {
                    case "OK_SEARCHING":
                    case "PARKED_TIMER":
                    case "PARKED_AUTOTIMER":
                        entry.setOnOff(false);
                        entry.setScheduleOnOff(true);
                        break;
                    case "OK_CUTTING_TIMER_OVERRIDDEN":
                    case "OK_CUTTING":
                    case "OK_LEAVING":
                    case "OK_CHARGING":
                        entry.setOnOff(true);
                        entry.setScheduleOnOff(true);
                        break;
                    case "PARKED_PARK_SELECTED":
                        entry.setOnOff(false);
                        entry.setScheduleOnOff(false);
                        break;
                    default:
                        entry.setScheduleOnOff(false);
                        break;
                }//switch (action)
            }//end if sensor is a lawn mower
        }//end if json has action
        else {
            // A missing action field leaves the entry with no action.
            entry.setCurrentAction(null);
        }
        //fetch the error
        if (json.has("error")) {
            final String error = json.optString("error");
            if (StringUtil.IsNullOrEmpty(error) || StringUtil.Equals(error, "NO_MESSAGE")) {
                entry.setError(null);
            } else {
                // The raw error code is not kept. Every value other than empty or NO_MESSAGE shows
                // the same localized device error text.
                entry.setError(Strings.Get(R.string.device_error));
            }
        }//end if json has error
        else {
            entry.setError(null);
        }
        //-1 means no override value
        final String overrideStr = json.optString("override");
        // A missing key gives an empty string, which falls back to -1 and so to a null override.
        // "1" gives true, and any other number, e.g. "0" or "2", gives false.
        final int overrideInt = StringUtil.TryParse(overrideStr, Integer.valueOf(-1)).intValue();
        final Boolean override = (overrideInt != -1)
                ? overrideInt == 1
                : null;
        entry.setOverride(override);
    }

    @Override
    public ReadOnlyCollection<ISensorEntry> processNotifyData(final JSONObject json)
    {
        //get value from base-method
        final ReadOnlyCollection<ISensorEntry> res = super.processNotifyData(json);

        //return
        return res;
    }
}//end class
