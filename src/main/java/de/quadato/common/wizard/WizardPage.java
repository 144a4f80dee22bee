/*
 * A base wizard page holding five fields marked @ContextVariable with profile credentials, name,
 * profile and device type, plus helpers that inflate a shared header and a next button into a
 * given container. A click on a view tagged with the wizard_next string hides the keyboard and
 * asks navigation to move to the next page.
 */
package de.quadato.common.wizard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.wizard.persistence.ContextVariable;

public abstract class WizardPage extends AbstractWizardPage {
    public static final String TAG = WizardPage.class.getSimpleName();
    @Keep
    @ContextVariable
    public String profileUsername;
    @Keep
    @ContextVariable
    public String profilePassword;
    @Keep
    @ContextVariable
    public String profileName;
    @Keep
    @ContextVariable
    public UserProfile profile;
    @Keep
    @ContextVariable
    public DeviceType devType;

    @SuppressLint({"ResourceType", "InflateParams"})
    public void initHeader(ViewGroup parent, @StringRes int headerResId, @StringRes int hintResId) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.wizard_page_header, null, false);
        if (parent != null && layout != null) {
            parent.removeAllViews();
            parent.addView(layout);
            TextView txtHeader = layout.findViewById(R.id.txtHeader);
            if (txtHeader != null) {
                txtHeader.setText(headerResId);
            }
            TextView txtHint = layout.findViewById(R.id.txtHinweis);
            if (txtHint != null) {
                txtHint.setText(hintResId);
            }
        }
    }

    @SuppressLint({"ResourceType", "InflateParams"})
    public void initNavigation(ViewGroup parent) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.wizard_navi_buttons, null, false);
        if (parent != null && layout != null) {
            parent.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Button button = parent.findViewById(R.id.btnNext);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    @Override
    @NonNull
    public String getTitle() {
        // An empty title means setPrimaryItem shows a blank title unless a subclass overrides
        // this.
        return "";
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before the tag is checked.
        InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        if (v.getTag() != null) {
            String tag = v.getTag().toString();
            // Only a view whose tag text equals the wizard_next string triggers navigation; other
            // tags and untagged views do nothing more.
            if (Strings.Get(R.string.wizard_next).equals(tag)) {
                if (navigation != null) {
                    navigation.goNext();
                }
            }
        }
    }

    public UserProfile getProfile() { return profile; }
}
