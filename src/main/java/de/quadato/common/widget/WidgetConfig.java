/*
 * Holds one widget's settings: the functionality id, the bound UserProfile with its UUID, and a
 * string-to-string parameter map that round-trips through JSON via Gson. The typed getters parse
 * the map and return null on missing or bad values. getPressedArmState combines the functionality
 * with the pressed button to decide which arm state a press means, and actionNeedsFingerprint uses
 * that result to decide whether to authenticate first.
 */
package de.quadato.common.widget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.quadato.common.InitialSettings;
import de.quadato.common.types.ArmState;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.StringUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WidgetConfig {

	public static final String PARAMETER_ARMMODE = "PARAMETER_ARMMODE";
	public static final String PARAMETER_AREA = "PARAMETER_AREA";

	/**
	 * !!! Values are persisted !!!
	 */
	public enum Functionality {
		ERROR(-1),
		NONE(0),
		ARMMODECHANGE(1),
		ARMMODECHANGE3IN1(2),
		FASTLOGIN(3);

		private final int value;
		Functionality(final int value) {
			this.value = value;
		}

		/**
		 * Unknown ids, for example 7, map to ERROR rather than null.
		 */
		public static Functionality fromId(int id) {
			for (Functionality type : values()) {
				if (type.getValue() == id) {
					return type;
				}
			}
			return ERROR;
		}

		public int getValue() { return value; }
	}

	/**
	 * Held as the raw int of a Functionality value and compared against getValue(), not stored as
	 * the enum itself.
	 */
	public int functionality;
	public UserProfile profile;
	public UUID uuid;
	public final Map<String, String> parameters;

	public WidgetConfig (@NonNull UserProfile profile, final int functionality) {
		this(profile.getUId(), profile, functionality);
	}

	public WidgetConfig (final UUID uuid, final UserProfile profile, final int functionality) {
		this.uuid = uuid;
		this.profile = profile;
		this.functionality = functionality;
		this.parameters = new HashMap<>();
	}

	public static boolean ArmStateSupportsFingerprint(@Nullable ArmState armMode) {
		return armMode != null;
	}

	@Nullable
	public final Integer parseIntParameter(@NonNull String paramName) {
		// Returns null for a missing key, an empty value or a non-integer such as "abc".
		if (parameters != null && !parameters.isEmpty()) {
			String parameterValue = parameters.get(paramName);
			if (!StringUtil.IsNullOrEmpty(parameterValue)) {
				try {
					return Integer.parseInt(parameterValue);
				} catch (NumberFormatException ignore) {
				}
			}
		}
		return null;
	}

	public boolean actionNeedsFingerprint(int buttonId) {
		ArmState pressedArmState = getPressedArmState(buttonId);
		// Both conditions must hold. A NONE or FASTLOGIN config, or an unmapped button, gives a
		// null arm state and so never requires authentication.
		return ArmStateSupportsFingerprint(pressedArmState) && InitialSettings.GetUseAuth();
	}

	@Nullable
	public Integer getArea() {
		Integer area = parseIntParameter(PARAMETER_AREA);
		// Only areas 1 and 2 are kept; "0", "3" or a missing value all give null.
		if (area == null || area < 1 || area > 2) {
			// Set default
			area = null;
		}
		return area;
	}

	@Nullable
	public ArmState getArmState() {
		Integer armMode = parseIntParameter(PARAMETER_ARMMODE);
		if (armMode != null) {
			return ArmState.FromInteger(armMode);
		} else {
			return null;
		}
	}

	public ArmState getPressedArmState(int buttonId) {
		ArmState armState = null;
		// For ARMMODECHANGE the stored arm mode decides and buttonId is ignored. For
		// ARMMODECHANGE3IN1, buttons 0, 1 and 2 map to Arm, Home1 and Disarm. Every other
		// functionality or button leaves the result null.
		if (functionality == Functionality.ARMMODECHANGE.getValue()) {
			armState = getArmState();
		} else if (functionality == Functionality.ARMMODECHANGE3IN1.getValue()) {
			switch (buttonId) {
				case 0: // arm
					armState = ArmState.Arm;
					break;
				case 1: // home
					armState = ArmState.Home1;
					break;
				case 2: // disarm
					armState = ArmState.Disarm;
					break;
			}
		}
		return armState;
	}

	public String getParametersAsJsonString() {
		return new Gson().toJson(parameters);
	}


	public void setArea(final int area) {
		parameters.put(PARAMETER_AREA, Integer.toString(area));
	}

	public void setArmState(final ArmState armState) {
		// Stores the numeric value, the same form getArmState reads back through
		// ArmState.FromInteger.
		parameters.put(PARAMETER_ARMMODE, Integer.toString(armState.getValue()));
	}

	public void setParametersFromJsonString(String jsonIn) {
		Type typeOfHashMap = new TypeToken<Map<String, String>>() { }.getType();
		Map<String, String> jsonParamMap = new Gson().fromJson(jsonIn, typeOfHashMap);
		// Merges into the existing map, so keys absent from the JSON keep their values. A null
		// parse result, as Gson gives for a null input, adds nothing.
		if (jsonParamMap != null) {
			this.parameters.putAll(jsonParamMap);
		}
	}
}
