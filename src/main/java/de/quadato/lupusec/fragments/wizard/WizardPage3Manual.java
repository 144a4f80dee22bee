/*
 * Shows a device-specific setup manual as a ViewPager of ManualPage views built from the
 * descriptors that SetupWizardFlow.GetManual returns for the profile's device type. onCreateView
 * reads the profile from the arguments, and onViewCreated then sets the profile port, fills the
 * pager and attaches a listener that initializes each page when it is selected. The Next button
 * moves through the pager and skips this wizard page after the last child, while the Skip button
 * skips at once. When the device type has no manual, skipOnStart makes onStart post a delayed
 * skip, so this page is never shown. The listener is disposed in onDestroyView.
 */
package de.quadato.lupusec.fragments.wizard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.wizard.WizardPage;
import de.quadato.lupusec.R;

import java.util.ArrayList;

public class WizardPage3Manual extends WizardPage {

  /**
   * Assigned in onViewCreated only when a manual with a page list exists and the layout contains
   * the viewPager view.
   */
  public ViewPager pager;

  /**
   * A new listener is created for each created view, and onDestroyView disposes and clears it, so
   * one listener never outlives its view.
   */
  public ViewPagerPageSelectionChangeListener pageChangeListener;
  /**
   * Set by onViewCreated when no manual exists, and reset by onStart when it is read, so the skip
   * is posted only once.
   */
  public boolean skipOnStart = false;

  @SuppressWarnings("unused")
  public WizardPage3Manual() {}

  public static WizardPage3Manual newInstance() {
    return new WizardPage3Manual();
  }

  @Override
  public void initNavigation(@NonNull final ViewGroup naviLayout) {
    super.initNavigation(naviLayout);
    // Shows the Skip button and sends its clicks to onClick, where its tag tells it apart from
    // Next.
    Button btnSkip = naviLayout.findViewById(R.id.btnSkip);
    if (btnSkip != null) {
      btnSkip.setVisibility(View.VISIBLE);
      btnSkip.setOnClickListener(this);
    }
  }

  @Override
  public void onClick(View v) {
    int currPos;

    // Buttons are identified by comparing their tag with the localized wizard_next and wizard_skip
    // strings, and a view without a tag is ignored.
    if (v.getTag() != null) {
      String tag = v.getTag().toString();

      if (getString(R.string.wizard_next).equals(tag)) {
        // Example: with 3 pages and current item 1, 2 < 3, so the pager moves to item 2. At item
        // 2, 3 < 3 fails and the wizard skips past this page.
        if ((currPos = pager.getCurrentItem()) + 1 < pager.getChildCount()) {
          pager.setCurrentItem(currPos + 1);
        } else {
          if (navigation != null) {
            navigation.skip("WizardPage3Manual");
          }
        }
      } else if (getString(R.string.wizard_skip).equals(tag)) {
        if (navigation != null) {
          navigation.skip("WizardPage3Manual");
        }
      }
    }
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    if (bundle != null) {
      // The profile is stored under the "UserProfile" key by newInstance(profile, backStack).
      profile = (UserProfile) bundle.get("UserProfile");
    }

    return inflater.inflate(R.layout.wizard_page_3_manual, container, false);
  }

  @Override
  public void onDestroyView() {
    if (pageChangeListener != null) {
      pageChangeListener.dispose();
      pageChangeListener = null;
    }
    super.onDestroyView();
  }

  @Override
  public void onStart() {
    super.onStart();
    if (skipOnStart) {
      skipOnStart = false;
      // The skip runs 100 ms after onStart instead of being called directly, and the runnable does
      // nothing if the fragment it receives has no navigation.
      postSafeDelayed(
          new WeakRunnable<WizardPage3Manual>(this) {
            @Override
            public void run(@NonNull WizardPage3Manual reference) {
              if (reference.navigation != null) {
                navigation.skip("WizardPage3Manual");
              }
            }
          },
          100);
    }
  }

  @Override
  public void onStop() {
    ApplicationContextProvider.gc(3);
    super.onStop();
  }

  @SuppressLint("ResourceType")
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    LinearLayout.LayoutParams layoutParams;
    ArrayList<SetupWizardFlow.ManualPageDescriptor> types;
    ManualPage page;

    initNavigation((ViewGroup) view);

    // profile must be set by now. The port is set to the SSL port or the default port whether or
    // not a manual exists.
    SetupWizardFlow.WizardManual manual = SetupWizardFlow.GetManual(profile.getDeviceType());
    profile.setPort(
        profile.getDeviceType().hasSsl()
            ? profile.getDeviceType().getSslPort()
            : profile.getDeviceType().getDefaultPort());

    pageChangeListener = new ViewPagerPageSelectionChangeListener(this);

    if (manual != null) {
      if ((types = manual.getPages()) != null) {
        if ((pager = findViewById(R.id.viewPager)) != null) {
          // Turning off state saving and clearing the children means every created view rebuilds
          // the pages from the descriptors instead of restoring old views.
          pager.setSaveEnabled(false);
          pager.removeAllViews();
          layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

          for (SetupWizardFlow.ManualPageDescriptor item : types) {
            page = new ManualPage(getContext(), item);
            // Only the first page is initialized here. Later pages are initialized by the listener
            // when they are selected.
            if (pager.getChildCount() == 0) {
              page.init();
            }
            pager.addView(page, layoutParams);
          }
          if (pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
          }
          // The limit equals the page count, so every page stays attached while the user swipes.
          pager.setOffscreenPageLimit(pager.getChildCount());
          pager.setOnPageChangeListener(pageChangeListener);
        }
      }
    } else {
      skipOnStart = true;
    }
  }

  @Override
  @NonNull
  public String getTitle() {
    String title = "";
    SetupWizardFlow.WizardManual manual = SetupWizardFlow.GetManual(profile.getDeviceType());

    if (manual != null) {
      title = manual.getTitle();
    }

    return title;
  }

  /**
   * Of the page-change callbacks, only onPageSelected does any work. It reaches the fragment
   * through getReference and does nothing once that returns null.
   */
  public static class ViewPagerPageSelectionChangeListener extends DisposableCallback<WizardPage3Manual>
      implements ViewPager.OnPageChangeListener {

    public ViewPagerPageSelectionChangeListener(WizardPage3Manual reference) {
      super(reference);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
      WizardPage3Manual reference;
      if ((reference = getReference()) != null && reference.pager != null) {
        // The position matches the child index because the pages were added in descriptor order.
        View view = reference.pager.getChildAt(position);
        if (view instanceof ManualPage) {
          ((ManualPage) view).init();
        }
      }
    }
  }

  public static WizardPage3Manual newInstance(UserProfile profile, BackStackEntry backStack) {
    WizardPage3Manual instance = new WizardPage3Manual();
    Bundle bundle = new Bundle();
    // onCreateView reads the profile back from the arguments under the same key.
    bundle.putSerializable("UserProfile", profile);
    instance.setArguments(bundle);
    return instance;
  }
}
