/*
 * Shows a dialog listing camera tours and lets the user start, stop, delete, create or edit one,
 * reporting each outcome to a notification listener. onCreate builds one row per enabled tour plus
 * a trailing new-tour row, and every row button sends its clicks to this dialog's single onClick.
 * Edit mode is marked by a non-null editingGroup: the list is hidden, the point editor is shown,
 * the dialog cannot be cancelled, and only editor controls react. Saving rebuilds the tour's
 * points from the editor rows and dispatches a TourDialogResultSet, while goto and stop dispatch
 * their own result types and dismiss. Between onStart and onStop the dialog listens on the default
 * EventBus, so an activity pause cancels it.
 */
package de.quadato.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.core.log.Log;
import de.quadato.common.dialogs.weak.WeakOnNotificationListener;
import de.quadato.common.dialogs.weak.WeakSimpleYesNoDialogFinishedListener;
import de.quadato.common.events.ActivityPausedEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable2;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView.NamedTour;
import de.quadato.common.types.camera.CamView.PresetPoint;
import de.quadato.common.types.camera.CamView.Speed;
import de.quadato.common.types.camera.CamView.Tour;
import de.quadato.common.types.camera.CamView.TourPoint;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.tour.TourList;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customscrollview.CustomScrollView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.popup.Popup;
import de.quadato.common.views.textbox.TextBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings({"EmptyMethod", "unused"})
public class TourDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener {

    // Used as the log tag for the warnings written by applyEdit.
    public static final Object TAG = TourDialog.class.getSimpleName();
    // Shared with the caller and changed in place by delete, save and new-tour creation; the same
    // list is handed back inside TourDialogResultSet.
    public final TourList<? extends Tour> tours;
    public final PresetPointList<? extends PresetPoint> presetPoints;
    // Compared with each tour's index to show the active-tour marker; null means no row gets the
    // marker.
    public Integer activeTourIndex;

    public CustomScrollView tourScrollView;
    public NotificationListener notificationListener;
    // The confirm listener for the delete question currently on screen; it is disposed and
    // replaced when another deletion is asked, and disposed in onStop.
    public DeleteTourDialogClickListener pendingDeleteListener;
    // Holds one tour_entry_row per tour point while editing; applyEdit reads the rows back in
    // child order.
    public LinearLayout pointLayout;
    // The row being edited, whose tag holds the Tour; non-null means edit mode is active.
    public ViewGroup editingGroup;

    public TourDialog(Context context, @NonNull final TourList<? extends Tour> t, final PresetPointList<? extends PresetPoint> p, final Integer ati) {
        super(context);
        this.tours = t;
        this.presetPoints = p;
        this.activeTourIndex = ati;
    }

    // The listener is stored as the NotificationListener, and the CancelListener makes back-press
    // or outside-touch cancellation dismiss the dialog.
    public static void ShowDialog(final Activity activity, final TourList<? extends Tour> tours, final PresetPointList<? extends PresetPoint> points, final Integer activeTour, final WeakOnNotificationListener<?> listener) {
        TourDialog d = new TourDialog(activity, tours, points, activeTour);
        d.setOnDialogFinishedListener(listener);
        d.setOnCancelListener(new CancelListener());
        d.setCancelable(true);
        d.show();
    }

    // Tries the owner activity first, then the context if it is an Activity, then the provider's
    // current activity; the result can still be null.
    public final Activity getActivity() {
        Activity a = getOwnerActivity();
        if (a == null && getContext() instanceof Activity) {
            a = (Activity) getContext();
        }
        if (a == null) {
            a = ApplicationContextProvider.GetCurrentActivity();
        }
        return a;
    }

    public interface NotificationListener {
        void onNotification(@NonNull final TourDialog sender, final boolean finished, @Nullable final Object arg);
    }

    // toDelete is the index of a deleted tour, or null when the result follows a saved edit.
    public final void dispatchTourSetResult(final Integer toDelete) {
        dispatchNotification(true, new TourDialogResultSet(tours, toDelete));
    }

