/*
 * Shows the sensor list screen through data binding and, on non-mobile devices, opens a child
 * details fragment for a chosen sensor beside the list in landscape or over the full width
 * otherwise. Until SensorDataProvider is ready, a background task keeps the screen in its loading
 * state and clears it when the provider becomes ready. The nested listener classes hold the
 * fragment through disposable or weak references, and onDestroyView disposes the first three
 * listener fields. The fields expandedRow, detailsFragment and waitTask are shared state that the
 * nested classes read and reset.
 */
package de.quadato.lupusec.fragments.xt.pss;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.ModuleLoader;
import de.quadato.common.TransientSettings;
import de.quadato.common.collections.Comparators;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.XTAppConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.databinding.PssScreenBinding;
import de.quadato.lupusec.types.sonos.SonosCache;

import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;

/**
 * Also serves as the sensor comparator: it orders by displayed name, then area, then zone.
 */
public class PSSFragment extends LupusFragment implements Comparator<ISensorData>, FragmentInteraction.OnFragmentInteractionInterceptionListener {
	/**
	 * The single expanded row; OnRowExpandListener collapses the previous one before replacing it.
	 */
	public PssRow expandedRow;
	public PssScreenBinding binding;
	public OnRowExpandListener rowExpandListener;
	public GotoSensorListener gotoSensorListener;
	public TitlebarClickListener titlebarClickListener;
	/**
	 * Non-null exactly while a details fragment is shown; hideDetails resets it to null, which
	 * onBackKeyPressed uses to decide whether back closes details.
	 */
	public LupusFragment detailsFragment = null;
	public final PssFragmentData data = new PssFragmentData();
	/**
	 * Non-null while a wait is running; the task clears it when it finishes, and onPause clears it
	 * when it cancels the wait.
	 */
	public WaitForSensorDataProviderTask waitTask;
	public XTAppConfig appConfig;
	public SonosCache sonosCache;

	public PSSFragment()
	{}

	public static PSSFragment newInstance()
	{
		PSSFragment method = new PSSFragment();

		Bundle args = new Bundle();
		method.setArguments(args);

		return method;
	}

	@Override
	public boolean intercept(@NonNull String tag, @Nullable String value) {
		switch (tag)
		{
			case "GotoSensorStatus":
				if (!isMobile()) {
					if (appConfig != null && !appConfig.getLockPortrait()) {
						if (gotoSensorListener != null && value != null) {
							gotoSensorListener.onGotoSensor(value);
							return true;
						}
					}
				}
				break;
		}

		return false;
	}

