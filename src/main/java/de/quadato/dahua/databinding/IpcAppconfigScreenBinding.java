/*
 * Connects the views of the ipc_appconfig_screen layout to typed final fields, so callers can use
 * them without repeated ID lookups. The inflate methods parse the layout, attach it to a parent if
 * asked, and pass the resulting root to bind. bind looks up each required child by ID and hands
 * them all to the constructor, which only stores them. The first lookup that returns null ends the
 * process with a NullPointerException naming that resource. The root of the layout must be a
 * RelativeLayout, because bind casts it to one.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.gridlayout.GridLayout;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;

/**
 * Every field is final and set once in the constructor, so a binding stays tied to the one view
 * tree it was built from; a new inflation needs a new binding.
 */
public final class IpcAppconfigScreenBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final LinearButtonLayout btlNextView;

    @NonNull
    public final LinearButtonLayout btlPrevView;

    @NonNull
    public final CommonDialogView cdvDialog;

    @NonNull
    public final RelativeLayout generalOptionsLayout;

    @NonNull
    public final CustomImageView imgAppConfigTopSymbol;

    @NonNull
    public final LinearLayout lockPortraitLayout;

    @NonNull
    public final GridLayout menuList;

    @NonNull
    public final LinearLayout modalLayout;

    @NonNull
    public final ScrollView scvAppSettingsMenu;

    @NonNull
    public final CustomTextView subtitle;

    @NonNull
    public final LinearLayout subtitleLayout;

    @NonNull
    public final StaticViewPager svpAppConfig;

    @NonNull
    public final SwitchButton swiKeepScreenOn;

    @NonNull
    public final SwitchButton swiLockPortrait;

    @NonNull
    public final SwitchButton swiUseModalPlayer;

    @NonNull
    public final TitleBarView titleBar;

    public IpcAppconfigScreenBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearButtonLayout btlNextView, @NonNull LinearButtonLayout btlPrevView,
            @NonNull CommonDialogView cdvDialog, @NonNull RelativeLayout generalOptionsLayout,
            @NonNull CustomImageView imgAppConfigTopSymbol,
            @NonNull LinearLayout lockPortraitLayout, @NonNull GridLayout menuList,
            @NonNull LinearLayout modalLayout, @NonNull ScrollView scvAppSettingsMenu,
            @NonNull CustomTextView subtitle, @NonNull LinearLayout subtitleLayout,
            @NonNull StaticViewPager svpAppConfig, @NonNull SwitchButton swiKeepScreenOn,
            @NonNull SwitchButton swiLockPortrait, @NonNull SwitchButton swiUseModalPlayer,
            @NonNull TitleBarView titleBar) {
        this.rootLayout = rootView;
        this.btlNextView = btlNextView;
        this.btlPrevView = btlPrevView;
        this.cdvDialog = cdvDialog;
        this.generalOptionsLayout = generalOptionsLayout;
        this.imgAppConfigTopSymbol = imgAppConfigTopSymbol;
        this.lockPortraitLayout = lockPortraitLayout;
        this.menuList = menuList;
        this.modalLayout = modalLayout;
        this.scvAppSettingsMenu = scvAppSettingsMenu;
        this.subtitle = subtitle;
        this.subtitleLayout = subtitleLayout;
        this.svpAppConfig = svpAppConfig;
        this.swiKeepScreenOn = swiKeepScreenOn;
        this.swiLockPortrait = swiLockPortrait;
        this.swiUseModalPlayer = swiUseModalPlayer;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Satisfies ViewBinding, so code that takes any binding can reach the top view without
        // knowing its concrete layout type.
        return rootLayout;
    }

    @NonNull
    public static IpcAppconfigScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and no attach, so the root comes back detached; with no parent,
        // LayoutInflater cannot build layout params from the parent for the layout's top element.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IpcAppconfigScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches directly; the parent is passed only so the inflater can build
        // matching layout params. Attaching happens as a separate step, which needs a non-null
        // parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.ipc_appconfig_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Whichever path was taken, the views are resolved by the same bind logic, so inflate
        // fails the same way bind does when a view is absent.
        return bind(root);
    }

    @NonNull
    public static IpcAppconfigScreenBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID first so a missing view can be reported by name.
        int id;
        // Any break leaves the labeled block with id still holding the failed lookup's ID. The
        // only way to complete normally is the return inside, so reaching the code after the block
        // always means a view was missing.
        missingId: {
            id = R.id.btlNextView;
            LinearButtonLayout btlNextView = ViewBindings.findChildViewById(rootView, id);
            if (btlNextView == null) {
                break missingId;
            }

            id = R.id.btlPrevView;
            LinearButtonLayout btlPrevView = ViewBindings.findChildViewById(rootView, id);
            if (btlPrevView == null) {
                break missingId;
            }

            id = R.id.cdvDialog;
            CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
            if (cdvDialog == null) {
                break missingId;
            }

            id = R.id.generalOptionsLayout;
            RelativeLayout generalOptionsLayout = ViewBindings.findChildViewById(rootView, id);
            if (generalOptionsLayout == null) {
                break missingId;
            }

            id = R.id.imgAppConfigTopSymbol;
            CustomImageView imgAppConfigTopSymbol = ViewBindings.findChildViewById(rootView, id);
            if (imgAppConfigTopSymbol == null) {
                break missingId;
            }

            id = R.id.lockPortraitLayout;
            LinearLayout lockPortraitLayout = ViewBindings.findChildViewById(rootView, id);
            if (lockPortraitLayout == null) {
                break missingId;
            }

            id = R.id.menuList;
            GridLayout menuList = ViewBindings.findChildViewById(rootView, id);
            if (menuList == null) {
                break missingId;
            }

            // This resource ID uses an underscore while the field is named modalLayout, so
            // renaming one does not rename the other.
            id = R.id.modal_layout;
            LinearLayout modalLayout = ViewBindings.findChildViewById(rootView, id);
            if (modalLayout == null) {
                break missingId;
            }

            id = R.id.scvAppSettingsMenu;
            ScrollView scvAppSettingsMenu = ViewBindings.findChildViewById(rootView, id);
            if (scvAppSettingsMenu == null) {
                break missingId;
            }

            id = R.id.subtitle;
            CustomTextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.subtitleLayout;
            LinearLayout subtitleLayout = ViewBindings.findChildViewById(rootView, id);
            if (subtitleLayout == null) {
                break missingId;
            }

            id = R.id.svpAppConfig;
            StaticViewPager svpAppConfig = ViewBindings.findChildViewById(rootView, id);
            if (svpAppConfig == null) {
                break missingId;
            }

            id = R.id.swiKeepScreenOn;
            SwitchButton swiKeepScreenOn = ViewBindings.findChildViewById(rootView, id);
            if (swiKeepScreenOn == null) {
                break missingId;
            }

            id = R.id.swiLockPortrait;
            SwitchButton swiLockPortrait = ViewBindings.findChildViewById(rootView, id);
            if (swiLockPortrait == null) {
                break missingId;
            }

            id = R.id.swiUseModalPlayer;
            SwitchButton swiUseModalPlayer = ViewBindings.findChildViewById(rootView, id);
            if (swiUseModalPlayer == null) {
                break missingId;
            }

            id = R.id.titleBar;
            TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            // The cast runs only after all sixteen lookups succeed. A root that is not a
            // RelativeLayout fails here with a ClassCastException instead of the missing-view
            // error.
            return new IpcAppconfigScreenBinding((RelativeLayout) rootView, btlNextView,
                    btlPrevView, cdvDialog, generalOptionsLayout, imgAppConfigTopSymbol,
                    lockPortraitLayout, menuList, modalLayout, scvAppSettingsMenu, subtitle,
                    subtitleLayout, svpAppConfig, swiKeepScreenOn, swiLockPortrait,
                    swiUseModalPlayer, titleBar);
        }
        // Turns the numeric ID into its readable resource name. If btlNextView were absent, id
        // would still equal R.id.btlNextView, and the message would carry that entry's full
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
