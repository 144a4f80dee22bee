/*
 * Runs the setup wizard that creates or edits a user profile. A profile id passed as a string
 * argument selects a stored profile in readBundle, and an empty id gives a fresh one. Cancelling
 * removes a dynamically pinned certificate profile when pinning is mandatory, then posts an event
 * to go back to the profile list. Finishing loads the page context and then adds the result
 * profile or profiles from the fragment arguments to the profiles manager before saving. In
 * landscape the content frame gets a narrow, portrait-like width, and this is recomputed when the
 * orientation changes.
 */
package de.quadato.lupusec.fragments.wizard;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.core.ssl.CertificatePinningProvider;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.wizard.WizardFlow;
import de.quadato.common.wizard.WizardFragment;
import de.quadato.common.wizard.persistence.ContextManager;
import de.quadato.common.wizard.persistence.ContextVariable;
import de.quadato.lupusec.R;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class SetupWizardFragment extends WizardFragment {
    public static final String TAG = SetupWizardFragment.class.getSimpleName();

    public FrameLayout contentFrame;

    /**
     * Holds the orientation applied by the last width adjustment, so onConfigurationChanged can
     * skip a re-layout when nothing changed.
     */
    public boolean portrait;

    @ContextVariable
    @Keep
    private UserProfile profile;

    @ContextVariable
    @Keep
    private UserProfile[] profileResultProfile;

    public static SetupWizardFragment newInstance() {
        return newInstance((UUID) null);
    }

    public static SetupWizardFragment newInstance(UUID uId) {
        // A null UUID becomes an empty string, which readBundle treats as a request for a new
        // profile.
        return newInstance((uId == null) ? "" : uId.toString());
    }

    public static SetupWizardFragment newInstance(@NonNull String uId) {
        SetupWizardFragment fragment = new SetupWizardFragment();

        Bundle args = new Bundle();
        args.putString("PROFILEID", uId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public WizardFlow getFlow() {
        return new SetupWizardFlow();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wizard_frame;
    }

    @Override
    public int getViewPagerId() {
        return R.id.viewPager;
    }

    @Override
    public void readBundle(Bundle arguments, Bundle savedInstanceState) {
        final String uId = arguments.getString("PROFILEID");
        if (!StringUtil.IsNullOrEmpty(uId)) {
            // When no stored profile matches the id, a new empty UserProfile is used instead;
            // UUID.fromString throws IllegalArgumentException for a malformed id.
            profile = MiscUtil.GetValueOrDefault(ProfilesManager.GetByUId(UUID.fromString(uId)), new UserProfile());
        } else {
            profile = new UserProfile();
        }
    }

    @Override
    public void cancel() {
        // The pinning profile is removed only when pinning is both mandatory and dynamic, and only
        // if one exists.
        if (CertificatePinningProvider.IsMandatory() && CertificatePinningProvider.IsDynamicPinningEnabled()) {
            Profile p = CertificatePinningProvider.GetProfile();
            if (p != null) {
                CertificatePinningProvider.RemoveProfile(p);
            }
        }
        EventBus.getDefault().post(new FragmentInteractionEvent("GotoProfileList"));
    }

    @Override
    public void saveFinish() {
        final Context c = getContext();
        final ContextManager pager = getContextManager();

        // Without a context or context manager nothing is saved and no navigation happens.
        if (pager == null || c == null)
            return;

        pager.loadPageContext(this);

        final Bundle args = getArguments();
        if (args != null) {
            Object val = args.get("profileResultProfile");
            // An array result takes precedence over a single "profile" argument. Null entries are
            // skipped, and Save runs once after all adds, even for an empty array.
            if (val instanceof UserProfile[]) {
                profileResultProfile = (UserProfile[]) val;
                for (UserProfile p : profileResultProfile) {
                    if (p != null) {
                        if (p.isP2P()) {
                            p.needsXmppPassword();
                        }
                        ProfilesManager.GetInstance().add(p);
                    }
                }
                ProfilesManager.Save(c);
            } else {
                val = args.get("profile");
                // If neither argument holds a profile, nothing is added or saved, but the
                // navigation below still runs.
                if (val instanceof UserProfile) {
                    profile = (UserProfile) val;
                    if (profile.isP2P()) {
                        profile.needsXmppPassword();
                    }
                    ProfilesManager.GetInstance().add(profile);
                    ProfilesManager.Save(c);
                }
            }
        }

        // Return to the profile list screen
        invokeAction("GotoProfileList");
    }

    @Override
    public void doAdjustScreenWidth() {
        if (contentFrame != null) {
            final ViewGroup.LayoutParams params = contentFrame.getLayoutParams();
            if (isPortrait()) {
                portrait = true;

                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                portrait = false;

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Landscape width is the screen height times 0.5625; for example, a height of 1080
                // gives 607.5, which is truncated to 607 pixels.
                params.width = (int) (metrics.heightPixels * 0.5625f);
            }

            contentFrame.setLayoutParams(params);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // isAdded guards against touching resources while detached, and the width is only
        // recomputed when the orientation differs from the one last applied.
        if (isAdded() && (portrait != isPortrait())) {
            doAdjustScreenWidth();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final View view = getRootView();
        if (view != null) {
            // The frame is looked up again on each start, so width adjustments act on the current
            // view hierarchy.
            contentFrame = view.findViewById(R.id.frame_content);
        }

        // This value only remains if no content frame was found, because doAdjustScreenWidth
        // otherwise overwrites it.
        portrait = isLandscape();
        doAdjustScreenWidth();
    }
}
