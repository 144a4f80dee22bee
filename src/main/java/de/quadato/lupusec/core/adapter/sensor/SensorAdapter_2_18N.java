/*
 * Keeps the sensor list of a device in memory and updates it from JSON payloads whose "senrows"
 * array holds one object per sensor. A full list reaches processData, which updates existing
 * entries in place, creates new ones, drops missing ones and records per-area counts;
 * onPostProcessData then fires a changed, unchanged or failed event. Partial payloads go to
 * processNotifyData, which only patches sensors already known. All orderings come from the
 * comparator picked by setSortMode or setComparator, and each reorder clears and refills the
 * ordered map under its lock. update() must set the changed flag before each fetch.
 */
package de.quadato.lupusec.core.adapter.sensor;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.collections.concurrency.LockableMap;
import de.quadato.common.collections.concurrency.OrderedHashMap;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.common.types.ISensor;
import de.quadato.common.types.SensorSortMode;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.types.ISensorList;
import de.quadato.lupusec.types.SensorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class SensorAdapter_2_18N extends GeneralAdapter implements ISensorAdapter {
	
	/**
	 * Static, so every instance of this class and its subclasses shares it; index 0 holds area 1
	 * and index 1 holds area 2, as setArmState writes them.
	 */
	private static final boolean[] IsArmed = new boolean[2];
	
	/**
	 * Null means no sorting, so a rebuilt map keeps the row order of the payload.
	 */
	private Comparator<ISensor> comp;	
	/**
	 * Keyed by sensor id; its insertion order is the order callers see. Every rebuild clears and
	 * refills it inside getSynchronizingObject(), the same lock the readers take.
	 */
	private final LockableMap<String, ISensorEntry> map = new OrderedHashMap<String, ISensorEntry>();
	
	/**
	 * Set by a failed parse and handed to the failure event in onPostProcessData.
	 */
	private Exception processingException;
	/**
	 * Full text of the last payload parsed without error; null forces the next payload to be
	 * parsed even if its text is the same.
	 */
	private String lastResult;
	
	private boolean sensorListAvailable;
	private boolean changed;
	
	/**
	 * Incremented by fillSensorEntry for each row with area 2, so it must be reset before a pass
	 * over the rows.
	 */
	private int area2Counter;
	private int numSensorsArea1;
	private int numSensorsArea2;
	
	private SensorSortMode mode;
	
	public SensorAdapter_2_18N() {
		this.setGetPath("/action/deviceListGet");
		this.mode = SensorSortMode.None;
	}
	
	/**
	 * Subclasses override this and must call super first. Keys missing from the row leave the
	 * entry's earlier values untouched, so a reused entry keeps its old value for any key the new
	 * payload leaves out. Integer flags map any non-zero value to true.
	 */
	@CallSuper
	public void fillSensorEntry(SensorEntry e, JSONObject o) throws Exception {
		
		if(o.has("area")) {
			
			final int area = o.getInt("area");
			
			if(area == 2) {
				this.area2Counter++;
			}
			
			e.setArea(area);
		}
		if(o.has("zone")) e.setZone(o.getInt("zone"));
		if(o.has("type")) e.setType(o.getInt("type"));
		if(o.has("name")) e.setName(o.getString("name"));
		if(o.has("ver")) e.setVersion(o.getString("ver"));

		if(o.has("cond")) e.setCond(o.getString("cond"));
		if(o.has("cond_ok")) e.setCondOk(o.getInt("cond_ok") != 0);
		if(o.has("battery")) e.setBattery(o.getString("battery"));
		if(o.has("battery_ok")) e.setBatteryOk(o.getInt("battery_ok") != 0);
		if(o.has("tamper")) e.setTamper(o.getString("tamper"));
		if(o.has("tamper_ok")) e.setTamperOk(o.getInt("tamper_ok") != 0);
		if(o.has("bypass")) e.setBypass(o.getString("bypass"));
		if(o.has("rssi")) e.setRssi(o.getString("rssi"));
		if(o.has("status")) e.setStatus(o.getString("status"));
		if(o.has("nuki")) e.setDoorlockState(o.optInt("nuki", 0));
		
		// Here "id" takes precedence over "sid", which matches the lookup order in processData.
		if(o.has("id")) {
			
			e.setId(o.getString("id"));
			
		} else if(o.has("sid")) {
			
			e.setId(o.getString("sid"));
		}
		
		if(o.has("alarm_status")) e.setAlarmStatus(o.getString("alarm_status"));
		if(o.has("status_ex")) e.setStatusEx3(o.getInt("status_ex") != 0);
		if(o.has("bypass_tamper")) e.setBypassTamper(o.getInt("bypass_tamper") != 0);
	}
	
	@Override
	public boolean getArmedState(int area) {
		// Only 0 and 1 are valid indexes; any other value throws instead of returning false.
		if(area < 0 || area > 1) {
			throw new ArrayIndexOutOfBoundsException("area");
		}
		return IsArmed[area];
	}
	
	@Override
	public ISensorEntry getEntryById(String sensorId) {
		// A null id returns null without taking the lock.
		if(sensorId == null) return null;
		
		synchronized(map.getSynchronizingObject()) {
			return map.get(sensorId);
		}
	}
	
	@Override
	@NonNull
	public ISensorList<ISensorEntry> getSensorList(@Nullable SensorType.Property property) {
		synchronized(map.getSynchronizingObject()) {
			// The list is built from the values while the lock is held.
			return new FilterableSensorList<ISensorEntry>(map.values(), property);
		}
	}
	
	@Override
	public void onPostProcessData(boolean success) {
		
		// changed is set by update() and cleared by processData when the payload text matches the
		// previous one. Every successful pass marks the list available (an unchanged text is the
		// list parsed before); only a changed one fires a data-changed event.
		if(success) {
			
			this.sensorListAvailable = true;
			
			if(this.changed) {
				this.dispatchOnDataChanged();
			} else {
				this.dispatchDataUnchanged();
			}
			
		} else {
			
			// When the failure left no exception behind, a new IllegalStateException is reported
			// instead.
			this.dispatchProcessingFailed(MiscUtil.GetValueOrDefault(this.processingException, new IllegalStateException()));
		}
	}
	
	/***
	 * This method is called when a new sensorlist has been received. The contents of the senrows 
	 * array should be compared with the data already present in "map".
	 * 
	 *   - If a sensor with the same id already exists, it's values should be updated.
	 *   - If no sensor with the id can be found (a new sensor appeared), a new entry should be 
	 *     added to the map.
	 *   - There is a small performance optimization for unchanged data - if "lastResult" is not 
	 *     null and equals data.toString(), then the internal state is not changed and no data 
	 *     changed event should be emitted. Make sure to set to null if an exception occurs!
	 */
	@Override
	public boolean processData(JSONObject data) {
		
		this.processingException = null;
		
		try {
			
			final JSONArray senrows = data.getJSONArray("senrows");
			final List<SensorEntry> list = new ArrayList<>();
			
			String lastResult = data.toString();
			
			// Same text as the last good payload: the map is left as it is, and changed is cleared
			// so onPostProcessData fires the unchanged event.
			if(StringUtil.Equals(lastResult, this.lastResult)) {
				
				this.changed = false;
				
			} else {
				
				// One timestamp is shared by every row of this pass.
				final long test = System.currentTimeMillis();
				
				this.area2Counter = 0;
				
				// Every known id starts out as a candidate for removal and is struck off when the
				// payload updates it. Example: map {A, B, C}, payload A, C, D: B is removed and D
				// is created.
				final List<String> idsToRemove = new ArrayList<>(this.map.keySet());
				
				boolean shouldSort = false;
				
				for(int i = 0; i < senrows.length(); i++) {
					
					final JSONObject sen = senrows.getJSONObject(i);
					// "id" is preferred, falling back to "sid". Rows with neither key are skipped,
					// so they are not filled, counted or timestamped.
					final String id = sen.optString("id", sen.optString("sid", ""));
					
					if(StringUtil.IsNullOrEmpty(id)) {
						continue;
					}
					
					final SensorEntry e;
					final ISensorEntry existing = this.map.get(id);
					
					// Only SensorEntry instances are reused; any other stored type is treated as
					// new and replaced.
					if(existing instanceof SensorEntry) {
						
						e = ((SensorEntry)existing);
						
						this.fillSensorEntry(e, sen);
						
						idsToRemove.remove(id);
						
					} else {
						
						e = this.createSensorEntry();
						
						this.fillSensorEntry(e, sen);
						
						// New entries reach the map only through the rebuild below, so a created
						// sensor must force it.
						shouldSort = true;
					}
					
					e.setTime(test);
					
					list.add(e);
				}
				
				if(!idsToRemove.isEmpty()) {
					
					for(String id : idsToRemove) {
						
						this.map.remove(id);
					}
				}
				
				// With no new sensors the map keeps its current order; its entries were already
				// updated in place.
				if(shouldSort) {
					
					if(this.comp != null) {
						
						Collections.sort(list, this.comp);
					}
					
					//update map
					synchronized(this.map.getSynchronizingObject()) {
						
						// Clearing and refilling under the lock keeps readers from seeing a
						// half-built map.
						this.map.clear();
						
						for(SensorEntry e: list) {
							
							this.map.put(e.getSensorId(), e);
						}
					}
				}
				
				// Example: 5 rows with ids, 2 of them with area 2, gives area 2 = 2 and area 1 =
				// 3. Rows with no area or another area value count toward area 1.
				this.numSensorsArea2 = this.area2Counter;
				this.numSensorsArea1 = list.size() - this.numSensorsArea2;
				
				// Stored only when the whole pass succeeded; the catch below resets it.
				this.lastResult = lastResult;
			}
			
			return true;
			
		} catch (Exception e) {
			
			this.processingException = e;
			// Clearing it makes the next payload parse fully even when its text matches.
			this.lastResult = null;
			
			e.printStackTrace();
			
			return false;
		}
	}
	
	@Override
    public void sendImageRequest(String id) {
    	sendData("/action/deviceRequestMedia", "id=" + id);
	}
	
	@Override
	@SuppressWarnings("boxing")
	public void setArmState(boolean isArmedA1, boolean isArmedA2) {
		
		// Re-sorts only when either flag changed; no event is fired.
		if(!Objects.equals(isArmedA1, IsArmed[0]) || !Objects.equals(isArmedA2, IsArmed[1])) {
			
			IsArmed[0] = isArmedA1;
			IsArmed[1] = isArmedA2;
		
			if(this.comp != null) {
				
				List<ISensorEntry> l = CollectionsUtil.Cast(ISensorEntry.class, this.map.values());
				Collections.sort(l, this.comp);
				
				synchronized(this.map.getSynchronizingObject()) {
					
					this.map.clear();
					
					for(ISensorEntry e: l) {
						
						this.map.put(e.getSensorId(), e);
					}
				}
			}
		}
	}
	
	@Override
	public void setComparator(Comparator<ISensor> comp) {
		
		// Comparators are compared by class, so a comparator counts as new only when its class
		// differs from the current one.
		final Class<?> oldType = this.comp == null ? Object.class : this.comp.getClass(); 
		
		// A null comparator is ignored here; only setSortMode(null) clears it. Example: setting
		// NameComparator twice re-sorts only once.
		if(comp != null && !oldType.equals(comp.getClass())) {
			
			this.comp = comp;
			
			List<SensorEntry> l = CollectionsUtil.Cast(SensorEntry.class, this.map.values());
			Collections.sort(l, this.comp);
			
			synchronized(this.map.getSynchronizingObject()) {
				
				this.map.clear();

				for(SensorEntry e: l) {
					
					this.map.put(e.getSensorId(), e);
				}
			}
			
			// The event fires after the reorder even though no sensor data changed.
			this.dispatchOnDataChanged();
		}
	}
	
	@Override
	public void setSortMode(SensorSortMode mode) {
		
		// Null resets the mode to None and drops the comparator, without a re-sort or an event.
		if(mode == null) {
			
			this.mode = SensorSortMode.None;
			this.comp = null;

		} else if(!Objects.equals(this.mode, mode)) { 
			
			this.mode = mode;
			
			switch(this.mode) {
			
				case Smart:
					this.setComparator(SmartComparator);
					break;
				case Name:
					this.setComparator(NameComparator);
					break;
				case Type:
					this.setComparator(TypeComparator);
					break;
				case Zone:
					this.setComparator(ZoneComparator);
					break;
				// Switching to None records the mode but leaves the current comparator and order
				// in place.
				case None:
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public void update() {
		
		// Set before the fetch so the next processData counts as a change unless its payload text
		// matches the last one.
		this.changed = true;
		
		super.update();
	}
	
	@Override
	public ReadOnlyCollection<ISensorEntry> processNotifyData(JSONObject notifyData) {
		
		// Returns null until a full list has been processed once, and also when parsing fails.
		if(this.isSensorListAvailable()) {
			
			List<ISensorEntry> updateList = new ArrayList<ISensorEntry>();
			JSONArray rows;
			
			try {
				
				this.area2Counter = 0;
				
				rows = notifyData.getJSONArray("senrows");
				final long currentTimeMillis = System.currentTimeMillis();
				
				for(int i = 0; i < rows.length(); i++) {
					
					final JSONObject sen = rows.getJSONObject(i);
					final String id = sen.optString("id", sen.optString("sid", ""));
					
					if(StringUtil.IsNullOrEmpty(id)) {
						continue;
					}
					
					// Ids not already in the map are skipped, so notifications never add sensors.
					final ISensorEntry existing = this.map.get(id);
					
					if(existing instanceof SensorEntry) {
						
						final SensorEntry se = ((SensorEntry)existing);
						
						se.setTime(currentTimeMillis);
						this.fillSensorEntry(se, sen);
						
						updateList.add(se);
					}
				}
				
				// The whole map is re-sorted after patching, because the changed values may move
				// entries.
				if(this.comp != null) {
					
					List<SensorEntry> l = CollectionsUtil.Cast(SensorEntry.class, this.map.values());
					Collections.sort(l, this.comp);
					
					synchronized(this.map.getSynchronizingObject()) {

						this.map.clear();

						for(SensorEntry e: l) {
							
							this.map.put(e.getSensorId(), e);
						}
					}
				}
				
				// Holds only the entries this notification touched, in payload order.
				return ReadOnlyCollection.fromIterable(updateList);
				
			} catch (Exception e) {
				
				this.processingException = e;
				this.lastResult = null;
				
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	@Override
	public void sendImageRequest(int cam) {
		this.sendData("/action/camCGI", "cam=" + cam + "&req=snapshot");
	}
	
	@NonNull
	public SensorEntry createSensorEntry() {
		return new SensorEntry();
	}
	
	@Override
	public int getArea1SensorCount() {
		return this.numSensorsArea1;
	}

	@Override
	public int getArea2SensorCount() {
		return this.numSensorsArea2;
	}
	
	@Override
	@Nullable
	public Comparator<ISensor> getComparator() {
		return this.comp;
	}
	
	@Override
	public List<ISensorEntry> getList() {
		return CollectionsUtil.GetReadOnlyList(this.map.values());
	}
	
	@Override
	public int getSensorCount() {
		// Equals the number of rows with a non-empty id in the last fully parsed payload.
		return this.numSensorsArea1 + this.numSensorsArea2;
	}
	
	@NonNull
	@Override
	public SensorSortMode getSortMode() {
		return this.mode;
	}
	
	@Override
	public boolean isSensorListAvailable() {
		return this.sensorListAvailable;
	}
}
