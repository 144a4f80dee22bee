/*
 * Switches the sensor list to the "/action/deviceGet" path and fills the extra fields of
 * UnifiedSensorEntry, the entry type it creates for new sensors. Each row passes through the base
 * parsing, then fillUnifiedSensorEntry, whose errors are logged instead of failing the whole list.
 * Notifications for the "action/deviceGet" group are registered at construction but stay off until
 * the first successful full processing, so processNotifyData only ever meets rows after a base
 * list exists. The other overrides pass straight to the parent.
 */
package de.quadato.lupusec.core.adapter.sensor;

import android.graphics.Point;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.types.HueMode;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

@MinimumXT2Firmware("0.0.3.3A")
@MinimumXT3Firmware("0.1.3.3A")
@Keep
public class SensorAdapter_3_3A extends SensorAdapter_3_2G implements ISensorAdapter_3_3A {
	
	private static final String TAG = SensorAdapter_3_3A.class.getSimpleName();
	private static final Pattern pattern_dimmer_level = Pattern.compile(".*\\{WEB_MSG_DIMMER_.*\\}[^0-9]*(\\d+).*");
	
	/**
	 * True until the first successful processData turns notifications on.
	 */
	private boolean notRegistered = true;
	
	public SensorAdapter_3_3A() {
		
		this.setGetPath("/action/deviceGet");
		
		this.addNotifyGroup("action/deviceGet");
		// Off until a full list exists, as processNotifyData needs one to patch.
		this.setNotifying(false);
	}
	
	@Override
	public void fillSensorEntry(SensorEntry e, JSONObject o) throws Exception {
		
		super.fillSensorEntry(e, o);
		
		// Entries of other types get only the base fields.
		if(e instanceof UnifiedSensorEntry) {
		
			try { 
			
				this.fillUnifiedSensorEntry((UnifiedSensorEntry)e, o);
				
			} catch(Throwable t) {
				
				Log.e(TAG, "Error parsing Sensor: " + e.getSensorId());
				t.printStackTrace();
			}
		}
	}
	
