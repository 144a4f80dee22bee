/*
 * Tracks a single walk-test flag read from a status endpoint and sends begin and end requests.
 * processData sets the flag, onPostProcessData notifies listeners after a successful parse, and
 * isWalking returns the stored value.
 */
package de.quadato.lupusec.core.adapter.walkteststate;

import androidx.annotation.Keep;

import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import org.json.JSONObject;

@Keep
@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
public class WalkTestStateAdapter_2_18N extends GeneralAdapter implements IWalkTestStateAdapter {
    private Boolean walking;

    // region Constructor
    public WalkTestStateAdapter_2_18N() {
        super();
        // Starts as false so isWalking does not return null before the first response, since the
        // field is only ever assigned true or false.
        this.walking = false;

        this.setGetPath("/action/deviceWkStatus");
        this.setNotifying(false);
    }
    // endregion Constructor

    @Override
    public boolean processData(JSONObject jsonObject) {
        try {
            // Only the value 1 counts as walking; a missing key defaults to 0, and any other
            // number also yields false.
            this.walking = 1 == jsonObject.optInt("walktest_st", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onPostProcessData(boolean success) {
        if (success) {
            dispatchOnDataChanged();
        }
    }


    // region IWalkTestStateAdapter
    @Override
    public Boolean isWalking() {
        return this.walking;
    }

    @Override
    public void sendStart() {
        // Sends an empty body; the walking flag does not change until a later status response is
        // processed.
        sendData("/action/deviceWkBegin", "");
    }

    @Override
    public void sendStop() {
        sendData("/action/deviceWkEnd", "");
    }
    // endregion IWalkTestStateAdapter
}
