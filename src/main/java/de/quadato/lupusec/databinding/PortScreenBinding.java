/*
 * Wraps the port screen layout, giving typed access to its root and seven child views, among them
 * the port EditText and a busy layout. inflate creates the view tree and passes it to bind, which
 * resolves each child by id in field order and throws a NullPointerException naming the first
 * missing id; the constructor only stores the references.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class PortScreenBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BusyLayout bulDdns;

  @NonNull
  public final EditText edtPort;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeLayout relDarkener;

  @NonNull
  public final CustomTextView txtHeaderPort;

  @NonNull
  public final CustomTextView txtHinweis;

  @NonNull
  public final RelativeLayout userLayout;

  public PortScreenBinding(@NonNull RelativeLayout rootView, @NonNull BusyLayout bulDdns,
      @NonNull EditText edtPort, @NonNull CustomImageView imgTopSymbol,
      @NonNull RelativeLayout relDarkener, @NonNull CustomTextView txtHeaderPort,
      @NonNull CustomTextView txtHinweis, @NonNull RelativeLayout userLayout) {
    this.rootView = rootView;
    this.bulDdns = bulDdns;
    this.edtPort = edtPort;
    this.imgTopSymbol = imgTopSymbol;
    this.relDarkener = relDarkener;
    this.txtHeaderPort = txtHeaderPort;
    this.txtHinweis = txtHinweis;
    this.userLayout = userLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same root that bind received.
    return rootView;
  }

  @NonNull
  public static PortScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is returned detached, without layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PortScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false and attaches afterwards, so the root view itself is returned rather than
    // the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.port_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PortScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so after a break id names the view that was missing.
    missingId: {
      id = R.id.bulDdns;
      BusyLayout bulDdns = ViewBindings.findChildViewById(rootView, id);
      if (bulDdns == null) {
        break missingId;
      }

      id = R.id.edtPort;
      // If a view under this id is not an EditText, the assignment fails with ClassCastException
      // rather than the missing-view error.
      EditText edtPort = ViewBindings.findChildViewById(rootView, id);
      if (edtPort == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.relDarkener;
      RelativeLayout relDarkener = ViewBindings.findChildViewById(rootView, id);
      if (relDarkener == null) {
        break missingId;
      }

      id = R.id.txtHeaderPort;
      CustomTextView txtHeaderPort = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderPort == null) {
        break missingId;
      }

      id = R.id.txtHinweis;
      CustomTextView txtHinweis = ViewBindings.findChildViewById(rootView, id);
      if (txtHinweis == null) {
        break missingId;
      }

      id = R.id.userLayout;
      RelativeLayout userLayout = ViewBindings.findChildViewById(rootView, id);
      if (userLayout == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the root must be a RelativeLayout for this
      // cast.
      return new PortScreenBinding((RelativeLayout) rootView, bulDdns, edtPort, imgTopSymbol,
          relDarkener, txtHeaderPort, txtHinweis, userLayout);
    }
    // Converts the id to its resource name for a readable error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
