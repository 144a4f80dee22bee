/*
 * Holds the views of R.layout.dialog_permissionsummary: an OK button, a ScrollView, a LinearLayout
 * and a title. inflate creates the tree and bind validates it, so a binding exists only when all
 * four children were found under a RelativeLayout root. Otherwise bind throws before any binding
 * is made.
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

public final class DialogPermissionsummaryBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final Button dialogOk;

  @NonNull
  public final ScrollView scrollArea;

  @NonNull
  public final LinearLayout scrollContent;

  @NonNull
  public final CustomTextView title;

  public DialogPermissionsummaryBinding(@NonNull RelativeLayout rootLayout,
      @NonNull Button dialogOk, @NonNull ScrollView scrollArea,
      @NonNull LinearLayout scrollContent, @NonNull CustomTextView title) {
    this.rootLayout = rootLayout;
    this.dialogOk = dialogOk;
    this.scrollArea = scrollArea;
    this.scrollContent = scrollContent;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DialogPermissionsummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPermissionsummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflation from attaching; the optional addView below does that instead, and bind
    // then runs on the same root either way.
    View root = inflater.inflate(R.layout.dialog_permissionsummary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionsummaryBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives all failures one exit: any null lookup breaks to the code after it
    // with id set to the view just sought, e.g. R.id.title when only the title is absent.
    missingId: {
      id = R.id.dialogOk;
      Button dialogOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogOk == null) {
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

      // Reached only when all four lookups succeeded; the cast requires the root itself to be a
      // RelativeLayout.
      return new DialogPermissionsummaryBinding((RelativeLayout) rootView, dialogOk, scrollArea,
          scrollContent, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
