/*
 * Hosts up to five adjustment rows (brightness, contrast, saturation, hue, sharpness) and turns
 * their seek bar positions into an ImageQuality through a factory. setImageQualityFactory decides
 * which rows are shown from the interfaces the factory's default quality implements, records those
 * slots in activeIndices and pushes the default onto the bars. User drags and reset clicks rebuild
 * the quality from the active bars, then post a delayed dispatch to the listener. Listeners and
 * the handler exist only between attach and detach, so notifications are produced only while the
 * view is attached.
 */
package de.quadato.common.views.qualityview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.ImageQuality;
import de.quadato.common.types.ImageQualityFactory;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@androidx.annotation.Keep
public class QualityView extends LinearLayoutCompat implements Runnable {

    private static final String TAG = QualityView.class.getSimpleName();
    /**
     * Slot i of each view array matches slot i of layoutIds, imageIds and seekIds, in the order
     * brightness, contrast, saturation, hue, sharpness.
     */
    private ImageButton[] imbReset;
    private OnQualityChangeListener qualityChangeListener;
    private ResetClickListener resetClickListener;
    private SeekbarChangedListener seekbarChangedListener;
    private SeekBar[] seekBars;
    private RelativeLayout[] layouts;
    private ImageQuality quality = null;
    private ImageQualityFactory factory = null;
    /**
     * Ascending slot numbers of the rows in use, or null when no factory is set; their order is
     * the order of values passed to the factory.
     */
    private int[] activeIndices;
    /**
     * Created in onAttachedToWindow; while it is null, postUpdate does nothing.
     */
    private Handler handler;
    private final int[] layoutIds = new int[]{R.id.layoutBrightness, R.id.layoutContrast, R.id.layoutSaturation, R.id.layoutHue,R.id.layoutSharpness};
    private final int[] imageIds = new int[]{R.id.resetBrightness, R.id.resetContrast, R.id.resetSaturation, R.id.resetHue, R.id.resetSharpness};
    private final int[] seekIds = new int[]{R.id.sbrBrightness, R.id.sbrContrast, R.id.sbrSaturation, R.id.sbrHue, R.id.sbrSharpness};

    private void dispatchQualityChanged() {
        if (qualityChangeListener != null) {
            qualityChangeListener.onQualityChanged(quality);
        }
    }

    private void init(Context context) {
        imbReset = new ImageButton[5];
        seekBars = new SeekBar[5];
        layouts = new RelativeLayout[5];
        // The layout must contain all fifteen ids in the arrays above, because each row is looked
        // up and hidden immediately.
        View v = LayoutInflater.from(context).inflate(R.layout.qualityview, null);
        for (int i = 0; i < 5; i++) {
            layouts[i] = v.findViewById(layoutIds[i]);
            layouts[i].setVisibility(GONE);
            imbReset[i] = v.findViewById(imageIds[i]);
            seekBars[i] = v.findViewById(seekIds[i]);
        }
        // The context is cast to Activity here, so outside the layout editor the view must be
        // created with an Activity context.
        if (!isInEditMode() && ViewUtil.IsPortrait((Activity) context)) {
            LinearLayout parent = v.findViewById(R.id.dummyParent);
            parent.removeView(v.findViewById(R.id.dummy));
            parent.setWeightSum(1.0f);
        }
        addView(v);
        v.requestLayout();
    }

    // Debounces the listener notification: only the last change within 100 ms is dispatched.
    private void postUpdate() {
        // Removing the pending callback before reposting means each new change restarts the 100 ms
        // wait, and nothing is posted while detached.
        if (handler != null) {
            handler.removeCallbacks(this);
            if (isAttachedToWindow()) {
                handler.postDelayed(this, 100);
            }
        }
    }

    /**
     * Reads only the active bars, so the value array is as long as activeIndices; for example,
     * slots {0,3} give {brightness progress, hue progress}. Returns false, leaving quality
     * unchanged, when no factory or slots are set.
     */
    private boolean updateQuality() {
        if (activeIndices == null || factory == null) {
            return false;
        }
        int values[] = new int[activeIndices.length];
        for (int i = 0; i < activeIndices.length; i++) {
            values[i] = seekBars[activeIndices[i]].getProgress();
        }
        this.quality = factory.create(values);
        if (ApplicationContextProvider.IsDebugable()) {
            new StringBuilder().append("ImageQuality=").append(quality.toString());
        }
        return true;
    }

