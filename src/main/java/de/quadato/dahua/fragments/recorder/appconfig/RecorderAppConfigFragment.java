/*
 * Builds a three-page settings screen for a recorder app: page one reorders menu entries by drag
 * and drop, page two reorders channels and toggles their visibility, and page three holds the
 * lock-portrait and keep-screen-on switches. onCreate fetches the active app config, and
 * onViewCreated fills each page from it and from a clone of the active menu config. The pager is
 * not swipeable, so pages change only through the previous/next buttons. hasUnsavedChanges
 * compares the edited state with the stored one, and back navigation opens a save dialog when it
 * finds a difference. The nested listeners are static and reach the fragment through the nullable
 * reference passed to each callback, using the static accessors; onDestroyView disposes them.
 */
package de.quadato.dahua.fragments.recorder.appconfig;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.dragdrop.FeedbackListener;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.profile.settings.MenuConfig;
import de.quadato.common.types.profile.settings.MenuEntry;
import de.quadato.common.types.profile.settings.RecorderChannels;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.RecorderAppConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.gridlayout.CellView;
import de.quadato.common.views.gridlayout.Grid;
import de.quadato.common.views.gridlayout.GridLayout;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.types.DahuaRecorderChannels;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * Opens a Fragment to configure App-Specific Settings from.
 */
@SuppressWarnings("unused")
public class RecorderAppConfigFragment extends LupusFragment implements Grid.OnCellPositionsChanged {
  public static final String TAG = RecorderAppConfigFragment.class.getSimpleName();

  /**
   * The active app config fetched in onCreate. It is the baseline for the switch comparisons and
   * the object that save writes into.
   */
  public RecorderAppConfig appConfig;

  public TitleBarClickListener titleBarClickListener;
  public ChangeSettingsPageClickListener changeSettingsPageListener;
  public SaveClickListener saveClickListener;
  public CommonDialogView dialogView;

  public StaticViewPager configPager;
  public SwitchButton lockPortraitSwitch;
  public SwitchButton keepScreenOnSwitch;
  public TextView subtitleView;
  public LinearButtonLayout nextButtonLayout;
  public LinearButtonLayout prevButtonLayout;
  /**
   * Channel order read from the grid by hasUnsavedChanges or save. save moves it into channelOrder
   * and then clears it.
   */
  public RecorderChannels pendingChannelOrder;
  /**
   * Channel order last loaded or saved. hasUnsavedChanges compares the grid rows against it.
   */
  public RecorderChannels channelOrder;
  /**
   * Working clone of the active menu config. Drag swaps on the menu list change only this copy
   * until save copies its order back.
   */
  public MenuConfig menuConfig;
  /**
   * True while a save dialog opened by back navigation is showing, so that confirming or declining
   * continues going back. Cancelling resets it.
   */
  public boolean goBackAfterSave;
  /**
   * One subtitle per pager page, indexed by pager position.
   */
  public String[] pageTitles;
  public MenuListFeedbackListener menuListFeedbackListener;
  public ChannelListFeedbackListener channelListFeedbackListener;

  public RecorderAppConfigFragment() {
    setAllowStateLoss(false);
  }

  /**
   * Collects the channels of the GridLayout indicated by R.id.grdChannels.
   * @return the {@link RecorderChannels} corresponding to the current state of R.id.grdChannels.
   */
  @Nullable
  public final RecorderChannels collectChannels() {
    // Returns null when the fragment has no view or the channel grid is missing.
    RecorderChannels result = null;
    final View root = getView();
    if (root != null) {
      GridLayout gridLayout = root.findViewById(R.id.grdChannels);
      if (gridLayout != null) {
        int numChannels = gridLayout.getNumRows();
        final int[] order = new int[numChannels];
        final boolean[] visibility = new boolean[numChannels];

        // Each row's tag holds the channel index set by createChannelRow, and its switch holds
        // visibility. With rows tagged 2, 0, 1 the order array is {2, 0, 1}. A row without a view
        // or switch leaves the Java defaults 0 and false in its slot.
        for (int i = 0; i < numChannels; i++) {
          // Rows sit in column 0 at row i, matching the layout params used when onViewCreated
          // added them. The cast relies on the row layout inflating to a ClipLayout.
          RelativeLayout listRow = (ClipLayout) gridLayout.getView(0, i);
          if (listRow != null) {
            Switch swiVisibility = listRow.findViewById(R.id.swiVisibility);
            if (swiVisibility != null) {
              order[i] = (int) listRow.getTag();
              visibility[i] = Switch.GetChecked(swiVisibility);
            }
          }
        }
        result = DahuaRecorderChannels.Create(order, visibility);
      }
    }
    return result;
  }

