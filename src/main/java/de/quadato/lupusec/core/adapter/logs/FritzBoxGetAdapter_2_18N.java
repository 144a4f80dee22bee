/*
 * Reads the call-monitor settings from /action/fritzBoxGet into a FritzBoxValues snapshot. The
 * status comes from the first element of "updates", and enable, host and port come from the first
 * element of "forms". The snapshot is replaced only when both arrays parse; on success, listeners
 * are notified.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.Keep;

import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "BooleanMethodIsAlwaysInverted", "unused"})
@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class FritzBoxGetAdapter_2_18N extends GeneralAdapter implements IFritzBoxGetAdapter {
	private FritzBoxValues values;

	public FritzBoxGetAdapter_2_18N() {
		super();
		setGetPath("/action/fritzBoxGet");
	}

	@Override
	public boolean processData(JSONObject result) {
		// Defaults apply to keys that are absent: "" for host and status, 0 for port, and null for
		// enable.
		JSONObject form = null;
		Boolean enable = null;
		String host = "";
		String status = "";
		int port = 0;

		boolean ok = false;

		try {
			// If "updates" is missing, empty, or its first element is not an object, this throws
			// before "forms" is read, and the existing values remain in place.
			form = result.getJSONArray("updates").getJSONObject(0);
			if (form.has("status")) {
				status = form.getString("status");
			}

			// The same local is reused for the first "forms" object; a failure here also leaves
			// values unchanged.
			form = result.getJSONArray("forms").getJSONObject(0);
			if (form.has("enable")) {
				enable = form.getBoolean("enable");
			}
			if (form.has("host")) {
				host = form.getString("host");
			}
			if (form.has("port")) {
				port = form.getInt("port");
			}
			ok = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (ok) {
			// a missing "enable" entry counts as disabled
			this.values = new FritzBoxValues(status, Boolean.TRUE.equals(enable), host, port);
		}

		// True only when both arrays were read; this decides whether onPostProcessData dispatches
		// a change.
		return ok;
	}

	@Override
	public void onPostProcessData(boolean success) {
		if (success) {
			dispatchOnDataChanged();
		}
	}

	// Null until the first successful parse.
	@Override
	public FritzBoxValues getFritzBoxValues() {
		return values;
	}

	// Reports false while no values have been parsed, instead of failing on null.
	@Override
	public boolean isCallMonitorEnabled() {
		return values != null && values.isEnable();
	}
}
