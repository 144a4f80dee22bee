/*
 * Shows the sensor list with a collapsible sort-mode panel and, outside mobile mode, a detail pane
 * that hosts an edit or status child fragment obtained from ModuleLoader. Row clicks arrive
 * through RowListener, which either invokes a navigation action (mobile) or swaps the child in
 * frmDetailsContent, first letting a child with unsaved changes dispatch its save instead. The
 * detailFragment field is the shared state: row clicks and onStart's DETAIL_PARAMETER handling set
 * it, the title bar, back handling and configuration changes read it, and closeDetail clears it.
 * Listeners are created in onViewCreated and disposed in onDestroyView, and a background task
 * polls SensorDataProvider until it is ready, then marks fragmentData ready on the main thread.
 */
package de.quadato.lupusec.fragments.xt.sensors;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.ModuleLoader;
import de.quadato.common.Strings;
import de.quadato.common.TransientSettings;
import de.quadato.common.core.json.WeakOnGetListener;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.ParametrizedWeakRunnable;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.threading.weak.view.WeakOnTouchClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.SensorSortMode;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.XTAppConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.databinding.SensorsScreenBinding;

import org.greenrobot.eventbus.EventBus;

/**
 * Implementing the interception listener lets intercept() take "GotoSensorEdit" and
 * "GotoSensorStatus" requests and show them in the detail pane instead of navigating away.
 */
public class SensorsFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener {
    public SensorsScreenBinding binding;
    public XTAppConfig appConfig;
    /**
     * Set inside the finally blocks of expandFilter and collapseFilter, so toggleFilter still sees
     * the intended state even if a view update throws.
     */
    public boolean filterExpanded;
    /**
     * Bound to the layout in onCreateView; it holds the selected sensor id and the row items, and
     * receives the row click listeners.
     */
    public final SensorsFragmentData fragmentData = new SensorsFragmentData();
    /**
     * Null means no detail pane is open; onBackKeyPressed and onConfigurationChanged branch on
     * that.
     */
    public LupusFragment detailFragment = null;
    public FilterListener filterListener;
    public FilterLayoutClickListener filterLayoutListener;
    public RowListener rowListener;
    public TitlebarClickListener titlebarListener;
    public WeakOnGetListener<SensorsFragment> jsonListener;
    /**
     * Holds "GotoSensorEdit" or "GotoSensorStatus" after onStart; any other action in the argument
     * falls back to "GotoSensorEdit".
     */
    public String detailAction;
    /**
     * Read from DETAIL_PARAMETER and cleared in onStart once the detail is opened, so it is
     * consumed a single time.
     */
    public String selectedSensorId;
    /**
     * Non-null only while readiness is still being awaited; runOnMainThread and onDestroyView set
     * it back to null.
     */
    public WaitForSensorDataProviderTask waitTask;

