/*
 * Maps numeric event codes to Android string resource ids and exposes that table as a localized
 * code map. A static LinkedHashMap holds the code-to-resource pairs. Code looks up one code and
 * resolves its text through Strings.Get. CodeSet and CodeSetIterator walk all codes in ascending
 * numeric order and hand out CodeSetEntry objects that cannot be written. Text is resolved again
 * on each lookup or step rather than cached. CODE is the shared CodeMap instance.
 */
package de.quadato.lupusec.core;

import androidx.annotation.NonNull;

import de.quadato.common.Strings;
import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.KeyValuePair;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.lupusec.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ContactID {
    /**
     * Double-brace initialization creates an anonymous LinkedHashMap subclass and fills it once at
     * class load. The map itself stays publicly mutable, so anything added later also shows up in
     * Code and CodeSet results.
     */
    public static final Map<Integer, Integer> cidCodeMessages = new LinkedHashMap<Integer, Integer>() {{
        put(100, R.string.cid_medical_alert);
        put(101, R.string.cid_emergency_alert);
        put(102, R.string.cid_inactive);
        put(110, R.string.cid_fire_alert);
        put(111, R.string.cid_smoke_alert);
        put(114, R.string.cid_heat_alert);
        put(120, R.string.cid_ambush_alert);
        put(121, R.string.cid_coercion_alert);
        put(122, R.string.cid_silent_alert);
        put(130, R.string.cid_burglary_alert);
        put(131, R.string.cid_burglary_alert_perimeter);
        put(132, R.string.cid_burglary_alert_interior);
        put(136, R.string.cid_burglary_alert_outside);
        put(137, R.string.cid_shelter_alert);
        put(147, R.string.cid_sensor_blind);
        put(151, R.string.cid_gas_alert);
        put(154, R.string.cid_water_alert);
        put(158, R.string.cid_high_temperature);
        put(159, R.string.cid_low_temperature);
        put(162, R.string.cid_co_alert);
        put(170, R.string.cid_high_energy_consumption);
        put(171, R.string.cid_high_humidity);
        put(172, R.string.cid_low_humidity);
        put(301, R.string.cid_low_power);
        put(302, R.string.cid_xt2_battery_low);
        put(311, R.string.cid_xt2_battery_defect);
        put(344, R.string.cid_radio_interference);
        put(352, R.string.cid_gsm_status);
        put(370, R.string.cid_contact_open);
        put(374, R.string.cid_arm_defiance_error);
        put(380, R.string.cid_sensor_problems);
        put(383, R.string.cid_sensor_sabotage);
        put(384, R.string.cid_battery_low);
        put(389, R.string.cid_self_test_error);
        put(400, R.string.cid_remote_arm_disarm);
        put(401, R.string.cid_arm_disarm_user);
        put(407, R.string.cid_arm_disarm_keypad);
        put(408, R.string.cid_arm_disarm_set_unset);
        put(456, R.string.cid_home);
        put(461, R.string.cid_wrong_pin_code);
        put(465, R.string.cid_alert_reset);
        put(570, R.string.cid_zone_bypass);
        put(602, R.string.cid_periodic_test);
        put(616, R.string.cid_call_request);
        put(760, R.string.cid_automation_executed);
    }};

    /**
     * Lookup contract: get returns the localized text for one code, and entrySet yields every code
     * with its text.
     */
    public interface CodeMap {
        Iterable<Map.Entry<Integer, String>> entrySet();

        String get(int code);
    }

    /**
     * Key/value pair handed out by the iterator; setValue throws, so an entry cannot rewrite the
     * table.
     */
    public static final class CodeSetEntry extends KeyValuePair<Integer, String> {
        @Override
        public String setValue(String value) {
            throw new RuntimeException("Not implemented.");
        }

        @Override
        public String getValue() {
            return value;
        }

        public CodeSetEntry(Integer key, String value) {
            super(key, value);
        }

        @Override
        public Integer getKey() {
            return key;
        }
    }

    public static class CodeSetIterator implements Iterator<Map.Entry<Integer, String>> {
        public final List<Integer> keys;

        /**
         * Index of the entry last returned; starting at -1 makes the first next() read index 0.
         */
        public final AtomicInteger position = new AtomicInteger(-1);

        /**
         * Advances first, then reads. With three keys, position goes from -1 to 0, 1 and 2. A
         * fourth call moves it to 3 and fails in keys.get, leaving position incremented.
         */
        @Override
        public KeyValuePair<Integer, String> next() {
            final int index = keys.get(position.incrementAndGet());
            return new CodeSetEntry(index, Strings.Get(cidCodeMessages.get(index)));
        }

        @Override
        @NonNull
        public String toString() {
            // Peeks at the text the next call to next() would return, without advancing; once the
            // keys are used up it falls back to Object's default text.
            if (hasNext()) {
                return Strings.Get(cidCodeMessages.get(keys.get(position.get() + 1)));
            }

            return super.toString();
        }

        @Override
        public boolean hasNext() {
            // True while an unread key remains: with three keys, positions -1 through 1 give true
            // and 2 gives false.
            return keys.size() - 1 > position.get();
        }

        @Override
        public void remove() {
            throw new RuntimeException("Not implemented.");
        }

        public CodeSetIterator(List<Integer> keys) {
            this.keys = CollectionsUtil.GetReadOnlyList(keys);
        }
    }

    public static class CodeSet implements Iterable<Map.Entry<Integer, String>> {
        @Override
        @NonNull
        public Iterator<Map.Entry<Integer, String>> iterator() {
            // Builds a list from the key set and sorts it with the integer comparator on every
            // call, so each iterator starts fresh at the lowest code whatever the map order.
            return new CodeSetIterator(CollectionsUtil.Sort(CollectionsUtil.GetList(ContactID.cidCodeMessages.keySet()), Comparators.IntegerComparator));
        }
    }

    public static final class Code implements CodeMap {
        @Override
        public String get(int code) {
            // An unknown code gives null from the map. Any NullPointerException raised while
            // resolving it is caught, and the method then returns null, so callers get null rather
            // than an exception.
            try {
                return Strings.Get(cidCodeMessages.get(code));
            } catch (NullPointerException ex) {
                ex.toString();
            }

            return null;
        }

        @Override
        public CodeSet entrySet() {
            return new CodeSet();
        }
    }

    /**
     * Returns the same live map instance as a raw Map, not a copy.
     */
    public static Map getCidCodeMessages() {
        return cidCodeMessages;
    }

    public static final CodeMap CODE = new Code();
}
