/*
 * Shows a block of up to eight recorder channels as tappable camera tiles, each with a background
 * camera icon and motion and alarm overlay icons. The constructor binds the eight slots from the
 * inflated layout and enables only the slots that map to real channels. While attached to a
 * window, the view listens on the default EventBus for alarm, motion, video-blind and video-loss
 * events and updates the matching slot on the main thread. On attach, it also re-reads the current
 * states from RecorderEventListener so that events posted while it was detached still show.
 * Tapping an enabled tile posts a navigation event carrying that tile's channel number.
 */
package de.quadato.dahua.fragments.recorder.main;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.Strings;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.dahua.R;
import de.quadato.dahua.sdk.RecorderEventListener;
import de.quadato.dahua.sdk.events.AlarmEvent;
import de.quadato.dahua.sdk.events.MotionDetectEvent;
import de.quadato.dahua.sdk.events.VideoBlindEvent;
import de.quadato.dahua.sdk.events.VideoLossEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("WeakerAccess")
class CameraOctetView extends LinearLayoutCompat implements View.OnClickListener
{
    public final static String TAG = CameraOctetView.class.getSimpleName();

    /**
     * These four id tables are parallel: index i names the views of slot i in camera_octet_view,
     * so all four must keep the same order and length.
     */
    public static final int layoutIds[] = { R.id.btlCam1, R.id.btlCam2, R.id.btlCam3, R.id.btlCam4, R.id.btlCam5, R.id.btlCam6, R.id.btlCam7, R.id.btlCam8 };
    public static final int motionIconIds[] = { R.id.imgMotion1, R.id.imgMotion2, R.id.imgMotion3, R.id.imgMotion4, R.id.imgMotion5, R.id.imgMotion6, R.id.imgMotion7, R.id.imgMotion8 };
    public static final int alarmIconIds[] = { R.id.imgAlarm1, R.id.imgAlarm2, R.id.imgAlarm3, R.id.imgAlarm4, R.id.imgAlarm5, R.id.imgAlarm6, R.id.imgAlarm7, R.id.imgAlarm8 };
    public static final int backIconIds[] = { R.id.imgBack1, R.id.imgBack2, R.id.imgBack3, R.id.imgBack4, R.id.imgBack5, R.id.imgBack6, R.id.imgBack7, R.id.imgBack8 };

    /**
     * Filled per slot index by the constructor; an entry stays null if the layout lacks that id,
     * which is why the update code checks each entry.
     */
    public ImageView motionImages[];
    public ImageView alarmImages[];
    public ImageView backImages[];

    public final int firstChannel;
    /**
     * Number of real channels in this block, at most 8; slots at or above this index are shown as
     * disabled placeholders.
     */
    public final int channelCount;

    public CameraOctetView(Context context, int firstChannel, int totalChannelCount)
    {
        super(context);
        ViewGroup.inflate(context, R.layout.camera_octet_view, this);

        this.firstChannel = firstChannel;
        // The last block may be partial, e.g. firstChannel 8 with totalChannelCount 12 gives 12 -
        // 8 = 4 live slots, while firstChannel 0 with 12 channels gives 8.
        this.channelCount = firstChannel + 8 > totalChannelCount ? totalChannelCount - firstChannel : 8;
        LinearButtonLayout listButtons[] = new LinearButtonLayout[8];
        this.motionImages = new ImageView[8];
        this.alarmImages = new ImageView[8];
        this.backImages = new ImageView[8];

        // All eight slots are bound, even unused ones, so that the unused ones can be drawn as
        // offline and disabled.
        for (int i = 0; i < layoutIds.length; i++)
        {
            listButtons[i] = findViewById(layoutIds[i]);
            motionImages[i] = findViewById(motionIconIds[i]);
            alarmImages[i] = findViewById(alarmIconIds[i]);
            backImages[i] = findViewById(backIconIds[i]);

            if (listButtons[i] != null && backImages[i] != null)
            {
                if (i < channelCount)
                {
                    backImages[i].setContentDescription(Strings.Get(R.string.channel_) + (firstChannel + i));
                    backImages[i].setImageResource(R.drawable.camera_online);
                    listButtons[i].setEnabled(true);
                    // The tag holds the absolute channel number as a string; onClick reads it back
                    // as the event payload, so only live slots get one.
                    listButtons[i].setTag(String.valueOf(firstChannel + i));
                    listButtons[i].setOnClickListener(this);
                    listButtons[i].setEnabled(true);
                }
                else
                {
                    backImages[i].setContentDescription(Strings.Get(R.string.no_channel));
                    backImages[i].setImageResource(R.drawable.camera_offline);
                    listButtons[i].setEnabled(false);
                }
            }
        }
    }