    /**
     * A null argument shows the factory default on the bars, while the quality field set by
     * setQuality stays null.
     */
    private void updateView(@Nullable final ImageQuality quality) {
        if (this.factory != null && activeIndices != null) {
            final ImageQuality finalQuality = (quality != null) ? quality : factory.getDefault();
            // Posted to the view's queue so the bars are updated on the UI thread. setProgress
            // here reports fromUser as false, so it does not trigger a new dispatch.
            post(new SelfDisposingWeakRunnable<QualityView>(this) {
                @Override
                public void run(@androidx.annotation.NonNull QualityView reference) {
                    if (finalQuality instanceof ImageQuality.Brightness)
                        seekBars[0].setProgress(((ImageQuality.Brightness) finalQuality).getBrightness());
                    if (finalQuality instanceof ImageQuality.Contrast)
                        seekBars[1].setProgress(((ImageQuality.Contrast) finalQuality).getContrast());
                    if (finalQuality instanceof ImageQuality.Saturation)
                        seekBars[2].setProgress(((ImageQuality.Saturation) finalQuality).getSaturation());
                    if (finalQuality instanceof ImageQuality.Hue)
                        seekBars[3].setProgress(((ImageQuality.Hue) finalQuality).getHue());
                    if (finalQuality instanceof ImageQuality.Sharpness)
                        seekBars[4].setProgress(((ImageQuality.Sharpness) finalQuality).getSharpness());
                }
            });
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fresh weak listeners are made on each attach and disposed on detach, so a detached view
        // is not kept reachable through its child views.
        resetClickListener = new ResetClickListener(this);
        seekbarChangedListener = new SeekbarChangedListener(this);
        for (int i = 0; i < 5; i++) {
            if (seekBars[i] != null) {
                seekBars[i].setOnSeekBarChangeListener(seekbarChangedListener);
            }
            if (imbReset[i] != null) {
                imbReset[i].setOnClickListener(resetClickListener);
            }
        }
        // Handler() binds to the looper of the calling thread, which here is the thread running
        // the attach callback.
        if (handler == null) {
            handler = new Handler();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Drops a pending debounced dispatch so the listener is not called after the view leaves
        // the window.
        if(handler != null) {
            handler.removeCallbacks(this);
        }
        if(resetClickListener != null) {
            resetClickListener.dispose();
            resetClickListener = null;
        }
        if(seekbarChangedListener != null) {
            seekbarChangedListener.dispose();
            seekbarChangedListener = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Assumes every reset button and seek bar was found in init; the other loops check for
        // null, this one does not.
        for (int i = 0; i < 5; i++) {
            imbReset[i].setEnabled(enabled);
            seekBars[i].setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * With null, every row is hidden and the stored quality is cleared. Otherwise each row is
     * shown only if the default quality implements that row's interface; for example, a default
     * implementing Brightness and Hue gives activeIndices {0,3}, and only those rows stay visible.
     */
    public void setImageQualityFactory(@Nullable ImageQualityFactory factory) {
        this.factory = factory;
        if (this.factory == null) {
            activeIndices = null;
            quality = null;
            for (int i = 0; i < 5; i++) {
                if(layouts[i] != null) {
                    layouts[i].setVisibility(GONE);
                }
            }
        } else {
            ImageQuality f = this.factory.getDefault();
            List<Integer> list = new ArrayList<>();
            if (f instanceof ImageQuality.Brightness) {
                list.add(0);
                layouts[0].setVisibility(VISIBLE);
            }else{
                layouts[0].setVisibility(GONE);
            }
            if (f instanceof ImageQuality.Contrast) {
                list.add(1);
                layouts[1].setVisibility(VISIBLE);
            }else {
                layouts[1].setVisibility(GONE);
            }
            if (f instanceof ImageQuality.Saturation) {
                list.add(2);
                layouts[2].setVisibility(VISIBLE);
            }else{
                layouts[2].setVisibility(GONE);
            }
            if (f instanceof ImageQuality.Hue) {
                list.add(3);
                layouts[3].setVisibility(VISIBLE);
            }else{
                layouts[3].setVisibility(GONE);
            }
            if (f instanceof ImageQuality.Sharpness) {
                list.add(4);
                layouts[4].setVisibility(VISIBLE);
            }else{
                layouts[4].setVisibility(GONE);
            }
            this.activeIndices = CollectionsUtil.ToArray(list);
            // Stores the default as the current quality and moves the bars to it, without
            // notifying the listener.
            setQuality(f);
        }
    }

    public QualityView(Context context) {
        this(context, null);
    }

    public QualityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageQuality getQuality() {
        return quality;
    }

    @Override
    public void run() {
        // Runs from the handler after the debounce delay and sends whatever quality updateQuality
        // last built.
        dispatchQualityChanged();
    }

    public void setQuality(@Nullable ImageQuality quality) {
        this.quality = quality;
        updateView(quality);
    }

    public void setQualityChangeListener(@Nullable OnQualityChangeListener listener) {
        this.qualityChangeListener = listener;
    }

    public interface OnQualityChangeListener {
        void onQualityChanged(@Nullable ImageQuality quality);
    }

    public static class ResetClickListener extends WeakOnClickListener<QualityView> {
        public ResetClickListener(@Nullable QualityView reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable QualityView reference) {
            if (reference != null) {
                // The clicked button's index in imageIds selects the seek bar in the same slot.
                int pos = CollectionsUtil.GetIntegerList(reference.imageIds).indexOf(view.getId());
                if (pos != -1) {
                    // Because this change is programmatic, the seek bar listener ignores it
                    // (fromUser is false), so the quality is rebuilt and posted explicitly just
                    // below.
                    reference.seekBars[pos].setProgress(64);
                }
                if (reference.updateQuality()) {
                    reference.postUpdate();
                }
            }
        }
    }

    public static class SeekbarChangedListener extends DisposableCallback<QualityView> implements SeekBar.OnSeekBarChangeListener {

        public SeekbarChangedListener(@Nullable QualityView reference) {
            super(reference);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            QualityView view = getReference();
            if (view != null) {
                // Only user drags count, so programmatic updates from updateView do not loop back
                // into a new dispatch.
                if (fromUser && view.updateQuality()) {
                    view.postUpdate();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
