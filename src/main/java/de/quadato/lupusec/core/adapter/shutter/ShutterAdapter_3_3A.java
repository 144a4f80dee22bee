/*
 * Extends the 2.18N shutter adapter by also reading turn_time from the same form, exposing it
 * through getTurnTime.
 */
package de.quadato.lupusec.core.adapter.shutter;

import androidx.annotation.Keep;

import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import org.json.JSONObject;

/**
 * Implementation of {@link IShutterAdapter} for firmware versions >= 0.0.3.3A
 */
@MinimumXT2Firmware("0.0.3.3A")
@MinimumXT3Firmware("0.1.3.3A")
@Keep
public class ShutterAdapter_3_3A extends ShutterAdapter_2_18N implements IShutterAdapter_3_3A {

	private int turnTime = -1;
	private boolean supportsShutterAngle;


	public ShutterAdapter_3_3A(String id) {
		super(id);
	}


	@Override
	public void readData(JSONObject data) {
		super.readData(data);
		// Unlike the up and down times, turn_time is kept as the raw int, with no division by 10,
		// and defaults to -1 when missing.
		this.turnTime = data.optInt("turn_time", -1);
	}


	@Override
	public float getTurnTime() {
		return this.turnTime;
	}
}
