/*
 * Shows a dialog that cannot be cancelled and offers to start the camera wizard. OK posts a
 * "StartWizard" FragmentInteractionEvent and Cancel posts "GotoHome", and each button dismisses
 * the dialog before posting. ShowDialog may be called from any thread. The click listener
 * references the dialog weakly and is disposed in dismiss.
 */
package de.quadato.lupusec.fragments.xt.camera.wizard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.lupusec.R;

import org.greenrobot.eventbus.EventBus;

public class CamSetupDialog extends Dialog {

    public WeakOnClickListener<CamSetupDialog> clickListener;

    public Button okButton;

    public Button cancelButton;

    public CamSetupDialog(Context context) {
        super(context);
    }

    @AnyThread
    public static void ShowDialog(final Context context) {
        // The dialog is constructed and shown on the UI thread.
        ApplicationContextProvider.RunOnUiThread(() -> new CamSetupDialog(context).show());
    }

    @Override
    public void dismiss() {
        // Releasing the listener here breaks its link to the dialog whichever way the dialog
        // closes.
        if (clickListener != null) {
            clickListener.dispose();
            clickListener = null;
        }
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cam_setup);

        // The user has to choose one of the two buttons, because back and touches outside the
        // dialog do not close it.
        setCancelable(false);

        clickListener = new WeakOnClickListener<CamSetupDialog>(this) {
            @Override
            public void onClick(@NonNull View view, @Nullable CamSetupDialog instance) {
                if (instance != null) {
                    final int id = view.getId();
                    // Both buttons share one listener, so the view id decides which event is
                    // posted.
                    if (id == okButton.getId()) {
                        instance.dismiss();
                        EventBus.getDefault().post(new FragmentInteractionEvent("StartWizard"));
                    } else if (id == cancelButton.getId()) {
                        instance.dismiss();
                        EventBus.getDefault().post(new FragmentInteractionEvent("GotoHome"));
                    }
                }
            }
        };

        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(clickListener);

        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(clickListener);
    }
}
