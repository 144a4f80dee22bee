/*
 * Polls the panel condition at /action/panelCondGet and posts arm-mode changes for two areas to
 * /action/panelCondPost. processData keeps the raw JSON text and parses the status fields only
 * when a reply differs from the previous one, setting changed so that onPostProcessData can
 * dispatch changed, unchanged or failed. update() resets changed before each poll. Posts pass
 * through a StatePostListener installed in the constructor: sendState registers the pending area
 * and mode with it, and it reports arming start and failure back through onArming and
 * onArmingFailed to the optional ArmingCallback. An outside post listener becomes its delegate.
 */
package de.quadato.lupusec.core.adapter.state;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.ArmState;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import org.json.JSONObject;

@MinimumXT2Firmware(value = "0.0.2.18N")
@MinimumXT3Firmware(value = "0.1.2.18N")
@Keep
public class StateAdapter_2_18N extends GeneralAdapter implements IStateAdapter, StatePostListener.StatePostListenerParent
{
    private ArmingCallback armingCallback;
    /**
     * Holds the exception from the last failed processData so onPostProcessData can report it. It
     * is reset at the start of each processData.
     */
    private Exception processingException = null;

    @Override
    public void onArming(int area, @NonNull ArmState newMode)
    {
        if (armingCallback!=null)
            armingCallback.onArming(area, newMode);
    }

    @Override
    public boolean onArmingFailed(@NonNull ArmState currentArm1, @NonNull ArmState currentArm2, @NonNull String errorMsg)
    {
        // Without a callback, a failure is reported as false.
        if (armingCallback!=null)
            return armingCallback.onArmingFailed(currentArm1, currentArm2, errorMsg);
        else
            return false;
    }

    /**
     * Set true by processData when the reply text differs from lastResult, and cleared by update()
     * before each poll.
     */
    public boolean changed;
    /**
     * Area and numeric mode of the last sendState, kept for resendState. An area of 0 means there
     * is nothing to resend.
     */
    private int area = 0;
    private int state = 0;
    /**
     * Raw JSON text of the last fully parsed reply. A reply equal to it skips parsing.
     */
    private String lastResult;

    /**
     * These defaults hold until the first successful parse replaces them.
     */
    private String mode_st1 = "";
    private String mode_st2 = "";
    private int dc_ex = 1;
    private int alarm_ex = 0;
    private int battery_ex = 1;
    private int battery_ok = 1;
    private String battery = "Normal";
    private int tamper_ok = 1;
    private String tamper = "";
    private int interference_ok = 1;
    private String interference = "Normal";
    private int ac_activation_ok = 1;
    private String ac_activation = "Normal";
    private String sys_in_inst = "";
    private int rssi = 0;
    private int sig_gsm_ok = 1;
    private String sig_gsm = "";
    private int mode_a1 = 0;
    private int f_arm_a1 = 0;
    private int mode_a2 = 0;
    private int f_arm_a2 = 0;

    @Override
    public void onPostProcessData(boolean success)
    {
        if (success)
        {
            if (changed)
                dispatchOnDataChanged();
            else
                dispatchDataUnchanged();
        }
        else
            dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
    }

    @Override
    public boolean processData(JSONObject obj)
    {
        processingException = null;
        try
        {
            String jsonResult = obj.toString();
            // The whole reply is compared as text, so any difference, for example in rssi alone,
            // triggers a full re-parse and a changed dispatch.
            if (!StringUtil.Equals(jsonResult, lastResult))
            {
                // changed is set before parsing. A reply that fails halfway therefore still counts
                // as changed, with earlier fields updated and later ones keeping their old values.
                changed = true;

                JSONObject results = obj.getJSONObject("updates");

                mode_st1 = results.getString("mode_a1");
                mode_st2 = results.getString("mode_a2");
                dc_ex = results.getInt("dc_ex");
                alarm_ex = results.getInt("alarm_ex");
                battery_ex = results.getInt("battery_ex");
                battery_ok = results.getInt("battery_ok");
                battery = results.getString("battery");
                tamper_ok = results.getInt("tamper_ok");
                tamper = results.getString("tamper");
                interference_ok = results.getInt("interference_ok");
                interference = results.getString("interference");
                ac_activation_ok = results.getInt("ac_activation_ok");
                ac_activation = results.getString("ac_activation");
                sys_in_inst = results.getString("sys_in_inst");
                rssi = results.getInt("rssi"); //Quality
                sig_gsm_ok = results.getInt("sig_gsm_ok");
                sig_gsm = results.getString("sig_gsm");

                // The arm modes returned by getArea1 and getArea2 come from these form objects,
                // not from the mode_a1 and mode_a2 strings under updates.
                JSONObject forms = obj.getJSONObject("forms");
                JSONObject pcondform1 = forms.getJSONObject("pcondform1");
                mode_a1 = pcondform1.getInt("mode");
                f_arm_a1 = pcondform1.getInt("f_arm");
                JSONObject pcondform2 = forms.getJSONObject("pcondform2");
                mode_a2 = pcondform2.getInt("mode");
                f_arm_a2 = pcondform2.getInt("f_arm");

                // Stored only after every field has parsed, so a failing reply is parsed again the
                // next time it arrives.
                lastResult = jsonResult;
            }
            // Also returns true when the reply was identical and nothing was parsed.
            return true;
        }
        catch (Exception e)
        {
            processingException = e;
            e.printStackTrace();
            return false;
        }
    }

