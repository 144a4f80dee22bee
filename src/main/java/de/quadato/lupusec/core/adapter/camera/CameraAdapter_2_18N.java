/*
 * Mirrors the device's IP camera form as a sorted list of CameraEntry objects and posts edits back
 * as URL-encoded form fields. processData turns the "ipcamform" JSON object into entries.
 * onPostProcessData then reports changed, unchanged or failed, and update clears the change flag
 * before the base update runs. All access to camlist goes through lock: processData swaps in a new
 * list, the setCam methods edit it, getList hands out copies and send reads it to build the body.
 */
package de.quadato.lupusec.core.adapter.camera;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.Strings;
import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.SortedList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.types.camera.CameraEntry;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

@Keep
@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
public class CameraAdapter_2_18N extends GeneralAdapter implements ICameraAdapter {
    public static final String TAG = CameraAdapter_2_18N.class.getSimpleName();
    private static final String P2PScheme = "p2p://";
    private static final String LE200DetectionString = "/cgi-bin/CGIStream.cgi?";
    private static final Pattern camPassPattern = Pattern.compile("//?(.*):(.*)@");
    /**
     * Orders entries by camera number ascending, so list order never depends on JSON key order.
     */
    private static final Comparator<? super ICameraEntry> CameraComparator = new CameraComparator();
    /**
     * Every read and write of camlist in this class happens inside synchronized (lock).
     */
    private final Object lock = new Object();
    private final ArrayList<ICameraEntry> camlist;
    /**
     * Becomes true after the first successful processing pass and is not cleared anywhere in this
     * class.
     */
    private boolean isReady;
    public Exception processingException;
    /**
     * Set to true only when processData finds form text different from oldResultString; update
     * resets it.
     */
    public boolean changed = false;
    /**
     * Reset to "" on failure; a JSON object's text is never empty, so the next response then
     * always counts as changed.
     */
    public String oldResultString;

    public CameraAdapter_2_18N() {
        setGetPath("/action/ipcamGet");
        setPostPath("/action/ipcamPost");
        camlist = new ArrayList<>();
    }

    /**
     * A failure with no stored exception is reported as a new IllegalStateException.
     */
    @Override
    public void onPostProcessData(boolean success) {
        if (success) {
            isReady = true;
            if (changed) {
                dispatchOnDataChanged();
            } else {
                dispatchDataUnchanged();
            }
        } else {
            dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
        }
    }

    /**
     * Returns false and keeps the exception when "forms" or "ipcamform" is missing or any step
     * throws; an unchanged form still returns true.
     */
    @Override
    public boolean processData(JSONObject jsonObj) {
        SortedList<CameraEntry> cams = new SortedList<>(CameraComparator);

        // Highest camera number kept: 4 on XT1 and XT1Plus, 8 on every other device type.
        int maxCameras;
        switch (ProfilesManager.GetDeviceType()) {
            default:
                maxCameras = 8;
                break;
            case XT1:
            case XT1Plus:
                maxCameras = 4;
                break;
        }

        try {
            JSONObject forms = jsonObj.getJSONObject("forms");
            JSONObject ipcamform = forms.getJSONObject("ipcamform");
            String ai = ipcamform.toString();

            // Identical text skips the rebuild, so camlist keeps its entries and changed is not
            // set.
            if (!StringUtil.Equals(ai, oldResultString)) {
                oldResultString = ai;
                changed = true;

                Iterator<?> keys;

                // Entries are created from url keys first because JSONObject key order is not
                // fixed, and a name key may come before its url key. An ending that does not parse
                // becomes MAX_VALUE and fails the limit; for example url3 gives camera 3, while
                // url9 is dropped where the limit is 8.
                for (keys = ipcamform.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();

                    if (key.startsWith("url")) {
                        int camId = StringUtil.TryParse(StringUtil.GetNumericEnding(key), Integer.MAX_VALUE);
                        if (camId <= maxCameras) {
                            cams.add(new CameraEntry(camId));
                        }
                    }
                }

                // A name, type or found key with no matching url entry finds null and is ignored.
                for (keys = ipcamform.keys(); keys.hasNext(); ) {
                    final String key = (String) keys.next();
                    final int camId = StringUtil.TryParse(StringUtil.GetNumericEnding(key), Integer.MAX_VALUE);
                    // The entry is looked up by its camera number, so gaps in the url keys do not
                    // move fields to another camera. For example, url1 and url3 give cameras 1 and 3.
                    if (camId <= maxCameras) {
                        final CameraEntry camera = CollectionsUtil.First(cams, c -> c.getIndex() == camId);
                        if (camera != null) {
                            if (!StringUtil.IsNullOrEmpty(key) && key.startsWith("url")) {
                                final String url = ipcamform.optString(key);
                                camera.setUrl(url.trim());
                            } else if (!StringUtil.IsNullOrEmpty(key) && key.startsWith("name")) {
                                final String name = ipcamform.optString(key);
                                // An empty name falls back to the camera_ string resource followed
                                // by the number.
                                camera.setName(StringUtil.IsNullOrEmpty(name) ? (Strings.Get(R.string.camera_) + camId) : StringUtil.Trim(name));
                            } else if (!StringUtil.IsNullOrEmpty(key) && key.startsWith("type")) {
                                final int type = ipcamform.optInt(key);
                                camera.setType(type);
                            } else if (!StringUtil.IsNullOrEmpty(key) && key.startsWith("found")) {
                                // Only the value 1 marks a camera as found; a missing or other
                                // value gives false.
                                final boolean found = 1 == ipcamform.optInt(key, 0);
                                camera.setFound(found);
                            }
                        }
                    }
                }
                // The list is built locally first and swapped in under the lock, which keeps
                // getList from seeing a half-filled list.
                synchronized (lock) {
                    camlist.clear();
                    final CameraEntry[] entries = cams.toArray(new CameraEntry[0]);
                    for (final CameraEntry entry : entries) {
                        entry.extractDataFromUrl();
                        camlist.add(entry);
                    }
                }
            }

        } catch (Exception ex) {
            processingException = ex;
            oldResultString = "";
            return false;
        }
        return true;
    }

