/*
 * Extends the base sensor parsing with media player fields: after the base fields are filled, a
 * non-empty "transportstate" sets the play state, volume and current track.
 */
package de.quadato.lupusec.core.adapter.sensor;

import androidx.annotation.Keep;

import de.quadato.common.core.adapter.sensor.PlayState;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import org.json.JSONObject;

@MinimumXT2Firmware("0.0.3.1Q")
@MinimumXT3Firmware("0.1.3.1Q")
@Keep
public class SensorAdapter_3_1Q extends SensorAdapter_2_18N implements ISensorAdapter_3_1Q {

	@Override
	public void fillSensorEntry(SensorEntry e, JSONObject o) throws Exception {
		
		super.fillSensorEntry(e, o);
		
		// Volume and track are read only when a play state is present, so rows without it keep
		// their earlier values.
		final String playstate = o.optString("transportstate");
		
		if(!StringUtil.IsNullOrEmpty(playstate)) {
			
			switch(playstate) {
				case "PAUSED_PLAYBACK":
					e.setPlaystate(PlayState.Paused);
					break;
				case "PLAYING":
					e.setPlaystate(PlayState.Playing);
					break;
				case "STOPPED":
				// Any unrecognised state string is treated as stopped.
				default:
					e.setPlaystate(PlayState.Stopped);
					break;
			}	
			
			// A missing volume and a literal -1 both become null.
			int vol = o.optInt("volume", -1);
			e.setVolume(vol == -1 ? null : Integer.valueOf(vol));
			
			int trackNumber = o.optInt("currenttrack", -1);
			e.setCurrentTrack(trackNumber == -1 ? null : Integer.valueOf(trackNumber));
		}
	}
}
