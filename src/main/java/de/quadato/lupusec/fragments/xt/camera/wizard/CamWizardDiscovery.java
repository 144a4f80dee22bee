/*
 * The first camera wizard page lists cameras found by the discovery adapter, followed by one final
 * row for setting up a camera by hand. Choosing a row stores the selected camera and resets the
 * entered fields. It then replaces the wizard's page sequence through UpdateByCamType to match the
 * camera type and moves to the next page. Results are kept with setFoundItems, and onResume shows
 * them instead of starting a new scan. A failed scan is retried after 100 ms.
 */
package de.quadato.lupusec.fragments.xt.camera.wizard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.camera.CamType;
import de.quadato.common.types.camera.DiscoveryCam;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.wizard.WizardFlow;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.camera.IDiscoveryCamAdapter;

import java.util.List;

public class CamWizardDiscovery extends CamWizardPage implements IAdapter.OnGetListener, IAdapter.OnErrorListener {

    public BusyLayout busyLayout;

    public LinearLayout contentLayout;

    public IDiscoveryCamAdapter discoveryAdapter;

    @NonNull
    public static CamWizardDiscovery newInstance() {
        return new CamWizardDiscovery();
    }

    @NonNull
    @Override
    public String getTitle() {
        return Strings.Get(R.string.cam_wiz_title);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera_discovery_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initHeader((ViewGroup) findViewById(R.id.headerLayout), R.string.cam_wiz_discovery_header, R.string.cam_wiz_discovery_header_text);

        busyLayout = findViewById(R.id.busyLayout);
        contentLayout = findViewById(R.id.scrollContent);

        // The adapter is fetched only once, so a recreated view reuses the existing one, but its
        // listeners are attached again each time.
        if (discoveryAdapter == null) {
            discoveryAdapter = AdapterManager.GetDiscoveryCamAdapter();
        }
        if (discoveryAdapter != null) {
            discoveryAdapter.setOnGetListener(this);
            discoveryAdapter.setOnErrorListener(this);
        }

        if (busyLayout != null) {
            busyLayout.setBusy(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final ConcurrentArrayList<DiscoveryCam> list = getFoundItems();
        // Cached results are shown right away. Otherwise update starts a scan, and its results
        // arrive in onDataChange.
        if (list != null) {
            populateCamList(list);
        } else if (discoveryAdapter != null) {
            discoveryAdapter.update();
        }

        // When the page has no camera entries, it takes them from the parent CamWizardFragment, if
        // that is its parent.
        if (getCamEntries() == null) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof CamWizardFragment) {
                List<ICameraEntry> entries = ((CamWizardFragment) fragment).getCamEntries();
                if (entries != null) {
                    setCamEntries(entries);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scan is cancelled and the listeners are detached, so the adapter no longer calls
        // back into a destroyed page.
        if (discoveryAdapter != null) {
            discoveryAdapter.cancel();
            discoveryAdapter.setOnGetListener(null);
            discoveryAdapter.setOnErrorListener(null);
            discoveryAdapter = null;
        }
    }

    public final void populateCamList(@NonNull List<DiscoveryCam> list) {
        final Context context = getContext();
        if (context != null && contentLayout != null) {
            final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                    ScrollView.LayoutParams.MATCH_PARENT,
                    ScrollView.LayoutParams.MATCH_PARENT);
            // A 1 dp bottom margin separates the rows.
            layout.bottomMargin = ViewUtil.DpToPx(getContext(), 1.0f);

            // Clearing first means repeated calls replace the rows instead of adding to them. Two
            // found cameras, for example, give three rows, counting the manual row.
            contentLayout.removeAllViews();
            for (DiscoveryCam cam : list) {
                View v = LayoutInflater.from(context).inflate(R.layout.list_row_discovery_cam, null, false);
                if (v != null) {
                    MiscUtil.UpdateText(v.findViewById(R.id.txtName), cam.getName());
                    MiscUtil.UpdateText(v.findViewById(R.id.txtIP), cam.getIp());

                    LinearButtonLayout button = v.findViewById(R.id.btlRow);
                    if (button != null) {
                        button.setOnClickListener(this);
                        // The tag carries the camera to onClick. Rows without the button view are
                        // not added.
                        button.setTag(cam);

                        contentLayout.addView(v, layout);
                    }
                }
            }

            View v = LayoutInflater.from(context).inflate(R.layout.list_row_discovery_cam_new, null, false);
            if (v != null) {
                final View button = v.findViewById(R.id.btlRow);
                button.setOnClickListener(this);
                // The manual row is tagged CamType.Other instead of a camera, and onClick tells
                // the two cases apart by the tag's type.
                button.setTag(CamType.Other);
                contentLayout.addView(v, layout);
            }

            if (busyLayout != null) {
                busyLayout.setBusy(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            Object tag = v.getTag();
            if (tag instanceof DiscoveryCam) {
                DiscoveryCam cam = ((DiscoveryCam) tag);
                setSelectedCam(cam);
                // A discovered camera gets its type from FromDiscoveryCam. The manual row clears
                // the selected camera and uses the tagged type.
                applyCamType(CamType.FromDiscoveryCam(cam));
                navigation.goNext();
            } else if (tag instanceof CamType) {
                setSelectedCam(null);
                applyCamType((CamType) tag);
                navigation.goNext();
            }
        }
    }

    public final void applyCamType(CamType camType) {
        // The name, credentials and channel are cleared so that values from a previously chosen
        // camera do not carry over. Channel 0 makes the channel page preselect "2".
        setCamName("");
        setUsername("");
        setPassword("");
        setChannel(0);
        setCamType(camType);

        if (busyLayout != null) {
            busyLayout.setBusy(true);
        }
        // The busy indicator stays on while the wizard flow replaces its pages.
        navigation.update(new UpdateByCamType(camType));
    }

    @Override
    public void onBeforeGet() {
        if (busyLayout != null) {
            busyLayout.setBusy(true);
        }
    }

    @Override
    public void onDataChange() {
        // Results are read only once the adapter is ready, and they are stored before being shown
        // so that onResume can reuse them.
        if (discoveryAdapter != null && discoveryAdapter.isReady()) {
            final List<DiscoveryCam> list = discoveryAdapter.getList();
            setFoundItems(list);
            populateCamList(list);
        }
    }

    @Override
    public void onDataUnchanged() {
        if (busyLayout != null) {
            busyLayout.setBusy(false);
        }
    }

    @Override
    public void onGetFailed(int status, @NonNull String responseType, @Nullable String message, @Nullable String requestType) {
        if (discoveryAdapter != null) {
            // Each failed get schedules another update after 100 ms, and onProcessingFailed does
            // the same for processing failures.
            postSafeDelayed(discoveryAdapter::update, 100);
        }
    }

    @Override
    public void onPostFailed(int status, @NonNull String responseType, @Nullable String message, @Nullable String requestType) {
        onDataUnchanged();
    }

    @Override
    public void onProcessingFailed(Exception e) {
        if (discoveryAdapter != null) {
            postSafeDelayed(discoveryAdapter::update, 100);
        }
    }

    @Override
    public boolean validate() {
        return true;
    }

    /**
     * Holds the wizard page names for a camera type. Dahua gets 5 pages, including a login test
     * and a password page. Hunt gets those 5 plus CamWizardChannel before CamWizardFinish. Every
     * other type gets 4 pages, with CamWizardManualUrl in place of the login test and password
     * pages.
     */
    public static class UpdateByCamType implements WizardFlow.WizardFlowUpdater {

        public final List<String> pageNames;

        public UpdateByCamType(CamType camType) {
            switch (camType) {
                case Dahua:
                    pageNames = CollectionsUtil.GetReadOnlyList(
                            "CamWizardDiscovery",
                            "TestCamLogin",
                            "CamWizardName",
                            "CamWizardPassword",
                            "CamWizardFinish"
                    );
                    break;
                case Hunt:
                    pageNames = CollectionsUtil.GetReadOnlyList(
                            "CamWizardDiscovery",
                            "TestCamLogin",
                            "CamWizardName",
                            "CamWizardPassword",
                            "CamWizardChannel",
                            "CamWizardFinish"
                    );
                    break;
                default:
                    pageNames = CollectionsUtil.GetReadOnlyList(
                            "CamWizardDiscovery",
                            "CamWizardName",
                            "CamWizardManualUrl",
                            "CamWizardFinish"
                    );
                    break;
            }
        }

        @Override
        public void run(@Nullable WizardFlow flow) {
            if (flow != null) {
                // A null flow is ignored. Otherwise the whole page sequence is replaced, and it
                // keeps CamWizardDiscovery as its first page.
                flow.replacePages(pageNames.toArray(new String[0]));
            }
        }
    }
}