    // With no listener the dialog dismisses itself; with one, the listener receives the result and
    // the dialog stays up unless the caller or listener dismisses it.
    public final void dispatchNotification(final boolean finished, @SuppressWarnings("SameParameterValue") @Nullable final Object arg) {
        if (notificationListener != null) {
            notificationListener.onNotification(this, finished, arg);
        } else dismiss();
    }

    public final void dispatchNotification(final boolean finished) {
        if (notificationListener != null) {
            notificationListener.onNotification(this, finished, null);
        } else dismiss();
    }

    public void setOnDialogFinishedListener(@Nullable NotificationListener listener) {
        this.notificationListener = listener;
    }

    // Runs the actual deletion when the yes/no question is confirmed; confirm reads the dialog
    // through getReference and does nothing if that is null.
    public static class DeleteTourDialogClickListener extends WeakSimpleYesNoDialogFinishedListener<TourDialog> {

        public final Tour tour;

        public DeleteTourDialogClickListener(@Nullable final TourDialog thisRef, final Tour t) {
            super(thisRef);
            this.tour = t;
        }

        @Override
        public void confirm(@NonNull final SimpleYesNoDialogView sender, @Nullable final TourDialog thisRef) {
            final TourDialog dialog = getReference();
            if (dialog != null) {
                // Removes the tour, rebuilds the visible rows, then reports the removed tour's
                // index so the caller can act on it.
                getTours(dialog).remove(tour);
                refreshTours(dialog);
                dispatchTourDeleted(dialog, tour.getIndex());
            }
        }

        @Override
        public void cancel(@NonNull final SimpleYesNoDialogView sender, @Nullable final TourDialog thisRef) {
            // Do nothing...
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_camera_tours);

        final Window w = this.getWindow();
        if (w != null) {
            final View v = w.getDecorView();
            if (v != null) {
                // Resource id 0 removes the decor view's background, leaving only the layout's own
                // background visible.
                v.setBackgroundResource(0);
            }
        }

        tourScrollView = (CustomScrollView) findViewById(R.id.tourListScrollView);
        View v = findViewById(R.id.btnTourCancel);
        if (v != null) v.setOnClickListener(this);
        v = findViewById(R.id.btnTourStop);
        if (v != null) v.setOnClickListener(this);

        refreshTourList();

        pointLayout = (LinearLayout) findViewById(R.id.pointLayout);
        Button b = (Button) findViewById(R.id.btnAddTourPoint);
        if (b != null) {
            b.setOnClickListener(this);
        }
        v = findViewById(R.id.btnTourEditOk);
        if (v != null) v.setOnClickListener(this);
        v = findViewById(R.id.btnTourEditCancel);
        if (v != null) v.setOnClickListener(this);

        // With no view given, hides the soft keyboard for whatever the activity window currently
        // has focused.
        clearFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard matters because onStart can run again after onStop, and EventBus throws when
        // the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void handleActivityPausedEvent(@NonNull final ActivityPausedEvent e) {
        // cancel() goes through the CancelListener when one is set, which dismisses the dialog.
        cancel();
    }

