/*
 * Builds one expandable list row for a group of devices. The top is a header inflated from a
 * layout, holding the name label and rename box, the edit button, the type icon and one set of
 * command buttons. Below it sits a details area that refresh empties and rebuilds on every call.
 * Header taps reach a gesture detector whose single tap toggles expansion; expanding fills the
 * details with a shutter bar, color and temperature pickers, a dimmer bar, a switch-on-for time
 * bar and one label per sensor, depending on the group's kind. Control callbacks turn input into
 * calls on the group and pause scrolling while a drag runs. Renaming runs startEdit, then
 * commitEdit or cancelEdit, and the editing flag blocks expansion and command taps meanwhile.
 */
package de.quadato.lupusec.fragments.xt.pssgroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.Editable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.ImageViewCompat;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.Strings;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnEditorActionListener;
import de.quadato.common.types.EnableScrollView;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.IPSSGroup;
import de.quadato.lupusec.core.SensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.PolicyManager;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.XTPolicy;
import de.quadato.lupusec.views.SliderView;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;
import de.quadato.lupusec.views.dimmerbar.DimmerBar;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;
import de.quadato.lupusec.views.shutterbar.ShutterBar;
import de.quadato.lupusec.views.timebar.TimeBar;

import java.util.Map;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own listener for clicks, touches, gestures, focus and every bar and picker it
 * builds, so all callbacks share the row's fields, chiefly group, expanded, editing and
 * trackedValue.
 */
@SuppressLint("ViewConstructor")
public class PssGroupRow extends LinearLayout implements android.view.View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener, ColorPickerView.OnColorChangeListener, View.OnFocusChangeListener, SliderView.OnValueChangedListener, DimmerBar.OnValueChangedListener, TimeBar.OnValueChangedListener, KelvinPickerView.OnValueChangeListener {

    /**
     * Receives every command the row sends; the constructor also sets it as the row's view tag.
     */
    public final IPSSGroup group;
    /**
     * Zero-based index taken from the group. It is shown one-based in defaultName and stored as
     * the back stack parameter when a sensor label is clicked.
     */
    public final int groupIndex;
    public ClipLayout headerLayout;
    public LinearLayout detailsLayout;
    public Space spacer;
    public RelativeButtonLayout editButtonLayout;
    /**
     * Fallback label text, also used as the rename box's hint; built once in initViews from the
     * index.
     */
    public String defaultName;
    /**
     * Name as last applied; may be null or blank, in which case the label shows defaultName in a
     * faded color instead.
     */
    public String groupName;
    /**
     * Text shown on the label when groupName is not blank; applyName recomputes it, falling back
     * to defaultName for a blank name.
     */
    public String displayName;
    public OnNameChangedListener nameChangedListener;
    public OnExpandListener expandListener;
    public OnEditListener editListener;
    public TextView nameLabel;
    public TextBox nameEditBox;
    public CustomImageView editIcon;
    /**
     * Whether the details area is shown. After initViews only setExpanded changes it, and refresh
     * reads it to decide what to build.
     */
    public boolean expanded;
    /**
     * True from startEdit until commitEdit or cancelEdit. While set, setExpanded, header taps and
     * command-button clicks are ignored.
     */
    public boolean editing = false;
    /**
     * Created in onAttachedToWindow and disposed and nulled in onDetachedFromWindow; startEdit
     * hands it to the name box for the Done action.
     */
    public GroupEditOnEditorActionListener editorActionListener;
    /**
     * Same attach and detach lifecycle as editorActionListener; refresh sets it on every sensor
     * label for both touch and click.
     */
    public SensorClickListener sensorClickListener;

    public GestureDetectorCompat gestureDetector;
    public CustomImageView typeIcon;

    /**
     * Seconds offered by the time bar, indexed by its position 0 to 22; index 0 is zero seconds
     * and sends no command. Example: index 12 is 300 seconds, over 100, so it is shown as 5
     * minutes. Index 21 is 14400 seconds, four hours, so it is shown in hours.
     */
    public static final int[] timeValuesSeconds = {0, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 5 * 60, 10 * 60, 15 * 60, 20 * 60, 25 * 60, 30 * 60, 60 * 60, 120 * 60, 180 * 60, 240 * 60, 480 * 60};

    /**
     * Static accessors let the static nested listener classes reach the row instance they were
     * given.
     */
    public static TextBox getNameEditBox(PssGroupRow row) {
        return row.nameEditBox;
    }

    public static int groupIndexOf(PssGroupRow row) {
        return row.groupIndex;
    }

    public static void commitRowEdit(PssGroupRow row) {
        row.commitEdit();
    }

    /**
     * Null-tolerant helper applied by commitEdit to each first-level child of the details area.
     */
    public static void enableView(View view) {
        if (view != null) {
            view.setEnabled(true);
        }
    }

    /**
     * Null-tolerant helper applied by cancelEdit; it sets the same enabled state as enableView.
     */
    public static void reenableView(View view) {
        if (view != null) {
            view.setEnabled(true);
        }
    }

    /**
     * Null-tolerant helper applied by startEdit so details controls cannot be used during a
     * rename.
     */
    public static void disableView(View view) {
        if (view != null) {
            view.setEnabled(false);
        }
    }

    /**
     * Value a color or temperature picker held when the current drag began. It is recorded only if
     * no drag is already recorded, and cleared when a drag stops.
     */
    public Integer trackedValue;

    /**
     * Index and name must be stored before initViews, which derives defaultName and displayName
     * from them. group is read right away, so it must not be null.
     */
    public PssGroupRow(Context context, final IPSSGroup group) {
        super(context);
        this.group = group;
        this.setTag(group);
        this.groupIndex = group.getIndex();
        this.groupName = group.getName();

        this.initViews(context);
    }