	public final void showSplitLayout()
	{
		if (binding != null)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.detailsLayout.getLayoutParams();
			// Gives the details pane a fixed width in split mode, converting both dp values to
			// pixels for this context.
			params.width = Math.max(ViewUtil.DpToPx(getContext(), 381), ViewUtil.DpToPx(getContext(), 321));
			binding.detailsLayout.setLayoutParams(params);
			binding.titleBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the save and delete buttons and removes the details fragment at once. Allowing state
	 * loss lets this run after the state has been saved.
	 */
	public final void hideDetails()
	{
		if (binding != null)
		{
			binding.titleBar.setSaveButtonVisible(false);
			binding.titleBar.setDeleteButtonVisible(false);

			FragmentManager manager = getChildFragmentManager();
			try
			{
				manager.beginTransaction().remove(detailsFragment).commitNowAllowingStateLoss();
			}
			catch (Exception e)
			{
				// A failed removal is only printed, so closing details never throws to the caller.
				e.printStackTrace();
			}
			finally
			{
				// Cleared even when the removal failed, so the fragment no longer counts as
				// showing details.
				detailsFragment = null;
			}
			MiscUtil.UpdateVisibility(binding.detailsLayout, false);
			MiscUtil.UpdateVisibility(binding.titleBar, true);
		}
	}

	public final void showFullWidthDetails()
	{
		if (binding != null)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.detailsLayout.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			binding.detailsLayout.setLayoutParams(params);
			binding.titleBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks the split layout in landscape and full width otherwise, syncs save and delete with the
	 * child's canSave and canDelete, then makes the pane visible.
	 */
	public final void updateDetailsLayout()
	{
		if (isLandscape())
			showSplitLayout();
		else
			showFullWidthDetails();

		if (binding != null)
		{
			if (detailsFragment instanceof FragmentInteraction.ChildFragment)
			{
				binding.titleBar.setSaveButtonVisible(((FragmentInteraction.ChildFragment) detailsFragment).canSave());
				binding.titleBar.setDeleteButtonVisible(((FragmentInteraction.ChildFragment) detailsFragment).canDelete());
			}

			MiscUtil.UpdateVisibility(binding.detailsLayout, true);

		}
	}

	@Override
	public boolean onBackKeyPressed() {
		if (detailsFragment != null) {
			if (detailsFragment instanceof FragmentInteraction.ChildFragment) {
				if (((FragmentInteraction.ChildFragment) detailsFragment).canInterceptBackPress()) {
					if (detailsFragment.onBackKeyPressed())
						return true;
				}
			}
			hideDetails();
			return true;
		} else
			return super.onBackKeyPressed();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (!isMobile() && binding != null)
		{
			if (detailsFragment != null)
			{
				updateDetailsLayout();
				if (detailsFragment instanceof FragmentInteraction.ChildFragment)
				{
					binding.titleBar.setSaveButtonVisible(((FragmentInteraction.ChildFragment) detailsFragment).canSave());
					binding.titleBar.setDeleteButtonVisible(((FragmentInteraction.ChildFragment) detailsFragment).canDelete());
				}

				if (expandedRow != null)
					ViewUtil.ScrollIntoView(binding.pssScrollView, expandedRow);
			}
			else
			{
				binding.titleBar.setSaveButtonVisible(false);
				binding.titleBar.setDeleteButtonVisible(false);
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast throws ClassCastException if the active app config is not an XTAppConfig.
		appConfig = (XTAppConfig) SettingsManager.GetActiveAppConfig();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The listeners are created before the binding so the data object already holds them when
		// rows are bound. On mobile gotoSensorListener is not created here, so the data receives
		// whatever the field holds.
		rowExpandListener = new OnRowExpandListener(this);
		if (!isMobile())
			gotoSensorListener = new GotoSensorListener(this);
		data.setExpandListener(rowExpandListener);
		data.setGotoListener(gotoSensorListener);

		binding = DataBindingUtil.inflate(inflater, R.layout.pss_screen, container, false);
		binding.setData(data);

		return binding.getRoot();
	}

	@Override
	public void onDestroy() {
		if (sonosCache != null)
		{
			sonosCache.dispose();
			sonosCache = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (titlebarClickListener != null)
		{
			titlebarClickListener.dispose();
			titlebarClickListener = null;
		}

		if (rowExpandListener != null)
		{
			rowExpandListener.dispose();
			rowExpandListener = null;
		}

		if (gotoSensorListener != null) {
			gotoSensorListener.dispose();
			gotoSensorListener = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);

		if (binding != null)
			TransientSettings.Set(this, "ScrollPosition", binding.pssScrollView.getScrollY());

		if (waitTask != null) {
			waitTask.cancel(false);
			waitTask = null;
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A wait cancelled by onPause starts again.
		if (waitTask == null)
			waitForSensorData();

		if (binding != null)
		{
			// Falls back to the top (0) when no position was stored.
			int scrollPos = TransientSettings.Get(this, "ScrollPosition", 0);
			binding.pssScrollView.setScrollY(scrollPos);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		waitForSensorData();
	}

	/**
	 * When the provider is already ready, loading is cleared at once without a task. Otherwise the
	 * task's initialize sets loading.
	 */
	private void waitForSensorData() {
		if (SensorDataProvider.IsReady())
			data.setIsLoading(false);
		else
		{
			waitTask = new WaitForSensorDataProviderTask(this);
			waitTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (binding != null)
		{
			// The title bar callback is attached only after the view exists, because binding is
			// set in onCreateView.
			titlebarClickListener = new TitlebarClickListener(this);
			binding.titleBar.setTitlebarCallback(titlebarClickListener);
		}
	}

	@Override
	public int compare(ISensorData o1, ISensorData o2) {
		// Example: two sensors both named "Door" in areas 1 and 2 get their order from the area
		// comparison, and the zone is compared only if the areas are also equal.
		int result = Comparators.StringComparator.compare(o1.getDisplayedName(), o2.getDisplayedName());
		if (result == 0) {
			result = Comparators.IntegerComparator.compare(o1.getArea(), o2.getArea());
			if (result == 0)
				result = Comparators.IntegerComparator.compare(o1.getZone(), o2.getZone());
		}
		return result;
	}

	/**
	 * getReference may return null, in which case an expand does nothing.
	 */
	public static class OnRowExpandListener extends DisposableCallback<PSSFragment> implements PssRow.OnExpandListener {
		public OnRowExpandListener(PSSFragment reference) {
			super(reference);
		}

		@Override
		public void onExpand(@NonNull PssRow row) {
			PSSFragment fragment = getReference();
			// Rows that cannot expand leave expandedRow unchanged.
			if (fragment != null && row.canExpand()) {
				if (fragment.expandedRow != null && fragment.expandedRow != row)
					fragment.expandedRow.collapse();

				fragment.expandedRow = row;

				if (fragment.binding != null)
				{
					// Marks the scroll view for a new layout before scrolling, since the expanded
					// row's size has changed.
					fragment.binding.pssScrollView.forceLayout();
					ViewUtil.ScrollIntoView(fragment.binding.pssScrollView, row);
				}
			}
		}
	}

	public static class GotoSensorListener extends DisposableCallback<PSSFragment> implements PssRow.OnGotoSensorListener {

		public GotoSensorListener(PSSFragment reference) {
			super(reference);
		}

		@Override
		public void onGotoSensor(@NonNull String sensorSn) {
			PSSFragment fragment = getReference();
			if (fragment == null || fragment.binding == null)
				return;

			fragment.updateDetailsLayout();

			FragmentManager manager = fragment.getChildFragmentManager();
			if (fragment.detailsFragment instanceof FragmentInteraction.ChildFragment)
			{
				FragmentInteraction.ChildFragment frag = (FragmentInteraction.ChildFragment) fragment.detailsFragment;
				if (frag.canSave() && frag.needsSave())
				{
					frag.dispatchSave("GotoSensorStatus", sensorSn);
					return;
				}
			}

			fragment.detailsFragment = (LupusFragment) ModuleLoader.RetrieveFragment("GotoSensorStatus", sensorSn);

			// commitNow attaches the new child synchronously, so canSave and canDelete can be read
			// right after.
			manager.beginTransaction().replace(R.id.frmDetailsContent, fragment.detailsFragment).commitNow();

			if (fragment.detailsFragment instanceof FragmentInteraction.ChildFragment)
			{
				fragment.binding.titleBar.setSaveButtonVisible(((FragmentInteraction.ChildFragment) fragment.detailsFragment).canSave());
				fragment.binding.titleBar.setDeleteButtonVisible(((FragmentInteraction.ChildFragment) fragment.detailsFragment).canDelete());
			}
		}
	}

	/**
	 * initialize shows loading and returns false when the fragment is gone. The background step
	 * polls every 250 ms until the provider is ready or the task is cancelled. It yields true only
	 * when the fragment still exists and the provider is ready.
	 */
	public static class WaitForSensorDataProviderTask extends SimpleAsyncTask<PSSFragment, Void> {
		public WaitForSensorDataProviderTask(PSSFragment fragment) {
			super(fragment);
		}

		@Override
		public boolean initialize(@Nullable PSSFragment parentFragment) {
			if (parentFragment != null) {
				if (parentFragment.data != null) parentFragment.data.setIsLoading(true);
				return true;
			}
			return false;
		}

		@Override
		public boolean runInBackground(@Nullable PSSFragment parentFragment, @NonNull Void[] parameters) {
			while (!(SensorDataProvider.IsReady()) && !isCancelled())
				SystemClock.sleep(250);
			return parentFragment != null && SensorDataProvider.IsReady();
		}

		@Override
		public void runOnMainThread(boolean result, @Nullable PSSFragment parentFragment) {
			// Loading is set to the inverse of the result unless the task was cancelled. waitTask
			// is cleared whenever the fragment still exists, so a later onResume can start a new
			// wait.
			if (parentFragment != null)
			{
				if (parentFragment.data != null && !isCancelled())
					parentFragment.data.setIsLoading(!result);
				parentFragment.waitTask = null;
			}
		}
	}

	/**
	 * The save and delete clicks are forwarded only when the child allows them. Back goes through
	 * onBackKeyPressed, so it follows the same rules as the hardware key.
	 */
	public static class TitlebarClickListener extends WeakOnTitlebarClickListener<PSSFragment> {
		public TitlebarClickListener(PSSFragment parentFragment) {
			super(parentFragment);
		}

		@Override
		public void onBackClick(@NonNull View view, @Nullable PSSFragment parentFragment) {
			if (parentFragment != null)
				parentFragment.onBackKeyPressed();
		}

		@Override
		public void onSaveClick(@NonNull View view, @Nullable PSSFragment parentFragment) {
			if (parentFragment != null &&
					(parentFragment.detailsFragment instanceof FragmentInteraction.ChildFragment) &&
					((FragmentInteraction.ChildFragment) parentFragment.detailsFragment).canSave())
				((FragmentInteraction.ChildFragment) parentFragment.detailsFragment).dispatchSave();
		}

		@Override
		public void onDeleteClick(@NonNull View view, @Nullable PSSFragment parentFragment) {
			if (parentFragment != null &&
					(parentFragment.detailsFragment instanceof FragmentInteraction.ChildFragment) &&
					((FragmentInteraction.ChildFragment) parentFragment.detailsFragment).canDelete())
				((FragmentInteraction.ChildFragment) parentFragment.detailsFragment).dispatchDelete();
		}
	}
}
