/*
 * Turns touch drags on a camera view into pan-tilt-zoom commands. ACTION_DOWN records the start
 * point, and the first move beyond dragThreshold picks one of eight directions from the drag
 * angle. Lifting or cancelling sends Stop. Only one direction is sent per gesture, tracked by
 * directionSent, and commands reach the subclass's executeCmd only while the weakly held view
 * exists and reports canPTZ.
 */
package de.quadato.common.types.camera.features;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.PtzMode;
import de.quadato.common.types.ValidUnit;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.util.ViewUtil;

import java.lang.ref.WeakReference;

public abstract class PTZListener extends DisposableClass implements View.OnTouchListener {
    public WeakReference<CamView> videoRef;
    public double startX;
    public double startY;
    public int speed;
    public final int minSpeed;
    public final int maxSpeed;
    /**
     * Set once a direction command has been sent for the current gesture.
     */
    public boolean directionSent = false;
    /**
     * Treated as dp: setVideoView converts it to pixels for dragThreshold. A change made through
     * setMinimumDistance therefore takes effect only at the next setVideoView call.
     */
    public int minimumDistancePx = 20;
    /**
     * Stays at Integer.MAX_VALUE until a non-null view is set, so no direction can be sent before
     * then.
     */
    public int dragThreshold = Integer.MAX_VALUE;

    public PTZListener(CamView camview) {
        this(camview, 0, 10);
    }

    public PTZListener(CamView camview, int minSpeed, int maxSpeed) {
        setVideoView(camview);
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
    }

    @Override
    public void dispose() {
        if (videoRef != null) {
            videoRef.clear();
            videoRef = null;
        }
        super.dispose();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
            directionSent = false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Measured from the gesture's start point rather than the previous event, so slow
            // drags still add up.
            double distance
                    = Math.sqrt(Math.pow(startX - event.getX(), 2) + Math.pow(startY - event.getY(), 2));
            if (!directionSent && distance > dragThreshold) {
                PtzMode noCommand = PtzMode.None;
                // Screen y grows downward, so positive angles point down. A drag from (100,100) to
                // (100,150) gives atan2(50,0), which is 90 degrees and maps to Down.
                double angle = Math.atan2(event.getY() - startY, event.getX() - startX) / Math.PI * 180; //grad
                // atan2 yields -180 to 180, and this shifts negative values into 0 to 360. A drag
                // to (50,50) gives -135, which becomes 225 and maps to LeftUp.
                if (angle < 0) {
                    angle = 360 + angle;
                }
                // Each direction owns a 45-degree sector centred on its axis, and Right wraps
                // across 0.
                if (angle >= 22.5 && angle < 67.5) {
                    noCommand = PtzMode.RightDown;
                }
                else if (angle >= 67.5 && angle < 112.5) {
                    noCommand = PtzMode.Down;
                }
                else if (angle >= 112.5 && angle < 157.5) {
                    noCommand = PtzMode.LeftDown;
                }
                else if (angle >= 157.5 && angle < 202.5) {
                    noCommand = PtzMode.Left;
                }
                else if (angle >= 202.5 && angle < 247.5) {
                    noCommand = PtzMode.LeftUp;
                }
                else if (angle >= 247.5 && angle < 292.5) {
                    noCommand = PtzMode.Up;
                }
                else if (angle >= 292.5 && angle < 337.5) {
                    noCommand = PtzMode.RightUp;
                }
                else if ((angle >= 337.5 && angle < 360) || (angle>= 0 && angle < 22.5)){
                    noCommand = PtzMode.Right;
                }
                CamView cv = getVideoView();
                if (cv != null && cv.canPTZ()) {
                    execute(noCommand);
                }
                // Set even when nothing was executed, so an unavailable view does not cause a
                // retry within the same gesture.
                directionSent = true;
            }
        }
        // Stop is sent even if no direction was sent, and the reset lets the next gesture choose a
        // fresh direction.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            directionSent = false;
            CamView cv = getVideoView();
            if (cv != null && cv.canPTZ()) {
                execute(PtzMode.Stop);
            }
        }
        // Lifting a secondary finger also stops movement. startX and startY are kept, so a later
        // move past the threshold from the original start point sends a new direction.
        if (action == MotionEvent.ACTION_POINTER_UP) {
            directionSent = false;
            CamView cv = getVideoView();
            if (cv != null && cv.canPTZ()) {
                execute(PtzMode.Stop);
            }
        }
        // Consuming every event means the view's own touch handling never runs.
        return true;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Clamps into [minSpeed, maxSpeed]. With the default 0 to 10 range, 15 becomes 10 and -3
     * becomes 0.
     */
    public void setSpeed(int speed) {
        if (speed < minSpeed) {
            speed = minSpeed;
        }
        else if (speed > maxSpeed) {
            speed = maxSpeed;
        }
        this.speed = speed;
    }

    public final void setVideoView(@Nullable CamView camView) {
        if (videoRef != null) {
            videoRef.clear();
            videoRef = null;
        }
        if (camView != null) {
            videoRef = new WeakReference<>(camView);
            // Every CamView passed here must be an Android View, otherwise the cast throws
            // ClassCastException.
            Context context = ((View) camView).getContext();
            this.dragThreshold = ViewUtil.DpToPx(context, minimumDistancePx);
        }
    }

    public final void execute(PtzMode cmd) {
        executeCmd(cmd);
    }

    public abstract void executeCmd(PtzMode cmd);

    public final CamView getVideoView() {
        return (videoRef != null ? videoRef.get() : null);
    }

    public void setMinimumDistance(int distance, float density) {
        this.minimumDistancePx = ValidUnit.PX.Get(distance, density);
    }
}