    /**
     * Sends all names, then all URLs, types and found flags (as 1 or 0). Each is numbered by list
     * position plus one rather than by stored index. Example: two cameras give
     * name1&name2&url1&url2&type1&type2&found1&found2.
     */
    @Override
    public void send() {
        final List<String> lst = new ArrayList<>();
        synchronized (lock) {
            for (int i = 0; i < camlist.size(); ++i) {
                final ICameraEntry c = camlist.get(i);
                lst.add("name" + (i + 1) + "=" + URLEncoder.encode(c.getName()));
            }

            for (int i = 0; i < camlist.size(); ++i) {
                final ICameraEntry c = camlist.get(i);
                lst.add("url" + (i + 1) + "=" + URLEncoder.encode(c.getUrl()));
            }

            for (int i = 0; i < camlist.size(); ++i) {
                final ICameraEntry c = camlist.get(i);
                lst.add("type" + (i + 1) + "=" + URLEncoder.encode(String.valueOf(c.getType())));
            }

            for (int i = 0; i < camlist.size(); ++i) {
                final ICameraEntry c = camlist.get(i);
                lst.add("found" + (i + 1) + "=" + URLEncoder.encode(String.valueOf(c.isFound() ? 1 : 0)));
            }
        }
        final String[] data = lst.toArray(new String[0]);
        final String send = StringUtil.Join("&", data);
        sendData(send);
    }

    /**
     * Edits the entry at a zero-based index in place, setting its number to index + 1 and trimming
     * name and url, with null read as empty. An index equal to the size appends. A larger or
     * negative index throws IndexOutOfBoundsException, which is caught and leaves the list
     * unchanged. Example: with 2 cameras, index 2 adds camera 3 and index 5 does nothing.
     */
    @Override
    public void setCam(int index, String name, String url, Integer typeToSet, boolean isFound, boolean useProxy) {
        synchronized (lock) {
        try {
            if (camlist.size() > index) {
                final ICameraEntry e = camlist.get(index);
                e.setIndex(index + 1);
                e.setName(StringUtil.Trim(MiscUtil.GetValueOrDefault(name, "")));
                e.setUrl(StringUtil.Trim(MiscUtil.GetValueOrDefault(url, "")));
                e.setType(typeToSet);
                e.setFound(isFound);
                e.useProxy(useProxy);
            } else {
                camlist.add(index, new CameraEntry(index + 1, name, url, typeToSet, isFound, useProxy));
            }
        } catch (IndexOutOfBoundsException ignored) {

        }
        }
    }

    @Override
    public void update() {
        // Cleared first so onPostProcessData reports a change only if processData sets the flag
        // again.
        changed = false;
        super.update();
    }

    @Override
    public @NonNull
    ArrayList<ICameraEntry> getList() {
        synchronized (lock) {
            return new ArrayList<>(camlist);
        }
    }

    /**
     * Replaces the entry at index, or appends when index equals the size, without touching the
     * entry's own index; other indexes are dropped through the caught exception.
     */
    @Override
    public void setCam(int index, ICameraEntry cam) {
        synchronized (lock) {
        try {
            if (camlist.size() > index) {
                camlist.set(index, cam);
            } else {
                camlist.add(index, cam);
            }
        } catch (IndexOutOfBoundsException ex) {

        }
        }

    }

    @Override
    public boolean isReady() {
        return isReady;
    }

    @SuppressWarnings("ComparatorNotSerializable")
    public static class CameraComparator implements Comparator<ICameraEntry> {
        /**
         * Null entries sort after all others, and two nulls compare equal.
         */
        @Override
        public int compare(ICameraEntry o1, ICameraEntry o2) {
            if (null == o1) {
                return null == o2 ? 0 : 1;
            } else if (null == o2) {
                return -1;
            }

            return Comparators.IntegerComparator.compare(o1.getIndex(), o2.getIndex());
        }
    }
}
