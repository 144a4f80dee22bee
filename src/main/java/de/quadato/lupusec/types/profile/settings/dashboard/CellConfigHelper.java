/*
 * Provides static helpers for dashboard tile configurations. They pick the config subtype for a
 * sensor, add and remove configs in a DashboardConfig by sensor id, and defer a config's
 * initializer until the SensorDataProvider singleton reports readiness. They also turn a sensor
 * status string into display text or a rounded number, switch a device's "log_history" form field
 * over XMPP or HTTP, and serve as data binding adapters for dashboard views. Waiting ReadySetter
 * instances sit in the shared readySetters list and on the provider's callbacks until they fire.
 * EnableHistoryForSensor runs fetchDeviceForm, a comparison and postDeviceForm in that order on a
 * background task and waits for it.
 */
package de.quadato.lupusec.types.profile.settings.dashboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.AnyThread;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.databinding.BindingAdapter;
import androidx.databinding.Observable;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.Predicate;
import de.quadato.common.types.ArmState;
import de.quadato.common.types.HueColor;
import de.quadato.common.types.ISensor;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.types.profile.settings.DashboardConfig;
import de.quadato.common.types.profile.settings.ICellConfig;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.HttpMethod;
import de.quadato.common.types.web.HttpRequest;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.Uri;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.HttpResponses;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.profile.settings.dashboard.armstateconfig.ArmStateConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.doorlockconfig.DoorlockConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.lawnmowerconfig.LawnMowerConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.logconfig.LogConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.pirconfig.PirConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorProperty;
import de.quadato.lupusec.types.profile.settings.dashboard.shutterconfig.ShutterConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.switchconfig.SwitchConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;
import de.quadato.lupusec.views.tilecontainer.TileContainer;
import de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class CellConfigHelper {
	/**
	 * Sign and decimal point are included so a value like "-12.5" keeps every character when
	 * filtered by isNumericChar.
	 */
	public static final List<Character> numericChars = CollectionsUtil.GetList("-+.0123456789".toCharArray());
	/**
	 * Holds ReadySetters that registered with the provider and are still waiting; each one removes
	 * itself after running its initializer or when finalized.
	 */
	public static final List<ReadySetter<?>> readySetters = new ConcurrentArrayList<>();
	
	//region nested classes
	public interface CellConfigInitializer<T> {
		/**
		 * Called with the config and the provider's data for the config's sensor, either at once
		 * from the ReadySetter constructor or later from its property callback.
		 */
		void init(@NonNull T cellConfig, @NonNull ISensorData sensorData);
	}
	/**
	 * Matches cell configs by sensor id and drives both RemoveCellConfig overloads.
	 */
	public static class SensorCellConfigPredicate implements Predicate<ICellConfig> {
		public final String sensorId;
		public SensorCellConfigPredicate(String sensorId) {
			this.sensorId = sensorId;
		}
		/**
		 * Evaluates a condition.
		 *
		 * @param item An item to check.
		 * @return <b>true</b> if <b>item</b> satisfies the condition or <b>false</b> if not.
		 */
		@Override
		public boolean evaluate(ICellConfig item) {
			// A null item never matches.
			return item != null && StringUtil.Equals(item.getSensorId(), sensorId);
		}
	}
	/**
	 * Runs an initializer for a config once sensor data is available: immediately if the provider
	 * is already ready, otherwise after the provider's isReady change.
	 */
	public static class ReadySetter<T extends CellConfig> extends Observable.OnPropertyChangedCallback {
		/**
		 * True only when the constructor added this object as a provider callback; finalize relies
		 * on it to decide whether to unregister.
		 */
		public final boolean registered;
		public final T config;
		public final CellConfigInitializer<T> initializer;
		public ReadySetter(T config, CellConfigInitializer<T> initializer) {
			this.initializer = initializer;
			this.config = config;
			// Without a provider instance nothing is registered, and the initializer is never
			// called by this object.
			if(SensorDataProvider.HasInstance()) {
				SensorDataProvider sensorDataProvider = SensorDataProvider.GetInstance();
				ISensorData confSensorData = sensorDataProvider.getById(config.getSensorId());
				// The immediate path needs three things: a ready provider, a known sensor and a
				// successful last update for that sensor. Otherwise the object waits.
				if(sensorDataProvider.getIsReady() && confSensorData != null && confSensorData.updatedSuccessfully()) {
					registered = false;
					if(initializer != null) { initializer.init(config, confSensorData); }
					return;
				}
				// Registration and the list entry last until onPropertyChanged sees the ready
				// event for a known sensor.
				SensorDataProvider.GetInstance().addOnPropertyChangedCallback(this);
				registered = true;
				readySetters.add(this);
			} else { registered = false; }
		}
		/**
		 * Drops this object from the shared list and unregisters the callback if the constructor
		 * registered one.
		 */
		@Override public void finalize() throws Throwable {
			readySetters.remove(this);
			if(SensorDataProvider.HasInstance() && registered) {
				SensorDataProvider.GetInstance().removeOnPropertyChangedCallback(this);
			}
			super.finalize();
		}
		/**
		 * Callback for property changes made on an {@link Observable}.
		 *
		 * @param sender     The {@link Observable} on which the property change occurred.
		 * @param propertyId The BR id of the property that changed.
		 */
		@Override public void onPropertyChanged(Observable sender, int propertyId) {
			if(SensorDataProvider.HasInstance()) {
				SensorDataProvider sensorDataProvider = SensorDataProvider.GetInstance();
				SensorData confSensorData = sensorDataProvider.getById(config.getSensorId());
				// Only BR.isReady from the provider itself, with the provider ready and the
				// sensor known, triggers init. This path does not check updatedSuccessfully.
				if(sender == sensorDataProvider && propertyId == BR.isReady &&
						sensorDataProvider.getIsReady() && confSensorData != null) {
					// Unregistering and leaving the list right after init means later property
					// changes no longer reach this object, so this path runs the initializer once.
					if(initializer != null) { initializer.init(config, confSensorData); }
					sensorDataProvider.removeOnPropertyChangedCallback(this);
					readySetters.remove(this);
				}
			}
		}
	}
	//endregion nested classes
	
	//region helper methods
	public static boolean isNumericChar(Character c) {
		// Null is never numeric; membership is checked against the thirteen characters of
		// numericChars.
		return c != null && numericChars.contains(c);
	}
	/**
	 * Writes its outcome into aResult[0] because it runs inside a lambda. With no active user or
	 * no fetched form, aResult keeps whatever the caller put there.
	 */
	public static void applyHistoryFlag(boolean aFlag, String aSensorId, boolean[] aResult) {
		UserProfile user = ProfilesManager.GetActiveUser();
		if(user != null) {
			// Refreshes the shared JSON token first, so the X-Token header sent by fetchDeviceForm
			// and postDeviceForm carries the current value.
			if(JSONAdapter.ShouldRefreshToken()) {
				String token = MiscUtil.RetrieveToken(user);
				if(!StringUtil.IsNullOrEmpty(token)) { JSONAdapter.SetToken(token); }
			}
			JSONObject ssForm = fetchDeviceForm(user, aSensorId);
			if(ssForm != null) {
				// A missing "log_history" key also counts as already set, because optInt falls
				// back to the wanted value. Example: aFlag true and the form holds 1, so the
				// result is true and no post is sent.
				if(ssForm.optInt("log_history", aFlag ? 1 : 0) == (aFlag ? 1 : 0)) { aResult[0] = true; return; }
				try { ssForm.putOpt("log_history", aFlag ? 1 : 0); }
				catch(JSONException ignored) { aResult[0] = false; return; }
				// The whole modified form is sent back, not only the changed field.
				aResult[0] = postDeviceForm(user, aSensorId, ssForm);
			}
		}
	}
	@Nullable
	public static JSONObject fetchDeviceForm(@NonNull UserProfile aUser, @NonNull String aSensorId) {
		// The P2P branch sends the id as a query string through XMPPAdapter.TrySend; any
		// throwable, including missing JSON keys, is printed and yields null.
		if(aUser.isP2P()) {
			try {
				String rslt = XMPPAdapter.TrySend(aUser, "/action/deviceEditGet", "id=" + URLEncoder.encode(aSensorId));
				if(!StringUtil.IsNullOrEmpty(rslt)) {
					JSONObject data = new JSONObject(rslt);
					return data.getJSONObject("forms").getJSONObject("ssform");
				}
			} catch(Throwable t) { t.printStackTrace(); }
			return null;
		} else {
			// The HTTP branch sends a GET with Basic credentials from the profile and the current
			// X-Token header.
			Uri deviceEditUri = Uri.TryParse(aUser.buildUri("/action/deviceEditGet?id=" + URLEncoder.encode(aSensorId)));
			if(deviceEditUri != null) {
				HttpRequest request = HttpRequestFactory.createRequest(HttpMethod.Get, deviceEditUri);
				request.getCredentials().setAuthMethod(AuthMethod.Basic);
				request.getCredentials().setUsername(aUser.getUser());
				request.getCredentials().setPassword(aUser.getPass());
				request.getHeaders().add("X-Token", JSONAdapter.GetToken());
				HttpResponse response;
				try { response = request.getResponse(); }
				catch(Exception ignored) { return null; }
				// Both the transport success flag and the status check from HttpResponses must
				// pass before the body is parsed.
				if(response.wasSuccessful() && HttpResponses.isSuccessOrRedirect(response)) {
					String body = response.getBody();
					if(body != null) {
						// getJSONObject throws when "forms" or "ssform" is absent, and that case
						// ends in null.
						try { return (new JSONObject(body)).getJSONObject("forms").getJSONObject("ssform"); }
						catch(JSONException e) { e.printStackTrace(); }
					}
				}
			}
		}
		return null;
	}
	/**
	 * Serialises every key of the form as x-www-form-urlencoded, in the order the key iterator
	 * yields them, and posts it to "/action/deviceEditPost". Example: {"log_history":1,"name":"a
	 * b"} becomes "log_history=1&name=a+b". Keys are appended unencoded; only values pass through
	 * URLEncoder.
	 */
	public static boolean postDeviceForm(@NonNull UserProfile aUser, @NonNull String aSensorId, @NonNull JSONObject aDeviceForm) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> iter = aDeviceForm.keys();
		for(String key; iter.hasNext();) {
			// A separator goes before every pair except the first.
			if(sb.length() != 0) { sb.append('&'); }
			key = iter.next();
			Object value = aDeviceForm.opt(key);
			sb.append(key).append('=');
			try { sb.append(URLEncoder.encode(String.valueOf(value), "UTF-8")); }
			catch(UnsupportedEncodingException e) { e.printStackTrace(); return false; }
		}
		if(aUser.isP2P()) {
			try {
				String rslt = XMPPAdapter.TrySend(aUser, "/action/deviceEditPost", sb.toString());
				if(!StringUtil.IsNullOrEmpty(rslt)) {
					// Spaces are stripped first, so a reply such as {"result": 1} still matches
					// the "\"result\":1" check.
					rslt = StringUtil.Replace(rslt, " ", "");
					return StringUtil.Contains(rslt, "\"result\":1");
				}
			} catch(Throwable t) { t.printStackTrace(); }
		} else {
			String postData = sb.toString();
			Uri deviceEditUri = Uri.TryParse(aUser.buildUri("/action/deviceEditPost"));
			if(deviceEditUri != null) {
				HttpRequest request = HttpRequestFactory.createRequest(HttpMethod.Post, deviceEditUri);
				request.getCredentials().setAuthMethod(AuthMethod.Basic);
				request.getCredentials().setUsername(aUser.getUser());
				request.getCredentials().setPassword(aUser.getPass());
				request.getHeaders().add("X-Token", JSONAdapter.GetToken());
				// The HTTP branch uses the same Basic credentials and X-Token header as
				// fetchDeviceForm and adds the encoded pairs as the form body.
				request.setPostData("application/x-www-form-urlencoded", "UTF-8", postData);
				try {
					HttpResponse response = request.getResponse();
					if(response.wasSuccessful() && HttpResponses.isSuccessOrRedirect(response)) {
						String body = response.getBody();
						if(body != null) {
							body = StringUtil.Replace(body, " ", "");
							return StringUtil.Contains(body, "\"result\":1");
						}
					}
				} catch(Exception e) { e.printStackTrace(); }
			}
		}
		// Reached on any failure in either branch, including an empty reply or an unparsable URI.
		return false;
	}
	//endregion helper methods

    /**
     * Enables historical data recording for the sensor with the given ID.
     * @param aSensorId The sensor ID.
     * @param aFlag Whether to enable historical data recording.
     * @return true if history recording is enabled, false otherwise.
     * @throws IllegalArgumentException <b>aSensorId</b> may not be null.
     */
    @SuppressWarnings("UnusedReturnValue")
    @AnyThread public static boolean EnableHistoryForSensor(String aSensorId, boolean aFlag) {
		if(aSensorId == null) { throw new IllegalArgumentException("sensorId is null"); }
        // A one-element array serves as a mutable holder, since the lambda cannot assign a local
        // variable.
        final boolean[] rslt = new boolean[] { false };
        // Join blocks the caller until the background task ends, so the result is read only after
        // applyHistoryFlag has finished. It stays false when there is no active user or the form
        // could not be fetched.
        Async.Join(Async.Start( ()-> applyHistoryFlag(aFlag, aSensorId, rslt) ));
        return rslt[0];
    }
    /**
     * Extracts the status string from the status of the sensor with the given ID.
     * @param aStatus The status string.
     * @param aSensorId The sensor ID.
     * @return Returns the extracted status string.
     */
    @NonNull public static String ExtractStatusString(String aStatus, String aSensorId) {
        // Takes the spaceless text from ExtractStatusStringExact, splits it into characters found
        // in numericChars and all others, rounds the numeric part to one decimal and appends the
        // others. Example: numeric part "21.37" becomes Math.round(213.7) = 214, divided by 10
        // gives 21.4.
        if(StringUtil.IsNullOrEmpty(aStatus)) { return ""; }
        if(StringUtil.IsNullOrEmpty(aSensorId)) { return LanguageAdapter.Parse(aStatus); }
        String rslt = StringUtil.Replace(ExtractStatusStringExact(aStatus, aSensorId), " ", "");
        if(!StringUtil.IsNullOrEmpty(rslt)) {
            try {
                List<Character> tmp = CollectionsUtil.Except(CollectionsUtil.GetList(rslt.toCharArray()), numericChars);
                String suffix = new String(CollectionsUtil.ToArray(tmp.toArray(new Character[0])));
                tmp = CollectionsUtil.Except(CollectionsUtil.GetList(rslt.toCharArray()), tmp);
                String prefix = new String(CollectionsUtil.ToArray(tmp.toArray(new Character[0])));
                Float val = StringUtil.TryParse(prefix, 0f);
                if(val != null) { rslt = Float.valueOf(Math.round(val * 10f) / 10f).toString() + suffix; }
            } catch(Throwable ignored) { }
            return rslt;
        }
        return "";
    }
    /**
     * Extracts the status string from the status of the sensor with the given ID.
     * @param aStatus The status string.
     * @param aSensorId The sensor ID.
     * @return Returns the extracted status string.
     */
    @NonNull public static String ExtractStatusStringExact(String aStatus, String aSensorId) {
        // Takes the text after the last occurrence of the sensor id, puts the id back in front and
        // cuts it at the first "{". The result goes through LanguageAdapter. Example: "S1
        // open{...}" with id "S1" becomes "S1 open" before parsing. A null from AfterLast yields
        // an empty string.
        if(StringUtil.IsNullOrEmpty(aStatus)) { return ""; }
        if(StringUtil.IsNullOrEmpty(aSensorId)) { return LanguageAdapter.Parse(aStatus); }
        String rslt = StringUtil.AfterLast(aStatus, aSensorId);
        if(rslt != null) {
            rslt = aSensorId + ((rslt.contains("{")) ? StringUtil.BeforeFirst(rslt, "{") : rslt);
            rslt = LanguageAdapter.Parse(rslt);
        } else { rslt = ""; }
        return rslt;
    }
    /**
     * Extracts the status value from the status of the sensor with the given ID.
     * @param aStatus The status string.
     * @param aSensorId The sensor ID.
     * @param aDefault The default value.
     * @return Returns the status value if successful, default value otherwise.
     */
    @NonNull public static <T extends Number> T ExtractStatusValue(String aStatus, String aSensorId, T aDefault) {
		return ExtractStatusValue(aStatus, aSensorId, aDefault, false);
    }
    /**
     * Extracts the status value from the status of the sensor with the given ID.
     * @param aStatus The status string.
     * @param aSensorId The sensor ID.
     * @param aDefault The default value.
	 * @param aRound Whether to round the result.
     * @return Returns the status value if successful, default value otherwise.
     */
    @NonNull public static <T extends Number> T ExtractStatusValue(String aStatus, String aSensorId,
																   T aDefault, boolean aRound) {
        // Builds the same slice as ExtractStatusStringExact and removes its spaces. It then keeps
        // only numeric characters, in their original order, and parses them with the type of
        // aDefault.
        if(StringUtil.IsNullOrEmpty(aStatus)) { return aDefault; }
        if(StringUtil.IsNullOrEmpty(aSensorId)) { return aDefault; }
        String rslt = StringUtil.AfterLast(aStatus, aSensorId);
        if(rslt != null) {
            rslt = aSensorId + ((rslt.contains("{")) ? StringUtil.BeforeFirst(rslt, "{") : rslt);
            rslt = LanguageAdapter.Parse(rslt);
            rslt = StringUtil.Replace(rslt, " ", "");
            try {
				T val = null;
				List<Character> numerics = CollectionsUtil.Where(CollectionsUtil.GetList(rslt.toCharArray()),
																 c -> isNumericChar(c));
                boolean sep = numerics.contains('.');
				String dbl = new String(CollectionsUtil.ToArray(numerics.toArray(new Character[0])));
                val = StringUtil.TryParse(dbl, aDefault);
				// Rounding applies only when aDefault is Short, Float or Double; other Number
				// types are returned as parsed. Example: Float 21.37 times 10 gives 213.7, rounded
				// to 214, divided by 10f gives 21.4.
				if(aRound) {
					if(aDefault instanceof Short) { val = (T) Short.valueOf((short) (Math.round((Short) val * 10) / 10)); }
					else if(aDefault instanceof Float) { val = (T) Float.valueOf(Math.round((Float) val * 10) / 10f); }
					else if(aDefault instanceof Double) { val = (T) Double.valueOf(Math.round((Double) val  * 10) / 10d); }
				}
                return val;
            } catch(Throwable ignored) { }
        }
        return aDefault;
    }
	/**
	 * The first matching property wins, so the order of checks decides the type. For example, a
	 * sensor that is both dimmable and switchable gets a DimmerConfig. An unknown sensor id yields
	 * null; a known sensor matching none of the checks gets a plain SensorConfig.
	 */
	@Nullable public static CellConfig GetCellConfigForSensor(String aSensorId) {
		SensorData sensor = SensorDataProvider.GetSensorById(aSensorId);
		if(sensor != null) {
			if(SensorType.GardenaLawnMowerProperty.isOwnedBy(sensor)) { return new LawnMowerConfig(aSensorId); }
			else if(SensorType.ThermostatProperty.isOwnedBy(sensor)) { return new ThermoConfig(aSensorId); }
			else if(SensorType.SmartSpeakerProperty.isOwnedBy(sensor)) { return new SonosConfig(aSensorId); }
			else if(SensorType.DoorlockProperty.isOwnedBy(sensor)) { return new DoorlockConfig(aSensorId); }
			else if(SensorType.ShutterProperty.isOwnedBy(sensor)) { return new ShutterConfig(aSensorId); }
			else if(SensorType.DimmableProperty.isOwnedBy(sensor)) { return new DimmerConfig(aSensorId); }
			else if(SensorType.SwitchableProperty.isOwnedBy(sensor)) { return new SwitchConfig(aSensorId); }
			else if(SensorType.PIRCameraProperty.isOwnedBy(sensor)) { return new PirConfig(aSensorId); }
			else if(SensorType.PIRProperty.isOwnedBy(sensor) || SensorType.DoorContactProperty.isOwnedBy(sensor)) {
				return new LogConfig(aSensorId);
			} else { return new SensorConfig(aSensorId); }
		} else { return null; }
	}
	/**
	 * Removes a cell config for the sensor with the given ID from the given dashboard.
	 * @param tmpDashboardConfig A dashboard object.
	 * @param aSensorId A desired sensor ID.
	 * @return True if successful, false if failed.
	 */
    public static boolean RemoveCellConfig(DashboardConfig tmpDashboardConfig, String aSensorId) {
		// Returns after the first successful removal, so further configs with the same sensor id
		// stay on the dashboard.
		if((aSensorId != null) && (tmpDashboardConfig != null)) {
			for(ICellConfig cellConf : CollectionsUtil.Where(tmpDashboardConfig, new SensorCellConfigPredicate(aSensorId))) {
				if(tmpDashboardConfig.removeCellConfig(cellConf)) { return true; }
			}
		} return false;
    }
	/**
	 * Adds a config to the given dashboard.
	 * @param tmpDashboardConfig A dashboard object, must not be null.
	 * @param aCellConfig A config to add
	 * @return If successful true gets returned, false otherwise.
	 */
	public static boolean AddCellConfig(DashboardConfig tmpDashboardConfig, CellConfig aCellConfig) {
		if((aCellConfig != null) && (tmpDashboardConfig != null)) {
			// No duplicate check is made, so adding a second config for the same sensor keeps
			// both.
			tmpDashboardConfig.addCellConfig(aCellConfig);
			return true;
		} else { return false; }
	}
	/**
	 * Removes a cell config for the given cell config from the given dashboard.
	 * @param tmpDashboardConfig A dashboard object.
	 * @param aCellConfig A desired cell config.
	 * @return true if successful, false if failed.
	 */
	public static boolean RemoveCellConfig(DashboardConfig tmpDashboardConfig, CellConfig aCellConfig) {
		if((aCellConfig != null) && (tmpDashboardConfig != null)) {
			// Matches by sensor id, not by instance, so it may remove a different config object
			// for the same sensor.
			for(ICellConfig cellConf : CollectionsUtil.Where(tmpDashboardConfig, new SensorCellConfigPredicate(aCellConfig.getSensorId()))) {
				if(tmpDashboardConfig.removeCellConfig(cellConf)) { return true; }
			}
		} return false;
	}
	/**
	 * All the work happens in the ReadySetter constructor. A waiting instance stays referenced by
	 * the provider's callbacks and readySetters until it fires.
	 */
	public static <T extends CellConfig> void Init(T aCellConfig, CellConfigInitializer<T> aInitializer) {
		//noinspection ResultOfObjectAllocationIgnored
		new ReadySetter<>(aCellConfig, aInitializer);
	}
	public static boolean ShouldBeVisible(SensorProperty aTriggerProperty, List<SensorProperty> aDisplayList,
										  int aCurTileWidth, int aCurTileHeight) {
		if(aDisplayList != null && !aDisplayList.isEmpty() && aTriggerProperty != null) {
			int curIndex = aDisplayList.indexOf(aTriggerProperty);
			// A property not in the display list is never visible.
			if(curIndex < 0) { return false; }
			int listSize = aDisplayList.size();
			// visible slice starts at aCurTileWidth and spans at most aCurTileHeight entries, wrapping around the list
			final int end = Math.min(aCurTileHeight, listSize) + aCurTileWidth;
			for(int pos = aCurTileWidth; pos < end; pos++) {
				if(curIndex == (pos % listSize)) { return true; }
			}
		} return false;
	}
	@BindingAdapter("armstate")
	public static void SetDrawable(CustomImageView aView, ArmState aState) {
		// The view's string tag names the arm state this icon stands for; it is compared with the
		// current state.
		if(aView != null && aState != null && aView.getTag() instanceof String) {
			// Clears any tint list, such as one left by setEnabled, before applying the tint for
			// this state.
			ImageViewCompat.setImageTintList(aView, null);
			ArmState tagState = ArmState.Parse((String) aView.getTag());
			if(tagState != null && tagState == aState) {
				aView.setImageTint(ContextCompat.getColor(aView.getContext(), tagState.getColor()));
				// The icon of the active state stays enabled only when that state is Disarm;
				// non-matching icons are always enabled.
				aView.setEnabled(tagState == ArmState.Disarm);
			} else {
				aView.setImageTint(aView.getResources().getColor(R.color.default_textColor));
				aView.setEnabled(true);
			}
		}
	}
	@BindingAdapter(requireAll = false, value = {"isDoorContact", "isOpen", "isPir", "hasMotion"})
	public static void SetDrawable(CustomImageView aView, boolean aIsDoorContact, boolean aIsOpen, boolean aIsPir,
								   boolean aHasMotion) {
		if(aView != null) {
			Context context = aView.getContext();
			// the tag holds the last displayed state to avoid redrawing the same icon
			Boolean lastState = (aView.getTag() instanceof Boolean) ? (Boolean) aView.getTag() : null;
			// Door contact takes precedence over PIR. If neither flag is set, both the tag and the
			// image are cleared.
			if(context != null && (aIsDoorContact || aIsPir)) {
				if(aIsDoorContact) {
					// With no tag, the default is the opposite of the new state, so the first call
					// always draws. Example: no tag and aIsOpen true gives default false, which
					// differs from true, so the red open-door icon is drawn.
					if(!Objects.equals(MiscUtil.GetValueOrDefault(lastState, Boolean.valueOf(!aIsOpen)), Boolean.valueOf(aIsOpen))) {
						Drawable drawable = ImageUtil.GetTintedDrawable(context,
								aIsOpen ? R.drawable.icon_opened_door : R.drawable.icon_closed_door,
								ContextCompat.getColor(context, aIsOpen ? R.color.status_red : R.color.status_green));
						if(drawable != null) {
							// The tag is updated only when the drawable loaded, so a failed load
							// is tried again on the next binding.
							aView.setTag(Boolean.valueOf(aIsOpen));
							aView.setImageDrawable(drawable);
						}
					}
				} else if(!Objects.equals(MiscUtil.GetValueOrDefault(lastState, Boolean.valueOf(!aHasMotion)), Boolean.valueOf(aHasMotion))) {
					Drawable drawable = ImageUtil.GetTintedDrawable(context, R.drawable.icon_motion_detector,
							ContextCompat.getColor(context, aHasMotion ? R.color.status_red : R.color.default_textColor));
					if(drawable != null) {
						aView.setTag(Boolean.valueOf(aHasMotion));
						aView.setImageDrawable(drawable);
					}
				}
			} else {
				aView.setTag(null);
				aView.setImageDrawable(null);
			}
		}
	}
	@BindingAdapter("srcCompat")
	public static void SetImageDrawable(CustomImageView aView, @DrawableRes int aResId) {
		if(aView != null) {
			// A resource id of 0 clears the image instead of resolving a drawable.
			aView.setImageDrawable(aResId != 0 ? ResourcesCompat.getDrawable(aView.getResources(), aResId, null) : null);
		}
	}
	@BindingAdapter("srcCompat")
	public static void SetImageDrawable(CustomImageView aView, ISensor aSensor) {
		if(aView != null) {
			aView.setImageDrawable(ResourcesCompat.getDrawable(aView.getResources(), SensorType.GetImageResource(aSensor), null));
		}
	}
	@BindingAdapter("srcCompat2")
	public static void SetImageDrawable2(ImageButton aButton, @DrawableRes int aResId) {
		if(aButton != null) {
			aButton.setImageDrawable2(ResourcesCompat.getDrawable(aButton.getResources(), aResId, null));
		}
	}
	@BindingAdapter("srcCompat2")
	public static void SetImageDrawable2(ImageButton aButton, Drawable aDrawable) {
		if(aButton != null) { aButton.setImageDrawable2(aDrawable); }
	}
	@BindingAdapter("width")
	public static void SetWidth(RelativeLayout aLayout, int width) {
		if(aLayout != null) {
			ViewGroup.LayoutParams layoutParams = aLayout.getLayoutParams();
			// The existing layout parameters are changed and assigned back, because
			// setLayoutParams is what requests a new layout.
			layoutParams.width = width;
			aLayout.setLayoutParams(layoutParams);
		}
	}
	@BindingAdapter("setpoint")
	public static void Setpoint(VerticalShutterBar aBar, int aValue) {
		// Values outside the bar's inclusive range are ignored, and the bar keeps its previous
		// value.
		if(aBar != null && aValue >= aBar.getMinValue() && aValue <= aBar.getMaxValue()) {
			aBar.setValue(aValue);
		}
	}
	@BindingAdapter("thumb")
	public static void ShowThumb(DashboardDimmerBar aBar, boolean aShow) {
		// The "thumb" attribute has one overload per view type; each only forwards the flag.
		if(aBar != null) { aBar.setShowThumb(aShow); }
	}
	@BindingAdapter("thumb")
	public static void ShowThumb(SwitchButton aButton, boolean aShow) {
		if(aButton != null) { aButton.setShowThumb(aShow); }
	}
	@BindingAdapter("thumb")
	public static void ShowThumb(VerticalShutterBar aBar, boolean aShow) {
		if(aBar != null) { aBar.setShowThumb(aShow); }
	}
	@BindingAdapter("thumb")
	public static void ShowThumb(TriggerButton aButton, boolean aShow) {
		if(aButton != null) { aButton.setShowThumb(aShow); }
	}
	@BindingAdapter("color")
	public static void setColor(ColorPickerView aView, HueColor aColor) {
		// Hidden pickers are left untouched. A colour that is not a hue colour, or is empty, hides
		// the current-value marker, and setColorSilently changes the colour without the picker's
		// change notification.
		if(MiscUtil.IsVisible(aView)) {
			if(aColor != null && aColor.isColor() && !aColor.isEmpty()) {
				aView.setColorSilently(aColor.getColor());
				aView.setShowCurrentValue(true);
			} else { aView.setShowCurrentValue(false); }
		}
	}
	@BindingAdapter("color")
	public static void setColor(KelvinPickerView aView, HueColor aColor) {
		if(MiscUtil.IsVisible(aView)) {
			// Same as the hue picker, but only a colour temperature shows a value on the Kelvin
			// picker.
			if(aColor != null && aColor.isColorTemperature() && !aColor.isEmpty()) {
				aView.setValue(aColor.getKelvin());
				aView.setShowCurrentValue(true);
			} else { aView.setShowCurrentValue(false); }
		}
	}
	@BindingAdapter("enabled")
	public static void setEnabled(CustomImageView aView, boolean aFlag) {
		if(aView != null) {
			// The flag is inverted: true disables the view and clears its tint.
			aView.setEnabled(!aFlag);
			if(aFlag) { ImageViewCompat.setImageTintList(aView, null); }
			else {
				// When the view is enabled inside a TileContainer tagged with an ArmStateConfig,
				// the arm state tint is re-applied for that area. Area 1 uses the area 1 state;
				// any other area uses the area 2 state.
				TileContainer container = ViewUtil.GetParentViewOfType(TileContainer.class, aView);
				if(container != null && container.getTag() instanceof ArmStateConfig) {
					SetDrawable(aView, ((ArmStateConfig) container.getTag()).getArea() == 1
							? SensorDataProvider.GetArea1State() : SensorDataProvider.GetArea2State());
				}
			}
		}
	}
	@BindingAdapter("enabled")
	public static void SetEnabled(View aView, boolean aEnabled) {
		if(aView != null) { aView.setEnabled(aEnabled); }
	}
	@BindingAdapter("checked")
	public static void SetChecked(SwitchButton aButton, boolean aChecked) {
		// Sets the checked state through setCheckedSilently, so binding updates use the silent
		// setter.
		if(aButton != null) { aButton.setCheckedSilently(aChecked); }
	}
	public static List getReadySetters() {
		// Returns the live shared list itself, not a copy.
		return readySetters;
	}
}