	public void fillUnifiedSensorEntry(UnifiedSensorEntry e, JSONObject o) throws Exception {
		
		// status_ex counts only when it is exactly "1"; absent means false.
		e.setStatusEx(o.optString("status_ex", "0").equals("1"));
		
		e.setAlwaysOff(StringUtil.Equals(o.optString("always_off"), "1"));
		
		// The eight group flags are read only when "g_1" exists; "g_1" to "g_8" fill indexes 0 to
		// 7.
		if(o.has("g_1")) {
			
			for(int i = 0; i < 8; i++) {
				
				e.setGroup(i, o.optInt("g_" + String.valueOf(i + 1), 0) == 1);
			}
			
		}
		
		// -1 marks a missing or unparsable value and becomes null, so a real value of -1 also
		// reads as null.
		int level = StringUtil.TryParse(o.optString("level"), Integer.valueOf(-1)).intValue();
		e.setLevel(level == -1 ? null : Integer.valueOf(level));
		
		float power = StringUtil.TryParse(o.optString("power"), Float.valueOf(-1f)).floatValue();
		e.setPower(power == -1f ? null : Float.valueOf(power));
		
		float energy = StringUtil.TryParse(o.optString("energy"), Float.valueOf(-1f)).floatValue();
		e.setEnergy(energy == -1f ? null : Float.valueOf(energy));
		
		int onoff = StringUtil.TryParse(o.optString("onOff"), Integer.valueOf(-1)).intValue();
		e.setOnOff(onoff == -1 ? null : Boolean.valueOf(onoff == 1));
		
		int lux = StringUtil.TryParse(o.optString("lux"), Integer.valueOf(-1)).intValue();
		e.setLuxLevel(lux == -1 ? null : Integer.valueOf(lux));
		
		int valve = StringUtil.TryParse(o.optString("valve"), Integer.valueOf(-1)).intValue();
		e.setValve(valve == -1 ? null : Integer.valueOf(valve));
		
		float temp = StringUtil.TryParse(o.optString("temp"), Float.valueOf(-1f)).floatValue();
		e.setTemperature(temp == -1f ? null : Float.valueOf(temp));
		
		int humidity = StringUtil.TryParse(o.optString("humidity"), Integer.valueOf(-1)).intValue();
		e.setHumidity(humidity == -1 ? null : Integer.valueOf(humidity));
		
		float setpoint = StringUtil.TryParse(o.optString("setpoint"), Float.valueOf(-1f)).floatValue();
		e.setSetpoint(setpoint == -1f ? null : Float.valueOf(setpoint));
		
		int autoTemp = StringUtil.TryParse(o.optString("auto"), Integer.valueOf(-1)).intValue();
		e.setAutoTemperature(autoTemp == -1 ? null : Boolean.valueOf(autoTemp == 1));
		
		// The -1 default goes straight to HueMode.FromInteger rather than becoming null.
		int hue_cmode = StringUtil.TryParse(o.optString("hue_cmode", "-1"), Integer.valueOf(-1)).intValue();
		e.setHueMode(HueMode.FromInteger(hue_cmode));
		
		int hue_color_cap = StringUtil.TryParse(o.optString("hue_color_cap", "-1"), Integer.valueOf(-1)).intValue();
		e.setHueCaps(hue_color_cap == -1 ? null : Integer.valueOf(hue_color_cap));
		
		int openClose = StringUtil.TryParse(o.optString("openClose"), Integer.valueOf(-1)).intValue();
		e.setOpenClose(openClose == -1 ? null : Boolean.valueOf(openClose == 1));
		
		int hue_cie_x = StringUtil.TryParse(o.optString("hue_cie_x"), Integer.valueOf(-1)).intValue();
		int hue_cie_y = StringUtil.TryParse(o.optString("hue_cie_y"), Integer.valueOf(-1)).intValue();
		
		// Both coordinates are needed; if either is missing the point is null.
		if(hue_cie_x == -1 || hue_cie_y == -1) {
			
			e.setHueXY(null);
			
		} else {
			
			e.setHueXY(new Point(hue_cie_x, hue_cie_y));
		}
		
		int hue = StringUtil.TryParse(o.optString("hue"), Integer.valueOf(-1)).intValue();
		int sat = StringUtil.TryParse(o.optString("sat"), Integer.valueOf(-1)).intValue();
		
		// Hue and saturation are kept only as a pair; if either is missing or negative, both
		// become -1.
		if(hue < 0 || sat < 0) {
			
			e.setHue(-1);
			e.setSaturation(-1);
		} else {
			
			e.setHue(hue);
			e.setSaturation(sat);
		}
		
		// Stored as parsed, so a missing value stays -1 instead of null.
		int ctemp = StringUtil.TryParse(o.optString("ctemp"), Integer.valueOf(-1)).intValue();
		e.setColorTemp(ctemp);
		
		final String avrtransporturi = o.optString("avtransporturi");
		final String avtransporturimetadata = o.optString("avtransporturimetadata");
		
		//TODO: apply
		
		e.setProfile(o.optInt("profile", -1));
		e.setDevice(o.optInt("device", -1));
		
		// Copied into an int array; without a "cluster" array the entry's cluster is null.
		final JSONArray clusterArr = o.optJSONArray("cluster");
		final int[] cluster;
		
		if(clusterArr != null) { 
			
			cluster = new int[clusterArr.length()];
			for(int i = 0; i < cluster.length; i++) {
				cluster[i] = clusterArr.getInt(i);
			}
			
		} else {
			
			cluster = null;
		}
		
		e.setCluster(cluster);
		e.setIasType(o.optInt("ias_type", 0));
		
		int co2 = StringUtil.TryParse(o.optString("co2"), Integer.valueOf(-1)).intValue();
		e.setCarbonDioxide(co2 == -1 ? null : Integer.valueOf(co2));
		
		int windStrength = StringUtil.TryParse(o.optString("wind_st"), Integer.valueOf(-1)).intValue();
		e.setWindStrength(windStrength == -1 ? null : Integer.valueOf(windStrength));
		
		int windAngle = StringUtil.TryParse(o.optString("wind_ang"), Integer.valueOf(-1)).intValue();
		e.setWindAngle(windAngle == -1 ? null : Integer.valueOf(windAngle));

		int gustStrength = StringUtil.TryParse(o.optString("gust_st"), Integer.valueOf(-1)).intValue();
		e.setGustStrength(gustStrength == -1 ? null : Integer.valueOf(gustStrength));
		
		float rainfall = StringUtil.TryParse(o.optString("sum_rain"), Float.valueOf(-1f)).floatValue();
		e.setRainfall(rainfall == -1 ? null : Float.valueOf(rainfall));
		
		float rainfall24 = StringUtil.TryParse(o.optString("sum_rain_24"), Float.valueOf(-1f)).floatValue();
		e.setRainfall24(rainfall24 == -1 ? null : Float.valueOf(rainfall24));
		
		int noise = StringUtil.TryParse(o.optString("noise"), Integer.valueOf(-1)).intValue();
		e.setNoise(noise == -1 ? null : Integer.valueOf(noise));
	}
	
	@Override
	public void onPostProcessData(boolean success) {
		
		// Turned on once, by the first successful pass, before the parent dispatches its event.
		if(notRegistered && success) {
			
			this.setNotifying(true);
			
			this.notRegistered = false;
		}
		
		super.onPostProcessData(success);
	}
	
	@Override
	public void addNotifyGroup(String group) {
		super.addNotifyGroup(group);
	}
	
	@Override
	@NonNull
	public SensorEntry createSensorEntry() {
		return new UnifiedSensorEntry();
	}
	
	@Override
	@NonNull
	public ReadOnlyCollection<String> getNotifyGroups() {
		return super.getNotifyGroups();
	}
	
	@Override
	public boolean getNotifying() {
		return super.getNotifying();
	}
	
	@Override
	public void removeNotifyGroup(String group) {
		super.removeNotifyGroup(group);
	}
	
	@Override
	public void setNotifying(boolean notifying) {
		super.setNotifying(notifying);
	}
	
	@Override
	public void setOnPartialDataChangedListener(@Nullable IAdapter.Notifying.OnPartialDataChanged listener) {
		super.setOnPartialDataChangedListener(listener);
	}
	
}
