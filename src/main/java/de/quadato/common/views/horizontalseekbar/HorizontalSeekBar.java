/*
 * A seek bar that either moves freely or snaps to markers spaced every granularity units, plus the
 * maximum. In Marker mode it draws the markers under the track, either as paired lines or as a
 * drawable. A touch down records the starting progress. Each move maps the x position to a
 * progress rounded to the granularity. A touch up keeps the result, while a cancel, a disabled
 * view or disabled seeking puts the starting progress back. Thumb and progress drawables are kept
 * per mode and applied by weak runnables routed to the UI thread. Listener calls go through a
 * wrapper that tolerates a null listener.
 */
package de.quadato.common.views.horizontalseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatSeekBar;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.ThumbView;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class HorizontalSeekBar extends AppCompatSeekBar implements ThumbView {
    private static final String TAG = HorizontalSeekBar.class.getSimpleName();
    /**
     * Sentinel held in oldProgress when no drag is active; restoreProgress does nothing while it
     * is set.
     */
    private static final int NOT_SET = -1;

    /**
     * True between a touch down and the end of that drag; setProgress reads it to decide whether
     * to apply a value or only store it.
     */
    private final AtomicBoolean pressed = new AtomicBoolean(false);
    private final AtomicBoolean seekingEnabled = new AtomicBoolean(true);
    /**
     * Progress captured at drag start and restored if the drag is cancelled or seeking gets
     * disabled; setProgress calls during a drag overwrite it with a clamped value.
     */
    private final AtomicInteger oldProgress = new AtomicInteger(NOT_SET);

    private volatile SeekBarListener callback;
    private volatile Mode mode = Mode.Continous;
    /**
     * Step between markers and rounding unit for progress; setGranularity keeps it between 1 and
     * max, and setMax lowers it.
     */
    private volatile int granularity = 1;
    private volatile Paint markerPaint;
    private volatile int markerColor = Color.WHITE;
    private volatile Drawable markerDrawable;
    /**
     * Continuous and marker variants of the thumb and track; updateThumb and
     * updateProgressDrawable pick between them by mode.
     */
    private volatile Drawable continousThumb;
    private volatile Drawable markerThumb;
    private volatile Drawable continousProgress;
    private volatile Drawable markerProgress;
    /**
     * Ascending marker positions in progress units: 0, g, 2g, and so on, plus max when max is not
     * a multiple of g.
     */
    private volatile List<Integer> markers;
    private boolean isThumbVisible = true;

    /**
     * Replaced on every thumb or track update with a blank bitmap drawable; used when the thumb is
     * hidden and as the null fallback for track drawables.
     */
    private Drawable transparentThumb;
    private Drawable transparentProgress;


    public HorizontalSeekBar(Context context) {
        this(context, null);
    }

    public HorizontalSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The transparent drawables are loaded first because the two setters below fall back to
        // transparentProgress when given null.
        transparentThumb = AppCompatResources.getDrawable(context, R.drawable.horizontalseekbar_thumb_invisible);
        transparentProgress = AppCompatResources.getDrawable(context, R.drawable.progress_bar_transparent);

        this.setProgressDrawable(AppCompatResources.getDrawable(context, R.drawable.progress_bar_white));
        this.setMarkerProgressDrawable(transparentProgress);

        // Attributes may change granularity and mode; createMarkers then rebuilds the marker list
        // and snaps the current progress onto it.
        this.setAttributes(context, attrs, 0);
        this.createMarkers();
        this.forceLayout();
    }

    public HorizontalSeekBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        transparentThumb = AppCompatResources.getDrawable(context, R.drawable.horizontalseekbar_thumb_invisible);
        transparentProgress = AppCompatResources.getDrawable(context, R.drawable.progress_bar_transparent);

        this.setProgressDrawable(AppCompatResources.getDrawable(context, R.drawable.progress_bar_white));
        this.setMarkerProgressDrawable(transparentProgress);

        this.setAttributes(context, attrs, 0);
        this.createMarkers();
        this.forceLayout();
    }

    /**
     * Called on every move while dragging, so a scrolling parent does not take over the horizontal
     * drag.
     */
    private void attemptClaimDrag() {
        final ViewParent p = this.getParent();

        if (null != p) {
            p.requestDisallowInterceptTouchEvent(true);
        }
    }

    // creates markers at possible positions
    private void createMarkers() {
        // The list is reused rather than replaced, so onDraw keeps a non-null reference.
        if (null == this.markers) {
            this.markers = new ArrayList<>();
        } else {
            this.markers.clear();
        }


        // Example: max 10, granularity 3 gives maxMarker 3 and markers 0, 3, 6, 9; 10 % 3 is 1, so
        // 10 is added. With max 9 the list ends at 9. A max of 0 or less leaves the single marker
        // 0.
        if (this.getMax() > 0) {
            final int max = this.getMax();
            final int difference = Math.max(this.granularity, 1);
            final int maxMarker = max / difference;
            for (int i = 0; i <= maxMarker; i++) {
                this.markers.add(i * difference);
            }

            if (max % difference != 0) {
                this.markers.add(max);
            }
        } else {
            this.markers.add(0);
        }
        // Snaps the progress after each rebuild, so changing max, granularity or mode moves the
        // progress even in Continous mode, without notifying the listener.
        this.setProgressForMarkerInternal(this.getProgress());
    }

    // creates an empty drawable with the size of the progress drawable and the bitmap config of the source
    private Drawable createTransparentDrawable(final Drawable source) {
        final Bitmap bitmap = ImageUtil.Drawable2Bitmap(source);

        // The source bitmap only supplies the pixel config; the size always comes from
        // continousProgress, so that field must be set before this runs.
        return new BitmapDrawable(this.getResources(), Bitmap.createBitmap(continousProgress.getIntrinsicWidth(), continousProgress.getIntrinsicHeight(), bitmap.getConfig()));
    }

    // notifies listeners that we stopped dragging
    private void endTracking() {
        // Clearing oldProgress means a later restoreProgress will not jump back to the drag start.
        this.oldProgress.set(NOT_SET);
        this.pressed.set(false);
        this.setPressed(false);

        if (this.callback != null) {
            this.callback.onStopTrackingTouch(this);
        }
    }

    private int superGetProgress() {
        return super.getProgress();
    }

    // restores old progress if seeking is disabled
    private void restoreProgress() {
        this.pressed.set(false);
        this.setPressed(false);

        // The stored value is set on the superclass first, which clamps it, and then goes through
        // setProgressInternal, which rounds it and notifies the listener with fromUser false.
        if(this.oldProgress.get() != NOT_SET) {
            this.setProgressInternal(this.superSetProgress(this.oldProgress.get()), false);
        }
    }

    // used to set custom attributes
    private void setAttributes(final Context context, final AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is not passed on; only attributes from the given set are read.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSeekBar);

        try {
            DebugUtil.LogStyledAttributes(TAG, a);

            final int granularity = a.getInt(R.styleable.HorizontalSeekBar_granularity, 1);
            final int mode = a.getInt(R.styleable.HorizontalSeekBar_seekMode, 0);
            final int markerColor = a.getColor(R.styleable.HorizontalSeekBar_markerColor, Color.WHITE);
            final Drawable markerProgress = a.getDrawable(R.styleable.HorizontalSeekBar_markerProgressDrawable);
            final Drawable markerImage = a.getDrawable(R.styleable.HorizontalSeekBar_markerDrawable);
            final Drawable markerThumb = a.getDrawable(R.styleable.HorizontalSeekBar_markerThumb);

            if (null != markerImage) {
                // Only the presence of markerTint is checked; the tint colour comes from the
                // markerColor attribute, and the tint is applied only above API level 21.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && a.hasValue(R.styleable.HorizontalSeekBar_markerTint)) {
                    markerImage.setTint(a.getColor(R.styleable.HorizontalSeekBar_markerColor, Color.WHITE));
                }
                this.setMarkerDrawable(markerImage);
            }

            if (null != markerProgress) {
                this.setMarkerProgressDrawable(markerProgress);
            }

            if(null != markerThumb) {
                this.setMarkerThumb(markerThumb);
            }

            this.setMarkerColor(markerColor);
            // Negative values become positive; setGranularity then clamps the value to the current
            // max and rebuilds the markers.
            this.setGranularity(Math.abs(granularity));

            // Index 0 selects Continous and 1 selects Marker; any other value leaves the mode
            // unchanged.
            if (mode >= 0 && mode < Mode.values().length) {
                this.setMode(Mode.values()[mode]);
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        } finally {
            a.recycle();
        }
    }

    // internal method to set marker progress
    private void setProgressForMarkerInternal(final int progress) {
        final int max = this.getMax();

        // Because markers sit at multiples of the granularity, this index points at the marker at
        // or below progress, and the next marker is the only other candidate. Progress must lie
        // within 0..max for the index to exist.
        final int indexOfMarker = progress / Math.max(this.granularity, 1);

        final int diff1 = Math.abs(this.markers.get(indexOfMarker) - progress);
        final int diff2 = indexOfMarker + 1 >= this.markers.size() ? Integer.MAX_VALUE : Math.abs(this.markers.get(indexOfMarker + 1) - progress);

        // Ties go to the upper marker. Example: granularity 4, progress 2: index 0, both distances
        // are 2, so 4 is chosen. With granularity 3, max 10 and progress 10, index 3 gives 9 at
        // distance 1 and 10 at distance 0, so 10 wins. The last marker has no successor, and its
        // distance of MAX_VALUE keeps it selected.
        this.superSetProgress((diff1 < diff2) ? this.markers.get(indexOfMarker) : this.markers.get(indexOfMarker + 1));
    }

    // internal method to set progress if a basic change was made
    private void setProgressInternal(final int progress, final boolean fromUser) {
        int localProgress = progress;

        final int max = this.getMax();

        // Rounds to the nearest multiple of the granularity, and near the top to max. Example with
        // granularity 4 and max 10: 6 becomes 8, 5 becomes 4, and 9 becomes 8, but 8 + 2 >= 10
        // moves it to 10. The results always match a marker position.
        if((this.granularity > 1) && (localProgress != max)) {
            // the remainder decides whether to round up to the next step
            final int remainder = localProgress % this.granularity;
            localProgress = localProgress / this.granularity * this.granularity;
            if(remainder >= this.granularity / 2.0) {
                localProgress += this.granularity;
            } else if((double)localProgress + (this.granularity / 2.0) >= (double)max) {
                localProgress = max;
            }
        }

        // Rounding up can overshoot. For example, max 10, granularity 6 and progress 9 give 12,
        // which the superclass clamps to 10. The listener receives the clamped value.
        final int superProgress = this.superSetProgress(localProgress);

        if (this.callback != null) {
            this.callback.onProgressChanged(this, superProgress, fromUser);
        }
    }

    // notifies listeners that we started dragging the progress
    private void startTracking() {
        // Records the superclass value before any move, so a cancel returns exactly to where the
        // drag began.
        this.oldProgress.set(this.superGetProgress());
        this.pressed.set(true);
        this.setPressed(true);
        if (this.callback != null) {
            this.callback.onStartTrackingTouch(this);
        }
    }

    /**
     * Sets the progress directly on the superclass.
     *
     * @param progress the progress to set
     * @return the progress as clamped by the superclass
     */
    private int superSetProgress(final int progress) {
        // Bypasses the overridden setProgress, so neither the pressed check nor rounding applies.
        super.setProgress(progress);
        return super.getProgress();
    }

    // updates progressdrawable and sets it to ui if needed
    private void updateProgressDrawable() {
        final Runnable drawableUpdate = new WeakRunnable<HorizontalSeekBar>(this) {
            @Override
            public void run(@NonNull final HorizontalSeekBar seekBar) {
                // Marker mode uses its own track only when one exists. Unless another is supplied,
                // that is the transparent drawable assigned in the constructor.
                final Drawable drawable = (seekBar.mode == Mode.Marker && seekBar.markerProgress != null) ? seekBar.markerProgress : seekBar.continousProgress;

                // Refreshes the blank fallback so later null arguments to the track setters get
                // one sized like the current continuous track.
                seekBar.transparentProgress = seekBar.createTransparentDrawable(drawable);
                seekBar.superSetProgressDrawable(drawable);
                seekBar.forceLayout();
            }
        };

        // In the layout editor the update runs at once; otherwise it goes through EnsureUiThread
        // so drawables are only changed on the UI thread.
        if(DebugUtil.IsInEditMode()) {
            drawableUpdate.run();
        } else {
            ApplicationContextProvider.EnsureUiThread(drawableUpdate);
        }
    }

    // used internally to update the thumb. if the thumb is shown use the mode's thumb, otherwise a transparent one
    private void updateThumb() {
        final Runnable thumbUpdate = new WeakRunnable<HorizontalSeekBar>(this) {
            @Override
            public void run(@NonNull final HorizontalSeekBar seekBar) {
                final Drawable thumb = (seekBar.mode == Mode.Marker && seekBar.markerThumb != null) ? seekBar.markerThumb : seekBar.continousThumb;
                seekBar.transparentThumb = seekBar.createTransparentDrawable(thumb);
                // The blank thumb takes the visible thumb's bounds, so hiding it swaps the
                // drawable without removing the thumb from the superclass.
                seekBar.transparentThumb.setBounds(thumb.copyBounds());
                seekBar.superSetThumb(seekBar.isThumbVisible ? ((seekBar.mode == Mode.Marker && seekBar.markerThumb != null) ? seekBar.markerThumb : seekBar.continousThumb) : seekBar.transparentThumb);

                seekBar.forceLayout();
            }
        };

        if(DebugUtil.IsInEditMode()) {
            thumbUpdate.run();
        } else {
            ApplicationContextProvider.EnsureUiThread(thumbUpdate);
        }
    }

    // used to set thumb without checking pressed state
    private void superSetThumb(final Drawable thumb) {
        // A null thumb is ignored and the previous one stays in place.
        if (null != thumb) {
            super.setThumb(thumb);
        }
    }

    private void superSetProgressDrawable(final Drawable progressDrawable) {
        if (null != progressDrawable) {
            super.setProgressDrawable(progressDrawable);
        }
    }

    //used to get the current granularity
    public int getGranularity() {
        return this.granularity;
    }

    //used to get the current color of the markers
    public int getMarkerColor() {
        return this.markerColor;
    }

    //used to get the current markerdrawable
    @Nullable
    public Drawable getMarkerDrawable() {
        return this.markerDrawable;
    }

    //used to get the current markerprogressdrawable
    public Drawable getMarkerProgressDrawable() {
        return this.markerProgress;
    }

    //used to get the current markerthumb
    public Drawable getMarkerThumb() {
        return this.markerThumb;
    }

    //used to get the current mode
    public Mode getMode() {
        return this.mode;
    }

    //used to check if seeking is currently enabled
    public boolean getSeekingEnabled() {
        return this.seekingEnabled.get();
    }

    @Override
    public Drawable getProgressDrawable() {
        if(this.continousProgress == null) {
            this.continousProgress = super.getProgressDrawable();
        }
        return this.continousProgress;
    }

    @Override
    public Drawable getThumb() {
        return this.continousThumb;
    }

    @Override
    public boolean isThumbShown() {
        return this.isThumbVisible;
    }

    /**
     * True from touch down until touch up, cancel, disabling or a listener change.
     */
    public boolean isTracking() {
        return this.pressed.get();
    }

    // used to set thumb and progress drawable to the actual superclass
    @Override
    public void onAttachedToWindow() {
        // Fills in whatever drawables were not supplied. The track comes from the superclass, the
        // marker track is a blank copy, and the marker thumb falls back to the superclass thumb or
        // the continuous one.
        super.onAttachedToWindow();

        if (null == this.continousProgress) {
            this.setProgressDrawable(super.getProgressDrawable());
        }

        if (null == this.markerProgress && null != this.continousProgress) {
            this.setMarkerProgressDrawable(this.createTransparentDrawable(this.continousProgress));
        }

        if (null == this.markerThumb || null == this.continousThumb) {
            final Drawable thumb = super.getThumb();

            if (null == this.markerThumb) {
                this.setMarkerThumb((null != thumb) ? thumb : this.getThumb());
            }

            if (null == this.continousThumb) {
                this.setThumb(thumb);
            }

            this.updateThumb();
        }

        this.forceLayout();
    }

    @Override
    public synchronized void onDraw(@NonNull final Canvas canvas) {
        // Markers are painted before super.onDraw, so the track and thumb are drawn over them.
        if (this.mode == Mode.Marker && null != this.markers) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            final float width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();

            final float thumbHeight = this.getProgressDrawable().getBounds().height();

            float progressXCorrection = 0;

            final float max = this.getMax();

            if (max > 0) {
                // Pixels per progress unit. Example: 200 px of content and max 10 give 20 px, so
                // marker 3 sits 60 px right of the left padding.
                progressXCorrection = width / max;
            }

            final float left = this.getPaddingLeft();
            // Centres a band as tall as the track vertically within the padded canvas; markers are
            // drawn inside it.
            final float top = this.getPaddingTop() + ((canvas.getHeight() - this.getPaddingTop() - this.getPaddingBottom() - thumbHeight) / 2.0f);
            final float bottomY = top + thumbHeight;
            int i;

            // The drawable path runs only when the blank thumb also exists; otherwise markers fall
            // back to lines.
            if (null != this.markerDrawable && null != this.transparentThumb) {
                final int markerWidth = this.markerDrawable.getIntrinsicWidth();
                final int markerHeight = this.markerDrawable.getIntrinsicHeight();

                this.markerDrawable.getBounds().set(0, 0, markerWidth, markerHeight);
                // Shifts each drawable left by half its width so it is centred on the marker
                // position and vertically centred in the band.
                final float leftMarker = left + (markerWidth / -2.0f);
                final float topMarker = top + ((thumbHeight - markerHeight) / 2.0f);

                for (i = 0; i < this.markers.size(); i++) {
                    final float gotoX = leftMarker + (this.markers.get(i) * progressXCorrection);
                    canvas.save();
                    canvas.translate(gotoX, topMarker);
                    this.markerDrawable.draw(canvas);
                    canvas.restore();
                }
            } else {
                // The paint is created lazily, and its colour is synced on every draw, so
                // setMarkerColor shows up at the next redraw.
                if (null == this.markerPaint) {
                    this.markerPaint = new Paint();
                    this.markerPaint.setAntiAlias(true);
                    this.markerPaint.setAlpha(255);
                    this.markerPaint.setStrokeWidth(1.5f);
                }

                if (this.markerPaint.getColor() != this.markerColor) {
                    this.markerPaint.setColor(this.markerColor);
                }

                // An empty marker list is rebuilt before drawing.
                if (null == this.markers) {
                    this.createMarkers();
                } else if (this.markers.size() == 0) {
                    this.createMarkers();
                }

                for (i = 0; i < this.markers.size(); i++) {
                    // Each marker is two 1.5-width lines one pixel apart.
                    final float gotoX = (this.markers.get(i) * progressXCorrection) + left;
                    canvas.drawLine(gotoX, top, gotoX, bottomY, this.markerPaint);
                    canvas.drawLine(gotoX + 1, top, gotoX + 1, bottomY, this.markerPaint);
                }
            }
        }

        super.onDraw(canvas);
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(final MotionEvent event) {
        // State is read before any handling, so the branches below act on the values from the
        // start of this event.
        final boolean wasPressed = this.pressed.get();
        final boolean wasEnabled = this.seekingEnabled.get();
        final int action = event.getAction();


        // A disabled view, disabled seeking or a cancel ends any active drag and restores the
        // stored progress. The event is consumed either way, so a touch down here never starts
        // tracking.
        if (!this.isEnabled() || !wasEnabled || action == MotionEvent.ACTION_CANCEL) {
            if (wasPressed) {
                this.restoreProgress();
                this.endTracking();
            }

            this.invalidate();
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (wasPressed) {
                    this.attemptClaimDrag();

                    final float paddingStart = this.getPaddingLeft();

                    final float width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
                    // Example: left padding 16, content width 200, touch at x 116 gives 100 px, a
                    // proportion of 0.5, and progress 5 of max 10. Touches past either end give
                    // values that the superclass clamps.
                    final float x = event.getX() - paddingStart;
                    final float proportion = x / width;

                    final int progress = Math.round(this.getMax() * proportion);

                    // Listeners get fromUser true on every move, even if the rounded progress is
                    // unchanged.
                    this.setProgressInternal(progress, true);
                }

                break;

            case MotionEvent.ACTION_DOWN:
                if (!wasPressed) {
                    // Touch down only starts tracking; the progress does not jump to the finger
                    // until the first move.
                    this.startTracking();
                }

                break;

            case MotionEvent.ACTION_UP:
                if (wasPressed) {
                    // Keeps the current progress and discards the stored start value.
                    this.endTracking();
                    this.invalidate();
                }

                break;
        }

        // Every event is consumed, including ones ignored by the switch.
        return true;
    }

    //used to set the new granularity used by seeking
    public void setGranularity(int granularity) {
        // Clamps to 1..max. With max 0 or less the stored value can fall below 1, which readers
        // tolerate: createMarkers and setProgressForMarkerInternal use at least 1, and
        // setProgressInternal skips rounding.
        if (granularity < 1) {
            granularity = 1;
        } else if (granularity > this.getMax()) {
            granularity = this.getMax();
        }

        this.granularity = granularity;
        this.createMarkers();
    }

    //used to set the color of the marker lines
    public void setMarkerColor(final int color) {
        // No redraw is requested; onDraw applies the colour next time it runs.
        this.markerColor = color;
    }

    /**
     * Sets the drawable-object of the markers.
     * Without a drawable the markers are drawn as lines in the markerColor.
     *
     * @param markerDrawable the drawable for the markers
     */
    public void setMarkerDrawable(@Nullable final Drawable markerDrawable) {
        this.markerDrawable = markerDrawable;
    }

    //used to set a special progressdrawable for markers
    public void setMarkerProgressDrawable(final Drawable markerProgress) {
        // A null argument falls back to the current blank track. The drawable is applied
        // immediately only in Marker mode; otherwise it is used once setMode switches.
        this.markerProgress = null == markerProgress ? this.transparentProgress : markerProgress;

        if (this.mode == Mode.Marker) {
            this.updateProgressDrawable();
        }
    }

    //used to set a special thumb for markermode
    public void setMarkerThumb(final Drawable t) {
        if (null == t) {
            throw new IllegalArgumentException("drawable is null");
        }

        // The thumb is re-chosen immediately, even in Continous mode, where the continuous thumb
        // stays displayed.
        this.markerThumb = t;

        this.updateThumb();
    }

    /**
     * Sets the maximum value for this progress, lowers the granularity if it exceeds the
     * maximum and recreates the markers.
     *
     * @param max the new maximum
     */
    @Override
    public synchronized void setMax(final int max) {
        // Granularity follows a smaller max before the superclass clamps progress; the markers are
        // then rebuilt and the progress snapped onto them.
        if (max < this.granularity) {
            this.granularity = max;
        }

        super.setMax(max);
        this.createMarkers();
    }

    //used to set the seekbar mode
    public void setMode(final Mode _mode) {
        if (_mode != this.mode) {
            this.mode = _mode;

            // Only a real change schedules the update; the track, thumb and markers are refreshed
            // together in one runnable.
            ApplicationContextProvider.EnsureUiThread(new WeakRunnable<HorizontalSeekBar>(this) {
                @Override
                public void run(@NonNull final HorizontalSeekBar seekBar) {
                    seekBar.updateProgressDrawable();
                    seekBar.updateThumb();
                    seekBar.createMarkers();
                }
            });
        }
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        // Mid-drag, the start progress is restored through the old listener, because the new one
        // is installed afterwards. No stop-tracking callback is sent.
        if (this.pressed.get()) {
            this.restoreProgress();
        }

        this.callback = new SeekBarListener(listener);
    }

    // while tracking only stores the clamped progress to restore later
    @Override
    public synchronized void setProgress(final int progress) {
        // pressed is null only while the superclass constructor runs, before field initializers,
        // so such calls go straight to the superclass.
        if(null == this.pressed) {
            super.setProgress(progress);
            return;
        }

        // During a drag the value is only stored, clamped to 0..max; for example, 150 with max 100
        // stores 100. It takes effect only if the drag is cancelled, and touch up discards it.
        if (this.pressed.get()) {
            if (progress < 0) {
                this.oldProgress.set(0);
            } else if (progress >= this.getMax()) {
                this.oldProgress.set(this.getMax());
            } else {
                this.oldProgress.set(progress);
            }
        } else {
            // Outside a drag the value is rounded to the granularity and reported with fromUser
            // false.
            this.setProgressInternal(progress, false);
        }
    }

    @Override
    public void setProgressDrawable(final Drawable progressDrawable) {
        // A null argument falls back to the blank track; the drawable is applied only while in
        // Continous mode.
        this.continousProgress = (null == progressDrawable) ? this.transparentProgress : progressDrawable;

        if (this.mode == Mode.Continous) {
            this.updateProgressDrawable();
        }
    }

    /**
     * Takes effect at the next touch event, which ends an active drag and restores its start
     * progress.
     */
    public void setSeekingEnabled(final boolean seekingEnabled) {
        this.seekingEnabled.set(seekingEnabled);
        this.updateThumb();
    }

    @Override
    public void setShowThumb(final boolean value) {
        // Only a change triggers a thumb refresh; the blank thumb replaces the visible one while
        // hidden.
        if (value != this.isThumbVisible) {
            this.isThumbVisible = value;
            this.updateThumb();
        }
    }

    @Override
    public void setThumb(final Drawable thumb) {
        if (null == thumb) {
            throw new IllegalArgumentException("drawable ius null");
        }

        this.continousThumb = thumb;
        this.updateThumb();
    }

    public enum Mode {
        Continous,
        Marker
    }

    /**
     * Wraps the caller's listener so that every callback is skipped when it is null.
     */
    public static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public final SeekBar.OnSeekBarChangeListener listener;

        public SeekBarListener(final SeekBar.OnSeekBarChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            if (this.listener != null) {
                this.listener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            if (seekBar instanceof HorizontalSeekBar) {
                ((HorizontalSeekBar) seekBar).superGetProgress();
            }

            if (this.listener != null) {
                this.listener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            if (this.listener != null) {
                this.listener.onStopTrackingTouch(seekBar);
            }
        }
    }
}
