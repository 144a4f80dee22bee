/*
 * Offers switches to turn listening on or off for each camera event kind on an events listener,
 * yet every method body is empty. Calls leave the listener untouched, never read the boolean flag,
 * and accept a null listener without failing.
 */
package de.quadato.lupusec;

import de.quadato.common.types.camera.CamView;

public final class CamEventsListenerEvents
{
    /**
     * Twelve setters share this shape, one per event kind, and none of them forwards to the
     * listener or stores the flag anywhere.
     */
    public static void setPlaybackListening(CamView.Events.EventsListener listener, boolean playback) { }
    public static void setRecordListening(CamView.Events.EventsListener listener, boolean record) { }
    public static void setSnapshotListening(CamView.Events.EventsListener listener, boolean snapshot) { }
    public static void setTalkListening(CamView.Events.EventsListener listener, boolean talk) { }
    public static void setZoomListening(CamView.Events.EventsListener listener, boolean zoom) { }
    public static void setPtzListening(CamView.Events.EventsListener listener, boolean ptz) { }
    public static void setAudioListening(CamView.Events.EventsListener listener, boolean audio) { }
    public static void setAlarmListening(CamView.Events.EventsListener listener, boolean alarm) { }
    public static void setMotionListening(CamView.Events.EventsListener listener, boolean motion) { }
    public static void setFocusListening(CamView.Events.EventsListener listener, boolean focus) { }
    public static void setIrisListening(CamView.Events.EventsListener listener, boolean iris) { }
    public static void setPresetListening(CamView.Events.EventsListener listener, boolean preset) { }
}
