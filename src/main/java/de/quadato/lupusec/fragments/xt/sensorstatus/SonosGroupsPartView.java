/*
 * Shows and edits the Sonos group of one speaker, `speakerId`, and whether that speaker appears on
 * the active dashboard. On attach the view fetches the speaker's ISonosAdapter and maps the other
 * speakers' ids to names. It then posts UpdateRunnable, whose first successful run copies the
 * adapter's slave list into `savedSlaves` and into the editable `selectedSlaves`, and reports a
 * ViewData snapshot through the save callback. Adding speakers through the spinner, deleting rows
 * or leaving another speaker's group only change `selectedSlaves` and `isSlave`. save() compares
 * these with the snapshot, issues setToSlave or setToMaster to the affected adapters and adds or
 * removes the dashboard cell.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.threading.ParametrizedCallable;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.ISaveable;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.sonos.ISonosAdapter;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles the add button, the spinner selection and the save contract itself. Posted refreshes and
 * row delete clicks go through WeakRunnable and WeakOnClickListener subclasses, which are created
 * on attach and disposed on detach.
 */
@SuppressLint("ViewConstructor")
class SonosGroupsPartView
        extends RelativeLayout
        implements View.OnClickListener, CustomSpinner.OnItemSelectedListener, ISaveable,
        IAdapter.OnGetListener {
    /**
     * Maps the ids of the other speakers to their sensor names. It is used for row labels, spinner
     * items and the text naming this speaker's master.
     */
    private final ConcurrentDoubleLinkedHashMap<String, String> speakerNames = new ConcurrentDoubleLinkedHashMap<>();
    @NonNull
    private final String speakerId;
    private LinearLayout groupContent;
    private BusyLayout busyLayout;
    private ISonosAdapter sonosAdapter;
    private CustomSpinner speakerSpinner;
    private LinearLayout addRowLayout;
    private ImageView addRowIcon;
    private boolean isSlave;
    /**
     * Snapshot taken at the first refresh and after each successful save. save() compares its
     * isSlave with the current flag, and it is handed to onDataReady.
     */
    private ViewData savedData;
    /**
     * Slave ids as read from the adapter, or as last saved. While null, UpdateRunnable still runs
     * its one-time setup and save() refuses to run.
     */
    private List<String> savedSlaves;
    private RowClickListener rowClickListener;
    /**
     * Working copy of the slave ids that the user edits. save() diffs it against savedSlaves to
     * decide which adapters to change.
     */
    private List<String> selectedSlaves;
    private OnSaveCallback saveCallback;
    private SwitchButton dashboardSwitch;
    private TextView noMoreSpeakersText;
    private TextView addRowText;
    /**
     * Dashboard state last read or written. save() touches the dashboard config only when the
     * switch differs from it.
     */
    private boolean savedDashboardChecked;
    private UpdateRunnable updateRunnable;

    /**
     * Adapter notifications are ignored here; the view refreshes through posts of UpdateRunnable
     * instead.
     */
    @Override
    public void onDataChange() {

    }

    @Override
    public void onDataUnchanged() {

    }

    /**
     * The view is built in code for a given speaker id, hence the ViewConstructor lint suppression
     * on the class.
     */
    SonosGroupsPartView(Context context, @NonNull String speakerId) {
        super(context);
        this.speakerId = speakerId;
        init(context);
    }

    private void init(Context context) {

        RelativeLayout.inflate(context, R.layout.sensor_status_sonos_groups_view, this);
        final LinearButtonLayout addSpeakerButton = findViewById(R.id.btlAddSpeaker);
        if (addSpeakerButton != null) {
            addSpeakerButton.setOnClickListener(this);
        }
        noMoreSpeakersText = findViewById(R.id.txtNoMoreSpeakers);
        addRowText = findViewById(R.id.txtAddRowText);
        groupContent = findViewById(R.id.groupContent);
        busyLayout = findViewById(R.id.groupBusyLayout);
        speakerSpinner = findViewById(R.id.cusAddSpeaker);
        addRowLayout = findViewById(R.id.addRowLayout);
        addRowIcon = findViewById(R.id.imgAddRowIcon);
        dashboardSwitch = findViewById(R.id.swbDashboard);
        // The initial switch state is whether the active dashboard config contains this speaker,
        // remembered so a later save can detect a change.
        boolean checked = SettingsManager.GetActiveDashboardConfig().contains(speakerId);
        savedDashboardChecked = checked;
        if (dashboardSwitch != null) {
            dashboardSwitch.setChecked(checked);
        }
    }

    private void listenToAdapter() {
        if (sonosAdapter != null) {
            // Names are rebuilt on each attach, or when a missing adapter turns up, and exclude
            // this speaker. Speakers with no sensor data get no name entry.
            speakerNames.clear();
            for (String speaker : CollectionsUtil.Except(sonosAdapter.getAllSpeakers(), speakerId)) {
                final ISensorData speakerData = SensorDataProvider.GetSensorById(speaker);
                if (speakerData != null) {
                    speakerNames.put(speaker, speakerData.getName());
                }
            }
            // Registers this view as the adapter's listener before update() is called.
            sonosAdapter.setOnGetListener(this);
            sonosAdapter.update();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The adapter is looked up only once per view; if it is still null, updateViews retries
        // the lookup.
        if (sonosAdapter == null) {
            sonosAdapter = ((ISonosAdapter) SensorDataProvider.GetAdapter(speakerId));
        }
        // Old rows are cleared and the busy spinner shown until UpdateRunnable rebuilds the
        // content.
        if (groupContent != null) {
            groupContent.removeAllViews();
        }
        if (busyLayout != null) {
            busyLayout.setBusy(true);
        }
        listenToAdapter();
        // A fresh listener replaces the one disposed on detach. Rows created later get it through
        // createGroupRow, so it must exist before any refresh runs.
        rowClickListener = new RowClickListener(this);
        if (selectedSlaves != null && groupContent != null) {
            for (String speaker : selectedSlaves) {
                final View row = groupContent.findViewWithTag(speaker);
                if (row != null) {
                    final View deleteButton = row.findViewById(R.id.imbDeleteGroup);
                    if (deleteButton != null) {
                        deleteButton.setOnClickListener(rowClickListener);
                    }
                    final View switchRow = row.findViewById(R.id.btlSwitchGroup);
                    if (switchRow != null) {
                        switchRow.setOnClickListener(rowClickListener);
                    }
                }
            }
        }

        // A single UpdateRunnable is reused for every post while the view stays attached.
        if (updateRunnable == null) {
            updateRunnable = new UpdateRunnable(this);
        }
        post(updateRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both weak helpers are disposed and nulled, so the next attach builds new ones.
        if (updateRunnable != null) {
            updateRunnable.dispose();
            updateRunnable = null;
        }
        if (rowClickListener != null) {
            rowClickListener.dispose();
            rowClickListener = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * Refreshes the content from isSlave and selectedSlaves while the view is attached. Without an
     * adapter it fetches one again and retries 200 ms later, until an adapter is found or the view
     * detaches.
     */
    private void updateViews() {
        if (isAttachedToWindow()) {
            if (sonosAdapter != null) {

                // In slave mode, the add row turns into a "remove from group" action and the text
                // names this speaker's master. Clicking it clears isSlave in onClick.
                if (isSlave) {
                    MiscUtil.UpdateText(noMoreSpeakersText,
                                        Strings.Get(R.string.speaker_isSlave_fmt,
                                                    speakerNames.get(sonosAdapter.getMaster()))
                    );
                    if (addRowIcon != null) {
                        final Drawable icon;
                        if ((icon = AppCompatResources.getDrawable(getContext(),
                                                                   R.drawable.delete_icon
                        )) != null) {
                            // mutate() gives this ImageView its own drawable state, so the tint
                            // does not spread to other users of the same resource drawable.
                            Drawable mutableIcon = icon.mutate();
                            DrawableCompat.setTint(mutableIcon, 0xFF616161);
                            addRowIcon.setImageDrawable(mutableIcon);
                        }
                    }
                    MiscUtil.UpdateText(addRowText, Strings.Get(R.string.remove_speaker_from_group));
                    MiscUtil.UpdateVisibility(noMoreSpeakersText, View.VISIBLE);
                    MiscUtil.UpdateVisibility(speakerSpinner, View.INVISIBLE);
                    MiscUtil.UpdateVisibility(addRowLayout, View.VISIBLE);
                } else {
                    MiscUtil.UpdateText(noMoreSpeakersText,
                                        Strings.Get(R.string.no_speakers_available)
                    );
                    if (addRowIcon != null) {
                        addRowIcon.setImageResource(R.drawable.profil_hinzufuegen);
                    }
                    MiscUtil.UpdateText(addRowText, Strings.Get(R.string.add_speaker_to_group));
                    // Rows whose tag is not in the adapter's current slave list are gathered first
                    // and removed after the loop. Removing inside the index loop would shift the
                    // children and skip some.
                    final List<String> groupedSpeakers = sonosAdapter.getSlaves();
                    final List<View> removedViews = new ArrayList<>();
                    for (int i = 0, c = groupContent.getChildCount(); i < c; i++) {
                        final View view = groupContent.getChildAt(i);
                        if (!groupedSpeakers.contains(view.getTag())) {
                            removedViews.add(view);
                        }
                    }
                    for (View view : removedViews) {
                        groupContent.removeView(view);
                    }

                    // Each selected slave gets a row if none exists. Existing rows only get their
                    // label refreshed, because the label can change when that speaker's master
                    // changes.
                    for (String speaker : selectedSlaves) {
                        View row = findViewWithTag(speaker);
                        if (row == null) {
                            row = createGroupRow(speaker);
                            groupContent.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            final String speakerName = getSpeakerLabel(speaker);
                            final TextView nameView = row.findViewById(R.id.txtGroupName);
                            MiscUtil.UpdateText(nameView, speakerName);
                        }
                    }

                    // The add row is shown while at least one speaker is neither this one nor
                    // already selected; otherwise the "no speakers" text replaces it.
                    boolean stillAvailableSpeakers = getAvailableSpeakers().size() > 0;
                    MiscUtil.UpdateVisibility(noMoreSpeakersText, !stillAvailableSpeakers);
                    MiscUtil.UpdateVisibility(addRowLayout, stillAvailableSpeakers);
                }
                if (groupContent != null) {
                    groupContent.requestLayout();
                }
                // The enclosing SnapScrollView, if any, is marked for layout so its snapping
                // follows the changed content height.
                SnapScrollView snapScrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class,
                                                                             this
                );
                if (snapScrollView != null) {
                    snapScrollView.forceLayout();
                }
            } else {
                sonosAdapter = ((ISonosAdapter) SensorDataProvider.GetAdapter(speakerId));
                listenToAdapter();
                if (updateRunnable == null) {
                    updateRunnable = new UpdateRunnable(this);
                }
                postDelayed(updateRunnable, 200);
            }
        }
    }

    private static class UpdateRunnable
            extends WeakRunnable<SonosGroupsPartView> {
        public UpdateRunnable(SonosGroupsPartView target) {
            super(target);
        }

        @Override
        public void run(@NonNull SonosGroupsPartView target) {
            // The setup branch runs until savedSlaves is set. That happens on the first run with
            // an adapter, as long as getSlaves() returns a list. Later runs, such as after a
            // spinner pick or a save, only call updateViews.
            if (target.savedSlaves == null && target.sonosAdapter != null) {
                if (target.busyLayout != null) {
                    target.busyLayout.setBusy(false);
                }
                // isSlave is taken from the adapter only here. After this it changes only through
                // the add/remove button.
                target.isSlave = target.sonosAdapter.isSlave();
                if (target.isSlave) {
                    if (target.addRowIcon != null) {
                        final Drawable icon;
                        if ((icon = AppCompatResources.getDrawable(target.getContext(),
                                                                   R.drawable.delete_icon
                        )) != null) {
                            Drawable mutableIcon = icon.mutate();
                            DrawableCompat.setTint(mutableIcon, 0xFF616161);
                            target.addRowIcon.setImageDrawable(mutableIcon);
                        }
                    }
                    final String masterSpeakerId = target.sonosAdapter.getMaster();
                    final String masterName = target.speakerNames.get(masterSpeakerId);
                    MiscUtil.UpdateText(target.noMoreSpeakersText,
                                        Strings.Get(R.string.speaker_isSlave_fmt,
                                                    masterName)
                    );
                    MiscUtil.UpdateVisibility(target.noMoreSpeakersText, View.VISIBLE);
                    MiscUtil.UpdateVisibility(target.speakerSpinner, View.INVISIBLE);
                    MiscUtil.UpdateVisibility(target.addRowLayout, View.VISIBLE);
                } else {
                    // In master mode the spinner and the add row stay hidden until updateViews
                    // decides from the available speakers.
                    MiscUtil.UpdateVisibility(target.speakerSpinner, View.INVISIBLE);
                    MiscUtil.UpdateVisibility(target.addRowLayout, View.GONE);
                }
                target.savedSlaves = target.sonosAdapter != null
                                     ? target.sonosAdapter.getSlaves()
                                     : null;
                if (target.savedSlaves != null) {
                    // selectedSlaves is a separate copy, so edits never change savedSlaves, and
                    // save() can diff the two.
                    target.selectedSlaves = new ArrayList<>(target.savedSlaves);
                    target.savedData = (ViewData) target.getData();
                    if (target.saveCallback != null) {
                        target.saveCallback.onDataReady(target, target.savedData);
                    }
                }
            }
            target.updateViews();
        }
    }

    /**
     * Handles clicks on a group row. The row is found as the enclosing ClipLayout, whose tag is
     * the slave id set in createGroupRow. Only the delete button has an effect; clicks on other
     * views, such as the switch row, do nothing here.
     */
    private static class RowClickListener
            extends WeakOnClickListener<SonosGroupsPartView> {
        public RowClickListener(@NonNull SonosGroupsPartView target) {
            super(target);
        }

        @Override
        public void onClick(@NonNull View v,
                            @Nullable SonosGroupsPartView target) {
            final ClipLayout slaveView = ViewUtil.GetParentViewOfType(ClipLayout.class, v);
            if (slaveView != null && slaveView.getTag() instanceof String) {
                final String slaveId = (String) slaveView.getTag();
                if (v.getId() == R.id.imbDeleteGroup && target != null && target.groupContent != null) {
                    // The row is removed only if the id was still selected, so a repeated click on
                    // a row already removed changes nothing.
                    if (target.selectedSlaves.remove(slaveId)) {
                        final View row = target.groupContent.findViewWithTag(slaveId);
                        target.groupContent.removeView(row);
                        MiscUtil.UpdateText(target.noMoreSpeakersText,
                                            Strings.Get(R.string.no_speakers_available)
                        );
                        // Deleting a slave makes at least that speaker available again, so the add
                        // row is shown without recounting.
                        MiscUtil.UpdateVisibility(target.noMoreSpeakersText, false);
                        MiscUtil.UpdateVisibility(target.addRowLayout, true);
                        SnapScrollView snapScrollView = ViewUtil.GetParentViewOfType(
                                SnapScrollView.class,
                                target
                        );
                        if (snapScrollView != null) {
                            snapScrollView.forceLayout();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // The add button has two roles. In slave mode it only clears isSlave, so save() can call
        // setToMaster. Otherwise it fills the spinner with the speakers that can still be added.
        if (v.getId() == R.id.btlAddSpeaker) {
            if (isSlave) {
                isSlave = false;
                updateViews();
            } else {
                final List<String> speakerIds = new ArrayList<>();
                final @NonNull List<String> speakers = getAvailableSpeakers();
                List<String> availableSpeakers;
                try {
                    speakerIds.addAll(speakers);
                    // Each id is mapped to its display label, so the spinner items and speakerIds
                    // keep the same order and index. A null id becomes an empty label.
                    availableSpeakers = CollectionsUtil.Select(speakerIds,
                                                               new ParametrizedCallable<String, String>() {
                                                                   @Override
                                                                   public String call(String o) {
                                                                       if (o == null) {
                                                                           return "";
                                                                       }
                                                                       return getSpeakerLabel(o);
                                                                   }
                                                               }
                    );
                } catch (Exception ex) {
                    if (ApplicationContextProvider.IsDebugable()) {
                        ex.printStackTrace();
                    }
                    availableSpeakers = null;
                }
                // If building the labels threw, the spinner is left unchanged.
                if (availableSpeakers != null) {

                    speakerSpinner.setBackgroundColor(getResources().getColor(R.color.activity_background));
                    // The item listener is detached while the items are replaced, so filling the
                    // spinner does not count as a user pick.
                    speakerSpinner.setOnItemSelectedListener(null);
                    speakerSpinner.setItems(availableSpeakers);
                    // the tag holds the speaker ids in the order of the shown labels
                    speakerSpinner.setTag(speakerIds);
                    speakerSpinner.setOnItemSelectedListener(this);
                    speakerSpinner.expand();
                }
            }
        }
    }

    @NonNull
    private List<String> getAvailableSpeakers() {
        if (sonosAdapter != null) {
            final List<String> selectedSpeakers = new ArrayList<>(selectedSlaves);
            selectedSpeakers.add(speakerId);
            final List<String> availableSpeakers = CollectionsUtil.Except(sonosAdapter.getAllSpeakers(),
                                                                          selectedSpeakers
            );
            return availableSpeakers;
        }
        return new ArrayList<>();
    }

    @Override
    public void onItemSelected(CustomSpinner view,
                               int position,
                               long id,
                               Object item) {
        // Reads the id at the picked position from the list stored as the spinner's tag in
        // onClick. A failed cast or a missing tag ends here without a change.
        if (view.getId() == R.id.cusAddSpeaker && view.getTag() instanceof List) {
            List<String> tag;
            try {
                tag = (List<String>) view.getTag();
            } catch (Throwable th) {
                return;
            }
            if (tag == null) {
                return;
            }

            final String speaker = tag.get(position);
            // A speaker is added only once. A new pick posts a refresh, which creates its row and
            // updates the add row.
            if (selectedSlaves.add(speaker)) {
                post(updateRunnable);
            }
        }
    }

    @Override
    public void setOnSaveCallback(@Nullable OnSaveCallback callback) {
        saveCallback = callback;
    }

    @Override
    public Object getData() {
        return new ViewData(this);
    }

    /**
     * Snapshot of the editable state: the selected slave ids, the slave flag and the dashboard
     * switch. It is compared to tell whether anything differs from the last saved state.
     */
    private static class ViewData {
        private final String[] slaves;
        private final boolean isSlave;
        private boolean dashboardChecked;
        public ViewData(@NonNull SonosGroupsPartView target) {
            slaves = target.selectedSlaves == null ? null : target.selectedSlaves.toArray(new String[0]);
            isSlave = target.isSlave;
            if (target.dashboardSwitch != null) {
                dashboardChecked = target.dashboardSwitch.isChecked();
            }
        }

        @Override
        public int hashCode() {
            if (slaves == null) {
                return 0;
            }
            int slavesHash = 0;
            for (String s : slaves) {
                slavesHash += Objects.hashCode(s);
            }
            return Objects.hash(isSlave, dashboardChecked, slavesHash);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ViewData)) {
                return false;
            }
            final ViewData that = (ViewData) obj;
            // A null slave array equals only another null array, whatever the flags. This keeps
            // equals consistent with hashCode returning 0 for null.
            if (that.slaves == null) {
                return this.slaves == null;
            }
            if (this.dashboardChecked != that.dashboardChecked || this.isSlave != that.isSlave) {
                return false;
            }
            if (this.slaves == null) {
                return false;
            }
            // Multiset comparison: each of this snapshot's ids must remove one match from the
            // other list, and nothing may be left over. Example: [a, b] against [b, a] matches;
            // [a] against [a, b] leaves b and fails.
            final List<String> thatList = CollectionsUtil.GetList(that.slaves);
            for (String speaker : this.slaves) {
                if (!thatList.remove(speaker)) {
                    return false;
                }
            }

            return thatList.size() == 0;
        }
    }

    @SuppressLint("InflateParams")
    private View createGroupRow(@NonNull String speakerId) {
        final String speakerName = getSpeakerLabel(speakerId);

        ClipLayout view = (ClipLayout) LayoutInflater.from(getContext())
                                                     .inflate(
                                                             R.layout.list_row_embedded_pss_group,
                                                             null,
                                                             false
                                                     );
        view.setClipChildren(true);
        view.setTag(speakerId);
        final TextView nameView = view.findViewById(R.id.txtGroupName);
        MiscUtil.UpdateText(nameView, speakerName);
        final ImageButton deleteButton = (ImageButton) view.findViewById(R.id.imbDeleteGroup);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(rowClickListener);
        }

        return view;
    }

    /**
     * Example: speaker k named "Kitchen" whose master is another speaker L gives "Kitchen (L)".
     * The leader's id, not its name, is appended. With no master, or with this speaker as master,
     * only the name is shown.
     */
    private String getSpeakerLabel(@NonNull String speakerId) {
        final String speakerName = speakerNames.get(speakerId);
        final String leaderId = sonosAdapter.getMasterFor(speakerId);
        return leaderId == null || StringUtil.Equals(leaderId,
                                                     this.speakerId
        ) ? speakerName : speakerName + " (" + leaderId + ")";
    }

    @Override
    public void save() {
        boolean saved = false;
        String saveError = null;
        // The do/while(false) block lets each failure break out to the shared reporting code
        // below.
        do {
            // Saving needs the adapter, the first snapshot in savedSlaves and the dashboard
            // switch; otherwise it ends with this error and changes nothing.
            if (sonosAdapter == null || savedSlaves == null || dashboardSwitch == null) {
                saveError = "SonosAdapter not ready.";
                break;
            }
            // The change event is posted before the dashboard and group changes are applied, and
            // it is posted even if one of them fails.
            EventBus.getDefault().post(new SonosDataChangedEvent());
            saved = true;
            try {
                if (dashboardSwitch != null) {
                    final boolean dashboardSwitchChecked = dashboardSwitch.isChecked();
                    if (dashboardSwitchChecked != savedDashboardChecked) {
                        if (dashboardSwitchChecked) {
                            final CellConfig cellConfig = CellConfigHelper.GetCellConfigForSensor(
                                    speakerId);
                            saved = CellConfigHelper.AddCellConfig(SettingsManager.GetActiveDashboardConfig(),
                                                                   cellConfig
                            );
                        } else {
                            saved = CellConfigHelper.RemoveCellConfig(SettingsManager.GetActiveDashboardConfig(),
                                                                      speakerId
                            );
                        }
                        // The config is saved after both adding and removing. The remembered
                        // switch state moves only when the add or remove call reported success, so
                        // a failed change is retried on the next save.
                        SettingsManager.GetActiveDashboardConfig().save();
                        if (saved) {
                            savedDashboardChecked = dashboardSwitchChecked;
                        }
                    }
                }
            } catch (Throwable e) {
                if (ApplicationContextProvider.IsDebugable()) {
                    e.printStackTrace();
                }
                saved = false;
                saveError = Strings.Get(R.string.save_failed);
                break;
            }
            if (saved) {
                // isSlave can only move from true to false through the add/remove button, so a
                // difference here means this speaker leaves its group.
                if (savedData.isSlave != isSlave) {
                    sonosAdapter.setToMaster();
                }
                // Newly selected speakers join this speaker's group. Stopping at a missing adapter
                // leaves earlier joins in place and skips the removals below.
                for (String s : selectedSlaves) {
                    if (savedSlaves.contains(s)) {
                        continue;
                    }
                    ISonosAdapter slaveAdapter = (ISonosAdapter) SensorDataProvider.GetAdapter(s);
                    if (slaveAdapter == null) {
                        saved = false;
                        saveError = "SlaveAdapter not present.";
                        break;
                    }
                    slaveAdapter.setToSlave(speakerId);
                }
                if (saved) {
                    // Speakers dropped from the selection are made masters of their own group
                    // again.
                    for (String s : savedSlaves) {
                        if (selectedSlaves.contains(s)) {
                            continue;
                        }
                        ISonosAdapter slaveAdapter = (ISonosAdapter) SensorDataProvider.GetAdapter(s);
                        if (slaveAdapter == null) {
                            saved = false;
                            saveError = "SlaveAdapter not present.";
                            break;
                        }
                        slaveAdapter.setToMaster();
                    }
                }

            }
        } while (false);
        if (saved) {

            // Only a fully successful save moves the snapshot. After a failure savedData keeps the
            // old state, which onDataReady reports below.
            savedSlaves = new ArrayList<>(selectedSlaves);
            savedData = (ViewData) getData();
            post(updateRunnable);
        }
        if (saveCallback != null) {
            saveCallback.onSave(saved, saveError);
        }
        if (saveCallback != null) {
            saveCallback.onDataReady(this, savedData);
        }
    }

    @Override
    public void onBeforeGet() {
        //Nothing to do here
    }
}