  /**
   * Inflates a row of the channel list.
   * @param index the position in the overall channel list.
   * @param isVisible whether the channel is visible.
   * @return the inflated row.
   */
  @SuppressWarnings("WrongThread")
  public final View createChannelRow(final int index, final boolean isVisible) {
    // The cast assumes the row layout's root is a ClipLayout. The tag stores the channel index so
    // collectChannels can read the order back after rows are dragged. The label is one-based, so
    // index 0 shows as channel 1.
    RelativeLayout result = (ClipLayout)View.inflate(getContext(), R.layout.list_row_recorder_channel_item, null);
    if (result != null) {
      result.setTag(index);
      MiscUtil.UpdateText(result.findViewById(R.id.txtName), Strings.Get(R.string.channel_) + (index + 1));
      MiscUtil.UpdateChecked((Checkable) result.findViewById(R.id.swiVisibility), isVisible);
    }
    return result;
  }

  @Override
  public boolean onBackKeyPressed() {
    // display a save dialog on back pressed (if there are any unsaved changes).
    if (hasUnsavedChanges()) {
      // Returning true consumes the key while the save dialog decides. goBackAfterSave makes
      // confirm or decline finish the navigation later. Without changes, the base class handles
      // the key.
      if (dialogView != null) {
        goBackAfterSave = true;
        dialogView.showSaveDialog();
      }
      return true;
    }
    else {
      return super.onBackKeyPressed();
    }
  }

  @Override
  public void onCellsSwapped(@NonNull Grid grid, int from, int to) {
    // Registered only on the menu list, so from and to are menu positions. The channel grid
    // reports no swaps here; its order is read from the rows instead.
    if (menuConfig != null) {
      menuConfig.swap(from, to);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The cast assumes the active app config is a RecorderAppConfig. onViewCreated and save depend
    // on appConfig being set here.
    appConfig = (RecorderAppConfig) SettingsManager.GetActiveAppConfig();
  }

  @SuppressLint("InflateParams")
  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflates without a parent; the fragment framework attaches the returned view itself.
    return inflater.inflate(R.layout.recorder_appconfig_screen, null, false);
  }

