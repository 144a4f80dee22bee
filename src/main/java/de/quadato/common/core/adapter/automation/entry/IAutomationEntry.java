/*
 * Accessors for one automation entry's integer settings: zone, area, user rule, alarm, rule, arm
 * and call modes, and a high/low value pair. It also exposes a guaranteed flag and a string form
 * of the rule.
 */
package de.quadato.common.core.adapter.automation.entry;

public interface IAutomationEntry {
    boolean getGuaranteed();

    void setGuaranteed(boolean value);

    int getZone();

    void setZone(int value);

    int getArea();

    void setArea(int value);

    int getUserRule();

    void setUserRule(int value);

    int getAlarmMode();

    void setAlarmMode(int alarmMode);

    int getRuleMode();

    void setRuleMode(int value);

    int getArmMode();

    void setArmMode(int arm);

    int getCallType();

    void setCallType(int call);

    int getValueHigh();

    void setValueHigh(int value);

    int getValueLow();

    void setValueLow(int value);

    String getRuleString();
}
