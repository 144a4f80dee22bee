/*
 * Gives typed access to the views of the sensor_edit_groups_view layout: a RelativeLayout root
 * plus twelve required children. The inflate overloads build the view tree and hand it to bind.
 * bind looks up every child by id and either returns a fully populated holder or throws, naming
 * the first id it could not find. The holder only keeps references; it neither observes nor
 * changes the views.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;

/**
 * Every instance built by bind has all fields non-null.
 */
public final class SensorEditGroupsViewBinding implements ViewBinding {

    @NonNull
    public final RelativeLayout rootView;
    @NonNull
    public final LinearLayout addRowLayout;
    @NonNull
    public final LinearButtonLayout btlAddGroup;
    @NonNull
    public final LinearLayout dashboardLayout;
    @NonNull
    public final BusyLayout groupBusyLayout;
    @NonNull
    public final LinearLayout groupContent;
    @NonNull
    public final LinearLayout groupLayout;
    @NonNull
    public final CustomImageView imgTopSymbol;
    @NonNull
    public final SwitchButton swbDashboard;
    @NonNull
    public final CustomTextView txtDashboardTitle;
    @NonNull
    public final CustomTextView txtGroupTitle;
    @NonNull
    public final CustomTextView txtGroupsNotAvailable;
    @NonNull
    public final BusyLayout webContainerLayout;

    /**
     * Stores the references as given, without checks; a caller other than bind must supply all
     * thirteen views itself.
     */
    public SensorEditGroupsViewBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout addRowLayout,
            @NonNull LinearButtonLayout btlAddGroup, @NonNull LinearLayout dashboardLayout,
            @NonNull BusyLayout groupBusyLayout, @NonNull LinearLayout groupContent, @NonNull LinearLayout groupLayout,
            @NonNull CustomImageView imgTopSymbol, @NonNull SwitchButton swbDashboard,
            @NonNull CustomTextView txtDashboardTitle, @NonNull CustomTextView txtGroupTitle,
            @NonNull CustomTextView txtGroupsNotAvailable, @NonNull BusyLayout webContainerLayout) {
        this.rootView = rootView;
        this.addRowLayout = addRowLayout;
        this.btlAddGroup = btlAddGroup;
        this.dashboardLayout = dashboardLayout;
        this.groupBusyLayout = groupBusyLayout;
        this.groupContent = groupContent;
        this.groupLayout = groupLayout;
        this.imgTopSymbol = imgTopSymbol;
        this.swbDashboard = swbDashboard;
        this.txtDashboardTitle = txtDashboardTitle;
        this.txtGroupTitle = txtGroupTitle;
        this.txtGroupsNotAvailable = txtGroupsNotAvailable;
        this.webContainerLayout = webContainerLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the same RelativeLayout that bind cast from the root view.
        return rootView;
    }

    @NonNull
    public static SensorEditGroupsViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attach, so the root's layout parameters are not created
        // from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SensorEditGroupsViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent while not attaching lets the inflater build layout parameters for it,
        // and attaching is then done separately with addView. attachToParent true with a null
        // parent fails there with a NullPointerException.
        View root = inflater.inflate(R.layout.sensor_edit_groups_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SensorEditGroupsViewBinding bind(@NonNull View rootView) {
        // Holds the id being looked up; because it is set before each lookup, after a break it
        // names the first missing view.
        int id;
        // Leaving this labeled block by break skips the constructor and falls through to the
        // exception below.
        missingId: {
            id = R.id.addRowLayout;
            LinearLayout addRowLayout = ViewBindings.findChildViewById(rootView, id);
            if (addRowLayout == null) {
                break missingId;
            }

            id = R.id.btlAddGroup;
            LinearButtonLayout btlAddGroup = ViewBindings.findChildViewById(rootView, id);
            if (btlAddGroup == null) {
                break missingId;
            }

            // Example: if addRowLayout and btlAddGroup are found but dashboardLayout is not, the
            // break leaves id at R.id.dashboardLayout and no later child is searched.
            id = R.id.dashboardLayout;
            LinearLayout dashboardLayout = ViewBindings.findChildViewById(rootView, id);
            if (dashboardLayout == null) {
                break missingId;
            }

            id = R.id.groupBusyLayout;
            BusyLayout groupBusyLayout = ViewBindings.findChildViewById(rootView, id);
            if (groupBusyLayout == null) {
                break missingId;
            }

            id = R.id.groupContent;
            LinearLayout groupContent = ViewBindings.findChildViewById(rootView, id);
            if (groupContent == null) {
                break missingId;
            }

            id = R.id.groupLayout;
            LinearLayout groupLayout = ViewBindings.findChildViewById(rootView, id);
            if (groupLayout == null) {
                break missingId;
            }

            id = R.id.imgTopSymbol;
            CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
            if (imgTopSymbol == null) {
                break missingId;
            }

            id = R.id.swbDashboard;
            SwitchButton swbDashboard = ViewBindings.findChildViewById(rootView, id);
            if (swbDashboard == null) {
                break missingId;
            }

            id = R.id.txtDashboardTitle;
            CustomTextView txtDashboardTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtDashboardTitle == null) {
                break missingId;
            }

            id = R.id.txtGroupTitle;
            CustomTextView txtGroupTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtGroupTitle == null) {
                break missingId;
            }

            id = R.id.txtGroupsNotAvailable;
            CustomTextView txtGroupsNotAvailable = ViewBindings.findChildViewById(rootView, id);
            if (txtGroupsNotAvailable == null) {
                break missingId;
            }

            id = R.id.webContainerLayout;
            BusyLayout webContainerLayout = ViewBindings.findChildViewById(rootView, id);
            if (webContainerLayout == null) {
                break missingId;
            }

            // The root is cast, so bind throws ClassCastException if the given view is not a
            // RelativeLayout.
            return new SensorEditGroupsViewBinding((RelativeLayout) rootView, addRowLayout, btlAddGroup,
                    dashboardLayout, groupBusyLayout, groupContent, groupLayout, imgTopSymbol, swbDashboard,
                    txtDashboardTitle, txtGroupTitle, txtGroupsNotAvailable, webContainerLayout);
        }
        // Turns the numeric id into its resource name for a readable message; the exception thrown
        // is a NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
