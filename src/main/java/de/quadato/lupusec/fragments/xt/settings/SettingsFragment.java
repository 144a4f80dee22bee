/*
 * Shows one section of the panel's settings pages in a web view, one page at a time, with next and
 * previous buttons to step through the pages of that section. newInstance packs the section key
 * and an optional start index into the arguments, and onCreate reads them back. onViewCreated then
 * sets up the web view client and the navigation views and calls showSection. showSection fills
 * the parallel titles and urls arrays, which refreshPage, loadPage and updateNavigationButtons
 * read through currentIndex. A RebootingListener records a reboot deadline, after which onResume
 * posts a logout; while file transfers are running, back handling asks for confirmation first.
 */
package de.quadato.lupusec.fragments.xt.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.collections.NamedMap;
import de.quadato.common.core.adapter.ConnectionMode;
import de.quadato.common.dialogs.LupusDialogFragment;
import de.quadato.common.dialogs.OkCancelDialogFragment;
import de.quadato.common.events.CloseDialogEvent;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.p2p.FileTransferManager;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.p2p.FilePicker;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.webclient.CustomWebViewClient;
import de.quadato.common.types.webclient.OnRebootingListener;
import de.quadato.common.types.webclient.WebViewClientFactory;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.sonos.ISonosAdapter;
import de.quadato.lupusec.types.SensorType;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * shows the settings pages of the panel in a web view
 */
public class SettingsFragment extends LupusFragment implements AdvancedWebView.Listener {
    /**
     * Argument key for the start page index within a section.
     */
    public static final String INDEX = "INDEX";
    /**
     * Section keys, used both as keys of sections and as the argument value stored under TAG.
     */
    public static final String PANEL = "PANEL";
    public static final String NETWORK = "NETWORK";
    public static final String SYSTEM = "SYSTEM";
    public static final String LUPUS24 = "LUPUS24";
    /**
     * Also serves as the argument key under which the section name is stored.
     */
    public static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * the webview
     */
    public CustomWebView webView;
    /**
     * a copy of the active user profile
     */
    public UserProfile profile;
    /**
     * the client of the web view
     */
    public CustomWebViewClient<SettingsFragment> webViewClient;
    /**
     * urls ignored by the web view client in p2p mode
     */
    public List<String> ignoreList;
    /**
     * the section to show, e.g. {@link #PANEL}
     */
    public String currentPage;
    /**
     * Index into urls and titles of the page being shown; -1 means unset, which showSection turns
     * into 0 unless onCreate took an index from the arguments.
     */
    public int currentIndex = -1;
    /**
     * Parallel arrays rebuilt by showSection; refreshPage indexes them with currentIndex, so it
     * relies on showSection having filled them first.
     */
    public String[] urls = new String[]{};
    public String[] titles = new String[]{};
    /**
     * holds the timestamp when the system has shutdown in order to
     * leave this view after the system has been rebooted
     */
    public Long rebootTime = null;
    /**
     * Created in onViewCreated together with the client, and disposed and cleared in
     * onDestroyView.
     */
    public RebootingListener rebootingListener;
    public TitleBarView titleBar;
    /**
     * Created only when the active profile is originally P2P.
     */
    public JSI4P2P jsi;
    /**
     * Maps each section key to its ordered pages; the section's display title is stored as the tag
     * that showSection reads for the title bar.
     */
    public final NamedMap<String, NamedUrl[]> sections = new NamedMap<>();

    /**
     * One settings page: a display title plus a panel-relative path built from the page name, e.g.
     * page "smtp" gives "/setting/get.htm?page=smtp".
     */
    public static class NamedUrl {
        public final String title;
        public final String url;

        public NamedUrl(@NonNull String title, @NonNull String fragment) {
            this.title = title;
            url = "/setting/get.htm?page=" + fragment;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Turns the relative path into a full URI through buildUri of UserProfile.Clone of the
         * given profile.
         */
        public String buildUrl(Profile profile) {
            return UserProfile.Clone(profile).buildUri(url);
        }

        @Override
        @NonNull
        public String toString() {
            // Falls back to the default object string when the title is blank, so the result is
            // the title only when it has visible text.
            if (StringUtil.IsNullOrWhitespace(title)) {
                return super.toString();
            }
            return title;
        }
    }


