/*
 * Asks for a port for a stored profile, checks it by fetching the firmware version from the device
 * on that port, and on success saves the port and logs in. The editor listener turns the soft
 * keyboard's Done action into a parsed port and starts a TestPortTask. The task shows a busy
 * overlay and locks the field, makes an HTTP request with the candidate port, then unlocks and
 * either stores the port and logs in or posts an error toast. The testing flag is shared by the
 * fragment, listener, task and back key so only one test runs and back is ignored meanwhile. The
 * listener and the hint's link span hold the fragment weakly and are disposed when the view goes.
 */
package de.quadato.lupusec.fragments.xt;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnEditorActionListener;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.BackStackList;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.lupusec.R;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class SetDdnsPortFragment extends LupusFragment {

    public static final String tag = SetDdnsPortFragment.class.getSimpleName();

    public BusyLayout busyLayout;
    public View darkener;
    public EditText portField;

    public OnEditorActionListener editorActionListener;
    public UserProfile profile;

    public WeakClickableSpan linkSpan;

    /**
     * True from the moment a test starts until the task's main-thread step resets it; it gates
     * both new tests and back navigation.
     */
    public final AtomicBoolean testing = new AtomicBoolean(false);

    public SetDdnsPortFragment(){

    }

    public static SetDdnsPortFragment newInstance(UserProfile userProfile){
        SetDdnsPortFragment fragment = new SetDdnsPortFragment();

        Bundle args = new Bundle();
        args.putSerializable("UserProfile", userProfile);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean onBackKeyPressed() {
        // While a port test runs, back is swallowed without navigating; the method always returns
        // true, so default back handling never runs.
        if(!testing.get()){
            invokeAction("GotoProfileList");
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args!=null){
            // Without arguments the profile stays null, and the port test and onStart lookup then
            // run with a null profile.
            this.profile = (UserProfile)args.getSerializable("UserProfile");
        }


    }

    @Override
    public void onDestroyView() {

        // Cleaned up before super.onDestroyView; the span's dispose clears its weak reference, so
        // a late click on the hint text reaches no fragment.
        DisposableCallback callback = editorActionListener;
        if(callback!=null){
            callback.dispose();
        }
        editorActionListener = null;

        WeakClickableSpan weakSpan = linkSpan;
        if(weakSpan != null){
            weakSpan.dispose();
        }
        linkSpan = null;

        super.onDestroyView();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start makes the edited profile the active one, but only when the manager's list
        // contains it; a negative index leaves the active profile as it was.
        int indexOf = ProfilesManager.GetInstance().indexOf(profile);
        if(indexOf >= 0){
            ProfilesManager.SetActiveProfile(indexOf);
        }

    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.port_screen, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // A fresh listener per view, since onDestroyView disposes and drops the previous one.
        editorActionListener = new OnEditorActionListener(this);

        portField = (EditText) findViewById(R.id.edtPort);
        busyLayout = (BusyLayout) findViewById(R.id.bulDdns);
        darkener = findViewById(R.id.relDarkener);

        if(portField!=null){

            // Caps the field's width at five ems, about the width of a five-digit port; it does
            // not limit how many characters can be typed.
            portField.setMaxEms(5);

            portField.requestFocus();
            portField.setOnEditorActionListener(editorActionListener);

        }

        String dialogString = getResources().getString(R.string.txt_porteingabe_hinweis);
        final String STR_HINWEIS_LINK = Strings.Get(R.string.txt_porteingabe_link);
        if ((dialogString != null) && (STR_HINWEIS_LINK != null)) {
            // The last occurrence of the link text becomes clickable. For hint "See help here" and
            // link "here", start is 9 and the span covers 9 to 13. If the link text is missing
            // (-1) or starts the hint (0), no span is made and the layout's own text stays.
            int start = dialogString.lastIndexOf(STR_HINWEIS_LINK);
            if (start > 0) {
                try {
                    SpannableString spannableString = new SpannableString(dialogString);

                    linkSpan = new WeakClickableSpan(this);
                    spannableString.setSpan(linkSpan, start, start + STR_HINWEIS_LINK.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    TextView view1 = view.findViewById(R.id.txtHinweis);
                    // The hint view is only replaced when it exists and already has text.
                    if ((view1 != null) && (view1.getText() != null)) {
                        view1.setText(spannableString);
                        view1.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                } catch (Throwable ex) {
                    TextView view1 = view.findViewById(R.id.txtHinweis);
                    if (view1 != null) {
                        view1.setText(dialogString);
                    }
                }
            }
        }

    }

    public static SetDdnsPortFragment newInstance(UserProfile userProfile, @Nullable String action, @Nullable String actionParameter){

        SetDdnsPortFragment fragment = new SetDdnsPortFragment();

        Bundle args = new Bundle();
        args.putSerializable("UserProfile", userProfile);
        // Null action and parameter are stored as empty strings so the bundle always holds both
        // keys.
        args.putString("Action", MiscUtil.GetValueOrDefault(action, ""));
        args.putString("ActionParameter", MiscUtil.GetValueOrDefault(actionParameter, ""));
        fragment.setArguments(args);

        return fragment;

    }

    public static SetDdnsPortFragment newInstance(UserProfile userProfile, BackStackEntry state){

        SetDdnsPortFragment fragment = new SetDdnsPortFragment();

        Bundle args = new Bundle();
        args.putSerializable("UserProfile", userProfile);
        args.putString("Action", MiscUtil.GetValueOrDefault(state.getFragmentAction(), ""));
        args.putString("ActionParameter", MiscUtil.GetValueOrDefault(state.getParameter(), ""));
        fragment.setArguments(args);

        return fragment;

    }

    public static SetDdnsPortFragment newInstance(UserProfile userProfile, BackStackList states){

        SetDdnsPortFragment fragment = new SetDdnsPortFragment();

        Bundle args = new Bundle();
        args.putSerializable("UserProfile", userProfile);
        // Takes action and parameter from the list's current entry, so the list must have one.
        args.putString("Action", MiscUtil.GetValueOrDefault(states.getCurrentEntry().getFragmentAction(), ""));
        args.putString("ActionParameter", MiscUtil.GetValueOrDefault(states.getCurrentEntry().getParameter(), ""));
        fragment.setArguments(args);

        return fragment;

    }

    /**
     * Static accessors through which the nested task reaches the fragment's views, flag and
     * profile.
     */
    public static BusyLayout getBusyLayout(SetDdnsPortFragment fragment) {
        return fragment.busyLayout;
    }

    public static View getDarkener(SetDdnsPortFragment fragment) {
        return fragment.darkener;
    }

    public static EditText getPortField(SetDdnsPortFragment fragment) {
        return fragment.portField;
    }

    public static AtomicBoolean getTesting(SetDdnsPortFragment fragment) {
        return fragment.testing;
    }

    public static UserProfile getProfile(SetDdnsPortFragment fragment) {
        return fragment.profile;
    }

    public static void login(SetDdnsPortFragment fragment, UserProfile profile) {
        fragment.invokeLogin(profile);
    }

    public static class OnEditorActionListener extends WeakOnEditorActionListener<SetDdnsPortFragment> {

        public OnEditorActionListener(SetDdnsPortFragment compareFragment) {
            super(compareFragment);
        }

        @Override
        public boolean onEditorAction(@NonNull TextView textView, int actionId, @Nullable KeyEvent keyEvent, @Nullable SetDdnsPortFragment fragment) {
            if(fragment != null) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    }

                    // Only Done from the port field triggers a test; the keyboard is hidden for
                    // any Done.
                    if (textView.getId() == fragment.portField.getId()) {
                        // Unparsable or empty input yields the default -1 and an error toast;
                        // "8080 " is trimmed and parsed as 8080, and any value of zero or more
                        // starts a test.
                        int port = StringUtil.TryParse(textView.getText().toString().trim(), -1);
                        if (port < 0) {
                            EventBus.getDefault().post(ToastEvent.CreateError(R.string.set_ddns_port_port_needed));
                        } else {
                            // only one port test at a time
                            if (!fragment.testing.getAndSet(true)) {
                                new TestPortTask(fragment).executeOnExecutor(Executors.ASYNC_EXECUTOR, port);
                            }
                        }
                    }
                }
            }
            // Always false, so the editor action is never reported as consumed and the platform's
            // default handling still runs.
            return false;
        }
    }

    /**
     * Holds the fragment only through a weak reference so the text's span does not keep the
     * fragment alive.
     */
    public static class WeakClickableSpan extends ClickableSpan implements Disposable, Closeable {

        public WeakReference<SetDdnsPortFragment> fragmentRef;

        public WeakClickableSpan(SetDdnsPortFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void finalize() throws Throwable {
            // close nulls the reference, so calling it from both onDestroyView and finalize does
            // no harm.
            dispose();
            super.finalize();
        }

        @Override
        public void dispose() {
            close();
        }

        @Override
        public final void close(){
            WeakReference<SetDdnsPortFragment> ref = this.fragmentRef;
            if(ref!=null){
                ref.clear();
                this.fragmentRef = null;
            }
        }

        @Override
        public void onClick(@NonNull View widget) {
            LupusFragment fragment = getFragment();
            if(fragment != null){
                // The click sends the "DdnsWeb" action to the fragment; once disposed or
                // collected, clicks do nothing.
                fragment.invokeAction("DdnsWeb");
            }
        }

        @Nullable
        public final SetDdnsPortFragment getFragment(){
            WeakReference<SetDdnsPortFragment> ref = this.fragmentRef;
            return ref==null ? null : ref.get();
        }
    }

    public static class TestPortTask extends SimpleAsyncTask<SetDdnsPortFragment, Integer> {

        public int port;
        public final AtomicBoolean testingFlag;

        public TestPortTask(SetDdnsPortFragment target) {
            super(target);

            // Stays -1 until runInBackground stores the requested port, which runOnMainThread then
            // saves.
            this.port = -1;
            // The flag is held directly so the task can reset it even after the fragment itself is
            // gone.
            this.testingFlag = SetDdnsPortFragment.getTesting(target);

        }

        @Override
        public boolean initialize(@Nullable SetDdnsPortFragment target) {
            if(target != null){
                if(SetDdnsPortFragment.getBusyLayout(target) != null){
                    SetDdnsPortFragment.getBusyLayout(target).setBusy(true);
                }
                if(SetDdnsPortFragment.getDarkener(target)!=null){
                    SetDdnsPortFragment.getDarkener(target).setVisibility(View.VISIBLE);
                }
                if(SetDdnsPortFragment.getPortField(target)!=null){
                    SetDdnsPortFragment.getPortField(target).setEnabled(false);
                }
                return true;
            }
            return false;
        }

        @SuppressWarnings("RedundantIfStatement")
        @Override
        public boolean runInBackground(@Nullable SetDdnsPortFragment target, @NonNull Integer... params) {

            if(target != null) {
                if (params.length == 1) {
                    if (params[0] != null) {
                        port = params[0];

                        // The request is built from the cloned profile with the candidate port;
                        // the fragment's profile gets the port only after success, through
                        // ProfilesManager.SetPort.
                        UserProfile profile = UserProfile.Clone(SetDdnsPortFragment.getProfile(target));
                        profile.setPort(port);

                        String uriString = profile.buildUri("/action/firmwareGet");
                        String user = profile.getUser();
                        String pass = profile.getPass();

                        try {
                            // Fetches the firmware endpoint with HTTP basic auth using the
                            // profile's credentials; success needs HTTP OK and a non-empty body.
                            NetworkUtil.WebRequestDescriptor descriptor = NetworkUtil.Download(uriString, AuthMethod.Basic, user, pass);
                            boolean success = descriptor.getResponseCode() == NetworkUtil.HTTP_OK;

                            if (success) {
                                String tmp = descriptor.getResultString();
                                success = StringUtil.IsNullOrEmpty(tmp) == false;

                                if (success) {
                                    // The body is normalized before extraction: {"xver": "1.2.3"}
                                    // loses spaces to {"xver":"1.2.3"}, the key is unquoted to
                                    // {xver:"1.2.3"}, and the text between xver:" and the next
                                    // quote, 1.2.3, must then parse as a FirmwareVersion.
                                    tmp = StringUtil.Replace(tmp, " ", "");
                                    tmp = StringUtil.Replace(tmp, "\"xver\"", "xver");
                                    tmp = StringUtil.Intermediate(tmp, "xver:\"", "\"");

                                    success = StringUtil.IsNullOrEmpty(tmp) == false && FirmwareVersion.Parse(tmp) != null;
                                }

                                if (success) {
                                    return true;
                                }
                            }
                        } catch (MalformedURLException mue) {
                            // ignore
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable SetDdnsPortFragment target) {

            // Reset first, whatever happened, so a new test can start even if the fragment is
            // gone.
            this.testingFlag.set(false);

            if(target !=null) {

                if(SetDdnsPortFragment.getBusyLayout(target) != null){
                    SetDdnsPortFragment.getBusyLayout(target).setBusy(false);
                }
                if(SetDdnsPortFragment.getDarkener(target)!=null){
                    SetDdnsPortFragment.getDarkener(target).setVisibility(View.GONE);
                }

                // Success needs both a verified device and SetPort accepting the new port for the
                // stored profile.
                if (result) {
                    result = ProfilesManager.SetPort(SetDdnsPortFragment.getProfile(target), port);
                }

                if (result) {
                    // On success the field stays disabled and login starts with the fragment's
                    // profile.
                    SetDdnsPortFragment.login(target, SetDdnsPortFragment.getProfile(target));
                } else {
                    // On failure the field is unlocked with its text selected so the user can type
                    // a new port right away.
                    if(SetDdnsPortFragment.getPortField(target)!=null) {
                        SetDdnsPortFragment.getPortField(target).setEnabled(true);
                        SetDdnsPortFragment.getPortField(target).selectAll();
                        SetDdnsPortFragment.getPortField(target).requestFocus();
                    }

                    EventBus.getDefault().post(ToastEvent.CreateError(R.string.port_not_verified));
                }
            }
        }
    }
}
