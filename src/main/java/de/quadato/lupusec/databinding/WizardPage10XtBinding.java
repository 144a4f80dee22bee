/*
 * Holds typed references to the views of the wizard_page_10_xt layout, whose root is a
 * RelativeLayout, so callers can reach each child without repeated id lookups. Both inflate
 * overloads build the layout and pass its root to bind. bind looks up all nineteen child ids in a
 * fixed order and constructs the object only when every lookup succeeds. bind can also be called
 * directly on a view inflated elsewhere. If any lookup fails, bind throws and returns nothing, so
 * every field of an instance built by bind is non-null.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class WizardPage10XtBinding implements ViewBinding {
  /**
   * The root of the layout, cast from the view given to bind. getRoot returns this same reference,
   * so it is the view a caller must attach when inflate ran without attaching.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Each child field is assigned once in the constructor and refers to the view found under the id
   * of the same name. The views belong to the layout tree; the binding only keeps references to
   * them.
   */
  @NonNull
  public final RelativeLayout busyLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomImageView imgTaskDdns;

  @NonNull
  public final CustomImageView imgTaskNetwork;

  @NonNull
  public final CustomImageView imgTaskP2P;

  @NonNull
  public final CustomImageView imgTaskPassword;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final ColorProgressBar loadingSpinner;

  @NonNull
  public final RelativeLayout naviLayout;

  @NonNull
  public final ScrollView ssvProfiles;

  @NonNull
  public final LinearLayout taskDdnsContainer;

  @NonNull
  public final LinearLayout taskNetworkContainer;

  @NonNull
  public final LinearLayout taskP2P;

  @NonNull
  public final LinearLayout taskPasswordContainer;

  @NonNull
  public final CustomTextView txtTaskDdns;

  @NonNull
  public final CustomTextView txtTaskNetwork;

  @NonNull
  public final CustomTextView txtTaskP2P;

  @NonNull
  public final CustomTextView txtTaskPassword;

  @NonNull
  public final CustomTextView txtloadingState;

  /**
   * Stores the given references as they are and does no lookup or checking. Arguments must follow
   * the field order, because several parameters share a type (five are CustomTextView), and
   * swapping two of them would still compile.
   */
  public WizardPage10XtBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout busyLayout,
      @NonNull LinearLayout headerLayout, @NonNull CustomImageView imgTaskDdns,
      @NonNull CustomImageView imgTaskNetwork, @NonNull CustomImageView imgTaskP2P,
      @NonNull CustomImageView imgTaskPassword, @NonNull CustomImageView imgTopSymbol,
      @NonNull ColorProgressBar loadingSpinner, @NonNull RelativeLayout naviLayout,
      @NonNull ScrollView ssvProfiles, @NonNull LinearLayout taskDdnsContainer,
      @NonNull LinearLayout taskNetworkContainer, @NonNull LinearLayout taskP2P,
      @NonNull LinearLayout taskPasswordContainer, @NonNull CustomTextView txtTaskDdns,
      @NonNull CustomTextView txtTaskNetwork, @NonNull CustomTextView txtTaskP2P,
      @NonNull CustomTextView txtTaskPassword, @NonNull CustomTextView txtloadingState) {
    this.rootView = rootView;
    this.busyLayout = busyLayout;
    this.headerLayout = headerLayout;
    this.imgTaskDdns = imgTaskDdns;
    this.imgTaskNetwork = imgTaskNetwork;
    this.imgTaskP2P = imgTaskP2P;
    this.imgTaskPassword = imgTaskPassword;
    this.imgTopSymbol = imgTopSymbol;
    this.loadingSpinner = loadingSpinner;
    this.naviLayout = naviLayout;
    this.ssvProfiles = ssvProfiles;
    this.taskDdnsContainer = taskDdnsContainer;
    this.taskNetworkContainer = taskNetworkContainer;
    this.taskP2P = taskP2P;
    this.taskPasswordContainer = taskPasswordContainer;
    this.txtTaskDdns = txtTaskDdns;
    this.txtTaskNetwork = txtTaskNetwork;
    this.txtTaskP2P = txtTaskP2P;
    this.txtTaskPassword = txtTaskPassword;
    this.txtloadingState = txtloadingState;
  }

  /**
   * Overrides ViewBinding.getRoot with a covariant RelativeLayout return type, so callers get the
   * layout's actual root type without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand that inflates without a parent. The view stays detached, and the layout params of
   * its root are not resolved against any container, so the caller must attach getRoot itself.
   */
  @NonNull
  public static WizardPage10XtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPage10XtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. attachToRoot
    // is false so that attaching, when requested, happens through the explicit addView below, and
    // so that inflate returns the layout root rather than the parent.
    View root = inflater.inflate(R.layout.wizard_page_10_xt, parent, false);
    // parent is dereferenced here, so it must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs the id lookups on the inflated root, the same path a caller uses when it already
    // has the view.
    return bind(root);
  }

  @NonNull
  public static WizardPage10XtBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its id.
    int id;
    // The labelled block lets each failed lookup jump past the constructor call to the error code
    // after the block. id is set before each lookup, so on exit it holds exactly the id that
    // returned null. For example, if imgTopSymbol is absent, the six earlier lookups succeed, id
    // ends as R.id.imgTopSymbol, and the message names that resource.
    missingId: {
      id = R.id.busyLayout;
      // findChildViewById returns null rather than throwing when nothing matches. Its result type
      // is inferred from the variable, so a view of a different class under this id fails with a
      // ClassCastException instead of being reported as missing.
      RelativeLayout busyLayout = ViewBindings.findChildViewById(rootView, id);
      if (busyLayout == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.imgTaskDdns;
      CustomImageView imgTaskDdns = ViewBindings.findChildViewById(rootView, id);
      if (imgTaskDdns == null) {
        break missingId;
      }

      id = R.id.imgTaskNetwork;
      CustomImageView imgTaskNetwork = ViewBindings.findChildViewById(rootView, id);
      if (imgTaskNetwork == null) {
        break missingId;
      }

      id = R.id.imgTaskP2P;
      CustomImageView imgTaskP2P = ViewBindings.findChildViewById(rootView, id);
      if (imgTaskP2P == null) {
        break missingId;
      }

      id = R.id.imgTaskPassword;
      CustomImageView imgTaskPassword = ViewBindings.findChildViewById(rootView, id);
      if (imgTaskPassword == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.loadingSpinner;
      ColorProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.naviLayout;
      RelativeLayout naviLayout = ViewBindings.findChildViewById(rootView, id);
      if (naviLayout == null) {
        break missingId;
      }

      id = R.id.ssvProfiles;
      ScrollView ssvProfiles = ViewBindings.findChildViewById(rootView, id);
      if (ssvProfiles == null) {
        break missingId;
      }

      id = R.id.taskDdnsContainer;
      LinearLayout taskDdnsContainer = ViewBindings.findChildViewById(rootView, id);
      if (taskDdnsContainer == null) {
        break missingId;
      }

      id = R.id.taskNetworkContainer;
      LinearLayout taskNetworkContainer = ViewBindings.findChildViewById(rootView, id);
      if (taskNetworkContainer == null) {
        break missingId;
      }

      id = R.id.taskP2P;
      LinearLayout taskP2P = ViewBindings.findChildViewById(rootView, id);
      if (taskP2P == null) {
        break missingId;
      }

      id = R.id.taskPasswordContainer;
      LinearLayout taskPasswordContainer = ViewBindings.findChildViewById(rootView, id);
      if (taskPasswordContainer == null) {
        break missingId;
      }

      id = R.id.txtTaskDdns;
      CustomTextView txtTaskDdns = ViewBindings.findChildViewById(rootView, id);
      if (txtTaskDdns == null) {
        break missingId;
      }

      id = R.id.txtTaskNetwork;
      CustomTextView txtTaskNetwork = ViewBindings.findChildViewById(rootView, id);
      if (txtTaskNetwork == null) {
        break missingId;
      }

      id = R.id.txtTaskP2P;
      CustomTextView txtTaskP2P = ViewBindings.findChildViewById(rootView, id);
      if (txtTaskP2P == null) {
        break missingId;
      }

      id = R.id.txtTaskPassword;
      CustomTextView txtTaskPassword = ViewBindings.findChildViewById(rootView, id);
      if (txtTaskPassword == null) {
        break missingId;
      }

      id = R.id.txtloadingState;
      CustomTextView txtloadingState = ViewBindings.findChildViewById(rootView, id);
      if (txtloadingState == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups have succeeded. The cast assumes the root itself is
      // a RelativeLayout; a view with another root type fails here with a ClassCastException.
      return new WizardPage10XtBinding((RelativeLayout) rootView, busyLayout, headerLayout,
          imgTaskDdns, imgTaskNetwork, imgTaskP2P, imgTaskPassword, imgTopSymbol, loadingSpinner,
          naviLayout, ssvProfiles, taskDdnsContainer, taskNetworkContainer, taskP2P,
          taskPasswordContainer, txtTaskDdns, txtTaskNetwork, txtTaskP2P, txtTaskPassword,
          txtloadingState);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message. It can
    // itself throw Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so callers of inflate and bind need no throws clause. A layout
    // that lacks one of these ids fails at the first bind rather than later, when the view is
    // used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