    /**
     * Registers every section with its pages; the array order is the order in which the next and
     * previous buttons step through them.
     */
    public SettingsFragment() {
        sections.put(PANEL, new NamedUrl[]{
                new NamedUrl(Strings.Get(R.string.settings_sub_settings), "system"),
                new NamedUrl(Strings.Get(R.string.settings_sub_siren), "soundSettings"),
                new NamedUrl(Strings.Get(R.string.settings_sub_report), "report"),
                new NamedUrl(Strings.Get(R.string.settings_sub_pincodes), "userCode3")
        }, Strings.Get(R.string.settings_panel));
        sections.put(NETWORK, new NamedUrl[]{
                new NamedUrl(Strings.Get(R.string.settings_sub_settings_dns), "network"),
                new NamedUrl(Strings.Get(R.string.settings_sub_email), "smtp"),
                new NamedUrl(Strings.Get(R.string.settings_sub_sms), "smsSettings"),
                new NamedUrl(Strings.Get(R.string.settings_sub_sim), "simSettings"),
                new NamedUrl(Strings.Get(R.string.settings_sub_integration), "integration")
        }, Strings.Get(R.string.settings_title));
        sections.put(SYSTEM, new NamedUrl[]{
                new NamedUrl(Strings.Get(R.string.settings_sub_state), "panel"),
                new NamedUrl(Strings.Get(R.string.settings_sub_credentials), "changePasswd3"),
                new NamedUrl(Strings.Get(R.string.settings_sub_firmware), "upgrade"),
                new NamedUrl(Strings.Get(R.string.settings_sub_reset), "factoryRst")
        }, Strings.Get(R.string.settings_system));
        sections.put(LUPUS24, new NamedUrl[]{
                new NamedUrl(Strings.Get(R.string.settings_sub_info), "info")
        }, Strings.Get(R.string.settings_lupus24));
    }

