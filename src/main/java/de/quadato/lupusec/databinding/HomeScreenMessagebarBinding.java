/*
 * Holds typed references to the views of the home_screen_messagebar layout, found by id under a
 * LinearButtonLayout root. inflate creates the tree and delegates to bind. bind looks up each
 * required child in a fixed order and builds the binding only when all are found; otherwise it
 * throws, naming the first absent id. HomeScreenBindingImpl uses bind to wrap the message bar view
 * it finds in the home screen.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class HomeScreenMessagebarBinding implements ViewBinding {
  /**
   * Same view object as messageBar, since bind passes rootView for both.
   */
  @NonNull
  public final LinearButtonLayout root;

  @NonNull
  public final CustomImageView imgConnectionError;

  @NonNull
  public final CustomImageView imgMessage;

  @NonNull
  public final CustomImageView imgMessageExpand;

  @NonNull
  public final LinearButtonLayout messageBar;

  @NonNull
  public final LinearLayout messageBarButtonsLayout;

  @NonNull
  public final RelativeLayout messagesBackground;

  @NonNull
  public final View messagesSeperator;

  @NonNull
  public final RelativeLayout numMessagesContainer;

  @NonNull
  public final CustomTextView txtDetailedMessage;

  @NonNull
  public final CustomTextView txtNumMessages;

  /**
   * Stores the views without checks; bind is the path that guarantees each one was found.
   */
  public HomeScreenMessagebarBinding(@NonNull LinearButtonLayout rootView,
      @NonNull CustomImageView imgConnectionError, @NonNull CustomImageView imgMessage,
      @NonNull CustomImageView imgMessageExpand, @NonNull LinearButtonLayout messageBar,
      @NonNull LinearLayout messageBarButtonsLayout, @NonNull RelativeLayout messagesBackground,
      @NonNull View messagesSeperator, @NonNull RelativeLayout numMessagesContainer,
      @NonNull CustomTextView txtDetailedMessage, @NonNull CustomTextView txtNumMessages) {
    this.root = rootView;
    this.imgConnectionError = imgConnectionError;
    this.imgMessage = imgMessage;
    this.imgMessageExpand = imgMessageExpand;
    this.messageBar = messageBar;
    this.messageBarButtonsLayout = messageBarButtonsLayout;
    this.messagesBackground = messagesBackground;
    this.messagesSeperator = messagesSeperator;
    this.numMessagesContainer = numMessagesContainer;
    this.txtDetailedMessage = txtDetailedMessage;
    this.txtNumMessages = txtNumMessages;
  }

  @Override
  @NonNull
  public LinearButtonLayout getRoot() {
    return root;
  }

  @NonNull
  public static HomeScreenMessagebarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeScreenMessagebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attachToParent is true, so parent only supplies
    // layout parameters and the explicit addView attaches the view. attachToParent true requires a
    // non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.home_screen_messagebar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeScreenMessagebarBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump to the single error path below, with id still
    // holding the missing id. Reaching the return means all nine lookups succeeded.
    missingId: {
      id = R.id.imgConnectionError;
      // findChildViewById searches the descendants of rootView, not rootView itself.
      CustomImageView imgConnectionError = ViewBindings.findChildViewById(rootView, id);
      if (imgConnectionError == null) {
        break missingId;
      }

      id = R.id.img_message;
      CustomImageView imgMessage = ViewBindings.findChildViewById(rootView, id);
      if (imgMessage == null) {
        break missingId;
      }

      id = R.id.imgMessageExpand;
      CustomImageView imgMessageExpand = ViewBindings.findChildViewById(rootView, id);
      if (imgMessageExpand == null) {
        break missingId;
      }

      // No lookup here: the root itself is the message bar, so this step cannot fail.
      LinearButtonLayout messageBar = (LinearButtonLayout) rootView;

      id = R.id.messageBar_buttonsLayout;
      LinearLayout messageBarButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageBarButtonsLayout == null) {
        break missingId;
      }

      id = R.id.messagesBackground;
      RelativeLayout messagesBackground = ViewBindings.findChildViewById(rootView, id);
      if (messagesBackground == null) {
        break missingId;
      }

      id = R.id.messagesSeperator;
      View messagesSeperator = ViewBindings.findChildViewById(rootView, id);
      if (messagesSeperator == null) {
        break missingId;
      }

      id = R.id.numMessagesContainer;
      RelativeLayout numMessagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (numMessagesContainer == null) {
        break missingId;
      }

      id = R.id.txtDetailedMessage;
      CustomTextView txtDetailedMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtDetailedMessage == null) {
        break missingId;
      }

      id = R.id.txtNumMessages;
      CustomTextView txtNumMessages = ViewBindings.findChildViewById(rootView, id);
      if (txtNumMessages == null) {
        break missingId;
      }

      return new HomeScreenMessagebarBinding((LinearButtonLayout) rootView, imgConnectionError,
          imgMessage, imgMessageExpand, messageBar, messageBarButtonsLayout, messagesBackground,
          messagesSeperator, numMessagesContainer, txtDetailedMessage, txtNumMessages);
    }
    // Turns the numeric id into its resource name for the message, so a missing txtNumMessages is
    // reported by that entry's name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
