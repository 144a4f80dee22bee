/*
 * Keeps a local copy of the device's IP camera form and writes it back. processData reads
 * "forms"/"ipcamform" into CameraEntry objects sorted by camera number and replaces camlist under
 * lock. onPostProcessData dispatches changed, unchanged or failed based on that result and the
 * changed flag, and update resets the flag before delegating. getList returns copies, the two
 * setCam methods edit single entries, and send serializes the whole list into one URL-encoded
 * body.
 */
package de.quadato.lupusec.core.adapter.camera;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.SortedList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.types.camera.CameraEntry;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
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
@MinimumXT2Firmware("0.0.3.0K")
@MinimumXT3Firmware("0.1.3.0K")
public class CameraAdapter_3_0K extends GeneralAdapter implements ICameraAdapter {
    public static final String TAG = CameraAdapter_3_0K.class.getSimpleName();
    private static final String P2PScheme = "p2p://";
    private static final String LE200DetectionString = "/cgi-bin/CGIStream.cgi?";
    private static final Pattern camPassPattern = Pattern.compile("//?(.*):(.*)@");
    /**
     * Shared comparator instance that keeps parsed entries ordered by index.
     */
    private static final Comparator<? super ICameraEntry> CameraComparator = new CameraComparator();
    /**
     * Monitor for camlist; processData, send, getList and both setCam methods all take it.
     */
    private final Object lock = new Object();
    private final ArrayList<ICameraEntry> camlist;
    private boolean isReady;
    public Exception processingException;
    public boolean changed = false;
    /**
     * Text of the last ipcamform parsed; comparing against it lets an unchanged response skip the
     * rebuild.
     */
    public String oldResultString;

    public CameraAdapter_3_0K() {
        setGetPath("/action/ipcamGet");
        setPostPath("/action/ipcamPost");
        camlist = new ArrayList<>();
    }

    /**
     * isReady is set on any successful pass, changed or not. A failure dispatches
     * processingException or, when none was stored, a new IllegalStateException.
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
     * Returns true for both changed and unchanged forms. Any exception, such as a missing "forms"
     * object, is stored, clears oldResultString so the next response counts as changed, and makes
     * the method return false.
     */
    @Override
    public boolean processData(JSONObject jsonObj) {
        SortedList<CameraEntry> cams = new SortedList<>(CameraComparator);

        // XT1 and XT1Plus accept camera numbers up to 4; all other device types accept up to 8.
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

            if (!StringUtil.Equals(ai, oldResultString)) {
                oldResultString = ai;
                changed = true;

                Iterator<?> keys;

                // First pass: one empty entry per url key within the limit, needed before the
                // second pass because other keys may be iterated before their url key. A key whose
                // trailing digits do not parse gets MAX_VALUE and is skipped; for example, on an
                // XT1 url5 is dropped and url2 becomes camera 2.
                for (keys = ipcamform.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();

                    if (key.startsWith("url")) {
                        int camId = StringUtil.TryParse(StringUtil.GetNumericEnding(key), Integer.MAX_VALUE);
                        if (camId <= maxCameras) {
                            cams.add(new CameraEntry(camId));
                        }
                    }
                }

                for (keys = ipcamform.keys(); keys.hasNext(); ) {
                    final String key = (String) keys.next();
                    final int camId = StringUtil.TryParse(StringUtil.GetNumericEnding(key), Integer.MAX_VALUE);
                    // The entry is looked up by its camera number, so gaps in the url keys do not
                    // move fields to another camera. For example, url1 and url3 give cameras 1 and 3.
                    if (camId <= maxCameras) {
                        // Fields attach by camera number; keys without a matching url entry yield
                        // null and are skipped.
                        final CameraEntry camera = CollectionsUtil.First(cams, c -> c.getIndex() == camId);
                        if (camera != null) {
                            if (!StringUtil.IsNullOrEmpty(key) && key.startsWith("url")) {
                                final String url = ipcamform.optString(key);
                                camera.setUrl(url.trim());
                            } else if (!StringUtil.IsNullOrEmpty(key) && key.startsWith("name")) {
                                final String name = ipcamform.optString(key);
                                // Empty names default to "Kamera " plus the number, for example
                                // "Kamera 2"; other names are trimmed.
                                camera.setName(StringUtil.IsNullOrEmpty(name) ? ("Kamera " + camId) : StringUtil.Trim(name));
                            } else if (!StringUtil.IsNullOrEmpty(key) && key.startsWith("type")) {
                                // optInt yields 0 when the value is missing or not a number.
                                final int type = ipcamform.optInt(key);
                                camera.setType(type);
                            } else if (!StringUtil.IsNullOrEmpty(key) && key.startsWith("found")) {
                                final boolean found = 1 == ipcamform.optInt(key, 0);
                                // Found only for the value 1; absent keys default to 0.
                                camera.setFound(found);
                            }
                        }
                    }
                }
                // Only the swap runs under the lock, so readers wait for the copy, not for the
                // parsing.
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
     * Four loops emit the name, url, type and found groups in that order, each numbered from 1 by
     * list position. found is sent as 1 or 0, and every value is URL-encoded before the pieces are
     * joined with "&".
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
     * Within the list, the entry is edited in place and renumbered to index + 1, with a null name
     * or url stored as empty and both trimmed. At index == size a new entry is appended. Any other
     * index ends in a caught IndexOutOfBoundsException and nothing changes. Example: with three
     * cameras, index 1 edits camera 2.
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
        // Reset before delegating so that an unchanged response after this update is reported as
        // unchanged.
        changed = false;
        super.update();
    }

    /**
     * Returns a copy so callers can iterate while processData replaces camlist; the entries
     * themselves are shared.
     */
    @Override
    public @NonNull ArrayList<ICameraEntry> getList() {
        synchronized (lock) {
            return new ArrayList<>(camlist);
        }
    }

    /**
     * Stores cam as given at index, replacing or appending; its own index is not adjusted, and
     * out-of-range indexes are silently ignored.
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

    public static class CameraComparator implements Comparator<ICameraEntry> {
        /**
         * Nulls sort last; otherwise entries compare by getIndex.
         */
        @Override
        public int compare(ICameraEntry o1, ICameraEntry o2) {
            if (null == o1) {
                return null == o2 ? 0 : 1;
            }

            if (null == o2) {
                return -1;
            }

            return Comparators.IntegerComparator.compare(o1.getIndex(), o2.getIndex());
        }
    }
}
