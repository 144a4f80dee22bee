/*
 * Syncs the device's IP camera form, including proxy and digest-auth flags, with a sorted list of
 * CameraEntry objects. processData parses "forms"/"ipcamform" into new entries and swaps them into
 * camlist. onPostProcessData then dispatches changed, unchanged or failed using the changed flag
 * and processingException. update clears changed before the base update, getList returns
 * snapshots, setCam edits single entries, and send posts every entry back as six URL-encoded
 * fields. Access to camlist is serialized through lock.
 */
package de.quadato.lupusec.core.adapter.camera;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.Strings;
import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.SortedList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.core.log.Log;
import de.quadato.common.types.camera.CameraEntry;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.web.AuthMethod;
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
@MinimumXT2Firmware("0.0.3.1Q")
@MinimumXT3Firmware("0.1.3.1Q")
public class CameraAdapter_3_1Q extends GeneralAdapter implements ICameraAdapter {
    public static final String TAG = CameraAdapter_3_1Q.class.getSimpleName();
    private static final String P2PScheme = "p2p://";
    private static final String LE200DetectionString = "/cgi-bin/CGIStream.cgi?";
    private static final Pattern camPassPattern = Pattern.compile("//?(.*):(.*)@");
    /**
     * Orders parsed entries by camera number.
     */
    private static final Comparator<? super ICameraEntry> CameraComparator = new CameraComparator();
    private final Object lock = new Object();
    private final List<ICameraEntry> camlist;
    private boolean isReady;
    public Exception processingException;
    public boolean changed = false;
    /**
     * Text of the last ipcamform parsed; an identical response leaves camlist as it is.
     */
    public String oldResultString;

    public CameraAdapter_3_1Q() {
        setGetPath("/action/ipcamGet");
        setPostPath("/action/ipcamPost");
        camlist = new ArrayList<>();
    }

    /**
     * Snapshot taken under the lock; the list is a new copy, but the entries are shared with the
     * adapter.
     */
    @Override
    public @NonNull
    List<ICameraEntry> getList() {
        synchronized (lock) {
            return new ArrayList<>(camlist);
        }
    }

    /**
     * Any successful pass sets isReady; a failure with processingException still null dispatches a
     * new IllegalStateException.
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

    @Override
    public boolean processData(JSONObject jsonObj) {
        // Cleared at the start so a failure report never carries an exception from an earlier
        // call.
        processingException = null;
        SortedList<CameraEntry> cams = new SortedList<>(CameraComparator);

        int maxCameras;
        // Camera numbers above 4 are dropped on XT1 and XT1Plus, and above 8 on any other device
        // type.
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

                // Creates entries only from url keys, before any field is read, because key order
                // in a JSONObject is not fixed. Trailing digits give the number, and unparsable
                // ones give MAX_VALUE and are skipped; for example, url7 becomes camera 7 on a
                // device limited to 8 but is dropped on an XT1.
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
                        // Keys whose number has no url entry get null here and are ignored.
                        final CameraEntry camera = CollectionsUtil.First(cams, c -> c.getIndex() == camId);
                        if (camera != null) {
                            if (!StringUtil.IsNullOrEmpty(key) && key.startsWith("url")) {
                                final String url = ipcamform.optString(key);
                                camera.setUrl(url.trim());
                            } else if (!StringUtil.IsNullOrEmpty(key) && key.startsWith("name")) {
                                final String name = ipcamform.optString(key);
                                // An empty name becomes the camera_ string resource plus the
                                // number; others are trimmed.
                                camera.setName(StringUtil.IsNullOrEmpty(name) ? (Strings.Get(R.string.camera_) + camId) : StringUtil.Trim(name));
                            } else if (!StringUtil.IsNullOrEmpty(key) && key.startsWith("type")) {
                                final int type = ipcamform.optInt(key);
                                camera.setType(type);
                            } else if (!StringUtil.IsNullOrEmpty(key) && key.startsWith("found")) {
                                final boolean found = 1 == ipcamform.optInt(key, 0);
                                camera.setFound(found);
                            } else if (!StringUtil.IsNullOrEmpty(key) && key.startsWith("proxy")) {
                                // The proxy flag is inverted: 0 means use the proxy, and a missing
                                // key defaults to 1, meaning no proxy. send writes it back with
                                // the same inversion.
                                camera.useProxy(ipcamform.optInt(key, 1) == 0);
                            } else if (!StringUtil.IsNullOrEmpty(key) && key.startsWith("digest_auth")) {
                                // Only the value 1 enables digest authentication; a missing key
                                // counts as 0.
                                final boolean isUseDigest = 1 == ipcamform.optInt(key, 0);
                                camera.setDigest(isUseDigest);
                            }
                        }
                    }
                }
                // Contents are replaced only here, under the lock, which keeps readers from seeing
                // a partly built list.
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
     * Each entry yields name, type, url, digest_auth, proxy and found, numbered by list position
     * plus one, so three cameras produce 18 parameters. digest_auth is 1 only for
     * AuthMethod.Digest, and proxy is 0 when the entry uses the proxy.
     */
    @Override
    public void send() {
        final List<String> lst = new ArrayList<>();
        synchronized (lock) {
            for (int i = 0; i < camlist.size(); ++i) {
                final ICameraEntry c = camlist.get(i);
                lst.add("name" + (i + 1) + "=" + URLEncoder.encode(c.getName()));
                lst.add("type" + (i + 1) + "=" + URLEncoder.encode(String.valueOf(c.getType())));
                lst.add("url" + (i + 1) + "=" + URLEncoder.encode(c.getUrl()));
                lst.add("digest_auth" + (i + 1) + "=" + URLEncoder.encode(String.valueOf((AuthMethod.Digest == c.getAuthMethod()) ? 1 : 0)));
                lst.add("proxy" + (i + 1) + "=" + URLEncoder.encode(String.valueOf((c.useProxy()) ? 0 : 1)));
                lst.add("found" + (i + 1) + "=" + URLEncoder.encode(String.valueOf(c.isFound() ? 1 : 0)));
            }
        }
        final String[] data = lst.toArray(new String[0]);
        final String send = StringUtil.Join("&", data);
        // camera URLs may carry credentials, so only the parameter count is logged
        Log.d(this, "Sending " + data.length + " camera parameters");
        sendData(send);
    }

    /**
     * In range, the entry is edited in place and renumbered to index + 1, with a null name or url
     * stored trimmed as empty. An index equal to the size appends a new entry. Larger or negative
     * indexes raise IndexOutOfBoundsException, which is caught so the list stays unchanged.
     * Example: with 4 cameras, index 4 adds camera 5 and index 6 does nothing.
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
        // Cleared before the base update so that only a later processData finding new form text
        // can mark the data changed.
        changed = false;
        super.update();
    }

    /**
     * Puts cam at index, replacing or appending; its own index is kept, and other indexes are
     * ignored through the caught exception.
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
         * Orders entries by getIndex ascending.
         */
        @Override
        public int compare(ICameraEntry o1, ICameraEntry o2) {
            return Comparators.IntegerComparator.compare(o1.getIndex(), o2.getIndex());
        }
    }
}
