/*
 * Keeps eight named, typed sensor groups in step with the device and sends group commands.
 * update() resets the change flag before the base update runs. processData then reads group names
 * and types from "grouprows", and on success onPostProcessData starts InternalAdapter.
 * InternalAdapter merges "devrows" into the entry list and group arrays, which both adapters share
 * by reference. It then reports changed or unchanged on the parent, based on a flag that either
 * stage may set. Commands are posted to /action/groupSwitchPost, or sent silently through
 * /action/haExecutePost as one encoded exec field.
 */
package de.quadato.lupusec.core.adapter.pssgroup;

import android.graphics.Point;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.OrderedHashMap;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.BasicNameValuePair;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.core.adapter.SilentSenderBase;
import de.quadato.lupusec.types.SensorType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class PSSGroupAdapter_2_18N extends GeneralAdapter implements IPSSGroupAdapter, IAdapter.OnErrorListener
{
    private static final String TAG = PSSGroupAdapter_2_18N.class.getSimpleName();

    /**
     * The same list object serves as InternalAdapter.entries, and getList returns it directly, so
     * callers see it change live.
     */
    public final List<PSSGroupEntry> list;

    /**
     * Index 0 is group 1. Each slot starts as "" and is only ever set to non-null values.
     */
    public final String[] groupNames;

    public final SensorType.Type[] groupTypes;

    /**
     * Set by either processing stage when the response differs from the cached one, cleared in
     * update(), and read by InternalAdapter.onPostProcessData to pick the event it dispatches.
     */
    public boolean change;

    public final InternalAdapter subAdapter;

    /**
     * Every slot is filled in the constructor. The array is shared with
     * InternalAdapter.groupsArray, which adds and removes sensors in place.
     */
    public final Group[] groups;

    /**
     * Raw text of the last parsed "grouprows" object; an identical response skips the rebuild.
     * sendGroupNames sets it to null to force the next response to be parsed.
     */
    public String oldResultString;

    public Exception processingException = null;

    @Override
    public void changeColor(int hue, int saturation, int group)
    {
        // For example, group 3 with hue 120 and saturation 200 gives
        // "group=3&hue_mode=2&hue=120&sat=200"; Locale.ROOT keeps the digits ASCII.
        String str = String.format(Locale.ROOT, "group=%d&hue_mode=2&hue=%d&sat=%d", group, hue, saturation);

        sendData("/action/groupSwitchPost", str);
    }

    @Override
    public void changeColor(Point point, int group)
    {
        // The point becomes the last two of five comma-separated values, e.g. (10, 20) gives
        // "0,0,0,10,20".
        String str = String.format(Locale.ROOT, "%d,%d,%d,%d,%d", 0, 0, 0, point.x, point.y);

        List localArrayList = new ArrayList();

        localArrayList.add(new BasicNameValuePair("dimmer", "on"));

        localArrayList.add(new BasicNameValuePair("hue", "01010101010101010"));

        localArrayList.add(new BasicNameValuePair("pd", ""));

        // the hue value is a placeholder that gets replaced by the colour tuple after encoding
        sendHaExecute(group, localArrayList, "01010101010101010", str);
    }

    @Override
    public void changeColorTemperature(int colorTemperature, int group)
    {
        // converts a Kelvin value to the device's colour temperature scale
        int i = 500 - Math.round((colorTemperature - 2200.0F) / 4300.0F * 331.0F);

        // Worked values: 2200 K gives 500, 6500 K gives 169 and 4350 K gives 500 - round(165.5) =
        // 334. Input outside 2200 to 6500 is not clamped.
        String str = String.format(Locale.ROOT, "group=%d&hue_mode=1&ctemp=%d", group, i);

        sendData("/action/groupSwitchPost", str);
    }

    @Override
    public void execute(int level, int group)
    {
        // The group comes first in the form even though it is the second parameter.
        String str = String.format(Locale.ROOT, "group=%d&switch=%d", group, level);

        sendData("/action/groupSwitchPost", str);
    }

    @Override
    public void executeFor(int paramInt1, int paramInt2, TimeSpan paramTimeSpan)
    {
        if (paramTimeSpan == null) throw new IllegalArgumentException("interval");

        ArrayList localArrayList = new ArrayList();

        String str;

        // Above 100 seconds the span is sent as whole minutes with the fraction truncated, e.g.
        // 150 s gives "2". Otherwise it is sent as ":" plus seconds, e.g. 45 s gives ":45" and
        // exactly 100 s gives ":100".
        if (paramTimeSpan.getTotalSeconds() > 100.0D)
        {
            str = String.valueOf((int)paramTimeSpan.getTotalMinutes());
        }
        else
        {
            str = ":" + (int)paramTimeSpan.getTotalSeconds();
        }

        // Only 1 switches on; any other value sends "off".
        localArrayList.add(new BasicNameValuePair("dimmer", paramInt2 == 1 ? "on" : "off"));
        localArrayList.add(new BasicNameValuePair("pd", str));

        sendHaExecute(paramInt1, localArrayList);
    }

    @Override
    public void executePercentage(int group, int level)
    {
        String str = String.format(Locale.ROOT, "group=%d&level=%d", group, level);

        sendData("/action/groupSwitchPost", str);
    }

    @Override
    public void executeStop(int group)
    {
        String str = String.format(Locale.ROOT, "group=%d&switch=%d&stop=%d", group, 2, 1);

        sendData("/action/groupSwitchPost", str);
    }

    @Override
    public void executeTrigger(int group)
    {
        String str = String.format(Locale.ROOT, "group=%d&switch=%d&trigger=%d", group, 1, 1);

        sendData("/action/groupSwitchPost", str);
    }

    @Override
    @Nullable
    public IPSSGroupEntry getById(String sensorId)
    {
        // Returns the first entry whose id matches, or null if there is none.
        return CollectionsUtil.First(this.list, localEntry -> (localEntry != null) && (StringUtil.Equals(localEntry.getSensorId(), sensorId)));
    }

    @Override
    @NonNull
    public List<String> getGroupNames()
    {
        return CollectionsUtil.GetReadOnlyList(this.groupNames);
    }

    @Override
    @NonNull
    public Map<String, String> getGroupSensors(int index)
    {
        // An index outside 0 to 7 is caught below, so this returns an empty read-only map instead
        // of throwing.
        Object localObject = new OrderedHashMap<String, String>();

        try
        {
            Group localGroup = this.groups[index];

            if (localGroup != null) ((OrderedHashMap)localObject).putAll(localGroup.getSensorNames());

        }
        catch (ArrayIndexOutOfBoundsException localArrayIndexOutOfBoundsException) {}

        return Collections.unmodifiableMap((Map<String, String>)localObject);
    }

    @Override
    @NonNull
    public SensorType.Type getGroupType(int index)
    {
        // Unlike getGroupSensors, an out-of-range index throws here.
        return this.groupTypes[index];
    }

    @Override
    @NonNull
    public List<SensorType.Type> getGroupTypes()
    {
        return CollectionsUtil.GetReadOnlyList(this.groupTypes);
    }

    @Override
    @NonNull
    public String getGroupname(int index)
    {
        String str = this.groupNames[index];

        return MiscUtil.GetValueOrDefault(str, "");
    }

    @Override
    @NonNull
    public List<? extends IPSSGroupEntry> getList()
    {
        return this.list;
    }

    @Override
    public void onGetFailed(int tag, @NonNull String data, @Nullable String exception, @Nullable String additionalInfo)
    {
        dispatchGetFailed(tag, data, exception, additionalInfo);
    }

    @Override
    public void onPostFailed(int tag, @NonNull String data, @Nullable String exception, @Nullable String additionalInfo)
    {
        dispatchPostFailed(tag, data, exception, additionalInfo);
    }

    @Override
    public void onPostProcessData(boolean success)
    {
        // On success the parent dispatches nothing itself; the device-row stage runs next and
        // reports the combined outcome.
        if (success)
        {
            this.subAdapter.update();

            return;
        }

        Exception localException = this.processingException;

        // Substituting a generic exception means listeners always receive a non-null one, even
        // when processing failed without storing a cause.
        if (localException == null) localException = new IllegalStateException();

        dispatchProcessingFailed(localException);
    }

    @Override
    public void onProcessingFailed(Exception ex)
    {
        dispatchProcessingFailed(ex);
    }

    @Override
    public boolean processData(JSONObject json)
    {
        // Cleared first so that an earlier failure is not reported for this response.
        this.processingException = null;

        try
        {
            JSONObject localJSONObject = json.getJSONObject("grouprows");

            String str = localJSONObject.toString();

            // An unchanged response still returns true but leaves the change flag as update() set
            // it.
            if (!StringUtil.Equals(str, this.oldResultString))
            {
                this.change = true;

                for (int i = 0; i < this.groups.length; i++)
                {
                    // Reads keys name1 to name8; a missing key yields "".
                    this.groupNames[i] = localJSONObject.optString("name" + (i + 1), "");

                    String strType = localJSONObject.optString("type" + (i + 1), "");

                    // A missing or empty type becomes Unknown; non-numeric text parses to the
                    // default 0 before conversion.
                    this.groupTypes[i] = StringUtil.IsNullOrEmpty(strType) ? SensorType.Type.Unknown : SensorType.Type.FromInteger(StringUtil.TryParse(strType, Integer.valueOf(0)));

                    // The constructor fills every slot, so the else branch normally runs. It
                    // updates the group in place and keeps the sensor map that InternalAdapter
                    // built.
                    if (this.groups[i] == null) {
                        this.groups[i] = new Group(this.groupNames[i], this.groupTypes[i]);
                    } else {
                        Group.setName(this.groups[i], this.groupNames[i]);
                        Group.setType(this.groups[i], this.groupTypes[i]);
                    }
                }

                // Stored only after all eight groups are read. If an exception occurs midway, the
                // cache is left unchanged and the next response is parsed again.
                this.oldResultString = str;
            }

            return true;
        }
        catch (Exception localException)
        {
            // Any failure, such as a missing "grouprows" object, is kept for onPostProcessData and
            // turns into a false return.
            this.processingException = localException;
        }

        return false;
    }

    public void sendDataSilently(@NonNull String path, @NonNull String data) {
        SilentSender.sendSilently(this, getProfile(), path, data);
    }

    public void sendDataSilently(@NonNull String path, @NonNull String data, SilentSenderBase.Mode mode) {
        SilentSender.sendSilentlyWithMode(this, getProfile(), path, data, mode);
    }

    /**
     * The overloads that take a callback build the sender directly, so the callback can receive
     * the success flag; the others go through helpers that drop it.
     */
    public void sendDataSilently(@NonNull String path, @NonNull String data, @Nullable SilentSender.SuccessCallback callback) {
        SilentSenderBase.SendDataSilently(new SilentSender(this, getProfile(), callback), path, data, SilentSenderBase.Mode.Default);
    }

    public void sendDataSilently(@NonNull String path, @NonNull String data, SilentSenderBase.Mode mode, @Nullable SilentSender.SuccessCallback callback) {
        SilentSenderBase.SendDataSilently(new SilentSender(this, getProfile(), callback), path, data, mode);
    }

    @Override
    public void sendGroupAssignments()
    {
        // For each entry n (1-based), posts id<n> plus eight 0/1 flags. For example, a second
        // entry in groups 1 and 3 gives id2, g2_1=1, g2_2=0, g2_3=1 and g2_4 to g2_8=0.
        List localArrayList = new ArrayList();

        for (int i = 0; i < this.list.size(); i++)
        {
            IPSSGroupEntry localIPSSGroupEntry = this.list.get(i);

            String str = String.valueOf(i + 1);

            localArrayList.add(new BasicNameValuePair("id" + str, localIPSSGroupEntry.getSensorId()));

            localArrayList.add(new BasicNameValuePair("g" + str + "_" + 1, localIPSSGroupEntry.isGroup1() ? "1" : "0"));
            localArrayList.add(new BasicNameValuePair("g" + str + "_" + 2, localIPSSGroupEntry.isGroup2() ? "1" : "0"));
            localArrayList.add(new BasicNameValuePair("g" + str + "_" + 3, localIPSSGroupEntry.isGroup3() ? "1" : "0"));
            localArrayList.add(new BasicNameValuePair("g" + str + "_" + 4, localIPSSGroupEntry.isGroup4() ? "1" : "0"));
            localArrayList.add(new BasicNameValuePair("g" + str + "_" + 5, localIPSSGroupEntry.isGroup5() ? "1" : "0"));
            localArrayList.add(new BasicNameValuePair("g" + str + "_" + 6, localIPSSGroupEntry.isGroup6() ? "1" : "0"));
            localArrayList.add(new BasicNameValuePair("g" + str + "_" + 7, localIPSSGroupEntry.isGroup7() ? "1" : "0"));
            localArrayList.add(new BasicNameValuePair("g" + str + "_" + 8, localIPSSGroupEntry.isGroup8() ? "1" : "0"));
        }

        String str = buildPostString(localArrayList);

        // No path is given here, while the constructor sets /action/deviceGroupPost as the post
        // path.
        sendData(str);

        // Clearing the inner cache makes the next "devrows" response count as changed even if it
        // is identical.
        this.subAdapter.oldResultString = null;
    }

    @Override
    public void sendGroupNames()
    {
        List localArrayList = new ArrayList();

        // All eight names are added first (name1 to name8), then all eight types (type1 to type8).
        for (int i = 0; i < this.groupNames.length; i++) {
            String name = this.groupNames[i];

            localArrayList.add(new BasicNameValuePair("name" + (i + 1), name));
        }

        for (int i = 0; i < this.groupNames.length; i++)
        {
            SensorType.Type localType = this.groupTypes[i];

            // The type is sent as its integer value, which matches the integer parsing in
            // processData.
            localArrayList.add(new BasicNameValuePair("type" + (i + 1), String.valueOf(localType.getValue())));
        }

        String str = buildPostString(localArrayList);

        sendData("/action/groupPost", str);

        this.oldResultString = null;
    }

    public void sendHaExecute(int group, Collection<BasicNameValuePair> pairs)
    {
        List localArrayList = new ArrayList();

        localArrayList.add(new BasicNameValuePair("g", String.valueOf(group)));

        localArrayList.addAll(pairs);

        String str1 = buildPostString(localArrayList);

        try
        {
            // The whole form, with g first and then the given pairs, is URL-encoded again and sent
            // as the single exec field, silently and without a callback.
            String data = "exec=" + URLEncoder.encode(buildPostString(localArrayList), "UTF-8");

            StringBuilder localStringBuilder = new StringBuilder();

            localStringBuilder.append("Sending: ").append(data);

            sendDataSilently("/action/haExecutePost", data);
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
            localUnsupportedEncodingException.printStackTrace();
        }
    }

    public void sendHaExecute(int group, Collection<BasicNameValuePair> pairs, @Nullable String placeholder, @Nullable String replacement)
    {
        List localArrayList = new ArrayList();

        localArrayList.add(new BasicNameValuePair("g", String.valueOf(group)));

        localArrayList.addAll(pairs);

        String str = buildPostString(localArrayList);

        // Falls back to the plain send when either string is blank or the placeholder does not
        // occur in the built form.
        if ((StringUtil.IsNullOrWhitespace(placeholder)) || (StringUtil.IsNullOrWhitespace(replacement)) || (!str.contains(placeholder)))
        {
            sendHaExecute(group, pairs);

            return;
        }

        // the placeholder must survive URL encoding unchanged, otherwise it cannot be found again
        try
        {
            String encodedPlaceholder = URLEncoder.encode(placeholder, "UTF-8");

            // This exception is not caught here and reaches the caller. A digit-only placeholder,
            // as changeColor uses, passes because URL encoding leaves digits unchanged.
            if (!StringUtil.Equals(encodedPlaceholder, placeholder)) throw new IllegalArgumentException("Invalid placeholder");

        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException1)
        {
            localUnsupportedEncodingException1.printStackTrace();
        }
        try
        {
            // The replacement is inserted before the outer encoding, so commas in the colour tuple
            // are encoded with the rest of the form.
            String replaced = StringUtil.Replace(buildPostString(localArrayList), placeholder, replacement);

            String data = "exec=" + URLEncoder.encode(replaced, "UTF-8");

            StringBuilder localStringBuilder = new StringBuilder();

            localStringBuilder.append("Sending: ").append(data);

            sendDataSilently("/action/haExecutePost", data);
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException2)
        {
            localUnsupportedEncodingException2.printStackTrace();
        }
    }

    @Override
    public boolean setGroupName(int index, String name)
    {
        if (this.groupNames == null) return false;

        // An index outside 0 to 7 throws ArrayIndexOutOfBoundsException. A null name is stored as
        // "".
        this.groupNames[index] = MiscUtil.GetValueOrDefault(name, "");

        Group.setName(this.groups[index], this.groupNames[index]);

        return true;
    }

    @Override
    public void update()
    {
        // Reset before each refresh so that only differences found in this cycle are reported.
        this.change = false;

        super.update();
    }

    public PSSGroupAdapter_2_18N()
    {
        this.change = false;

        this.oldResultString = null;

        this.processingException = null;

        this.list = new ArrayList();

        this.groupNames = new String[8];

        this.groups = new Group[8];

        this.groupTypes = new SensorType.Type[8];

        // Prefilling every slot lets processData and setGroupName update the groups without null
        // checks.
        for (int i = 0; i < 8; i++)
        {
            this.groupNames[i] = "";

            this.groupTypes[i] = SensorType.Type.Unknown;

            this.groups[i] = new Group();
        }

        setGetPath("/action/groupGet");

        setPostPath("/action/deviceGroupPost");

        // Built last because it captures the list and groups created above. Its get, post and
        // processing failures are routed to this adapter's listener methods.
        this.subAdapter = new InternalAdapter(this);

        this.subAdapter.setOnErrorListener(this);
    }

    /**
     * Second refresh stage that reads /action/deviceGroupGet and fills the entry list and group
     * membership maps it shares with its parent.
     */
    public static class InternalAdapter extends GeneralAdapter
    {
        public final PSSGroupAdapter_2_18N parent;

        public final List<PSSGroupEntry> entries;

        public final Group[] groupsArray;

        public String oldResultString;

        public Exception processingException = null;

        @Override
        public boolean equals(Object obj)
        {
            return super.equals(obj);
        }

        @Override
        public void onPostProcessData(boolean success)
        {
            if (success)
            {
                // Events are dispatched on the parent, so its listeners see a single outcome for
                // the whole two-step refresh.
                if (this.parent.change)
                {
                    this.parent.dispatchOnDataChanged();

                    return;
                }

                this.parent.dispatchDataUnchanged();

                return;
            }

            Exception localException = this.processingException;

            if (localException == null) localException = new IllegalStateException();

            dispatchProcessingFailed(localException);
        }

        @Override
        public boolean processData(JSONObject json)
        {
            this.processingException = null;

            try {
                JSONArray localJSONArray = json.getJSONArray("devrows");

                JSONObject row = null;

                PSSGroupEntry localPSSGroupEntry = null;

                String str = localJSONArray.toString();
                // Identical rows return early without setting change, so the group stage alone
                // decides the outcome.
                if (StringUtil.Equals(str, this.oldResultString))
                {
                    return true;
                }
                // Set before parsing, so change stays true even if a later row fails.
                this.parent.change = true;

                ArrayList localArrayList = new ArrayList();
                int counter;
                String sz;
                int t;
                // The condition assigns counter before the first test, so an empty array leaves
                // counter at 0 and every cached entry is dropped below.
                for (int i = 0; i < (counter = localJSONArray.length()); i++)
                {
                    row = localJSONArray.getJSONObject(i);

                    sz = row.getString("id");

                    localArrayList.add(sz);

                    // This new entry serves as a lookup probe. When an equal entry already exists,
                    // that object is updated instead, so references to it stay current.
                    localPSSGroupEntry = new PSSGroupEntry(sz);

                    t = this.entries.indexOf(localPSSGroupEntry);

                    if (t < 0)
                    {
                        this.entries.add(localPSSGroupEntry);
                    }
                    else
                    {
                        localPSSGroupEntry = this.entries.get(t);
                    }

                    localPSSGroupEntry.setType(row.getInt("type"));

                    sz = row.optString("name", "");
                    try
                    {
                        // Names arrive URL-encoded; if decoding fails, the raw text is kept.
                        sz = URLDecoder.decode(sz, "UTF-8");
                    }
                    catch (Exception localException) {}

                    localPSSGroupEntry.setName(sz);

                    localPSSGroupEntry.setType_f(row.getString("type_f"));

                    localPSSGroupEntry.setArea(row.getInt("area"));

                    localPSSGroupEntry.setZone(row.getInt("zone"));

                    for (int y = 0; y < this.groupsArray.length; y++)
                    {
                        // Reads keys g_1 to g_8. A missing key counts as 0, which removes the
                        // sensor from that group.
                        if (row.optInt("g_" + (y + 1), 0) == 1)
                        {
                            localPSSGroupEntry.setGroup(y, true);

                            // addSensor stores a fresh id/name snapshot keyed by id, so a renamed
                            // sensor replaces its old detail.
                            this.groupsArray[y].addSensor(localPSSGroupEntry);
                        }
                        else
                        {
                            localPSSGroupEntry.setGroup(y, false);

                            this.groupsArray[y].removeSensor(localPSSGroupEntry);
                        }
                    }
                }

                // drop entries that are no longer reported by the device
                if (counter != this.entries.size())
                {
                    // Iterates over an array copy so entries can be removed from the live list.
                    // Removal runs only when the row count and the list size differ.
                    for (PSSGroupEntry entry : this.entries.toArray(new PSSGroupEntry[0])) {
                        if (!localArrayList.contains(entry.getSensorId())) {
                            this.entries.remove(entry);

                            for (Group localGroup : this.groupsArray) localGroup.removeSensor(entry);
                        }
                    }
                }

                // Cached only after every row is applied, so a failed parse is retried on the next
                // response.
                this.oldResultString = str;

                return true;
            }
            catch (Exception localException)
            {
                this.processingException = localException;
            }

            return false;
        }

        @Override
        public int hashCode()
        {
            return super.hashCode();
        }

        public InternalAdapter(PSSGroupAdapter_2_18N parent)
        {
            super(parent.getProfile());

            this.processingException = null;

            this.parent = parent;
            // Shares the parent's objects by reference instead of copying them, so the parent's
            // getters reflect this stage's changes.
            this.entries = parent.list;
            this.groupsArray = parent.groups;
            setGetPath("/action/deviceGroupGet");
        }
    }

    public static class Group
    {
        /**
         * Keyed by sensor id, so adding the same sensor twice keeps a single detail.
         */
        public final Map<String, PSSGroupAdapter_2_18N.SensorDetail> sensors;

        public String name;

        public SensorType.Type type;

        public void addSensor(@NonNull PSSGroupEntry sensor)
        {
            PSSGroupAdapter_2_18N.SensorDetail localSensorDetail = new PSSGroupAdapter_2_18N.SensorDetail(sensor.getSensorId(), sensor.getName());

            this.sensors.put(localSensorDetail.sensorId, localSensorDetail);
        }

        /**
         * Returns a new map from id to name on each call; changing it does not affect the group.
         */
        public Map<String, String> getSensorNames()
        {
            HashMap localHashMap = new HashMap();

            for (PSSGroupAdapter_2_18N.SensorDetail localSensorDetail : this.sensors.values())
                localHashMap.put(localSensorDetail.sensorId, localSensorDetail.sensorName);

            return localHashMap;
        }

        public static void setName(Group group, String name) {
            group.name = name;
        }

        public static void setType(Group group, SensorType.Type type) {
            group.type = type;
        }

        public Group() {
            this(null, SensorType.Type.Unknown);
        }

        public Group(String name, SensorType.Type type) {
            this.name = MiscUtil.GetValueOrDefault(name, "");
            this.type = type;
            this.sensors = new OrderedHashMap<>();
        }

        public void removeSensor(@NonNull PSSGroupEntry sensor) {
            removeSensorById(sensor.getSensorId());
        }

        public void removeSensorById(String sensorId) {
            this.sensors.remove(sensorId);
        }
    }

    public static class SensorDetail
    {
        /**
         * Equality and hash use only the id, so two details that differ only in name are equal.
         */
        public final String sensorId;

        public final String sensorName;

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) return true;
            if (!(obj instanceof SensorDetail)) return false;

            PSSGroupAdapter_2_18N.SensorDetail localSensorDetail = (PSSGroupAdapter_2_18N.SensorDetail)obj;

            return Objects.equals(this.sensorId, localSensorDetail.sensorId);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(new Object[] { this.sensorId });
        }

        public SensorDetail(String sensorId, String sensorName)
        {
            this.sensorId = MiscUtil.GetValueOrDefault(sensorId, "");

            this.sensorName = MiscUtil.GetValueOrDefault(sensorName, "");
        }
    }
}
