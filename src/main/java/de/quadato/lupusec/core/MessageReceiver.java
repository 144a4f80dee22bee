/*
 * Subscribes to EventBus events and turns each into a Message on the shared AsyncHandler, using a
 * fixed what code per event type and passing the event as a Serializable under the key "MSG_DATA"
 * in the message's data bundle. The AtomicBoolean enabled is shared with the creator of the
 * receiver and gates every data message through sendToHandler, while the connection notifications
 * with code 4000 are sent whatever its value. Every subscriber uses ThreadMode.POSTING, so each
 * runs on the thread that posted the event and does no more than enqueue a message. Nothing fires
 * until an instance is registered on an EventBus.
 */
package de.quadato.lupusec.core;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.ConnectionErrorEndedEvent;
import de.quadato.common.core.adapter.ConnectionErrorEvent;
import de.quadato.common.core.xmpp.XmppConnectedEvent;
import de.quadato.common.core.xmpp.XmppConnectionLostEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.AsyncHandler;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapterevents.ArmStateChangedEvent;
import de.quadato.lupusec.core.adapterevents.ChangeArmStateEvent;
import de.quadato.lupusec.core.adapterevents.IpCameraRequestImageEvent;
import de.quadato.lupusec.core.adapterevents.PirCameraRequestImageEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssColorEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssColorTemperatureEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssDimmerEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssDoorlockEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssLawnMowerControlScheduleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssShutterAngleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssShutterEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssShutterPercentageEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosNextEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPauseEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPlayEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPreviousEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosSelectSongEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosStopEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosVolumeEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSwitchEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSwitchForEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoScheduleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoSetpointEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoSwitchEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssToggleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssToggleForEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssTriggerEvent;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("unused")
class MessageReceiver {
    /**
     * May be null; every method checks it before use.
     */
    public final AsyncHandler handler;
    /**
     * Shared flag read at send time, so flipping it elsewhere takes effect for the next event
     * without re-registering.
     */
    public final AtomicBoolean enabled;

    public MessageReceiver(final AsyncHandler handler, final AtomicBoolean enabled) {
        this.handler = handler;
        this.enabled = enabled;
    }

