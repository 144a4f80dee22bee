/*
 * Binds R.layout.dialog_release_notes, giving typed access to an OK button, a header
 * RelativeLayout, a ScrollView, a LinearLayout and two CustomTextViews, title and version. Either
 * inflate overload inflates the layout and passes its root to bind. bind must find all six
 * children by id before it builds the binding; the first child not found aborts with a
 * NullPointerException naming that id.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class DialogReleaseNotesBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final Button dialogOk;

  /**
   * Found by id beneath the root, so it is a separate RelativeLayout from rootLayout.
   */
  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final ScrollView scrollArea;

  @NonNull
  public final LinearLayout scrollContent;

  @NonNull
  public final CustomTextView title;

  @NonNull
  public final CustomTextView version;

  public DialogReleaseNotesBinding(@NonNull RelativeLayout rootLayout, @NonNull Button dialogOk,
      @NonNull RelativeLayout header, @NonNull ScrollView scrollArea,
      @NonNull LinearLayout scrollContent, @NonNull CustomTextView title,
      @NonNull CustomTextView version) {
    this.rootLayout = rootLayout;
    this.dialogOk = dialogOk;
    this.header = header;
    this.scrollArea = scrollArea;
    this.scrollContent = scrollContent;
    this.title = title;
    this.version = version;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DialogReleaseNotesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogReleaseNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies only layout params during inflation; addView below attaches
    // the root, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_release_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReleaseNotesBinding bind(@NonNull View rootView) {
    int id;
    // Six checks run in field order dialogOk, header, scrollArea, scrollContent, title, version;
    // if header is absent, id still equals R.id.header at the break and the rest are never
    // searched.
    missingId: {
      id = R.id.dialogOk;
      Button dialogOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogOk == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.scrollArea;
      ScrollView scrollArea = ViewBindings.findChildViewById(rootView, id);
      if (scrollArea == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.title;
      CustomTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.version;
      CustomTextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // The cast makes a non-RelativeLayout root fail with ClassCastException even after all six
      // children were found.
      return new DialogReleaseNotesBinding((RelativeLayout) rootView, dialogOk, header, scrollArea,
          scrollContent, title, version);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
