/*
 * Keeps the views of a time-settings screen in step with one TimeData object in both directions. A
 * change to a TimeData property reaches onChangeData, which ORs that property's bit into
 * mDirtyFlags, and the Data Binding library then schedules executeBindings. executeBindings reads
 * only the properties whose bits are set and pushes them into the views. In the other direction,
 * the inverse listeners copy picker, spinner and text box values back into TimeData, and the click
 * listeners go through _internalCallbackOnClick to call model actions. mDirtyFlags is shared with
 * the UI pass and is only read or written while holding the lock on this; the constructor ends
 * with invalidateAll so that the first pass attaches every listener.
 */
package de.quadato.dahua.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.quadato.dahua.BR;
import de.quadato.dahua.R;

/**
 * Implements the click Listener interface, so each of the five OnClickListener objects built in
 * the constructor calls _internalCallbackOnClick with its own source id instead of holding its own
 * logic.
 */
public class IpcTimeScreenBindingImpl extends IpcTimeScreenBinding implements de.quadato.dahua.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings gets null here.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to binding-array slots 25 to 55 for views that have an id but no bound
        // expression; mapBindings puts each such view into the slot given here, and slots 0 to 24
        // hold the views that take part in binding.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.titleBar, 25);
        sViewsWithIds.put(R.id.scvTimeSettings, 26);
        sViewsWithIds.put(R.id.timeLayout, 27);
        sViewsWithIds.put(R.id.timeTopSymbol, 28);
        sViewsWithIds.put(R.id.timeContentLayout, 29);
        sViewsWithIds.put(R.id.separator, 30);
        sViewsWithIds.put(R.id.txtSystemHeader, 31);
        sViewsWithIds.put(R.id.cliSystem, 32);
        sViewsWithIds.put(R.id.txtTimezoneHeader, 33);
        sViewsWithIds.put(R.id.timeZoneLayout, 34);
        sViewsWithIds.put(R.id.txtCamHeader, 35);
        sViewsWithIds.put(R.id.cameraLayout, 36);
        sViewsWithIds.put(R.id.dstLayout, 37);
        sViewsWithIds.put(R.id.systemDstSymbol, 38);
        sViewsWithIds.put(R.id.txtDstOff, 39);
        sViewsWithIds.put(R.id.txtDstDate, 40);
        sViewsWithIds.put(R.id.txtDstWeek, 41);
        sViewsWithIds.put(R.id.dstDateSeparator, 42);
        sViewsWithIds.put(R.id.dstDateStartLayout, 43);
        sViewsWithIds.put(R.id.txtDstEnd, 44);
        sViewsWithIds.put(R.id.dstDateEndLayout, 45);
        sViewsWithIds.put(R.id.dstWeekSeparator, 46);
        sViewsWithIds.put(R.id.txtDstStart, 47);
        sViewsWithIds.put(R.id.txtDstWeekEnd, 48);
        sViewsWithIds.put(R.id.dstEndWeekLayout, 49);
        sViewsWithIds.put(R.id.dwpEnd, 50);
        sViewsWithIds.put(R.id.systemNtpSymbol, 51);
        sViewsWithIds.put(R.id.txtNtpHostHeader, 52);
        sViewsWithIds.put(R.id.txtNtpPortHeader, 53);
        sViewsWithIds.put(R.id.txtNtpUpdateInterval, 54);
        sViewsWithIds.put(R.id.cdvDialog, 55);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout rootLayout;
    /**
     * Shown only while DstMode is 1, through SetVisibility in executeBindings.
     */
    @NonNull
    public final android.view.View dstDateIndicator;
    /**
     * Shown only while DstMode is 2.
     */
    @NonNull
    public final android.view.View dstWeekIndicator;
    /**
     * Holds the date-based DST start and end pickers and follows the same DstMode == 1 rule as
     * dstDateIndicator.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout dstDatePanel;
    /**
     * Follows the DstMode == 2 rule, like dstWeekIndicator.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout dstWeekPanel;
    /**
     * Its checked state comes from NtpEnable, and a click on it runs toggleNtp through source id
     * 5.
     */
    @NonNull
    public final de.quadato.common.views.switchview.Switch ntpSwitch;
    /**
     * Visible only while NtpEnable is true.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout ntpView;
    /**
     * Visible only while DstMode is 0, the mode that the DST off button selects.
     */
    @NonNull
    public final android.view.View overlayDstOff;
    // click listeners
    @Nullable
    public final android.view.View.OnClickListener dstWeekClickListener;
    /**
     * Source id 3, which sets DstMode to 1; dstWeekClickListener uses id 4, dstOffClickListener id
     * 2, ntpToggleClickListener id 5 and syncClickListener id 1.
     */
    @Nullable
    public final android.view.View.OnClickListener dstDateClickListener;
    @Nullable
    public final android.view.View.OnClickListener dstOffClickListener;
    @Nullable
    public final android.view.View.OnClickListener ntpToggleClickListener;
    @Nullable
    public final android.view.View.OnClickListener syncClickListener;
    // listeners
    public androidx.databinding.InverseBindingListener currentTimeListener = new androidx.databinding.InverseBindingListener() {
        // Runs when dtpCurrent reports a change. It reads the picker's Date and stores it as
        // CurrentTime. If no TimeData is bound, the value is dropped.
        @Override
        public void onChange() {
            // Inverse of data.CurrentTime
            //         is data.setCurrentTime((java.util.Date) callbackArg_0)
            java.util.Date callbackArg_0 = de.quadato.common.views.datetimepicker.DateTimePicker.GetValue(IpcTimeScreenBindingImpl.this.dtpCurrent);
            // localize variables for thread safety
            // data
            de.quadato.dahua.fragments.ipc.time.TimeData data = mData;
            // data != null
            boolean dataJavaLangObjectNull = false;

            // mData is read once into a local before the check, so a setData call on another
            // thread between the check and the setter cannot cause a null dereference.
            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {
                data.setCurrentTime(callbackArg_0);
            }
        }
    };
    /**
     * Copies the dtpEnd picker value into DstEndTime, the date-mode DST end; it does nothing while
     * mData is null.
     */
    public androidx.databinding.InverseBindingListener dstEndTimeListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.DstEndTime
            //         is data.setDstEndTime((java.util.Date) callbackArg_0)
            java.util.Date callbackArg_0 = de.quadato.common.views.datetimepicker.DateTimePicker.GetValue(IpcTimeScreenBindingImpl.this.dtpEnd);
            // localize variables for thread safety
            // data != null
            boolean dataJavaLangObjectNull = false;
            // data
            de.quadato.dahua.fragments.ipc.time.TimeData data = mData;

            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {
                data.setDstEndTime(callbackArg_0);
            }
        }
    };
    /**
     * Copies the dtpStart picker value into DstStartTime; as in the other inverse listeners, it
     * does nothing while mData is null.
     */
    public androidx.databinding.InverseBindingListener dstStartTimeListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.DstStartTime
            //         is data.setDstStartTime((java.util.Date) callbackArg_0)
            java.util.Date callbackArg_0 = de.quadato.common.views.datetimepicker.DateTimePicker.GetValue(IpcTimeScreenBindingImpl.this.dtpStart);
            // localize variables for thread safety
            // data != null
            boolean dataJavaLangObjectNull = false;
            // data
            de.quadato.dahua.fragments.ipc.time.TimeData data = mData;

            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {
                data.setDstStartTime(callbackArg_0);
            }
        }
    };
    /**
     * Copies the ScrollNumberPicker's int value from numUpdateInterval into NtpUpdatePeriod; the
     * setter receives whatever int GetValue returns, with no range check here.
     */
    public androidx.databinding.InverseBindingListener ntpUpdatePeriodListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.NtpUpdatePeriod
            //         is data.setNtpUpdatePeriod((int) callbackArg_0)
            int callbackArg_0 = de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker.GetValue(IpcTimeScreenBindingImpl.this.numUpdateInterval);
            // localize variables for thread safety
            // data != null
            boolean dataJavaLangObjectNull = false;
            // data
            de.quadato.dahua.fragments.ipc.time.TimeData data = mData;

            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {
                data.setNtpUpdatePeriod(callbackArg_0);
            }
        }
    };
    /**
     * Reads the selected DahuaTimezone from spnTimezone through TimeData.GetTimeZone and stores it
     * as TimeZone.
     */
    public androidx.databinding.InverseBindingListener timeZoneListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.TimeZone
            //         is data.setTimeZone((de.quadato.dahua.sdk.DahuaTimezone) callbackArg_0)
            de.quadato.dahua.sdk.DahuaTimezone callbackArg_0 = de.quadato.dahua.fragments.ipc.time.TimeData.GetTimeZone(IpcTimeScreenBindingImpl.this.spnTimezone);
            // localize variables for thread safety
            // data
            de.quadato.dahua.fragments.ipc.time.TimeData data = mData;
            // data != null
            boolean dataJavaLangObjectNull = false;

            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {
                data.setTimeZone(callbackArg_0);
            }
        }
    };
    /**
     * Called through the TextWatcher attached in executeBindings, so each text edit in txbNtpHost
     * writes the whole current text into NtpHost.
     */
    public androidx.databinding.InverseBindingListener ntpHostListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.NtpHost
            //         is data.setNtpHost((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = de.quadato.common.views.textbox.TextBox.GetText(IpcTimeScreenBindingImpl.this.txbNtpHost);
            // localize variables for thread safety
            // data != null
            boolean dataJavaLangObjectNull = false;
            // data
            de.quadato.dahua.fragments.ipc.time.TimeData data = mData;

            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {
                data.setNtpHost(callbackArg_0);
            }
        }
    };
    /**
     * Reads the port box as an int through GetNumericText and stores it as NtpPort; this class
     * does not handle text that isn't a number.
     */
    public androidx.databinding.InverseBindingListener ntpPortListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of data.NtpPort
            //         is data.setNtpPort((int) callbackArg_0)
            int callbackArg_0 = de.quadato.common.views.textbox.TextBox.GetNumericText(IpcTimeScreenBindingImpl.this.txbNtpPort);
            // localize variables for thread safety
            // data != null
            boolean dataJavaLangObjectNull = false;
            // data
            de.quadato.dahua.fragments.ipc.time.TimeData data = mData;

            dataJavaLangObjectNull = (data) != (null);
            if (dataJavaLangObjectNull) {
                data.setNtpPort(callbackArg_0);
            }
        }
    };
    // dirty flags
    public long mDirtyFlags = -1L;

    /**
     * Asks mapBindings for a 56-slot array (indices 0 to 55) that holds every tagged or id-mapped
     * view under root, then passes it to the array constructor.
     */
    public IpcTimeScreenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 56, sIncludes, sViewsWithIds));
    }
    /**
     * The 1 passed to super is the count of observed local fields; only local field id 0, the
     * TimeData variable, is tracked.
     */
    public IpcTimeScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (de.quadato.common.views.buttonlayout.RelativeButtonLayout) bindings[10]
            , (de.quadato.common.views.buttonlayout.RelativeButtonLayout) bindings[8]
            , (de.quadato.common.views.buttonlayout.RelativeButtonLayout) bindings[12]
            , (android.widget.Button) bindings[7]
            , (de.quadato.common.views.busylayout.BusyLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[36]
            , (de.quadato.common.views.commondialogview.CommonDialogView) bindings[55]
            , (de.quadato.common.views.cliplayout.ClipLayout) bindings[32]
            , (android.widget.RelativeLayout) bindings[45]
            , (androidx.constraintlayout.widget.Guideline) bindings[42]
            , (android.widget.RelativeLayout) bindings[43]
            , (android.widget.RelativeLayout) bindings[49]
            , (android.widget.RelativeLayout) bindings[37]
            , (androidx.constraintlayout.widget.Guideline) bindings[46]
            , (de.quadato.common.views.datetimepicker.DateTimePicker) bindings[6]
            , (de.quadato.common.views.datetimepicker.DateTimePicker) bindings[16]
            , (de.quadato.common.views.datetimepicker.DateTimePicker) bindings[15]
            , (de.quadato.common.views.weektimepicker.WeekTimePicker) bindings[50]
            , (android.widget.RelativeLayout) bindings[18]
            , (androidx.constraintlayout.widget.Guideline) bindings[21]
            , (de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker) bindings[24]
            , (de.quadato.common.views.snapscrollview.SnapScrollView) bindings[26]
            , (androidx.constraintlayout.widget.Guideline) bindings[30]
            , (de.quadato.common.views.customspinner.CustomSpinner) bindings[5]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[38]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[51]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[29]
            , (android.widget.RelativeLayout) bindings[27]
            , (de.quadato.common.views.customimageview.CustomImageView) bindings[28]
            , (de.quadato.common.views.cliplayout.ClipLayout) bindings[34]
            , (de.quadato.common.views.titlebarview.TitleBarView) bindings[25]
            , (de.quadato.common.views.textbox.TextBox) bindings[22]
            , (de.quadato.common.views.textbox.TextBox) bindings[23]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[35]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[2]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[40]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[44]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[39]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[47]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[41]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[48]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[4]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[52]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[53]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[54]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[31]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[3]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[33]
            );
        // Clears the binding tags that mapBindings used to find these views, so the views keep no
        // markers from the layout once they are bound.
        this.btlDstDate.setTag(null);
        this.btlDstOff.setTag(null);
        this.btlDstWeek.setTag(null);
        this.btnSync.setTag(null);
        this.bulQueryTimeData.setTag(null);
        this.dtpCurrent.setTag(null);
        this.dtpEnd.setTag(null);
        this.dtpStart.setTag(null);
        // Slot 0 is the layout root; the views assigned in this block are held by this class
        // rather than by the base class.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.dstDateIndicator = (android.view.View) bindings[11];
        this.dstDateIndicator.setTag(null);
        this.dstWeekIndicator = (android.view.View) bindings[13];
        this.dstWeekIndicator.setTag(null);
        this.dstDatePanel = (androidx.constraintlayout.widget.ConstraintLayout) bindings[14];
        this.dstDatePanel.setTag(null);
        this.dstWeekPanel = (androidx.constraintlayout.widget.ConstraintLayout) bindings[17];
        this.dstWeekPanel.setTag(null);
        this.ntpSwitch = (de.quadato.common.views.switchview.Switch) bindings[19];
        this.ntpSwitch.setTag(null);
        this.ntpView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[20];
        this.ntpView.setTag(null);
        this.overlayDstOff = (android.view.View) bindings[9];
        this.overlayDstOff.setTag(null);
        this.ntpLayout.setTag(null);
        this.ntpSeparator.setTag(null);
        this.numUpdateInterval.setTag(null);
        this.spnTimezone.setTag(null);
        this.txbNtpHost.setTag(null);
        this.txbNtpPort.setTag(null);
        this.txtDate.setTag(null);
        this.txtLocalTimezone.setTag(null);
        this.txtTime.setTag(null);
        // Links the root view back to this binding so the library can look it up from the view.
        setRootTag(root);
        // listeners
        dstWeekClickListener = new de.quadato.dahua.generated.callback.OnClickListener(this, 4);
        dstDateClickListener = new de.quadato.dahua.generated.callback.OnClickListener(this, 3);
        dstOffClickListener = new de.quadato.dahua.generated.callback.OnClickListener(this, 2);
        ntpToggleClickListener = new de.quadato.dahua.generated.callback.OnClickListener(this, 5);
        syncClickListener = new de.quadato.dahua.generated.callback.OnClickListener(this, 1);
        // Must come after the listener fields are set, because the 0x2000 pass of executeBindings
        // attaches these objects to the views.
        invalidateAll();
    }

    /**
     * Replaces every flag with 0x2000. Every mask tested in executeBindings includes 0x2000, so
     * this one bit refreshes all views and also attaches the listeners; no other bit needs to be
     * kept.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2000L;
        }
        // Schedules executeBindings rather than running it now; the views update on the next
        // frame.
        requestRebind();
    }

    /**
     * True whenever any dirty bit is set. mDirtyFlags starts at -1, so it is also true before the
     * constructor's invalidateAll runs.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.data is accepted; any other variable id returns false and changes nothing. A value
     * that is not a TimeData causes a ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((de.quadato.dahua.fragments.ipc.time.TimeData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bound through setVariable or directly; a null Data is allowed and leaves every view in its
     * data-absent state.
     */
    @Override
    public void setData(@Nullable de.quadato.dahua.fragments.ipc.time.TimeData Data) {
        // Observes the new object at local field id 0 and stops observing the previous one, so
        // property changes on Data arrive in onFieldChange.
        updateRegistration(0, Data);
        this.mData = Data;
        synchronized(this) {
            // Bit 0x1 is part of every property mask in executeBindings, so replacing the object
            // re-reads all of its properties.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    /**
     * Local field 0 is the only observed field; changes from any other id are ignored and return
     * false.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeData((de.quadato.dahua.fragments.ipc.time.TimeData) object, fieldId);
        }
        return false;
    }
    /**
     * Translates a property id from TimeData into a dirty bit: _all 0x1, loading 0x2, localTime
     * 0x4, localTimeZone 0x8, timeZone 0x10, currentTime 0x20, dstMode 0x40, dstStartTime 0x80,
     * dstEndTime 0x100, ntpEnable 0x200, ntpHost 0x400, ntpPort 0x800, ntpUpdatePeriod 0x1000.
     * Returning true makes the library request a rebind; an id not listed returns false, so
     * nothing is scheduled.
     */
    public final boolean onChangeData(de.quadato.dahua.fragments.ipc.time.TimeData Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.loading) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.localTime) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.localTimeZone) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.timeZone) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.currentTime) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.dstMode) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.dstStartTime) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.dstEndTime) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.ntpEnable) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.ntpHost) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == BR.ntpPort) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == BR.ntpUpdatePeriod) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // The flags are copied and cleared under the lock, so a change that arrives during this
        // pass sets new bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // data.CurrentTime
        java.util.Date dataCurrentTime = null;
        // data.DstMode != 0 (off)
        boolean dataDstModeDstModeOff = false;
        // data.Loading
        boolean dataLoading = false;
        // data.DstMode
        int dataDstMode = 0;
        // data.DstEndTime
        java.util.Date dataDstEndTime = null;
        // data.NtpPort
        int dataNtpPort = 0;
        // data.DstMode == 0 (off)
        boolean dataDstModeDstModeOff1 = false;
        // data.DstMode == 1 (date)
        boolean dataDstModeDstModeDate = false;
        // data.LocalTime
        long dataLocalTime = 0L;
        // data != null
        boolean dataJavaLangObjectNull = false;
        // data.NtpUpdatePeriod
        int dataNtpUpdatePeriod = 0;
        // data.DstStartTime
        java.util.Date dataDstStartTime = null;
        // data.DstMode != 2 (week)
        boolean dataDstModeDstModeWeek = false;
        // data
        de.quadato.dahua.fragments.ipc.time.TimeData data = mData;
        // data.DstMode != 1 (date)
        boolean dataDstModeDstModeDate1 = false;
        // data.NtpHost
        java.lang.String dataNtpHost = null;
        // data.NtpEnable
        boolean dataNtpEnable = false;
        // data.LocalTimeZone.getGmtOffset()
        java.lang.String dataLocalTimeZoneGmtOffset = null;
        // data.LocalTimeZone
        de.quadato.dahua.sdk.DahuaTimezone dataLocalTimeZone = null;
        // data.LocalTime
        long dataLocalTimeLong = 0;
        // data.TimeZone
        de.quadato.dahua.sdk.DahuaTimezone dataTimeZone = null;
        // data.DstMode == 2 (week)
        boolean dataDstModeDstModeWeek1 = false;

        // 0x3fff covers bits 0x1 through 0x2000. Each inner mask is one property bit ORed with 0x1
        // (object replaced or _all) and 0x2000 (invalidateAll). For example, a dstMode change
        // alone sets 0x40, which passes only the 0x2041 test, so only the DST mode values are read
        // and only the DST controls are updated.
        if ((dirtyFlags & 0x3fffL) != 0) {
            if ((dirtyFlags & 0x2201L) != 0) {
                    if (data != null) {
                        // read data.NtpEnable
                        dataNtpEnable = data.getNtpEnable();
                    }
            }
            if ((dirtyFlags & 0x2021L) != 0) {
                    if (data != null) {
                        // read data.CurrentTime
                        dataCurrentTime = data.getCurrentTime();
                    }
            }
            if ((dirtyFlags & 0x2081L) != 0) {
                    if (data != null) {
                        // read data.DstStartTime
                        dataDstStartTime = data.getDstStartTime();
                    }
            }
            // Only recomputed when the whole object changes, because a property change cannot
            // change whether data is null.
            if ((dirtyFlags & 0x2001L) != 0) {
                // read data != null
                dataJavaLangObjectNull = (data) != (null);
            }
            // With data null, dataDstMode stays 0, so the flags below describe the off mode: DST
            // off is selected and disabled, and the off overlay is shown.
            if ((dirtyFlags & 0x2041L) != 0) {
                    if (data != null) {
                        // read data.DstMode
                        dataDstMode = data.getDstMode();
                    }

                    // read data.DstMode != 0 (off)
                    dataDstModeDstModeOff = (dataDstMode) != (0);
                    // read data.DstMode == 0 (off)
                    dataDstModeDstModeOff1 = (dataDstMode) == (0);
                    // read data.DstMode != 1 (date)
                    dataDstModeDstModeDate1 = (dataDstMode) != (1);
                    // read data.DstMode == 1 (date)
                    dataDstModeDstModeDate = (dataDstMode) == (1);
                    // read data.DstMode != 2 (week)
                    dataDstModeDstModeWeek = (dataDstMode) != (2);
                    // read data.DstMode == 2 (week)
                    dataDstModeDstModeWeek1 = (dataDstMode) == (2);
            }
            if ((dirtyFlags & 0x2011L) != 0) {
                    if (data != null) {
                        // read data.TimeZone
                        dataTimeZone = data.getTimeZone();
                    }
            }
            // Reading LocalTimeZone needs bit 0x8, and the GMT offset text derived from it is
            // updated only in the matching 0x2009 block below.
            if ((dirtyFlags & 0x2009L) != 0) {
                    if (data != null) {
                        // read data.LocalTimeZone
                        dataLocalTimeZone = data.getLocalTimeZone();
                    }

                    // No local time zone leaves the offset null, which setText below shows as
                    // empty text.
                    if (dataLocalTimeZone != null) {
                        // read data.LocalTimeZone.getGmtOffset()
                        dataLocalTimeZoneGmtOffset = dataLocalTimeZone.getGmtOffset();
                    }
            }
            if ((dirtyFlags & 0x2101L) != 0) {
                    if (data != null) {
                        // read data.DstEndTime
                        dataDstEndTime = data.getDstEndTime();
                    }
            }
            if ((dirtyFlags & 0x2801L) != 0) {
                    if (data != null) {
                        // read data.NtpPort
                        dataNtpPort = data.getNtpPort();
                    }
            }
            // LocalTime feeds both the date text and the time text, so one 0x4 bit updates both.
            if ((dirtyFlags & 0x2005L) != 0) {
                    if (data != null) {
                        // read data.LocalTime
                        dataLocalTimeLong = data.getLocalTime();
                    }

                    // read data.LocalTime
                    dataLocalTime = dataLocalTimeLong;
            }
            if ((dirtyFlags & 0x3001L) != 0) {
                    if (data != null) {
                        // read data.NtpUpdatePeriod
                        dataNtpUpdatePeriod = data.getNtpUpdatePeriod();
                    }
            }
            if ((dirtyFlags & 0x2401L) != 0) {
                    if (data != null) {
                        // read data.NtpHost
                        dataNtpHost = data.getNtpHost();
                    }
            }
            if ((dirtyFlags & 0x2003L) != 0) {
                    if (data != null) {
                        // read data.Loading
                        dataLoading = data.getLoading();
                    }
            }
        }
        // Listeners are attached only in a pass that includes 0x2000, which means once after
        // construction and again after any invalidateAll.
        if ((dirtyFlags & 0x2000L) != 0) {
            this.btlDstDate.setOnClickListener(dstDateClickListener);
            this.btlDstOff.setOnClickListener(dstOffClickListener);
            this.btlDstWeek.setOnClickListener(dstWeekClickListener);
            this.btnSync.setOnClickListener(syncClickListener);
            de.quadato.common.views.datetimepicker.DateTimePicker.SetListener(this.dtpCurrent, currentTimeListener);
            de.quadato.common.views.datetimepicker.DateTimePicker.SetListener(this.dtpEnd, dstEndTimeListener);
            de.quadato.common.views.datetimepicker.DateTimePicker.SetListener(this.dtpStart, dstStartTimeListener);
            this.ntpSwitch.setOnClickListener(ntpToggleClickListener);
            de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker.SetListener(this.numUpdateInterval, ntpUpdatePeriodListener);
            // This SetTimeZone overload takes the inverse listener; the overload at the spinner
            // update below takes the DahuaTimezone value.
            de.quadato.dahua.fragments.ipc.time.TimeData.SetTimeZone(this.spnTimezone, timeZoneListener);
            // Only the after-change inverse listener is passed, so each text change in txbNtpHost
            // calls ntpHostListener and nothing else.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txbNtpHost, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, ntpHostListener);
            de.quadato.common.views.textbox.TextBox.SetNumericText(this.txbNtpPort, ntpPortListener);
        }
        // The button for the current mode is selected and disabled, and the other two stay
        // enabled. With DstMode 1, btlDstDate is selected and disabled, the date indicator and
        // panel are shown, and the week views and off overlay are hidden. A DstMode outside 0 to 2
        // leaves all three buttons enabled and unselected and hides every panel and the overlay.
        if ((dirtyFlags & 0x2041L) != 0) {
            this.btlDstDate.setEnabled(dataDstModeDstModeDate1);
            de.quadato.dahua.fragments.ipc.time.TimeData.SetSelected(this.btlDstDate, dataDstModeDstModeDate);
            this.btlDstOff.setEnabled(dataDstModeDstModeOff);
            de.quadato.dahua.fragments.ipc.time.TimeData.SetSelected(this.btlDstOff, dataDstModeDstModeOff1);
            this.btlDstWeek.setEnabled(dataDstModeDstModeWeek);
            de.quadato.dahua.fragments.ipc.time.TimeData.SetSelected(this.btlDstWeek, dataDstModeDstModeWeek1);
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.dstDateIndicator, dataDstModeDstModeDate);
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.dstWeekIndicator, dataDstModeDstModeWeek1);
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.dstDatePanel, dataDstModeDstModeDate);
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.dstWeekPanel, dataDstModeDstModeWeek1);
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.overlayDstOff, dataDstModeDstModeOff1);
        }
        // Bit 0x2 follows Loading and switches the busy state of the layout that wraps the time
        // data.
        if ((dirtyFlags & 0x2003L) != 0) {
            de.quadato.common.views.busylayout.BusyLayout.SetBusy(this.bulQueryTimeData, dataLoading);
        }
        // The three pickers each have their own bit (0x20, 0x100, 0x80), so a change to one time
        // does not reset the other two pickers.
        if ((dirtyFlags & 0x2021L) != 0) {
            de.quadato.common.views.datetimepicker.DateTimePicker.SetTime(this.dtpCurrent, dataCurrentTime);
        }
        if ((dirtyFlags & 0x2101L) != 0) {
            de.quadato.common.views.datetimepicker.DateTimePicker.SetTime(this.dtpEnd, dataDstEndTime);
        }
        if ((dirtyFlags & 0x2081L) != 0) {
            de.quadato.common.views.datetimepicker.DateTimePicker.SetTime(this.dtpStart, dataDstStartTime);
        }
        // One NtpEnable value drives the switch state and the visibility of both the NTP panel and
        // its separator.
        if ((dirtyFlags & 0x2201L) != 0) {
            de.quadato.common.views.switchview.Switch.SetCheckedSilently(this.ntpSwitch, dataNtpEnable);
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.ntpView, dataNtpEnable);
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.ntpSeparator, dataNtpEnable);
        }
        // The NTP layout is shown only while a TimeData is bound, and it is hidden again when
        // setData(null) runs.
        if ((dirtyFlags & 0x2001L) != 0) {
            de.quadato.common.DefaultBindingAdapters.SetVisibility(this.ntpLayout, dataJavaLangObjectNull);
        }
        // Bit 0x1000 is above 0xfff, so this mask is 0x3001 rather than a 0x2xxx value like the
        // others.
        if ((dirtyFlags & 0x3001L) != 0) {
            de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker.SetValue(this.numUpdateInterval, dataNtpUpdatePeriod);
        }
        if ((dirtyFlags & 0x2011L) != 0) {
            de.quadato.dahua.fragments.ipc.time.TimeData.SetTimeZone(this.spnTimezone, dataTimeZone);
        }
        if ((dirtyFlags & 0x2401L) != 0) {
            de.quadato.common.views.textbox.TextBox.SetText(this.txbNtpHost, dataNtpHost);
        }
        if ((dirtyFlags & 0x2801L) != 0) {
            de.quadato.common.views.textbox.TextBox.SetNumericText(this.txbNtpPort, dataNtpPort);
        }
        // The same long value goes through two formatters, one for the date and one for the time.
        if ((dirtyFlags & 0x2005L) != 0) {
            de.quadato.dahua.fragments.ipc.time.TimeData.SetDateText(this.txtDate, dataLocalTime);
            de.quadato.dahua.fragments.ipc.time.TimeData.SetTimeText(this.txtTime, dataLocalTime);
        }
        if ((dirtyFlags & 0x2009L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtLocalTimezone, dataLocalTimeZoneGmtOffset);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // data
        de.quadato.dahua.fragments.ipc.time.TimeData data = mData;
        // data != null
        boolean dataJavaLangObjectNull = false;

        // Source ids match the listeners built in the constructor: 1 is the sync button, 2 to 4
        // are the DST off, date and week buttons, and 5 is the NTP switch. A click while no
        // TimeData is bound, or with any other id, does nothing.
        switch(sourceId) {
            // The sync button calls synchronize on the model; nothing in this class changes the
            // views directly on a click.
            case 1: {
                dataJavaLangObjectNull = (data) != (null);
                if (dataJavaLangObjectNull) {
                    data.synchronize();
                }
                break;
            }
            // Each DST button writes its mode number (0 off, 1 date, 2 week), and the views follow
            // once the model reports dstMode, which sets bit 0x40.
            case 2: {
                dataJavaLangObjectNull = (data) != (null);
                if (dataJavaLangObjectNull) {
                    // DST off
                    data.setDstMode(0);
                }
                break;
            }
            case 3: {
                dataJavaLangObjectNull = (data) != (null);
                if (dataJavaLangObjectNull) {
                    // DST by date
                    data.setDstMode(1);
                }
                break;
            }
            case 4: {
                dataJavaLangObjectNull = (data) != (null);
                if (dataJavaLangObjectNull) {
                    // DST by week
                    data.setDstMode(2);
                }
                break;
            }
            // The switch asks the model to toggle, and its checked state is then set from
            // NtpEnable in executeBindings.
            case 5: {
                dataJavaLangObjectNull = (data) != (null);
                if (dataJavaLangObjectNull) {
                    data.toggleNtp();
                }
                break;
            }
        }
    }
}