    /**
     * creates a new settings fragment specifying the settings page to show
     *
     * @param section one of {@link #PANEL} or {@link #NETWORK} or {@link #SYSTEM} or {@link #LUPUS24},
     *                optionally followed by '#' and the index of the page to show
     * @return the new fragment
     */
    public static SettingsFragment newInstance(@Nullable String section) {
        // @formatter:off
        SettingsFragment fragment = new SettingsFragment();
        // The whole input is stored first, with PANEL used for null; when it holds '#' and splits
        // into exactly two parts, the key is replaced by the first part and the second is parsed
        // as the index, with 0 when unparsable. Example: "NETWORK#2" opens NETWORK at the SMS
        // page.
        Bundle args = new Bundle();
        args.putString(TAG, MiscUtil.GetValueOrDefault(section, SettingsFragment.PANEL));
        if (section != null && section.contains("#")) {
            String[] parts = StringUtil.Split(section, "#");
            if (parts.length == 2) {
                args.putString(SettingsFragment.TAG, parts[0]);
                args.putInt(SettingsFragment.INDEX, StringUtil.TryParse(parts[1], 0));
            }
        }
        // @formatter:on
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the title bar text from the section's tag, rebuilds titles and urls for the section's
     * pages, and loads the page at currentIndex; an unknown section leaves the arrays and the
     * loaded page unchanged.
     */
    public final void showSection(String section) {
        String title = sections.getTag(section);
        if (titleBar != null && title != null) {
            titleBar.setText(title);
        }
        NamedUrl[] namedUrls = sections.get(section);
        if (namedUrls != null) {
            this.titles = new String[namedUrls.length];
            this.urls = new String[namedUrls.length];
            for (int i = 0; i < namedUrls.length; i++) {
                this.titles[i] = namedUrls[i].getTitle();
                // Uses the profile that onViewCreated assigns before it calls this method.
                this.urls[i] = namedUrls[i].buildUrl(profile);
            }
            // Keeps an index taken from the arguments; only the unset value -1 falls back to the
            // first page.
            if (currentIndex == -1) {
                currentIndex = 0;
            }
            // hides navigation if there is only one page to show
            if (subtitleLayout != null) {
                subtitleLayout.setVisibility(namedUrls.length == 1 ? View.GONE : View.VISIBLE);
            }
            refreshPage();
        }
    }

    /**
     * reloads the current page and updates the subtitle and the navigation buttons
     */
    public final void refreshPage() {
        // Shows the busy overlay and empties the web view before the subtitle, buttons and page
        // are updated for the new index.
        if (webViewContainer != null) {
            webViewContainer.setBusy(true);
        }
        if (webView != null) {
            webView.clear();
        }
        if (subtitleText != null) {
            subtitleText.setText(titles[currentIndex]);
        }
        updateNavigationButtons();
        loadPage(urls[currentIndex]);
    }

    /**
     * Loads the absolute URL only when both a web view and a profile exist; otherwise the call has
     * no effect.
     */
    public final void loadPage(String url) {
        if (webView != null) {
            webView.clear();
            // @formatter:off
            if (profile != null) {
                if (ApplicationContextProvider.IsDebugable()) {
                    new StringBuilder().append("Loading: ").append(url);
                }
                // applying transparency
                webView.setBackgroundColor(Color.TRANSPARENT);
                
                // Restarts the client's start time before each load.
                CustomWebViewClient client = (CustomWebViewClient) webView.getClient();
                if (client != null) {
                    client.resetStartTime();
                }
                webView.loadUrl(url);
            }
            // @formatter:on
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file picker's request code is handed to the web view; every other result stays
        // with the fragment.
        if (webView != null && requestCode == FilePicker.FILEPICKER_REQUESTCODE) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // While transfers are active, a dialog that cannot be dismissed by touch or cancel offers
        // to cancel all transfers (OK) or to go back keeping them (Cancel); both choices close the
        // dialog through the event bus, and neither leaves the page.
        if (FileTransferManager.Size() > 0) {
            LupusDialogFragment dialog = new OkCancelDialogFragment()
                    .setCancelText(Strings.Get(R.string.back))
                    .setOkText(Strings.Get(R.string.cancel))
                    .setTitle("Disclaimer")
                    .setText("You are currently transferring files. Please wait until all files are transferred before exiting.")
                    .setOkCancelListener(new OkCancelDialogFragment.OnOkCancelClickListener() {
                        @Override
                        public void onOk() {
                            // cancels all running transfers
                            FileTransferManager.CancelAll();
                            EventBus.getDefault().post(new CloseDialogEvent());
                        }

                        @Override
                        public void onCancel() {
                            // keeps the transfers running
                            EventBus.getDefault().post(new CloseDialogEvent());
                        }
                    });
            dialog.setCancelable(false);
            dialog.setCancelOnTouchOutside(false);
            dialog.show();
        } else {
            // Once a reboot has been detected, back is ignored, leaving the screen to the
            // rebooting overlay and the logout in onResume.
            if (rebootTime == null) {
                invokeAction("GoBackwards");
            }
        }
        // Returns true in every branch, including the dialog and the ignored reboot case.
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to PANEL both when there are no arguments and when the stored section is
        // null.
        Bundle args = getArguments();
        if (args != null) {
            currentPage = args.getString(TAG, PANEL);
        }
        if (currentPage == null) {
            currentPage = PANEL;
        }
        if (args != null) {
            // Only an explicit index argument replaces the -1 default.
            if (args.containsKey(INDEX)) {
                currentIndex = args.getInt(INDEX, 0);
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Restores the reboot deadline written by onSaveInstanceState, so a recreated fragment
        // still logs out once the reboot time has passed.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("REBOOTING")) {
                rebootTime = savedInstanceState.getLong("REBOOTING");
            }
        }
        return inflater.inflate(R.layout.settings_screen, container, false);
    }

    /**
     * Releases the listeners, the web view and the client; before the client is disposed, the
     * session ignore list is set to the client's ignore list minus this fragment's own P2P
     * entries.
     */
    @Override
    public void onDestroyView() {
        // @formatter:off
        if (switchViewListener != null) {
            switchViewListener.dispose();
            switchViewListener = null;
        }
        if (rebootingListener != null) {
            rebootingListener.dispose();
            rebootingListener = null;
        }
        if (this.webView != null) {
            this.webView.onDestroy();
            this.webView = null;
        }
        if (this.webViewClient != null) {
            CustomWebViewClient.SetSessionIgnoreList(CollectionsUtil.Except(
                    webViewClient.getIgnoreList(), ignoreList));
            webViewClient.dispose();
            webViewClient = null;
        }
        if (titlebarClickListener != null) {
            titlebarClickListener.dispose();
            titlebarClickListener = null;
        }
        // @formatter:on
        super.onDestroyView();
    }

    /**
     * This fragment takes no action on any of these web view listener callbacks.
     */
    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                    String contentDisposition, String userAgent) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPause() {
        if (this.webView != null) {
            this.webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // rebootTime is the deadline set by RebootingListener, 90 s after the panel was last seen;
        // resuming after it posts a logout event.
        if (rebootTime != null) {
            if (System.currentTimeMillis() > rebootTime) {
                // automatic logout
                EventBus.getDefault().post(new FragmentInteractionEvent("Logout"));
            }
        }
        // Resumes only a web view that onPause left paused.
        if (this.webView != null && this.webView.isPaused()) {
            this.webView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the reboot deadline only when a reboot was detected, so onCreateView restores it
        // only in that case.
        if (rebootTime != null) {
            outState.putLong("REBOOTING", rebootTime);
        }
    }

    /**
     * sets up the web view with its client and the navigation views, then shows the current section
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webViewContainer = findViewById(R.id.webViewContainer);
        webView = findViewById(R.id.webview);
        // @formatter:off
        profile = UserProfile.Clone(ProfilesManager.GetActiveUser());
        if (webView != null && profile != null) {
            // ignoring special requests issued by java scripts by ignoring certain urls
            ignoreList = new ArrayList<>();
            // For originally P2P profiles, these two action URLs go into the custom ignore list
            // passed to the P2P part of the client.
            if (ProfilesManager.IsOriginallyP2P()) {
                if (jsi == null) {
                    jsi = new JSI4P2P(profile);
                }
                ignoreList.add("action/passthru");
                ignoreList.add("action/sonosGet");
            }
            
            // Collects the URLs of the adapters behind smart speaker property sensors, skipping
            // null adapters and null URLs, and passes them to the client as its whitelist.
            List<String> whiteList = new ArrayList<>();
            Iterable<ISensorData> data = SensorDataProvider
                    .GetSensorsOfType(SensorType.SmartSpeakerProperty);
            for (ISensorData ac : data) {
                ISonosAdapter adapter = (ISonosAdapter) SensorDataProvider.GetAdapter(ac.getSensorId());
                if (adapter != null) {
                    String url = adapter.getUrl();
                    if (url != null) {
                        whiteList.add(url);
                    }
                }
            }
            
            // Builds the client with caching, the default ignore list, token interception, one
            // excluded host and filtering of non-local requests, plus P2P settings: the custom
            // ignore list, forced P2P connection mode, a local host name and a script interface
            // for the builder's profile.
            WebViewClientFactory.HybridBuilder<SettingsFragment> builder = new WebViewClientFactory.HybridBuilder<>(profile);
            builder.useCache(true).setDefaultIgnoreList(true);
            builder.setWhiteList(whiteList);
            builder.setInterceptToken(true);
            builder.setExcludes(CollectionsUtil.GetList("alarm-vendor.example"));
            builder.setFilterNonLocalRequests(true);
            builder.p2p().setCustomIgnoreList(ignoreList);
            builder.p2p().overrideConnectionMode(ConnectionMode.P2P).setLocalHost("gateway.iot.example");
            builder.p2p().setJsi(new JSI4P2P(builder.p2p().getProfile()));
            this.webViewClient = builder.build(this);
            // shows the rebooting layout once a reboot of the panel is detected
            rebootingListener = new RebootingListener(this);
            webViewClient.setRebootingListener(rebootingListener);
            
            webView.setWebViewClient(webViewClient);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setWebViewClient(this.webViewClient);
            webView.disableScrollbars();
            webView.setCache(true);
            webView.setInterceptScrolling(false);
            
            webView.setListener(this, this);
        }
        // @formatter:on
        rebootingLayout = findViewById(R.id.btlRebooting);
        // A deadline restored from saved state shows the rebooting overlay again at once.
        if (rebootingLayout != null && rebootTime != null) {
            rebootingLayout.setVisibility(View.VISIBLE);
        }
        titleBar = findViewById(R.id.titleBar);
        if (titleBar != null) {
            titlebarClickListener = new TitlebarClickListener(this);
            titleBar.setTitlebarCallback(titlebarClickListener);
        }

        subtitleLayout = findViewById(R.id.subtitleLayout);
        // One listener serves both navigation buttons and tells them apart by view id.
        switchViewListener = new SwitchViewListener(this);
        subtitleText = findViewById(R.id.subtitle);
        nextButtonLayout = findViewById(R.id.btlNextSettingsView);
        if (nextButtonLayout != null) {
            nextButtonLayout.setOnClickListener(switchViewListener);
        }
        prevButtonLayout = findViewById(R.id.btlPrevSettingsView);
        if (prevButtonLayout != null) {
            prevButtonLayout.setOnClickListener(switchViewListener);
        }
        
        // Runs last, so that the title bar, subtitle and buttons looked up above are set when
        // showSection and refreshPage use them.
        showSection(currentPage);
    }

    /**
     * Callback from the web view client that holds the fragment through DisposableCallback. On a
     * detected reboot it sets rebootTime to lastSeen + 90 000 ms and shows the rebooting overlay.
     * Example: lastSeen 1 000 000 gives 1 090 000, and any onResume after that posts a logout.
     */
    public static class RebootingListener extends DisposableCallback<SettingsFragment> implements
            OnRebootingListener {

        public RebootingListener(SettingsFragment reference) {
            super(reference);
        }

        @Override
        public void onRebootDetected(long lastSeen) {
            SettingsFragment reference = getReference();
            if (reference != null) {
                reference.rebootTime = lastSeen + 90 * 1000;
                if (reference.rebootingLayout != null) {
                    reference.rebootingLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Moves currentIndex by one within the bounds of urls and then reloads the page. A click at
     * either end leaves the index unchanged but still reloads; e.g. with five pages at index 4,
     * Next keeps index 4.
     */
    public static class SwitchViewListener extends WeakOnClickListener<SettingsFragment> {
        public SwitchViewListener(SettingsFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable SettingsFragment reference) {
            if (reference != null) {
                if (v.getId() == R.id.btlNextSettingsView) {
                    if (reference.currentIndex < reference.urls.length - 1) {
                        reference.currentIndex++;
                    }
                } else if (v.getId() == R.id.btlPrevSettingsView) {
                    if (reference.currentIndex > 0) {
                        reference.currentIndex--;
                    }
                }
                reference.updateNavigationButtons();
                reference.refreshPage();
            }
        }
    }

    public SwitchViewListener switchViewListener;

    /**
     * enables or disables the next and previous buttons depending on the current page index
     */
    public final void updateNavigationButtons() {
        if (nextButtonLayout != null) {
            nextButtonLayout.setEnabled(this.currentIndex < this.urls.length - 1);
        }
        if (prevButtonLayout != null) {
            prevButtonLayout.setEnabled(this.currentIndex > 0);
        }
    }

    /**
     * Sends the title bar's back button to the same handling as the hardware back key.
     */
    public static class TitlebarClickListener extends
            WeakOnTitlebarClickListener<SettingsFragment> {
        public TitlebarClickListener(SettingsFragment ref) {
            super(ref);
        }

        @Override
        public void onBackClick(@NonNull View v, @Nullable SettingsFragment reference) {
            if (reference != null) {
                reference.onBackKeyPressed();
            }
        }
    }

    public TitlebarClickListener titlebarClickListener;
    /**
     * View references looked up in onViewCreated; each may be null if the layout lacks the view,
     * and every use checks for that.
     */
    public TextView subtitleText;
    public View subtitleLayout;
    public BusyLayout rebootingLayout;
    public LinearButtonLayout nextButtonLayout;
    public LinearButtonLayout prevButtonLayout;
    public BusyLayout webViewContainer;
}