    public int getGroupIndex() {
        return this.groupIndex;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    /**
     * Leaves groupName and displayName as they were before the edit, by delegating to cancelEdit.
     */
    public void abortEdit() {
        this.cancelEdit();
    }

    public boolean isEditing() {
        return this.editing;
    }

    /**
     * Does nothing when groupName is null or already equals newName. With no name listener, the
     * name is stored, sent to the group and displayName recomputed. With a listener, groupName is
     * stored first; sending and the displayName update happen only if the listener returns true. A
     * false return leaves groupName at the new value and displayName at the old one. Example: with
     * no listener, applying a blank name sends the blank name and sets displayName to defaultName.
     */
    public final void applyName(final String newName) {
        if (this.groupName != null && !this.groupName.equals(newName)) {
            if (this.nameChangedListener != null) {
                this.groupName = newName;

                final boolean changed = this.nameChangedListener.onNameChanged(this, newName);
                if (changed) {
                    this.group.sendGroupName(newName);

                    this.displayName = StringUtil.IsNullOrWhitespace(this.groupName) ? this.defaultName : this.groupName;
                }
            } else {
                this.groupName = newName;
                this.group.sendGroupName(newName);
                this.displayName = StringUtil.IsNullOrWhitespace(this.groupName) ? this.defaultName : this.groupName;
            }
        }
    }

    /**
     * Does nothing unless editing. The box text, trimmed or empty when the box holds none, goes
     * through applyName. Then the view state startEdit changed is restored: label shown and
     * recolored, box hidden and cleared, keyboard closed, controls re-enabled and the edit
     * drawable put back. The finally block clears editing even if a step throws, so the row cannot
     * stay stuck in edit mode.
     */
    public final void commitEdit() {
        if (this.editing) {
            try {
                if (this.nameEditBox != null) {
                    final Editable editable = this.nameEditBox.getText();
                    final String editedName = editable != null ?
                            editable.toString().trim() : "";
                    applyName(editedName);
                }

                // The label is recolored from groupName after applyName, so a name emptied during
                // the edit shows defaultName in the faded color.
                if (this.nameLabel != null) {
                    final boolean nameIsEmpty = StringUtil.IsNullOrWhitespace(this.groupName);

                    this.nameLabel.setTextColor(getResources().getColor(nameIsEmpty ? R.color.moreWhiteTransparent : R.color.default_description));
                    this.nameLabel.setText(nameIsEmpty ? this.defaultName : this.displayName);
                    this.nameLabel.setVisibility(View.VISIBLE);
                }

                // Focus is cleared and the box disabled and emptied, so the next startEdit refills
                // it from groupName rather than from leftover text.
                if (this.nameEditBox != null) {
                    ViewUtil.HideKeyboard(this.nameEditBox);

                    this.nameEditBox.clearFocus();
                    this.nameEditBox.setEnabled(false);
                    this.nameEditBox.setText("");
                    this.nameEditBox.setVisibility(View.GONE);
                }

                // Undoes the disabling startEdit applied to each first-level child of the details
                // area.
                if (this.detailsLayout != null) {
                    ViewUtil.ExecuteForFirstLevelChildren(this.detailsLayout, v -> PssGroupRow.enableView(v));
                }

                // Re-enables every ImageButton anywhere in the row, header command buttons
                // included, matching what startEdit disabled.
                for (final ImageButton button : ViewUtil.GetViewsInheritingRecursively(ImageButton.class, PssGroupRow.this)) {
                    button.setEnabled(true);
                }

                if (this.editIcon != null) {
                    this.editIcon.setImageDrawable(ImageUtil.GetTintedDrawable(getContext(), R.drawable.editieren_edit, getResources().getColor(R.color.pressable_gray)));
                }

                // The edit listener hears onEndEdit after the views are restored but before
                // editing is cleared in the finally block.
                if (this.editListener != null) {
                    this.editListener.onEndEdit(PssGroupRow.this);
                }
            } finally {
                this.editing = false;
            }
        }
    }

    /**
     * Performs the same restoration as commitEdit, but never reads the box or calls applyName.
     * groupName and displayName therefore keep their values from before the edit.
     */
    public final void cancelEdit() {
        if (PssGroupRow.this.editing) {
            try {
                if (PssGroupRow.this.nameLabel != null) {
                    final boolean nameIsEmpty = StringUtil.IsNullOrWhitespace(PssGroupRow.this.groupName);
                    PssGroupRow.this.nameLabel.setTextColor(PssGroupRow.this.getResources().getColor(nameIsEmpty ? R.color.moreWhiteTransparent : R.color.default_description));
                    PssGroupRow.this.nameLabel.setText(nameIsEmpty ? PssGroupRow.this.defaultName : PssGroupRow.this.displayName);
                    PssGroupRow.this.nameLabel.setVisibility(View.VISIBLE);
                }

                if (PssGroupRow.this.nameEditBox != null) {
                    ViewUtil.HideKeyboard(PssGroupRow.this.nameEditBox);

                    PssGroupRow.this.nameEditBox.clearFocus();
                    PssGroupRow.this.nameEditBox.setEnabled(false);
                    PssGroupRow.this.nameEditBox.setText("");
                    PssGroupRow.this.nameEditBox.setVisibility(View.GONE);
                }

                if (this.detailsLayout != null) {
                    ViewUtil.ExecuteForFirstLevelChildren(this.detailsLayout, v -> PssGroupRow.reenableView(v));
                }

                // Like commitEdit, re-enables every ImageButton in the row, matching startEdit.
                for (final ImageButton button : ViewUtil.GetViewsInheritingRecursively(ImageButton.class, PssGroupRow.this)) {
                    button.setEnabled(true);
                }

                if (PssGroupRow.this.editIcon != null) {
                    PssGroupRow.this.editIcon.setImageDrawable(ImageUtil.GetTintedDrawable(getContext(), R.drawable.editieren_edit, getResources().getColor(R.color.pressable_gray)));
                }

                if (PssGroupRow.this.editListener != null) {
                    PssGroupRow.this.editListener.onEndEdit(PssGroupRow.this);
                }
            } finally {
                PssGroupRow.this.editing = false;
            }
        }
    }

    /**
     * Ignored when already editing. The edit listener hears onStartEdit before the flag is set.
     * The label is hidden, and the details children and every ImageButton are disabled so no
     * command can run during the rename. The edit icon becomes a green check. The box is filled
     * with groupName, shown, fully selected, wired to the Done listener and focused before the
     * keyboard is requested.
     */
    public final void startEdit() {
        if (!this.editing) {
            if (this.editListener != null) {
                this.editListener.onStartEdit(PssGroupRow.this);
            }

            this.editing = true;

            if (this.nameLabel != null) {
                final String name = this.nameLabel.getText().toString().trim();

                this.nameLabel.setVisibility(View.GONE);
            }

            // Disables the first-level children of the details area; commitEdit and cancelEdit
            // re-enable them.
            if (this.detailsLayout != null) {
                ViewUtil.ExecuteForFirstLevelChildren(this.detailsLayout, v -> PssGroupRow.disableView(v));
            }

            for (final ImageButton button : ViewUtil.GetViewsInheritingRecursively(ImageButton.class, PssGroupRow.this)) {
                button.setEnabled(false);
            }

            if (this.editIcon != null) {
                this.editIcon.setImageDrawable(ImageUtil.GetTintedDrawable(getContext(), R.drawable.menu_check, getResources().getColor(R.color.status_green)));
            }

            if (this.nameEditBox != null) {
                // When groupName is null or empty the box is left showing its hint, which is
                // defaultName.
                this.nameEditBox.setText(this.groupName);
                this.nameEditBox.setVisibility(View.VISIBLE);
                this.nameEditBox.setEnabled(true);
                this.nameEditBox.selectAll();
                this.nameEditBox.setOnEditorActionListener(this.editorActionListener);
                this.nameEditBox.requestFocus();

                // showSoftInput acts on the focused box, which is why requestFocus runs just
                // before it.
                final InputMethodManager inputMethodManager = (InputMethodManager) this.nameEditBox.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(this.nameEditBox, 0);
                }
            }
        }
    }

