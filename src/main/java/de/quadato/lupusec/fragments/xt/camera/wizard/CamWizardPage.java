/*
 * Base class for the camera-setup wizard pages. It builds each page's header and navigation bar,
 * routes button clicks to validation and to the wizard's navigation, and holds the camera values
 * that the pages pass along. A subclass inflates its layout and calls initHeader and
 * initNavigation while setting up its view, and it implements validate and getTitle. onClick then
 * calls validate before it asks navigation to move on, and showInvalid reports a failure. The
 * annotated fields hold the shared camera data, which pages read through getters and fill through
 * setters; most setters replace null with an empty or default value.
 */
package de.quadato.lupusec.fragments.xt.camera.wizard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.types.camera.CamType;
import de.quadato.common.types.camera.DiscoveryCam;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.wizard.AbstractWizardPage;
import de.quadato.common.wizard.WizardFlow;
import de.quadato.common.wizard.persistence.ContextVariable;
import de.quadato.lupusec.R;

import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class CamWizardPage extends AbstractWizardPage {

	public static final String TAG = CamWizardPage.class.getSimpleName();
	/**
	 * Navigation operations of the wizard; where a String is taken, the target page is addressed
	 * by its name.
	 */
	public static interface WizardPageAdapterListener {
		void goBack();
		void goNext();
		void skip(String ... page);
		void skipTo(String pageName);

		void addPages(String ... pages);
		void removePages(String ... pages);

		int distanceTo(String pageName);

		void goTo(String page);

		void onFinish();

		void update(WizardFlow.WizardFlowUpdater updater);
	}
	
	/**
	 * Camera values shared between pages; subclasses reach them only through the accessors below,
	 * except camIndex, which is public.
	 */
	@ContextVariable @Keep
	private  ConcurrentArrayList<ICameraEntry> camEntries;
	
	@ContextVariable @Keep 
	private  CamType camType;
	
	@ContextVariable @Keep
	private  DiscoveryCam selectedCam;
	
	@ContextVariable @Keep
	private String username;
	
	@ContextVariable @Keep
	private String password;
	
	@ContextVariable @Keep
	private String camName;
	
	@ContextVariable  @Keep
	private String url;

	@ContextVariable  @Keep
	private int channel;

    @ContextVariable @Keep
    private ConcurrentArrayList<DiscoveryCam> foundItems;


    @ContextVariable @Keep
    public int camIndex;

	public CamWizardPage() {
		super();
	}
	
	
	/**
	 * Replaces whatever headerLayout holds with a newly inflated header and fills its title and
	 * hint from the given string resources; without a context, or with a null layout, it does
	 * nothing.
	 */
	@SuppressLint({"ResourceType", "InflateParams"})
	public void initHeader(ViewGroup headerLayout, @StringRes int header, @StringRes int hint) {
		if (getContext() != null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			View headerView = inflater.inflate(R.layout.wizard_page_header, null, false);

			if (headerLayout != null && headerView != null) {

				headerLayout.removeAllViews();
				headerLayout.addView(headerView);

				MiscUtil.UpdateText(headerView.findViewById(R.id.txtHeader), Strings.Get(header));
				MiscUtil.UpdateText(headerView.findViewById(R.id.txtHinweis), Strings.Get(hint));
			}
		}
	}

	/**
	 * Appends the navigation button bar, full width, to naviLayout and makes this page the click
	 * handler of the Next button; the bar is added rather than swapped, so each call adds another
	 * bar.
	 */
	@SuppressLint({"ResourceType", "InflateParams"})
	public void initNavigation(ViewGroup naviLayout) {
		Context context = this.getContext();

		if (context != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if (inflater != null) {
				View navigationView = inflater.inflate(R.layout.wizard_navi_buttons, null, false);

				if (naviLayout != null && navigationView != null) {

					naviLayout.addView(navigationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					// Looked up in naviLayout rather than navigationView, so it finds the first
					// btnNext anywhere in that layout.
					Button next = naviLayout.findViewById(R.id.btnNext);

					if (next != null) {
						next.setOnClickListener(this);
					}
				}
			}
		}	}

	/**
	 * Hides the soft keyboard, then picks the action by comparing the view's tag with the
	 * localized next and back labels, so button tags must carry exactly those strings. Next moves
	 * on only after validate() returns true and otherwise calls showInvalid; Back also needs
	 * canGoBack().
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		
		if (v.getTag() != null) {
			
			String tag = v.getTag().toString();
		
			if (Strings.Get(R.string.wizard_next).equals(tag)) {
				if (validate()) {
					if (navigation != null) {
						navigation.goNext();
					} else {
						showInvalid();
					}
				} else {
					showInvalid();
				}
			} else if (Strings.Get(R.string.wizard_back).equals(tag)) {
				if (navigation != null) {
					if (canGoBack()) {
						navigation.goBack();
					}
				}
			}
		}
	}
	
	/**
	 * Posts a generic fill-all-fields error toast on the default EventBus; subclasses override it
	 * for more specific messages.
	 */
	public void showInvalid() {
		EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.error_fill_all_fields)));
	}

	public abstract boolean validate();


    /**
     * Stores a copy of the given items, or clears the stored list on null.
     */
    public void setFoundItems(Collection<DiscoveryCam> foundItems) {
        if (foundItems == null) {
            this.foundItems = null;
        } else {
            this.foundItems = new ConcurrentArrayList<>(foundItems);
        }
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect the shared value.
     */
    public List<ICameraEntry> getCamEntries() {
		return camEntries;
	}

	public String getCamName() {
		return camName;
	}

	public CamType getCamType() {
		return camType;
	}

	public int getChannel() {
		return channel;
	}

    public ConcurrentArrayList<DiscoveryCam> getFoundItems() {
        return foundItems;
    }

    public String getPassword() {
		return password;
	}

	public DiscoveryCam getSelectedCam() {
		return selectedCam;
	}

	@Override
	@NonNull
	public abstract String getTitle();

	@NonNull
	public String getUrl() {
		return MiscUtil.GetValueOrDefault(url, "");
	}

	public String getUsername() {
		return username;
	}
	
	
	/**
	 * Two pages match when they share the same runtime class and the same getId() value; a null
	 * other never matches.
	 */
	public boolean sameAs(CamWizardPage other) {
		return other != null && this.getClass().equals(other.getClass()) && this.getId() == other.getId();
	}

	/**
	 * A null list is ignored and the earlier entries are kept; otherwise the entries are copied
	 * into a new concurrent list.
	 */
	public void setCamEntries(List<ICameraEntry> camEntries) {
		if (camEntries != null) {
			this.camEntries = new ConcurrentArrayList<>(camEntries);
		}
	}
	
	/**
	 * The string setters store an empty string for null, so their getters can return null only
	 * before the first set.
	 */
	public void setCamName(String camName) {
		this.camName = MiscUtil.GetValueOrDefault(camName, "");
	}
	
	/**
	 * Null falls back to CamType.Other.
	 */
	public void setCamType(CamType camType) {
		this.camType = MiscUtil.GetValueOrDefault(camType, CamType.Other);
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setPassword(String password) {
		this.password = MiscUtil.GetValueOrDefault(password, "");
	}

	public void setSelectedCam(DiscoveryCam selectedCam) {
		this.selectedCam = selectedCam;
	}
	
	public void setUrl(String url) {
		this.url = MiscUtil.GetValueOrDefault(url, "");
	}
	
	public void setUsername(String username) {
		this.username = MiscUtil.GetValueOrDefault(username, "");
	}
}
