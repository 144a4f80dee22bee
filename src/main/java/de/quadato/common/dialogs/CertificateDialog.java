/*
 * Shows a title and message with accept and decline buttons; accept runs a caller-supplied
 * callback and then dismisses, while decline only dismisses. ShowDialog builds the dialog,
 * attaches it to the current activity and runs a dismiss callback however it closes. While
 * started, the dialog subscribes to EventBus and cancels itself when an activity pause event
 * arrives. After dismissal it releases the accept callback and disposes its click listener.
 */
package de.quadato.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.events.ActivityPausedEvent;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.util.MiscUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CertificateDialog extends Dialog implements DialogInterface.OnShowListener
{
    /**
     * One listener serves both buttons and tells them apart by view id; it receives the dialog as
     * a nullable argument and ignores clicks when that is null.
     */
    public ButtonClickListener buttonListener = new ButtonClickListener(this);
    public String message;
    public String title;
    public Runnable acceptCallback;

    public CertificateDialog(final Context context)
    {
        super(context);
    }


    /**
     * onDismiss is run unconditionally when the dialog closes, so it must be non-null; onAccept
     * may be null.
     */
    public static void ShowDialog(Context context, String title, String message, Runnable onAccept, Runnable onDismiss)
    {
        Dialog dialog = new CertificateDialog(context, title, message, onAccept);
        dialog.setOwnerActivity(ApplicationContextProvider.GetCurrentActivity());
        // A cancel, such as from the pause event, also dismisses the dialog, so onDismiss runs on
        // that path too.
        dialog.setOnCancelListener(DialogInterface::dismiss);
        dialog.setOnDismissListener(di -> onDismiss.run());
        dialog.show();
    }

    public CertificateDialog(Context context, String title, String message, @Nullable Runnable onAccept)
    {
        this(context);
        this.message = message;
        this.title = title;
        this.acceptCallback = onAccept;
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        // Released after closing; the null check lets a repeated dismiss skip the listener that
        // was already disposed.
        acceptCallback = null;
        if (buttonListener != null)
        {
            buttonListener.dispose();
            buttonListener = null;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pinning);
        // Title and message are copied into the views only here, so calling setTitle or setText
        // after creation does not change what is displayed.
        MiscUtil.UpdateText(findViewById(R.id.title), title);
        MiscUtil.UpdateText(findViewById(R.id.text), message);
        Button button = this.findViewById(R.id.btnAcceptCertificate);
        if (button != null)
            button.setOnClickListener(buttonListener);
        button = this.findViewById(R.id.btnDeclineCertificate);
        if (button != null)
            button.setOnClickListener(buttonListener);
        setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        // Clears the window background so only the layout's own drawing shows.
        if (dialog instanceof Dialog)
        {
            Dialog d = (Dialog) dialog;
            Window window = d.getWindow();
            if (window != null)
            {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Guarded against double registration, which EventBus rejects; onStop unregisters, so
        // pause events arrive only while started.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void handleActivityPausedEvent(@NonNull ActivityPausedEvent event)
    {
        // Any activity pause cancels the dialog, which then closes through dismiss.
        this.cancel();
    }

    public void setText(final String text)
    {
        this.message = text;
    }

    public void setTitle(final String title)
    {
        this.title = title;
    }

    public static Runnable getAcceptCallback(CertificateDialog dialog)
    {
        return dialog.acceptCallback;
    }

    public static class ButtonClickListener extends WeakOnClickListener<CertificateDialog>
    {
        public ButtonClickListener(CertificateDialog type)
        {
            super(type);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable CertificateDialog dialog)
        {
            if (dialog != null)
            {
                // Only the accept button runs the callback; both buttons then dismiss.
                if (v.getId() == R.id.btnAcceptCertificate)
                {
                    Runnable callback = getAcceptCallback(dialog);
                    if (callback != null)
                        callback.run();
                }
                dialog.dismiss();
            }
        }
    }
}
