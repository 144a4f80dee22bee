package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;

/**
 * The type List row select arm state binding.
 */
public abstract class ListRowSelectArmStateBinding extends ViewDataBinding {
    /**
     * The Imb disarm.
     */
    @NonNull
    public final AppCompatImageButton imbDisarm;

    /**
     * The Imb full arm.
     */
    @NonNull
    public final AppCompatImageButton imbFullArm;

    /**
     * The Imb home 1.
     */
    @NonNull
    public final AppCompatImageButton imbHome1;

    /**
     * The Imb home 2.
     */
    @NonNull
    public final AppCompatImageButton imbHome2;

    /**
     * The Imb home 3.
     */
    @NonNull
    public final AppCompatImageButton imbHome3;

    /**
     * The Txt area header.
     */
    @NonNull
    public final CustomTextView txtAreaHeader;

    /**
     * The Txt area status.
     */
    @NonNull
    public final CustomTextView txtAreaStatus;

    /**
     * The M provider.
     */
    @Bindable
    public SensorDataProvider mProvider;

    /**
     * The M area.
     */
    @Bindable
    public ObservableInt mArea;

    /**
     * Instantiates a new List row select arm state binding.
     *
     * @param _bindingComponent the binding component
     * @param _root             the root
     * @param _localFieldCount  the local field count
     * @param imbDisarm         the imb disarm
     * @param imbFullArm        the imb full arm
     * @param imbHome1          the imb home 1
     * @param imbHome2          the imb home 2
     * @param imbHome3          the imb home 3
     * @param txtAreaHeader     the txt area header
     * @param txtAreaStatus     the txt area status
     */
    public ListRowSelectArmStateBinding(final Object _bindingComponent, final View _root,
                                           final int _localFieldCount, final AppCompatImageButton imbDisarm, final AppCompatImageButton imbFullArm,
                                           final AppCompatImageButton imbHome1, final AppCompatImageButton imbHome2,
                                           final AppCompatImageButton imbHome3, final CustomTextView txtAreaHeader,
                                           final CustomTextView txtAreaStatus) {
        // The local field count is the number of observable slots a concrete binding may register
        // for change tracking. The implementation for this row uses two.
        super(_bindingComponent, _root, _localFieldCount);
        // The views are final and set once here, so a binding stays tied to the same view tree for
        // its whole life.
        this.imbDisarm = imbDisarm;
        this.imbFullArm = imbFullArm;
        this.imbHome1 = imbHome1;
        this.imbHome2 = imbHome2;
        this.imbHome3 = imbHome3;
        this.txtAreaHeader = txtAreaHeader;
        this.txtAreaStatus = txtAreaStatus;
    }

    /**
     * Sets provider.
     *
     * @param provider the provider
     */
    public abstract void setProvider(@Nullable SensorDataProvider provider);

    /**
     * Gets provider.
     *
     * @return the provider
     */
    @Nullable
    public SensorDataProvider getProvider() {
        // Returns whatever the last setProvider stored, or null if none has been set.
        return mProvider;
    }

    /**
     * Sets area.
     *
     * @param area the area
     */
    public abstract void setArea(@Nullable ObservableInt area);

    /**
     * Gets area.
     *
     * @return the area
     */
    @Nullable
    public ObservableInt getArea() {
        // Null until setArea is called. The row logic treats a null area like the value 0.
        return mArea;
    }

    /**
     * Bind list row select arm state binding.
     *
     * @param view the view
     * @return the list row select arm state binding
     */
    public static ListRowSelectArmStateBinding bind(@NonNull final View view) {
        // Uses the application-wide default binding component, which may be null.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Bind list row select arm state binding.
     *
     * @param view              the view
     * @param bindingComponent the binding component
     * @return the list row select arm state binding
     */
    @Deprecated
    public static ListRowSelectArmStateBinding bind(@NonNull final View view,
                                                    @Nullable final Object bindingComponent) {
        // The layout id tells the data binding library which binding to build for this view. The
        // result is cast to this abstract type, and the library picks the concrete class.
        return (ListRowSelectArmStateBinding) bind(bindingComponent, view, R.layout.list_row_select_arm_state);
    }

    /**
     * Inflate list row select arm state binding.
     *
     * @param inflater the inflater
     * @return the list row select arm state binding
     */
    @NonNull
    public static ListRowSelectArmStateBinding inflate(@NonNull final LayoutInflater inflater) {
        // Inflates without a parent, so the row gets no layout params from a container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflate list row select arm state binding.
     *
     * @param inflater        the inflater
     * @param bindingComponent the binding component
     * @return the list row select arm state binding
     */
    @Deprecated
    @NonNull
    public static ListRowSelectArmStateBinding inflate(@NonNull final LayoutInflater inflater,
                                                       @Nullable final Object bindingComponent) {
        // With no parent and no attach, the caller must add the returned root to a view group
        // itself.
        return (ListRowSelectArmStateBinding) ViewDataBinding.<ListRowSelectArmStateBinding>inflateInternal(inflater, R.layout.list_row_select_arm_state, null, false, bindingComponent);
    }

    /**
     * Inflate list row select arm state binding.
     *
     * @param inflater the inflater
     * @param root     the root
     * @param attachToRoot  the attach to root
     * @return the list row select arm state binding
     */
    @NonNull
    public static ListRowSelectArmStateBinding inflate(@NonNull final LayoutInflater inflater,
                                                       @Nullable final ViewGroup root, final boolean attachToRoot) {
        // Same as the four-argument variant, using the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflate list row select arm state binding.
     *
     * @param inflater        the inflater
     * @param root            the root
     * @param attachToRoot     the attach to root
     * @param bindingComponent the binding component
     * @return the list row select arm state binding
     */
    @Deprecated
    @NonNull
    public static ListRowSelectArmStateBinding inflate(@NonNull final LayoutInflater inflater,
                                                       @Nullable final ViewGroup root, final boolean attachToRoot,
                                                       @Nullable final Object bindingComponent) {
        // When attachToRoot is true the inflated row is added to root. The binding still refers to
        // the row's own views, not to root.
        return (ListRowSelectArmStateBinding) ViewDataBinding.<ListRowSelectArmStateBinding>inflateInternal(inflater, R.layout.list_row_select_arm_state, root, attachToRoot, bindingComponent);
    }
}
