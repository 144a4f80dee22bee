/*
 * Fetches the cameras the panel's seeker endpoint reports and exposes them as DiscoveryCam values.
 * processData parses the ipcrows array into a fresh list and swaps it into camlist under lock.
 * onPostProcessData then marks the adapter ready and notifies listeners, or reports a failure.
 * getList copies under the same lock, so readers never see a half-replaced list.
 */
package de.quadato.lupusec.core.adapter.camera;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.types.camera.DiscoveryCam;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class DiscoveryCamAdapter_2_18N extends GeneralAdapter implements IDiscoveryCamAdapter {
    private static final String LE200DetectionString = "/cgi-bin/CGIStream.cgi?";
    private static final String P2PScheme = "p2p://";
    public static final String TAG = "DiscoveryCamAdapter_2_18N";
    private static final Pattern camPassPattern = Pattern.compile("//?(.*):(.*)@");
    /**
     * Guards camlist; the swap in processData and the copy in getList both synchronize on it.
     */
    private final Object lock = new Object();
    private final List<DiscoveryCam> camlist;
    private DiscoveryCam cams;
    private boolean isReady;

    public DiscoveryCamAdapter_2_18N() {
        setGetPath("/action/ipcamSeeker");
        camlist = new ArrayList<>();
    }

    @Override
    public @NonNull
    List<DiscoveryCam> getList() {
        synchronized (lock) {
            // Returns a snapshot copy, so callers may iterate or change it while a later response
            // replaces camlist.
            return new ArrayList<>(camlist);
        }
    }

    @Override
    public void onPostProcessData(boolean processResult) {
        if (processResult) {
            // Set only after a successful parse and never reset, so it stays true even if later
            // responses fail.
            isReady = true;
            dispatchOnDataChanged();
        } else {
            dispatchProcessingFailed(new IllegalStateException());
        }
    }

    @Override
    public boolean processData(final JSONObject raw) {
        final List<DiscoveryCam> retval = new ArrayList<>();
            JSONArray jsa;
            DiscoveryCam camEntry;
            JSONObject tn;
            try {
                jsa = raw.getJSONArray("ipcrows");
                for (int i = 0; i < jsa.length(); i++) {
                    // Fields absent from a row keep these defaults: empty strings, and -1 for the
                    // port. A row holding only an ip yields a cam with empty texts and port -1.
                    String type = "", ip = "", hwver = "", swver = "", mac = "", name = "";
                    int port = -1;
                    tn = jsa.getJSONObject(i);
                    // parse camera values
                    if (tn.has("type"))
                        type = tn.getString("type");
                    if (tn.has("ip"))
                        ip = tn.getString("ip");
                    if (tn.has("hwver"))
                        hwver = tn.getString("hwver");
                    if (tn.has("swver"))
                        swver = tn.getString("swver");
                    if (tn.has("mac"))
                        mac = tn.getString("mac");
                    if (tn.has("name"))
                        name = tn.getString("name");
                    if (tn.has("port_web"))
                        port = tn.getInt("port_web");

                    camEntry = new DiscoveryCam(type, ip, hwver, swver, mac, name, port);
                    retval.add(camEntry);
                }

                // The list is built off-lock and swapped in one step; if any row throws, control
                // skips this and the previous camlist stays intact.
                synchronized (lock) {
                    camlist.clear();
                    camlist.addAll(retval);
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        return false;
    }

    @Override
    public boolean isReady() {
        return isReady;
    }
}
