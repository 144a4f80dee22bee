/*
 * Holds one alarm output port as an index and an on/off flag, and converts to and from the SDK's
 * ALARM_CONTROL, where state 0 maps to true and any other state maps to false.
 */
package de.quadato.dahua.fragments.recorder.alarmports;

import androidx.annotation.NonNull;

import com.company.NetSDK.ALARM_CONTROL;

public class AlarmPortInfo {

    public short index;
    public boolean state;

    public AlarmPortInfo(AlarmPortInfo src) {
        index = src.index;
        state = src.state;
    }

    public AlarmPortInfo(ALARM_CONTROL control) {
        index = control.index;
        state = control.state == 0;
    }

    public ALARM_CONTROL getAlarmControl() {
        ALARM_CONTROL control = new ALARM_CONTROL();
        control.index = index;
        // Maps the flag back with true giving 0 and false giving 1, so a control read with state 2
        // returns as 1 after a round trip.
        if (state) {
            control.state = 0;
        }
        else {
            control.state = 1;
        }
        return control;
    }

    @NonNull
    @Override
    public AlarmPortInfo clone() {
        return new AlarmPortInfo(this);
    }
}