    /**
     * Drops the message silently when the handler is null, the receiver is disabled or
     * obtainMessage returns null; a null data value sends the message without a data bundle.
     */
    public final void sendToHandler(final int what, @Nullable final Serializable data) {
        if (handler != null && enabled.get()) {
            Message message = handler.obtainMessage();

            if (message != null) {
                message.what = what;
                if (data != null) {
                    Bundle map = new android.os.Bundle();
                    // The handler side must read with this same "MSG_DATA" key.
                    map.putSerializable("MSG_DATA", data);
                    message.setData(map);
                }

                handler.sendMessage(message);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleChangeArmStateEvent(@NonNull final ChangeArmStateEvent event) {
        if (handler != null) {
            // With an error reported by SensorDataProvider the request is dropped and a
            // noConnection toast is posted instead, and this happens even while the receiver is
            // disabled; without an error it goes to sendToHandler, which still drops it when
            // disabled.
            if (SensorDataProvider.HasError()) {
                EventBus.getDefault().post(ToastEvent.Create(R.string.noConnection));
            } else {
                sendToHandler(2100, event);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleConnectionErrorEndedEvent(@NonNull final ConnectionErrorEndedEvent event) {
        if (handler != null) {
            // Code 4000 is sent even while disabled, matching the other connection subscribers.
            handler.sendEmptyMessage(4000);

            // Only while enabled are the pending messages with code 1000 removed and 1001 sent at
            // once; 4000 is queued before 1001, so it is handled first.
            if (enabled.get()) {
                handler.removeMessages(1000);
                handler.sendEmptyMessage(1001);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleConnectionErrorEvent(@NonNull final ConnectionErrorEvent event) {
        if (handler != null) {
            handler.sendEmptyMessage(4000);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssSonosSelectSongEvent(@NonNull final SensorPssSonosSelectSongEvent event) {
        if (handler != null && enabled.get()) {
            sendToHandler(2056, event);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleXmppConnectionEvent(@NonNull final XmppConnectedEvent event) {
        if (handler != null) {
            handler.sendEmptyMessage(4000);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleXmppConnectionEvent(@NonNull final XmppConnectionLostEvent event) {
        if (handler != null) {
            handler.sendEmptyMessage(4000);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleArmStateChangedEvent(@NonNull final ArmStateChangedEvent event) {
        // From here on each subscriber only forwards its event under a fixed code; all codes in
        // this class are distinct, and a disabled receiver or null handler drops the event inside
        // sendToHandler.
        sendToHandler(2101, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleIpCameraRequestImageEvent(@NonNull final IpCameraRequestImageEvent event) {
        sendToHandler(2040, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handlePirCameraRequestImageEvent(@NonNull final PirCameraRequestImageEvent event) {
        sendToHandler(2030, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssColorEvent(@NonNull final SensorPssColorEvent event) {
        sendToHandler(2004, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssColorTemperatureEvent(@NonNull final SensorPssColorTemperatureEvent event) {
        sendToHandler(2010, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssDimmerEvent(@NonNull final SensorPssDimmerEvent event) {
        sendToHandler(2002, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssDoorlockEvent(@NonNull final SensorPssDoorlockEvent event) {
        sendToHandler(2009, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssLawnMowerMowingEvent(@NonNull final SensorPssLawnMowerControlScheduleEvent event) {
        sendToHandler(2058, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssShutterAngleEvent(@NonNull final SensorPssShutterAngleEvent event) {
        sendToHandler(2014, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssShutterEvent(@NonNull final SensorPssShutterEvent event) {
        sendToHandler(2001, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssShutterPercentageEvent(@NonNull final SensorPssShutterPercentageEvent event) {
        sendToHandler(2003, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssSonosNextEvent(@NonNull final SensorPssSonosNextEvent event) {
        // The Sonos events use the block 2050 to 2056, with 2056 sent by
        // handleSensorPssSonosSelectSongEvent and 2058 taken by the lawn mower event.
        sendToHandler(2053, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssSonosPauseEvent(@NonNull final SensorPssSonosPauseEvent event) {
        sendToHandler(2051, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssSonosPlayEvent(@NonNull final SensorPssSonosPlayEvent event) {
        sendToHandler(2050, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssSonosPreviousEvent(@NonNull final SensorPssSonosPreviousEvent event) {
        sendToHandler(2054, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssSonosStopEvent(@NonNull final SensorPssSonosStopEvent event) {
        sendToHandler(2052, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssSonosVolumeEvent(@NonNull final SensorPssSonosVolumeEvent event) {
        sendToHandler(2055, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssSwitchEvent(@NonNull final SensorPssSwitchEvent event) {
        // The switch, shutter, dimmer, color, thermo, doorlock, toggle and trigger events share
        // the block 2000 to 2014.
        sendToHandler(2000, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssSwitchForEvent(@NonNull final SensorPssSwitchForEvent event) {
        sendToHandler(2005, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssThermoScheduleEvent(@NonNull final SensorPssThermoScheduleEvent event) {
        sendToHandler(2008, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssThermoSetpointEvent(@NonNull final SensorPssThermoSetpointEvent event) {
        sendToHandler(2007, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssThermoSwitchEvent(@NonNull final SensorPssThermoSwitchEvent event) {
        sendToHandler(2006, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssToggleEvent(@NonNull final SensorPssToggleEvent event) {
        sendToHandler(2012, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssToggleForEvent(@NonNull final SensorPssToggleForEvent event) {
        sendToHandler(2013, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void handleSensorPssTriggerEvent(@NonNull final SensorPssTriggerEvent event) {
        // Code 2011; a new event type needs a code not used above, or the handler cannot tell the
        // two apart.
        sendToHandler(2011, event);
    }
}
