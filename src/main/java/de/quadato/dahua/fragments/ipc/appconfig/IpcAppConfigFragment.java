/*
 * Runs the IP-camera app settings screen. It has two pages in a pager: a menu list whose entries
 * can be reordered by drag and drop, and switches for portrait lock, keep-screen-on and the modal
 * player. Edits go to a cloned MenuConfig and to switch states, and they are compared against the
 * active settings to detect unsaved changes. The back key, the title-bar back and save buttons,
 * and the dialog's confirm, decline and cancel actions all pass through a shared save dialog. The
 * _leaveAfterSave flag decides whether the screen is left afterwards. The nested listener classes
 * are created in onViewCreated and disposed in onDestroyView.
 */
package de.quadato.dahua.fragments.ipc.appconfig;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.LupusFragment;
import de.quadato.common.ModalService;
import de.quadato.common.Strings;
import de.quadato.common.dragdrop.FeedbackListener;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.settings.MenuConfig;
import de.quadato.common.types.profile.settings.MenuEntry;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.IPCAppConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.gridlayout.CellView;
import de.quadato.common.views.gridlayout.Grid;
import de.quadato.common.views.gridlayout.GridLayout;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;

import org.greenrobot.eventbus.EventBus;

public class IpcAppConfigFragment extends LupusFragment implements Grid.OnCellPositionsChanged
{
    /**
     * True when the save dialog was opened by a back action, so that confirming or declining also
     * leaves the screen. Cancelling resets it.
     */
    private boolean _leaveAfterSave;
    @Nullable private CommonDialogView _dialogView;
    @Nullable private LinearButtonLayout _nextButtonLayout;
    @Nullable private LinearButtonLayout _prevButtonLayout;
    /**
     * Active app config, loaded in onCreate. Switch states are compared against it and written
     * into it on save.
     */
    private IPCAppConfig _appConfig;
    private SwitchButton _modalPlayerSwitch;
    private SwitchButton _keepScreenOnSwitch;
    private TextView _subtitleView;
    /**
     * Working copy of the active menu config. Grid swaps change only this copy until save copies
     * its order back.
     */
    private MenuConfig _menuConfig;
    /**
     * Subtitles indexed by pager page. Index 0 is shown first, and the page-change listener reads
     * this array by the new page index.
     */
    private String[] _titles;
    private SwitchButton _lockPortraitSwitch;
    private StaticViewPager _viewPager;
    private ChangeSettingsPageClickListener _settingsPageClickListener;
    private ListFeedbackListener _feedbackListener;
    private ModalPlayerCheckedChangedListener _modalPlayerListener;
    private SaveClickListener _saveListener;
    private TitleBarClickListener _titleBarListener;

    public IpcAppConfigFragment()
    {
        _leaveAfterSave = false;
        this.setAllowStateLoss(false);
    }

    @NonNull
    public static IpcAppConfigFragment newInstance() {
        return new IpcAppConfigFragment();
    }


    @Override
    @Nullable
    @SuppressLint("InflateParams")
    public View onCreateView(@NonNull LayoutInflater pInflater, @Nullable ViewGroup pContainer, @Nullable Bundle pSavedInstanceState)
    {
        // Inflated without a parent and not attached, because the fragment framework adds the
        // returned view itself.
        return pInflater.inflate(R.layout.ipc_appconfig_screen, null, false);
    }

