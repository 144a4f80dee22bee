/*
 * Base fragment that sends back and home key presses up through parent fragments of this type and
 * passes named actions and logins to the host's interaction listener via the view's message queue.
 * It also wraps keyboard hiding, focus clearing, toasts, keyguard checks and orientation queries
 * against the host activity. onAttach must run first: it requires the context to be an
 * OnFragmentInteractionListener and caches the mobile flag from an OrientationProvider, and
 * onDetach drops the listener again. A static leaving flag is shared by all instances and reset on
 * create, start and resume. Work posted through postSafe prints illegal-state and null-pointer
 * exceptions instead of throwing them.
 */
package de.quadato.common;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.quadato.common.threading.weak.SelfDisposingWeakRunnable2;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.OrientationProvider;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.textbox.PasswordBox;

import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.support.toast.ToastCompat;

public class LupusFragment extends Fragment implements FragmentInteraction.OnBackKeyListener,
        FragmentInteraction.OnHomeKeyListener,
        FragmentInteraction.AuthenticationListener,
        FragmentInteraction.OnCertificateMismatchListener {

    /**
     * Static, so every instance sees one value; it is cleared in onCreate, onStart and onResume
     * and set only through SetUserLeaving.
     */
    private static boolean userLeaving = false;
    /**
     * Guards onBackKeyPressed and onHomeKeyPressed against reentry: a second call on the same
     * instance while one is still running returns false instead of recursing.
     */
    private final AtomicBoolean recursiveHandler = new AtomicBoolean(false);
    /**
     * Defaults to true, and LupusMiniScreenFragment turns it off in its constructor; this class
     * only stores it.
     */
    private boolean allowStateLoss = true;
    /**
     * Null until onAttach sees an OrientationProvider context; isMobile throws while it is still
     * null.
     */
    private Boolean isMobile = null;
    /**
     * Set in onAttach from the context and cleared in onDetach; FragmentInteractionInvoker does
     * nothing while it is null.
     */
    public FragmentInteraction.OnFragmentInteractionListener fragmentInteractionListener;

    public static Fragment GetBlankInstance() {
        return new LupusFragment();
    }

    public static boolean IsUserLeaving() {
        return userLeaving;
    }

    public static void SetUserLeaving(boolean userLeaving) {
        LupusFragment.userLeaving = userLeaving;
    }

    public boolean getAllowStateLoss() {
        return allowStateLoss;
    }

    public final void setAllowStateLoss(boolean allowStateLoss) {
        this.allowStateLoss = allowStateLoss;
    }

    /**
     * Hook for subclasses that returns true by default; this class never calls it itself.
     */
    @CallSuper
    public boolean onFocusChanged(@Nullable final View currentView, @Nullable final View newView) {
        return true;
    }

    /**
     * With a null view it targets whatever holds focus in the activity window, hides the soft
     * keyboard for that view's root window token, then clears its focus; without an attached
     * activity or a focused view it does nothing.
     */
    @CallSuper
    @SuppressWarnings("ConstantConditions")
    public void clearFocus(final View view) {
        final Activity activity = getActivity();

        if (activity != null) {
            final View targetView = view == null ? activity.getWindow().getCurrentFocus() : view;
            if (targetView != null && activity.getApplicationContext() != null && targetView.getRootView() != null) {
                final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(targetView.getRootView().getWindowToken(), 0);
                targetView.clearFocus();
            }
        }
    }

    /**
     * Clears the focus on the UI thread, posting the work if called from another thread.
     */
    public void dispatchClearFocus(final View view) {
        // Only while attached. Off the UI thread the work goes to the given view's queue, or
        // through postSafe when the view is null, which in turn drops the work if this fragment
        // has no view.
        if (isAdded()) {
            if (isOnUiThread()) {
                clearFocus(view);
            } else {
                // ClearFocusRunnable checks isAdded again when it runs, because the fragment may
                // be detached between posting and running.
                final ClearFocusRunnable r = new ClearFocusRunnable(this, view);
                if (view != null)
                    view.post(r);
                else
                    postSafe(r);
            }

        }
    }

    /**
     * Searches only this fragment's own view hierarchy, so it returns null before the view exists
     * or after it is destroyed.
     */
    public <T extends View> T findViewById(@IdRes final int id) {
        final View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    /**
     * Returns the measured height of a BaseActivity host's root view, or -1 when the host is not a
     * BaseActivity or the root has not been laid out yet.
     */
    public int getActivityHeight() {
        final Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            final View rootView = ((BaseActivity) activity).getRootView();
            if (rootView != null && rootView.isLaidOut()) {
                return rootView.getMeasuredHeight();
            }
        }
        return -1;
    }

    /**
     * Width counterpart of getActivityHeight, with -1 for the same unavailable cases.
     */
    public int getActivityWidth() {
        final Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            final View rootView = ((BaseActivity) activity).getRootView();
            if (rootView != null && rootView.isLaidOut()) {
                return rootView.getMeasuredWidth();
            }
        }
        return -1;
    }

    @Nullable
    public View getRootView() {
        final Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getRootView();
        }
        return null;
    }

    /**
     * Hides the soft keyboard for this box's window and clears its focus; focus is cleared even
     * when no activity is attached.
     */
    public void hideKeyboard(final EditText editText) {
        if (editText != null) {
            final Activity activity = getActivity();
            if (activity != null) {
                final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
            editText.clearFocus();
        }
    }

    /**
     * Same steps as the EditText overload, with focus cleared even without an activity.
     */
    public void hideKeyboard(final PasswordBox editText) {
        if (editText != null) {
            if (getActivity() != null) {
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
            editText.clearFocus();
        }
    }

    /**
     * Unlike the other two overloads, focus is cleared only when an activity is attached.
     */
    public void hideKeyboard(final AppCompatEditText editText) {
        if (editText != null) {
            final Activity activity = getActivity();
            if (activity != null) {
                final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                editText.clearFocus();
            }
        }
    }

    /**
     * Queues the runnable on this fragment view's message queue; with no view it is dropped
     * silently. Illegal-state and null-pointer exceptions are printed, not thrown, and a
     * Disposable runnable is disposed after it returns or throws one of those two.
     */
    public final void postSafe(final Runnable runnable) {
        final View view = getView();
        if (view != null) {
            view.post(() -> {
                try {
                    runnable.run();
                } catch (IllegalStateException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (runnable instanceof Disposable) {
                    ((Disposable) runnable).dispose();
                }
            });
        }
    }

    /**
     * Unlike postSafe, the view is checked only when scheduling: the delayed work goes to a
     * main-looper Handler, so it still runs after delay milliseconds even if the view is gone by
     * then.
     */
    public final void postSafeDelayed(final Runnable runnable, int delay) {
        final View view = getView();
        if (view != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    runnable.run();
                } catch (IllegalStateException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (runnable instanceof Disposable) {
                    ((Disposable) runnable).dispose();
                }
            }, delay);
        }
    }

    /**
     * Undoes the landscape narrowing of LupusMiniScreenFragment.doAdjustScreenWidth by setting the
     * frame_content container back to full width.
     */
    public void resetAdjustedScreenWidth() {
        if (getView() != null) {
            final View rootView = getView().getRootView();
            if (rootView != null) {
                final ViewGroup frameContent = rootView.findViewById(R.id.frame_content);
                if (frameContent != null) {
                    final ViewGroup.LayoutParams layoutParams = frameContent.getLayoutParams();

                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    ((ViewGroup) rootView.findViewById(R.id.frame_content))
                            .setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Throws IllegalStateException when no activity is attached, otherwise passes the flag to the
     * host as an OrientationProvider.
     */
    public void setForcePortrait(boolean forcePortrait) {
        final Activity activity = getActivity();
        if (activity == null || !isAdded()) {
            throw new IllegalStateException();
        }
        ((OrientationProvider) activity).setForcePortrait(forcePortrait);
    }

    /**
     * Throws unless attached to an OrientationProvider host; isLandscape answers false in that
     * case instead.
     */
    public boolean isDefaultLandscape() throws IllegalStateException {
        final Activity activity = getActivity();
        if (!(activity instanceof OrientationProvider) || !isAdded()) {
            throw new IllegalStateException();
        }
        return ((OrientationProvider) activity).isDefaultLandscape();
    }

    public boolean isForcePortrait() throws IllegalStateException {
        final Activity activity = getActivity();
        if (!(activity instanceof OrientationProvider) || !isAdded()) {
            throw new IllegalStateException();
        }
        return ((OrientationProvider) activity).isForcePortrait();
    }

    /**
     * Returns false rather than throwing when detached or when the host is not an
     * OrientationProvider.
     */
    public boolean isLandscape() {
        final Activity activity = getActivity();
        return activity instanceof OrientationProvider && isAdded() && ((OrientationProvider) activity).isLandscape();
    }

    /**
     * False without a context; otherwise reports whether the keyguard currently restricts input.
     */
    public boolean isLocked() {
        final Context context = getContext();
        if (context != null) {
            final KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

            return km != null && km.inKeyguardRestrictedInputMode();
        } else {
            return false;
        }
    }

    /**
     * Only valid after onAttach received an OrientationProvider context; otherwise it throws.
     */
    public boolean isMobile() throws IllegalStateException {
        if (isMobile == null) {
            throw new IllegalStateException();
        }
        return isMobile;
    }

    /**
     * Compares the current thread's id with that of the main looper's thread.
     */
    public final boolean isOnUiThread() {
        final Looper uiLooper = Looper.getMainLooper();
        return uiLooper != null && Thread.currentThread().getId() == uiLooper.getThread().getId();
    }

    public boolean isOrientationLocked() throws IllegalStateException {
        final Activity activity = getActivity();
        if (activity == null || !isAdded()) {
            throw new IllegalStateException();
        }
        return ViewUtil.IsScreenOrientationLocked(activity);
    }

    /**
     * Throws like isForcePortrait, which is why LupusMiniScreenFragment checks isAdded before
     * calling it from onConfigurationChanged.
     */
    public boolean isPortrait() {
        final Activity activity = getActivity();
        if (!(activity instanceof OrientationProvider) || !isAdded()) {
            throw new IllegalStateException();
        }
        return ((OrientationProvider) activity).isPortrait();
    }

    /**
     * Instance accessor for the same static flag that IsUserLeaving reads.
     */
    public boolean isUserLeaving() {
        return userLeaving;
    }

    /**
     * When detached, it asks ApplicationContextProvider for the current activity instead. No
     * activity at all counts as needing authentication, while an activity that is not an
     * AuthenticationProvider counts as not needing it.
     */
    @Override
    public boolean needsAuthentication() {
        final Activity activity = isAdded() ? getActivity() : ApplicationContextProvider.GetCurrentActivity();
        return activity == null || (activity instanceof FragmentInteraction.AuthenticationProvider
                && ((FragmentInteraction.AuthenticationProvider) activity).isAuthenticationNeeded());
    }

    /**
     * Caches the mobile flag before the listener check, then throws RuntimeException if the
     * context is not an OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        if (context instanceof OrientationProvider) {
            isMobile = ((OrientationProvider) context).isMobile();
        }
        if (context instanceof FragmentInteraction.OnFragmentInteractionListener) {
            this.fragmentInteractionListener = (FragmentInteraction.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException("context must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Delegates to the nearest parent LupusFragment; the topmost one posts the GoBackwards action
     * and reports the key as handled. The finally block clears the reentry flag so an exception
     * cannot leave the handler blocked.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (!recursiveHandler.getAndSet(true)) {
            final Fragment parent = getParentFragment();
            try {
                if (parent instanceof LupusFragment) {
                    return ((LupusFragment) parent).onBackKeyPressed();
                } else {
                    invokeAction("GoBackwards");
                    return true;
                }
            } finally {
                recursiveHandler.set(false);
            }
        }
        return false;
    }

    @Override
    public void onCertificateMismatch() {
        // Restarts the host activity through MiscUtil.
        MiscUtil.RestartActivity(getActivity());
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        userLeaving = false;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentInteractionListener = null;
    }

    /**
     * Walks up parent LupusFragments like onBackKeyPressed, but the topmost one takes no action
     * and returns false, so true can only come from an overriding parent.
     */
    @Override
    public boolean onHomeKeyPressed() {
        if (!recursiveHandler.getAndSet(true)) {
            final Fragment parent = getParentFragment();
            try {
                if (parent instanceof LupusFragment) {
                    return ((LupusFragment) parent).onHomeKeyPressed();
                }
            } finally {
                recursiveHandler.set(false);
            }

        }
        return false;
    }

    @Override
    public void onResume() {
        userLeaving = false;

        super.onResume();
    }

    @Override
    public void onStart() {
        userLeaving = false;

        super.onStart();
        // Only a top-level fragment resets the shared container width, so nested child fragments
        // do not undo a parent's layout.
        if (this.getParentFragment() == null) {
            resetAdjustedScreenWidth();
        }
    }

    /**
     * Null or empty messages are skipped. When run, it uses the application context if this
     * fragment has none and shows nothing if neither exists; runtime exceptions from scheduling
     * are printed rather than thrown.
     */
    public void showToast(final String message) {
        if (!StringUtil.IsNullOrEmpty(message)) {
            try {
                ApplicationContextProvider.RunOnUiThread(new WeakRunnable<LupusFragment>(this) {
                    @Override
                    public void run(@NonNull LupusFragment reference) {
                        final Context context = reference.getContext() != null
                                ? reference.getContext()
                                : ApplicationContextProvider.GetContext();
                        if (context != null) {
                            final Toast toast = ToastCompat.makeText(context,
                                    message,
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                });
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the resource through Strings.Get when run, passing it through
     * MiscUtil.GetValueOrDefault with an empty default; unlike the String overload it does not
     * filter out empty text.
     */
    public void showToast(@StringRes final int stringToShow) {
        try {
            ApplicationContextProvider.RunOnUiThread(new WeakRunnable<LupusFragment>(this) {
                @Override
                public void run(@NonNull LupusFragment reference) {
                    final Context context = reference.getContext() != null
                            ? reference.getContext()
                            : ApplicationContextProvider.GetContext();
                    if (context == null) {
                        return;
                    }
                    final String message = MiscUtil.GetValueOrDefault(Strings.Get(stringToShow), "");
                    final Toast toast = ToastCompat.makeText(context,
                            message,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        } catch(RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Short-duration toast; unlike showToast(String), a null or empty message is not filtered out.
     */
    public void showToastShort(final String message) {
        try {
            ApplicationContextProvider.RunOnUiThread(new WeakRunnable<LupusFragment>(this) {
                @Override
                public void run(@NonNull LupusFragment reference) {
                    final Context context = reference.getContext() != null
                            ? reference.getContext()
                            : ApplicationContextProvider.GetContext();
                    if (context == null) {
                        return;
                    }
                    final Toast toast = ToastCompat.makeText(context,
                            message,
                            Toast.LENGTH_SHORT);
                    toast.show();
                }

            });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Short-duration counterpart of showToast(int), resolving the string the same way.
     */
    public void showToastShort(@StringRes final int stringToShow) {
        try {
            ApplicationContextProvider.RunOnUiThread(new WeakRunnable<LupusFragment>(this) {
                @Override
                public void run(@NonNull LupusFragment reference) {
                    final Context context = reference.getContext() != null
                            ? reference.getContext()
                            : ApplicationContextProvider.GetContext();
                    if (context == null) {
                        return;
                    }
                    final String message = MiscUtil.GetValueOrDefault(Strings.Get(stringToShow), "");
                    final Toast toast = ToastCompat.makeText(context,
                            message,
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        } catch(RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only on API 26 and above with an attached activity: it requests keyguard dismissal if locked
     * and returns true even when no dismissal was needed; otherwise it returns false.
     */
    public boolean unlock() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Activity activity = getActivity();
            if (activity != null) {
                final KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

                if (km != null && km.inKeyguardRestrictedInputMode()) {
                    km.requestDismissKeyguard(activity, null);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * No-op authentication callbacks for subclasses to override.
     */
    @Override
    public void onAuthenticationStart() {

    }

    @Override
    public void onAuthenticated() {

    }

    /**
     * Each invoke variant queues a FragmentInteractionInvoker through postSafe, so calls from any
     * thread are delivered on the view's queue and dropped when the fragment has no view.
     */
    @AnyThread
    public void invokeAction(final String action) {
        postSafe(new FragmentInteractionInvoker(this, action));
    }

    @AnyThread
    public void invokeAction(final String action, final String param) {
        postSafe(new FragmentInteractionInvoker(this, action, param));
    }

    @AnyThread
    public void invokeLogin(final UserProfile profile) {
        postSafe(new FragmentInteractionInvoker(this, profile));
    }

    /**
     * Carries the fragment and the view to clear; either may be null when run, and the work is
     * skipped unless the fragment is still added.
     */
    public static class ClearFocusRunnable extends SelfDisposingWeakRunnable2<LupusFragment, View> {
        public ClearFocusRunnable(LupusFragment reference, View other) {
            super(reference, other);
        }

        @Override
        public void run(@Nullable LupusFragment reference, @Nullable View other) {
            if (reference != null && reference.isAdded()) {
                reference.clearFocus(other);
            }
        }
    }

    /**
     * Carries either a login profile or an action with an optional parameter. A profile takes
     * precedence, and with no profile and an empty action it does nothing.
     */
    public static class FragmentInteractionInvoker extends WeakRunnable<LupusFragment> {
        public final String action;
        public final String parameter;
        public final UserProfile profile;

        // A null parameter is passed as "NullParameter" so it can be told apart from "no parameter"
        public FragmentInteractionInvoker(final LupusFragment reference, final String action, final String parameter) {
            this(reference, action, parameter == null ? "NullParameter" : parameter, null);
        }
        /**
         * Leaves parameter null, so run calls the one-argument onFragmentInteraction.
         */
        public FragmentInteractionInvoker(final LupusFragment reference, final String action) {
            this(reference, action, null, null);
        }

        public FragmentInteractionInvoker(final LupusFragment reference, final String action, final String param, final UserProfile profile) {
            super(reference);
            this.action = action;
            this.parameter = param;
            this.profile = profile;
        }

        /**
         * Login form: action and parameter stay null, so only the profile is used.
         */
        public FragmentInteractionInvoker(final LupusFragment reference, final UserProfile profile) {
            this(reference, null, null, profile);
        }

        @Override
        public void run(@NonNull LupusFragment reference) {
            if (reference.fragmentInteractionListener != null) {
                if (profile != null) {
                    reference.fragmentInteractionListener.login(profile);
                } else if (!StringUtil.IsNullOrEmpty(action)) {
                    if (parameter == null) {
                        reference.fragmentInteractionListener.onFragmentInteraction(action);
                    } else {
                        // Example: invokeAction("X", null) stores "NullParameter", which is turned
                        // back into null here for the two-argument overload.
                        reference.fragmentInteractionListener.onFragmentInteraction(action, "NullParameter".equals(parameter) ? null : parameter);
                    }
                }
            }
        }
    }

    /**
     * Click listener that posts GoBackwards directly, bypassing onBackKeyPressed and its parent
     * delegation.
     */
    public static class BackButtonClickListener<T extends LupusFragment> extends WeakOnClickListener<T> {
        public BackButtonClickListener(T reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable T reference) {
            if (reference != null) {
                reference.invokeAction("GoBackwards");
            }
        }
    }
}
