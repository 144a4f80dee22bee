/*
 * Shows a dialog with the release notes from a string array resource, plus a title and a version
 * line, when the release-note version resource matches the running build's version name or when
 * showing is forced. Each setter stores its value and also writes it to the view if the view
 * already exists. onViewCreated looks the views up and calls every setter again with the stored
 * value, so setters work the same before and after the view is built. The OK button's listener is
 * created per view and disposed in onDestroyView.
 */
package de.quadato.lupusec.dialogs;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.dialogs.LupusDialogFragment;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;

public class ReleaseNotesDialogFragment extends LupusDialogFragment {
    public TextView titleView;
    public String title;

    public TextView versionView;
    public String version;

    public Button okButton;
    public String buttonText;
    public String[] notes;

    public LinearLayout contentLayout;

    public OkClickListener okClickListener;

    public static ReleaseNotesDialogFragment ShowDialog() {
        return ShowDialog(false);
    }
    public static ReleaseNotesDialogFragment ShowDialog(boolean always) {
        String title = Strings.Get(R.string.release_note_title);
        String releaseNoteVersion = Strings.Get(R.string.release_note_version);

        Resources res = ApplicationContextProvider.GetContext().getResources();
        String[] releaseNotes = res.getStringArray(R.array.release_notes);

        // Returns null and shows nothing if the versions differ and showing is not forced, if
        // there are no notes, or if the version resource is empty. For example, with version
        // resource "2.1", VERSION_NAME "2.0" and always false, the result is null. With always
        // true and at least one note, the dialog is shown.
        if ((!releaseNoteVersion.equals(ReleaseConfig.VERSION_NAME) && !always) || releaseNotes == null || releaseNotes.length <= 0 || StringUtil.IsNullOrEmpty(releaseNoteVersion))
            return null;

        ReleaseNotesDialogFragment fragment = new ReleaseNotesDialogFragment();
        if (title != null)
            fragment.setTitle(title);
        fragment.setVersion(releaseNoteVersion);
        fragment.setText(releaseNotes);
        return LupusDialogFragment.Show(fragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The listener is disposed and the field cleared, and onViewCreated makes a new one if the
        // view is built again.
        if (this.okClickListener != null){
            this.okClickListener.dispose();
            this.okClickListener = null;
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public @Nullable View onCreateView(final @NonNull LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent and not attached. The dialog machinery adds the
        // returned view, and the lint annotation silences the warning about the null root.
        return inflater.inflate(R.layout.dialog_release_notes, null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views did not exist when the setters were first called from ShowDialog, so the
        // stored title, version and notes are pushed to them now.
        this.titleView = this.findViewById(R.id.title);
        this.setTitle(this.title);

        this.versionView = this.findViewById(R.id.version);
        this.setVersion(this.version);

        this.contentLayout = this.findViewById(R.id.scrollContent);
        this.setText(this.notes);

        this.okClickListener = new OkClickListener(this);
        this.okButton = this.findViewById(R.id.dialogOk);
        if (this.okButton != null)
            this.okButton.setOnClickListener(this.okClickListener);

        // Re-applies any button text set before the view existed; with none set, the localized OK
        // text is used.
        this.setButtonText(this.buttonText);
    }

    /**
     * Handles both clicks and touches while holding the fragment through WeakOnClickListener. The
     * fragment reference passed in or fetched can be null.
     */
    public static class OkClickListener extends WeakOnClickListener<ReleaseNotesDialogFragment> implements View.OnTouchListener {

        public OkClickListener(ReleaseNotesDialogFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable ReleaseNotesDialogFragment reference) {
            if (reference != null)
                reference.dismiss();
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            ReleaseNotesDialogFragment reference = this.getReference();
            // A touch dismisses the fragment only if it is not already dismissed and
            // cancelOnTouchOutside is set. dismissed and cancelOnTouchOutside are fields of
            // LupusDialogFragment.
            if (reference != null && !reference.dismissed && reference.cancelOnTouchOutside) {
                reference.dismiss();
            }
            // Returning true consumes every touch event, including those that do not dismiss the
            // dialog.
            return true;
        }
    }

    public ReleaseNotesDialogFragment setTitle(String title) {
        // A null title is stored as "", so the view never receives null.
        this.title = MiscUtil.GetValueOrDefault(title, "");

        if (this.titleView != null)
            this.titleView.setText(this.title);
        return this;
    }
    public @NonNull String getTitle() {
        return this.title;
    }

    public ReleaseNotesDialogFragment setVersion(String version) {
        this.version = MiscUtil.GetValueOrDefault(version, "");

        if (this.versionView != null)
            this.versionView.setText(this.version);
        return this;
    }
    public @NonNull String getVersion() {
        return this.version;
    }

    public ReleaseNotesDialogFragment setButtonText(String text) {
        // A null text falls back to the localized OK string, which is why onViewCreated can pass
        // the unset field and still get a label.
        this.buttonText = MiscUtil.GetValueOrDefault(text, Strings.Get(R.string.ok));

        if (this.okButton != null)
            this.okButton.setText(this.buttonText);
        return this;
    }

    public ReleaseNotesDialogFragment setText(String[] notes) {
        this.notes = notes;

        // Without the layout the notes are only stored, and onViewCreated calls this again.
        // removeAllViews makes repeated calls replace the rows instead of appending to them.
        if (this.contentLayout != null) {
            this.contentLayout.removeAllViews();

            if (this.notes != null && this.notes.length > 0) {
                // one layout params instance is shared by all rows
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                for (int i = 0; i < this.notes.length; i++) {
                    final String str = this.notes[i];

                    // Each note gets its own row, inflated without a parent. Its layout params are
                    // supplied when the row is added below.
                    LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(this.getContext()).inflate(R.layout.list_row_dialog_release_notes, null, false);

                    TextView tv = linearLayout.findViewById(R.id.text);

                    TextView symbol = linearLayout.findViewById(R.id.symbol);
                    // The bullet symbol depends on the note. "New features:" ends with a colon, so
                    // its symbol is GONE and the text moves left like a heading. "" makes the
                    // symbol INVISIBLE, which keeps its space and gives a blank spacer row. "Fixed
                    // crash" keeps the symbol visible. A null note leaves the symbol visible.
                    if (symbol != null && str != null) {
                        if (str.endsWith(":"))
                            symbol.setVisibility(View.GONE);
                        if (str.isEmpty())
                            symbol.setVisibility(View.INVISIBLE);
                    }

                    tv.setText(this.notes[i]);

                    this.contentLayout.addView(linearLayout, layoutParams);
                }
            }
        }
        return this;
    }
}