    @NonNull
    private View createMenuItemView(@NonNull MenuEntry pMenuEntry)
    {
        @NonNull final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Builds one list row showing the entry's name and icon. The null checks let a layout that
        // lacks either view still produce a row.
        final View view = inflater.inflate(R.layout.list_row_ipc_menu_item, null, false);
        if (view != null)
        {
            view.setTag(pMenuEntry);
            @Nullable final TextView textView = view.findViewById(R.id.txtMenuName);
            if (textView != null)
            {
                textView.setText(pMenuEntry.getName());
            }

            @Nullable final ImageView imageView = view.findViewById(R.id.imgMenuIcon);
            if (imageView != null)
            {
                imageView.setImageResource(pMenuEntry.getIconId());
            }
        }

        return view;
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, @Nullable Intent pData)
    {
        // 1154 is the request code of the overlay permission dialog
        if (pRequestCode == 1154)
        {
            // The permission state is read at once and applied later through a posted runnable.
            // The switch then shows whether overlay access was actually granted, and the toast
            // appears only when it was.
            final boolean granted = ModalService.HasPermission();
            postSafe(new WeakRunnable<IpcAppConfigFragment>(this)
            {
                @Override
                public void run(@NonNull IpcAppConfigFragment pTarget)
                {
                    if (pTarget._modalPlayerSwitch != null)
                    {
                        pTarget._modalPlayerSwitch.setCheckedSilently(granted);
                        if (granted) EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.access_granted)));
                    }
                }
            });
        }
    }

    @Override
    public boolean onBackKeyPressed()
    {
        // While changes are pending the key press is always consumed, so the screen is not left
        // even when there is no dialog view to ask the user.
        if (hasUnsavedChanges())
        {
            if (_dialogView != null)
            {
                _leaveAfterSave = true;
                _dialogView.showSaveDialog();
            }
            return true;
        }
        else
        {
            return super.onBackKeyPressed();
        }
    }

    @Override
    public void onCellsSwapped(@NonNull Grid pGrid, int pOldIndex, int pNewIndex)
    {
        // Mirrors a grid reorder into the working copy. Dragging row 0 onto row 2 calls swap(0,
        // 2).
        if (_menuConfig != null)
        {
            _menuConfig.swap(pOldIndex, pNewIndex);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);
        // Assumes the active app config is an IPCAppConfig. The cast fails for any other type.
        _appConfig = (IPCAppConfig) SettingsManager.GetActiveAppConfig();
    }

    @Override
    public void onDestroyView()
    {
        // Each listener is disposed and its field cleared, so callbacks no longer reach the
        // fragment once its views are gone. onViewCreated creates new ones.
        if (_modalPlayerListener != null)
        {
            _modalPlayerListener.dispose();
            _modalPlayerListener = null;
        }

        if (_settingsPageClickListener != null)
        {
            _settingsPageClickListener.dispose();
            _settingsPageClickListener = null;
        }


        if (_feedbackListener != null)
        {
            _feedbackListener.dispose();
            _feedbackListener = null;
        }

        if (_saveListener != null)
        {
            _saveListener.dispose();
            _saveListener = null;
        }

        if (_titleBarListener != null)
        {
            _titleBarListener.dispose();
            _titleBarListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull final View pRootView, @Nullable Bundle pSavedInstanceState)
    {
        super.onViewCreated(pRootView, pSavedInstanceState);
        _titles = new String[] { Strings.Get(R.string.ipc_app_menu), Strings.Get(R.string.ipc_app_settings) };
        TitleBarView titleBar = findViewById(R.id.titleBar);
        _dialogView = findViewById(R.id.cdvDialog);
        if (_dialogView != null)
        {
            _saveListener = new SaveClickListener(this);
            _dialogView.setSaveListener(_saveListener);
        }

        if (this.isMobile())
        {
            // On mobile the portrait-lock row is only hidden. If its switch is still found later,
            // its value is still loaded and saved.
            final View viewLockPotrait = findViewById(R.id.lockPortraitLayout);
            if (viewLockPotrait != null) viewLockPotrait.setVisibility(View.GONE);
        }

        if (titleBar != null)
        {
            _titleBarListener = new TitleBarClickListener(this);
            titleBar.setTitlebarCallback(_titleBarListener);
        }

        _settingsPageClickListener = new ChangeSettingsPageClickListener(this);
        _viewPager = findViewById(R.id.svpAppConfig);
        // Swiping is off so pages change only through the prev and next buttons, which also update
        // the subtitle and the button states.
        if (_viewPager != null) _viewPager.setSwipeable(false);
        _subtitleView = findViewById(R.id.subtitle);
        if (_subtitleView != null) _subtitleView.setText(_titles[0]);
        _prevButtonLayout = findViewById(R.id.btlPrevView);
        if (_prevButtonLayout != null) _prevButtonLayout.setOnClickListener(_settingsPageClickListener);
        _nextButtonLayout = findViewById(R.id.btlNextView);
        if (_nextButtonLayout != null) _nextButtonLayout.setOnClickListener(_settingsPageClickListener);
        try
        {
            // Cloned so that drag edits leave the active config untouched until save. If this
            // fails, the activity restarts and setup stops here, leaving the list and the switches
            // unbound.
            _menuConfig = (MenuConfig) SettingsManager.GetActiveMenuConfig().clone();
        }
        catch (@NonNull RuntimeException e)
        {
            MiscUtil.RestartActivity(this.getActivity());
            return;
        }

        MiscUtil.UpdateVisibility(this.findViewById(R.id.modal_layout), true);

        final GridLayout menuList = findViewById(R.id.menuList);
        if (menuList != null && _menuConfig != null)
        {
            // One column with one row per menu entry, so row i holds entry i.
            menuList.setCellMargins(ViewUtil.DpToPx(getContext(), 1.5f));
            menuList.setNumColumns(1);
            menuList.setNumRows(_menuConfig.size());
            _feedbackListener = new ListFeedbackListener();
            menuList.setCustomFeedbackListener(_feedbackListener);
            // The feedback listener starts drags through the grid's own drag-drop manager, so it
            // must receive that manager before drag-drop is enabled.
            _feedbackListener.setDragDropManager(menuList.getDragDropManager());
            menuList.setDragDropEnabled(true);
            menuList.setOnCellPositionsChangedListener(this);

            // A null entry is skipped but its row index is still used, so that row stays empty.
            for (int i = 0; i < _menuConfig.size(); ++i)
            {
                final MenuEntry entry = _menuConfig.get(i);
                if (entry != null) {
                    View view = this.createMenuItemView(entry);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.LayoutParams.MATCH_PARENT, GridLayout.LayoutParams.MATCH_PARENT, 0, i);
                    menuList.addView(view, params);
                }
            }
        }

        if (_appConfig != null)
        {
            _lockPortraitSwitch = findViewById(R.id.swiLockPortrait);
            if (_lockPortraitSwitch != null)
            {
                _lockPortraitSwitch.setCheckedSilently(_appConfig.getLockPortrait());
            }

            _keepScreenOnSwitch = findViewById(R.id.swiKeepScreenOn);
            if (_keepScreenOnSwitch != null)
            {
                _keepScreenOnSwitch.setCheckedSilently(_appConfig.getKeepScreenOn());
            }

            _modalPlayerSwitch = findViewById(R.id.swiUseModalPlayer);
            if (_modalPlayerSwitch != null)
            {
                _modalPlayerSwitch.setCheckedSilently(_appConfig.getUseModalPlayer());
                _modalPlayerListener = new ModalPlayerCheckedChangedListener(this);
                _modalPlayerSwitch.setOnCheckedChangeListener(_modalPlayerListener);
            }
        }

        // Runs after every row and switch has been added, so the generated ids cover the whole
        // tree.
        ViewUtil.AutoGenerateViewIds(pRootView);
    }

    /**
     * Menu order is checked first: a missing working copy or any difference from the active menu
     * counts as a change. After that the switches are compared one by one. If the active menu
     * cannot be read, the activity restarts and this returns false.
     */
    private boolean hasUnsavedChanges()
    {
        boolean hasUnsavedChanges = false;

        MenuConfig activeMenuConfig;
        try
        {
            activeMenuConfig = SettingsManager.GetActiveMenuConfig();
        }
        catch (@NonNull final RuntimeException exception)
        {
            MiscUtil.RestartActivity(this.getActivity());
            return false;
        }
        if (_menuConfig == null || !_menuConfig.equals(activeMenuConfig))
        {
            return true;
        }
        else if (_appConfig != null)
        {
            if (_lockPortraitSwitch != null && _appConfig.getLockPortrait() != _lockPortraitSwitch.isChecked())
            {
                hasUnsavedChanges = true;
            }
            else if (_keepScreenOnSwitch != null && _appConfig.getKeepScreenOn() != _keepScreenOnSwitch.isChecked())
            {
                hasUnsavedChanges = true;
            }
            else if (_modalPlayerSwitch != null && _appConfig.getUseModalPlayer() != _modalPlayerSwitch.isChecked())
            {
                hasUnsavedChanges = true;
            }

            return hasUnsavedChanges;
        }
        else
        {
            return hasUnsavedChanges;
        }
    }

    private void save()
    {
        if (_appConfig != null)
        {
            if (_lockPortraitSwitch != null)
            {
                _appConfig.setLockPortrait(_lockPortraitSwitch.isChecked());
                // Applies the new orientation lock to the screen immediately, not just to the
                // stored config.
                this.setForcePortrait(_appConfig.getLockPortrait());
            }

            if (_keepScreenOnSwitch != null)
            {
                _appConfig.setKeepScreenOn(_keepScreenOnSwitch.isChecked());
            }

            if (_modalPlayerSwitch != null)
            {
                _appConfig.setUseModalPlayer(_modalPlayerSwitch.isChecked());
            }


            // The app config is saved before the menu. If the menu part then fails, the switch
            // values stay saved and the activity restarts.
            _appConfig.save();
        }

        try
        {
            if (_menuConfig != null)
            {
                // Copies the working order into the active config instead of replacing that
                // object, then saves it. The active config is saved even when there is no working
                // copy.
                SettingsManager.GetActiveMenuConfig().setOrderOf(_menuConfig);
            }
            SettingsManager.GetActiveMenuConfig().save();
        }
        catch (RuntimeException e)
        {
            MiscUtil.RestartActivity(this.getActivity());
        }
    }

    public static class ListFeedbackListener extends FeedbackListener.SimpleFeedbackListener
    {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(@NonNull View pView, @NonNull MotionEvent pEvent)
        {
            // A drag starts only on a single-finger touch-down that the base class did not
            // consume, on a cell that allows dragging, and inside the drag thumb's bounds. With
            // the thumb at x=300 and 40 px wide, touches from x=300 to x=340 qualify.
            if (!super.onTouch(pView, pEvent) && pEvent.getAction() == MotionEvent.ACTION_DOWN && pEvent.getPointerCount() == 1 && pView instanceof CellView)
            {
                final CellView cell = (CellView)pView;
                if (cell.evaluateAllowDragDropPredicate())
                {
                    final View thumbView = cell.findViewById(R.id.imgDragThumb);
                    if (thumbView != null)
                    {
                        final Point point = ViewUtil.GetRelativePosition(cell, thumbView);
                        if (point != null && pEvent.getX() >= (float)point.x && pEvent.getX() <= (float)(point.x + thumbView.getWidth()) && pEvent.getY() >= (float)point.y && pEvent.getY() <= (float)(point.y + thumbView.getHeight()))
                        {
                            // Returning true consumes the touch so the drag manager receives the
                            // rest of the gesture.
                            this.startDrag(pView);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    public static class ModalPlayerCheckedChangedListener extends DisposableCallback<IpcAppConfigFragment> implements SwitchButton.OnCheckedChangeListener
    {
        public ModalPlayerCheckedChangedListener(IpcAppConfigFragment pFragment) { super(pFragment); }

        @Override
        public void onCheckedChanged(SwitchButton pButtonView, boolean pIsChecked)
        {
            @Nullable IpcAppConfigFragment fragment = this.getReference();
            // Turning the switch on without overlay permission opens the permission request. If
            // the request could not be started, the switch goes back to off. Otherwise it stays on
            // until onActivityResult sets the real state.
            if (fragment != null && pIsChecked && !ModalService.HasPermission() && !AppPermissions.RequestOverlayPermissionWithDialog(fragment, R.string.permission_draw_overlay, 1154))
            {
                pButtonView.setCheckedSilently(false);
            }
        }
    }

    public static class ChangeSettingsPageClickListener extends WeakOnClickListener<IpcAppConfigFragment>
    {
        public ChangeSettingsPageClickListener(IpcAppConfigFragment pFragment) { super(pFragment); }

        @Override
        public void onClick(@NonNull View pView, @Nullable IpcAppConfigFragment pFragment)
        {
            if (pFragment != null && pFragment._viewPager != null)
            {
                int index = 0;

                final int currentItem = pFragment._viewPager.getCurrentItem();
                // Index of the last page, taken from the child count. Two pages give 1.
                final int countItems = pFragment._viewPager.getChildCount() - 1;
                if (pView.getId() == R.id.btlPrevView)
                {
                    if (currentItem > 0)
                    {
                        index = currentItem - 1;
                        pFragment._viewPager.setCurrentItem(index);
                    }
                }
                else if (pView.getId() == R.id.btlNextView)
                {
                    if (currentItem < countItems)
                    {
                        index = currentItem + 1;
                        pFragment._viewPager.setCurrentItem(index);
                    }
                }

                if (pFragment._subtitleView != null)
                {
                    pFragment._subtitleView.setText(pFragment._titles[index]);
                }

                // The prev button is enabled only after the first page and the next button only
                // before the last, so clicks at the edges are normally unavailable.
                if (pFragment._prevButtonLayout != null)
                {
                    pFragment._prevButtonLayout.setEnabled(index > 0);
                }

                if (pFragment._nextButtonLayout != null && pFragment._viewPager != null)
                {
                    pFragment._nextButtonLayout.setEnabled(index < pFragment._viewPager.getChildCount() - 1);
                }
            }
        }
    }

    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<IpcAppConfigFragment>
    {
        public TitleBarClickListener(IpcAppConfigFragment pFragment) { super(pFragment); }

        @Override
        public void onBackClick(@NonNull View pView, @Nullable IpcAppConfigFragment pFragment)
        {
            if (pFragment != null)
            {
                // Behaves like the back key, except that without a dialog view it navigates back
                // directly instead of staying.
                if (pFragment.hasUnsavedChanges() && pFragment._dialogView != null)
                {
                    pFragment._leaveAfterSave = true;
                    pFragment._dialogView.showSaveDialog();
                }
                else
                {
                    pFragment.invokeAction("GoBackwards");
                }
            }
        }

        @Override
        public void onSaveClick(@NonNull View pView, @Nullable IpcAppConfigFragment pFragment)
        {
            if (pFragment != null && pFragment._dialogView != null)
            {
                // Opens the dialog without setting _leaveAfterSave, so confirming saves and keeps
                // the user on this screen.
                pFragment._dialogView.showSaveDialog();
            }
        }
    }

    public static class SaveClickListener extends WeakCommonDialogSaveListener<IpcAppConfigFragment>
    {

        public SaveClickListener(IpcAppConfigFragment pFragment) { super(pFragment); }

        @Override
        public void cancelSave(@NonNull CommonDialogView pView, @Nullable IpcAppConfigFragment pFragment, @NonNull CommonDialogView.SavePurpose pSavePurpose)
        {
            // Cleared so that a later save from the title bar does not unexpectedly leave the
            // screen.
            if (pFragment != null) pFragment._leaveAfterSave = false;
            super.cancelSave(pView, pFragment, pSavePurpose);
        }

        @Override
        public void confirmSave(@NonNull CommonDialogView pView, @Nullable IpcAppConfigFragment pFragment, @NonNull CommonDialogView.SavePurpose pSavePurpose)
        {
            if (pFragment != null) {
                pFragment.save();
                // Either leaves, or re-clones the menu config so that the working copy matches
                // what was just saved and hasUnsavedChanges reports no menu change.
                if (pFragment._leaveAfterSave) {
                    pFragment.invokeAction("GoBackwards");
                } else {
                    try {
                        pFragment._menuConfig = (MenuConfig) SettingsManager.GetActiveMenuConfig().clone();
                    } catch (RuntimeException e) {
                        MiscUtil.RestartActivity(pFragment.getActivity());
                    }
                }
            }
            pView.hideSaveDialog();
        }

        @Override
        public void declineSave(@NonNull CommonDialogView pView, @Nullable IpcAppConfigFragment pFragment, @NonNull CommonDialogView.SavePurpose pSavePurpose)
        {
            // Declining after a back action leaves without saving. Declining after a save click
            // only closes the dialog and keeps the edits on screen.
            if (pFragment != null && pFragment._leaveAfterSave) {
                pFragment.invokeAction("GoBackwards");
            }
            pView.hideSaveDialog();
        }
    }
}
