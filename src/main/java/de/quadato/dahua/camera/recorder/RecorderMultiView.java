/*
 * Shows one recorder channel and keeps its event flags (motion, sound, alarm, tamper and others)
 * in step with recorder events posted on the default EventBus. Only events whose channel matches
 * the view's channel are applied. While the view is attached, an EventsListenerWrapper bound to
 * the current channel subscribes to the bus and copies matching event values into the view's
 * setters. The same wrapper is installed as the base class's event listener and relays those
 * callbacks to a caller-supplied listener that is held only weakly. Separately,
 * startMotionListener and stopMotionListener start and stop the shared RecorderEventListener, and
 * the view stops it only if this view started it.
 */
package de.quadato.dahua.camera.recorder;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.ImageQuality;
import de.quadato.common.types.camera.CamView;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaCamView;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.RecorderEventListener;
import de.quadato.dahua.sdk.events.AlarmEvent;
import de.quadato.dahua.sdk.events.AlarmInEvent;
import de.quadato.dahua.sdk.events.AlarmRegionEvent;
import de.quadato.dahua.sdk.events.AudioDetectEvent;
import de.quadato.dahua.sdk.events.MotionDetectEvent;
import de.quadato.dahua.sdk.events.TamperEvent;
import de.quadato.dahua.sdk.events.VideoBlindEvent;
import de.quadato.dahua.sdk.events.VideoLossEvent;
import de.quadato.dahua.sdk.events.VirtualFenceEvent;
import de.quadato.dahua.types.DahuaImageQuality;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecorderMultiView extends DahuaCamView implements CamView.Quality, CamView.Events {
    /**
     * Non-null only between onAttach (or a setChannel while attached) and onDetach; at most one
     * wrapper per view, always bound to the channel that was current when it was built.
     */
    public EventsListenerWrapper listenerWrapper;
    /**
     * Held weakly so this view does not keep the caller's listener alive; the wrapper reads it
     * again on every callback, and a cleared or collected reference just drops the callback.
     */
    public WeakReference<EventsListener> eventsListenerRef;
    /**
     * Set only when this view started the shared RecorderEventListener, so stopMotionListener
     * never stops a listener that another view started.
     */
    public boolean ownsMotionListener = false;

    public RecorderMultiView(@NonNull final Context context) {
        super(context, false, false);
    }

    public RecorderMultiView(@NonNull final Context context, final int nChannel) {
        super(context, false, false);
        // Goes through the overridden setChannel, which also handles the wrapper; a fresh view has
        // none to dispose.
        setChannel(nChannel);
    }

    @Override
    public int getChannel() {
        return super.getChannel();
    }

    @Override
    public DahuaImageQuality getQuality() {
        return super.getImageQuality();
    }

    @Override
    public boolean setQuality(final ImageQuality imageQuality) {
        // A null quality returns false without touching the base; otherwise it is converted with
        // DahuaImageQuality.From, and the base setter's result is returned.
        return imageQuality != null && super.setImageQuality(DahuaImageQuality.From(imageQuality));
    }

    @Override
    public DahuaRecorderLogin onGetLogin() {
        // The SDK login is cast to the recorder login type for this view.
        return (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Guarded so that a second onAttach without an onDetach does not build and register
        // another wrapper; the wrapper subscribes to the bus in its constructor.
        if (listenerWrapper == null) {
            super.setEventListener(listenerWrapper = new EventsListenerWrapper(this, getChannel()));
        }
    }

    @Override
    public void onDetach() {
        // Disposed before the base detach so the wrapper leaves the bus and no further event
        // values reach a detaching view.
        if(listenerWrapper != null){
            listenerWrapper.dispose();
            listenerWrapper = null;
        }
        super.onDetach();
    }

    @Override
    public boolean hasAlarm() {
        return super.hasAlarm();
    }

    @Override
    public boolean hasAlarmRegion() {
        return super.hasAlarmRegion();
    }

    @Override
    public boolean hasHuman() {
        return super.hasHuman();
    }

    @Override
    public boolean hasLoss() {
        return super.hasLoss();
    }

    @Override
    public boolean hasMotion() {
        return super.hasMotion();
    }

    @Override
    public boolean hasSceneChange() {
        return super.hasSceneChange();
    }

    @Override
    public boolean hasSound() {
        return super.hasSound();
    }

    @Override
    public boolean hasTamper() {
        return super.hasTamper();
    }

    @Override
    public boolean hasVehicle() {
        return super.hasVehicle();
    }

    @Override
    public boolean hasVideoBlind() {
        return super.hasVideoBlind();
    }

    @Override
    public boolean hasVirtualFence() {
        return super.hasVirtualFence();
    }

    @Override
    public boolean isAlarmInputClosed() {
        return super.isAlarmInputClosed();
    }

    @Override
    public void setChannel(final int nChannel) {
        // The base is updated first so getChannel() already returns the new channel when the
        // replacement wrapper is built below.
        super.setChannel(nChannel);

        // The wrapper's channel is final, so a channel change needs a new wrapper; e.g. switching
        // from 1 to 3 while attached unsubscribes the channel-1 wrapper and subscribes one that
        // filters on 3.
        if(listenerWrapper!=null){
            listenerWrapper.dispose();
            listenerWrapper = null;
        }

        // When not attached the wrapper stays null, and onAttach creates it later with whatever
        // channel is current then.
        if(isAttached()){
            super.setEventListener(listenerWrapper = new EventsListenerWrapper(this,getChannel()));
        }
    }

    @Override
    public void setEventListener(@Nullable final EventsListener listener) {
        // The old reference is cleared first; passing null therefore just removes the listener.
        if(this.eventsListenerRef!=null){
            this.eventsListenerRef.clear();
            this.eventsListenerRef = null;
        }

        if(listener!=null){
            this.eventsListenerRef = new WeakReference<>(listener);
        }
    }

    @Override
    public void start() {
        // A new IVS callback for this view is installed on every start, before the base starts.
        this.setIvsCallback(new Recorder_IVSCallback(this));
        super.start();
    }

    @Override
    public void startMotionListener() {
        // The shared listener is started only if none is running, and ownership is recorded so
        // this view alone is responsible for stopping it.
        if(!RecorderEventListener.IsListening()){
            this.ownsMotionListener = true;
            RecorderEventListener.StartListener(getLogin());
        }

        // Registers only if listening is actually active after the start attempt and this view is
        // not already subscribed, since EventBus rejects registering the same subscriber twice.
        if(RecorderEventListener.IsListening() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * POSTING delivers on whichever thread posted the event, unlike the wrapper's MAIN handlers;
     * events for other channels are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleMotionEvent(@NonNull MotionDetectEvent event){
        if(event.getChannel()==this.getChannel()){
            setHasMotion(event.getValue());
        }
    }

    @Override
    public void stopMotionListener() {
        // Unsubscribes first so no motion events arrive while the listener is stopping; the shared
        // listener is stopped only if owned, and the base runs last.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

        if(this.ownsMotionListener){
            this.ownsMotionListener = false;
            RecorderEventListener.StopListener();
        }
        super.stopMotionListener();
    }

    /**
     * Each static forward* helper passes one event value to the matching setter of the given view;
     * the wrapper's bus handlers call them.
     */
    public static void forwardMotion(final RecorderMultiView view, final boolean state){
        view.setHasMotion(state);
    }

    public static void forwardSound(final RecorderMultiView view, final boolean state){
        view.setHasSound(state);
    }

    public static void forwardAlarm(final RecorderMultiView view, final boolean state){
        view.setHasAlarm(state);
    }

    public static void forwardAlarmInputClosed(final RecorderMultiView view, final boolean state){
        view.setAlarmInputClosed(state);
    }

    public static void forwardAlarmRegion(final RecorderMultiView view, final boolean state){
        view.setHasAlarmRegion(state);
    }

    public static void forwardTamper(final RecorderMultiView view, final boolean state){
        view.setHasTamper(state);
    }

    public static void forwardVideoBlind(final RecorderMultiView view, final boolean state){
        view.setHasVideoBlind(state);
    }

    public static void forwardVideoLoss(final RecorderMultiView view, final boolean state){
        view.setHasLoss(state);
    }

    public static void forwardVirtualFence(final RecorderMultiView view, final boolean state){
        view.setHasVirtualFence(state);
    }


    /**
     * Returns the raw reference, or null when no listener is set; resolveListener casts what it
     * holds.
     */
    public static WeakReference getEventsListenerRef(final RecorderMultiView view){
        return view.eventsListenerRef;
    }

    /**
     * Bus subscriber and base-class listener in one object, holding the view through
     * DisposableCallback; dispose must be called to take it off the bus.
     */
    public static class EventsListenerWrapper extends DisposableCallback<RecorderMultiView> implements EventsListener {
        /**
         * Fixed at construction; events are matched against this value, not against the view's
         * current channel.
         */
        public final int channel;

        public EventsListenerWrapper(@NonNull final RecorderMultiView target, final int channel){
            super(target);
            this.channel = channel;
            // Subscribes as soon as it is built, so construction alone starts event delivery to
            // the view.
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
        }

        @Override
        public void dispose() {
            // Leaves the bus before the base dispose so no handler runs after disposal.
            if(EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().unregister(this);
            }
            super.dispose();
        }

        /**
         * MAIN delivers on the Android main thread; each handler drops the event when getReference
         * returns null or the channel differs.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(final MotionDetectEvent event){
            final RecorderMultiView view = getReference();
            if(view!=null && event.getChannel()==this.channel){
                RecorderMultiView.forwardMotion(view,event.getValue());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(final AudioDetectEvent event){
            final RecorderMultiView view = getReference();
            if(view!=null && event.getChannel()==this.channel){
                RecorderMultiView.forwardSound(view,event.getValue());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(final AlarmEvent event){
            final RecorderMultiView view = getReference();
            if(view!=null && event.getChannel()==this.channel){
                RecorderMultiView.forwardAlarm(view,event.getValue());
            }
        }

        /**
         * Alarm-input events set the alarm-input-closed state, not the alarm flag.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(final AlarmInEvent event){
            final RecorderMultiView view = getReference();
            if(view!=null && event.getChannel()==this.channel){
                RecorderMultiView.forwardAlarmInputClosed(view,event.getValue());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(final AlarmRegionEvent event){
            final RecorderMultiView view = getReference();
            if(view!=null && event.getChannel()==this.channel){
                RecorderMultiView.forwardAlarmRegion(view,event.getValue());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(final TamperEvent event){
            final RecorderMultiView view = getReference();
            if(view!=null && event.getChannel()==this.channel){
                RecorderMultiView.forwardTamper(view,event.getValue());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(final VideoBlindEvent event){
            final RecorderMultiView view = getReference();
            if(view!=null && event.getChannel()==this.channel){
                RecorderMultiView.forwardVideoBlind(view,event.getValue());
            }
        }

        /**
         * Video-loss events map to setHasLoss.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(final VideoLossEvent event){
            final RecorderMultiView view = getReference();
            if(view!=null && event.getChannel()==this.channel){
                RecorderMultiView.forwardVideoLoss(view,event.getValue());
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Keep
        public void handleEvents(final VirtualFenceEvent event){
            final RecorderMultiView view = getReference();
            if(view!=null && event.getChannel()==this.channel){
                RecorderMultiView.forwardVirtualFence(view,event.getValue());
            }
        }

        /**
         * Returns null when the view is gone, no listener is set, or the weakly held listener has
         * been collected.
         */
        @Nullable
        public final EventsListener resolveListener(){
            final RecorderMultiView recorderMultiView = getReference();
            if(recorderMultiView!=null && RecorderMultiView.getEventsListenerRef(recorderMultiView)!=null){
                return (EventsListener) RecorderMultiView.getEventsListenerRef(recorderMultiView).get();
            }
            return null;
        }

        /**
         * Each callback resolves the listener again per call, so replacing or clearing it with
         * setEventListener takes effect on the next callback.
         */
        @Override
        public void onAlarmChanged(final boolean hasAlarm) {
            final EventsListener listener = resolveListener();
            if(listener!=null){
                listener.onAlarmChanged(hasAlarm);
            }
        }

        @Override
        public void onAlarmInputChanged(final boolean alarmInputClosed) {
            final EventsListener listener = resolveListener();
            if(listener!=null){
                listener.onAlarmInputChanged(alarmInputClosed);
            }
        }

        @Override
        public void onAlarmRegionChanged(final boolean hasAlarmRegion) {
            final EventsListener listener = resolveListener();
            if(listener!=null){
                listener.onAlarmRegionChanged(hasAlarmRegion);
            }
        }

        @Override
        public void onAudioChanged(final boolean hasSound) {
            final EventsListener listener = resolveListener();
            if(listener!=null){
                listener.onAudioChanged(hasSound);
            }
        }

        @Override
        public void onHumanChanged(final boolean hasHuman) {
            final EventsListener listener = resolveListener();
            if(listener!=null){
                listener.onHumanChanged(hasHuman);
            }
        }

        @Override
        public void onLossChanged(final boolean hasLoss) {
            final EventsListener listener = resolveListener();
            if(listener!=null){
                listener.onLossChanged(hasLoss);
            }
        }

        @Override
        public void onMotionChanged(final boolean hasMotion) {
            final EventsListener listener = resolveListener();
            if(listener!=null){
                listener.onMotionChanged(hasMotion);
            }
        }

        @Override
        public void onSceneChangeChanged(final boolean hasSceneChange) {
            final EventsListener listener = resolveListener();
            if(listener!=null){
                listener.onSceneChangeChanged(hasSceneChange);
            }
        }

        @Override
        public void onTamperChanged(final boolean hasTamper) {
            final EventsListener listener = resolveListener();
            if(listener!=null){
                listener.onTamperChanged(hasTamper);
            }
        }

        @Override
        public void onVehicleChanged(final boolean hasVehicle) {
            final EventsListener listener = resolveListener();
            if(listener!=null){
                listener.onVehicleChanged(hasVehicle);
            }
        }

        @Override
        public void onVideoBlindChanged(final boolean hasVideoBlind) {
            final EventsListener listener = resolveListener();
            if(listener!=null){
                listener.onVideoBlindChanged(hasVideoBlind);
            }
        }

        @Override
        public void onVirtualFenceChanged(final boolean hasVirtualFence) {
            final EventsListener listener = resolveListener();
            if(listener!=null){
                listener.onVirtualFenceChanged(hasVirtualFence);
            }
        }
    }
}