    @Override
    public void onStop() {
        // Disposing here keeps a confirmation arriving after the dialog stops from deleting
        // anything through this listener.
        if (pendingDeleteListener != null) {
            pendingDeleteListener.dispose();
            pendingDeleteListener = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    // Returns the list as a raw TourList, which is how the static delete listener calls
    // remove(tour) on it.
    public static TourList getTours(TourDialog tourDialog) {
        return tourDialog.tours;
    }

    // Rebuilds the list from scratch each time; disabled tours get no row. Example: tours with
    // indices 0, 1 (disabled) and 2, with activeTourIndex 2, give two rows with the marker on the
    // second, followed by the new-tour row.
    public final void refreshTourList() {
        LinearLayout listTour = (LinearLayout) findViewById(R.id.listTour);
        if (listTour == null) {
            return;
        }
        listTour.removeAllViews();

        for (Tour t : tours) {
            if (!t.isEnabled()) {
                continue;
            }
            final View tourRow = createTourRow(this, t, activeTourIndex != null && t.getIndex() == activeTourIndex);
            listTour.addView(tourRow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        final View tourRowNew = createNewTourRow(this);
        listTour.addView(tourRowNew);
    }

    // Tags the goto, remove and edit buttons and the row root with the tour, so onClick can tell
    // from the clicked view which tour is meant.
    public static View createTourRow(TourDialog tourDialog, Tour tour, boolean activeTour) {
        LayoutInflater inflater = LayoutInflater.from(tourDialog.getContext());
        View v = inflater.inflate(R.layout.tour_row, null, false);

        TextView tv = (TextView) v.findViewById(R.id.txtGoto);
        if (tv != null) {
            if (tour instanceof NamedTour) {
                tv.setText(((NamedTour) tour).getName());
            } else {
                tv.setText(tour.toString());
            }
        }
        RelativeButtonLayout b = (RelativeButtonLayout) v.findViewById(R.id.btnGoto);
        if (b != null) {
            b.setTag(tour);
            b.setOnClickListener(tourDialog);
        }
        ImageButton ib = (ImageButton) v.findViewById(R.id.btnRemoveTour);
        if (ib != null) {
            ib.setTag(tour);
            ib.setEnabled(true);
            ib.setOnClickListener(tourDialog);
        }
        ib = (ImageButton) v.findViewById(R.id.btnEditTour);
        if (ib != null) {
            ib.setTag(tour);
            ib.setEnabled(true);
            ib.setOnClickListener(tourDialog);
        }
        final ImageView activeTourImage = (ImageView) v.findViewById(R.id.imgActiveTour);
        if (activeTourImage != null) {
            activeTourImage.setVisibility(activeTour ? View.VISIBLE : View.GONE);
        }
        // enterEditMode receives the edit button's parent, and getEditingTour casts that view's
        // tag to Tour, so this tag is what edit mode works on.
        v.setTag(tour);
        return v;
    }

    // The new-tour row carries no tag until btnNewTour is clicked and an empty tour is attached to
    // it.
    public static View createNewTourRow(TourDialog tourDialog) {
        LayoutInflater inflater = LayoutInflater.from(tourDialog.getContext());
        View v = inflater.inflate(R.layout.tour_row_new, null, false);

        Button b = (Button) v.findViewById(R.id.btnNewTour);
        if (b != null) {
            b.setOnClickListener(tourDialog);
        }
        return v;
    }

    // Marker type for the payloads passed as the notification argument.
    public interface TourDialogResult {

    }

    public static class TourDialogResultGoto implements TourDialogResult {
        public final Tour tour;

        @NonNull
        public Tour getTour() {
            return tour;
        }

        public TourDialogResultGoto(@NonNull Tour t) {
            tour = t;
        }
    }

    public static class TourDialogResultStop implements TourDialogResult {

    }


    // tourDeleted is null after a saved edit and holds the removed tour's index after a deletion.
    public static class TourDialogResultSet implements TourDialogResult {
        public final TourList<? extends Tour> tours;
        public final Integer tourDeleted;

        @NonNull
        public TourList<? extends Tour> getTours() {
            return tours;
        }

        @Nullable
        public Integer getTourDeleted() {
            return tourDeleted;
        }

        public TourDialogResultSet(@NonNull final TourList<? extends Tour> _tours, final Integer _tourDeleted) {
            tours = _tours;
            tourDeleted = _tourDeleted;
        }
    }


    public static class CancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }
    }

    @Nullable
    public final Tour getEditingTour() {
        // Throws ClassCastException if the editing row's tag is not a Tour.
        return editingGroup != null ? (Tour) editingGroup.getTag() : null;
    }

    public void clearFocus() {
        clearFocus(null);
    }

    // The work is posted to the view's queue so it runs after the current event is handled; the
    // runnable gets the dialog and view back as parameters and quits if either is null, then hides
    // the keyboard using the root view's window token and clears focus.
    public void clearFocus(@Nullable final View focusedView) {
        final Activity activity = getActivity();
        if (activity != null) {
            // Falls back to the activity window's focused view, not the dialog's; if nothing has
            // focus, nothing is done.
            final View f = focusedView != null ? focusedView : (activity.getWindow() != null) ? activity.getWindow().getCurrentFocus() : null;
            if (f != null) {
                f.post(new SelfDisposingWeakRunnable2<TourDialog, View>(this, f) {
                    @Override
                    public void run(@Nullable final TourDialog thisRef, @Nullable final View v) {
                        if (thisRef == null || v == null) {
                            return;
                        }
                        Activity a = thisRef.getActivity();
                        if (a != null && a.getApplicationContext() != null) {
                            if (v.getRootView() != null) {
                                InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(v.getRootView().getWindowToken(), 0);
                                }
                                v.clearFocus();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onFocusChange(@NonNull final View v, boolean hasFocus) {
        // Clamps a duration box to the tour's minimum on every focus change, gained or lost. With
        // a minimum of 5 seconds, "2" becomes "5", and empty text counts as Integer.MIN_VALUE so
        // it also becomes "5"; non-numeric text throws, is printed, and is left as it is.
        if(v instanceof TextBox){
            try {
                Tour tour = getEditingTour();
                if (tour != null) {
                    int secs = Integer.MIN_VALUE;
                    final Editable txtE = ((TextBox) v).getText();
                    if (txtE != null && txtE.toString().trim().length() > 0) {
                        secs = Integer.parseInt(txtE.toString().trim());
                    }
                    if (secs < tour.getDurationMin().getTotalSeconds()) {
                        ((TextBox) v).setText(Integer.toString((int) tour.getDurationMin().getTotalSeconds()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // The cancel button works in both modes and closes the dialog without saving.
        if (id == R.id.btnTourCancel) {
            dismiss();
            return;
        }

        // In edit mode only the editor's controls are handled, so clicks on list-row buttons do
        // nothing.
        if (editingGroup != null) {
            // Ignores any click on a view whose direct parent is the row being edited.
            if (v.getParent() == editingGroup) {
                return;
            }

            if (id == R.id.btnAddTourPoint) {
                Tour tour = getEditingTour();
                if (tour == null) {
                    return;
                }
                // Enforces the per-tour point cap. With a maximum of 8 and 8 rows present, a ninth
                // add shows an error toast instead.
                if (pointLayout.getChildCount() >= tour.getMaxTourPoints()) {
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.error_max_tour_positions)));
                    return;
                }
                // The new row starts on the first preset, or on none when the list is empty, in
                // which case the row shows the no-positions text and applyEdit skips it.
                PresetPoint firstPreset = (presetPoints.iterator().hasNext() ? presetPoints.iterator().next() : null);
                LinearLayout tourEntryRow = createDefaultEntryRow(this, firstPreset, tour);

                // Appended at the end with a 40 dp height, then the scroll view jumps to the
                // bottom so the new row is visible.
                pointLayout.addView(tourEntryRow, pointLayout.getChildCount(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.DpToPx(getContext(), 40)));
                tourScrollView.setSmoothScrollingEnabled(false);
                tourScrollView.fullScroll(View.FOCUS_DOWN);
                return;
            }

            // The popup's selection listener rewrites the tag and text of the clicked TextView,
            // which is what applyEdit reads later.
            if (id == R.id.txtPresetPoint) {
                if (presetPoints.size() > 0) {
                    List<PresetPoint> l = new ArrayList<>(presetPoints.toList());
                    Popup.Show(v, false, v, 14, R.color.default_textColor, l, new PointItemSelectedListener());
                } else {
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.error_no_positions)));
                }
                return;
            }

            if (id == R.id.txtSpeed) {
                Tour tour = getEditingTour();
                if (tour != null) {
                    // The choices come from the tour's default speed's list.
                    Popup.Show(v, false, v, 14, android.R.color.black, tour.getDefaultSpeed().getList(), new SpeedSelectedListener());
                }
                return;
            }

            if (id == R.id.btnTourPointRemove) {
                // The remove button's parent is the whole entry row, so the point disappears and
                // will not be saved.
                pointLayout.removeView((View) v.getParent());
                return;
            }

            if (id == R.id.btnTourEditCancel) {
                exitEditMode(null);
                return;
            }

            if (id == R.id.btnTourEditOk) {
                // applyEdit must come first: it only acts while vg equals editingGroup, and
                // exitEditMode sets editingGroup to null.
                ViewGroup vg = editingGroup;
                applyEdit(vg);
                exitEditMode(editingGroup);
                return;
            }
            return;
        }

        // Outside edit mode each id is tested on its own without returning, so at most one branch
        // matches a given view.
        if (id == R.id.btnRemoveTour) {
            // Only the newest delete question may act, so any earlier listener is disposed before
            // it is replaced.
            if (pendingDeleteListener != null) {
                pendingDeleteListener.dispose();
            }
            Tour t = (Tour) v.getTag();
            pendingDeleteListener = new DeleteTourDialogClickListener(this, (Tour) v.getTag());
            String msg = t instanceof NamedTour ? Strings.Get(R.string.ask_tour_deletion_1) + "?: '" + ((NamedTour) t).getName() + "'" : Strings.Get(R.string.ask_tour_deletion_2) + "?";
            SimpleYesNoDialogView.showDialog(getActivity(), msg, pendingDeleteListener);
        }
        if (id == R.id.btnGoto) {
            gotoTour((Tour) v.getTag());
        }

        if (id == R.id.btnTourStop) {
            stopTour();
        }

        if (id == R.id.btnEditTour) {
            // The edit button's parent is the tour row root, whose tag holds the tour.
            ViewGroup row = (ViewGroup) v.getParent();
            enterEditMode(row);
        }

        if (id == R.id.btnNewTour) {
            ViewGroup row = (ViewGroup) v.getParent();
            // A null result means no further tour can be created, shown as the maximum-tours
            // error; otherwise the new-tour row is tagged with the empty tour so edit mode can
            // find it.
            Tour t = tours.createEmptyTour();
            if (t != null) {
                row.setTag(t);
                enterEditMode(row);
            } else {
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.error_max_tours)));
            }
        }
    }

    public static void dispatchTourDeleted(TourDialog tourDialog, Integer toDelete) {
        tourDialog.dispatchTourSetResult(toDelete);
    }

    public static void refreshTours(TourDialog tourDialog) {
        tourDialog.refreshTourList();
    }

    // Reports the chosen tour and then dismisses, whether or not a listener is set.
    public final void gotoTour(Tour t) {
        dispatchNotification(true, new TourDialogResultGoto(t));
        dismiss();
    }

    public final void stopTour() {
        dispatchNotification(true, new TourDialogResultStop());
        dismiss();
    }

    // The name box is hidden and disabled only when g is the row being edited, so cancel, which
    // passes null, leaves it as it is. The list, buttons and cancelability are restored and
    // editingGroup is cleared in every case.
    public final void exitEditMode(ViewGroup g) {
        if (g != null && g == editingGroup) {
            TextBox tb = (TextBox) findViewById(R.id.txtTourName);
            tb.clearFocus();
            tb.setEnabled(false);
            tb.setVisibility(View.GONE);
        }
        MiscUtil.UpdateVisibility(findViewById(R.id.listTour), true);
        MiscUtil.UpdateVisibility(findViewById(R.id.edit_tour_layout), false);
        MiscUtil.UpdateVisibility(findViewById(R.id.btnTourCancel), true);
        MiscUtil.UpdateVisibility(findViewById(R.id.btnTourStop), true);
        this.setCancelable(true);
        editingGroup = null;
    }

    // editingGroup is set first because getEditingTour reads it below.
    public final void enterEditMode(@NonNull ViewGroup vg) {
        editingGroup = vg;
        this.setCancelable(false);
        MiscUtil.UpdateVisibility(findViewById(R.id.listTour), false);
        MiscUtil.UpdateVisibility(findViewById(R.id.edit_tour_layout), true);
        MiscUtil.UpdateVisibility(findViewById(R.id.btnTourCancel), false);
        MiscUtil.UpdateVisibility(findViewById(R.id.btnTourStop), false);

        Tour tour = getEditingTour();
        if (tour instanceof NamedTour) {
            TextBox txtName = (TextBox) findViewById(R.id.txtTourName);
            txtName.setText(((NamedTour) tour).getName());
            txtName.setVisibility(View.VISIBLE);
            txtName.setEnabled(true);
        }

        // Rows are rebuilt from the tour's points; a point whose preset no longer exists yields
        // null and gets no row, so saving drops it from the tour.
        if (tour != null) {
            pointLayout.removeAllViews();
            LinearLayout.LayoutParams lpStretch = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.DpToPx(getContext(), 40));
            for (Iterator<TourPoint> i = tour.iterator(); i.hasNext(); ) {
                TourPoint tp = i.next();
                LinearLayout g = createTourPointRow(this, tp, tour);
                if (g != null) {
                    int destPos = pointLayout.getChildCount();
                    pointLayout.addView(g, destPos++, lpStretch);
                }
            }
        }
    }

    // Writes the editor state back into the edited tour; it does nothing unless vg is the current
    // editing row.
    public final void applyEdit(ViewGroup vg) {
        if (vg != null && vg == editingGroup) {
            Tour tour = getEditingTour();
            if (tour != null) {
                if (tour instanceof NamedTour) {
                    Editable name = ((TextBox) findViewById(R.id.txtTourName)).getText();
                    if (name != null) {
                        ((NamedTour) tour).setName(name.toString().trim());
                    }
                }

                // The tour is emptied and refilled only from rows that carry a preset and speed
                // tag, in on-screen order.
                tour.clear();
                presetPoints.toList();
                // Views are collected recursively in layout order. Example: two rows give six
                // CustomTextViews and two TextBoxes, so numRows is min(2, 2) = 2 and the second
                // row reads rowViews[3], rowViews[4] and durationViews[1]; the third view of each
                // row is not read.
                final View[] rowViews = ViewUtil.GetViewsOfTypeRecursively(CustomTextView.class, pointLayout);
                final View[] durationViews = ViewUtil.GetViewsOfTypeRecursively(TextBox.class, pointLayout);
                // Each row holds three CustomTextViews: preset point, speed and duration.
                final int numRows = Math.min(durationViews.length, rowViews.length / 3);
                for (int rowNum = 0; rowNum < numRows; rowNum++) {
                    int rowBase = rowNum * 3;
                    try {
                        final TextView micTv = (TextView) rowViews[rowBase];
                        final TextView spdTv = (TextView) rowViews[rowBase + 1];
                        final TextBox durationTb = (TextBox) durationViews[rowNum];
                        // Rows without a preset, shown when no presets existed, fail this test and
                        // are not saved.
                        if (micTv.getTag() instanceof PresetPoint && spdTv.getTag() instanceof Speed) {
                            try {
                                PresetPoint pointInList = (PresetPoint) micTv.getTag();
                                int secs = Integer.MIN_VALUE;
                                final Editable txtE = durationTb.getText();
                                final String s = txtE != null ? txtE.toString().trim() : "";
                                if (s.length() > 0) {
                                    secs = Integer.parseInt(s);
                                }
                                // Applies the same minimum as onFocusChange and writes the clamped
                                // value back into the box.
                                if (secs < tour.getDurationMin().getTotalSeconds()) {
                                    secs = (int) tour.getDurationMin().getTotalSeconds();
                                    durationTb.setText(Integer.toString(secs));
                                }

                                Speed speed = ((Speed) spdTv.getTag());

                                tour.add(pointInList.getIndex(), speed.getValue(), secs);
                            } catch (IllegalArgumentException e) {
                                Log.w(TAG, "In invokeEndEdit(): Speed or Duration in a TourPoint could not be parsed to an integer. This should not happen!");
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        Log.w(TAG, "In invokeEndEdit(): IndexOutOfBoundsException. This should not happen!");
                        e.printStackTrace();
                    }
                }

                // An empty tour created from the new-tour row is disabled until its first save,
                // which enables it and stores it in the list so it gets a row.
                if (!tour.isEnabled()) {
                    tour.setEnabled(true);
                    tours.set(tour);
                }
                // The list is rebuilt before the result goes out, with a null deletion index.
                refreshTourList();
                dispatchTourSetResult(null);
            }
        }
    }

    @Nullable
    public final LinearLayout createTourPointRow(TourDialog tourDialog, TourPoint t, Tour tour) {
        // Looks up the preset by the point's index; null means the preset is gone and no row is
        // built.
        PresetPoint p = tourDialog.presetPoints.getByPresetIndex(t.getIndex());
        if (p != null) {
            return createTourEntryRow(tourDialog, p, t.getSpeed(), t.getDuration(), tour);
        } else {
            return null;
        }
    }

    public final LinearLayout createDefaultEntryRow(TourDialog tourDialog, PresetPoint preset, Tour tour) {
        // New points start with the tour's default speed and duration.
        return createTourEntryRow(tourDialog, preset, tour.getDefaultSpeed(), tour.getDefaultDuration(), tour);
    }

    public final LinearLayout createTourEntryRow(TourDialog tourDialog, @Nullable final PresetPoint positionName, Speed speed, TimeSpan duration, Tour tour) {
        LayoutInflater inflater = LayoutInflater.from(tourDialog.getContext());
        LinearLayout entryRow = (LinearLayout) inflater.inflate(R.layout.tour_entry_row, null, false);

        final AppCompatImageButton btnTourPointRemove = (AppCompatImageButton) entryRow.findViewById(R.id.btnTourPointRemove);
        if (btnTourPointRemove != null) {
            btnTourPointRemove.setOnClickListener(tourDialog);
        }

        final TextView txtPresetPoint = (TextView) entryRow.findViewById(R.id.txtPresetPoint);
        if (txtPresetPoint != null) {
            txtPresetPoint.setOnClickListener(tourDialog);
            txtPresetPoint.setTag(positionName);
            // A null preset leaves the tag null, so the placeholder text is shown instead of a
            // name.
            if (txtPresetPoint.getTag() != null) {
                txtPresetPoint.setText(String.valueOf(positionName));
            } else {
                txtPresetPoint.setText(Strings.Get(R.string.no_positions));
            }
        }

        final TextView txtSpeed = (TextView) entryRow.findViewById(R.id.txtSpeed);
        if (txtSpeed != null) {
            txtSpeed.setOnClickListener(tourDialog);
            txtSpeed.setTag(speed);
            txtSpeed.setText(speed.toString());
            // When speeds cannot be set the field is hidden but still tagged, so applyEdit keeps
            // saving the given speed.
            if (!tours.canTourSpeed()) {
                txtSpeed.setVisibility(View.GONE);
            }
        }

        final TextBox txtDuration = (TextBox) entryRow.findViewById(R.id.txtDuration);
        if (txtDuration != null) {
            txtDuration.setText(String.valueOf((int) duration.getTotalSeconds()));
            // The filter limits typed values to 0 through the tour's maximum; the minimum is
            // enforced separately by onFocusChange and applyEdit.
            txtDuration.setOnTextChangedListener(new TextBox.MinMaxFilterTextChangedListener(0, (int) tour.getDurationMax().getTotalSeconds()));
            txtDuration.setOnFocusChangeListener(tourDialog);
        }
        return entryRow;
    }

    // The sender is the clicked TextView given to Popup.Show; replacing its tag is what makes
    // applyEdit save the new preset.
    public static class PointItemSelectedListener implements Popup.OnItemSelectedListener<PresetPoint> {
        @Override
        public void onItemSelected(PresetPoint item, @Nullable Object sender) {
            if (sender instanceof TextView) {
                TextView tvSender = (TextView) sender;
                tvSender.setTag(item);
                tvSender.setText(item.toString());
            }
        }
    }

    // Like the preset listener, it stores the chosen speed in the tag, where applyEdit reads it.
    public static class SpeedSelectedListener implements Popup.OnItemSelectedListener<Speed> {
        @Override
        public void onItemSelected(Speed item, @Nullable Object sender) {
            if (sender instanceof TextView) {
                TextView tvSender = (TextView) sender;
                tvSender.setTag(item);
                tvSender.setText(item.toString());
            }
        }
    }
}