  @Override
  public void onDestroyView() {
    // Each listener is disposed and its field dropped so nothing created for this view outlives
    // it. A new view gets fresh listeners in onViewCreated.
    if (changeSettingsPageListener != null) {
      changeSettingsPageListener.dispose();
      changeSettingsPageListener = null;
    }
    if (menuListFeedbackListener != null) {
      menuListFeedbackListener.dispose();
      menuListFeedbackListener = null;
    }
    if (channelListFeedbackListener != null) {
      channelListFeedbackListener.dispose();
      channelListFeedbackListener = null;
    }
    if (saveClickListener != null) {
      saveClickListener.dispose();
      saveClickListener = null;
    }
    if (titleBarClickListener != null) {
      titleBarClickListener.dispose();
      titleBarClickListener = null;
    }
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The order must match the pager's pages, since ChangeSettingsPageClickListener indexes this
    // array by pager position.
    pageTitles = new String[] {
        Strings.Get(R.string.recorder_app_menu),
        Strings.Get(R.string.recorder_channels),
        Strings.Get(R.string.recorder_app_settings),
    };

    final TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
    // The save listener is kept in a field so onDestroyView can dispose it.
    if ((dialogView = (CommonDialogView) findViewById(R.id.cdvDialog)) != null) {
      dialogView.setSaveListener(saveClickListener = new SaveClickListener(this));
    }
    // On mobile the lock-portrait row is hidden, though its switch below is still loaded and
    // saved.
    if (isMobile()) {
      View lockPortraitLayout = findViewById(R.id.lockPortraitLayout);
      if (lockPortraitLayout != null) {
        lockPortraitLayout.setVisibility(View.GONE);
      }
    }

    if (titleBar != null) {
      titleBar.setTitlebarCallback(titleBarClickListener = new TitleBarClickListener(this));
    }

    // attach the event handlers to the change-setting-page buttons
    changeSettingsPageListener = new ChangeSettingsPageClickListener(this);
    configPager = (StaticViewPager) findViewById(R.id.svpAppConfig);
    if (configPager != null) {
      // Swiping is off so the subtitle and button states, which only the page listener updates,
      // stay in step with the page shown.
      configPager.setSwipeable(false);
    }
    subtitleView = (TextView) findViewById(R.id.subtitle);
    if (subtitleView != null) {
      subtitleView.setText(pageTitles[0]);
    }
    prevButtonLayout = (LinearButtonLayout) findViewById(R.id.btlPrevView);
    if (prevButtonLayout != null) {
      prevButtonLayout.setOnClickListener(changeSettingsPageListener);
    }
    nextButtonLayout = (LinearButtonLayout) findViewById(R.id.btlNextView);
    if (nextButtonLayout != null) {
      nextButtonLayout.setOnClickListener(changeSettingsPageListener);
    }

    // update the page-1 ui with menu entries
    try {
      // Edits go to a clone so that the active config stays the baseline for hasUnsavedChanges. A
      // RuntimeException from fetching or cloning restarts the activity and leaves the rest of the
      // view unset.
      menuConfig = (MenuConfig) (SettingsManager.GetActiveMenuConfig()
                                                .clone());
    } catch (RuntimeException clone) {
      MiscUtil.RestartActivity(getActivity());
      return;
    }
    GridLayout menuList;
    // Each menu entry becomes one row in a single column. The feedback listener starts drags only
    // from a row's drag thumb, and swaps are reported to onCellsSwapped.
    if (((menuList = (GridLayout) findViewById(R.id.menuList)) != null) && (menuConfig != null)) {
      menuList.setCellMargins(ViewUtil.DpToPx(getContext(), 1.5f));
      menuList.setNumColumns(1);
      menuList.setNumRows(menuConfig.size());
      menuList.setCustomFeedbackListener(menuListFeedbackListener = new MenuListFeedbackListener());
      menuListFeedbackListener.setDragDropManager(menuList.getDragDropManager());
      menuList.setDragDropEnabled(true);
      menuList.setOnCellPositionsChangedListener(this);
      for (int i = 0; i < menuConfig.size(); i++) {
        MenuEntry entry = menuConfig.get(i);

        // A null entry gets no row, which leaves that grid row empty.
        if (entry != null) {
          menuList.addView(createMenuRow(entry), new GridLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                             ViewGroup.LayoutParams.MATCH_PARENT, 0, i));
        }
      }
    }

    // update the page-2 ui with recorder channels
    if (appConfig != null) {
      // Grid row i shows channel channelOrder.get(i) with its visibility, so a stored order {1, 0}
      // puts channel 2 above channel 1.
      channelOrder = appConfig.getChannelOrder();
      GridLayout channelsGrid = (GridLayout) findViewById(R.id.grdChannels);
      if (channelsGrid != null) {
        channelsGrid.setCellMargins(ViewUtil.DpToPx(getContext(), 1.5f));
        channelsGrid.setNumColumns(1);
        channelsGrid.setNumRows(channelOrder.size());
        for (int i = 0; i < channelOrder.size(); i++) {
          channelsGrid.addView(createChannelRow(channelOrder.get(i), channelOrder.isVisible(i)),
                               new GridLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                           ViewGroup.LayoutParams.MATCH_PARENT, 0, i));
        }
        // No positions listener is set on this grid. Channel changes are found later by reading
        // the rows in collectChannels.
        channelsGrid.setCustomFeedbackListener(channelListFeedbackListener = new ChannelListFeedbackListener());
        channelListFeedbackListener.setDragDropManager(channelsGrid.getDragDropManager());
        channelsGrid.setDragDropEnabled(true);
      }

      // update the page-3 ui with the app config
      lockPortraitSwitch = (SwitchButton) findViewById(R.id.swiLockPortrait);
      // Loads the stored values so the switches start equal to appConfig, and hasUnsavedChanges
      // reports nothing until the user toggles one.
      if (lockPortraitSwitch != null) {
        lockPortraitSwitch.setCheckedSilently(appConfig.getLockPortrait());
      }