    /**
     * Called once from the constructor after group, groupIndex and groupName are set. Example: for
     * groupIndex 0, defaultName is the group_ string followed by 1.
     */
    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    public final void initViews(final Context context) {
        this.setOrientation(LinearLayout.VERTICAL);

        this.defaultName = Strings.Get(R.string.group_) + (this.groupIndex + 1);

        if (StringUtil.IsNullOrWhitespace(this.groupName)) {
            this.displayName = this.defaultName;
        } else {
            this.displayName = this.groupName;
        }

        // Long press is turned off, so onLongPress never fires and header taps are handled only
        // through onSingleTapUp.
        this.gestureDetector = new GestureDetectorCompat(context, this);
        this.gestureDetector.setIsLongpressEnabled(false);

        // Inflated without a parent; the row adds it itself further down with a 50 dp height and a
        // 1 dp bottom margin.
        this.headerLayout = (ClipLayout) LayoutInflater.from(context).inflate(R.layout.list_row_pss_group_main, null, false);
        this.headerLayout.setClickable(true);
        this.headerLayout.setFocusable(true);
        this.headerLayout.setFocusableInTouchMode(true);
        // Touches feed the gesture detector through onTouch, which toggles expansion on a single
        // tap.
        this.headerLayout.setOnTouchListener(this);
        this.headerLayout.setOnClickListener(this);
        this.nameLabel = (TextView) this.headerLayout.findViewById(R.id.txtGroupName);
        this.nameEditBox = (TextBox) this.headerLayout.findViewById(R.id.edtGroupName);

        if (this.nameEditBox != null) {
            this.nameEditBox.setHint(this.defaultName);
            this.nameEditBox.setHintText(this.defaultName);
        }

        // Besides clicks, the edit button's focus changes are watched, so losing focus during a
        // rename commits it (see onFocusChange).
        this.editButtonLayout = (RelativeButtonLayout) this.headerLayout.findViewById(R.id.imbEditGroup);
        if (this.editButtonLayout != null) {
            this.editIcon = (CustomImageView) this.editButtonLayout.findViewById(R.id.imbEditGroup_inner);
            ImageViewCompat.setImageTintList(this.editIcon, ContextCompat.getColorStateList(context, R.color.pressable_gray));
            this.editButtonLayout.setOnClickListener(this);
            this.editButtonLayout.setOnFocusChangeListener(this);
        }

        final View triggerLayout = this.headerLayout.findViewById(R.id.triggerLayout);
        final View shutterLayout = this.headerLayout.findViewById(R.id.shutterLayout);
        final View switchLayout = this.headerLayout.findViewById(R.id.switchLayout);

        // All command buttons are tinted here, but only those in the layout chosen below get this
        // row as click listener. onClick then picks the command from each button's tag.
        final ImageButton imbTurnOn = (ImageButton) this.headerLayout.findViewById(R.id.imbExecuteGroupOn);
        if (imbTurnOn != null) {
            imbTurnOn.setImageTintList(ContextCompat.getColorStateList(context, R.color.pressable_green_tint));
        }

        final ImageButton imbTurnOff = (ImageButton) this.headerLayout.findViewById(R.id.imbExecuteGroupOff);
        if (imbTurnOff != null) {
            imbTurnOff.setImageTintList(ContextCompat.getColorStateList(context, R.color.pressable_red_tint));
        }

        final ImageButton imbSwitch = (ImageButton) this.headerLayout.findViewById(R.id.imbExecuteGroupSwitch);
        if (imbSwitch != null) {
            imbSwitch.setImageTintList(ContextCompat.getColorStateList(context, R.color.pressable_cyan_tint));
        }

        final ImageButton imbShutterUp = (ImageButton) this.headerLayout.findViewById(R.id.imbExecuteShutterUp);
        if (imbShutterUp != null) {
            imbShutterUp.setImageTintList(ContextCompat.getColorStateList(context, R.color.pressable_green_tint));
        }

        final ImageButton imbShutterStop = (ImageButton) this.headerLayout.findViewById(R.id.imbExecuteShutterStop);
        if (imbShutterStop != null) {
            imbShutterStop.setImageTintList(ContextCompat.getColorStateList(context, R.color.pressable_red_tint));
        }

        final ImageButton imbShutterDown = (ImageButton) this.headerLayout.findViewById(R.id.imbExecuteShutterDown);
        if (imbShutterDown != null) {
            imbShutterDown.setImageTintList(ContextCompat.getColorStateList(context, R.color.pressable_green_tint));
        }

        final ImageButton imbTrigger = (ImageButton) this.headerLayout.findViewById(R.id.imbExecuteTrigger);
        if (imbTrigger != null) {
            imbTrigger.setImageTintList(ContextCompat.getColorStateList(context, R.color.pressable_green_tint));
        }

        this.typeIcon = (CustomImageView) this.headerLayout.findViewById(R.id.imgSensorType);
        if (this.typeIcon != null) {
            this.typeIcon.setImageDrawable(ImageUtil.GetTintedDrawable(this.getContext(),
                    SensorType.GetImageResource(this.group.getAggregationType()), this.getResources().getColor(R.color.view_background_selected)));
        }

        // The checks run in a fixed order and the first match wins, so a group that is both a
        // shutter and dimmable gets only the shutter buttons. Dimmable, smart-light and switchable
        // groups share the switch layout, and a group matching none shows no command layout.
        if (this.group.getIsShutter()) {
            if (shutterLayout != null) {
                shutterLayout.setVisibility(View.VISIBLE);

                if (imbShutterUp != null) {
                    imbShutterUp.setOnClickListener(this);
                }

                if (imbShutterStop != null) {
                    imbShutterStop.setOnClickListener(this);
                }

                if (imbShutterDown != null) {
                    imbShutterDown.setOnClickListener(this);
                }
            }
        } else if (this.group.getIsDimmable()) {
            if (switchLayout != null) {
                switchLayout.setVisibility(View.VISIBLE);

                if (imbTurnOn != null) {
                    imbTurnOn.setOnClickListener(this);
                }

                if (imbTurnOff != null) {
                    imbTurnOff.setOnClickListener(this);
                }

                if (imbSwitch != null) {
                    imbSwitch.setOnClickListener(this);
                }
            }
        } else if (this.group.getIsSmartLight()) {
            if (switchLayout != null) {
                switchLayout.setVisibility(View.VISIBLE);

                if (imbTurnOn != null) {
                    imbTurnOn.setOnClickListener(this);
                }

                if (imbTurnOff != null) {
                    imbTurnOff.setOnClickListener(this);
                }

                if (imbSwitch != null) {
                    imbSwitch.setOnClickListener(this);
                }
            }
        } else if (this.group.getIsTriggerable()) {
            if (triggerLayout != null) {
                triggerLayout.setVisibility(View.VISIBLE);

                if (imbTrigger != null) {
                    imbTrigger.setOnClickListener(this);
                }
            }
        } else if (this.group.getIsSwitchable()) {
            if (switchLayout != null) {
                switchLayout.setVisibility(View.VISIBLE);

                if (imbTurnOn != null) {
                    imbTurnOn.setOnClickListener(this);
                }

                if (imbTurnOff != null) {
                    imbTurnOff.setOnClickListener(this);
                }

                if (imbSwitch != null) {
                    imbSwitch.setOnClickListener(this);
                }
            }
        }

        final LinearLayout.LayoutParams lastLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.DpToPx(context, 50));
        lastLayoutParams.bottomMargin = ViewUtil.DpToPx(this.getContext(), 1);

