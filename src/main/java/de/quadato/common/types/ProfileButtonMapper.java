/*
 * Maps integer icon numbers to drawable resource ids and loads the matching Drawable. A fixed,
 * read-only table is built once when the class loads. Both GetDrawable overloads look the number
 * up in it and pass the resource id to AppCompatResources, which resolves it against a Context.
 * The one-argument overload takes its Context from ApplicationContextProvider, while the
 * two-argument overload uses the caller's. Numbers missing from the table, and the entry whose
 * resource id is 0, both yield null, so callers must handle a missing icon.
 */
package de.quadato.common.types;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Silences the lint hint to use SparseArray for an Integer-keyed map; the table stays a boxed
 * HashMap wrapped as an unmodifiable Map.
 */
@SuppressLint("UseSparseArrays")
public class ProfileButtonMapper {
    /**
     * Built with an anonymous HashMap subclass whose instance initializer runs the put calls, then
     * wrapped so that any later put or remove throws UnsupportedOperationException. Keys run
     * without gaps from 0 to 131. Changing an existing key changes which drawable every lookup of
     * that number returns, so new icons belong under the next free key.
     */
    public static final Map<Integer, Integer> iconResources = Collections.unmodifiableMap(new HashMap<Integer, Integer>(){
        {
            // Key 0 maps to resource id 0, which both GetDrawable overloads treat as no icon and
            // answer with null rather than asking the resource system to load it.
            put(0, 0);
            put(1, R.drawable.icon_rain);
            put(2, R.drawable.icon_cloudy);
            put(3, R.drawable.icon_cloud);
            put(4, R.drawable.icon_clouds);
            put(5, R.drawable.icon_sun);
            put(6, R.drawable.icon_sleet);
            put(7, R.drawable.icon_snow);
            put(8, R.drawable.icon_clear_moon);
            put(9, R.drawable.icon_cloud_moon);
            put(10, R.drawable.icon_rainy);
            put(11, R.drawable.icon_thunderbolt);
            put(12, R.drawable.icon_thunderstorm);
            put(13, R.drawable.icon_snowflake);
            put(14, R.drawable.icon_thermometer);
            put(15, R.drawable.icon_power_switch_meter);
            put(16, R.drawable.icon_power_switch);
            put(17, R.drawable.icon_closed_shutter);
            put(18, R.drawable.icon_bold_bulb);
            put(19, R.drawable.icon_radiator_sensor);
            put(20, R.drawable.icon_light_sensor);
            put(21, R.drawable.icon_key);
            put(22, R.drawable.icon_power_relais_meter);
            put(23, R.drawable.icon_power_relais);
            put(24, R.drawable.icon_repeater);
            put(25, R.drawable.icon_radio_relais);
            put(26, R.drawable.icon_house_clock);
            put(27, R.drawable.icon_med_alarm);
            put(28, R.drawable.icon_water_sensor);
            put(29, R.drawable.icon_motion_detector);
            put(30, R.drawable.icon_temperature_sensor);
            put(31, R.drawable.icon_glass_sensor);
            put(32, R.drawable.icon_heat_sensor);
            put(33, R.drawable.icon_smoke_sensor);
            put(34, R.drawable.icon_pir_cam);
            put(35, R.drawable.icon_gas_sensor);
            put(36, R.drawable.icon_warning);
            put(37, R.drawable.icon_keypad);
            put(38, R.drawable.icon_simple_remote);
            put(39, R.drawable.icon_complex_remote);
            put(40, R.drawable.icon_rfid_transmitter);
            put(41, R.drawable.icon_shield);
            put(42, R.drawable.icon_bell);
            put(43, R.drawable.icon_battery);
            put(44, R.drawable.icon_door_intercom);
            put(45, R.drawable.icon_opening_shutter);
            put(46, R.drawable.icon_window);
            put(47, R.drawable.icon_water_drop);
            put(48, R.drawable.icon_locked);
            put(49, R.drawable.icon_unlocked);
            put(50, R.drawable.icon_unlocked_house);
            put(51, R.drawable.icon_locked_house);
            put(52, R.drawable.icon_cam);
            put(53, R.drawable.icon_cogs);
            put(54, R.drawable.icon_audio);
            put(55, R.drawable.icon_clock);
            put(56, R.drawable.icon_printer);
            put(57, R.drawable.icon_smartphone);
            put(58, R.drawable.icon_info);
            put(59, R.drawable.icon_thin_bulb);
            put(60, R.drawable.icon_locked_keyhole);
            put(61, R.drawable.icon_unlocked_keyhole);
            put(62, R.drawable.icon_heart);
            put(63, R.drawable.icon_multi_key);
            put(64, R.drawable.icon_shock_sensor);
            put(65, R.drawable.icon_house_heart);
            put(66, R.drawable.icon_house_leaf);
            put(67, R.drawable.icon_closed_door);
            put(68, R.drawable.icon_opened_door);
            put(69, R.drawable.icon_closed_garage);
            put(70, R.drawable.icon_opened_garage);
            put(71, R.drawable.icon_map);
            put(72, R.drawable.icon_slate);
            put(73, R.drawable.icon_envelope);
            put(74, R.drawable.icon_barbecue);
            put(75, R.drawable.icon_camera);
            put(76, R.drawable.icon_gate);
            put(77, R.drawable.icon_heater);
            put(78, R.drawable.icon_display);
            put(79, R.drawable.icon_gamepad);
            put(80, R.drawable.icon_house_cogs);
            put(81, R.drawable.icon_burglar);
            put(82, R.drawable.icon_christmas_tree);
            put(83, R.drawable.icon_light_switch);
            put(84, R.drawable.icon_scene_switch);
            put(85, R.drawable.icon_ventilator);
            put(86, R.drawable.icon_play_button);
            put(87, R.drawable.icon_forward_button);
            put(88, R.drawable.icon_rewind_button);
            put(89, R.drawable.icon_pause_button);
            put(90, R.drawable.icon_x_button);
            put(91, R.drawable.icon_bracketleft);
            put(92, R.drawable.icon_bracketright);
            put(93, R.drawable.icon_stop_button);
            put(94, R.drawable.icon_reload);
            put(95, R.drawable.icon_music);
            put(96, R.drawable.icon_arm_shield);
            put(97, R.drawable.icon_disarm_shield);
            put(98, R.drawable.icon_home_shield);
            put(99, R.drawable.icon_homeone_shield);
            put(100, R.drawable.icon_hometwo_shield);
            put(101, R.drawable.icon_homethree_shield);
            put(102, R.drawable.icon_tinyshiny_bulb);
            put(103, R.drawable.icon_simple_thermometer);
            put(104, R.drawable.icon_security_cam);
            put(105, R.drawable.icon_package);
            put(106, R.drawable.icon_monitor);
            put(107, R.drawable.icon_harddrive);
            put(108, R.drawable.icon_wireless);
            put(109, R.drawable.icon_power_plug);
            put(110, R.drawable.icon_receiver_box);
            put(111, R.drawable.icon_house_full);
            put(112, R.drawable.icon_radio_receiver);
            put(113, R.drawable.icon_aperture);
            put(114, R.drawable.icon_flexible_cam);
            put(115, R.drawable.icon_fixed_cam);
            put(116, R.drawable.icon_lan_cable);
            put(117, R.drawable.icon_cart);
            put(118, R.drawable.icon_question);
            put(119, R.drawable.icon_attention);
            put(120, R.drawable.icon_megaphone);
            put(121, R.drawable.icon_nuki);
            put(122, R.drawable.icon_one);
            put(123, R.drawable.icon_two);
            put(124, R.drawable.icon_three);
            put(125, R.drawable.icon_four);
            put(126, R.drawable.icon_five);
            put(127, R.drawable.icon_six);
            put(128, R.drawable.icon_seven);
            put(129, R.drawable.icon_eight);
            put(130, R.drawable.icon_nine);
            put(131, R.drawable.icon_ten);
        }});

