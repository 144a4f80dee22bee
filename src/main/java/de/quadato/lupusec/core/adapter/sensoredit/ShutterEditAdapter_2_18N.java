/*
 * Loads and saves one shutter's up and down times for a device id. The constructor sets the GET
 * and POST paths and the GET query. processData copies forms.shutterform on_time and off_time,
 * divided by 10, into shutterTime, and send posts them back multiplied by 10. onPostProcessData
 * dispatches a data-changed event only when resultAuth is true.
 */
package de.quadato.lupusec.core.adapter.sensoredit;

import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.types.BasicNameValuePair;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class ShutterEditAdapter_2_18N extends GeneralAdapter
{
    public final EditShutterTime shutterTime;
    public final String id;

    public ShutterEditAdapter_2_18N(String id)
    {
        this.id = id;
        shutterTime = new EditShutterTime(-1, -1);
        setGetPath("/action/deviceEditShutterGet");
        setPostPath("/action/deviceEditShutterPost");
        // Only the GET request uses this query string; send builds its own id field.
        String postData = "id=" + URLEncoder.encode(id);
        setGetParam(postData);
        setNotifying(false);
    }

    public float getDownTime()
    {
        return shutterTime == null ? -1 : shutterTime.getDownTime();
    }

    public void setDownTime(float downTime)
    {
        shutterTime.setDownTime(downTime);
    }

    public float getUpTime()
    {
        return shutterTime == null ? -1 : shutterTime.getUpTime();
    }

    public void setUpTime(float upTime)
    {
        shutterTime.setUpTime(upTime);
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
        try
        {
            JSONObject forms = data.getJSONObject("forms");
            JSONObject form = forms.getJSONObject("shutterform");
            int on_time = form.optInt("on_time", -1);
            int off_time = form.optInt("off_time", -1);
            // A key that is missing gives -1, which stays -1. Any other value is divided by 10, so
            // on_time 235 becomes 23.5.
            shutterTime.setUpTime(on_time == -1 ? -1 : on_time / 10f);
            shutterTime.setDownTime(off_time == -1 ? -1 : off_time / 10f);
            return true;
        }
        catch(Exception e)
        {
            // A missing forms or shutterform object makes getJSONObject throw. The method then
            // returns false before either time is changed.
            e.printStackTrace();
        }
        return false;
    }

    public void send()
    {
        if(StringUtil.IsNullOrEmpty(id)
           || shutterTime.getDownTime() < 0
           || shutterTime.getUpTime() < 0)
        {
            // This check also catches the initial -1 values, so send before a successful load
            // fails here unless the caller has set both times.
            dispatchPostFailed(0, postPath, "Invalid parameters", null);
            return;
        }
        List<BasicNameValuePair> postVars = new ArrayList<>();
        // The cast truncates: 12.34 times 10 is about 123.4, which is posted as 123.
        int on_time = (int)(shutterTime.getUpTime() * 10);
        int off_time = (int)(shutterTime.getDownTime() * 10);
        postVars.add(new BasicNameValuePair("id", id));
        postVars.add(new BasicNameValuePair("on_time", String.valueOf(on_time)));
        postVars.add(new BasicNameValuePair("off_time", String.valueOf(off_time)));
        String data = buildPostString(postVars);
        DebugUtil.LogXML(data);
        sendData(data);
    }
}
