/*
 * Lists preset points in a scrollable dialog, one row per point plus an optional trailing row for
 * adding a new point, and reports the user's choice to an OnDialogFinishedListener. Every row
 * button carries its PresetPoint as its view tag and has the dialog as click listener, so onClick
 * dispatches by view id and reads the point back from the tag. Going to, deleting or setting a
 * point wraps it in the matching DialogResult subclass, passes it to the listener with status true
 * and dismisses. Setting a named point first puts its row into an edit mode, tracked in
 * editContainer, where the name can be typed. While edit mode lasts, scrolling is off.
 */
package de.quadato.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.events.ActivityPausedEvent;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable2;
import de.quadato.common.types.camera.CamView.NamedPresetPoint;
import de.quadato.common.types.camera.CamView.PresetPoint;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.customscrollview.CustomScrollView;
import de.quadato.common.views.textbox.TextBox;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PresetPointDialog extends Dialog implements View.OnClickListener {

    /**
     * Row currently in edit mode, or null. Its tag is the point being named.
     */
    public ViewGroup editContainer;
    /**
     * May be null, in which case dispatchDialogFinished only dismisses.
     */
    public OnDialogFinishedListener dialogFinishedListener;
    @NonNull
    public final PresetPoint[] presetPoints;
    /**
     * Point offered by the trailing new-point row; null leaves that row out.
     */
    @Nullable
    public final PresetPoint newPointPlaceholder;
    /**
     * Set in onCreate. enterEditMode turns its scrolling off and exitEditMode turns it back on.
     */
    public CustomScrollView scrollView;

    public PresetPointDialog(@NonNull Context context, @NonNull PresetPoint[] presetPoints, @Nullable PresetPoint newPointPlaceholder) {
        super(context);
        this.presetPoints  = presetPoints;
        this.newPointPlaceholder = newPointPlaceholder;
    }

    /**
     * Returns null when no placeholder is given. Both the button and the row root carry the
     * placeholder as tag, so btnNewPoint enters edit mode just like an existing row's set button.
     */
    public static View createNewPointRow(@NonNull PresetPointDialog instance, @Nullable PresetPoint newPointPlaceholder) {
        LayoutInflater inflater = LayoutInflater.from(instance.getContext());
        View res = null;

        if(newPointPlaceholder != null) {
            res = inflater.inflate(R.layout.preset_row_new, null, false);

            Button txtCurrent = res.findViewById(R.id.btnNewPoint);
            if(txtCurrent != null) {
                txtCurrent.setTag(newPointPlaceholder);
                txtCurrent.setOnClickListener(instance);
            }
            res.setTag(newPointPlaceholder);
        }

        return res;
    }

    /**
     * The label is the name for a NamedPresetPoint and toString() otherwise. Delete and set are
     * disabled when isEditable() is false, which leaves only goto. The root tag is what
     * enterEditMode and the confirm handler read back.
     */
    public static View createPresetRow(@NonNull PresetPointDialog instance, @NonNull PresetPoint presetPoint) {
        LayoutInflater inflater = LayoutInflater.from(instance.getContext());
        View res = inflater.inflate(R.layout.preset_row, null, false);

        Button txtCurrent = res.findViewById(R.id.btnGoto);
        if(txtCurrent != null) {
            if (presetPoint instanceof NamedPresetPoint) {
                txtCurrent.setText(((NamedPresetPoint)presetPoint).getName());
            } else {
                txtCurrent.setText(presetPoint.toString());
            }
            txtCurrent.setTag(presetPoint);
            txtCurrent.setOnClickListener(instance);
        }

        ImageButton deletePreset = res.findViewById(R.id.btnRemovePreset);
        if(deletePreset != null) {
            deletePreset.setTag(presetPoint);
            deletePreset.setEnabled(presetPoint.isEditable());
            deletePreset.setOnClickListener(instance);
        }

        ImageButton setPreset = res.findViewById(R.id.btnAddPreset);
        if(setPreset != null) {
            setPreset.setTag(presetPoint);
            setPreset.setEnabled(presetPoint.isEditable());
            setPreset.setOnClickListener(instance);
        }

        res.setTag(presetPoint);

        return res;
    }

    /**
     * Cancelling, by back press or an ActivityPausedEvent, goes to CancelListener and dismisses
     * without calling the finished listener.
     */
    public static void showDialog(@NonNull Activity host, @NonNull PresetPointList<?> points, @Nullable PresetPoint newPointPlaceholder, @Nullable OnDialogFinishedListener listener)
    {
        PresetPointDialog dialog = new PresetPointDialog(host, points.toArray(), newPointPlaceholder);
        dialog.setOnDialogFinishedListener(listener);
        dialog.setOnCancelListener(new CancelListener());
        dialog.show();
    }

    /**
     * The listener is called before dismiss, so it receives the dialog while it is still showing.
     */
    public final void gotoPreset(PresetPoint point) {
        dispatchDialogFinished(true, new PresetPointDialogResultGoto(point));
        this.dismiss();
    }

    public void clearFocus()
    {
        this.clearFocus(null);
    }

    public final void deletePreset(PresetPoint point) {
        dispatchDialogFinished(true, new PresetPointDialogResultDelete(point));
        this.dismiss();
    }

    /**
     * Behaves like the two-argument form with a null result.
     */
    public final void dispatchDialogFinished(boolean status)
    {
        if(this.dialogFinishedListener != null)
        {
            this.dialogFinishedListener.onDialogFinished(this, status, null);
        }else {
            this.dismiss();
        }
    }

    public final void setPreset(PresetPoint point) {
        dispatchDialogFinished(true, new PresetPointDialogResultSet(point));
        this.dismiss();
    }

    /**
     * Ignores any container other than the row now being edited, so a repeated or stale call
     * changes nothing. It reverses enterEditMode: it hides and detaches the editor views, shows
     * the row's action buttons again, re-enables scrolling and clears editContainer. The cancel,
     * confirm, name and edit-layout views are looked up without null checks, so every editable row
     * layout must contain them.
     */
    public final void exitEditMode(@Nullable ViewGroup container)
    {
        if(container != null && container == this.editContainer)
        {
             container.findViewById(R.id.btnCancelSet).setOnClickListener(null);
             container.findViewById(R.id.btnSetPreset).setOnClickListener(null);
             TextBox editText = container.findViewById(R.id.txtPresetName);
             editText.clearFocus();
             editText.setEnabled(false);
             editText.setVisibility(View.GONE);
             container.findViewById(R.id.btnCancelSet).setVisibility(View.GONE);
             container.findViewById(R.id.btnSetPreset).setVisibility(View.GONE);
             container.findViewById(R.id.presetEditLayout).setVisibility(View.GONE);

             View view = container.findViewById(R.id.btnAddPreset);
             if(view != null)
                 view.setVisibility(View.VISIBLE);
             view = container.findViewById(R.id.btnRemovePreset);
             if(view != null)
                view.setVisibility(View.VISIBLE);
             view = container.findViewById(R.id.btnGoto);
             if(view != null)
                view.setVisibility(View.VISIBLE);
             view = container.findViewById(R.id.btnNewPoint);
             if(view != null)
                 view.setVisibility(View.VISIBLE);

            this.scrollView.setScrollingEnabled(true);
            this.editContainer = null;
        }
    }

    /**
     * The container must be a row tagged with its PresetPoint, which holds because onClick passes
     * the clicked button's parent. For a NamedPresetPoint the name is loaded and the keyboard
     * opened, and goto and new-point become INVISIBLE, which keeps their layout space. Any other
     * point is set at once, which also dismisses the dialog.
     */
    public final void enterEditMode(@NonNull ViewGroup container) {

       this.editContainer = container;
       this.scrollView.setScrollingEnabled(false);

       if(editContainer.findViewById(R.id.btnAddPreset) != null)
           editContainer.findViewById(R.id.btnAddPreset).setVisibility(View.GONE);

       View view = editContainer.findViewById(R.id.btnRemovePreset);
       if(view != null)
           view.setVisibility(View.GONE);
       editContainer.findViewById(R.id.btnCancelSet).setVisibility(View.VISIBLE);
       editContainer.findViewById(R.id.btnSetPreset).setVisibility(View.VISIBLE);

       editContainer.findViewById(R.id.btnCancelSet).setOnClickListener(this);
       editContainer.findViewById(R.id.btnSetPreset).setOnClickListener(this);

        PresetPoint point = (PresetPoint)editContainer.getTag();
        if(point instanceof NamedPresetPoint) {
            editContainer.findViewById(R.id.presetEditLayout).setVisibility(View.VISIBLE);
            TextBox editText  = editContainer.findViewById(R.id.txtPresetName);
            editText.setText(((NamedPresetPoint) point).getName());
            editText.setVisibility(View.VISIBLE);
            editText.setEnabled(true);
            ViewUtil.ShowKeyboard();

            view = editContainer.findViewById(R.id.btnGoto);
            if(view != null)
             view.setVisibility(View.INVISIBLE);
            view = editContainer.findViewById(R.id.btnNewPoint);
            if(view != null)
             view.setVisibility(View.INVISIBLE);
        }else
        {
            setPreset(point);
        }

    }

    /**
     * Tries the owner activity, then the dialog's context if it is an Activity, then the activity
     * ApplicationContextProvider reports as current. The result can still be null.
     */
    @Nullable
    public final Activity getActivity()
    {
        Activity host = this.getOwnerActivity();
        if(host == null && this.getContext() instanceof Activity)
            host = (Activity)this.getContext();
        if(host == null)
            return ApplicationContextProvider.GetCurrentActivity();

        return host;
    }

    /**
     * Cancel is checked before edit mode, so it always reports status false with no result and
     * dismisses. Example: tapping add on a named row enters edit mode, and typing " Door " then
     * confirming stores "Door" in the point and sends a PresetPointDialogResultSet.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPresetCancel) {
            dispatchDialogFinished(false, null);
            this.dismiss();
        }else if(editContainer != null)
        {
            // while a row is being edited only that row's buttons react
            if (v.getParent() == editContainer) {
                if (v.getId() == R.id.btnCancelSet) {
                    exitEditMode(editContainer);
                }else if (v.getId() == R.id.btnSetPreset) {
                    PresetPoint point = (PresetPoint) editContainer.getTag();
                    if (point instanceof NamedPresetPoint) {
                        TextBox editText = editContainer.findViewById(R.id.txtPresetName);
                        // A missing text box or missing text gives an empty name. The trimmed name
                        // is written into the point object itself before it is sent.
                        String name = "";
                        if (editText != null && editText.getText() != null)
                            name = editText.getText().toString().trim();
                        ((NamedPresetPoint) point).setName(name);
                    }
                    setPreset(point);
                }
            }
        }else if (v.getId() == R.id.btnRemovePreset) {
            deletePreset ((PresetPoint) v.getTag());
        }else if (v.getId() == R.id.btnGoto) {
            gotoPreset((PresetPoint)v.getTag());
        }else if (v.getId() == R.id.btnAddPreset || v.getId() == R.id.btnNewPoint) {
            enterEditMode((ViewGroup)v.getParent());
        }
    }

    /**
     * Rows are built in array order with the new-point row last. setBackgroundResource(0) removes
     * the decor view's background drawable. The closing clearFocus hides the keyboard if a view in
     * the activity holds focus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_camera_presets);

        Window w = this.getWindow();
        if (w != null) {
            View decorView = w.getDecorView();
            if (decorView != null)
                decorView.setBackgroundResource(0);
        }

        this.scrollView = findViewById(R.id.presetListScrollView);

        View view = findViewById(R.id.btnPresetCancel);
        if(view != null)
            view.setOnClickListener(this);

        LinearLayout  listPreset = findViewById(R.id.listPreset);

            if(listPreset != null) {
                for (PresetPoint point : presetPoints) {
                    listPreset.addView(createPresetRow(this, point), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }

                    view = createNewPointRow(this, newPointPlaceholder);
                    if(view != null)
                        listPreset.addView(view);
           }
        this.clearFocus();
    }

    @Override
    public void onStart() {
        super.onStart();

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register( this );
        }
    }

    @Override
    public void onStop() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * A null view means the view focused in the activity's window, not the dialog's. Nothing
     * happens without an activity or a focused view. The work is posted to the view's queue, and
     * the runnable gets the dialog and view back as nullable arguments before it hides the
     * keyboard for the root view's window and clears focus.
     */
    public void clearFocus(@Nullable View view)
    {
        final Activity activity = this.getActivity();

        if(activity != null)
        {
            if(view == null)
            {
                if(activity.getWindow() != null) {
                    view = activity.getWindow().getCurrentFocus();
                }
            }
            if(view != null) {
                view.post(new SelfDisposingWeakRunnable2<PresetPointDialog, View>(this, view) {
                    @Override
                    public void run(@Nullable PresetPointDialog instance, @Nullable View view) {
                        if (instance != null && view != null) {
                            Activity activity = instance.getActivity();
                            if (activity != null && activity.getApplicationContext() != null && view.getRootView() != null) {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                if (imm != null)
                                    imm.hideSoftInputFromWindow(view.getRootView().getWindowToken(), 0);
                                view.clearFocus();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Without a listener this method only dismisses. With one, dismissing is left to the callers,
     * and each caller here dismisses right after.
     */
    public final void dispatchDialogFinished(boolean status, @Nullable Object result)
    {
        if(this.dialogFinishedListener != null)
        {
            this.dialogFinishedListener.onDialogFinished(this, status, result);
        }else {
            this.dismiss();
        }
    }


    /**
     * Cancelling closes the dialog through CancelListener, so an activity pause produces no
     * result.
     */
    @Subscribe
    public void handleActivityPausedEvent(@NonNull ActivityPausedEvent event)
    {
        this.cancel();
    }

    public void setOnDialogFinishedListener(@Nullable OnDialogFinishedListener dialogFinishedListener) {
        this.dialogFinishedListener = dialogFinishedListener;
    }

    /**
     * Common shape of every result; the listener tells the actions apart by the concrete class.
     */
    public interface PresetPointDialogResult{
        PresetPoint getPoint();
    }
    public static abstract class DialogResult implements PresetPointDialogResult{

        @NonNull
        public final PresetPoint point;

        public DialogResult(@NonNull  PresetPoint point) {
            this.point = point;
        }

        @NonNull
        @Override
        public PresetPoint getPoint() {
            return point;
        }
    }

    public static class PresetPointDialogResultGoto extends DialogResult
    {

        public PresetPointDialogResultGoto(@NonNull PresetPoint point) {
            super(point);
        }
    }

    public static class PresetPointDialogResultDelete extends DialogResult
    {

        public PresetPointDialogResultDelete(@NonNull PresetPoint point) {
            super(point);
        }
    }

    public static class PresetPointDialogResultSet extends DialogResult
    {

        public PresetPointDialogResultSet(@NonNull PresetPoint point) {
            super(point);
        }
    }

    /**
     * Only dismisses, so the finished listener is never told about a cancel.
     */
    public static class CancelListener implements DialogInterface.OnCancelListener {
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }
    }

}
