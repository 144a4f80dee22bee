/*
 * Shows a custom permission prompt with a title, a message and one action button. The button runs
 * a caller-supplied callback or, when there is none, opens the system app-details settings page
 * for this package, and in both cases then dismisses the dialog. The static ShowDialog overloads
 * build the dialog, attach it to the activity ApplicationContextProvider reports as current, and
 * show it. While started, the dialog is registered on the default EventBus, and an
 * ActivityPausedEvent cancels it, which the cancel listener turns into a dismiss. Dismissing drops
 * the callback and disposes the button listener.
 */
package de.quadato.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.events.ActivityPausedEvent;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.weak.view.WeakOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PermissionsDialog extends Dialog implements DialogInterface.OnShowListener {

    /**
     * Run by the button in place of opening settings; set to null on dismiss.
     */
    @Nullable
    public Runnable callback;
    /**
     * text and title are read once, in onCreate, to fill the layout's views, so changing them
     * after the dialog has been created does not change what is shown.
     */
    @NonNull
    public String text;
    /**
     * Created in the constructor around this dialog, attached to the settings button in onCreate,
     * then disposed and set to null on dismiss.
     */
    public ButtonClickListener goToSettingsListener;
    @NonNull
    public String title;

    public PermissionsDialog(@NonNull Context context) {
        super(context);
        this.goToSettingsListener = new ButtonClickListener(this);
    }

    public static void ShowDialog(@NonNull Context context, @NonNull String title, @NonNull String text)
    {
        ShowDialog(context, title, text, null);
    }

    /**
     * Points ACTION_APPLICATION_DETAILS_SETTINGS at a "package" URI built from the activity's
     * package name and starts it under the APP_PERMISSIONS_DIALOG request code. A null activity
     * does nothing.
     */
    public static void openAppDetailsSettings(Activity activity)
    {
        if(activity != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, AppPermissions.APP_PERMISSIONS_DIALOG);
        }
    }

    /**
     * Closes the window first, then releases the callback and the button listener. The null check
     * lets dismiss run again after the listener is already gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        this.callback = null;

        if(this.goToSettingsListener != null) {
            this.goToSettingsListener.dispose();
            this.goToSettingsListener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permissions);

        TextView title = findViewById(R.id.title);
        TextView text = findViewById(R.id.text);

        title.setText(this.title);
        text.setText(this.text);

        Button button = findViewById(R.id.dialogGotoPermissions);
        if(button != null) {
            button.setOnClickListener(goToSettingsListener);
        }

        // Registered during creation so that onShow makes the window background transparent once
        // the dialog is visible.
        this.setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if(dialog instanceof Dialog) {
            Window w = ((Dialog) dialog).getWindow();
            if (w != null) {
                w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The isRegistered checks keep register and unregister paired, because EventBus rejects a
        // second registration of the same subscriber.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register( this );
        }
    }

    @Override
    public void onStop() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * The owner is the current activity from ApplicationContextProvider, not necessarily the given
     * context, and the button's settings fallback depends on it. Cancelling only dismisses, so the
     * callback is not run.
     */
    public static void ShowDialog(@NonNull Context context, @NonNull String title, @NonNull String text, @Nullable Runnable callback)
    {
        Dialog dialog = new PermissionsDialog(context, title, text, callback);
        dialog.setOwnerActivity(ApplicationContextProvider.GetCurrentActivity());
        dialog.setOnCancelListener(DialogInterface::dismiss);
        dialog.setOnDismissListener(PermissionsDialog::onDialogDismissed);
        dialog.show();
    }

    public PermissionsDialog(Context context, @Nullable String title, @Nullable String text, @Nullable Runnable callback)
    {
        this(context);

        this.text = text;
        this.title = title;
        this.callback = callback;
    }

    public static void onDialogDismissed(DialogInterface dialog)
    {

    }
    /**
     * Resolves the message from a string resource id through Strings.Get and shows the dialog
     * without a callback.
     */
    public static void ShowDialog(Context context, String title, int text_id)
    {
        ShowDialog(context, title, Strings.Get(text_id));
    }

    /**
     * Arrives only while the dialog is started. When the dialog was shown through ShowDialog, the
     * cancel leads to a plain dismiss.
     */
    @Subscribe
    public void handleActivityPausedEvent(@NonNull ActivityPausedEvent event)
    {
        this.cancel();
    }

    public void setText(@NonNull String text) {
        this.text = text;
    }

    /**
     * Overloads Dialog.setTitle, so a String argument selects this method. It only stores the
     * value for onCreate's title view and does not set a window title.
     */
    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    public static class ButtonClickListener extends WeakOnClickListener<PermissionsDialog> {

        public ButtonClickListener(PermissionsDialog instance) {
            super(instance);
        }

        /**
         * The dialog arrives as a nullable argument, and a null one makes the click do nothing.
         * With no callback, the settings page is opened from the owner activity, and nothing opens
         * if no owner was set. Either way the dialog is dismissed afterwards.
         */
        @Override
        public void onClick(@NonNull View v, @Nullable PermissionsDialog instance) {
            if(instance != null) {
                if (getCallback(instance) == null) {
                    openAppSettings(instance.getOwnerActivity());
                }else {
                    getCallback(instance).run();
                }
                instance.dismiss();
            }
        }
    }

    public static Runnable getCallback(PermissionsDialog instance) {
        return instance.callback;
    }

    public static void openAppSettings(Activity ownerActivity) {
        openAppDetailsSettings(ownerActivity);
    }
}