        this.addView(this.headerLayout, lastLayoutParams);

        // The details area starts hidden; refresh fills it and shows it only while expanded.
        this.detailsLayout = new LinearLayout(context);
        this.detailsLayout.setOrientation(LinearLayout.VERTICAL);
        this.detailsLayout.setBackgroundResource(R.drawable.view_background_selected_no_padding);
        this.detailsLayout.setVisibility(View.GONE);

        this.detailsLayout.setPadding(0, ViewUtil.DpToPx(this.getContext(), 8), 0, ViewUtil.DpToPx(this.getContext(), 5));
        this.addView(this.detailsLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // A 2 dp gap below the details, shown only while expanded.
        this.spacer = new Space(context);
        this.spacer.setVisibility(View.GONE);
        this.addView(this.spacer, LayoutParams.MATCH_PARENT, ViewUtil.DpToPx(getContext(), 2));

        // With expanded false, this first refresh builds no details and no sensor labels. Those
        // labels need sensorClickListener, which is only created on attach.
        this.expanded = false;
        this.refresh();

        // Runs last, so it sees every child added above.
        ViewUtil.AutoGenerateViewIds(this);
    }

    /**
     * The listeners are created fresh on every attach because onDetachedFromWindow disposes them.
     * refresh then rebuilds the sensor labels so they use the new sensorClickListener.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.editorActionListener = new GroupEditOnEditorActionListener(this);
        this.sensorClickListener = new SensorClickListener(this);

        this.refresh();
    }


    /**
     * The edit button toggles rename mode only when the Expert policy holds; while editing it
     * closes the keyboard and commits. Any other view must carry a String tag, and the row must
     * not be editing. "trigger" runs the trigger, "stop" stops, and a numeric tag such as "1" is
     * parsed and passed to execute. Other tags are ignored.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            if (view.getId() == R.id.imbEditGroup) {
                if (PolicyManager.CheckPolicy(XTPolicy.Expert)) {
                    if (this.editing) {
                        final InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null && this.nameEditBox != null) {
                            inputMethodManager.hideSoftInputFromWindow(this.nameEditBox.getWindowToken(), 0);
                        }

                        this.commitEdit();
                    } else {
                        this.startEdit();
                    }
                }
            } else if (this.group != null && view.getTag() != null && !this.editing) {
                final Object tag = view.getTag();
                if (tag instanceof String) {
                    final String allType = (String) tag;

                    if (StringUtil.Equals("trigger", allType)) {
                        this.group.executeTrigger();
                    } else if (StringUtil.Equals("stop", allType)) {
                        this.group.executeStop();
                    } else if (StringUtil.IsNumeric(allType)) {
                        this.group.execute(Integer.parseInt(allType));
                    }
                }
            }
        }
    }

    /**
     * The listeners are disposed and nulled before super, so a later attach builds new ones rather
     * than reusing disposed ones.
     */
    @Override
    public void onDetachedFromWindow() {
        if (this.editorActionListener != null) {
            this.editorActionListener.dispose();
            this.editorActionListener = null;
        }

        if (this.sensorClickListener != null) {
            this.sensorClickListener.dispose();
            this.sensorClickListener = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * While editing, the edit button losing focus is turned into a click on it. onClick then
     * commits the rename if the Expert policy holds. Outside editing, focus changes do nothing.
     */
    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (this.editing) {
            if (view == this.editButtonLayout) {
                if (!hasFocus) {
                    if (this.editButtonLayout != null) {
                        this.editButtonLayout.performClick();
                    }
                }
            }
        }
    }

    /**
     * When the row's bounds change while attached, for example after expanding, the nearest
     * enclosing SnapScrollView is marked for a new layout pass so it accounts for the new height.
     */
    @Override
    public void onLayout(boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed && this.isAttachedToWindow()) {
            final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class, PssGroupRow.this);
            if (scrollView != null) {
                scrollView.forceLayout();
            }
        }
    }


    /**
     * Ignored when the row is disabled, editing or already in the requested state. The expand
     * listener is called only when opening. An exception from it is printed rather than thrown, so
     * refresh still runs.
     */
    public void setExpanded(boolean expand) {
        if (this.isEnabled() && !this.editing) {
            if (expand != this.expanded) {
                this.expanded = expand;

                if (this.expanded) {
                    if (this.expandListener != null) {
                        try {
                            this.expandListener.onExpanded(this);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                this.refresh();
            }
        }
    }

    /**
     * Clears a color picker's shown value after a delay. expiryTime is static, so every pending
     * clear in every row shares it, and it only ever grows to the latest deadline. Example: a drag
     * stopping at time 0 sets the deadline to 1000 ms; another stopping at 600 moves it to 1600.
     * The first runnable fires at 1000, finds 1000 below 1600 and does nothing; the second fires
     * at 1600 and clears.
     */
    public static class ClearColorValueDelayedRunnable extends
            SelfDisposingWeakRunnable<ColorPickerView> {

        public static long expiryTime = 0;

        public ClearColorValueDelayedRunnable(ColorPickerView view, long expiryTime) {
            super(view);

            if (expiryTime > ClearColorValueDelayedRunnable.expiryTime) {
                ClearColorValueDelayedRunnable.expiryTime = expiryTime;
            }
        }

        /**
         * Clears only if no later deadline was registered after this runnable was posted: it hides
         * the current value and resets the color through setColorSilently.
         */
        @Override
        public void run(@NonNull ColorPickerView view) {
            if (System.currentTimeMillis() >= expiryTime) {
                view.setShowCurrentValue(false);
                view.setColorSilently(0x00FFFFFF);
            }
        }
    }

    /**
     * Temperature counterpart of the color runnable. Its static deadline is separate from the
     * color one, and run sets the picker's value to null.
     */
    public static class ClearKelvinValueDelayedRunnable extends
            SelfDisposingWeakRunnable<KelvinPickerView> {

        public static long expiryTime = 0;

        public ClearKelvinValueDelayedRunnable(KelvinPickerView view, long expiryTime) {
            super(view);

            if (expiryTime > ClearKelvinValueDelayedRunnable.expiryTime) {
                ClearKelvinValueDelayedRunnable.expiryTime = expiryTime;
            }
        }

        @Override
        public void run(@NonNull KelvinPickerView view) {
            if (System.currentTimeMillis() >= expiryTime) {
                view.setShowCurrentValue(false);
                view.setValue(null);
            }
        }
    }

    /**
     * The deadline passed in equals the post delay from now, so each runnable fires at its own
     * deadline and clears only if no later one was set. A null view is ignored.
     */
    public static void clearColorValueDelayed(ColorPickerView view, int timeoutMs) {
        if (view != null) {
            view.postDelayed(new ClearColorValueDelayedRunnable(view,
                    System.currentTimeMillis() + timeoutMs), timeoutMs);
        }
    }

    /**
     * Same scheduling as clearColorValueDelayed, using the temperature runnable and its own
     * deadline.
     */
    public static void clearKelvinValueDelayed(KelvinPickerView view, int timeoutMs) {
        if (view != null) {
            view.postDelayed(new ClearKelvinValueDelayedRunnable(view,
                    System.currentTimeMillis() + timeoutMs), timeoutMs);
        }
    }

    /**
     * Brings the row in line with expanded and groupName. The details area is emptied and rebuilt
     * on each call, so controls built earlier are dropped and the new ones start from their
     * initial values.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void refresh() {
        if (this.group != null) {
            final boolean nameIsEmpty = StringUtil.IsNullOrWhitespace(this.groupName);

            MiscUtil.UpdateVisibility(this.spacer, this.expanded);
            MiscUtil.UpdateVisibility(this.editButtonLayout, this.expanded);

            MiscUtil.UpdateTextColor(this.nameLabel, this.getResources().
                    getColor(nameIsEmpty ? R.color.moreWhiteTransparent
                            : R.color.default_description));

            // Uses the same fallback rule as commitEdit: a blank groupName shows defaultName,
            // otherwise displayName.
            MiscUtil.UpdateText(this.nameLabel, nameIsEmpty ? this.defaultName : this.displayName);

            if (this.headerLayout != null) {
                this.headerLayout.setBackgroundResource(this.expanded ? R.drawable.view_background_selected_no_padding : R.drawable.view_background_no_padding);
            }

            if (this.detailsLayout != null) {
                // Removing all children first keeps repeated refresh calls from stacking duplicate
                // controls and sensor labels.
                this.detailsLayout.removeAllViews();

                // 10 dp converted to pixels. Most controls get 20 dp side and 10 dp vertical
                // margins from it, and each picker is 12 times it, 120 dp, tall.
                final int elementPadding = ViewUtil.DpToPx(this.getContext(), 10);

                if (this.expanded) {
                    // Tested in the order shutter, smart light, dimmable, so the first match
                    // decides the controls. A smart-light group gets color and temperature pickers
                    // side by side, each weighted 1 so they split the width, followed by a dimmer
                    // bar.
                    if (this.group.getIsShutter()) {
                        final SliderView shutterBar = new PssGroupRowShutterBar(this.getContext());
                        final LinearLayout.LayoutParams sliderLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        sliderLayoutParams.setMargins(2 * elementPadding, elementPadding, 2 * elementPadding, elementPadding);

                        this.detailsLayout.addView(shutterBar, sliderLayoutParams);
                        shutterBar.setOnValueChangedListener(this);
                    } else if (this.group.getIsSmartLight()) {
                        final LinearLayout layout = new LinearLayout(this.getContext());
                        layout.setOrientation(LinearLayout.HORIZONTAL);

                        // add color-picker
                        final ColorPickerView colorPickerView = (ColorPickerView) LinearLayout.
                                inflate(this.getContext(), R.layout.list_row_pssgroup_part_hue_color, null);
                        if (colorPickerView != null) {
                            colorPickerView.setOnColorChangeListener(this);
                        }

                        final LinearLayout.LayoutParams colorPickerLayoutParams = new LinearLayout.LayoutParams(0, 12 * elementPadding, 1);
                        colorPickerLayoutParams.gravity = Gravity.CENTER;
                        colorPickerLayoutParams.setMargins(elementPadding, 0, 0, 0);
                        layout.addView(colorPickerView, colorPickerLayoutParams);

                        // add temperature picker
                        final KelvinPickerView kelvinPickerView = (KelvinPickerView) LinearLayout.
                                inflate(this.getContext(), R.layout.list_row_pssgroup_part_hue_temperature, null);
                        if (kelvinPickerView != null) {
                            kelvinPickerView.setOnValueChangeListener(this);
                        }

                        final LinearLayout.LayoutParams kelvinPickerLayoutParams = new LinearLayout.LayoutParams(0, 12 * elementPadding, 1);
                        kelvinPickerLayoutParams.gravity = Gravity.CENTER;
                        kelvinPickerLayoutParams.setMargins(elementPadding, 0, 0, 0);
                        layout.addView(kelvinPickerView, kelvinPickerLayoutParams);

                        final LinearLayout.LayoutParams pickersLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        pickersLayoutParams.setMargins(2 * elementPadding, elementPadding, 2 * elementPadding, elementPadding);

                        this.detailsLayout.addView(layout, pickersLayoutParams);

                        final DimmerBar dimmerBar = new PssGroupRowDimmerBar(this.getContext());
                        final LinearLayout.LayoutParams dimmerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        dimmerLayoutParams.setMargins(2 * elementPadding, elementPadding, 2 * elementPadding, elementPadding);

                        this.detailsLayout.addView(dimmerBar, dimmerLayoutParams);
                        dimmerBar.setOnValueChangedListener(this);
                    } else if (this.group.getIsDimmable()) {
                        final DimmerBar dimmerBar = new PssGroupRowDimmerBar(this.getContext());
                        final LinearLayout.LayoutParams dimmerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        dimmerLayoutParams.setMargins(2 * elementPadding, elementPadding, 2 * elementPadding, elementPadding);

                        this.detailsLayout.addView(dimmerBar, dimmerLayoutParams);
                        dimmerBar.setOnValueChangedListener(this);
                    }

                    // The switch-on-for time bar is added for every group that is neither a
                    // shutter nor triggerable. It starts at index 0 and spans all entries of
                    // timeValuesSeconds.
                    if (!this.group.getIsShutter() && !this.group.getIsTriggerable()) {
                        final LinearLayout sequenceLayout = (LinearLayout) LinearLayout.inflate(this.getContext(), R.layout.list_row_pssgroup_part_sequence, null);
                        final TimeBar sequenceSeekBar = (TimeBar) sequenceLayout.findViewById(R.id.tibSequence);
                        sequenceSeekBar.setMinValue(0);
                        sequenceSeekBar.setMaxValue(timeValuesSeconds.length - 1);
                        sequenceSeekBar.setValue(0);

                        final LinearLayout.LayoutParams sequenceLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        sequenceLayoutParams.setMargins(2 * elementPadding, elementPadding, 2 * elementPadding, elementPadding);

                        this.detailsLayout.addView(sequenceLayout, sequenceLayoutParams);
                        sequenceSeekBar.setOnValueChangedListener(this);
                    }

                    // Numbers sensor rows from 1 in the map's iteration order. A sensor without a
                    // set name is labeled with its type name, or "Sensor" when no type is known,
                    // plus that number; for example, the second entry becomes "Sensor 2".
                    int counter = 0;

                    for (final Map.Entry<String, String> sensor : this.group.getSensors().entrySet()) {
                        counter++;

                        final String sensorSet = sensor.getValue();

                        final LinearLayout layout = (LinearLayout) LinearLayout.inflate(this.getContext(), R.layout.list_row_pss_group_details, null);
                        final TextView nameLabel = (TextView) layout.findViewById(R.id.txtGroupEntry);
                        if (nameLabel != null) {
                            if (StringUtil.IsNullOrWhitespace(sensorSet)) {
                                final SensorData data = SensorDataProvider.GetSensorById(sensor.getKey());
                                String typeString = data != null ? SensorType.Type.From(data).toString() : null;

                                MiscUtil.UpdateText(nameLabel, (StringUtil.IsNullOrWhitespace(typeString) ? "Sensor" : typeString) + " " + counter);
                            } else {
                                MiscUtil.UpdateText(nameLabel, sensorSet);
                            }

                            // The tag carries the sensor key, which SensorClickListener.onClick
                            // posts when navigating.
                            nameLabel.setTag(sensor.getKey());
                            nameLabel.setOnTouchListener(PssGroupRow.this.sensorClickListener);
                            nameLabel.setOnClickListener(PssGroupRow.this.sensorClickListener);
                        }
                        this.detailsLayout.addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    }
                }

                MiscUtil.UpdateVisibility(this.detailsLayout, this.expanded);
            }

            // The type icon is tinted with the background color of the opposite state: one color
            // when expanded, another when collapsed.
            if (this.typeIcon != null) {
                final int tintColor = this.getResources().getColor(this.expanded ?
                        R.color.activity_background : R.color.view_background_selected);
                this.typeIcon.setImageTint(tintColor);
            }

            this.editButtonLayout.requestLayout();

            this.requestLayout();
        }
    }

    /**
     * HSV groups get hue and saturation derived from the color. CIE groups get the xy chromaticity
     * scaled by 10000 and truncated, so x 0.3127 becomes 3127. Groups of neither kind are sent
     * nothing.
     */
    @Override
    public void onColorChanged(@NonNull ColorPickerView view, int newColor) {
        if (this.group != null) {
            if (this.group.getIsSmartLightHSV()) {
                final int[] values = MiscUtil.GetHueSaturationFromColor(newColor);

                this.group.changeColor(values[0], values[1]);
            } else if (this.group.getIsSmartLightCIE()) {
                final PointF colorPointF = MiscUtil.GetXYFromColor(newColor);

                this.group.changeColor(new Point((int) (colorPointF.x * 10000), (int) (colorPointF.y * 10000)));
            }
        }
    }

    @Override
    public void onColorTracking(@NonNull ColorPickerView view, int newColor) {
        // ignore
    }

    /**
     * Scrolling of the enclosing EnableScrollView is turned off only if it is currently
     * scrollable, so the drag stays with the picker. The starting color is recorded only if no
     * drag is recorded yet.
     */
    @Override
    public void onStartTracking(@NonNull ColorPickerView view, int initialColor) {
        final EnableScrollView scrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, view);

        if (((scrollView != null) && scrollView.isScrollable())) {
            scrollView.setScrollingEnabled(false);
        }

        if (this.trackedValue == null) {
            this.trackedValue = view.getColor();
        }

        view.setShowCurrentValue(true);
    }

    /**
     * Scrolling is re-enabled unconditionally. The shown value is cleared one second later, unless
     * another drag stop pushes the shared deadline further.
     */
    @Override
    public void onStopTracking(@NonNull final ColorPickerView view) {
        if (this.trackedValue != null) {
            this.trackedValue = null;
        }

        final EnableScrollView scrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, view);
        if (scrollView != null) {
            scrollView.setScrollingEnabled(true);
        }

        clearColorValueDelayed(view, 1000);
    }


    /**
     * Blocks scrolling of the enclosing SnapScrollView for the length of the drag.
     */
    @Override
    public void onStartTracking(SliderView view) {
        final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);
        if (scrollView != null) {
            scrollView.setScrollingEnabled(false);
        }
    }

    @Override
    public void onTracking(SliderView view, int percentage) {
        // ignore
    }

    /**
     * Re-enables scrolling and hides the thumb again; PssGroupRowShutterBar shows it on its next
     * touch.
     */
    @Override
    public void onStopTracking(SliderView view) {
        final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);
        if (scrollView != null) {
            scrollView.setScrollingEnabled(true);
        }

        view.setShowThumb(false);
    }

    /**
     * Every reported change, from the user or not, is sent to the group as a percentage, and true
     * is returned.
     */
    @Override
    public boolean onValueChanged(SliderView view, int newPercentage, boolean fromUser) {
        if (this.group != null) {
            this.group.executePercentage(newPercentage);
        }
        return true;
    }


    @Override
    public void onValueTracking(@NonNull KelvinPickerView view, int value) {
        // ignore
    }

    /**
     * The Kelvin value is first turned into a color, then into hue and saturation or scaled xy, as
     * in onColorChanged. The raw Kelvin value is also sent as a color temperature to every group,
     * including groups of neither color kind.
     */
    @Override
    public void onValueChanged(@NonNull KelvinPickerView view, int value) {
        if (this.group != null) {
            if (this.group.getIsSmartLightHSV()) {
                final int[] values = MiscUtil.GetHueSaturationFromColor(
                        MiscUtil.GetColorFromKelvin(value));

                this.group.changeColor(values[0], values[1]);
            } else if (this.group.getIsSmartLightCIE()) {
                final PointF colorPointF = MiscUtil.GetXYFromColor(
                        MiscUtil.GetColorFromKelvin(value));

                this.group.changeColor(
                        new Point((int) (colorPointF.x * 10000), (int) (colorPointF.y * 10000)));
            }

            this.group.changeColorTemperature(value);
        }
    }

    /**
     * Same drag start as the color picker, except the scroll view looked up is a SnapScrollView.
     */
    @Override
    public void onStartTracking(@NonNull KelvinPickerView view, int initialValue) {
        final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);

        if (((scrollView != null) && scrollView.isScrollable())) {
            scrollView.setScrollingEnabled(false);
        }

        view.setShowCurrentValue(true);

        if (this.trackedValue == null) {
            this.trackedValue = view.getValue();
        }
    }

    /**
     * Re-enables scrolling and clears the shown temperature one second later, using the
     * temperature runnable's shared deadline.
     */
    @Override
    public void onStopTracking(@NonNull final KelvinPickerView view) {
        if (this.trackedValue != null) {
            this.trackedValue = null;
        }

        final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);
        if (scrollView != null) {
            scrollView.setScrollingEnabled(true);
        }

        clearKelvinValueDelayed(view, 1000);
    }


    @Override
    public void onTracking(@NonNull final DimmerBar view, int percentage) {
        // ignore
    }

    /**
     * Blocks scrolling of the enclosing SnapScrollView while the dimmer is dragged.
     */
    @Override
    public void onStartTracking(@NonNull DimmerBar view) {
        final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);
        if (scrollView != null) {
            scrollView.setScrollingEnabled(false);
        }
    }

    /**
     * Hides the thumb until PssGroupRowDimmerBar's next touch and restores scrolling.
     */
    @Override
    public void onStopTracking(@NonNull DimmerBar view) {
        view.setShowThumb(false);

        final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);
        if (scrollView != null) {
            scrollView.setScrollingEnabled(true);
        }
    }

    /**
     * Only user changes are sent; programmatic changes send nothing and return false.
     */
    @Override
    public boolean onValueChanged(@NonNull DimmerBar view, int newPercentage, boolean fromUser) {
        if (fromUser) {
            if (this.group != null) {
                this.group.executePercentage(newPercentage);
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * Updates the txtTime label during the drag using the same unit rule as onValueChanged: over 3
     * hours in hours, over 100 seconds in minutes, otherwise seconds. Example: index 20 is 10800
     * seconds, exactly 3 hours and so not over, which shows 180 minutes. Index 22 shows 8 hours.
     */
    @Override
    public void onTracking(@NonNull final TimeBar view, int newSelection) {
        final int value = timeValuesSeconds[newSelection];
        final TimeSpan time = TimeSpan.FromSeconds(value);
        final TextView valueLabel = (TextView) this.findViewById(R.id.txtTime);
        if (valueLabel != null) {
            String unit = Strings.Get(R.string.unit_seconds);
            double shownTime = value;

            if (time.getHours() > 3) {
                unit = Strings.Get(R.string.unit_hours);
                shownTime = time.getTotalHours();
            } else if (value > 100) {
                unit = Strings.Get(R.string.unit_minutes);
                shownTime = time.getTotalMinutes();
            }

            // The cast truncates the shown time, and index 0 (zero seconds) shows "-".
            String timeString = ((int) shownTime) == 0 ?
                    "-" : ((int) shownTime) + " " + unit;

            valueLabel.setText(Strings.Get(R.string.switch_on_for_fmt, timeString));
        }
    }

    @Override
    public void onStartTracking(@NonNull TimeBar view) {
        final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);
        if (scrollView != null) {
            scrollView.setScrollingEnabled(false);
        }
    }

    /**
     * The label is reset, and 100 ms later the bar is returned to index 0, so each drag acts as a
     * one-shot command rather than a lasting setting. If that reset reports a change, index 0 maps
     * to zero seconds, which onValueChanged declines.
     */
    @Override
    public void onStopTracking(@NonNull final TimeBar view) {
        final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);
        if (scrollView != null) {
            scrollView.setScrollingEnabled(true);
        }

        final TextView valueLabel = (TextView) this.findViewById(R.id.txtTime);
        if (valueLabel != null) {
            valueLabel.setText(Strings.Get(R.string.switch_on_for_minus));
        }

        PssGroupRow.this.
                postDelayed(new SelfDisposingWeakRunnable<TimeBar>(view) {
                    @Override
                    public void run(@NonNull TimeBar value) {
                        value.setValue(0);
                    }
                }, 100);
    }

    /**
     * For any nonzero time, shows a long toast with the formatted duration and calls executeFor
     * with 1 and the time span. Zero seconds or a missing group sends nothing and returns false.
     * Example: index 13 is 600 seconds, shown as 10 minutes.
     */
    @Override
    public boolean onValueChanged(@NonNull TimeBar view, int newSelection, boolean fromUser) {
        final int value = timeValuesSeconds[newSelection];
        final TimeSpan time = TimeSpan.FromSeconds(value);

        if ((value != 0) && (this.group != null)) {
            String unit = Strings.Get(R.string.unit_seconds);
            double shownTime = value;

            if (time.getHours() > 3) {
                unit = Strings.Get(R.string.unit_hours);
                shownTime = time.getTotalHours();
            } else if (value > 100) {
                unit = Strings.Get(R.string.unit_minutes);
                shownTime = time.getTotalMinutes();
            }

            String timeString = ((int) shownTime) == 0 ?
                    "-" : ((int) shownTime) + " " + unit;

            ToastCompat.makeText(view.getContext(),
                    Strings.Get(R.string.switch_on_for_fmt, timeString),
                    Toast.LENGTH_LONG).show();

            this.group.executeFor(1, time);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Header touches go to the gesture detector, and its result decides whether the event is
     * consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return this.gestureDetector != null && this.gestureDetector.onTouchEvent(event);
    }

    /**
     * Returning false leaves the down event to the header's own touch handling.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    /**
     * Toggles expansion unless editing. It returns true either way, so onTouch consumes the up
     * event.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (!this.editing) {
            this.setExpanded(!this.expanded);
            this.postInvalidate();
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onFling(MotionEvent tev1, MotionEvent tev2, float vX, float vY) {
        return false;
    }

    /**
     * Returning true lets applyName send the new name to the group and update displayName.
     */
    public interface OnNameChangedListener {
        boolean onNameChanged(final PssGroupRow row, String newName);
    }

    /**
     * Called by setExpanded only when the row opens, never when it closes.
     */
    public interface OnExpandListener {
        void onExpanded(final PssGroupRow row);
    }

    /**
     * onStartEdit comes before editing is set. onEndEdit comes after commit or cancel has restored
     * the views, but before editing is cleared.
     */
    public interface OnEditListener {
        void onEndEdit(final PssGroupRow row);

        void onStartEdit(final PssGroupRow row);
    }

    /**
     * Replaces any earlier edit listener; only one is held.
     */
    public void setEditListener(@NonNull OnEditListener editListener) {
        this.editListener = editListener;
    }

    public void setExpandListener(@Nullable OnExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void setNameChangedListener(@Nullable final OnNameChangedListener nameChangedListener) {
        this.nameChangedListener = nameChangedListener;
    }

    /**
     * On the Done action, closes the keyboard and commits when the acting view has the same id as
     * the row's name box. Nothing happens when the row is null. It always returns false, so the
     * text view's own Done handling still runs.
     */
    public static class GroupEditOnEditorActionListener extends WeakOnEditorActionListener<PssGroupRow> {


        public GroupEditOnEditorActionListener(PssGroupRow row) {
            super(row);
        }

        @Override
        public boolean onEditorAction(@NonNull final TextView textView, int actionId,
                                      @Nullable KeyEvent keyEvent, @Nullable final PssGroupRow row) {
            if (row != null && actionId == EditorInfo.IME_ACTION_DONE) {
                final InputMethodManager inputMethodManager = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                }

                if (textView.getId() == getNameEditBox(row).getId()) {
                    commitRowEdit(row);
                }
            }
            return false;
        }
    }

    /**
     * Shared by every sensor label of one row. Touches underline the label while pressed and
     * trigger the click on release; the click opens that sensor's status.
     */
    public static class SensorClickListener extends WeakOnClickListener<PssGroupRow>
            implements View.OnTouchListener {

        public SensorClickListener(final PssGroupRow row) {
            super(row);
        }

        /**
         * The underline is added only for a single-pointer press. Release performs the click and
         * falls through to remove the underline; cancel or outside removes it without a click.
         * Returning true for every event keeps the label's own click handling from running, so
         * performClick here is the only path to onClick.
         */
        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if ((event.getPointerCount() == 1) && (view instanceof TextView)) {
                        final TextView txtView = (TextView) view;

                        txtView.setPaintFlags(txtView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    }

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    view.performClick();
                    // fall through to remove the underline
                case -1:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    if (view instanceof TextView) {
                        final TextView txtView = (TextView) view;

                        txtView.setPaintFlags(txtView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                    }
                    break;
            }

            return true;
        }

        /**
         * Navigates only when the tag is a String, which refresh sets to the sensor key. If the
         * context provides a back stack and the row is still present, the group index is stored as
         * its parameter first. Then a GotoSensorStatus event with the key is posted on the default
         * EventBus.
         */
        @Override
        public void onClick(@NonNull View view, @Nullable PssGroupRow row) {
            if (view.getTag() instanceof String) {
                final String sensorGuid = (String) view.getTag();

                final Context context = view.getContext();
                if (context instanceof FragmentInteraction.BackstackProvider) {
                    if (row != null) {
                        ((FragmentInteraction.BackstackProvider) context).getBackStack()
                                .setParameter(String.valueOf(groupIndexOf(row)));
                    }
                }

                EventBus.getDefault().post(new FragmentInteractionEvent(
                        "GotoSensorStatus", sensorGuid));
            }
        }
    }

    /**
     * Shutter bar with a 0 to 100 range whose thumb stays hidden until a touch shows it;
     * onStopTracking hides it again.
     */
    public static class PssGroupRowShutterBar extends ShutterBar {

        public PssGroupRowShutterBar(final Context context) {
            super(context);

            this.setMinValue(0);
            this.setMaxValue(100);
            this.setShowThumb(false);
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(final MotionEvent event) {
            // Shows the thumb on the first touch of a drag, before the base class handles the
            // event.
            if (!this.isThumbShown()) {
                this.setShowThumb(true);
            }

            return super.onTouchEvent(event);
        }
    }

    /**
     * Dimmer bar with a 0 to 100 range, offsets of 1 dp and 2 dp, and a thumb hidden until
     * touched; onStopTracking hides it again.
     */
    public static class PssGroupRowDimmerBar extends DimmerBar {

        public PssGroupRowDimmerBar(final Context context) {
            super(context);

            this.setMinValue(0);
            this.setMaxValue(100);
            this.setShowThumb(false);
            this.setOffsetX(ViewUtil.DpToPx(this.getContext(), 1));
            this.setOffsetY(ViewUtil.DpToPx(this.getContext(), 2));
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(final MotionEvent event) {
            if (!this.isThumbShown()) {
                this.setShowThumb(true);
            }

            return super.onTouchEvent(event);
        }
    }

}
