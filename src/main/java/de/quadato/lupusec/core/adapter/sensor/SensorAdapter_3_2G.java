package de.quadato.lupusec.core.adapter.sensor;

import androidx.annotation.Keep;

import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import org.json.JSONObject;

/***
 * This adapters purpose is to parse the entry shutter_turn, and set the useRaffstores flag in 
 * SensorEntry objects correctly.
 */
@MinimumXT2Firmware("0.0.3.2G")
@MinimumXT3Firmware("0.1.3.2G")
@Keep
public class SensorAdapter_3_2G extends SensorAdapter_3_1Q implements ISensorAdapter_3_2G {

	@Override
	public void fillSensorEntry(SensorEntry e, JSONObject o) throws Exception {
		
		super.fillSensorEntry(e, o);
		
		// Only exactly 1 enables raffstores. A missing key or any other value sets it false and
		// overwrites an earlier true.
		e.setUseRaffstores(o.optInt("shutter_turn", 0) == 1);
	}
	
}
