/*
 * Renders one sensor tile's readings. It inflates sensor_config_view through data binding, binds
 * it to a SensorConfig and the shared SensorDataProvider, and shows the config's properties in a
 * RecyclerView laid out as a single horizontal row. Each item's width is kept at the view width
 * divided by the config's column count, recomputed on size changes and on config property changes.
 * Click and long-click listeners are forwarded to the inner sensorRoot layout, and touches on the
 * list go to a stored TouchDelegate.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.databinding.SensorConfigViewBinding;

import java.util.Objects;

class SensorConfigView extends RelativeLayout implements View.OnTouchListener
{
    public final SensorConfigViewBinding binding;
    public SensorConfig config;
    /**
     * Stored by setTouchDelegate and used only by onTouch for touches on the property list.
     */
    public TouchDelegate touchDelegate;
    /**
     * Created once per view and moved between configs by setConfig.
     */
    public final PropertyChangedCallback propertyCallback;
    public OnClickListener clickListener;
    public OnLongClickListener longClickListener;

    /**
     * Chains to the two-argument constructor first, so the binding and callback exist before
     * setConfig uses them.
     */
    public SensorConfigView(final Context context, final SensorConfig config)
    {
        this(context, (AttributeSet) null);
        this.setConfig(config);
        ViewUtil.AutoGenerateViewIds(this);
    }

    /**
     * Configures the list and re-applies the stored click listeners to sensorRoot; setConfig calls
     * it each time a different config is set.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setupViews()
    {
        final RecyclerView rcv = this.findViewById(R.id.rcvProperties);

        if (rcv != null)
        {
            // Touches on the list are routed through onTouch to the stored touch delegate.
            rcv.setOnTouchListener(this);
            rcv.setPadding(0, 0, 0, 0);
            final RecyclerView.LayoutManager layoutManager = rcv.getLayoutManager();
            if (layoutManager != null)
            {
                layoutManager.setAutoMeasureEnabled(false);

                if (layoutManager instanceof GridLayoutManager)
                {
                    final GridLayoutManager glm = (GridLayoutManager) layoutManager;
                    glm.setOrientation(LinearLayoutManager.HORIZONTAL);
                    glm.setSmoothScrollbarEnabled(false);
                    glm.setRecycleChildrenOnDetach(true);
                    // Horizontal orientation with a single span puts all readings in one row, each
                    // sized through itemWidth.
                    glm.setSpanCount(1);
                    glm.setItemPrefetchEnabled(true);
                    glm.setInitialPrefetchItemCount(20);
                }
            }
        }

        final RelativeLayout sensorRoot = this.findViewById(R.id.sensorRoot);

        if (sensorRoot != null)
        {
            // Listeners that were set before this point are applied here.
            sensorRoot.setOnClickListener(this.clickListener);
            sensorRoot.setOnLongClickListener(this.longClickListener);
        }

        this.requestLayout();
    }

    public void setConfig(final SensorConfig config)
    {
        // Setting the same config again does nothing; a different one first detaches the callback
        // from the old config, so the old config stops driving this view.
        if (!Objects.equals(this.config, config))
        {
            if (this.config != null)
            {
                this.config.removeOnPropertyChangedCallback(this.propertyCallback);
            }
            this.config = config;
            if (this.config != null)
            {
                this.setupViews();
                this.binding.setConfig(this.config);
                this.binding.setProvider(SensorDataProvider.GetInstance());
                this.config.addOnPropertyChangedCallback(this.propertyCallback);
            }
        }
    }

    /**
     * Inflates the binding layout and attaches it as this view's child.
     */
    public SensorConfigView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.sensor_config_view, this, true);
        this.propertyCallback = new PropertyChangedCallback(this);
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: a width of 300 with 2 columns gives items 150 wide; height-only changes are
        // ignored, and a config must already be set.
        if (w != oldw)
        {
            final int width = w / this.config.getNumColumns();
            this.config.setItemWidth(width);
        }
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        // Without a delegate the event is not consumed, so the list handles it itself.
        if (this.touchDelegate != null)
        {
            return this.touchDelegate.onTouchEvent(event);
        }

        return false;
    }

    /**
     * Does not call the base class, so the listener acts on sensorRoot rather than on this view.
     */
    @Override
    public void setOnClickListener(@Nullable final OnClickListener l)
    {
        this.clickListener = l;
        final RelativeLayout sensorRoot = this.findViewById(R.id.sensorRoot);

        if (sensorRoot != null)
        {
            sensorRoot.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public void setOnLongClickListener(@Nullable final OnLongClickListener l)
    {
        this.longClickListener = l;
        final RelativeLayout sensorRoot = this.findViewById(R.id.sensorRoot);

        if (sensorRoot != null)
        {
            sensorRoot.setOnLongClickListener(this.longClickListener);
        }
    }

    /**
     * Only stores the delegate, without the base class call, so it is used just for list touches
     * through onTouch.
     */
    @Override
    public void setTouchDelegate(final TouchDelegate touchDelegate)
    {
        this.touchDelegate = touchDelegate;
    }

    /**
     * Watches the current config and recomputes the item width on any change except itemWidth,
     * which its own setItemWidth call raises.
     */
    public static class PropertyChangedCallback extends androidx.databinding.Observable.OnPropertyChangedCallback
    {
        public final SensorConfigView owner;

        public PropertyChangedCallback(final SensorConfigView owner)
        {
            this.owner = owner;
        }

        @Override
        public void onPropertyChanged(final androidx.databinding.Observable observable, final int propertyId)
        {
            if (Objects.equals(this.owner.config, observable) && propertyId != BR.itemWidth)
            {
                final int width = this.owner.getWidth() / this.owner.config.getNumColumns();
                this.owner.config.setItemWidth(width);

                if (width != this.owner.config.getItemWidth())
                {
                    final RecyclerView rcv = this.owner.findViewById(R.id.rcvProperties);
                    if (rcv != null && !rcv.isLayoutRequested() && !rcv.isLayoutSuppressed() && !rcv.isInLayout())
                    {
                        rcv.requestLayout();
                    }
                }
            }
        }
    }
}
