/*
 * Posts a shock sensitivity value for one device to /action/deviceEditSensorPost. The caller sets
 * shockSensitivity and then calls send. When onPostProcessData gets resultAuth true, it dispatches
 * a data-changed event.
 */
package de.quadato.lupusec.core.adapter.sensoredit;

import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.types.BasicNameValuePair;
import de.quadato.common.util.DebugUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sets the shock sensitivity
 */

class ShockConfigAdapter_2_18N extends GeneralAdapter
{
    public final String deviceId;
    /**
     * Starts empty, and send posts whatever is here, including the empty string.
     */
    public String shockSensitivity = "";

    public ShockConfigAdapter_2_18N(String deviceId)
    {
        setPostPath("/action/deviceEditSensorPost");
        this.deviceId = deviceId;
        setNotifying(false);
    }

    @Override
    public void onPostProcessData(boolean resultAuth)
    {
        if(resultAuth)
        {
            dispatchOnDataChanged();
        }
    }

    @Override
    public boolean processData(final JSONObject data)
    {
        // Ignores the response body and reports success for any reply handed to it.
        return true;
    }

    public void send()
    {
        List<BasicNameValuePair> postVars = new ArrayList<>();
        postVars.add(new BasicNameValuePair("id", deviceId));
        // aid is always sent as 0.
        postVars.add(new BasicNameValuePair("aid", String.valueOf(0)));
        postVars.add(new BasicNameValuePair("sensitivity", shockSensitivity));
        String data = buildPostString(postVars);
        DebugUtil.LogXML(data);
        sendData(data);
    }

    public String getShockSensitivity()
    {
        return shockSensitivity;
    }

    public void setShockSensitivity(String value)
    {
        shockSensitivity = value;
    }
}