    public void resendState()
    {
        // Replays the last sendState request and first writes its mode into the local area field,
        // so the getters show it before the next poll. For example, after sendState(2, a mode with
        // value 1), this sets mode_a2 to 1 and posts area=2&mode=1. The stored request is then
        // cleared, so it is sent at most once, and no pending entry is set on the listener.
        if (area != 0)
        {
            if (area == 1)
                mode_a1 = state;
            else if (area == 2)
                mode_a2 = state;
            if (area == 1 || area == 2)
                sendData("area=" + area + "&mode=" + state);
            area = 0;
            state = 0;
        }
    }

    @Override
    public void sendState(int area, @NonNull ArmState newMode)
    {
        this.area = area;
        this.state = newMode.getValue();
        // Only areas 1 and 2 are posted. Any other area is still stored for resendState but
        // produces no request and no pending entry. The body is form-encoded: area 1 with a mode
        // value of 2 gives area=1&mode=2.
        if (area==1 || area==2)
        {
            // Registered before sendData so the listener already knows the request when its post
            // callbacks fire.
            customListener.setPending(area, newMode);
            sendData("area=" + area + "&mode=" + this.state);
        }
    }

    public StateAdapter_2_18N()
    {
        setGetPath("/action/panelCondGet");
        setPostPath("/action/panelCondPost");

        // Installed through super so this class's own setOnPostListener override, which only sets
        // the delegate, is bypassed.
        customListener = new StatePostListener(this);
        super.setOnPostListener(customListener);
    }

    private final StatePostListener customListener;

    @Override
    public void setOnPostListener(IAdapter.OnPostListener postListener)
    {
        // An outside listener becomes the delegate of the wrapping StatePostListener instead of
        // replacing it, so the arming callbacks keep working.
        customListener.setDelegate(postListener);
    }

    @Override
    public void setArmingCallback(@Nullable ArmingCallback armingCallback)
    {
        this.armingCallback = armingCallback;
    }

    public void update()
    {
        // Reset before polling so that a reply identical to the last one dispatches unchanged
        // instead of reusing an old changed flag.
        changed = false;
        super.update();
    }

    public void dispatchGetFailed(int httpStatusCode, @NonNull String details, String result, String info)
    {
        super.dispatchGetFailed(httpStatusCode, details, result, info);
    }

    public void dispatchPostFailed(int httpStatusCode, @NonNull String details, @Nullable String result, @Nullable String request)
    {
        super.dispatchPostFailed(httpStatusCode, details, result, request);
    }

    public void dispatchProcessingFailed(Exception ex)
    {
        super.dispatchProcessingFailed(ex);
    }

    public String getAc_activation()
    {
        return ac_activation;
    }

    public int getAc_activation_ok()
    {
        return ac_activation_ok;
    }

    public int getAlarm_ex()
    {
        return alarm_ex;
    }

    @Override
    public ArmState getArea1()
    {
        // Converts the integer from pcondform1, not the mode_st1 string.
        return ArmState.FromInteger(mode_a1);
    }

    @Override
    public ArmState getArea2()
    {
        return ArmState.FromInteger(mode_a2);
    }

    public String getBattery()
    {
        return battery;
    }

    public int getBattery_ex()
    {
        return battery_ex;
    }

    public int getBattery_ok()
    {
        return battery_ok;
    }

    public int getDc_ex()
    {
        return dc_ex;
    }

    public int getF_arm_a1()
    {
        return f_arm_a1;
    }

    public int getF_arm_a2()
    {
        return f_arm_a2;
    }

    public String getInterference()
    {
        return interference;
    }

    public int getInterference_ok()
    {
        return interference_ok;
    }

    public int getMode_a1()
    {
        return mode_a1;
    }

    public int getMode_a2()
    {
        return mode_a2;
    }

    public String getMode_st1()
    {
        return mode_st1;
    }

    public String getMode_st2()
    {
        return mode_st2;
    }

    public int getRssi()
    {
        return rssi;
    }

    public String getSig_gsm()
    {
        return sig_gsm;
    }

    public int getSig_gsm_ok()
    {
        return sig_gsm_ok;
    }

    public String getSys_in_inst()
    {
        return sys_in_inst;
    }

    public String getTamper()
    {
        return tamper;
    }

    public int getTamper_ok()
    {
        return tamper_ok;
    }
}
