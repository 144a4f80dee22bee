/*
 * Shows a bottom-anchored authentication dialog that accepts either the stored password, typed
 * into a text box, or a fingerprint, and records success in result before dismissing itself.
 * onCreate picks the transparent or full layout, caches its views, and builds a fingerprint reader
 * helper (the Samsung one first, then the generic API 23+ one) plus a FingerprintUiHelper that
 * displays errors. onStart recreates whatever onStop or dismiss released, resets the reader state
 * and registers for EventBus configuration events. Fingerprint callbacks arrive through the
 * AuthenticationResult methods, which paint the icon and error text and post delayed runnables
 * that restore the hint or close the dialog. A configuration event that flips orientation
 * reinflates the layout, so every cached view field is refreshed afterwards.
 */
package de.quadato.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.InitialSettings;
import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.events.OnConfigurationChangedEvent;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.textbox.TextBox;

import java.lang.ref.WeakReference;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own AuthenticationResult sink for the reader helper and as the editor listener of
 * the password box.
 */
public class AuthenticationDialog extends Dialog implements TextView.OnEditorActionListener,
        AuthenticationResult
{
    /**
     * When true, selects the transparent layout, content-height sizing and
     * cancel-on-outside-touch; when false, a full-screen layout that cannot be cancelled.
     */
    public final  boolean                   transparent;
    /**
     * Decides in onCreate and onStart whether the reader helper and the UI helper are built at
     * all.
     */
    public        UsePasswordOrFingerprint  usePasswordOrFingerprint;
    /**
     * Stays false unless the typed password matches, the fingerprint success runnable runs, or
     * setResult is called.
     */
    public        boolean                   result                   = false;
    public        FingerprintHelper         fingerprintHelper;
    public        CustomTextView            errorTextView;
    public        CustomImageView           iconView;
    public        CustomImageView           iconBackgroundView;
    /**
     * Assumed true until onCreate measures the screen; in mobile landscape updateLayout swaps the
     * logo for a spacer, and it is the default passed to GetValueOrDefault for orientation.
     */
    public        boolean                   mobile                   = true;
    /**
     * Orientation the current content view was built for; onConfigurationChangedEvent rebuilds
     * only when the new value differs.
     */
    public        boolean                   portrait;
    public        TextBox passwordBox;
    public        FingerprintUiHelper fingerprintUiHelper;
    /**
     * Raised by each constructor call and lowered in finalize, so it counts instances not yet
     * finalized.
     */
    public static int                       instanceCount;

    /**
     * How long an error reported through onAuthenticationError stays visible before the hint
     * returns: 10 s, against 1600 ms for failures and help text.
     */
    public static final long AUTHBLOCKED_TIMEOUT_MILLIS = 10 * 1000;

    /**
     * FORCEONLYPASSWORD builds neither helper; USESETTINGS always gets the UI helper but the
     * reader helper only when InitialSettings.GetUseFingerPrint is on; FORCEFINGERPRINT always
     * tries to build both.
     */
    public enum UsePasswordOrFingerprint
    {
        FORCEONLYPASSWORD, USESETTINGS, FORCEFINGERPRINT
    }

    public AuthenticationDialog(Context context, UsePasswordOrFingerprint usePasswordOrFingerprint, boolean transparent)
    {
        super(context, R.style.AppTheme_Transparent);
        this.usePasswordOrFingerprint = usePasswordOrFingerprint;
        this.transparent = transparent;
        // Counts the live instances; the message itself is not used
        new StringBuilder().append("NumInstances: ").append(++instanceCount);
    }

    /**
     * Returns the first helper that reports itself available: the Samsung one, then on API 23 and
     * later the generic one. Exceptions from a constructor or availability check are swallowed
     * (stack trace printed only in debuggable builds) so the next option is still tried; the
     * result is null when neither is available.
     */
    public static FingerprintHelper createFingerprintHelper(AuthenticationResult result, Context context)
    {
        FingerprintHelper helper = null;
        try
        {
            helper = new SamsungFingerprintHelper(context, result);
            if(helper.isAvailable()) return helper;
        }
        catch(Exception ex)
        {
            if(ApplicationContextProvider.IsDebugable()) ex.printStackTrace();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            try
            {
                helper = new GenericFingerprintHelper(context, result);
                if(helper.isAvailable()) return helper;
            }
            catch(Exception ex)
            {
                if(ApplicationContextProvider.IsDebugable()) ex.printStackTrace();
            }
        }
        return null;
    }

    public boolean getResult()
    {
        return result;
    }

    @Override
    public void dismiss()
    {
        // Disposing clears the UI helper's weak references and its reset runnable, and nulling the
        // field makes the dialog's fingerprint callbacks skip their UI updates, since they
        // null-check it.
        if(fingerprintUiHelper != null)
        {
            fingerprintUiHelper.dispose();
            fingerprintUiHelper = null;
        }
        super.dismiss();
    }

    @Override
    public void finalize() throws Throwable
    {
        // Pairs with the increment in the constructor.
        new StringBuilder().append("NumInstances: ").append(--instanceCount);
        super.finalize();
    }

    /**
     * Falls back from the owner activity to the dialog's own context when that is an Activity,
     * then to the application's current activity; it can still return null, in which case onCreate
     * and onStart dismiss the dialog.
     */
    public final Activity getHostActivity()
    {
        Activity activity = getOwnerActivity();
        if(activity == null && getContext() instanceof Activity) activity = (Activity) getContext();
        if(activity == null) activity = ApplicationContextProvider.GetCurrentActivity();
        return activity;
    }

    public final void updateLayout(boolean portrait)
    {
        CustomImageView imgLogo = this.findViewById(R.id.imgLogo);
        Space space = findViewById(R.id.spaceMargin);
        // The logo and spacer are toggled only when the layout has both; mobile landscape hides
        // the logo and shows the spacer, and every other case does the reverse.
        if(imgLogo != null && space != null)
            if(this.mobile && !portrait)
            {
                imgLogo.setVisibility(View.GONE);
                space.setVisibility(View.VISIBLE);
            }
            else
            {
                imgLogo.setVisibility(View.VISIBLE);
                space.setVisibility(View.GONE);
            }
        WindowManager wm = (WindowManager) this.getWindow().getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Starting from a copy of the current attributes keeps every other window setting; only
        // width, height and gravity are replaced.
        params.copyFrom(this.getWindow().getAttributes());
        if(this.transparent)
        {
            // Measures the bottom layout at exactly the screen width and at most the screen
            // height, so its measured height fits its content; the transparent layout must contain
            // bottomLayout.
            LinearLayout layout = (LinearLayout) this.findViewById(R.id.bottomLayout);
            layout.measure(
                    android.view.View.MeasureSpec.makeMeasureSpec(wm.getDefaultDisplay().getWidth(),
                            android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(wm.getDefaultDisplay().getHeight(),
                            android.view.View.MeasureSpec.AT_MOST));
            // Adds 25 dp of height when password entry is enabled; for example, at density 2.0
            // with a measured layout of 400 px, the window height becomes 400 + 50 = 450 px.
            int height = InitialSettings.GetUseAuth() ? ViewUtil.DpToPx(this.getWindow().getContext(), 25) : 0;
            // Portrait spans the full display width, while landscape uses a fixed 300 dp width.
            if(portrait)
                params.width = wm.getDefaultDisplay().getWidth();
            else
                params.width = ViewUtil.DpToPx(this.getWindow().getContext(), 300);
            params.height = layout.getMeasuredHeight() + height;
        }
        else
        {
            // The non-transparent variant fills the whole display.
            params.width = wm.getDefaultDisplay().getWidth();
            params.height = wm.getDefaultDisplay().getHeight();
        }
        // Both variants anchor the window to the bottom edge.
        params.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(params);
    }

    public final void submitPassword()
    {
        // Does nothing when the current layout has no password box.
        if(passwordBox != null)
        {
            this.result = isPasswordValid(MiscUtil.GetText(passwordBox));
            // Only a match closes the dialog; a mismatch shows a toast and clears the box, so the
            // next attempt starts empty.
            if(this.result) dismiss();
            else
            {
                ToastCompat.makeText(getContext(), R.string.invalid_auth, Toast.LENGTH_SHORT).show();
                passwordBox.setText("");
            }
        }
    }

    public final boolean isPasswordValid(String value)
    {
        // Reads the stored password on every call rather than caching it.
        return StringUtil.Equals(value, InitialSettings.GetPassword());
    }

    @Override
    public void onAuthenticationError(CharSequence message)
    {
        // Errors are shown only while a reader helper exists, and they use the 10 s timeout
        // instead of the 1600 ms default.
        if(this.fingerprintHelper != null)
        {
            if(this.fingerprintUiHelper != null)
                FingerprintUiHelper.showErrorMessageFor(this.fingerprintUiHelper, message, AUTHBLOCKED_TIMEOUT_MILLIS);
            if(this.iconView != null) this.iconView.postDelayed(AuthenticationDialog::onErrorDelayElapsed, 1600);
        }

    }

    @Override
    public void onAuthenticationFailed()
    {
        // A finger that does not match shows the "not recognized" string for the default 1600 ms.
        if(this.fingerprintUiHelper != null)
            FingerprintUiHelper.showError(this.fingerprintUiHelper, Strings.Get(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationHelp(CharSequence helpString)
    {
        // Help text from the reader goes through the same 1600 ms error display.
        if(this.fingerprintUiHelper != null) FingerprintUiHelper.showError(this.fingerprintUiHelper, helpString);
    }

    @Override
    public void onAuthenticationSucceeded()
    {
        // Calls updateState on the reader helper before the UI changes, the same call onStop makes
        // before releasing the helper.
        if(this.fingerprintHelper != null) this.fingerprintHelper.updateState();
        if(this.errorTextView != null)
        {
            // Cancels any pending hint reset so it cannot overwrite the success text.
            if(this.fingerprintUiHelper != null)
                this.errorTextView
                        .removeCallbacks(FingerprintUiHelper.getResetErrorRunnable(this.fingerprintUiHelper));
            this.errorTextView.setTextColor(Color.WHITE);
            MiscUtil.UpdateText(errorTextView, Strings.Get(R.string.fingerprint_success));
        }
        // Dims the icon background to 20% opacity.
        if(this.iconBackgroundView != null) iconBackgroundView.setAlpha(0.20f);
        if(this.iconView != null)
        {
            // Swaps in the fingerprint icon tinted with the green status colour.
            this.iconView.setImageDrawable(ImageUtil.GetTintedDrawable(iconView.getContext(),
                    R.drawable.fingerprint_inner,
                    this.iconView.getResources().getColor(R.color.status_green)));
            // After 1300 ms the runnable receives the dialog, sets result and dismisses, so the
            // green success state stays on screen briefly before closing.
            this.iconView.postDelayed(new WeakRunnable<AuthenticationDialog>(this)
            {
                @Override
                public void run(@NonNull AuthenticationDialog dialog)
                {
                    dialog.result = true;
                    dialog.dismiss();
                }
            }, 1300);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onConfigurationChangedEvent(@NonNull OnConfigurationChangedEvent event)
    {
        // Uses the host activity's orientation, with mobile passed as the default.
        boolean portrait = MiscUtil.GetValueOrDefault(ViewUtil.IsPortrait(getHostActivity()), this.mobile);
        // Only an actual orientation flip rebuilds the UI, so repeated events for the same
        // orientation are ignored.
        if(this.portrait != portrait)
        {
            this.portrait = portrait;
            // Reinflating replaces every view, so the cached fields below must be looked up again,
            // or they would keep pointing at the detached old views.
            if(this.transparent)
                this.setContentView(R.layout.dialog_fingerprint_transparent);
            else
                this.setContentView(R.layout.dialog_fingerprint_full);
            // Runs after setContentView so updateLayout finds the new logo, spacer and bottom
            // layout.
            updateLayout(portrait);
            this.errorTextView = this.findViewById(R.id.txtError);
            this.iconView = this.findViewById(R.id.imgIcon);
            this.iconBackgroundView = this.findViewById(R.id.imgIconBackground);
            this.passwordBox = findViewById(R.id.editPassword);
            // The editor listener is bound again because the new password box is a fresh view.
            if(this.passwordBox != null)
                if(InitialSettings.GetUseAuth())
                {
                    passwordBox.setVisibility(View.VISIBLE);
                    passwordBox.setOnEditorActionListener(this);
                }
                else passwordBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Activity activity = getHostActivity();
        // Without any host activity the dialog dismisses itself instead of building its UI.
        if(activity != null)
        {
            // The screen size in inches decides mobile, which later drives the hiding of the logo
            // in landscape.
            this.mobile = ViewUtil.IsMobile(ViewUtil.GetScreenSizeInInches(activity));
            if(this.transparent)
                this.setContentView(R.layout.dialog_fingerprint_transparent);
            else
                this.setContentView(R.layout.dialog_fingerprint_full);
            // Stored so the first configuration event compares against the orientation this layout
            // was built for.
            this.portrait = MiscUtil.GetValueOrDefault(ViewUtil.IsPortrait(activity), this.mobile);
            this.errorTextView = this.findViewById(R.id.txtError);
            this.iconView = this.findViewById(R.id.imgIcon);
            this.iconBackgroundView = this.findViewById(R.id.imgIconBackground);
            // The transparent variant can be cancelled by the back key or an outside touch; the
            // full variant can be cancelled by neither.
            if(this.transparent)
            {
                CustomImageView imgPage0 = this.findViewById(R.id.imgPage0);
                // The window background is made transparent only when the layout contains
                // imgPage0.
                if(imgPage0 != null)
                {
                    imgPage0.setVisibility(View.GONE);
                    this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                }
                this.setCanceledOnTouchOutside(true);
                this.setCancelable(true);
            }
            else
            {
                this.setCanceledOnTouchOutside(false);
                this.setCancelable(false);
            }
            passwordBox = this.findViewById(R.id.editPassword);
            // Password entry is shown and wired to onEditorAction only when
            // InitialSettings.GetUseAuth is on; otherwise the box is hidden.
            if(passwordBox != null)
                if(InitialSettings.GetUseAuth())
                {
                    passwordBox.setVisibility(View.VISIBLE);
                    passwordBox.setOnEditorActionListener(this);
                }
                else passwordBox.setVisibility(View.GONE);
            // Same mode rule as in onStart: FORCEFINGERPRINT always tries, while USESETTINGS tries
            // only with the fingerprint setting on.
            if(this.usePasswordOrFingerprint == UsePasswordOrFingerprint.FORCEFINGERPRINT ||
                    (this.usePasswordOrFingerprint == UsePasswordOrFingerprint.USESETTINGS &&
                            InitialSettings.GetUseFingerPrint()))
                this.fingerprintHelper = createFingerprintHelper(this, this.getContext());
            // The UI helper exists for both fingerprint-capable modes, even when no reader helper
            // could be created.
            if(this.usePasswordOrFingerprint != UsePasswordOrFingerprint.FORCEONLYPASSWORD)
                this.fingerprintUiHelper = new FingerprintUiHelper(this.getContext(), this);
            // With neither a usable reader nor password entry, no input method is offered, so the
            // dialog shows the long "authentication needed" text, hides the short error line and
            // gives the icon the same red tint used for errors.
            if((this.fingerprintHelper == null || !this.fingerprintHelper.isAvailable()) &&
                    !InitialSettings.GetUseAuth())
            {
                CustomTextView txtLongError = this.findViewById(R.id.txtLongError);
                if(txtLongError != null)
                {
                    MiscUtil.UpdateTextColor(txtLongError, Integer.MAX_VALUE);
                    MiscUtil.UpdateVisibility(txtLongError, true);
                    MiscUtil.UpdateText(txtLongError,
                            Strings.Get(R.string.fingerprint_authentication_needed) + "\n");
                }
                MiscUtil.UpdateVisibility(errorTextView, false);
                if(this.iconView != null)
                {
                    this.iconView.setImageDrawable(ImageUtil
                            .GetTintedDrawable(iconView.getContext(), R.drawable.fingerprint_inner,
                                    0x9FFF0000));
                }
            }
        }
        else dismiss();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // The Send, Done and Go IME actions and a hardware Enter key all submit; returning true
        // consumes the event, while false leaves other keys to the text box.
        if(actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        {
            submitPassword();
            return true;
        }
        return false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Activity activity = getHostActivity();
        if(activity != null)
        {
            // Recomputes the window size on every start from the current orientation.
            updateLayout(MiscUtil.GetValueOrDefault(ViewUtil.IsPortrait(activity), this.mobile));
            // onStop nulls the reader helper, so a restarted dialog builds a new one here using
            // the same mode rule as onCreate.
            if(this.fingerprintHelper == null &&
                    (this.usePasswordOrFingerprint == UsePasswordOrFingerprint.FORCEFINGERPRINT ||
                            (this.usePasswordOrFingerprint == UsePasswordOrFingerprint.USESETTINGS &&
                                    InitialSettings.GetUseFingerPrint())))
                this.fingerprintHelper = createFingerprintHelper(this, this.getContext());
            // Rebuilt when dismiss has disposed it or onCreate never created it.
            if(this.fingerprintUiHelper == null &&
                    this.usePasswordOrFingerprint != UsePasswordOrFingerprint.FORCEONLYPASSWORD)
                this.fingerprintUiHelper = new FingerprintUiHelper(this.getContext(), this);
            // For an available reader, calls resetState and runs the reset runnable at once, so
            // the hint text and plain icon replace any error left from before the stop.
            if(this.fingerprintHelper != null && this.fingerprintHelper.isAvailable())
            {
                this.fingerprintHelper.resetState();
                if(fingerprintUiHelper != null && FingerprintUiHelper.getResetErrorRunnable(fingerprintUiHelper) != null)
                    FingerprintUiHelper.getResetErrorRunnable(fingerprintUiHelper).run();
            }
            // Guarded because EventBus throws when the same subscriber registers twice; onStop
            // unregisters it.
            if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        }
        else dismiss();
    }

    @Override
    public void onStop()
    {
        // The reader helper gets updateState and is then released; onStart builds a new one.
        if(this.fingerprintHelper != null)
        {
            fingerprintHelper.updateState();
            this.fingerprintHelper = null;
        }
        if(EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * isAvailable gates use of the reader in createFingerprintHelper, onCreate and onStart;
     * isListening gates error display in FingerprintUiHelper.onAuthenticationError.
     */
    public interface FingerprintHelper extends UIHelperInterface
    {
        boolean isListening();

        boolean isAvailable();
    }

    /**
     * Displays fingerprint errors on the dialog's icon and error text and owns the runnable that
     * restores the hint afterwards; it reaches the context and dialog only through weak
     * references, which dispose clears.
     */
    public static class FingerprintUiHelper extends DisposableClass implements AuthenticationResult
    {
        public WeakReference<Context> contextRef;
        public WeakReference<AuthenticationDialog> dialogRef;
        public ResetErrorTextRunnable  resetErrorRunnable;

        /**
         * Restores the idle state: the hint string in its hint colour and the untinted fingerprint
         * icon.
         */
        public static class ResetErrorTextRunnable extends WeakRunnable<FingerprintUiHelper>
        {
            public ResetErrorTextRunnable(FingerprintUiHelper type)
            {
                super(type);
            }

            @Override
            public void run(@NonNull FingerprintUiHelper helper)
            {
                // getDialogOf returns null after dispose, so the runnable then does nothing.
                AuthenticationDialog dialog = getDialogOf(helper);
                if(dialog != null)
                {
                    CustomTextView text = getErrorTextView(dialog);
                    if(text != null)
                    {
                        text.setTextColor(0x2FFFFFFF);
                        text.setText(text.getResources().getString(R.string.fingerprint_hint));
                    }
                    if(getIconView(dialog) != null) getIconView(dialog).setImageResource(R.drawable.fingerprint_inner);
                }
            }
        }

        public FingerprintUiHelper(Context context, AuthenticationDialog dialog)
        {
            this.contextRef = new WeakReference<>(context);
            this.dialogRef = new WeakReference<>(dialog);
            // One reset runnable per helper, so the removeCallbacks call in showErrorMessage can
            // cancel the previously scheduled reset.
            this.resetErrorRunnable = new ResetErrorTextRunnable(this);
        }

        @Override
        public void onAuthenticationError(CharSequence message)
        {
            AuthenticationDialog dialog = this.dialogRef == null ? null : this.dialogRef.get();
            if(dialog != null)
            {
                FingerprintHelper fingerprintHelper = getFingerprintHelper(dialog);
                // Errors are shown only while the reader is listening, with the 1600 ms default
                // timeout.
                if(fingerprintHelper != null && fingerprintHelper.isListening())
                {
                    showErrorDefault(message);
                    if(getIconView(dialog) != null)
                        getIconView(dialog).postDelayed(new SelfDisposingWeakRunnable<AuthenticationDialog>(dialog)
                        {
                            @Override
                            public void run(@NonNull AuthenticationDialog type)
                            {
                            }
                        }, 1600);
                }
            }
        }

        @Override
        public void onAuthenticationFailed()
        {
        }

        @Override
        public void onAuthenticationHelp(CharSequence helpString)
        {
        }

        @Override
        public void onAuthenticationSucceeded()
        {
        }

        @Override
        public void dispose()
        {
            // Each reference is cleared and nulled and the reset runnable disposed, so getDialog
            // then returns null and showErrorMessage becomes a no-op.
            if(this.contextRef != null)
            {
                this.contextRef.clear();
                this.contextRef = null;
            }
            if(this.dialogRef != null)
            {
                this.dialogRef.clear();
                this.dialogRef = null;
            }
            if(this.resetErrorRunnable != null)
            {
                this.resetErrorRunnable.dispose();
                this.resetErrorRunnable = null;
            }
            super.dispose();
        }

        public final AuthenticationDialog getDialog()
        {
            return this.dialogRef == null ? null : this.dialogRef.get();
        }

        /**
         * Reads the field directly, so the helper must be non-null.
         */
        public static ResetErrorTextRunnable getResetErrorRunnable(FingerprintUiHelper helper)
        {
            return helper.resetErrorRunnable;
        }

        public static AuthenticationDialog getDialogOf(FingerprintUiHelper helper)
        {
            return helper.getDialog();
        }

        public static void showError(FingerprintUiHelper helper, CharSequence message)
        {
            helper.showErrorDefault(message);
        }

        public static void showErrorMessageFor(FingerprintUiHelper helper, CharSequence message, long timeout)
        {
            helper.showErrorMessage(message, timeout);
        }

        /**
         * The default display time for errors is 1600 ms.
         */
        public final void showErrorDefault(CharSequence message)
        {
            this.showErrorMessage(message, 1600);
        }

        public final void showErrorMessage(final CharSequence message, final long timeout)
        {
            // Nothing is shown once the dialog is gone or the layout has no icon view.
            AuthenticationDialog dialog = this.dialogRef == null ? null : this.dialogRef.get();
            if(dialog != null && getIconView(dialog) != null)
                getIconView(dialog).post(new SelfDisposingWeakRunnable<AuthenticationDialog>(dialog)
                {
                    @Override
                    public void run(@NonNull AuthenticationDialog dialog)
                    {
                        if(getIconView(dialog) != null) getIconView(dialog).setImageDrawable(ImageUtil
                                .GetTintedDrawable(
                                        getIconView(dialog).getContext(),
                                        R.drawable.fingerprint_inner,
                                        0x9FFF0000));
                        if(getErrorTextView(dialog) != null)
                        {
                            CustomTextView view = getErrorTextView(dialog);
                            view.setText(message);
                            view.setTextColor(Integer.MAX_VALUE);
                            // Removing the pending reset before rescheduling keeps only one reset
                            // queued, so the newest error's timeout wins; for example, errors at 0
                            // ms and 1000 ms, each with 1600 ms, restore the hint at about 2600 ms
                            // rather than 1600 ms.
                            view.removeCallbacks(getResetErrorRunnable(getFingerprintUiHelper(dialog)));
                            view.postDelayed(getResetErrorRunnable(getFingerprintUiHelper(dialog)), timeout);
                        }
                    }
                });
        }
    }

    /**
     * The static accessors below read fields straight from the given dialog, which must be
     * non-null.
     */
    public static FingerprintHelper getFingerprintHelper(AuthenticationDialog dialog)
    {
        return dialog.fingerprintHelper;
    }

    public static CustomImageView getIconView(AuthenticationDialog dialog)
    {
        return dialog.iconView;
    }

    public static CustomTextView getErrorTextView(AuthenticationDialog dialog)
    {
        return dialog.errorTextView;
    }

    public static FingerprintUiHelper getFingerprintUiHelper(AuthenticationDialog dialog)
    {
        return dialog.fingerprintUiHelper;
    }

    /**
     * Lets code outside the dialog set the value that getResult reports.
     */
    public static void setResult(AuthenticationDialog dialog, boolean result)
    {
        dialog.result = result;
    }

    public static void onErrorDelayElapsed()
    {

    }
}