      keepScreenOnSwitch = (SwitchButton) findViewById(R.id.swiKeepScreenOn);
      if (keepScreenOnSwitch != null) {
        keepScreenOnSwitch.setCheckedSilently(appConfig.getKeepScreenOn());
      }
    }
    ViewUtil.AutoGenerateViewIds(view);
  }

  /**
   * Inflates a MenuEntry.
   * @param menuEntry the MenuEntry to inflate.
   * @return A View that represents the MenuEntry.
   */
  public final View createMenuRow(MenuEntry menuEntry) {
    // The tag keeps the MenuEntry with its row.
    View result = LayoutInflater.from(getContext()).inflate(R.layout.list_row_recorder_menu_item, null, false);
    if (result != null) {
      result.setTag(menuEntry);
      TextView txtMenuName = result.findViewById(R.id.txtMenuName);
      if (txtMenuName != null) {
        txtMenuName.setText(menuEntry.getName());
      }
      ImageView imgMenuIcon = result.findViewById(R.id.imgMenuIcon);
      if (imgMenuIcon != null) {
        imgMenuIcon.setImageResource(menuEntry.getIconId());
      }
    }
    return result;
  }

  /**
   * Checks for unsaved changes on the fragment UI.
   * @return whether there are unsaved changes or not.
   */
  public final boolean hasUnsavedChanges() {
    // Checks run in order and return at the first change found.
    MenuConfig current;
    // If fetching the active menu config fails, the activity is restarted and no changes are
    // reported.
    try {
      current = SettingsManager.GetActiveMenuConfig();
    } catch (RuntimeException ex) {
      MiscUtil.RestartActivity(getActivity());
      return false;
    }
    // A null menuConfig counts as a change, as does any menu config that differs from the active
    // one by equals.
    if (!(menuConfig != null && menuConfig.equals(current))) {
      // the menu order has changed.
      return true;
    }
    if (appConfig != null) {
      if (lockPortraitSwitch != null && appConfig.getLockPortrait() != lockPortraitSwitch.isChecked()) {
        return true;
      }
      if (keepScreenOnSwitch != null && appConfig.getKeepScreenOn() != keepScreenOnSwitch.isChecked()) {
        return true;
      }
    }
    // lastly, check the channels config
    if (channelOrder != null) {
      // As a side effect, the collected order is kept in pendingChannelOrder; save later replaces
      // it with a fresh read.
      pendingChannelOrder = collectChannels();
      return !Objects.equals(pendingChannelOrder, channelOrder);
    }
    return false;
  }

  /**
   * Saves the current state of the fragment.
   */
  public final void save() {
    // Writes the switches and channel order into appConfig and saves it, then copies the menu
    // order into the active menu config and saves that.
    if (appConfig != null) {
      if (lockPortraitSwitch != null) {
        appConfig.setLockPortrait(lockPortraitSwitch.isChecked());
        // Applies the new portrait lock to the screen immediately.
        setForcePortrait(appConfig.getLockPortrait());
      }
      if (keepScreenOnSwitch != null) {
        appConfig.setKeepScreenOn(keepScreenOnSwitch.isChecked());
      }
      if (channelOrder != null) {
        // the grid as it stands: hasUnsavedChanges stops at the first change it finds
        pendingChannelOrder = collectChannels();
      }
      if (pendingChannelOrder != null) {
        // After this, channelOrder matches the grid, so a following hasUnsavedChanges finds no
        // channel change.
        appConfig.setChannelOrder(channelOrder = pendingChannelOrder);
        pendingChannelOrder = null;
      }
      appConfig.save();
    }
    try {

      if (menuConfig != null) {
        // setOrderOf takes the order from the edited clone. The active config is saved even when
        // menuConfig is null, and a RuntimeException here restarts the activity.
        SettingsManager.GetActiveMenuConfig().setOrderOf(menuConfig);
      }
      SettingsManager.GetActiveMenuConfig().save();
    } catch (RuntimeException ex) {
      MiscUtil.RestartActivity(getActivity());
    }
  }

  /**
   * These static accessors let the static nested listeners read and change fragment state through
   * the reference their callbacks receive.
   */
  public static CommonDialogView getDialogView(RecorderAppConfigFragment fragment) {
    return fragment.dialogView;
  }

  public static boolean isGoBackAfterSave(RecorderAppConfigFragment fragment) {
    return fragment.goBackAfterSave;
  }

  public static LinearButtonLayout getNextButtonLayout(RecorderAppConfigFragment fragment) {
    return fragment.nextButtonLayout;
  }

  public static LinearButtonLayout getPrevButtonLayout(RecorderAppConfigFragment fragment) {
    return fragment.prevButtonLayout;
  }

  public static String[] getPageTitles(RecorderAppConfigFragment fragment) {
    return fragment.pageTitles;
  }

  public static StaticViewPager getConfigPager(RecorderAppConfigFragment fragment) {
    return fragment.configPager;
  }

  public static TextView getSubtitleView(RecorderAppConfigFragment fragment) {
    return fragment.subtitleView;
  }

  public static void setGoBackAfterSave(RecorderAppConfigFragment fragment, boolean goBackAfterSave) {
    fragment.goBackAfterSave = goBackAfterSave;
  }

  public static void setMenuConfig(RecorderAppConfigFragment fragment, MenuConfig menuConfig) {
    fragment.menuConfig = menuConfig;
  }

  public static boolean checkUnsavedChanges(RecorderAppConfigFragment fragment) {
    return fragment.hasUnsavedChanges();
  }

  public static void saveFragment(RecorderAppConfigFragment fragment) {
    fragment.save();
  }

  /**
   * Handles the title bar's back and save buttons. A null reference means the fragment is no
   * longer available, so back just posts the navigation event.
   */
  public static class TitleBarClickListener extends WeakOnTitlebarClickListener<RecorderAppConfigFragment> {
    public TitleBarClickListener(RecorderAppConfigFragment value) {
      super(value);
    }

    @Override
    public void onBackClick(@NonNull View view, @Nullable RecorderAppConfigFragment reference) {
      // With unsaved changes and a dialog view, back opens the save dialog and defers navigation.
      // Otherwise a GoBackwards event is posted on the default EventBus.
      if (reference != null && checkUnsavedChanges(reference) && getDialogView(reference) != null) {
        setGoBackAfterSave(reference, true);
        getDialogView(reference).showSaveDialog();
      }
      else {
        EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
      }
    }

    @Override
    public void onSaveClick(@NonNull View view, @Nullable RecorderAppConfigFragment reference) {
      // Saving from the title bar leaves goBackAfterSave as it is, so confirming keeps the user on
      // this screen unless back had already set the flag.
      if (reference != null && getDialogView(reference) != null) {
        getDialogView(reference).showSaveDialog();
      }
    }
  }

  public static class ChangeSettingsPageClickListener extends WeakOnClickListener<RecorderAppConfigFragment> {
    public ChangeSettingsPageClickListener(RecorderAppConfigFragment value) {
      super(value);
    }

    @Override
    public void onClick(@NonNull View view, @Nullable RecorderAppConfigFragment reference) {
      if (reference != null && getConfigPager(reference) != null) {
        int newPosition;
        // maxPosition is the last page index, for example 2 when the pager has three child pages.
        // Prev stops at 0 and next stops at maxPosition.
        int configPosition = getConfigPager(reference).getCurrentItem();
        int maxPosition = getConfigPager(reference).getChildCount() - 1;
        if (view.getId() == R.id.btlPrevView) {
          // don't move before the first page.
          if (configPosition > 0) {
            newPosition = configPosition - 1;
            getConfigPager(reference).setCurrentItem(newPosition);
          }
          else {
            newPosition = 0;
          }
        }
        // don't move past the last page.
        else if (view.getId() == R.id.btlNextView && configPosition < maxPosition) {
          newPosition = configPosition + 1;
          getConfigPager(reference).setCurrentItem(newPosition);
        }
        else {
          newPosition = 0;
        }
        // update the application-interface
        if (getSubtitleView(reference) != null) {
          // Example: next from page 1 gives newPosition 2. The subtitle shows the third title,
          // prev is enabled, and next is disabled because 2 is not below 2.
          getSubtitleView(reference).setText(getPageTitles(reference)[newPosition]);
        }
        if (getPrevButtonLayout(reference) != null) {
          getPrevButtonLayout(reference).setEnabled(newPosition > 0);
        }
        if (getNextButtonLayout(reference) != null && getConfigPager(reference) != null) {
          getNextButtonLayout(reference).setEnabled(newPosition < getConfigPager(reference).getChildCount() - 1);
        }
      }
    }
  }

  /**
   * Starts a drag only when the base listener did not consume the touch, the touch is a
   * single-finger press on a CellView whose drag predicate allows it, and the press falls inside
   * the row's drag thumb. Any other touch returns false.
   */
  public static class ChannelListFeedbackListener extends FeedbackListener.SimpleFeedbackListener {
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(@NonNull View v, @NonNull MotionEvent e) {
      if (!super.onTouch(v, e) && e.getAction() == MotionEvent.ACTION_DOWN && e.getPointerCount() == 1 && v instanceof CellView) {
        CellView parent = (CellView) v;
        if (parent.evaluateAllowDragDropPredicate()) {
          View dragThumb = parent.findViewById(R.id.imgDragThumb);
          if (dragThumb != null) {
            // relPos is the thumb's offset within the cell. The event coordinates are relative to
            // the cell too, so they are compared directly with the thumb's rectangle.
            Point relPos = ViewUtil.GetRelativePosition(parent, dragThumb);
            if (relPos != null && e.getX() >= relPos.x && e.getX() <= (relPos.x + dragThumb.getWidth()) &&
                e.getY() >= relPos.y && e.getY() <= (relPos.y + dragThumb.getHeight())) {
              startDrag(v);
              return true;
            }
          }
        }
      }
      return false;
    }
  }

  /**
   * Applies the same drag-thumb rule as ChannelListFeedbackListener to the menu rows.
   */
  public static class MenuListFeedbackListener extends FeedbackListener.SimpleFeedbackListener {
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(@NonNull View v, @NonNull MotionEvent e) {
      if (!super.onTouch(v, e) && e.getAction() == MotionEvent.ACTION_DOWN && e.getPointerCount() == 1 && v instanceof CellView) {
        CellView parent = (CellView) v;
        if (parent.evaluateAllowDragDropPredicate()) {
          View dragThumb = parent.findViewById(R.id.imgDragThumb);
          if (dragThumb != null) {
            Point relPos = ViewUtil.GetRelativePosition(parent, dragThumb);
            if (relPos != null && e.getX() >= relPos.x && e.getX() <= (relPos.x + dragThumb.getWidth()) &&
                e.getY() >= relPos.y && e.getY() <= (relPos.y + dragThumb.getHeight())) {
              startDrag(v);
              return true;
            }
          }
        }
      }
      return false;
    }
  }

  /**
   * Handles the three outcomes of the save dialog: cancel, confirm and decline.
   */
  public static class SaveClickListener extends WeakCommonDialogSaveListener<RecorderAppConfigFragment> {
    public SaveClickListener(RecorderAppConfigFragment reference) {
      super(reference);
    }

    @Override
    public void cancelSave(@NonNull CommonDialogView view, @Nullable RecorderAppConfigFragment reference, @NonNull CommonDialogView.SavePurpose purpose) {
      if (reference != null) {
        // Cancelling abandons the pending back navigation, so a later save from the title bar does
        // not navigate away.
        setGoBackAfterSave(reference, false);
      }
      super.cancelSave(view, reference, purpose);
    }

    @Override
    public void confirmSave(@NonNull CommonDialogView view, @Nullable RecorderAppConfigFragment reference, @NonNull CommonDialogView.SavePurpose purpose) {
      if (reference != null) {
        // After saving, either finishes the back navigation or takes a fresh clone of the
        // just-saved menu config, so further edits stay on a copy.
        saveFragment(reference);
        if (isGoBackAfterSave(reference)) {
          // continue the back navigation that opened the save dialog.
          reference.invokeAction("GoBackwards");
        }
        else {
          try {
            setMenuConfig(reference, (MenuConfig) SettingsManager.GetActiveMenuConfig().clone());
          } catch (RuntimeException ex) {
            MiscUtil.RestartActivity(reference.getActivity());
          }
        }
      }
      // The dialog is hidden even when the fragment reference is null.
      view.hideSaveDialog();
    }

    @Override
    public void declineSave(@NonNull CommonDialogView view, @Nullable RecorderAppConfigFragment reference, @NonNull CommonDialogView.SavePurpose purpose) {
      // Declining leaves the edited views as they are and only continues the back navigation when
      // back opened the dialog.
      if (reference != null && isGoBackAfterSave(reference)) {
        // continue the back navigation that opened the save dialog.
        reference.invokeAction("GoBackwards");
      }
      view.hideSaveDialog();
    }
  }

  public static RecorderAppConfigFragment newInstance() {
    // Takes no arguments; the fragment's state comes from SettingsManager in onCreate.
    return new RecorderAppConfigFragment();
  }
}