    public SensorsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment with empty arguments.
     *
     * @return A new instance of fragment SensorsFragment.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static SensorsFragment newInstance() {
        // The empty argument bundle means onStart finds no DETAIL_PARAMETER and falls back to the
        // edit action with no preselected sensor.
        SensorsFragment fragment = new SensorsFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Serves both row callbacks; the edit path runs immediately, while the status path is posted
     * as a runnable.
     */
    public static class RowListener extends DisposableCallback<SensorsFragment> implements SensorsFragmentData.OnEditClick, SensorsFragmentData.OnClick {
        public RowListener(@Nullable SensorsFragment reference) {
            super(reference);
        }

        @Override
        public void onEditClick(@NonNull String id) {
            // The reference can be null once the listener has been disposed, and then the click is
            // ignored.
            SensorsFragment frg = getReference();

            if (frg != null) {
                // In mobile mode the edit screen is opened as a separate action and the detail
                // pane is not touched.
                if (isMobileCheck(frg))
                    invokeEditAction(frg, "GotoSensorEdit", id);
                else {
                    // Shows the pane and applies the orientation layout before the child is
                    // replaced, so the new content lands in a visible, sized container.
                    frg.refreshDetails();
                    final FragmentManager fm = frg.getChildFragmentManager();

                    if (getDetailFragment(frg) instanceof FragmentInteraction.ChildFragment) {
                        FragmentInteraction.ChildFragment iface = (FragmentInteraction.ChildFragment) getDetailFragment(frg);

                        // When the current child has unsaved changes, the swap is skipped and
                        // dispatchSave receives the target action and sensor id instead.
                        if (iface.canSave() && iface.needsSave()) {
                            iface.dispatchSave("GotoSensorEdit", id);
                            return;
                        }
                    }

                    // ModuleLoader may return null; detailFragment is then null, no transaction
                    // runs, and the title bar buttons keep their previous state.
                    setDetailFragment(frg, (LupusFragment) ModuleLoader.RetrieveFragment("GotoSensorEdit", id));
                    if (getDetailFragment(frg) != null)
                        fm.beginTransaction().replace(R.id.frmDetailsContent, getDetailFragment(frg)).commitNow();

                    if (getDetailFragment(frg) instanceof FragmentInteraction.ChildFragment) {
                        getBinding(frg).titleBar.setSaveButtonVisible(((FragmentInteraction.ChildFragment) getDetailFragment(frg)).canSave());
                        getBinding(frg).titleBar.setDeleteButtonVisible(((FragmentInteraction.ChildFragment) getDetailFragment(frg)).canDelete());
                    }

                    // In edit mode the selected row keeps its switch enabled but its settings
                    // button is disabled while that sensor is being edited.
                    selectRowOf(frg, id, true, false);
                }
            }
        }

        @Override
        public void onStatusClick(@NonNull String id) {
            SensorsFragment frg = getReference();

            // The status handling is deferred through postSafe rather than run inside the click
            // callback.
            if (frg != null)
                frg.postSafe(createStatusRunnable(id));
        }

        /**
         * Mirrors onEditClick for the status action; the runnable receives the fragment and the id
         * as parameters and does nothing if either is null.
         */
        public final Runnable createStatusRunnable(String id) {
            return new ParametrizedWeakRunnable<SensorsFragment, String>(getReference()) {
                @Override
                public void run(@Nullable SensorsFragment frg, @Nullable String id) {
                    if (frg != null && id != null) {
                        if (isMobileState(frg))
                            invokeStatusAction(frg, "GotoSensorStatus", id);
                        else {
                            refreshDetailsOf(frg);
                            final FragmentManager fm = frg.getChildFragmentManager();

                            if (getDetailFragment(frg) instanceof FragmentInteraction.ChildFragment) {
                                FragmentInteraction.ChildFragment iface = (FragmentInteraction.ChildFragment) getDetailFragment(frg);

                                if (iface.canSave() && iface.needsSave()) {
                                    iface.dispatchSave("GotoSensorStatus", id);
                                    return;
                                }
                            }

                            setDetailFragment(frg, (LupusFragment) ModuleLoader.RetrieveFragment("GotoSensorStatus", id));
                            if (getDetailFragment(frg) != null)
                                fm.beginTransaction().replace(R.id.frmDetailsContent, getDetailFragment(frg)).commitNow();

                            if (getDetailFragment(frg) instanceof FragmentInteraction.ChildFragment) {
                                getBinding(frg).titleBar.setSaveButtonVisible(((FragmentInteraction.ChildFragment) getDetailFragment(frg)).canSave());
                                getBinding(frg).titleBar.setDeleteButtonVisible(((FragmentInteraction.ChildFragment) getDetailFragment(frg)).canDelete());
                            }

                            // The flags are reversed compared with the edit path: the row switch
                            // is disabled and the settings button stays enabled.
                            selectRowOf(frg, id, false, true);
                        }
                    }
                }
            }.getRunnable(id);
        }
    }

    /**
     * Polls SensorDataProvider.IsReady() every 250 ms on a background executor; for example, if
     * the provider becomes ready after one second, the loop sleeps about four times before
     * returning.
     */
    public static class WaitForSensorDataProviderTask extends SimpleAsyncTask<SensorsFragment, Void> {
        public WaitForSensorDataProviderTask(@NonNull SensorsFragment reference) {
            super(reference);
        }

        @Override
        public boolean runInBackground(@Nullable SensorsFragment frg, @NonNull Void... params) {
            if (frg != null) {
                while (!SensorDataProvider.IsReady() && !isCancelled())
                    SystemClock.sleep(250);

                // A cancelled task returns false even if the provider became ready during the last
                // sleep.
                return !isCancelled();
            }

            return false;
        }

        @Override
        public boolean initialize(@Nullable SensorsFragment frg) {
            return frg != null;
        }

        @Override
        public void runOnMainThread(boolean background, @Nullable SensorsFragment frg) {
            if (frg != null) {
                // Marks the bound data ready and clears the field, so onDestroyView finds no task
                // left to cancel.
                getFragmentData(frg).setReady();
                setWaitTask(frg, null);
            }
        }
    }

    /**
     * Static accessors such as this one let the static nested listener and task classes reach
     * fragment state through the reference they hold.
     */
    public static void setWaitTask(SensorsFragment frg, WaitForSensorDataProviderTask value) {
        frg.waitTask = value;
    }

    /**
     * The argument has the form "action|id"; for example "GotoSensorStatus|42" makes onStart open
     * the status detail for sensor 42.
     */
    public static SensorsFragment newInstance(String detailModuleId) {
        SensorsFragment fragment = new SensorsFragment();
        Bundle args = new Bundle();
        args.putString("DETAIL_PARAMETER", detailModuleId);
        fragment.setArguments(args);
        return fragment;
    }

    public static void refreshDetailsOf(SensorsFragment o) {
        o.refreshDetails();
    }

    /**
     * Applies the layout for the current orientation, syncs the save and delete buttons with the
     * child, and makes the detail pane visible.
     */
    public final void refreshDetails() {
        if (isLandscape()) {
            applyLandscapeLayout();
        } else {
            applyPortraitLayout();
        }

        if (detailFragment instanceof FragmentInteraction.ChildFragment) {
            binding.titleBar.setSaveButtonVisible(((FragmentInteraction.ChildFragment) detailFragment).canSave());
            binding.titleBar.setDeleteButtonVisible(((FragmentInteraction.ChildFragment) detailFragment).canDelete());
        }

        if (binding.detailsLayout.getVisibility() != View.VISIBLE) {
            binding.detailsLayout.setVisibility(View.VISIBLE);
        }
    }

    public static SensorsFragmentData getFragmentData(SensorsFragment o) {
        return o.fragmentData;
    }

    public static SensorsScreenBinding getBinding(SensorsFragment o) {
        return o.binding;
    }

    public final void applyLandscapeLayout() {
        // The pane gets a fixed width in landscape: the larger of the 381 dp and 321 dp pixel
        // conversions.
        RelativeLayout.LayoutParams lpDetailsLayout = (RelativeLayout.LayoutParams) binding.detailsLayout.getLayoutParams();
        //noinspection SuspiciousNameCombination
        lpDetailsLayout.width = Math.max(ViewUtil.DpToPx(getContext(), 381), ViewUtil.DpToPx(getContext(), 321));
        binding.detailsLayout.setLayoutParams(lpDetailsLayout);
        binding.detailsLayout.setPadding(0, 0, 0, 0);

        if (binding.titleBar.getVisibility() != View.VISIBLE) {
            binding.titleBar.setVisibility(View.VISIBLE);
        }

        // Reached through refreshDetails, isLandscape() is true here, so the right padding becomes
        // 0; the ternary only matters for direct calls.
        setSensorsLayoutRightPadding(isLandscape() ? 0 : getResources().getDimensionPixelSize(R.dimen.default_margin));

        RelativeLayout.LayoutParams lpDetailsContent = (RelativeLayout.LayoutParams) binding.frmDetailsContent.getLayoutParams();
        Context ctx = getContext();

        if (ctx != null) {
            // The negative margin pulls the detail content one default_margin to the left; without
            // a context the existing margin is left as it is.
            lpDetailsContent.leftMargin = -ctx.getResources().getDimensionPixelSize(R.dimen.default_margin);
            binding.frmDetailsContent.setLayoutParams(lpDetailsContent);
        }
    }

    /**
     * Only the right padding changes; the other three sides are read back from the view and passed
     * through unchanged.
     */
    private void setSensorsLayoutRightPadding(int right) {
        binding.sensorsLayout.setPadding(
                binding.sensorsLayout.getPaddingLeft(),
                binding.sensorsLayout.getPaddingTop(),
                right,
                binding.sensorsLayout.getPaddingBottom());
    }

    /**
     * Portrait stretches the pane to full width, hides the title bar, and resets the content's
     * left margin that landscape set to a negative value.
     */
    public final void applyPortraitLayout() {
        RelativeLayout.LayoutParams lpDetailsLayout = (RelativeLayout.LayoutParams) binding.detailsLayout.getLayoutParams();
        lpDetailsLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
        binding.detailsLayout.setLayoutParams(lpDetailsLayout);
        binding.detailsLayout.setPadding(0, 0, 0, 0);

        if (binding.titleBar.getVisibility() != View.GONE) {
            binding.titleBar.setVisibility(View.GONE);
        }

        setSensorsLayoutRightPadding(getResources().getDimensionPixelSize(R.dimen.default_margin));

        RelativeLayout.LayoutParams lpDetailsContent = (RelativeLayout.LayoutParams) binding.frmDetailsContent.getLayoutParams();
        lpDetailsContent.leftMargin = 0;
        binding.frmDetailsContent.setLayoutParams(lpDetailsContent);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In mobile mode no detail pane is used, so rotation needs no relayout here.
        if (!isMobile()) {
            if (detailFragment != null) {
                refreshDetails();

                if (detailFragment instanceof FragmentInteraction.ChildFragment) {
                    binding.titleBar.setSaveButtonVisible(((FragmentInteraction.ChildFragment) detailFragment).canSave());
                    binding.titleBar.setDeleteButtonVisible(((FragmentInteraction.ChildFragment) detailFragment).canDelete());
                }
            } else {
                // With no detail open, the save and delete buttons are hidden because there is
                // nothing to save or delete.
                binding.titleBar.setSaveButtonVisible(false);
                binding.titleBar.setDeleteButtonVisible(false);
            }
        }
    }

    public static void collapseFilterOf(SensorsFragment frg) {
        frg.collapseFilter();
    }

    @UiThread
    public final void toggleFilter() {
        if (filterExpanded) {
            collapseFilter();
        } else {
            expandFilter();
        }
    }

    @UiThread
    public final void expandFilter() {
        try {
            MiscUtil.UpdateVisibility(binding.expandedFilterTop, true);
            MiscUtil.UpdateVisibility(binding.expandedFilterBottom, true);
            // The overlay click listener set in onViewCreated collapses the filter, so tapping
            // outside the panel closes it.
            binding.filterOverlay.setBackgroundResource(R.color.black_overlay);
            binding.filterOverlay.setClickable(true);

            postSafeDelayed(new WeakRunnable<SensorsFragment>(this) {
                @Override
                public void run(@NonNull SensorsFragment reference) {
                    MiscUtil.UpdateEnabled(getBinding(reference).btlFilterName, true);
                    MiscUtil.UpdateEnabled(getBinding(reference).btlFilterIntelligent, true);
                    MiscUtil.UpdateEnabled(getBinding(reference).btlFilterZone, true);
                    MiscUtil.UpdateEnabled(getBinding(reference).btlFilterType, true);
                }
            }, 250);

        } finally {
            filterExpanded = true;
        }
    }

    @UiThread
    public final void collapseFilter() {
        try {
            MiscUtil.UpdateEnabled(binding.btlFilterName, false);
            MiscUtil.UpdateEnabled(binding.btlFilterIntelligent, false);
            MiscUtil.UpdateEnabled(binding.btlFilterZone, false);
            MiscUtil.UpdateEnabled(binding.btlFilterType, false);
            MiscUtil.UpdateVisibility(binding.expandedFilterTop, false);
            MiscUtil.UpdateVisibility(binding.expandedFilterBottom, false);
            binding.filterOverlay.setClickable(false);
            binding.filterOverlay.setBackgroundResource(0);

        } finally {
            filterExpanded = false;
        }
    }

    @Override
    public boolean intercept(@NonNull String functionName, @Nullable String id) {
        // Interception only happens outside mobile mode, with a loaded config that does not lock
        // portrait, an existing rowListener and a non-null id; otherwise it returns false and the
        // caller handles the action.
        if (!isMobileState(this)) {
            if (appConfig != null && !appConfig.getLockPortrait()) {
                if (rowListener != null && id != null) {
                    // Any other function name falls out of the switch and returns false.
                    switch (functionName) {
                        case "GotoSensorEdit":
                            rowListener.onEditClick(id);
                            return true;

                        case "GotoSensorStatus":
                            rowListener.onStatusClick(id);
                            return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Back delegates to onBackKeyPressed; save calls the no-argument dispatchSave, and only when
     * the child is a ChildFragment that reports canSave().
     */
    public static class TitlebarClickListener extends WeakOnTitlebarClickListener<SensorsFragment> {
        public TitlebarClickListener(@Nullable SensorsFragment reference) {
            super(reference);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable SensorsFragment reference) {
            if (reference != null) reference.onBackKeyPressed();
        }

        @Override
        public void onSaveClick(@NonNull View view, @Nullable SensorsFragment reference) {
            if (reference != null) {
                if (getDetailFragment(reference) instanceof FragmentInteraction.ChildFragment &&
                        ((FragmentInteraction.ChildFragment) getDetailFragment(reference)).canSave()) {
                    ((FragmentInteraction.ChildFragment) getDetailFragment(reference)).dispatchSave();
                }
            }
        }
    }

    /**
     * Both this and isMobileCheck simply return isMobile() and declare IllegalStateException.
     */
    public static boolean isMobileState(SensorsFragment frg) throws IllegalStateException {
        return frg.isMobile();
    }

    public static boolean isMobileCheck(SensorsFragment frg) throws IllegalStateException {
        return frg.isMobile();
    }

    public static LupusFragment getDetailFragment(SensorsFragment frg) {
        return frg.detailFragment;
    }

    public static void setDetailFragment(SensorsFragment frg, LupusFragment detailFragment) {
        frg.detailFragment = detailFragment;
    }

    public static void selectRowOf(SensorsFragment frg, String id, boolean enableSwitch, boolean enableEdit) {
        frg.selectRow(id, enableSwitch, enableEdit);
    }

    public static void invokeStatusAction(SensorsFragment frg, String gotoSensorstatus, String id) {
        frg.invokeAction(gotoSensorstatus, id);
    }

    public static void invokeEditAction(SensorsFragment frg, String gotoSensoredit, String id) {
        frg.invokeAction(gotoSensoredit, id);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.sensors_screen, container, false);
        View view = binding.getRoot();
        // Ids are generated for the inflated views before the provider and data are bound.
        ViewUtil.AutoGenerateViewIds(view);

        binding.setProvider(SensorDataProvider.GetInstance());
        binding.setData(fragmentData);

        // If the provider is not ready yet, the wait task runs on ASYNC_EXECUTOR and later calls
        // setReady on fragmentData.
        if (!SensorDataProvider.IsReady()) {
            waitTask = new WaitForSensorDataProviderTask(this);
            waitTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the active config is not an XTAppConfig.
        appConfig = (XTAppConfig) SettingsManager.GetActiveAppConfig();
    }

    @Override
    public void onStart() {
        super.onStart();
        String arg = null;
        Bundle args = getArguments();

        if (args != null) {
            arg = args.getString("DETAIL_PARAMETER");
        }

        // Example: "GotoSensorStatus|42" splits into two parts, giving detailAction
        // "GotoSensorStatus" and selectedSensorId "42"; "Other|42" gives "GotoSensorEdit" with id
        // "42". A non-empty argument without "|" leaves both fields as they were.
        if (!StringUtil.IsNullOrEmpty(arg)) {
            if (arg.contains("|")) {
                String[] parts = StringUtil.Split(arg, "|", true);

                switch (parts.length) {
                    // A single part sets only the action and selects no sensor.
                    case 1:
                        selectedSensorId = null;
                        detailAction =
                                "GotoSensorEdit".equals(parts[0]) ||
                                        "GotoSensorStatus".equals(parts[0])
                                        ? parts[0]
                                        : "GotoSensorEdit";

                        break;

                    case 2:
                        detailAction =
                                "GotoSensorEdit".equals(parts[0]) ||
                                        "GotoSensorStatus".equals(parts[0])
                                        ? parts[0]
                                        : "GotoSensorEdit";

                        selectedSensorId = parts[1];
                        break;

                    // Three or more parts are treated like no argument at all.
                    default:
                        selectedSensorId = null;
                        detailAction = "GotoSensorEdit";
                }
            }
        } else {
            selectedSensorId = null;
            detailAction = "GotoSensorEdit";
        }

        // A preselected sensor opens its detail here only outside mobile mode.
        if (selectedSensorId != null) {
            if (!isMobileState(this)) {
                final String id = selectedSensorId;
                selectedSensorId = null;

                // Removing the argument means a later onStart finds no DETAIL_PARAMETER and does
                // not reopen the same detail.
                if (args != null)
                    args.remove("DETAIL_PARAMETER");

                if (detailAction != null) {
                    refreshDetails();
                    final FragmentManager fm = getChildFragmentManager();
                    // detailFragment is assigned now, but the transaction is posted, and the
                    // posted runnable reads the field at run time.
                    detailFragment = (LupusFragment) ModuleLoader.RetrieveFragment(detailAction, id);

                    if (detailFragment instanceof FragmentInteraction.ChildFragment) {
                        binding.titleBar.setSaveButtonVisible(((FragmentInteraction.ChildFragment) detailFragment).canSave());
                        binding.titleBar.setDeleteButtonVisible(((FragmentInteraction.ChildFragment) detailFragment).canDelete());
                    }

                    if (detailFragment != null)
                        postSafe(new WeakRunnable<SensorsFragment>(this) {
                            @Override
                            public void run(@NonNull SensorsFragment reference) {
                                reference.getChildFragmentManager().beginTransaction().replace(R.id.frmDetailsContent, getDetailFragment(reference)).commitNow();
                            }
                        });

                    // Edit yields (true, false) and status yields (false, true), matching the
                    // flags RowListener passes.
                    selectRow(id, !"GotoSensorStatus".equals(detailAction), !"GotoSensorEdit".equals(detailAction));
                }
            }
        }

        // Applied on each start, which restores the label, provider mode and saved config from the
        // stored sort mode.
        if (appConfig != null)
            applySortMode(appConfig.getSortMode());
    }

    /**
     * Stores the new selection, then 200 ms later re-enables both buttons of the previously
     * selected row and applies the given flags to the new one. Rows are found by a view tag equal
     * to the sensor id, so rows not currently in the view hierarchy are skipped; a null id only
     * releases the previous row.
     */
    public final void selectRow(String id, boolean enableSwitch, boolean enableEdit) {
        final String prevId = fragmentData.getSelected();
        fragmentData.setSelected(id);

        binding.rcvSensors.postDelayed(new SelfDisposingWeakRunnable<RecyclerView>(binding.rcvSensors) {
            @Override
            public void run(@NonNull RecyclerView reference) {
                if (prevId != null) {
                    View oldSelected = reference.findViewWithTag(prevId);

                    if (oldSelected != null) {
                        MiscUtil.UpdateEnabled(oldSelected.findViewById(R.id.btlRow), true);
                        MiscUtil.UpdateEnabled(oldSelected.findViewById(R.id.btlSettings), true);
                    }
                }

                if (id != null) {
                    View selected = reference.findViewWithTag(id);

                    if (selected != null) {
                        MiscUtil.UpdateEnabled(selected.findViewById(R.id.btlRow), enableSwitch);
                        MiscUtil.UpdateEnabled(selected.findViewById(R.id.btlSettings), enableEdit);
                        // Scrolls the outer scroll view, not the RecyclerView, because the list
                        // does not scroll on its own.
                        ViewUtil.ScrollIntoView(getBinding(SensorsFragment.this).sensorsScrollView, selected);
                    }
                }
            }
        }, 200);
    }

    public static class FilterLayoutClickListener extends WeakOnTouchClickListener<SensorsFragment> {
        public FilterLayoutClickListener(@Nullable SensorsFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable SensorsFragment reference) {
            // A SensorSortMode tag on the view takes precedence; otherwise the mode follows the
            // button id, and any other view yields null.
            SensorSortMode mode = view.getTag() instanceof SensorSortMode
                    ? (SensorSortMode) view.getTag()
                    : view.getId() == R.id.btlFilterIntelligent
                    ? SensorSortMode.Smart
                    : view.getId() == R.id.btlFilterName
                    ? SensorSortMode.Name
                    : view.getId() == R.id.btlFilterType
                    ? SensorSortMode.Type
                    : view.getId() == R.id.btlFilterZone
                    ? SensorSortMode.Zone
                    : null;

            if (reference != null)
                applySortOf(reference, mode);
        }
    }

    public static void applySortOf(SensorsFragment reference, SensorSortMode mode) {
        reference.applySortMode(mode);
    }

    /**
     * Attached to the expand icon and the current-filter label, so tapping either toggles the
     * panel.
     */
    public static class FilterListener extends WeakOnTouchClickListener<SensorsFragment> {
        public FilterListener(@Nullable SensorsFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable SensorsFragment reference) {
            if (reference != null)
                toggleFilterOf(reference);
        }
    }

    public static void toggleFilterOf(SensorsFragment frg) {
        frg.toggleFilter();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titlebarListener = new TitlebarClickListener(this);
        binding.titleBar.setTitlebarCallback(titlebarListener);
        // With nested scrolling disabled, the RecyclerView scrolls as part of sensorsScrollView,
        // the same view used for selection scrolling and the saved scroll position.
        binding.rcvSensors.setItemViewCacheSize(2);
        RecyclerView.LayoutManager layout = binding.rcvSensors.getLayoutManager();

        if (layout != null)
            layout.setAutoMeasureEnabled(true);

        ViewCompat.setNestedScrollingEnabled(binding.rcvSensors, false);

        binding.filterOverlay.setOnClickListener(new WeakOnClickListener<SensorsFragment>(SensorsFragment.this) {
            @Override
            public void onClick(@NonNull View view, @Nullable SensorsFragment reference) {
                if (reference != null) collapseFilterOf(reference);
            }
        });

        filterListener = new FilterListener(this);
        filterListener.set(binding.imgExpandCollapse);
        filterListener.set(binding.txtCurrentFilter);

        filterLayoutListener = new FilterLayoutClickListener(this);
        filterLayoutListener.set(binding.btlFilterName);
        filterLayoutListener.set(binding.btlFilterIntelligent);
        filterLayoutListener.set(binding.btlFilterType);
        filterLayoutListener.set(binding.btlFilterZone);
        // The sort buttons start disabled to match the collapsed panel; expandFilter enables them.
        MiscUtil.UpdateEnabled(binding.btlFilterName, false);
        MiscUtil.UpdateEnabled(binding.btlFilterIntelligent, false);
        MiscUtil.UpdateEnabled(binding.btlFilterZone, false);
        MiscUtil.UpdateEnabled(binding.btlFilterType, false);

        // The static method matches View.OnClickListener, so the add button posts a
        // "GotoAddSensor" event on the default EventBus.
        binding.btlAddSensor.setOnClickListener(SensorsFragment::postAddSensorEvent);

        rowListener = new RowListener(this);
        // The same rowListener serves as both the row click and the edit click listener of the
        // bound data.
        fragmentData.setOnClickListener(rowListener);
        fragmentData.setOnEditClickListener(rowListener);
    }

    public static void postAddSensorEvent(View v) {
        EventBus.getDefault().post(new FragmentInteractionEvent("GotoAddSensor"));
    }

    /**
     * Collapses the filter after 250 ms, then 50 ms later updates the label, sets the provider's
     * mode and saves the mode in the app config, about 300 ms after the call.
     */
    public final void applySortMode(SensorSortMode mode) {
        final SensorSortMode sortMode = mode;

        postSafeDelayed(new WeakRunnable<SensorsFragment>(this) {
            @Override
            public void run(@NonNull SensorsFragment reference) {
                collapseFilterOf(reference);

                reference.postSafeDelayed(new WeakRunnable<SensorsFragment>(reference) {
                    @Override
                    public void run(@NonNull SensorsFragment reference) {
                        switch (sortMode) {
                            case Smart:
                                MiscUtil.UpdateText(getBinding(reference).txtCurrentFilter, Strings.Get(R.string.filterlevel_smart));
                                break;
                            case Name:
                                MiscUtil.UpdateText(getBinding(reference).txtCurrentFilter, Strings.Get(R.string.filterlevel_name));
                                break;
                            case Type:
                                MiscUtil.UpdateText(getBinding(reference).txtCurrentFilter, Strings.Get(R.string.filterlevel_type));
                                break;
                            case Zone:
                                MiscUtil.UpdateText(getBinding(reference).txtCurrentFilter, Strings.Get(R.string.filterlevel_zone));
                                break;
                            // Any other mode leaves the label text unchanged but is still passed
                            // to the provider and the config.
                            default:
                                break;
                        }

                        SensorDataProvider.GetInstance().setMode(sortMode);

                        if (getAppConfig(reference) != null) {
                            getAppConfig(reference).setSortMode(sortMode);
                            getAppConfig(reference).save();
                        }
                    }
                }, 50);
            }
        }, 250);
    }

    public static XTAppConfig getAppConfig(SensorsFragment reference) {
        return reference.appConfig;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the data if the provider became ready while the data binding is still empty.
        if (SensorDataProvider.IsReady() && binding.getData() == null)
            binding.setData(fragmentData);

        // An empty item list is marked ready here even if the wait task has not finished.
        if (fragmentData.getItems().size() == 0)
            fragmentData.setReady();

        int temp = TransientSettings.Get(this, "ScrollPosition", 0);

        // A stored position of 0 counts as nothing saved; otherwise it is restored 50 ms later,
        // giving the layout time to settle.
        if (temp != 0) {
            final int position = temp;

            postSafeDelayed(new WeakRunnable<SensorsFragment>(this) {
                @Override
                public void run(@NonNull SensorsFragment reference) {
                    getBinding(reference).sensorsScrollView.setScrollY(position);
                }
            }, 50);
        }
    }

    @Override
    public void onPause() {
        // The scroll position is saved before super.onPause() while the binding is still in place.
        TransientSettings.Set(this, "ScrollPosition", binding.sensorsScrollView.getScrollY());
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (waitTask != null) {
            // cancel(false) does not interrupt the thread; the polling loop notices isCancelled()
            // at its next check, at most one 250 ms sleep later.
            waitTask.cancel(false);
            waitTask.dispose();
            waitTask = null;
        }

        if (filterLayoutListener != null) {
            filterLayoutListener.dispose();
            filterLayoutListener = null;
        }

        if (jsonListener != null) {
            jsonListener.dispose();
            jsonListener = null;
        }

        if (filterListener != null) {
            filterListener.dispose();
            filterListener = null;
        }

        if (rowListener != null) {
            rowListener.dispose();
            rowListener = null;
        }

        if (titlebarListener != null) {
            titlebarListener.dispose();
            titlebarListener = null;
        }

        super.onDestroyView();
    }

    @Override
    public boolean onBackKeyPressed() {
        // An open detail gets the back press first only if it reports canInterceptBackPress;
        // otherwise, or if it does not consume the press, the detail is closed and the press is
        // still consumed.
        if (detailFragment != null) {
            if (detailFragment instanceof FragmentInteraction.ChildFragment &&
                    ((FragmentInteraction.ChildFragment) detailFragment).canInterceptBackPress()) {
                if (detailFragment.onBackKeyPressed()) {
                    return true;
                }
            }

            closeDetail();
            return true;
        } else {
            return super.onBackKeyPressed();
        }
    }

    /**
     * Hides the save and delete buttons, removes the child, and restores the list layout with the
     * pane hidden.
     */
    public final void closeDetail() {
        binding.titleBar.setSaveButtonVisible(false);
        binding.titleBar.setDeleteButtonVisible(false);
        final FragmentManager fm = getChildFragmentManager();

        try {
            // The state-loss variant allows removal even after state has been saved; an exception
            // is printed, not thrown.
            fm.beginTransaction().remove(detailFragment).commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, the selection and detailFragment are cleared even if the removal failed.
            selectRow(null, false, false);
            detailFragment = null;
        }

        if (binding.detailsLayout.getVisibility() != View.GONE) {
            binding.detailsLayout.setVisibility(View.GONE);
        }

        // Restores the default right padding that landscape layout sets to 0.
        setSensorsLayoutRightPadding(getResources().getDimensionPixelSize(R.dimen.default_margin));

        if (binding.titleBar.getVisibility() != View.VISIBLE) {
            binding.titleBar.setVisibility(View.VISIBLE);
        }
    }
}