    /**
     * For each live slot, sets the icons from the states stored in RecorderEventListener, with
     * false as the default. The background uses the same rule as the blind and loss handlers: loss
     * picks the lost icon, and blindness tints the chosen icon black.
     */
    public final void refreshStates()
    {
        for (int i = 0; i < this.channelCount; i++)
        {
            if (backImages != null && backImages[i] != null)
            {
                boolean videoLost = MiscUtil.GetValueOrDefault(RecorderEventListener.GetVideoLossState(firstChannel + i), false);
                boolean videoBlind = MiscUtil.GetValueOrDefault(RecorderEventListener.GetVideoBlindState(firstChannel + i), false);
                if (videoBlind)
                    backImages[i].setImageDrawable(ImageUtil.GetTintedDrawable(getContext(), videoLost ? R.drawable.camera_lost : R.drawable.camera_online, Color.BLACK));
                else
                    backImages[i].setImageResource(videoLost ? R.drawable.camera_lost : R.drawable.camera_online);
            }
            if (alarmImages != null && alarmImages[i] != null)
            {
                boolean alarmActive = MiscUtil.GetValueOrDefault(RecorderEventListener.GetAlarmState(firstChannel + i), false);
                alarmImages[i].setVisibility(alarmActive ? View.VISIBLE : View.INVISIBLE);
            }
            if (motionImages != null && motionImages[i] != null)
            {
                boolean motionActive = MiscUtil.GetValueOrDefault(RecorderEventListener.GetMotionState(firstChannel + i), false);
                motionImages[i].setVisibility(motionActive ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * EventBus delivers this on the main thread, so touching views here is allowed. Events for
     * channels outside this block are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAlarmEvent(@NonNull AlarmEvent event)
    {
        if (event.getChannel() >= firstChannel && event.getChannel() < firstChannel + channelCount)
        {
            // The slot index is the channel minus firstChannel, e.g. channel 10 in a block
            // starting at 8 updates slot 2.
            if (alarmImages[event.getChannel() - firstChannel] != null)
            {
                ImageView vw = alarmImages[event.getChannel() - firstChannel];
                vw.setVisibility(event.getValue() ? View.VISIBLE : View.INVISIBLE);
                vw.invalidate();
            }
        }
        this.postInvalidate();
    }

    /**
     * Same range filter and slot mapping as the alarm handler, applied to the motion icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMotionEvent(@NonNull MotionDetectEvent event)
    {
        if (event.getChannel() >= firstChannel && event.getChannel() < firstChannel + channelCount)
        {
            if (motionImages[event.getChannel() - firstChannel] != null)
            {
                ImageView vw = motionImages[event.getChannel() - firstChannel];
                vw.setVisibility(event.getValue() ? View.VISIBLE : View.INVISIBLE);
                vw.invalidate();
            }
        }
        this.postInvalidate();
    }

    /**
     * Blindness and loss share one icon, so the stored loss state is read here to redraw the
     * correct base picture before tinting or un-tinting it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVideoBlindEvent(@NonNull VideoBlindEvent event)
    {
        if (event.getChannel() >= firstChannel && event.getChannel() < firstChannel + channelCount)
        {
            if (backImages != null && backImages[event.getChannel() - firstChannel] != null)
            {
                ImageView vw = backImages[event.getChannel() - firstChannel];
                boolean cameraLost = MiscUtil.GetValueOrDefault(RecorderEventListener.GetVideoLossState(event.getChannel()), false);
                if (event.getValue()) vw.setImageDrawable(ImageUtil.GetTintedDrawable(getContext(), cameraLost ? R.drawable.camera_lost : R.drawable.camera_online, Color.BLACK));
                else
                    vw.setImageResource(cameraLost ? R.drawable.camera_lost : R.drawable.camera_online);
                vw.invalidate();
            }
        }
        this.postInvalidate();
    }

    /**
     * Mirror of the blind handler: the stored blind state decides whether the new lost or online
     * icon is tinted black.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleVideoLossEvent(@NonNull VideoLossEvent event)
    {
        if (event.getChannel() >= firstChannel && event.getChannel() < firstChannel + channelCount)
        {
            if (backImages != null && backImages[event.getChannel() - firstChannel] != null)
            {
                ImageView vw = backImages[event.getChannel() - firstChannel];
                boolean cameraBlind = MiscUtil.GetValueOrDefault(RecorderEventListener.GetVideoBlindState(event.getChannel()), false);
                if (cameraBlind) vw.setImageDrawable(ImageUtil.GetTintedDrawable(getContext(), event.getValue() ? R.drawable.camera_lost : R.drawable.camera_online, Color.BLACK));
                else
                    vw.setImageResource(event.getValue() ? R.drawable.camera_lost : R.drawable.camera_online);
                vw.invalidate();
            }
        }
        this.postInvalidate();
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeated attach from failing.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Events posted while detached were never delivered to this view, so the icons are rebuilt
        // from the stored states.
        refreshStates();
    }

    @Override
    public void onClick(View v)
    {
        // Only live slots have a tag and a click listener, so a null tag means no channel to open.
        String tag = (String)v.getTag();
        if (tag != null) EventBus.getDefault().post(new FragmentInteractionEvent("GotoRecorderCamera", tag));
    }

    @Override
    public void onDetachedFromWindow()
    {
        // Unregistering on detach keeps the bus from calling a view that is no longer shown and
        // from holding a reference to it.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    @NonNull
    public String toString()
    {
        // Formats a one-based range for display, e.g. firstChannel 8 with 4 channels gives 9 and
        // 12, while tags and content descriptions use the raw channel numbers.
        return Strings.Get(R.string.from_int_to_int_fmt, firstChannel + 1, firstChannel + channelCount);
    }
}
