/*
 * Reads and writes one thermostat sensor's settings over the deviceEditThermo get and post paths.
 * processData parses the thermoform object into mode, setpoint, offset, schedule switch and a list
 * of ThermoSched slots, and skips all parsing when the JSON text equals the last one. Setters only
 * change local fields, and each send method posts one setting as form parameters with an act value
 * naming it. Schedules go out either from the adapter's own list and day through sendSched(),
 * which renumbers the configured slots first, or from a caller-given list through sendSched(list,
 * day).
 */
package de.quadato.lupusec.core.adapter.thermo;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.types.BasicNameValuePair;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@MinimumXT3Firmware("0.1.2.18N")
@MinimumXT2Firmware("0.0.2.18N")
@Keep
public class ThermoAdapter_2_18N extends GeneralAdapter implements IThermoAdapter {
	private static final String TAG = ThermoAdapter_2_18N.class.getSimpleName();
	public boolean changed;
	/**
	 * Day sent as schd_day_select by sendSched and updateSchedules; it starts at 0 unless copied
	 * from a source adapter.
	 */
	private int day;
	/**
	 * Schedule slots: processData replaces them as a whole, getList returns this same list, and
	 * sendSched renumbers its objects in place.
	 */
	private final List<ThermoSched> list;
	/**
	 * JSON text of the last successful parse; the catch in processData clears it.
	 */
	public String oldResultString;
	public Exception processingException;
	private final String sensorId;
	/**
	 * Stored as 4 when enabled and 0 when disabled.
	 */
	private int thermo_mode;
	private int thermo_offset;
	/**
	 * 1 means the schedule is on, 0 means off.
	 */
	private int thermo_schd_setting;
	private int thermo_setpoint;
	public ThermoAdapter_2_18N(String sensorId) {
		this.list = new ConcurrentArrayList<>();

		this.sensorId = sensorId;
		setGetPath("/action/deviceEditThermoGet");
		// The first query asks for act t_sched with day 0; updateSchedules later replaces it with
		// schd_def and the current day.
		setGetParam("id=" + URLEncoder.encode(sensorId) + "&act=t_sched&schd_day_select=" + 0);
		setPostPath("/action/deviceEditThermoPost");
		setNotifying(false);
	}

	/**
	 * Builds an adapter for the same sensor and copies src's settings. The list receives src's
	 * ThermoSched objects themselves, so renumbering by sendSched in either adapter changes both
	 * lists' entries.
	 */
	public ThermoAdapter_2_18N(IThermoAdapter src) {
		this.list = new ConcurrentArrayList<>();

		this.sensorId = src.getSensorId();
		setGetPath("/action/deviceEditThermoGet");
		setGetParam("id=" + URLEncoder.encode(this.sensorId) + "&act=t_sched&schd_day_select=" + 0);
		setPostPath("/action/deviceEditThermoPost");
		setNotifying(false);

		// Maps the boolean back to the same 4 or 0 encoding that setEnabled uses.
		this.thermo_mode = src.isEnabled() ? 4 : 0;
		this.thermo_setpoint = src.getSetpoint();
		this.thermo_offset = src.getCompensation();
		this.thermo_schd_setting = src.isScheduleEnabled() ? 1 : 0;
		this.day = src.getDay();
		this.list.addAll(src.getList());
	}

	@Override
	public void onPostProcessData(boolean success) {
		if (success) {
			if (changed)
				dispatchOnDataChanged();
			else
				dispatchDataUnchanged();
		} else
			dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
	}

