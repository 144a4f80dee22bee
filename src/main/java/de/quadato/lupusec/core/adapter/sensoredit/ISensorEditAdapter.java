/*
 * Declares the editable settings for one sensor. These are paired getters and setters for id,
 * name, area, zone, muting flags, on and off times, the Sresp and stype response values, and the
 * many No_ and Schar_ flags, plus a few read-only queries and one send. Because send takes no
 * arguments, callers set the values they want to change first and then call send. The interface
 * extends IAdapter, so every implementer also takes on that interface's members.
 */
package de.quadato.lupusec.core.adapter.sensoredit;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.lupusec.types.SensorType;

public interface ISensorEditAdapter extends IAdapter
{
    /**
     * Read-only here, like getStype, getType, hasTrigger2 and has_trigger2: none of them has a
     * setter in this interface.
     */
    boolean HasBXSirenParams();

    boolean getAlwaysOff();

    int getArea();

    int getBypass_tamper();

    String getId();

    String getName();

    float getOffTime();

    float getOnTime();

    String getPushMessage();

    String getShockSensitivity();

    boolean getSirenConditionBypass();

    boolean getSirenWholeArea();

    /**
     * Each Sresp getter has a matching setter that takes an int. Entry, exit and mode are numbered
     * 0 to 4, and buttons 1 to 4.
     */
    int getSresp_24hr();

    int getSresp_arm();

    int getSresp_button_1();

    int getSresp_button_2();

    int getSresp_button_3();

    int getSresp_button_4();

    int getSresp_disarm();

    int getSresp_emergency();

    int getSresp_entry_0();

    int getSresp_entry_1();

    int getSresp_entry_2();

    int getSresp_entry_3();

    int getSresp_entry_4();

    int getSresp_exit_0();

    int getSresp_exit_1();

    int getSresp_exit_2();

    int getSresp_exit_3();

    int getSresp_exit_4();

    int getSresp_fire();

    int getSresp_home();

    int getSresp_medical();

    int getSresp_mode_0();

    int getSresp_mode_1();

    int getSresp_mode_2();

    int getSresp_mode_3();

    int getSresp_mode_4();

    int getSresp_panic();

    int getSresp_restore();

    int getSresp_switch_off();

    int getSresp_switch_on();

    int getSresp_trigger();

    int getSresp_trigger2();

    int getStype();

    int getStype_set_unset();

    /**
     * Returned as a SensorType.Type rather than as an int like getStype.
     */
    SensorType.Type getType();

    int getZone();

    /**
     * hasTrigger2 and has_trigger2 are two separate members, so an implementer must supply both.
     */
    boolean hasTrigger2();

    boolean has_trigger2();

    boolean isAlarmMuted();

    boolean isAmmeter();

    boolean isArmConfirmationMuted();

    boolean isArmEntryMuted();

    boolean isArmExitMuted();

    /**
     * Its setter is spelled setDisarmConfirmationMuted, so a search on one name misses the other.
     */
    boolean isDisarmConfirmatuionMuted();

    boolean isHomeConfirmationMuted();

    boolean isHomeEntryMuted();

    boolean isHomeExitMuted();

    boolean isMust_close_chk();

    boolean isNo_always_on();

    boolean isNo_btn_macro();

    boolean isNo_btn_mode();

    boolean isNo_emergency();

    boolean isNo_fire();

    boolean isNo_latch();

    boolean isNo_medical();

    boolean isNo_panic();

    boolean isNo_resp();

    boolean isNo_set_unset();

    boolean isNo_switch();

    boolean isNo_whole_area();

    boolean isSchar_24hr();

    boolean isSchar_always_on();

    boolean isSchar_latch_rpt();

    boolean isSchar_set_unset();

    /**
     * Takes no arguments and returns nothing, so it can only act on state left by the setters. Any
     * outcome must reach callers by some route other than a return value.
     */
    void send();

    void setAlarmMuted(boolean val);

    void setAlwaysOff(boolean alwaysOff);

    void setAmmeter(boolean value);

    void setArea(int value);

    void setArmConfirmationMuted(boolean value);

    void setArmEntryMuted(boolean value);

    void setArmExitMuted(boolean value);

    /**
     * The setter parameter is named min, while the getter returns a plain int.
     */
    void setBypass_tamper(int min);

    void setDisarmConfirmationMuted(boolean value);

    void setHomeConfirmationMuted(boolean value);

    void setHomeEntryMuted(boolean value);

    void setHomeExitMuted(boolean value);

    void setId(String id);

    void setMust_close_chk(boolean value);

    void setName(String name);

    void setNo_always_on(boolean value);

    void setNo_btn_macro(boolean value);

    void setNo_btn_mode(boolean value);

    void setNo_emergency(boolean value);

    void setNo_fire(boolean value);

    void setNo_latch(boolean value);

    void setNo_medical(boolean value);

    void setNo_panic(boolean value);

    void setNo_resp(boolean value);

    void setNo_set_unset(boolean value);

    void setNo_switch(boolean value);

    void setNo_whole_area(boolean value);

    /**
     * Time values are floats on both sides, unlike the int-valued settings around them.
     */
    void setOffTime(float time);

    void setOnTime(float time);

    void setPushMessage(String val);

    void setSchar_24hr(boolean value);

    void setSchar_always_on(boolean value);

    void setSchar_latch_rpt(boolean value);

    void setSchar_set_unset(boolean value);

    void setShockSensitivity(String value);

    void setSirenConditionBypass(boolean b);

    void setSirenWholeArea(boolean b);

    void setSresp_24hr(int index);

    void setSresp_arm(int index);

    void setSresp_button_1(int index);

    void setSresp_button_2(int index);

    void setSresp_button_3(int index);

    void setSresp_button_4(int index);

    void setSresp_disarm(int index);

    void setSresp_emergency(int index);

    void setSresp_entry_0(int index);

    void setSresp_entry_1(int index);

    void setSresp_entry_2(int index);

    void setSresp_entry_3(int index);

    void setSresp_entry_4(int index);

    void setSresp_exit_0(int index);

    void setSresp_exit_1(int index);

    void setSresp_exit_2(int index);

    void setSresp_exit_3(int index);

    void setSresp_exit_4(int index);

    void setSresp_fire(int index);

    void setSresp_home(int index);

    void setSresp_medical(int index);

    void setSresp_mode_0(int index);

    void setSresp_mode_1(int index);

    void setSresp_mode_2(int index);

    void setSresp_mode_3(int index);

    void setSresp_mode_4(int index);

    void setSresp_panic(int index);

    void setSresp_restore(int index);

    void setSresp_switch_off(int index);

    void setSresp_switch_on(int index);

    void setSresp_trigger(int index);

    void setSresp_trigger2(int index);

    void setStype_set_unset(int index);

    void setZone(int value);

    /**
     * showDeactivateTamper and showSirenSettingsVolume are queries only; nothing here sets them.
     */
    boolean showDeactivateTamper();

    boolean showSirenSettingsVolume();
}
