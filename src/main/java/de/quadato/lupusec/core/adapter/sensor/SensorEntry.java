/*
 * Holds one sensor's state for the adapters. Most string fields start empty and every ok flag
 * starts true, so an entry can be read before any setter runs. Most setters are package-private so
 * adapters in this package fill the entry, while the public getters serve the ISensorEntry
 * interfaces. Several getters work out their answer instead of returning a field: lock state,
 * motion, bypass, doorbell, and the display text from toString. The time only moves forward, and
 * the response modes are handed out as a copy.
 */
package de.quadato.lupusec.core.adapter.sensor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.common.core.adapter.sensor.PlayState;
import de.quadato.common.types.Sensor;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.types.DoorlockState;
import de.quadato.lupusec.types.SensorType;

import java.util.Locale;

class SensorEntry extends Sensor
        implements ISensorEntry
                , ISensorEntry_2_18_N
                , ISensorEntry_3_1Q
                , ISensorEntry_3_2G
{
    private int area = 0;
    private int zone = 0;
    private int type = 0;
    private String type_f = "";
    private String name = "";
    private String cond = "";
    private boolean cond_ok = true;
    private String battery = "";
    private boolean battery_ok = true;
    private String tamper = "";
    private boolean tamper_ok = true;
    private String bypass = "";
    private String rssi = "";
    private String status = "";
    private String id = "";
    private String alarm_status = "";
    private boolean status_ex = false;
    private boolean bypassTamper;
    private String version = "";
    /**
     * Fixed at six slots, and getResponseModes copies exactly this many.
     */
    private int[] responseModes = new int[6];
    /**
     * -1 marks a sensor with no lock state, which getLockState turns into null. Any other value
     * goes to DoorlockState.FromInteger.
     */
    private int nuki = -1;
    private long time;
    private Integer volume;
    private Integer currentTrack;
    private PlayState playstate = PlayState.Stopped;

    private int hue_mode;
    private int hue_cie_x;
    private int hue_cie_y;
    private int hueCaps;
    private String currentAction;
    private String error;
    private boolean useRaffstores = false;

    public SensorEntry() {}

    @Override
    @Nullable
    public DoorlockState getLockState() {
        if (nuki == -1)
            return null;

        return DoorlockState.FromInteger(nuki);
    }

    //only moves the time forward
    void setTime(long time) {
        // The check is strictly greater, so an equal or older timestamp is ignored. After 100, a
        // call with 90 keeps 100.
        if (time > this.time) {
            this.time = time;
        }
    }

    //<editor-fold defaultstate="collapsed" desc="class Getter/Setter">
    @Override
    @NonNull
    public String toString() {
        // A sensor with no name is shown by its type. Only when the type's string equals the enum
        // class's simple name is it localized and tagged with area and zone. For example, area 1
        // and zone 3 give "... [A:1|Zone 3]".
        if (StringUtil.IsNullOrWhitespace(getName())) {
            String type = SensorType.Type.FromInteger(getType()).toString();
            if (StringUtil.Equals(type, SensorType.Type.class.getSimpleName())) {
                type = LanguageAdapter.Get(type);
                type = String.format(Locale.ROOT, "%s [A:%d|Zone %d]", type, getArea(), getZone());
            }
            return type;
        } else {
            return getName();
        }
    }

    public void setAlarmStatus(String alarm_status) {
        this.alarm_status = alarm_status;
    }

    void setBattery(String battery) {
        this.battery = battery;
    }

    public void setBatteryOk(boolean battery_ok) {
        this.battery_ok = battery_ok;
    }

    void setBypass(String bypass) {
        this.bypass = bypass;
    }

    public void setBypassTamper(boolean bypassTamper) {
        this.bypassTamper = bypassTamper;
    }

    void setCond(String cond) {
        this.cond = cond;
    }

    public void setCondOk(boolean cond_ok) {
        this.cond_ok = cond_ok;
    }

    @Override
    public String getAlarmStatus() {
        return alarm_status;
    }

    @Override
    public int getArea() {
        return area;
    }

    @Override
    public String getBattery() {
        return battery;
    }

    @Override
    public String getBypass() {
        return bypass;
    }

    @Override
    public boolean getBypassTamper() {
        return bypassTamper;
    }

    @Override
    public String getCond() {
        return cond;
    }

    @Override
    public @Nullable Integer getCurrentTrack() {
        return currentTrack;
    }

    @Override
    public boolean getMotion() {
        // Sensors without the PIR-enabled property never report motion. For the rest, any
        // non-empty alarm status counts as motion, not just one specific value.
        final boolean notEnabled = !SensorType.PIREnabledProperty.isOwnedBy(this);
        if (notEnabled) {
            return false;
        }
        return !StringUtil.IsNullOrEmpty(alarm_status);
    }

    @NonNull
    @Override
    public String getName() {
        // Falls back to an empty string, which keeps the @NonNull contract even if setName stored
        // null.
        return MiscUtil.GetValueOrDefault(name, "");
    }

    @NonNull
    @Override
    public PlayState getPlaystate() {
        return playstate;
    }

    @Override
    public int[] getResponseModes() {
        // Returns a fresh copy so callers cannot change the entry's stored modes.
        final int[] res = new int[6];
        System.arraycopy(responseModes, 0, res, 0, res.length);
        return res;
    }

    @Override
    public String getRssi() {
        return rssi;
    }

    @Override
    @NonNull
    public final String getSensorId() {
        return id;
    }

    @Override
    public boolean getShutterTurnEnabled() {
        return useRaffstores;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public String getTamper() {
        return tamper;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getType() {
        return type;
    }

    @NonNull
    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public @Nullable Integer getVolume() {
        return volume;
    }

    @Override
    public int getZone() {
        return zone;
    }

    void setCurrentTrack(Integer currentTrack) {
        this.currentTrack = currentTrack;
    }

    void setPlaystate(PlayState playstate) {
        // A null is ignored, so playstate keeps its last value and never becomes null.
        if (playstate != null)
            this.playstate = playstate;
    }

    @Override
    public boolean isBatteryOk() {
        return battery_ok;
    }

    @Override
    public boolean isBypassed() {
        // Both the text token and the numeric form count as bypassed. Anything else, including the
        // empty default, does not.
        return bypass.equals("{WEB_MSG_YES}") || bypass.equals("1");
    }

    @Override
    public boolean isConditionOk() {
        return cond_ok;
    }

    @Override
    public boolean isDoorbell() {
        // This is an exact match, so the empty default means no doorbell.
        return alarm_status.equals("DOORBELL");
    }

    @Override
    public boolean isStatusEx() {
        return status_ex;
    }

    @Override
    public boolean isTamperOk() {
        return tamper_ok;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setStatusEx3(boolean status_ex) {
        this.status_ex = status_ex;
    }

    void setTamper(String tamper) {
        this.tamper = tamper;
    }

    public void setTamperOk(boolean tamper_ok) {
        this.tamper_ok = tamper_ok;
    }

    void setVersion(String value) {
        // Null becomes an empty string to keep getVersion non-null.
        this.version = MiscUtil.GetValueOrDefault(value, "");
    }

    void setVolume(Integer volume) {
        this.volume = volume;
    }

    void setArea(int area) {
        this.area = area;
    }

    void setDoorlockState(int nuki) {
        this.nuki = nuki;
    }

    void setId(String id) {
        this.id = id;
    }

    void setName(String name) {
        this.name = name;
    }

    void setStatus(String status) {
        this.status = status;
    }

    void setType(int type) {
        this.type = type;
    }

    void setUseRaffstores(boolean useRaffstores) {
        this.useRaffstores = useRaffstores;
    }

    void setZone(int zone) {
        this.zone = zone;
    }
    //</editor-fold>
}
