/*
 * Shows the PSS groups from SensorDataProvider as a vertical list of expandable rows in a snapping
 * scroll view. Only one row stays expanded at a time, and while one row is being edited the others
 * are disabled. If groups are not ready when the view is created, a background task polls for them
 * and rebuilds the rows on the main thread once they are; otherwise the rows are built at once. A
 * PssGroupsChangedEvent rebuilds every row and re-expands the group that was open before. The
 * nested listeners reach the fragment through their base classes and are disposed in
 * onDestroyView.
 */
package de.quadato.lupusec.fragments.xt.pssgroup;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.LupusFragment;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.IPSSGroup;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapterevents.PssGroupsChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PssGroupFragment extends LupusFragment {

    public static final String TAG = PssGroupFragment.class.getSimpleName();

    public BusyLayout busyLayout;
    public LinearLayout groupsContainer;
    /**
     * Row open at the moment; rebuildGroupRows finds its group again through the row's view tag.
     */
    public PssGroupRow expandedRow;
    public SnapScrollView scrollView;
    public TitleBarClickListener titleBarListener;
    public EditListener editListener;
    public ExpandListener expandListener;
    /**
     * Keyed by group, so a rebuild can find the new row for a group whose old row was expanded.
     */
    public final ConcurrentDoubleLinkedHashMap<IPSSGroup, PssGroupRow> rows = new ConcurrentDoubleLinkedHashMap<>();
    /**
     * Non-null while a wait is pending or was cancelled by onPause. runOnMainThread sets it to
     * null when the wait ends, and onResume restarts it when it is cancelled.
     */
    public WaitForPSSGroupsTask waitTask = null;
    /**
     * -1 means no group was requested. It is parsed from the GROUP_INDEX argument and consumed by
     * the first row whose group index matches.
     */
    public int pendingGroupIndex = -1;

    @NonNull
    public static PssGroupFragment newInstance() {
        final Bundle args = new Bundle();
        final PssGroupFragment fragment = new PssGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    public static PssGroupFragment newInstance(@NonNull final String groupIndex) {
        final Bundle args = new Bundle();
        args.putString("GROUP_INDEX", groupIndex);
        final PssGroupFragment fragment = new PssGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @UiThread
    public final void addGroupRow(@NonNull final Context context, @NonNull final IPSSGroup group) {

        // Does nothing until onViewCreated has found the container.
        if (groupsContainer != null) {

            final PssGroupRow row = new PssGroupRow(context, group);

            row.setExpandListener(expandListener);
            row.setEditListener(editListener);

            // The requested group's row becomes expandedRow, so the re-expand step in
            // rebuildGroupRows can open it. Resetting to -1 keeps later rebuilds from picking it
            // again.
            if (pendingGroupIndex != -1 && pendingGroupIndex == group.getIndex()) {

                expandedRow = row;
                pendingGroupIndex = -1;
            }

            rows.put(group, row);

            // Rows are appended in the order they are added.
            groupsContainer.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public final void rebuildGroupRows() {

        if (groupsContainer != null) {

            // Views and map are emptied first, so a rebuild never leaves rows from the previous
            // pass next to the new ones.
            groupsContainer.removeAllViews();
            rows.clear();

            final List<IPSSGroup> pssGroups = SensorDataProvider.GetPssGroups();
            final View view = getView();
            final TextView txtNoGroups = view != null ? (TextView) view.findViewById(R.id.txtNoGroups) : null;
            IPSSGroup pssGroup;

            boolean groupAdded = false;

            if (pssGroups != null) {

                for (int length = pssGroups.size(), index = 0; index < length; index++) {

                    pssGroup = pssGroups.get(index);

                    if (ApplicationContextProvider.IsDebugable() && pssGroup != null) {
                        pssGroup.toString();
                    }

                    // Null groups and groups reporting empty are skipped; if every group is
                    // skipped, the "no groups" text is shown instead.
                    if (pssGroup != null && !pssGroup.getIsEmpty()) {

                        addGroupRow(getContext(), pssGroup);
                        groupAdded = true;
                    }
                }
            }

            if (groupAdded) {

                if (txtNoGroups != null) {
                    txtNoGroups.setVisibility(View.GONE);
                }

                // Stop views are refreshed once, after all rows exist.
                updateStopViews();

                // re-expand the row of the previously expanded group
                pssGroup = expandedRow != null && expandedRow.getTag() instanceof IPSSGroup ? (IPSSGroup) expandedRow.getTag() : null;

                if (pssGroup != null) {

                    // The group taken from the old row's tag is looked up among the new keys; if
                    // nothing matches, expandedRow becomes null and no row is opened.
                    expandedRow = rows.get(pssGroup);

                    if (expandedRow != null) {
                        expandedRow.setExpanded(true);
                    }
                }

            } else if (txtNoGroups != null) {
                txtNoGroups.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @UiThread
    public final void updateStopViews() {

        @NonNull final List<PssGroupRow> pssGroupList = new ArrayList<>();

        if (groupsContainer != null) {

            // gather all group rows
            pssGroupList.addAll(rows.values());
        }

        if (scrollView != null) {

            // Every current row is passed to the scroll view as a stop view.
            scrollView.setStopViews(pssGroupList.toArray(new View[0]));
        }
    }

    @Override
    public boolean onBackKeyPressed() {

        // Back during an edit only aborts that edit and consumes the key, so the screen stays
        // open.
        if (expandedRow != null && expandedRow.isEditing()) {

            expandedRow.abortEdit();
            return true;
        }

        return super.onBackKeyPressed();
    }

    @Override
    public void onDestroyView() {

        if (titleBarListener != null) {
            titleBarListener.dispose();
            titleBarListener = null;
        }

        if (expandListener != null) {
            expandListener.dispose();
            expandListener = null;
        }

        if (editListener != null) {
            editListener.dispose();
            editListener = null;
        }

        // Dropping the group-to-row map releases the rows of the destroyed view.
        rows.clear();

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        final EventBus eventBus = EventBus.getDefault();

        // Events are received between onStart or onResume and onPause. The isRegistered checks
        // matter because EventBus throws when a subscriber registers twice.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

        // cancel(false) does not interrupt the thread. The polling loop sees isCancelled within
        // one 500 ms sleep and ends, and the cancelled task left in waitTask tells onResume to
        // start a new one.
        if (waitTask != null) {
            waitTask.cancel();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        final EventBus eventBus = EventBus.getDefault();

        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // A wait cancelled by onPause starts again, so the rows get built once groups are ready.
        if (waitTask != null && waitTask.isCancelled()) {
            // A fresh task replaces the cancelled one, and the busy layout is shown again through
            // its initialize.
            waitTask = new WaitForPSSGroupsTask(this);
            waitTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final EventBus eventBus = EventBus.getDefault();

        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();

        if (args != null) {

            final String groupIndex = args.getString("GROUP_INDEX");

            // A missing or empty argument leaves pendingGroupIndex at -1.
            if (!StringUtil.IsNullOrEmpty(groupIndex)) {
                pendingGroupIndex = Integer.parseInt(groupIndex);
            }
        }

        scrollView = (SnapScrollView) findViewById(R.id.pssGroupsScrollView);
        groupsContainer = (LinearLayout) findViewById(R.id.pssGroupsScrollContent);
        busyLayout = (BusyLayout) findViewById(R.id.groupBusyLayout);

        final TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleBar);

        if (titleBarView != null) {

            titleBarListener = new TitleBarClickListener(this);
            titleBarView.setTitlebarCallback(titleBarListener);
        }

        editListener = new EditListener(this);
        expandListener = new ExpandListener(this);

        // Either the wait task builds the rows later, or they are built right away and the busy
        // indicator is turned off.
        if (!SensorDataProvider.IsPssGroupsReady()) {

            waitTask = new WaitForPSSGroupsTask(this);
            waitTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);

        } else {

            if (busyLayout != null) {
                busyLayout.setBusy(false);
            }

            rebuildGroupRows();
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pss_group_screen, container, false);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePssGroupsChangedEvent(@NonNull final PssGroupsChangedEvent event) {

        // ThreadMode.MAIN delivers the event on the UI thread, which rebuildGroupRows needs
        // because it changes views.
        rebuildGroupRows();
    }

    public static class EditListener extends DisposableCallback<PssGroupFragment> implements PssGroupRow.OnEditListener {

        public EditListener(@NonNull final PssGroupFragment owner) {
            super(owner);
        }

        @Override
        public void onStartEdit(@NonNull final PssGroupRow row) {

            // getReference yields null once the listener is disposed, and then nothing is changed.
            final PssGroupFragment owner = getReference();

            if (owner != null && owner.groupsContainer != null) {

                for (final View view : ViewUtil.GetViewsOfTypeRecursively(PssGroupRow.class, owner.groupsContainer)) {

                    // Every PssGroupRow under the container except the edited one is disabled;
                    // onEndEdit enables them again by the same walk.
                    if (view != null && view != row) {
                        view.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void onEndEdit(@NonNull final PssGroupRow row) {

            final PssGroupFragment owner = getReference();

            if (owner != null && owner.groupsContainer != null) {

                for (final View view : ViewUtil.GetViewsOfTypeRecursively(PssGroupRow.class, owner.groupsContainer)) {

                    if (view != null && view != row) {
                        view.setEnabled(true);
                    }
                }
            }
        }
    }

    public static class ExpandListener extends DisposableCallback<PssGroupFragment> implements PssGroupRow.OnExpandListener {

        public ExpandListener(@NonNull final PssGroupFragment owner) {
            super(owner);
        }

        @Override
        public void onExpanded(@NonNull final PssGroupRow row) {

            final PssGroupFragment owner = getReference();

            // Expanding the row that is already open does nothing; any other row first collapses
            // the previous one.
            if (owner != null && row != owner.expandedRow) {

                if (owner.expandedRow != null) {

                    owner.expandedRow.setExpanded(false);
                }

                // The new row is recorded only while the fragment is added to its activity.
                if (owner.isAdded()) {
                    owner.expandedRow = row;
                }

                if (owner.expandedRow != null) {

                    ViewUtil.ScrollIntoView(owner.scrollView, owner.expandedRow);
                }
            }
        }
    }

    public static class WaitForPSSGroupsTask extends SimpleAsyncTask<PssGroupFragment, Void> {

        public WaitForPSSGroupsTask(@NonNull final PssGroupFragment owner) {
            super(owner);
        }

        @Override
        public void cancel() {
            super.cancel(false);
        }

        @Override
        public boolean initialize(@Nullable final PssGroupFragment owner) {

            final PssGroupFragment strongRef = getReference();

            if (super.initialize(owner) && strongRef != null) {

                // The busy indicator is shown when the base initialize succeeds. The method always
                // returns true, so the task goes on even without an owner.
                strongRef.busyLayout.setBusy(true);
            }

            return true;
        }

        @Override
        public boolean runInBackground(@Nullable final PssGroupFragment owner, @NonNull final Void... param) {

            // Polls every 500 ms until the groups are ready or the task is cancelled.
            while (!isCancelled() && !SensorDataProvider.IsPssGroupsReady()) {
                SystemClock.sleep(500);
            }

            // A cancelled task returns false, so runOnMainThread skips the rebuild but still
            // clears the busy state.
            return !isCancelled() && SensorDataProvider.IsPssGroupsReady();
        }

        @Override
        public void runOnMainThread(final boolean result, @Nullable final PssGroupFragment owner) {

            final PssGroupFragment fragment = getReference();

            if (fragment != null) {

                if (result) {
                    fragment.rebuildGroupRows();
                }

                if (fragment.busyLayout != null) {
                    fragment.busyLayout.setBusy(false);
                }

                // Null marks that no wait is pending, so onResume does not restart one.
                fragment.waitTask = null;
            }
        }
    }

    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<PssGroupFragment> {

        public TitleBarClickListener(@NonNull final PssGroupFragment owner) {
            super(owner);
        }

        @Override
        public void onBackClick(@NonNull final View view, @Nullable final PssGroupFragment owner) {

            if (owner != null) {
                // The back arrow in the title bar is forwarded to the host as the "GoBackwards"
                // action.
                owner.invokeAction("GoBackwards");
            }
        }
    }
}
