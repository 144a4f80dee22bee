/*
 * Wizard page that asks for a Wi-Fi key and hands it to a background task that a subclass
 * supplies. A click runs setWifiPassword. It checks the trimmed text, locks the key box, and
 * starts the task from getSetWifiPasswordTask with a SetWifiCallback bound to this page. The
 * task's busy signal shows or hides the loading layout. A true result moves the wizard forward,
 * while any other result that was not cancelled posts TaskFailedRunnable to unlock and clear the
 * box, show an error and jump to a fixed page. The back key cancels a running task, and the
 * callback ignores cancelled outcomes.
 */
package de.quadato.common.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.R;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.Wifi;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.common.wizard.persistence.ContextVariable;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public abstract class WizardPageWifiPassword extends WizardPage {

    public PasswordBox txtKey;
    @ContextVariable @Keep
    public Wifi selectedNetwork;
    @ContextVariable @Keep
    public boolean needsWifiKey = false;
    public RelativeLayout busyLayout;
    /**
     * Only one task is tracked; setWifiPassword refuses to start another while this one reports
     * isRunning.
     */
    public SetWifiPasswordTask wifiTask;
    public Button btnNavi;
    @Override
    public boolean onBackKeyPressed() {
        // cancel(false) lets the background work finish without interruption; the task then
        // reports through its cancel path, whose result the callback drops.
        if (wifiTask != null && wifiTask.isRunning()) {
            wifiTask.cancel(false);
        }
        return super.onBackKeyPressed();
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle extras = getArguments();

        if (extras != null) {
            // The profile comes from the UserProfile argument; with no arguments the field keeps
            // whatever value it already had.
            profile = (UserProfile) extras.get("UserProfile");
        }

        return inflater.inflate(R.layout.wizard_page_wifi_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initHeader((ViewGroup)findViewById(R.id.headerLayout),R.string.password_required,R.string.please_enter_wifikey);

        ViewGroup naviLayout = findViewById(R.id.naviLayout);

        initNavigation(naviLayout);
        this.btnNavi = naviLayout.findViewById(R.id.btnNext);
        this.busyLayout = findViewById(R.id.loadingLayout);

        this.txtKey = findViewById(R.id.edtWifiKey);
    }

    public void setWifiPassword () {
        // isRunning only turns true in the task's onPreExecute, so this guard blocks a second
        // start only once the first has begun its run.
        if (wifiTask != null && wifiTask.isRunning()) {
            return;
        }
        if (txtKey != null) {
            String passValue = txtKey.getText().toString().trim();
            // A key that is empty after trimming, such as three spaces, only shows an error toast
            // and starts nothing.
            if (passValue.length() < 1) {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.changePassDialog_passwor_too_short));
            } else {
                txtKey.clearFocus();
                // The box stays disabled until TaskFailedRunnable re-enables it, so the key cannot
                // be edited while the task works with it.
                txtKey.setEnabled(false);
                this.wifiTask = getSetWifiPasswordTask(passValue, new SetWifiCallback(this));
                wifiTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
            }
        }
    }

    /**
     * Subclasses build the concrete task; it must report through the given listener for the busy,
     * result and failure handling below to take effect.
     */
    public abstract SetWifiPasswordTask getSetWifiPasswordTask(@NonNull String password, WeakWizardTaskCallback listener);

    @Override
    public void onClick(View v) {
        setWifiPassword();
    }

    public static class SetWifiCallback extends WeakWizardTaskCallback<WizardPageWifiPassword, SetWifiPasswordTask> {
        public SetWifiCallback(WizardPageWifiPassword base) {
            super(base);
        }

        @Override
        public void onError(@NonNull WizardPageWifiPassword base, String error, boolean wasCanceled) {
            if (!wasCanceled) EventBus.getDefault().post(ToastEvent.CreateError(error));
        }

        @Override
        public void onBusy(boolean isBusy) {
            // onBusy receives no page argument, so it fetches the page itself and skips the change
            // when the reference or the layout is null.
            final WizardPageWifiPassword me = getReference();

            if (me != null && me.busyLayout != null) {
                if (isBusy) {
                    me.busyLayout.setVisibility(View.VISIBLE);
                } else {
                    me.busyLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public final void onResult(@NonNull WizardPageWifiPassword base, SetWifiPasswordTask task, Boolean result, boolean wasCanceled) {
            if (!wasCanceled) {
                // The result is unwrapped with false as the default, so only a true outcome
                // advances the wizard; false or anything else takes the failure path.
                if (MiscUtil.GetValueOrDefault(result,false)) {
                    if (base.navigation != null) base.navigation.goNext();
                } else {
                    // The failure handling is posted through the page rather than run inline in
                    // the callback.
                    base.postSafe(new TaskFailedRunnable(base));
                }
            }
        }
    }

    public static class TaskFailedRunnable extends WeakRunnable<WizardPageWifiPassword> {

        public TaskFailedRunnable(@NonNull WizardPageWifiPassword base) {
            super(base);
        }

        @Override
        public void run(@NonNull WizardPageWifiPassword base) {
            if (base.txtKey != null) {
                // Exceptions of this kind from the box are swallowed so the toast and navigation
                // below still run.
                try {
                    base.txtKey.setEnabled(true);
                } catch (IndexOutOfBoundsException e) {
                    // ignored
                }

                try {
                    base.txtKey.setText("");
                } catch (IndexOutOfBoundsException e) {
                    // ignored
                }
            }
            EventBus.getDefault().post(ToastEvent.CreateError(R.string.wiz_setup_wifi_failed));

            if (base.navigation != null) {
                // On failure the wizard leaves this page for a fixed named page instead of letting
                // the user retry here.
                base.navigation.goTo("WizardPage7Dahua");
            }
        }
    }

    /**
     * Base for the task that applies the key; its doInBackground returns the Boolean that reaches
     * SetWifiCallback.onResult, and the constructor only stores the profile, network and key for
     * it.
     */
    public static abstract class SetWifiPasswordTask extends WizardTask<Void> {
        public final Wifi network;
        public final UserProfile profile;
        public final String key;
        public final AtomicBoolean result = new AtomicBoolean(false);

        @Override
        public abstract Boolean doInBackground(Void... params);

        public SetWifiPasswordTask(UserProfile profile, Wifi network, @NonNull String key, WizardTaskResultCallback listener) {
            super(listener);
            this.profile = profile;
            this.key = key;
            this.network = network;
        }
    }
}
