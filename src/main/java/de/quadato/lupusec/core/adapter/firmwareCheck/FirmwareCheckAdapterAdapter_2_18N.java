/*
 * Reads the panel's firmware check result and can start a firmware update. processData reads
 * new_avail, curr_ver and server_ver from the updates object. update clears the current version
 * first, so isNewFirmwareAvailable reports false until a response is parsed. startUpdate posts an
 * empty body to the update path.
 */
package de.quadato.lupusec.core.adapter.firmwareCheck;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.util.ArrayList;

import org.json.JSONObject;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class FirmwareCheckAdapterAdapter_2_18N extends GeneralAdapter implements IFirmwareCheckAdapter {
    public static final String TAG = "FirmwareCheckAdapterAdapter_2_18N";
    private FirmwareVersion current, newest;
    private boolean newAvailable = false;

    public FirmwareCheckAdapterAdapter_2_18N() {
        setGetPath("/action/firmwareCheck");
        setPostPath("/action/firmwareUpdate");
    }

    @Override
    public boolean isNewFirmwareAvailable() {
        // Requires a parsed current version, so a newAvailable flag left from an earlier poll is
        // ignored between update and the next response.
        return current != null && newAvailable;
    }


    @Override
    public boolean processData(final JSONObject raw) {
        new ArrayList<>();

        JSONObject updates;
        try {
            updates = raw.getJSONObject("updates");
            if (updates != null) {
                // Missing keys fall back to 0 and empty text; a nonzero new_avail means a newer
                // firmware exists.
                newAvailable = 0 != updates.optInt("new_avail", 0);
                current = FirmwareVersion.Parse(updates.optString("curr_ver", ""));
                newest = FirmwareVersion.Parse(updates.optString("server_ver", ""));
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // Returns true even when parsing throws, so onPostProcessData dispatches with whatever
        // values the fields still hold.
        return true;
    }

    @Override
    public void update() {
        current = null;
        super.update();
    }

    @Override
    public void onPostProcessData(boolean processResult) {
        if (processResult)
            dispatchOnDataChanged();
    }

    @Nullable
    @Override
    public FirmwareVersion getNewestFirmware() {
        return newest;
    }

    @Nullable
    @Override
    public FirmwareVersion getCurrentFirmware() {
        return current;
    }

    @Override
    public void startUpdate() {
        sendData("");
    }

}
