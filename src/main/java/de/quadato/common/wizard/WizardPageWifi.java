/*
 * Abstract wizard page that scans for Wi-Fi networks, lists them, and stores the tapped network in
 * selectedNetwork together with whether it needs a key. The Search button runs a SearchWifiTask,
 * which the subclass supplies through getSearchTask, on Executors.ASYNC_EXECUTOR.
 * SearchWifiCallback toggles busyLayout and, on a true result that was not cancelled, passes the
 * task's result strings to showWlans, which builds one row per parseable line. Subclasses decide
 * how a row string becomes a Wifi and whether that network is encrypted. A non-null searchTask
 * marks a search in progress: startSearch sets it and onResult clears it.
 */
package de.quadato.common.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.types.Wifi;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.SignalView;
import de.quadato.common.wizard.persistence.ContextVariable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class WizardPageWifi extends WizardPage {

	public static final String TAG = WizardPageWifi.class.getSimpleName();
	public Button btnSkipNext;
	public Button btnSearch;
	public ViewGroup lstWlans;
	public RelativeLayout busyLayout;
	public SearchWifiTask searchTask;
	@ContextVariable
	@Keep
	public boolean needsWifiKey;
	@ContextVariable
	@Keep
	public Wifi selectedNetwork;

	@Override
	public boolean canGoBack() {
		// Back is blocked only in debuggable builds while a search task exists; in other builds it
		// is always allowed.
		return !ApplicationContextProvider.IsDebugable() || searchTask == null;
	}

	protected WizardPageWifi() {
		super();
		needsWifiKey = false;
		searchTask = null;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			profile = (UserProfile) args.get("UserProfile");
		}
		return inflater.inflate(R.layout.wizard_page_wifi, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		initHeader((ViewGroup) findViewById(R.id.headerLayout), R.string.setup_wireless, R.string.choose_wlan);
		busyLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		if (this.btnSearch != null) {
			this.btnSearch.setOnClickListener(this);
		}
		btnSkipNext = (Button) findViewById(R.id.btnSkipNext);
		if (this.btnSkipNext != null) {
			this.btnSkipNext.setOnClickListener(this);
		}
		this.lstWlans = (ViewGroup) findViewById(R.id.lstWlans_dh);
	}

	@Override
	public void onClick(final View v) {
		// btnSearch must have been found in onViewCreated, because it is dereferenced here. A
		// search click then falls through to the checks below, which act only on the skip button
		// or a Wifi tag.
		if (v.getId() == btnSearch.getId()) {
			startSearch();
		}
		if (navigation != null) {
			// Skipping clears needsWifiKey and jumps straight to "WizardPageEnd" instead of the
			// next page.
			if (v.getId() == btnSkipNext.getId()) {
				needsWifiKey = false;
				if (navigation != null) {
					navigation.goTo("WizardPageEnd");
				}
			} else {
				// Row clicks carry the Wifi built by createFromString in createWifiRow.
				if (v.getTag() != null && v.getTag() instanceof Wifi) {
					selectedNetwork = (Wifi) v.getTag();
					needsWifiKey = isEncrypted(selectedNetwork);
					navigation.goNext();
				}
			}
		}
	}

	public abstract Wifi createFromString(String s);

	public final void startSearch() {
		// A second click while searchTask is set is ignored. Only onResult sets it back to null,
		// so a new search is possible only after a result has been delivered.
		if (searchTask == null) {
			searchTask = getSearchTask(new SearchWifiCallback(this));
			searchTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
		}
	}

	@Override
	public boolean onBackKeyPressed() {
		if (searchTask != null && searchTask.isRunning()) {
			// cancel(false) does not interrupt the background work; onResult then receives
			// cancelled and leaves the list unchanged.
			searchTask.cancel(false);
		}
		return super.onBackKeyPressed();
	}

	public void showWlans(List<String> list) {
		if (lstWlans == null) {
			return;
		}
		ViewGroup parentView = lstWlans;
		LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
		if (inflater == null) {
			return;
		}

		// Old rows are removed before rebuilding, and lines that createWifiRow rejects are
		// skipped.
		parentView.removeAllViews();

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for (String row : list) {
			View view = createWifiRow(inflater, row);
			if (view != null) {
				parentView.addView(view, params);
			}
		}
	}

	@NonNull
	public abstract SearchWifiTask getSearchTask(WeakWizardTaskCallback<?, ?> weakWizardTaskCallback);

	@NonNull
	public abstract boolean isEncrypted(@NonNull Wifi element);

	public final View createWifiRow(LayoutInflater inflater, String row) {
		// A '+' counts as a field separator like ';'. For example "Home;WPA2+75" gives ssid
		// "Home", mode "WPA2" and signal "75"; a line with fewer than three fields returns null.
		String[] p = row.replace('+', ';').split(";");
		if (p.length < 3) {
			return null;
		}
		String ssid = p[0].trim();
		String mode = p[1].trim();
		String signalStr = p[2].trim();
		View dv = inflater.inflate(R.layout.wizard_list_row_wifi, null);
		TextView ssidTextView = (TextView) dv.findViewById(R.id.textmain);
		TextView encTextView = (TextView) dv.findViewById(R.id.textannotation);
		SignalView signalView = (SignalView) dv.findViewById(R.id.signal);
		ViewGroup rowView = (ViewGroup) dv.findViewById(R.id.rowView);
		// signal strength in percent, normalized to 0..1
		int signalPercentage = StringUtil.TryParse(signalStr, Integer.valueOf(19));
		// For example "75" gives 0.75, and an unparseable value falls back to 19, which gives
		// 0.19. There is no clamping, so "150" gives 1.5.
		final float signalNormal = signalPercentage / 100.0F;
		ssidTextView.setText(ssid);
		encTextView.setText(mode);
		signalView.setValue(signalNormal);
		// The whole raw line, not the split fields, is handed to createFromString.
		rowView.setTag(createFromString(row));
		rowView.setOnClickListener(this);
		return dv;
	}

	public static class SearchWifiCallback extends WeakWizardTaskCallback<WizardPageWifi, SearchWifiTask> {

		public SearchWifiCallback(WizardPageWifi fragment) {
			super(fragment);
		}

		@Override
		public void onBusy(@NonNull WizardPageWifi fragment, boolean isBusy) {
			if (fragment.busyLayout != null) {
				if (isBusy) {
					fragment.busyLayout.setVisibility(View.VISIBLE);
				} else {
					fragment.busyLayout.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onResult(@NonNull WizardPageWifi fragment, @Nullable SearchWifiTask weakWizardTask, @Nullable Boolean result, boolean cancelled) {
			// A null result counts as false, so the list is shown only for an explicit true that
			// was not cancelled.
			if (MiscUtil.GetValueOrDefault(result, false) && !cancelled) {
				fragment.showWlans(weakWizardTask.results);
			}
			// Cleared whatever the outcome, which lets the next Search click start a new task.
			fragment.searchTask = null;
		}

		@Override
		public void onError(@NonNull WizardPageWifi fragment, @Nullable String message, boolean cancelled) {
			// Errors from a cancelled search produce no toast.
			if (!cancelled) {
				EventBus.getDefault().post(ToastEvent.CreateError(message));
			}
		}
	}

	public static class SearchWifiTask extends WizardTask<Void> {

		public final ConcurrentArrayList<String> results;
		public final UserProfile profile;

		public SearchWifiTask(UserProfile profile, WeakWizardTaskCallback<?, ?> callback) {
			super(callback);
			this.profile = profile;
			results = new ConcurrentArrayList<>();
		}

		public List<String> getResults() {
			return CollectionsUtil.GetReadOnlyList(results);
		}

		/**
		 * This base version always returns false, so a task of exactly this class never gets its
		 * results shown.
		 */
		@Override
		public Boolean doInBackground(Void... params) {
			return false;
		}
	}

}
