/*
 * Manages the push targets stored on the unit and registers this device for GCM pushes.
 * processData loads a fixed number of slots from the report form. store, delete and clearList edit
 * those slots in memory, and send posts all slots back. Slots are replaced or rotated rather than
 * added, so the list keeps the length read from max_push_target. registerForGCM gets the device's
 * registration id and, through sendRegistrationIdToBackend, stores it in the first slot and sends
 * the list.
 */
package de.quadato.lupusec.core.adapter.push;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.core.push.PushType;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implementation of an {@link IPushAdapter} for Google Cloud Messaging key management.
 * <p>
 * Holds a list of registered keys with the associated {@link de.quadato.common.types.profile.Profile}
 * and settings for push level and push filters. It can also send a new key to the XT and
 * remove keys from it again.
 */
@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class PushAdapter_2_18N extends GeneralAdapter implements IPushAdapter, GCMHelper.GCMRegistrationListener {

    private static final Pattern pattern_url = Pattern.compile("(.*)://([0-9]+@)([^/]+)(/TEXT)?/?");

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * A fixed number of slots, where an empty slot has an empty regid. Index 0 is the most
     * recently stored target.
     */
    private final List<IPushEntry> list;
    /**
     * Holds the filter and level of a target that delete removed with restore_on_register set. The
     * next store that creates a new entry without its own filter uses them and resets them.
     */
    private String backup_filter;
    private int backup_level;

    private Context context = null;

    public PushAdapter_2_18N() {
        setGetPath("/action/reportPushGet");
        setPostPath("/action/reportPushPost");
        list = new ConcurrentArrayList<>();
        backup_filter = null;
        backup_level = 0;
    }

    /**
     * Gets the saved registration ID for GCM.
     * <p>
     * If {@link GCMHelper#AppVersionChanged(Context)} detects an update to the application,
     * the current key is removed from the list.
     *
     * @param context The {@link Context}
     * @return The GCM registration id.
     */
    private String getRegistrationId(Context context) {
        // After an app update, this id's slot is deleted with its filter and level saved.
        // registerForGCM then stores the id again, which creates a fresh front entry with the
        // saved settings.
        String registrationId = GCMHelper.GetStoredRegistrationId(context);
        if (GCMHelper.AppVersionChanged(context)) {
            GCMHelper.StoreRegistrationId(context, registrationId);
            delete(registrationId, true);
        }
        return registrationId;
    }

    private void parseUrl(String url, IPushEntry entry) {
        Matcher matcher = pattern_url.matcher(url);
        if (!matcher.find()) {
            return;
        }
        // Any other scheme sets the regid but leaves the type as it was.
        if (matcher.group(1).equals("gcm")) {
            entry.setType(PushType.Android);
        } else if (matcher.group(1).equals("apns")) {
            entry.setType(PushType.IOS);
        }
        entry.setRegid(matcher.group(3));
    }

    @Override
    public void clearList() {
        // Replaces every slot with an empty entry while keeping the count, then posts at once, so
        // the unit gets blank targets in every slot.
        int cnt = list.size();
        list.clear();
        for (int i = 0; i < cnt; i++) {
            IPushEntry pushEntry = new PushEntry_2_18N();
            list.add(pushEntry);
        }
        send();
    }

    @Override
    public void delete(String regid, boolean restore_on_register) {
        IPushEntry target = null;
        for (IPushEntry item :
                list) {
            if (item.getRegid().equals(regid)) {
                target = item;
                break;
            }
        }
        // Only the first slot with a matching regid is removed. An empty entry is appended in its
        // place, so the length stays the same and the remaining slots move up by one.
        if (target != null) {
            if (restore_on_register) {
                backup_filter = target.getFilter();
                backup_level = target.getPushLevel();
            }
            list.remove(target);
            IPushEntry entry = new PushEntry_2_18N();
            list.add(entry);
        }
    }

    @Override
    public boolean processData(JSONObject data) {
        try {
            JSONObject reportform = data.getJSONObject("forms").getJSONObject("reportform");
            int maxpushtarget = reportform.getInt("max_push_target");
            // The list is emptied before the fields are read. A missing key throws inside the
            // loop, and the list then keeps only the slots read so far.
            list.clear();
            for (int i = 0; i < maxpushtarget; i++) {
                IPushEntry entry = new PushEntry_2_18N();
                String push_url_name = "push_url" + (i + 1);
                String push_url = reportform.getString(push_url_name);
                entry.setPush_url(push_url);
                entry.setPushLevel(reportform.getInt("push_level" + (i + 1)));
                entry.setFilter(reportform.getString("filter" + (i + 1)));
                entry.setProfileIndex(reportform.getString("profile" + (i + 1)));
                parseUrl(push_url, entry);
                list.add(entry);
            }
            return true;
        } catch (Exception e) {
            // Any parse failure is logged and reported as false.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPostProcessData(boolean redraw) {
        if (redraw) {
            dispatchOnDataChanged();
        }
    }

    @Override
    public void registerForGCM() {
        // Without Play Services only the unavailable flag is set. With them, the stored id is
        // reused if present, and otherwise an asynchronous registration is started with this
        // object as the listener.
        boolean gcmAvailable = GCMHelper.CheckPlayServices(context);
        if(gcmAvailable) {
            ProfilesManager.SetGcmAvailable(true);
            ProfilesManager.SetPushRegistrationId(getRegistrationId(context));
            if (ProfilesManager.GetPushRegistrationId().isEmpty()) {
                GCMHelper.RegisterAsync(context, this);
            } else {
                sendRegistrationIdToBackend(ProfilesManager.GetPushRegistrationId());
            }
        } else {
            ProfilesManager.SetGcmAvailable(false);
        }
    }

    @Override
    public void send() {
        // Fields are numbered from 1 in list order. One slot gives
        // "push_url1=…&push_level1=0&filter1=…&profile1=…". If encoding throws for a slot, that
        // slot's fields from that point on are left out.
        String tmp = "";
        int count = list.size();
        for (int i = 0; i < count; i++) {
            String num = String.valueOf(i + 1);
            IPushEntry entry = list.get(i);
            try {
                tmp = tmp + "push_url" + num + "=" + URLEncoder.encode(entry.getPush_url(), "UTF-8") + "&";
                tmp = tmp + "push_level" + num + "=" + entry.getPushLevel() + "&";
                tmp = tmp + "filter" + num + "=" + URLEncoder.encode(entry.getFilter(), "UTF-8") + "&";
                tmp = tmp + "profile" + num + "=" + URLEncoder.encode(entry.getProfileIndex(), "UTF-8") + "&";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Drops the trailing "&". An empty list posts an empty string.
        int len = tmp.length() > 0 ? tmp.length() - 1 : 0;
        tmp = tmp.substring(0, len);
        sendData(tmp);
    }

    @Override
    public void sendRegistrationIdToBackend(@NonNull String regid) {
        // A null filter with level 0 means: keep an existing slot's settings, or give a new slot
        // the backup or default settings.
        store(regid, null, 0);
        send();
    }

    @Override
    public void store(String regid, String filter, int pushlevel) {
        boolean exists = false;
        IPushEntry current = null;
        Context c = context != null ? context : ApplicationContextProvider.GetCurrentActivity();
        // Marks the active user's profile as registered and uses the returned number as the slot's
        // profile index.
        int profile = GCMHelper.SetProfileRegistered(c, ProfilesManager.GetActiveUser(), true);
        if (regid != null && regid.length() > 0) {
            for (IPushEntry item :
                    list) {
                if (item.getRegid().equals(regid)) {
                    exists = true;
                    current = item;
                    break;
                }
            }
        }
        // A known regid keeps its slot. A non-null filter, even an empty one, replaces the filter
        // and level. A null filter keeps them.
        if (exists) {
            if (filter != null) {
                current.setPushLevel(pushlevel);
                current.setFilter(filter);
            } else {
                current.setPushLevel(current.getPushLevel());
                current.setFilter(current.getFilter());
            }
            current.setType(PushType.Android);
            String ps = current.getProfileIndex();
            if (ps.isEmpty() || profile != Integer.parseInt(ps)) {
                current.setProfileIndex(String.valueOf(profile));
            }
            // Moves the updated slot to the front without changing the list length.
            list.remove(current);
            list.add(0, current);
        } else {
            IPushEntry entry = new PushEntry_2_18N();
            entry.setRegid(regid);
            entry.setType(PushType.Android);
            entry.setProfileIndex(String.valueOf(profile));
            // Settings are chosen in this order: a non-empty filter from the caller, then the
            // backup saved by delete, then level 0 with an empty filter.
            if (filter != null && filter.length() > 0) {
                entry.setPushLevel(pushlevel);
                entry.setFilter(filter);
            } else if (backup_filter != null) {
                entry.setFilter(backup_filter);
                entry.setPushLevel(backup_level);
                backup_filter = null;
                backup_level = 0;
            } else {
                entry.setPushLevel(0);
                entry.setFilter("");
            }
            // Inserts at the front and drops the last slot, so the length stays the same and the
            // oldest slot is lost.
            list.add(0, entry);
            list.remove(list.size() - 1);
        }
    }

    @Override
    public void dispose() {
        context = null;
    }

    @Override
    public @NonNull List<IPushEntry> getList() {
        return list;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