    /**
     * Holds no state; every field and method shown apart from this constructor is static.
     */
    public ProfileButtonMapper () {
    }

    /**
     * Resolves against the application-wide Context, so it works without a view or activity at
     * hand. Example: 5 finds R.drawable.icon_sun and loads it; 0 finds 0 and returns null; 200
     * finds no entry and returns null. A null icon also returns null, because HashMap.get accepts
     * a null key and finds no entry.
     */
    @Nullable
    public static Drawable GetDrawable(Integer icon) {
        Integer resource = iconResources.get(icon);
        // An unknown number gives a null lookup; returning here avoids unboxing null in the
        // comparison below, which would throw NullPointerException.
        if(resource == null)
            return null;
        if(resource == 0)
            return null;
        // AppCompatResources is used so that vector drawables also resolve on older platform
        // versions.
        return AppCompatResources.getDrawable(ApplicationContextProvider.GetContext(), resource);
    }

    /**
     * Same lookup as the overload above, but resolves against the given Context, so theme
     * attributes come from the caller's Context. A null Context returns null instead of throwing.
     */
    @Nullable
    public static Drawable GetDrawable(Context context, Integer icon) {
        Integer resource = iconResources.get(icon);
        if(resource == null)
            return null;
        if(resource == 0)
            return null;
        if(context != null) {
            return AppCompatResources.getDrawable(context, resource);
        }
        return null;
    }
}