	@Override
	public boolean processData(JSONObject jobj) {
		int count;
		processingException = null;
		try {
			// getJSONObject throws when forms or thermoform is missing, which lands in the catch
			// and returns false.
			JSONObject obj = jobj.getJSONObject("forms").getJSONObject("thermoform");
			String s = obj.toString();
			// Unchanged text returns true at once, leaving every field and the changed flag as
			// they were.
			if (!StringUtil.Equals(oldResultString, s)) {
				changed = true;
				// The first three values are required and getInt throws if one is missing;
				// thermo_schd_setting falls back to 0.
				thermo_mode = obj.getInt("thermo_mode");
				thermo_setpoint = obj.getInt("thermo_setpoint");
				thermo_offset = obj.getInt("thermo_offset");
				thermo_schd_setting = obj.optInt("thermo_schd_setting", 0);

				// One slot per schd_week_hour key. For example, keys schd_week_hour0_b to
				// schd_week_hour5_b give six slots numbered 0 to 5.
				count = 0;
				for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
					String key = it.next().toString();
					if (key.startsWith("schd_week_hour"))
						count++;
				}

				final List<ThermoSched> schedList = new ArrayList<>();
				for (int i = 0; i < count; i++) {
					ThermoSched thermoSched = new ThermoSched();
					thermoSched.setNum(i);
					schedList.add(thermoSched);
				}

				int digitPos;
				ThermoSched sched;
				for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
					String key = it.next();
					if (key.startsWith("schd_week_hour")) {
						// Reads the single character right after the prefix as the slot index.
						// schd_week_hour has length 14, so in schd_week_hour3_b the character at
						// 14 is 3 and slot 3 gets the hour. Only indexes 0 to 9 fit in one
						// character, and an index at or past count throws and fails the whole
						// parse.
						digitPos = (key.lastIndexOf("schd_week_hour") + 14);
						sched = schedList.get(Integer.parseInt(key.substring(digitPos, digitPos + 1)));
						String value = obj.getString(key);
						// An empty string becomes 0; non-numeric text throws and fails the parse.
						sched.setHour(value.isEmpty() ? 0 : Integer.valueOf(value));
					} else if (key.startsWith("schd_week_min")) {
						digitPos = (key.lastIndexOf("schd_week_min") + 13);
						sched = schedList.get(Integer.parseInt(key.substring(digitPos, digitPos + 1)));
						String value = obj.getString(key);
						sched.setMin(value.isEmpty() ? 0 : Integer.valueOf(value));
					} else if (key.startsWith("schd_week_value")) {
						digitPos = (key.lastIndexOf("schd_week_value") + 15);
						sched = schedList.get(Integer.parseInt(key.substring(digitPos, digitPos + 1)));
						String value = obj.getString(key);
						sched.setValue(value.isEmpty() ? 0 : Integer.valueOf(value));
					} else if (key.startsWith("schd_week_c_value")) {
						digitPos = (key.lastIndexOf("schd_week_c_value") + 17);
						sched = schedList.get(Integer.parseInt(key.substring(digitPos, digitPos + 1)));
						String value = obj.getString(key);
						sched.setC_value(value.isEmpty() ? 0 : Integer.valueOf(value));
					}
				}

				// The list is swapped only after every key is parsed, so a failed parse keeps the
				// previous slots.
				this.list.clear();
				this.list.addAll(schedList);
				oldResultString = s;
			}
			return true;
		} catch (Exception e) {
			// With the cached text cleared, the next response is parsed in full even if it is
			// identical.
			oldResultString = null;
			processingException = e;
			return false;
		}
	}

	@Override
	public void sendCompensation() {
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("id", sensorId));
		params.add(new BasicNameValuePair("act", "t_offset"));
		params.add(new BasicNameValuePair("thermo_offset", String.valueOf(thermo_offset)));
		sendData(buildPostString(params));
	}

	@Override
	public void sendEnabled() {
		final List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("id", sensorId));
		params.add(new BasicNameValuePair("act", "t_mode"));
		params.add(new BasicNameValuePair("thermo_mode", String.valueOf(thermo_mode)));
		sendData(buildPostString(params));
	}

	@Override
	public void sendSched() {
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("id", sensorId));
		params.add(new BasicNameValuePair("act", "t_schd"));
		params.add(new BasicNameValuePair("schd_day_select", String.valueOf(day)));
		params.add(new BasicNameValuePair("schd_week_mode", String.valueOf(1)));
		// Configured entries are renumbered 0..k-1 in list order. The entry holding number i
		// takes the old number of the i-th configured entry. Example: with numbers 0, 1, 2 and
		// only entry 2 configured, entry 2 becomes 0 and entry 0 becomes 2. This changes the
		// objects in the shared list.
		List<ThermoSched> configuredList = CollectionsUtil.Where(list, data -> data != null && !data.isEmpty());
		for (int i = 0; i < configuredList.size(); i++) {
			int oldNum = configuredList.get(i).getNum();
			for (ThermoSched holder : list)
				if (holder != null && holder.getNum() == i)
					holder.setNum(oldNum);
			configuredList.get(i).setNum(i);
		}

		// Emits the slots in number order 0 to size-1 by searching for the entry that holds each
		// number; a number held by no entry adds nothing.
		for (int ii = 0; ii < list.size(); ii++) {
			ThermoSched entry = null;
			//noinspection ForLoopReplaceableByForEach
			for (int j = 0; j < list.size(); j++) {
				ThermoSched curEntry = list.get(j);
				if (curEntry != null && curEntry.getNum() == ii) {
					entry = curEntry;
					break;
				}
			}
			if (entry != null)
			{
				int value;
				// A value whose quotient by 50 is odd is lowered by 50: 70 becomes 20 and 170
				// becomes 120, while 120 and 30 stay unchanged.
				if (entry.getValue() / 50 % 2 == 1)
					value = entry.getValue() - 50;
				else
					value = entry.getValue();

				// Hour and minute are sent for every slot found, including -1 for unset ones;
				// value is sent only when it is positive after the adjustment.
				params.add(new BasicNameValuePair("schd_week_hour" + entry.getNum() + "_b",
						String.valueOf(entry.getHour())));
				params.add(new BasicNameValuePair("schd_week_min" + entry.getNum() + "_b", String.valueOf(entry.getMin())));
				if (value > 0)
					params.add(new BasicNameValuePair("schd_week_value" + entry.getNum(), String.valueOf(value)));
			}
		}

		sendData(buildPostString(params));
	}

	@Override
	public void sendScheduleEnabled() {
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("id", sensorId));
		params.add(new BasicNameValuePair("act", "t_schd_setting"));
		// Sends 1 or 0 as stored by setScheduleEnabled or processData.
		params.add(new BasicNameValuePair("thermo_schd_setting", String.valueOf(thermo_schd_setting)));
		sendData(buildPostString(params));
	}

	@Override
	public void sendSetpoint() {
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("id", sensorId));
		params.add(new BasicNameValuePair("act", "t_setpoint"));
		params.add(new BasicNameValuePair("thermo_setpoint", String.valueOf(thermo_setpoint)));
		sendData(buildPostString(params));
	}

	@Override
	public void update() {
		// Clearing changed here means it becomes true only when processData sees different content
		// after this call.
		changed = false;
		super.update();
	}

	@Override
	public void updateSchedules() {
		// Switches the query to schd_def for the current day and calls super.update directly,
		// bypassing this class's update, so changed is not cleared.
		setGetParam("id=" + URLEncoder.encode(sensorId) + "&act=schd_def&schd_day_select=" + day);
		super.update();
	}

	@Override
	public void sendSched(List<ThermoSched> configuredList, int selectedDay) {
		final List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("id", sensorId));
		params.add(new BasicNameValuePair("act", "schd_def"));
		params.add(new BasicNameValuePair("schd_day_select", String.valueOf(selectedDay)));
		params.add(new BasicNameValuePair("schd_week_mode", String.valueOf(1)));

		for (ThermoSched entry : configuredList) {
			final int value;
			if (entry.getValue() / 50 % 2 == 1)
				value = entry.getValue() - 50;
			else
				value = entry.getValue();

			params.add(new BasicNameValuePair("schd_week_hour" + entry.getNum() + "_b",
					String.valueOf(entry.getHour())));
			params.add(new BasicNameValuePair("schd_week_min" + entry.getNum() + "_b", String.valueOf(entry.getMin())));
			if (value > 0)
				params.add(new BasicNameValuePair("schd_week_value" + entry.getNum(), String.valueOf(value)));
		}

		sendData(buildPostString(params));
	}

	@Override
	public int getCompensation() {
		return thermo_offset;
	}

	@Override
	public int getDay() {
		return day;
	}

	@Override
	public List<ThermoSched> getList() {
		return list;
	}

	@NonNull
	@Override
	public String getSensorId() {
		return sensorId;
	}

	@Override
	public int getSetpoint() {
		return thermo_setpoint;
	}

	@Override
	public String getValueGroup() {
		// Returns the interface name rather than this class's name, so this class and its subclass
		// report the same group.
		return IThermoAdapter.class.getSimpleName();
	}

	@Override
	public boolean isEnabled() {
		// Any nonzero mode counts as enabled, not only 4.
		return thermo_mode != 0;
	}

	@Override
	public boolean isScheduleEnabled() {
		// Only exactly 1 counts as enabled.
		return thermo_schd_setting == 1;
	}

	@Override
	public void reset() {
		// Clears only the schedule list; mode, setpoint, offset and schedule switch keep their
		// values.
		list.clear();
	}

	@Override
	public void setCompensation(int compensation) {
		// Changes only the local field; sendCompensation posts it.
		this.thermo_offset = compensation;
	}

	@Override
	public void setDay(int day) {
		this.day = day;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.thermo_mode = enabled ? 4 : 0;
	}

	@Override
	public void setScheduleEnabled(boolean enabled) {
		this.thermo_schd_setting = enabled ? 1 : 0;
	}

	@Override
	public void setSetpoint(int setpoint) {
		this.thermo_setpoint = setpoint;
	}
}
