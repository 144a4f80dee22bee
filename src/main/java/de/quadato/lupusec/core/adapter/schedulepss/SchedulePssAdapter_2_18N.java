/*
 * Fetches a sensor's schedule form as JSON, keeps it as seven day bit sets plus active, mode and
 * rhythm fields, and posts the edited state back as a key=value string joined by &. processData
 * parses the response only when the form's JSON text differs from the last one parsed, and then
 * sets change. update clears change before each fetch, and onPostProcessData turns the outcome
 * into a changed, unchanged or failed dispatch. The setters only edit local fields; send builds
 * the request body from them.
 */
package de.quadato.lupusec.core.adapter.schedulepss;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.types.ScheduleBitSet;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Adapter to get the schedule of a pss
 * <site>/action/schedpssGet?id=%s
 * send: <site>/action/schedpssPost
 */
@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class SchedulePssAdapter_2_18N extends GeneralAdapter implements ISchedulePssAdapter {

    /**
     * Seven slots, index 0 to 6, matching the keys week0 to week6; the constructor fills each
     * slot, and processData falls back to a new empty set for each one.
     */
    private final ScheduleBitSet[] days;

    private boolean isActive;

    /**
     * Exception from the last failed processData, read by onPostProcessData; it is reset at the
     * start of each processData.
     */
    public Exception processingException = null;

    /**
     * minute_1 pairs with rythm_on and minute_2 with rythm_off, matching the rhythm_minute_1 and
     * rhythm_minute_2 keys in both the JSON and the posted body.
     */
    private int rythm_minute_1;
    private int rythm_minute_2;
    private boolean rythm_off;
    private boolean rythm_on;
    private final String sensorId;
    /**
     * Holds the value posted as mode: setWeekly writes 1 for weekly and 3 otherwise; it is 0 until
     * first set, which isWeekly reads as not weekly.
     */
    private int weekly;

    public SchedulePssAdapter_2_18N(String sensorId) {
        this.sensorId = sensorId;
        this.days = new ScheduleBitSet[7];
        for (int i = 0; i < this.days.length; i++) {
            this.days[i] = new ScheduleBitSet();
        }
        // The get request carries the sensor id as its query parameter, so each instance fetches
        // the schedule of one sensor.
        setGetPath("/action/schedpssGet");
        setGetParam("id=" + sensorId);
        setPostPath("/action/schedpssPost");
        setNotifying(false);
    }

    @Override
    public void onPostProcessData(boolean processingResult) {
        if (processingResult) {
            if (change) {
                dispatchOnDataChanged();
            } else {
                dispatchDataUnchanged();
            }
        } else {
            // A failure without a stored exception is reported as a new IllegalStateException.
            dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
        }
    }

    /**
     * oldResultString holds the JSON text of the last parsed form; change records whether the
     * current fetch's form differed from it and is cleared in update.
     */
    public String oldResultString;
    public boolean change = false;

    @Override
    public boolean processData(JSONObject data) {
        processingException = null;
        try {
            JSONObject o = data.optJSONObject("forms");
            // A missing forms object throws here; the catch stores the exception and returns
            // false, so the failure dispatch runs.
            Objects.requireNonNull(o);
            JSONObject form = o.optJSONObject("schedform");
            // A response without schedform still counts as success and leaves change and all
            // fields as they were.
            if (form != null) {
                final String resultString = form.toString();
                // Identical JSON text skips parsing; on the first fetch oldResultString is null,
                // so the form is parsed.
                if (!StringUtil.Equals(resultString, oldResultString)) {
                    change = true;

                    // <active>
                    setActive(form.optString("active", "0").equals("1"));
                    // <mode>
                    setWeekly(form.optString("mode", "1").equals("1"));
                    // <timing>
                    setRythmOn(form.optString("rhythm_on", "0").equals("1"));
                    setRythmOff(form.optString("rhythm_off", "0").equals("1"));
                    // Missing minute values default to 1; the setters store absolute values, so
                    // -15 becomes 15.
                    setRythmOnMinutes(form.optInt("rhythm_minute_1", 1));
                    setRythmOffMinutes(form.optInt("rhythm_minute_2", 1));

                    // week array
                    this.days[0] = MiscUtil.GetValueOrDefault(ScheduleBitSet.TryParse(form.optString("week0")), new ScheduleBitSet());
                    // Each day is replaced by a new object, so a set returned earlier by getDay no
                    // longer reflects the stored state; a missing or unparsable string gives an
                    // empty set.
                    this.days[1] = MiscUtil.GetValueOrDefault(ScheduleBitSet.TryParse(form.optString("week1")), new ScheduleBitSet());
                    this.days[2] = MiscUtil.GetValueOrDefault(ScheduleBitSet.TryParse(form.optString("week2")), new ScheduleBitSet());
                    this.days[3] = MiscUtil.GetValueOrDefault(ScheduleBitSet.TryParse(form.optString("week3")), new ScheduleBitSet());
                    this.days[4] = MiscUtil.GetValueOrDefault(ScheduleBitSet.TryParse(form.optString("week4")), new ScheduleBitSet());
                    this.days[5] = MiscUtil.GetValueOrDefault(ScheduleBitSet.TryParse(form.optString("week5")), new ScheduleBitSet());
                    this.days[6] = MiscUtil.GetValueOrDefault(ScheduleBitSet.TryParse(form.optString("week6")), new ScheduleBitSet());

                    // Recorded only after every field is set, so a response that throws midway is
                    // parsed again in full next time.
                    oldResultString = resultString;
                }
            }
        } catch (Exception ex) {
            processingException = ex;
            return false;
        }
        return true;
    }

    @Override
    public void send() {
        final StringBuilder builder = new StringBuilder();
        // The active key is appended only when active; when inactive it is left out rather than
        // sent as 0.
        if (isActive) {
            builder.append("active=1");
        }
        for (int i = 0; i < 7; i++) {
            builder.append("&week").append(i).append("=").append(this.days[i].toString());
        }
        // Example: weekly, rhythm on for 5 minutes, rhythm off disabled with 10 minutes, sensor s1
        // gives ...&mode=1&rhythm_on=1&rhythm_minute_1=5&rhythm_off=0&rhythm_minute_2=10&id=s1.
        builder.append("&mode=").append(this.weekly)
                .append("&rhythm_on=").append(rythm_on ? "1" : "0")
                .append("&rhythm_minute_1=").append(rythm_minute_1)
                .append("&rhythm_off=").append(rythm_off ? "1" : "0")
                .append("&rhythm_minute_2=").append(rythm_minute_2)
                .append("&id=").append(sensorId);
        sendData(builder.toString());
    }

    @Override
    public void setDay(int day, ScheduleBitSet bits) {
        // A null argument is ignored; otherwise the bits are copied into the existing set, so
        // later changes to the caller's object don't alter the schedule. A day outside 0 to 6
        // throws ArrayIndexOutOfBoundsException.
        if (bits != null) {
            this.days[day].clear();
            this.days[day].or(bits);
        }
    }

    @Override
    public void update() {
        // Cleared before the fetch so that change reflects only the coming response.
        this.change = false;
        super.update();
    }

    @Override
    public ScheduleBitSet getDay(int index) {
        // Returns the stored instance, so edits to it change what send posts until processData
        // replaces it.
        return this.days[index];
    }

    @Override
    public boolean getRythmOff() {
        return rythm_off;
    }

    @Override
    public int getRythmOffMinutes() {
        return rythm_minute_2;
    }

    @Override
    public boolean getRythmOn() {
        return rythm_on;
    }

    @Override
    public int getRythmOnMinutes() {
        return rythm_minute_1;
    }

    @NonNull
    @Override
    public String getSensorId() {
        return sensorId;
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    public boolean isWeekly() {
        return weekly == 1;
    }

    @Override
    public void setActive(boolean active) {
        this.isActive = active;
    }

    @Override
    public void setRythmOff(boolean timing) {
        this.rythm_off = timing;
    }

    @Override
    public void setRythmOffMinutes(int minutes) {
        this.rythm_minute_2 = Math.abs(minutes);
    }

    @Override
    public void setRythmOn(boolean timing) {
        this.rythm_on = timing;
    }

    @Override
    public void setRythmOnMinutes(int minutes) {
        this.rythm_minute_1 = Math.abs(minutes);
    }

    @Override
    public void setWeekly(boolean mode) {
        this.weekly = mode ? 1 : 3;
    }
}
