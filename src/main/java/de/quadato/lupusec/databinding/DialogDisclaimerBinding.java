/*
 * Wraps the view tree of R.layout.dialog_disclaimer and keeps typed references to its OK button,
 * scroll area, scroll content, switch and title. Both inflate overloads build the tree and pass it
 * to bind. bind looks up every child by id and either returns a binding holding all of them or
 * throws naming the first id it could not find. getRoot hands back the RelativeLayout that bind
 * received.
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
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;

public final class DialogDisclaimerBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final Button dialogOk;

  @NonNull
  public final ScrollView scrollArea;

  @NonNull
  public final LinearLayout scrollContent;

  @NonNull
  public final SwitchButton swbReceive;

  @NonNull
  public final CustomTextView title;

  public DialogDisclaimerBinding(@NonNull RelativeLayout rootLayout, @NonNull Button dialogOk,
      @NonNull ScrollView scrollArea, @NonNull LinearLayout scrollContent,
      @NonNull SwitchButton swbReceive, @NonNull CustomTextView title) {
    this.rootLayout = rootLayout;
    this.dialogOk = dialogOk;
    this.scrollArea = scrollArea;
    this.scrollContent = scrollContent;
    this.swbReceive = swbReceive;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DialogDisclaimerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false yields a detached tree whose root gets no layout params from any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDisclaimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so a given parent only supplies layout params; attaching happens
    // by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_disclaimer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDisclaimerBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so a break leaves id naming the absent view: if
    // swbReceive is not found, the message reports the resource name of R.id.swbReceive.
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

      id = R.id.swbReceive;
      SwitchButton swbReceive = ViewBindings.findChildViewById(rootView, id);
      if (swbReceive == null) {
        break missingId;
      }

      id = R.id.title;
      CustomTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView must itself be a RelativeLayout, or this cast throws ClassCastException.
      return new DialogDisclaimerBinding((RelativeLayout) rootView, dialogOk, scrollArea,
          scrollContent, swbReceive, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
