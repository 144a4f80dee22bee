/*
 * Loads the shutter edit form for one sensor ID and exposes its open and close times in seconds.
 * processData takes the "shutterform" object, compares its full JSON text with the previous
 * response, and calls readData only when the text differs. onPostProcessData then reports changed,
 * unchanged or failed. update clears the changed flag before each fetch, and cancel drops the
 * cached text so that the next response counts as new.
 */
package de.quadato.lupusec.core.adapter.shutter;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Implementation of {@link IShutterAdapter} for firmware versions >= 0.0.2.18N
 */
@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class ShutterAdapter_2_18N extends GeneralAdapter implements IShutterAdapter {

	private float upTime = -1, downTime = -1;
	public boolean supportsPercentage;
	public boolean changed;
	private final String id;
	public String oldResultString;
	public Exception processingException;


	public ShutterAdapter_2_18N(@NonNull String id) {
		this.id = id;
		setGetPath("/action/deviceEditShutterGet");
		setGetParam("id=" + URLEncoder.encode(id));
		setNotifying(false);
	}


	@Override
	public void cancel() {
		super.cancel();
		// With the cached text cleared, the next successful response is treated as changed even if
		// its content is identical.
		this.oldResultString = null;
	}


	@Override
	public void onPostProcessData(boolean processingSuccess) {
		if (processingSuccess) {
			if (changed) {
				dispatchOnDataChanged();
			} else {
				dispatchDataUnchanged();
			}
		} else {
			dispatchProcessingFailed(MiscUtil.GetValueOrDefault(this.processingException, new IllegalStateException()));
		}
	}


	@Override
	public boolean processData(JSONObject data) {
		// Reset on every call, so onPostProcessData reports only this call's error, or a new
		// IllegalStateException if there was none.
		processingException = null;

		try {
			JSONObject best = data.getJSONObject("forms").getJSONObject("shutterform");
			String resultString = best.toString();

			// The changed flag is only ever set here and is cleared in update, so an unchanged
			// response after an update results in dispatchDataUnchanged.
			if (!StringUtil.Equals(this.oldResultString, resultString)) {
				changed = true;
				readData(best);
				this.oldResultString = resultString;
			}

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			processingException = ex;
		}

		return false;
	}


	public void readData(JSONObject data) {
		int onTime  = data.optInt("on_time", -1);
		int offTime = data.optInt("off_time", -1);
		// Raw values are in tenths of a second, so an on_time of 125 becomes 12.5f; a missing key
		// stays at -1, meaning unknown.
		this.upTime = (onTime == -1) ? -1 : onTime / 10.0f;
		this.downTime = (offTime != -1) ? offTime / 10.0f : -1;
	}


	@Override
	public void update() {
		// The flag is cleared before the base update, so this round's processData alone decides
		// whether a change is reported.
		changed = false;
		super.update();
	}


	// region IShutterAdapter members

	@Override
	public float getDownTime() {
		return downTime;
	}


	@NonNull
	@Override
	public String getSensorId() {
		return id;
	}


	@Override
	public float getUpTime() {
		return upTime;
	}

	// endregion




	@Override
	public String getValueGroup() {
		return IShutterAdapter.class.getSimpleName();
	}
}
