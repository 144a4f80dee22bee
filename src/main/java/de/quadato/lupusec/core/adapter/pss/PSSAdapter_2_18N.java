/*
 * Keeps a sorted cache of smart-home device entries that it parses from the panel's "pssrows"
 * JSON, and sends switch, toggle, trigger, dimmer, shutter, colour and door-lock commands back to
 * the panel. processData rebuilds the cache only when the response text differs from the last one
 * it parsed, and it sets changed; onPostProcessData then dispatches changed, unchanged or failed,
 * and update clears changed before it delegates to the base class. Each send method first writes
 * an expected value onto the sensor with a hold time in milliseconds, then posts the command
 * through the silent sender. It then patches the cached entry that getEntryById finds, so the list
 * shows the command until the next poll replaces it.
 */
package de.quadato.lupusec.core.adapter.pss;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.types.BasicNameValuePair;
import de.quadato.common.types.ISensor;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.ISensorDataSetter;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.core.adapter.SilentSenderBase;
import de.quadato.lupusec.types.DoorlockAction;
import de.quadato.lupusec.types.DoorlockState;
import de.quadato.lupusec.types.SensorType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class PSSAdapter_2_18N extends GeneralAdapter implements IPSSAdapter {
    /**
     * Matches a status that holds a "{WEB_MSG_DIMMER_...}" token and captures the digits after the
     * token's closing brace, skipping any non-digits in between; for example "{WEB_MSG_DIMMER_ON}
     * 45%" yields group 1 = "45".
     */
    private static final Pattern pattern_dimmer_level = Pattern.compile(".*\\{WEB_MSG_DIMMER_.*\\}[^0-9]*(\\d+).*");

    /**
     * Cached entries: processData clears and refills this list whenever the response changes,
     * while the send methods change its entries in place between polls.
     */
    private final ConcurrentArrayList<IPSSEntry> pssList = new ConcurrentArrayList<>();
    /**
     * Orders entries by area first and then by zone; compareByAreaAndZone builds the sort key.
     */
    private static final Comparator<IPSSEntry> zoneComp = (lhs, rhs) -> compareByAreaAndZone(lhs, rhs);
    /**
     * Text of the last JSON response that parsed without error; a failed parse sets it to null, so
     * the next response is always parsed again even if its text is identical.
     */
    private String lastResult;
    /**
     * Set to true by processData when the response text is new, cleared by update, and read by
     * onPostProcessData to choose between the changed and unchanged dispatch.
     */
    public boolean changed;
    /**
     * Holds the exception from the last failed processData; it is reset to null at the start of
     * each call.
     */
    public Exception processingException;

    public PSSAdapter_2_18N() {
        setGetPath("/action/deviceListPSSGet");
        setPostPath("/action/deviceSwitchPSSPost");
    }

    @CallSuper
    public void fillEntry(PSSEntry entry, JSONObject pssrow) throws Exception {
        if (pssrow.has("area")) {
            entry.setArea(pssrow.getInt("area"));
        }

        if (pssrow.has("zone")) {
            entry.setZone(pssrow.getInt("zone"));
        }

        if (pssrow.has("type")) {
            entry.setType(pssrow.getInt("type"));
        }

        if (pssrow.has("name")) {
            entry.setName(pssrow.getString("name"));
        }

        if (pssrow.has("trigger_ex")) {
            entry.setAlwaysOff(pssrow.getString("trigger_ex").equals("1"));
        }

        if (pssrow.has("always_off")) {
            entry.setAlwaysOff(pssrow.getString("always_off").equals("1"));
        }

        if (pssrow.has("status_ex")) {
            entry.setStatusEx(pssrow.getString("status_ex").equals("1"));
        }

        if (pssrow.has("id")) {
            entry.setId(pssrow.getString("id"));
        }

        if (pssrow.has("status")) {
            entry.setStatus(pssrow.getString("status"));
        }

        if (pssrow.has("hue")) {
            entry.setHue(pssrow.getInt("hue"));
        }

        if (pssrow.has("sat")) {
            entry.setSaturation(pssrow.getInt("sat"));
        }

        if (pssrow.has("ctemp")) {
            entry.setColorTemp(pssrow.getInt("ctemp"));
        }

        if (pssrow.has("nuki")) {
            entry.setDoorlockState(pssrow.getInt("nuki"));
        }

        // Dimmable entries take their level from the status text rather than from the "level" key,
        // with -1 when no digits are found. For example, "{WEB_MSG_DIMMER_OFF} 1" gives statusEx
        // false and level 0, because a reported level of 1 is treated as off.
        int level;
        if (SensorType.DimmableProperty.isOwnedBy(entry)) {
            Matcher m = pattern_dimmer_level.matcher(entry.getStatus());
            if (m.find()) {
                level = Integer.parseInt(Objects.requireNonNull(m.group(1)));
            } else {
                level = -1;
            }

            if (entry.getStatus().contains("{WEB_MSG_DIMMER_ON}")) {
                entry.setStatusEx(true);
            } else if (entry.getStatus().contains("{WEB_MSG_DIMMER_OFF}")) {
                entry.setStatusEx(false);
                if (level == 1) {
                    level = 0;
                }
            }
        } else {
            // For entries that are not dimmable, an absent "level" key yields -1, the same
            // "unknown" marker that the send methods test for.
            level = pssrow.optInt("level", -1);
        }
        entry.setLevel(level);

        // For trigger entries, an ON token can only set statusEx to true; without the token,
        // statusEx keeps whatever "status_ex" set.
        if (SensorType.TriggerProperty.isOwnedBy(entry)) {
            if (entry.getStatus().contains("{WEB_MSG_PSS_ON}")) {
                entry.setStatusEx(true);
            }
        }
    }

    @Override
    @Nullable
    public IPSSEntry getEntryById(String id) {

        IPSSEntry result = null;
        for (IPSSEntry entry : getList()) {
            if (StringUtil.Equals(entry.getSensorId(), id)) {
                result = entry;
                break;
            }
        }

        return result;
    }

    @Override
    public void onPostProcessData(boolean succeeded) {
        if (succeeded) {
            if (changed) {
                dispatchOnDataChanged();
            } else {
                dispatchDataUnchanged();
            }
        } else {
            dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
        }
    }

    @Override
    public boolean processData(JSONObject json) {
        processingException = null;
        try {
            JSONArray pssrows = json.getJSONArray("pssrows");
            final String newResult = json.toString();
            if (!StringUtil.Equals(newResult, lastResult)) {
                changed = true;
                //has changed
                final long timestamp = System.currentTimeMillis();

                pssList.clear();
                for (int i = 0; i < pssrows.length(); i++) {
                    final JSONObject pssrow = pssrows.getJSONObject(i);
                    PSSEntry entry = new PSSEntry(timestamp);
                    fillEntry(entry, pssrow);
                    pssList.add(entry);
                }
                // Sorting happens after every row is added, so getList always exposes the list in
                // area and zone order.
                Collections.sort(pssList, zoneComp);
                lastResult = newResult;
            }
            return true;

        } catch (Exception e) {
            // Any failure, including one thrown by fillEntry, ends up here; clearing lastResult
            // forces the next response to be parsed again.
            processingException = e;
            lastResult = null;
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public ReadOnlyCollection<IPSSEntry> getList() {
        // Callers get a read-only wrapper, so changes reach the cache only through processData and
        // the send methods.
        return ReadOnlyCollection.fromIterable(pssList);
    }

    @Override
    public void sendColor(ISensorDataSetter sensor, @ColorInt int color) {
        if (sensor != null) {
            int[] ints = MiscUtil.GetHueSaturationFromColor(color);
            int hue = ints[0];
            int sat = ints[1];

            int duration = 3500;
            sensor.setCurrentColor(hue, sat, duration);
            sensor.setOnOff(true, duration);
            sensor.setStatusEx(true, duration);
            List<BasicNameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("id", sensor.getSensorId()));
            pairs.add(new BasicNameValuePair("mod", String.valueOf(2)));
            pairs.add(new BasicNameValuePair("hue", String.valueOf(hue)));
            pairs.add(new BasicNameValuePair("saturation", String.valueOf(sat)));
            sendDataSilently("/action/deviceHueColorControl", buildPostString(pairs));
            IPSSEntry entry = getEntryById(sensor.getSensorId());
            if (entry instanceof IPSSEntrySetters) {
                ((IPSSEntrySetters) entry).setStatusEx(true);
                ((IPSSEntrySetters) entry).setHue(hue);
                ((IPSSEntrySetters) entry).setSaturation(sat);
            }

            //turn dimmed lights fully on if at minimum level
            if (SensorType.DimmableProperty.isOwnedBy(sensor) && MiscUtil.GetValueOrDefault(sensor.getLevel(), Integer.MAX_VALUE) <= 1) {
                sendDimmer(sensor, 100);
            }
        }
    }

    @Override
    public void sendColorTemperature(ISensorDataSetter sensor, int temp) {
        if (sensor != null) {
            int duration = 3500;
            sensor.setCurrentColor(temp, duration);
            sensor.setOnOff(true, duration);
            sensor.setStatusEx(true, duration);
            // Example: 4350 K gives (2150 / 4300) * 331 = 165.5, which rounds to 166, so
            // tempLimited is 334. Inputs outside 2200–6500 K are not clamped; 2000 K gives 515.
            int tempLimited = 500 - Math.round((temp - 2200.0F) / 4300.0F * 331.0F);
            List<BasicNameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("mod", String.valueOf(1)));
            pairs.add(new BasicNameValuePair("temperature", String.valueOf(tempLimited)));
            pairs.add(new BasicNameValuePair("id", sensor.getSensorId()));
            sendDataSilently("/action/deviceHueColorControl", buildPostString(pairs));
            IPSSEntry entry = getEntryById(sensor.getSensorId());
            if (entry instanceof IPSSEntrySetters) {
                ((IPSSEntrySetters) entry).setStatusEx(true);
                ((IPSSEntrySetters) entry).setColorTemp(tempLimited);
            }

            //turn dimmed lights fully on if at minimum level
            if (SensorType.DimmableProperty.isOwnedBy(sensor) && MiscUtil.GetValueOrDefault(sensor.getLevel(), Integer.MAX_VALUE) <= 1) {
                sendDimmer(sensor, 100);
            }
        }
    }

    @Override
    public void sendLockState(ISensorDataSetter sensor, DoorlockAction action) {
        if (sensor != null) {
            DoorlockState state = DoorlockState.Unknown;
            String value = null;
            switch (action) {
                case Lock:
                    state = DoorlockState.Locking;
                    value = "02";
                    break;
                case Unlock:
                    state = DoorlockState.Unlocking;
                    value = "01";
                    break;
                case Open:
                    state = DoorlockState.Opening;
                    value = "03";
                    break;
            }

            int duration = 30000;//30 seconds
            sensor.setLockState(state, duration);

            List<BasicNameValuePair> pairs = new ArrayList<>();
            if (value != null) {
                pairs.add(new BasicNameValuePair("nuki", value));
            }

            sendHaExecute(sensor, pairs);

            // The cached entry jumps straight to the final Locked or Unlocked state; Opening and
            // Unknown leave it unchanged.
            IPSSEntry entry = getEntryById(sensor.getSensorId());
            if (entry instanceof IPSSEntrySetters) {
                switch (state) {
                    case Locking:
                        ((IPSSEntrySetters) entry).setDoorlockState(DoorlockState.Locked.getValue());
                        break;
                    case Unlocking:
                        ((IPSSEntrySetters) entry).setDoorlockState(DoorlockState.Unlocked.getValue());
                        break;
                }
            }
        }
    }

    @Override
    public void sendShutter(ISensorDataSetter sensor, boolean up) {
        if (sensor != null) {
            List<BasicNameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("shutter", up ? "on" : "off"));
            int level = up ? 100 : 0;
            int curLevel = MiscUtil.GetValueOrDefault(sensor.getLevel(), -1);
            TimeSpan shutterTime = up ? sensor.getShutterTimeUp() : sensor.getShutterTimeDown();
            if (curLevel != -1 && shutterTime != null) {
                int percentage;
                if (up) {
                    percentage = 100 - curLevel;
                } else {
                    percentage = curLevel;
                }
                double duration = shutterTime.getTotalMilliseconds();
                int completeDuration = (int) Math.round(duration * percentage / 100.0);
                sensor.setLevel(level, completeDuration + 3500);
                sensor.setOnOff(level != 0, completeDuration + 3500);
                IPSSEntry entry = getEntryById(sensor.getSensorId());
                if (entry instanceof IPSSEntrySetters) {
                    ((IPSSEntrySetters) entry).setLevel(level);
                    ((IPSSEntrySetters) entry).setStatusEx(level != 0);
                }
            } else {
                sensor.setLevel(level, 7250);
                sensor.setOnOff(level != 0, 7250);
                IPSSEntry entry = getEntryById(sensor.getSensorId());
                if (entry instanceof IPSSEntrySetters) {
                    ((IPSSEntrySetters) entry).setLevel(level);
                    ((IPSSEntrySetters) entry).setStatusEx(level != 0);
                }
            }
            // The command is sent only after the sensor and the cache are updated, and it carries
            // just the "shutter" pair plus area and zone.
            sendHaExecute(sensor, pairs);
        }
    }

    @Override
    public void sendShutter(ISensorDataSetter sensor, int level) {
        if (sensor != null) {
            int curLevel = MiscUtil.GetValueOrDefault(sensor.getLevel(), -1);
            TimeSpan shutterTime = curLevel < level ? sensor.getShutterTimeUp() : sensor.getShutterTimeDown();
            if (curLevel != -1 && shutterTime != null) {
                int percentage;
                if (curLevel > level) {
                    percentage = curLevel - level;
                } else {
                    percentage = level - curLevel;
                }
                double duration = shutterTime.getTotalMilliseconds();
                int completeDuration = (int) Math.round(duration * percentage / 100.0);
                sendDataSilently("/action/deviceSwitchDimmerPost", "id=" + sensor.getSensorId() + "&level=" + level);
                sensor.setLevel(level, completeDuration + 3500);
                sensor.setOnOff(level != 0, completeDuration + 3500);
                IPSSEntry entry = getEntryById(sensor.getSensorId());
                if (entry instanceof IPSSEntrySetters) {
                    ((IPSSEntrySetters) entry).setLevel(level);
                    ((IPSSEntrySetters) entry).setStatusEx(level != 0);
                }
            } else {
                sendDataSilently("/action/deviceSwitchDimmerPost", "id=" + sensor.getSensorId() + "&level=" + level);
                sensor.setLevel(level, 7250);
                sensor.setOnOff(level != 0, 7250);
                IPSSEntry entry = getEntryById(sensor.getSensorId());
                if (entry instanceof IPSSEntrySetters) {
                    ((IPSSEntrySetters) entry).setLevel(level);
                    ((IPSSEntrySetters) entry).setStatusEx(level != 0);
                }
            }
        }
    }

    @Override
    public void sendShutterStop(ISensorDataSetter sensor) {
        if (sensor != null) {
            List<BasicNameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("id", sensor.getSensorId()));
            pairs.add(new BasicNameValuePair("switch", "2"));
            sendDataSilently("/action/deviceSwitchPSSPost", buildPostString(pairs));

            //don't know the new level -> clear cache
            if (MiscUtil.GetValueOrDefault(sensor.getLevel(), -1) != -1) {
                sensor.setLevel(null, 3500);
            }
        }
    }

    @Override
    public void sendSwitch(ISensorDataSetter sensor, boolean status) {
        // Delegates with no timeout, which sends an empty "pd" value.
        sendSwitch(sensor, status, null);
    }

    @Override
    public void sendToggle(ISensorDataSetter sensor) {
        // Delegates with no timeout, which gives an empty "pd" value and a 3500 ms hold.
        sendToggle(sensor, null);
    }

    @Override
    public void sendTrigger(ISensorDataSetter sensor) {
        if (sensor != null) {
            List<BasicNameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("id", sensor.getSensorId()));
            pairs.add(new BasicNameValuePair("trigger", "1"));
            pairs.add(new BasicNameValuePair("switch", "1"));
            sendDataSilently("/action/deviceSwitchPSSPost", buildPostString(pairs));
        }
    }

    @Override
    public void update() {
        changed = false;
        super.update();
    }

    private static int compareByAreaAndZone(IPSSEntry lhs, IPSSEntry rhs) {
        // Key is area*100 + zone; for example, area 2 zone 5 gives 205 and area 1 zone 99 gives
        // 199. Zones of 100 or more would overlap the next area's range.
        final int l = (lhs.getArea() * 100) + lhs.getZone();
        final int r = (rhs.getArea() * 100) + rhs.getZone();
        return l - r;
    }

    public void sendDataSilently(@NonNull String path, @NonNull String data, SilentSenderBase.Mode mode) {
        // The silent-send overloads differ only in mode and callback; the callback forms without a
        // mode use SilentSenderBase.Mode.Default.
        SilentSender.sendSilentlyWithMode(this, getProfile(), path, data, mode);
    }

    public void sendDataSilently(@NonNull String path, @NonNull String data, @Nullable SilentSender.SuccessCallback callback) {
        SilentSenderBase.SendDataSilently(new SilentSender(this, getProfile(), callback), path, data, SilentSenderBase.Mode.Default);
    }

    public void sendDataSilently(@NonNull String path, @NonNull String data, SilentSenderBase.Mode mode, @Nullable SilentSender.SuccessCallback callback) {
        SilentSenderBase.SendDataSilently(new SilentSender(this, getProfile(), callback), path, data, mode);
    }

    public void sendDataSilently(@NonNull String path, @NonNull String data) {
        SilentSender.sendSilently(this, getProfile(), path, data);
    }

    /**
     * Puts "a" and "z" ahead of the given pairs, form-encodes them, and URL-encodes the whole
     * string again as the single "exec" parameter for the execute endpoint.
     */
    public void sendHaExecute(int area, int zone, Collection<BasicNameValuePair> pairs) {
        List<BasicNameValuePair> baseData = new ArrayList<>();

        baseData.add(new BasicNameValuePair("a", String.valueOf(area)));
        baseData.add(new BasicNameValuePair("z", String.valueOf(zone)));
        baseData.addAll(pairs);

        buildPostString(baseData);

        try {
            String data = "exec=" + URLEncoder.encode(buildPostString(baseData), "UTF-8");
            sendDataSilently("/action/haExecutePost", data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendSwitch(ISensorDataSetter sensor, boolean status, @Nullable TimeSpan timeout) {
        if (sensor != null) {
            int level = MiscUtil.GetValueOrDefault(sensor.getLevel(), -1);
            boolean onOff = MiscUtil.GetValueOrDefault(sensor.getOnOff(), false);
            List<BasicNameValuePair> pairs = new ArrayList<>();
            final String duration;
            if (timeout != null && timeout.getTotalSeconds() != 0) {
                if (timeout.getTotalSeconds() > 100) {
                    duration = String.valueOf((int) timeout.getTotalMinutes());
                } else {
                    duration = ":" + ((int) timeout.getTotalSeconds());
                }
            } else {
                duration = "";
            }

            pairs.add(new BasicNameValuePair("switch", status ? "1" : "0"));
            pairs.add(new BasicNameValuePair("pd", duration));

            pairs.add(new BasicNameValuePair("id", sensor.getSensorId()));
            final String data = buildPostString(pairs);
            // A level of 0 or 1 counts as a dimmer at minimum, so switching it on also sends
            // dimmer 100 and holds level 100 for 5250 ms; switching off, or any other level, only
            // changes the on state for 3500 ms.
            if ((level == 0 || level == 1) && status) {
                // dimmer at minimum level: switch on and set it to full brightness
                sensor.setLevel(100, 5250);
                sensor.setOnOff(true, 5250);
                sensor.setStatusEx(true, 5250);
                sendDataSilently("/action/deviceSwitchPSSPost", data);
                sendHaExecute(sensor, CollectionsUtil.GetList(new BasicNameValuePair("dimmer", "100")));
                IPSSEntry entry = getEntryById(sensor.getSensorId());
                if (entry instanceof IPSSEntrySetters) {
                    ((IPSSEntrySetters) entry).setLevel(100);
                    ((IPSSEntrySetters) entry).setStatusEx(true);
                }
            } else {
                sensor.setOnOff(status, 3500);
                sensor.setStatusEx(status, 3500);
                sendDataSilently("/action/deviceSwitchPSSPost", data);
                IPSSEntry entry = getEntryById(sensor.getSensorId());
                if (entry instanceof IPSSEntrySetters) {
                    ((IPSSEntrySetters) entry).setStatusEx(status);
                }
            }
        }
    }

    @Override
    public void sendToggle(ISensorDataSetter sensor, @Nullable TimeSpan timeout) {
        if (sensor != null) {
            List<BasicNameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("id", sensor.getSensorId()));
            final String duration;
            if (timeout != null && timeout.getTotalSeconds() != 0) {
                if (timeout.getTotalSeconds() > 100) {
                    duration = String.valueOf((int) timeout.getTotalMinutes());
                } else {
                    duration = ":" + ((int) timeout.getTotalSeconds());
                }
            } else {
                duration = "";
            }

            pairs.add(new BasicNameValuePair("pd", duration));
            pairs.add(new BasicNameValuePair("switch", String.valueOf(2)));
            // A dimmable sensor that reports on but has level 0 is first raised to full brightness
            // through sendDimmer.
            if (sensor.isStatusEx() && SensorType.DimmableProperty.isOwnedBy(sensor) && MiscUtil.GetValueOrDefault(sensor.getLevel(), -1) == 0) {
                sendDimmer(sensor, 100);
            }

            final int holdMillis;
            // The hold lasts the timeout plus 500 ms (60 s gives 60500 ms), or 3500 ms when there
            // is no timeout.
            if (timeout != null) {
                holdMillis = (int) timeout.getTotalMilliseconds() + 500;
            } else {
                holdMillis = 3500;
            }

            // Turning on a light that is off at level 1 resets the expected level to 0, matching
            // the rule in fillEntry that level 1 means off.
            if (!sensor.isStatusEx() && MiscUtil.GetValueOrDefault(sensor.getLevel(), -1) == 1) {
                sensor.setLevel(0, holdMillis);
            }

            sensor.setStatusEx(!sensor.isStatusEx(), holdMillis);
            sendDataSilently("/action/deviceSwitchPSSPost", buildPostString(pairs));
            IPSSEntry entry = getEntryById(sensor.getSensorId());
            // Copies the sensor's flipped value, so this must run after the setStatusEx call
            // above.
            if (entry instanceof IPSSEntrySetters) {
                ((IPSSEntrySetters) entry).setStatusEx(sensor.isStatusEx());
            }
        }
    }

    @Override
    public void sendDimmer(ISensorDataSetter sensor, int level) {
        if (sensor != null) {
            level = Math.min(Math.abs(level), 100);
            if (level == 0) {
                level = 1;
            }

            int oldLevel = MiscUtil.GetValueOrDefault(sensor.getLevel(), -1);
            boolean oldOnOff = MiscUtil.GetValueOrDefault(sensor.getOnOff(), false);
            boolean onOff = level > 1;
            sensor.setOnOff(onOff, 5250);
            // statusEx is held for 3500 ms, while on/off and level are held for 5250 ms.
            sensor.setStatusEx(onOff, 3500);
            sensor.setLevel(level, 5250);
            if (level > 1) {
                sendHaExecute(sensor, CollectionsUtil.GetList(new BasicNameValuePair("dimmer", "on")));
            } else {
                sendHaExecute(sensor, CollectionsUtil.GetList(new BasicNameValuePair("dimmer", "off")));
            }
            sendHaExecute(sensor, CollectionsUtil.GetList(new BasicNameValuePair("dimmer", String.valueOf(level))));
            IPSSEntry entry = getEntryById(sensor.getSensorId());
            if (entry instanceof IPSSEntrySetters) {
                ((IPSSEntrySetters) entry).setLevel(level);
                ((IPSSEntrySetters) entry).setStatusEx(onOff);
            }
        }
    }

    /**
     * Takes area and zone from the sensor, so it works for any sensor, not only ones in the cached
     * list.
     */
    public void sendHaExecute(@NonNull ISensor sensor, Collection<BasicNameValuePair> pairs) {
        sendHaExecute(sensor.getArea(), sensor.getZone(), pairs);
    }
}
