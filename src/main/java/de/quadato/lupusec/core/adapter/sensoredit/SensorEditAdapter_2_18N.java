/*
 * Loads the editable settings of one alarm sensor from the panel, exposes them to callers and
 * posts them back. processData reads the "forms.ssform" JSON object into flat fields.
 * onPostProcessData then either fetches the shutter timing through a companion shutter adapter or
 * seeds a companion shock adapter with the loaded sensitivity. send rebuilds a form post from the
 * current fields, posts it, and then hands the shutter times and any changed shock sensitivity to
 * the companion adapters. A load has to finish before send: id, the type flags and both companion
 * adapters are set only by the load path.
 */
package de.quadato.lupusec.core.adapter.sensoredit;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.BasicNameValuePair;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.types.SensorType;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class SensorEditAdapter_2_18N extends GeneralAdapter implements ISensorEditAdapter
{
	
	/**
	 * Set from stype in processData; it selects the shock sensitivity handling in
	 * onPostProcessData and send.
	 */
	private boolean isShockSensor = false;
	/**
	 * Makes send post the shock sensitivity even when it equals the value stored in shockAdapter;
	 * processData clears it first, onPostProcessData may set it, and a completed shock post clears
	 * it again.
	 */
	private boolean sendShockConfig = false;
	/**
	 * Set from stype in processData; it routes onPostProcessData through the shutter adapter and
	 * makes send post the shutter times.
	 */
	private boolean isShutter = false;
	/**
	 * Set when the panel answers with the device-not-exist message; onPostProcessData turns it
	 * into a failed-get report.
	 */
	private boolean deviceRemoved = false;
	/**
	 * After a processData call that reaches the sensitivity step this is "" for every sensor that
	 * is not a shock sensor or lacks the key, so send can call equals on it.
	 */
	private String sensitivity1;

	/**
	 * The sensor id is URL-encoded before it goes into the query string, so characters such as &
	 * or spaces cannot split the id=... parameter; loads use the get path and saves use the post
	 * path.
	 */
	public SensorEditAdapter_2_18N(String sensorId)
	{
		setGetPath("/action/deviceEditGet");
		setPostPath("/action/deviceEditPost");
		setGetParam("id=" + URLEncoder.encode(sensorId));
		setNotifying(false);
	}

	//region START region Fields 
    private int sarea;
    private int szone;
    private int stype;
    private String sname;
    private String id;
    private String send_notify;
    /**
     * Read as true only when the key exists and its value is exactly 1, unlike most flags here,
     * which treat any non-zero value as true; a panel value of 2 therefore reads false for this
     * field.
     */
    private boolean always_off;
    private boolean scond_bypass;
    private boolean schar_latch_rpt;
    private boolean schar_whole_area;
    private boolean schar_set_unset;
    private int stype_set_unset;
    private boolean schar_24hr;
    private int sresp_24hr;
    private int sresp_trigger;
    private int sresp_panic;
    private int sresp_fire;
    private int sresp_medical;
    private int sresp_emergency;
    private int sresp_arm;
    private int sresp_home;
    private int sresp_disarm;
    private int sresp_switch_on;
    private int sresp_switch_off;
    private int bypass_tamper;
    private boolean must_close_chk;
    private int sresp_button_1;
    private int sresp_button_2;
    private int sresp_button_3;
    private int sresp_button_4;
    private int sresp_mode_0;
    private int sresp_entry_0;
    private int sresp_exit_0;
    private int sresp_mode_1;
    private int sresp_entry_1;
    private int sresp_exit_1;
    private int sresp_mode_2;
    private int sresp_entry_2;
    private int sresp_exit_2;
    private int sresp_mode_3;
    private int sresp_entry_3;
    private int sresp_exit_3;
    private int sresp_mode_4;
    private int sresp_entry_4;
    private int sresp_exit_4;
    private boolean no_latch;
    private boolean no_resp;
    private boolean no_panic;
    private boolean no_fire;
    private boolean no_medical;
    private boolean no_emergency;
    private boolean no_btn_mode;
    private boolean no_set_unset;
    private boolean no_whole_area;
    private boolean no_switch;
    private boolean no_btn_macro;
    /**
     * HasBXSirenParams returns the inverse of this flag; the bxsr_* values are posted whatever it
     * holds.
     */
    private boolean no_bxsr_param;
    /**
     * When true, send leaves schar_always_on out of the post entirely instead of sending "0".
     */
    private boolean no_always_on;
    /**
     * Kept as plain booleans although the post uses "3" for on and "0" for off; the public API
     * exposes them inverted, as "muted" flags.
     */
    private boolean vol_alarm;
    private boolean vol_arm;
    private boolean vol_home;
    private boolean vol_disarm;
    private boolean vol_entry_arm;
    private boolean vol_entry_home;
    private boolean vol_exit_arm;
    private boolean vol_exit_home;
    private boolean vol_doorbell;
    private boolean vol_chime;
    private boolean vol_fault;
    private boolean vol_pre_alarm;
    private int schar_trigger_zone0;
    private int schar_trigger_zone1;
    private int schar_trigger_zone2;
    private int schar_trigger_zone3;
    /**
     * Each is read as true for any non-zero value and written back as "1" or "0".
     */
    private boolean bxsr_tih;
    private boolean bxsr_tia;
    private boolean bxsr_sa;
    private boolean bxsr_cf;
    private boolean bxsr_ef;
    private boolean bxsr_nf;
    private boolean bxsr_tf;
    private boolean bxsr_ams;
    private boolean bxsr_fs;
    private boolean su;
    private boolean schar_always_on;
    /**
     * True only when the last load contained sresp_trigger2; send uses it to decide whether
     * sresp_trigger2 and sresp_restore are posted.
     */
    private boolean has_trigger2;
    private int sresp_trigger2;
    private int sresp_restore;
    private boolean ammeter;
    /**
     * For shutters these are filled from the shutter adapter's up and down times when its get
     * completes, and copied back to that adapter in send.
     */
    private float onTime;
    private float offTime;
    /**
     * Boxed so that null can mean the panel did not report the key; in that state send omits
     * log_history and setLog_history ignores its argument.
     */
    private Boolean log_history;
    /**
     * Created lazily in onPostProcessData, and only for shutters; it stays null otherwise, which
     * is why send and getShutterEditAdapter see null in that case.
     */
    private ShutterEditAdapter_2_18N shutterEditAdapter;
	/**
	 * Created in onPostProcessData for shock sensors and seeded with the loaded sensitivity, which
	 * send later uses as the baseline for detecting an edit.
	 */
	private ShockConfigAdapter_2_18N shockAdapter;
	private boolean shutterNotify;
	//endregion

	//region START region General
	@Override
	public void onPostProcessData(final boolean notify) 
	{
		// For shutters the data-changed dispatch is held back until the shutter adapter finishes
		// its own get, so listeners find onTime and offTime already filled in; other sensor types
		// dispatch at once when notify is true.
		if(isShutter)
		{
			// The shutter adapter and its listener are created only once. The listener reads the
			// notify value of the latest call.
			shutterNotify = notify;
			if (shutterEditAdapter == null)
			{
				shutterEditAdapter = new ShutterEditAdapter_2_18N(id);
				shutterEditAdapter.setOnGetListener(new IAdapter.OnGetListener()
				{
					@Override
					public void onDataChange() {
						// Any value set through setOnTime or setOffTime before this callback runs
						// is overwritten by the shutter's own timing.
						setOnTime(shutterEditAdapter.getUpTime());
						setOffTime(shutterEditAdapter.getDownTime());
						if (shutterNotify)
							dispatchOnDataChanged();
					}

					@Override
					public void onBeforeGet()
					{
						
					}

					@Override
					public void onDataUnchanged() {
						// A shutter get with no change still dispatches when notify is true, so
						// callers waiting on the sensor load are told it finished even when the
						// timing stayed the same.
						if (shutterNotify)
							dispatchOnDataChanged();
					}
				});
				// Errors from the shutter get are routed to the same onErrorCallback that this
				// adapter uses.
				shutterEditAdapter.setOnErrorListener(onErrorCallback);
			}
			// update runs on every post-process, not only when the adapter is first created, so
			// each reload of the sensor also reloads the shutter times.
			shutterEditAdapter.update();
		}
		else
		{
			if(isShockSensor)
			{
				// With a null, empty or whitespace-only sensitivity the next send posts the shock
				// config without comparing; with a value, send decides by comparing against what
				// is seeded into shockAdapter below.
				sendShockConfig = StringUtil.IsNullOrWhitespace(sensitivity1);
				if(shockAdapter == null){
					shockAdapter = new ShockConfigAdapter_2_18N(id);
				}
				// The seeded value is the baseline for send: if "2" was loaded and a caller later
				// sets "3", send finds "3" differs from "2" and posts the new value.
				shockAdapter.setShockSensitivity(sensitivity1);
			}
			if (notify)
				dispatchOnDataChanged();
		}
		// Runs after either branch; for a removed device with notify false, the caller receives a
		// failed get with code -1 and the get path and parameter.
		if(!notify && deviceRemoved)
			dispatchGetFailed(-1,getPath,"device removed",getParam);
	}

	@Override
	public boolean processData(JSONObject data)
	{
		// Cleared at the start, so only the post-process that follows this load can force a shock
		// post.
		sendShockConfig = false;

		try
		{
			// optString yields "" when the key is missing, so a normal payload without a message
			// goes on to the form parsing.
			String message = data.optString("message");
			if(!StringUtil.IsNullOrEmpty(message))
			{
				if(message.equals("{WEB_ERR_DEVICE_NOT_EXIST}"))
				{
					// Returns before any form field is touched, so the values from the previous
					// load remain in place.
					deviceRemoved = true;
					return false;
				}
			}

			// Required keys are read with getJSONObject, getInt and getString, which throw
			// JSONException when a key is missing. The catch below then returns false, but fields
			// read earlier in this call keep their new values.
			JSONObject forms = data.getJSONObject("forms");
			JSONObject root = forms.getJSONObject("ssform");

			sarea = root.getInt("sarea");
			szone = root.getInt("szone");
			stype = root.getInt("stype");
			sname = root.getString("sname");
			id = root.getString("id");

			// The shutter and shock flags are only ever switched on here, by comparing stype with
			// the SensorType values.
			if(stype == SensorType.Type.Shutter.getValue())
				isShutter = true;

			if(stype == SensorType.Type.ShockSensor.getValue())
				isShockSensor = true;

			send_notify = root.optString("send_notify","");
			always_off = root.has("always_off") ? root.getInt("always_off") == 1 : false;
			scond_bypass = root.getInt("scond_bypass") !=0;
			schar_latch_rpt = root.getInt("schar_latch_rpt") !=0;
			schar_whole_area = root.getInt("schar_whole_area") !=0;
			// optInt defaults to 0, so a panel without this key reads as off.
			schar_always_on = root.optInt("schar_always_on",0) !=0;
			schar_set_unset = root.getInt("schar_set_unset") !=0;
			stype_set_unset = root.getInt("stype_set_unset");
			schar_24hr = root.getInt("schar_24hr") !=0;
			sresp_24hr = root.getInt("sresp_24hr");
			sresp_trigger = root.getInt("sresp_trigger");
			sresp_panic = root.getInt("sresp_panic");
			sresp_fire = root.getInt("sresp_fire");
			sresp_medical = root.getInt("sresp_medical");
			sresp_emergency = root.getInt("sresp_emergency");
			sresp_arm = root.getInt("sresp_arm");
			sresp_home = root.getInt("sresp_home");
			sresp_disarm = root.getInt("sresp_disarm");
			sresp_switch_on = root.getInt("sresp_switch_on");
			sresp_switch_off = root.getInt("sresp_switch_off");
			// These keys are optional and keep their previous values when absent (0 or false
			// before the first load), yet send always posts bypass_tamper and the four button
			// values.
			if (root.has("bypass_tamper"))
				bypass_tamper = root.getInt("bypass_tamper");
			if(root.has("must_close_chk"))
				must_close_chk = root.getInt("must_close_chk") !=0;

			if(root.has("sresp_button_1"))
				sresp_button_1 = root.getInt("sresp_button_1");
			if(root.has("sresp_button_2"))
				sresp_button_2 = root.getInt("sresp_button_2");
			if(root.has("sresp_button_3"))
				sresp_button_3 = root.getInt("sresp_button_3");
			if(root.has("sresp_button_4"))
				sresp_button_4 = root.getInt("sresp_button_4");
			sresp_mode_0 = root.getInt("sresp_mode_0");
			sresp_entry_0 = root.getInt("sresp_entry_0");
			sresp_exit_0 = root.getInt("sresp_exit_0");
			sresp_mode_1 = root.getInt("sresp_mode_1");
			sresp_entry_1 = root.getInt("sresp_entry_1");
			sresp_exit_1 = root.getInt("sresp_exit_1");
			sresp_mode_2 = root.getInt("sresp_mode_2");
			sresp_entry_2 = root.getInt("sresp_entry_2");
			sresp_exit_2 = root.getInt("sresp_exit_2");
			sresp_mode_3 = root.getInt("sresp_mode_3");
			sresp_entry_3 = root.getInt("sresp_entry_3");
			sresp_exit_3 = root.getInt("sresp_exit_3");
			sresp_mode_4 = root.getInt("sresp_mode_4");
			sresp_entry_4 = root.getInt("sresp_entry_4");
			sresp_exit_4 = root.getInt("sresp_exit_4");

			// sresp_trigger2 and sresp_restore are read as a pair. When trigger2 is absent,
			// sresp_restore keeps whatever it held before, and send does not post either value.
			if (root.has("sresp_trigger2"))
			{
				has_trigger2=true;
				sresp_trigger2 = root.getInt("sresp_trigger2");
				sresp_restore = root.getInt("sresp_restore");
			}
			else
				has_trigger2=false;
			
			no_latch = root.getInt("no_latch") !=0;
			no_resp = root.getInt("no_resp") !=0;
			no_panic = root.getInt("no_panic") !=0;
			no_fire = root.getInt("no_fire") !=0;
			no_medical = root.getInt("no_medical") !=0;
			no_emergency = root.getInt("no_emergency") !=0;
			no_btn_mode = root.getInt("no_btn_mode") !=0;
			no_set_unset = root.getInt("no_set_unset") !=0;
			no_whole_area = root.getInt("no_whole_area") !=0;
			no_always_on = root.optInt("no_always_on", 0) !=0;
			no_switch = root.getInt("no_switch") !=0;
			// An absent key reads as false, but a key that is present and not numeric makes getInt
			// throw and fails the whole load, whereas optInt above would fall back to its default.
			no_btn_macro = root.has("no_btn_macro") ? root.getInt("no_btn_macro") != 0 : false;
			no_bxsr_param = root.has("no_bxsr_param") ? root.getInt("no_bxsr_param") != 0 : false;
			vol_alarm = root.has("vol_alarm") ? root.getInt("vol_alarm") != 0 : false;
			vol_arm = root.has("vol_arm") ? root.getInt("vol_arm") != 0 : false;
			vol_home = root.has("vol_home") ? root.getInt("vol_home") != 0 : false;
			vol_disarm = root.has("vol_disarm") ? root.getInt("vol_disarm") != 0 : false;
			vol_entry_arm = root.has("vol_entry_arm") ? root.getInt("vol_entry_arm") != 0 : false;
			vol_entry_home = root.has("vol_entry_home") ? root.getInt("vol_entry_home") != 0 : false;
			vol_exit_arm = root.has("vol_exit_arm") ? root.getInt("vol_exit_arm") != 0 : false;
			vol_exit_home = root.has("vol_exit_home") ? root.getInt("vol_exit_home") != 0 : false;
			vol_doorbell = root.has("vol_doorbell") ? root.getInt("vol_doorbell") != 0 : false;
			vol_chime = root.has("vol_chime") ? root.getInt("vol_chime") != 0 : false;
			vol_fault = root.has("vol_fault") ? root.getInt("vol_fault") != 0 : false;
			vol_pre_alarm = root.has("vol_pre_alarm") ? root.getInt("vol_pre_alarm") != 0 : false;
			schar_trigger_zone0 = root.optInt("schar_trigger_zone0",0);
			schar_trigger_zone1 = root.optInt("schar_trigger_zone1",0);
			schar_trigger_zone2 = root.optInt("schar_trigger_zone2",0);
			schar_trigger_zone3 = root.optInt("schar_trigger_zone3",0);
			bxsr_tih = root.has("bxsr_tih") ? root.getInt("bxsr_tih") != 0 : false;
			bxsr_tia = root.has("bxsr_tia") ? root.getInt("bxsr_tia") != 0 : false;
			bxsr_sa = root.has("bxsr_sa") ? root.getInt("bxsr_sa") != 0 : false;
			bxsr_cf = root.has("bxsr_cf") ? root.getInt("bxsr_cf") != 0 : false;
			bxsr_ef = root.has("bxsr_ef") ? root.getInt("bxsr_ef") != 0 : false;
			bxsr_nf = root.has("bxsr_nf") ? root.getInt("bxsr_nf") != 0 : false;
			bxsr_tf = root.has("bxsr_tf") ? root.getInt("bxsr_tf") != 0 : false;
			bxsr_ams = root.has("bxsr_ams") ? root.getInt("bxsr_ams") != 0 : false;
			bxsr_fs = root.has("bxsr_fs") ? root.getInt("bxsr_fs") != 0 : false;

			// Only a shock sensor keeps its sensitivity; every other type gets "", which
			// onPostProcessData never reads because it checks isShockSensor first.
			if(isShockSensor && root.has("sensitivity1"))
			{
				sensitivity1 = root.getString("sensitivity1");
			}
			else
			{
				sensitivity1 = "";
			}

			su = root.getInt("su") !=0;
			ammeter = root.has("ammeter") ? root.getInt("ammeter") != 0 : false;
			// Null rather than false marks a panel that did not send the key, so a later post does
			// not add a log_history value the panel never reported.
			if(root.has("log_history"))
				log_history = root.getInt("log_history") !=0;
			else
				log_history = null;
			return true;
		}
		catch(Exception ex)
		{
			// Any failure, JSON or otherwise, is printed and reported as false instead of being
			// rethrown.
			ex.printStackTrace();
			return false;
		}
	}

	@Override
	public void send() 
	{
		// Parameters come in two styles. Optional flags are added as "1" only when set, so
		// clearing one means leaving it out of the post. The vol_, bxsr_ and response values are
		// always posted with an explicit value.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("sarea", String.valueOf(sarea)));
		params.add(new BasicNameValuePair("sname", sname));
		if(scond_bypass)
			params.add(new BasicNameValuePair("scond_bypass", "1"));
		if(schar_latch_rpt)
			params.add(new BasicNameValuePair("schar_latch_rpt", "1"));
		// stype_set_unset is posted only together with an enabled schar_set_unset; sresp_24hr is
		// paired with schar_24hr the same way.
		if(schar_set_unset)
		{
			params.add(new BasicNameValuePair("schar_set_unset", "1"));
			params.add(new BasicNameValuePair("stype_set_unset", String.valueOf(stype_set_unset)));
		}
		if(schar_whole_area)
			params.add(new BasicNameValuePair("schar_whole_area", "1"));
		if(schar_24hr)
		{
			params.add(new BasicNameValuePair("schar_24hr", "1"));
			params.add(new BasicNameValuePair("sresp_24hr", String.valueOf(sresp_24hr)));
		}
		if(always_off)
			params.add(new BasicNameValuePair("always_off", "1"));
		// The boolean fields collapse multi-level readings: a panel value of 2 loads as true and
		// is posted back as "3", while 0 stays "0".
		params.add(new BasicNameValuePair("vol_alarm", vol_alarm ? "3" : "0"));
		params.add(new BasicNameValuePair("vol_arm", vol_arm ? "3" : "0"));
		params.add(new BasicNameValuePair("vol_home", vol_home ? "3" : "0"));
		params.add(new BasicNameValuePair("vol_disarm", vol_disarm ? "3" : "0"));
		params.add(new BasicNameValuePair("vol_entry_arm", vol_entry_arm ? "3" : "0"));
		params.add(new BasicNameValuePair("vol_entry_home", vol_entry_home ? "3" : "0"));
		params.add(new BasicNameValuePair("vol_exit_arm", vol_exit_arm ? "3" : "0"));
		params.add(new BasicNameValuePair("vol_exit_home", vol_exit_home ? "3" : "0"));
		params.add(new BasicNameValuePair("vol_doorbell", vol_doorbell ? "3" : "0"));
		params.add(new BasicNameValuePair("vol_chime", vol_chime ? "3" : "0"));
		params.add(new BasicNameValuePair("vol_fault", vol_fault ? "3" : "0"));
		params.add(new BasicNameValuePair("vol_pre_alarm", vol_pre_alarm ? "3" : "0"));
		params.add(new BasicNameValuePair("bxsr_tih", bxsr_tih ? "1" : "0"));
		params.add(new BasicNameValuePair("bxsr_tia", bxsr_tia ? "1" : "0"));
		params.add(new BasicNameValuePair("bxsr_sa", bxsr_sa ? "1" : "0"));
		params.add(new BasicNameValuePair("bxsr_cf", bxsr_cf ? "1" : "0"));
		params.add(new BasicNameValuePair("bxsr_ef", bxsr_ef ? "1" : "0"));
		params.add(new BasicNameValuePair("bxsr_nf", bxsr_nf ? "1" : "0"));
		params.add(new BasicNameValuePair("bxsr_tf", bxsr_tf ? "1" : "0"));
		params.add(new BasicNameValuePair("bxsr_ams", bxsr_ams ? "1" : "0"));
		params.add(new BasicNameValuePair("bxsr_fs", bxsr_fs ? "1" : "0"));
		if(log_history!=null)
			params.add(new BasicNameValuePair("log_history", log_history ? "1" : "0"));
		// The value goes through getPushMessage, so the same GetValueOrDefault handling with "" as
		// the default applies to the post as to the getter.
		params.add(new BasicNameValuePair("send_notify", this.getPushMessage()));
		params.add(new BasicNameValuePair("sresp_arm", String.valueOf(sresp_arm)));
		params.add(new BasicNameValuePair("sresp_disarm", String.valueOf(sresp_disarm)));
		params.add(new BasicNameValuePair("sresp_emergency", String.valueOf(sresp_emergency)));
		params.add(new BasicNameValuePair("sresp_entry_0", String.valueOf(sresp_entry_0)));
		params.add(new BasicNameValuePair("sresp_entry_1", String.valueOf(sresp_entry_1)));
		params.add(new BasicNameValuePair("sresp_entry_2", String.valueOf(sresp_entry_2)));
		params.add(new BasicNameValuePair("sresp_entry_3", String.valueOf(sresp_entry_3)));
		params.add(new BasicNameValuePair("sresp_entry_4", String.valueOf(sresp_entry_4)));
		params.add(new BasicNameValuePair("sresp_exit_0", String.valueOf(sresp_exit_0)));
		params.add(new BasicNameValuePair("sresp_exit_1", String.valueOf(sresp_exit_1)));
		params.add(new BasicNameValuePair("sresp_exit_2", String.valueOf(sresp_exit_2)));
		params.add(new BasicNameValuePair("sresp_exit_3", String.valueOf(sresp_exit_3)));
		params.add(new BasicNameValuePair("sresp_exit_4", String.valueOf(sresp_exit_4)));
		params.add(new BasicNameValuePair("sresp_fire", String.valueOf(sresp_fire)));
		params.add(new BasicNameValuePair("sresp_home", String.valueOf(sresp_home)));
		params.add(new BasicNameValuePair("sresp_medical", String.valueOf(sresp_medical)));
		params.add(new BasicNameValuePair("sresp_mode_0", String.valueOf(sresp_mode_0)));
		params.add(new BasicNameValuePair("sresp_mode_1", String.valueOf(sresp_mode_1)));
		params.add(new BasicNameValuePair("sresp_mode_2", String.valueOf(sresp_mode_2)));
		params.add(new BasicNameValuePair("sresp_mode_3", String.valueOf(sresp_mode_3)));
		params.add(new BasicNameValuePair("sresp_mode_4", String.valueOf(sresp_mode_4)));
		params.add(new BasicNameValuePair("sresp_panic", String.valueOf(sresp_panic)));
		params.add(new BasicNameValuePair("sresp_switch_off", String.valueOf(sresp_switch_off)));
		params.add(new BasicNameValuePair("sresp_switch_on", String.valueOf(sresp_switch_on)));
		params.add(new BasicNameValuePair("sresp_trigger", String.valueOf(sresp_trigger)));
		if(!no_always_on)
			params.add(new BasicNameValuePair("schar_always_on", schar_always_on ? "1" : "0"));
		// Posted only when the last load reported trigger2, so a value set through
		// setSresp_trigger2 on a sensor without it is never sent.
		if (has_trigger2)
		{
			params.add(new BasicNameValuePair("sresp_trigger2", String.valueOf(sresp_trigger2)));
			params.add(new BasicNameValuePair("sresp_restore", String.valueOf(sresp_restore)));
		}
		params.add(new BasicNameValuePair("bypass_tamper", String.valueOf(bypass_tamper)));
		if(must_close_chk)
			params.add(new BasicNameValuePair("must_close_chk", "1"));
		params.add(new BasicNameValuePair("sresp_button_1", String.valueOf(sresp_button_1)));
		params.add(new BasicNameValuePair("sresp_button_2", String.valueOf(sresp_button_2)));
		params.add(new BasicNameValuePair("sresp_button_3", String.valueOf(sresp_button_3)));
		params.add(new BasicNameValuePair("sresp_button_4", String.valueOf(sresp_button_4)));
		params.add(new BasicNameValuePair("szone", String.valueOf(szone)));
		if(ammeter)
			params.add(new BasicNameValuePair("ammeter", "1"));

		// buildPostString turns the pairs into the post body, which is logged through DebugUtil
		// before sendData is called.
		String data = buildPostString(params);

		DebugUtil.LogXML(data);
		sendData(data);

		// The companion posts are made after the main form post. shutterEditAdapter exists only
		// after onPostProcessData has run for a shutter, so a send before that posts only the main
		// form.
		if(isShutter && shutterEditAdapter!= null)
		{
			shutterEditAdapter.setUpTime(this.onTime);
			shutterEditAdapter.setDownTime(this.offTime);
			shutterEditAdapter.send();
		}
		if(isShockSensor && shockAdapter!=null)
		{
			// When onPostProcessData did not force the post, send compares the current
			// sensitivity1 with the baseline held by shockAdapter; for example, an unchanged "2"
			// against "2" posts nothing.
			if(!sendShockConfig)
				sendShockConfig = (!sensitivity1.equals(shockAdapter.getShockSensitivity()));
			
			if(sendShockConfig)
			{
				shockAdapter.setShockSensitivity(sensitivity1);
				shockAdapter.send();
				// Together with storing the new value in shockAdapter, clearing the flag means a
				// second send with no further edit skips the shock post.
				sendShockConfig = false;
			}
		}
	}

	@Override
	public void update() 
	{
		// Only delegates to GeneralAdapter.update.
		super.update();
	}
	//endregion
	
	//region START region Interface Implementation
	@Override
	public boolean HasBXSirenParams()
	{
		// Inverts no_bxsr_param, so a payload without that key reports the siren parameters as
		// present.
		return !no_bxsr_param;
	}

	@Override
	public boolean getAlwaysOff()
	{
		return always_off;
	}

	@Override
	public int getArea() 
	{
		return sarea;
	}

	@Override
	public int getBypass_tamper()
	{
		return bypass_tamper;
	}

	@Override
	public String getId() 
	{
		return id;
	}

	@Nullable
	public Boolean getLog_history()
	{
		return log_history;
	}

	@Override
	public String getName() 
	{
		return sname;
	}

	@Override
	public float getOffTime()
	{
		return offTime;
	}

	@Override
	public float getOnTime() 
	{
		return onTime;
	}

	@Override
	public String getPushMessage()
	{
		// send uses this getter for send_notify, so the posted value and the returned value are
		// the same.
		return MiscUtil.GetValueOrDefault(send_notify,"");
	}

	@Override
	public String getShockSensitivity()
	{
		// After a load this is "" for sensors that are not shock sensors.
		return sensitivity1;
	}

	@Override
	public boolean getSirenConditionBypass()
	{
		return scond_bypass;
	}

	@Override
	public boolean getSirenWholeArea()
	{
		return schar_whole_area;
	}

	@Override
	public int getSresp_24hr() 
	{
		return sresp_24hr;
	}

	@Override
	public int getSresp_arm() 
	{
		return sresp_arm;
	}

	@Override
	public int getSresp_button_1()
	{
		return sresp_button_1;
	}

	@Override
	public int getSresp_button_2() 
	{
		return sresp_button_2;
	}

	@Override
	public int getSresp_button_3() 
	{
		return sresp_button_3;
	}

	@Override
	public int getSresp_button_4() 
	{
		return sresp_button_4;
	}

	@Override
	public int getSresp_disarm() 
	{
		return sresp_disarm;
	}

	@Override
	public int getSresp_emergency() 
	{
		return sresp_emergency;
	}

	@Override
	public int getSresp_entry_0() 
	{
		return sresp_entry_0;
	}

	@Override
	public int getSresp_entry_1() 
	{
		return sresp_entry_1;
	}

	@Override
	public int getSresp_entry_2() 
	{
		return sresp_entry_2;
	}

	@Override
	public int getSresp_entry_3() 
	{
		return sresp_entry_3;
	}

	@Override
	public int getSresp_entry_4() 
	{
		return sresp_entry_4;
	}

	@Override
	public int getSresp_exit_0() 
	{
		return sresp_exit_0;
	}

	@Override
	public int getSresp_exit_1() 
	{
		return sresp_exit_1;
	}

	@Override
	public int getSresp_exit_2() 
	{
		return sresp_exit_2;
	}

	@Override
	public int getSresp_exit_3() 
	{
		return sresp_exit_3;
	}

	@Override
	public int getSresp_exit_4() 
	{
		return sresp_exit_4;
	}

	@Override
	public int getSresp_fire() 
	{
		return sresp_fire;
	}

	@Override
	public int getSresp_home() 
	{
		return sresp_home;
	}

	@Override
	public int getSresp_medical() 
	{
		return sresp_medical;
	}

	@Override
	public int getSresp_mode_0() 
	{
		return sresp_mode_0;
	}

	@Override
	public int getSresp_mode_1() 
	{
		return sresp_mode_1;
	}

	@Override
	public int getSresp_mode_2() 
	{
		return sresp_mode_2;
	}

	@Override
	public int getSresp_mode_3() 
	{
		return sresp_mode_3;
	}

	@Override
	public int getSresp_mode_4() 
	{
		return sresp_mode_4;
	}

	@Override
	public int getSresp_panic() 
	{
		return sresp_panic;
	}

	@Override
	public int getSresp_restore() 
	{
		// Meaningful only when hasTrigger2 returns true; otherwise it holds a value from an
		// earlier load or a setter, or 0.
		return sresp_restore;
	}

	@Override
	public int getSresp_switch_off()
	{
		return sresp_switch_off;
	}

	@Override
	public int getSresp_switch_on() 
	{
		return sresp_switch_on;
	}

	@Override
	public int getSresp_trigger() 
	{
		return sresp_trigger;
	}

	@Override
	public int getSresp_trigger2()
	{
		// Like sresp_restore, this is loaded only when the payload carries sresp_trigger2.
		return sresp_trigger2;
	}

	@Override
	public int getStype()
	{
		return stype;
	}

	@Override
	public int getStype_set_unset() 
	{
		return stype_set_unset;
	}

	@Override
	public SensorType.Type getType() 
	{
		// Converts the raw stype on each call; what happens with a code SensorType does not know
		// is decided in SensorType.
		return SensorType.Type.FromInteger(stype);
	}

	@Override
	public int getZone() 
	{
		return szone;
	}

	@Override
	public boolean hasTrigger2()
	{
		return has_trigger2;
	}

	/**
	 * Returns the same field as hasTrigger2; the interface declares both names.
	 */
	@Override
	public boolean has_trigger2() 
	{
		return has_trigger2;
	}

	/**
	 * The muted getters return the inverse of their vol_ flag: with vol_alarm loaded from 3, and
	 * therefore true, this returns false.
	 */
	@Override
	public boolean isAlarmMuted()
	{
		return !vol_alarm;
	}

	@Override
	public boolean isAmmeter() 
	{
		return ammeter;
	}

	@Override
	public boolean isArmConfirmationMuted() 
	{
		return !vol_arm;
	}

	@Override
	public boolean isArmEntryMuted()
	{
		return !vol_entry_arm;
	}

	@Override
	public boolean isArmExitMuted()
	{
		return !vol_exit_arm;
	}

	@Override
	public boolean isDisarmConfirmatuionMuted() 
	{
		return !vol_disarm;
	}

	@Override
	public boolean isHomeConfirmationMuted()
	{
		return !vol_home;
	}

	@Override
	public boolean isHomeEntryMuted() 
	{
		return !vol_entry_home;
	}


	@Override
	public boolean isHomeExitMuted()
	{
		return !vol_exit_home;
	}

	@Override
	public boolean isMust_close_chk() 
	{
		return must_close_chk;
	}

	@Override
	public boolean isNo_always_on()
	{
		return no_always_on;
	}

	@Override
	public boolean isNo_btn_macro() 
	{
		return no_btn_macro;
	}

	@Override
	public boolean isNo_btn_mode()
	{
		return no_btn_mode;
	}

	@Override
	public boolean isNo_emergency()
	{
		return no_emergency;
	}

	@Override
	public boolean isNo_fire()
	{
		return no_fire;
	}

	@Override
	public boolean isNo_latch() 
	{
		return no_latch;
	}

	@Override
	public boolean isNo_medical() 
	{
		return no_medical;
	}

	@Override
	public boolean isNo_panic() 
	{
		return no_panic;
	}

	@Override
	public boolean isNo_resp() 
	{
		return no_resp;
	}

	@Override
	public boolean isNo_set_unset() 
	{
		return no_set_unset;
	}

	@Override
	public boolean isNo_switch() 
	{
		return no_switch;
	}

	@Override
	public boolean isNo_whole_area() 
	{
		return no_whole_area;
	}

	@Override
	public boolean isSchar_24hr()
	{
		return schar_24hr;
	}

	@Override
	public boolean isSchar_always_on()
	{
		return schar_always_on;
	}

	@Override
	public boolean isSchar_latch_rpt() 
	{
		return schar_latch_rpt;
	}

	@Override
	public boolean isSchar_set_unset() 
	{
		return schar_set_unset;
	}

	/**
	 * The muted setters store the inverse: setAlarmMuted(true) sets vol_alarm to false, which send
	 * posts as "0".
	 */
	@Override
	public void setAlarmMuted(boolean bVol_alarm) 
	{
		this.vol_alarm = !bVol_alarm;
	}

	@Override
	public void setAlwaysOff(boolean bAlways_off) 
	{
		this.always_off = bAlways_off;
	}

	@Override
	public void setAmmeter(boolean ammeter) 
	{
		this.ammeter = ammeter;
	}

	@Override
	public void setArea(int sarea)
	{
		this.sarea = sarea;
	}

	@Override
	public void setArmConfirmationMuted(boolean bVol_arm)
	{
		this.vol_arm = !bVol_arm;
	}

	@Override
	public void setArmEntryMuted(boolean bVol_entry_arm)
	{
		this.vol_entry_arm = !bVol_entry_arm;
	}

	@Override
	public void setArmExitMuted(boolean bVol_exit_arm) 
	{
		this.vol_exit_arm = !bVol_exit_arm;
	}

	@Override
	public void setBypass_tamper(int bypass_tamper)
	{
		this.bypass_tamper = bypass_tamper;
	}

	@Override
	public void setDisarmConfirmationMuted(boolean bVol_disarm) 
	{
		this.vol_disarm = !bVol_disarm;
	}

	@Override
	public void setHomeConfirmationMuted(boolean bVol_home) 
	{
		this.vol_home = !bVol_home;
	}

	@Override
	public void setHomeEntryMuted(boolean bVol_entry_home) 
	{
		this.vol_entry_home = !bVol_entry_home;
	}

	@Override
	public void setHomeExitMuted(boolean bVol_exit_home)
	{
		this.vol_exit_home = !bVol_exit_home;
	}

	/**
	 * id is both the posted "id" and the id given to the companion adapters when they are first
	 * created; changing it after they exist does not recreate them.
	 */
	@Override
	public void setId(String id) 
	{
		this.id = MiscUtil.GetValueOrDefault(id,"");
	}

	@Override
	public void setMust_close_chk(boolean must_close_chk) 
	{
		this.must_close_chk = must_close_chk;
	}

	@Override
	public void setName(String name)
	{
		this.sname = MiscUtil.GetValueOrDefault(name,"");
	}

	@Override
	public void setNo_always_on(boolean no_always_on) 
	{
		this.no_always_on = no_always_on;
	}

	@Override
	public void setNo_btn_macro(boolean no_btn_macro) 
	{
		this.no_btn_macro = no_btn_macro;
	}

	@Override
	public void setNo_btn_mode(boolean no_btn_mode)
	{
		this.no_btn_mode = no_btn_mode;
	}

	@Override
	public void setNo_emergency(boolean no_emergency) 
	{
		this.no_emergency = no_emergency;
	}

	@Override
	public void setNo_fire(boolean no_fire) 
	{
		this.no_fire = no_fire;
	}

	@Override
	public void setNo_latch(boolean no_latch) 
	{
		this.no_latch = no_latch;
	}

	@Override
	public void setNo_medical(boolean no_medical) 
	{
		this.no_medical = no_medical;
	}

	@Override
	public void setNo_panic(boolean no_panic) 
	{
		this.no_panic = no_panic;
	}

	@Override
	public void setNo_resp(boolean no_resp) 
	{
		this.no_resp = no_resp;
	}

	@Override
	public void setNo_set_unset(boolean no_set_unset) 
	{
		this.no_set_unset = no_set_unset;
	}

	@Override
	public void setNo_switch(boolean no_switch) 
	{
		this.no_switch = no_switch;
	}

	@Override
	public void setNo_whole_area(boolean no_whole_area)
	{
		this.no_whole_area = no_whole_area;
	}

	/**
	 * For shutters this value is replaced when the shutter get completes, and it is handed to the
	 * shutter adapter in send.
	 */
	@Override
	public void setOffTime(float offTime) 
	{
		this.offTime = offTime;
	}

	@Override
	public void setOnTime(float onTime) 
	{
		this.onTime = onTime;
	}

	@Override
	public void setPushMessage(String send_notify) 
	{
		this.send_notify = MiscUtil.GetValueOrDefault(send_notify,"");
	}

	@Override
	public void setSchar_24hr(boolean bSchar_24hr)
	{
		this.schar_24hr = bSchar_24hr;
	}

	@Override
	public void setSchar_always_on(boolean schar_always_on) 
	{
		this.schar_always_on = schar_always_on;
	}

	@Override
	public void setSchar_latch_rpt(boolean bSchar_latch_rpt)
	{
		this.schar_latch_rpt = bSchar_latch_rpt;
	}

	@Override
	public void setSchar_set_unset(boolean schar_set_unset) 
	{
		this.schar_set_unset = schar_set_unset;
	}

	/**
	 * Leaves sendShockConfig alone; send finds the change by comparing with the value stored in
	 * shockAdapter.
	 */
	@Override
	public void setShockSensitivity(String sensitivity)
	{
		this.sensitivity1 = sensitivity;
	}

	@Override
	public void setSirenConditionBypass(boolean scond_bypass) 
	{
		this.scond_bypass = scond_bypass;
	}

	@Override
	public void setSirenWholeArea(boolean schar_whole_area)
	{
		this.schar_whole_area = schar_whole_area;
	}

	@Override
	public void setSresp_24hr(int sresp_24hr) 
	{
		this.sresp_24hr = sresp_24hr;
	}

	@Override
	public void setSresp_arm(int sresp_arm)
	{
		this.sresp_arm = sresp_arm;
	}

	@Override
	public void setSresp_button_1(int sresp_button_1)
	{
		this.sresp_button_1 = sresp_button_1;
	}

	@Override
	public void setSresp_button_2(int sresp_button_2)
	{
		this.sresp_button_2 = sresp_button_2;
	}

	@Override
	public void setSresp_button_3(int sresp_button_3) 
	{
		this.sresp_button_3 = sresp_button_3;
	}

	@Override
	public void setSresp_button_4(int sresp_button_4) 
	{
		this.sresp_button_4 = sresp_button_4;
	}

	@Override
	public void setSresp_disarm(int sresp_disarm)
	{
		this.sresp_disarm = sresp_disarm;
	}

	@Override
	public void setSresp_emergency(int sresp_emergency)
	{
		this.sresp_emergency = sresp_emergency;
	}

	@Override
	public void setSresp_entry_0(int sresp_entry_0) 
	{
		this.sresp_entry_0 = sresp_entry_0;
	}

	@Override
	public void setSresp_entry_1(int sresp_entry_1) 
	{
		this.sresp_entry_1 = sresp_entry_1;
	}

	@Override
	public void setSresp_entry_2(int sresp_entry_2)
	{
		this.sresp_entry_2 = sresp_entry_2;
	}

	@Override
	public void setSresp_entry_3(int sresp_entry_3)
	{
		this.sresp_entry_3 = sresp_entry_3;
	}

	@Override
	public void setSresp_entry_4(int sresp_entry_4) 
	{
		this.sresp_entry_4 = sresp_entry_4;
	}

	@Override
	public void setSresp_exit_0(int sresp_exit_0) 
	{
		this.sresp_exit_0 = sresp_exit_0;
	}

	@Override
	public void setSresp_exit_1(int sresp_exit_1) 
	{
		this.sresp_exit_1 = sresp_exit_1;
	}

	@Override
	public void setSresp_exit_2(int sresp_exit_2) 
	{
		this.sresp_exit_2 = sresp_exit_2;
	}

	@Override
	public void setSresp_exit_3(int sresp_exit_3) 
	{
		this.sresp_exit_3 = sresp_exit_3;
	}

	@Override
	public void setSresp_exit_4(int sresp_exit_4) 
	{
		this.sresp_exit_4 = sresp_exit_4;
	}

	@Override
	public void setSresp_fire(int sresp_fire)
	{
		this.sresp_fire = sresp_fire;
	}

	@Override
	public void setSresp_home(int sresp_home)
	{
		this.sresp_home = sresp_home;
	}

	@Override
	public void setSresp_medical(int sresp_medical)
	{
		this.sresp_medical = sresp_medical;
	}

	@Override
	public void setSresp_mode_0(int sresp_mode_0) 
	{
		this.sresp_mode_0 = sresp_mode_0;
	}

	@Override
	public void setSresp_mode_1(int sresp_mode_1) 
	{
		this.sresp_mode_1 = sresp_mode_1;
	}

	@Override
	public void setSresp_mode_2(int sresp_mode_2) 
	{
		this.sresp_mode_2 = sresp_mode_2;
	}

	@Override
	public void setSresp_mode_3(int sresp_mode_3) 
	{
		this.sresp_mode_3 = sresp_mode_3;
	}

	@Override
	public void setSresp_mode_4(int sresp_mode_4) 
	{
		this.sresp_mode_4 = sresp_mode_4;
	}

	@Override
	public void setSresp_panic(int sresp_panic)
	{
		this.sresp_panic = sresp_panic;
	}

	@Override
	public void setSresp_restore(int sresp_restore) 
	{
		this.sresp_restore = sresp_restore;
	}

	@Override
	public void setSresp_switch_off(int sresp_switch_off)
	{
		this.sresp_switch_off = sresp_switch_off;
	}

	@Override
	public void setSresp_switch_on(int sresp_switch_on)
	{
		this.sresp_switch_on = sresp_switch_on;
	}

	@Override
	public void setSresp_trigger(int sresp_trigger)
	{
		this.sresp_trigger = sresp_trigger;
	}

	@Override
	public void setSresp_trigger2(int sresp_trigger2) 
	{
		this.sresp_trigger2 = sresp_trigger2;
	}

	@Override
	public void setStype_set_unset(int stype_set_unset) 
	{
		this.stype_set_unset = stype_set_unset;
	}

	@Override
	public void setZone(int szone) 
	{
		this.szone = szone;
	}

	/**
	 * Compares the raw stype rather than a SensorType constant; before any load stype is 0, so
	 * both show methods return false.
	 */
	@Override
	public boolean showDeactivateTamper() 
	{
		return (this.stype == 45);
	}

	@Override
	public boolean showSirenSettingsVolume() 
	{
		return (this.stype == 46);
	}
	//endregion

	public static ShutterEditAdapter_2_18N getShutterEditAdapter(SensorEditAdapter_2_18N s){
		// Gives static access to an instance's shutter adapter, which is null until
		// onPostProcessData has run for a shutter.
		return s.shutterEditAdapter;
	}
	public void setLog_history(boolean log_history){
		// Takes effect only when the last load reported log_history; otherwise the call is dropped
		// and send keeps omitting the key.
		if(this.log_history!=null)
			this.log_history = log_history;
	}
}
