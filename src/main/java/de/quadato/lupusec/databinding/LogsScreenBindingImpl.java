/*
 * Binds a LogsFragmentData object to six RecyclerViews on the logs screen, giving each list its
 * own adapter built from an item binding and an observable list taken from the data. Setting the
 * data, or a change to the data or one of its six lists, sets a bit in mDirtyFlags and asks for a
 * rebind. executeBindings later takes and clears those bits, re-reads only the lists whose bits
 * are set, moves the change listeners onto the list objects just read, and resets only the
 * matching adapters. Bit 0x80 makes every group refresh at once, and the constructor sets it so
 * the first pass fills all six lists.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.lupusec.R;

/**
 * Uses 22 view slots: slot 0 is the root layout, slots 1 to 6 are the tagged RecyclerViews rcv1 to
 * rcv6, and slots 7 to 21 are the views found by id through sViewsWithIds.
 */
public class LogsScreenBindingImpl extends LogsScreenBinding  {

    /**
     * The layout has no included layouts, so mapBindings gets null for them.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array that mapBindings fills; the casts in the
        // second constructor use these same numbers, e.g. btnCloseDetails is slot 21 and is cast
        // to Button there, so a slot changed here must be changed there too.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.titleBar, 7);
        sViewsWithIds.put(R.id.subtitleLayout, 8);
        sViewsWithIds.put(R.id.btlPrevLogView, 9);
        sViewsWithIds.put(R.id.subtitle, 10);
        sViewsWithIds.put(R.id.btlNextLogView, 11);
        sViewsWithIds.put(R.id.bulContent, 12);
        sViewsWithIds.put(R.id.vpPager, 13);
        sViewsWithIds.put(R.id.detailLayout, 14);
        sViewsWithIds.put(R.id.logsDialog, 15);
        sViewsWithIds.put(R.id.headerLayout, 16);
        sViewsWithIds.put(R.id.txtDetailsHeader, 17);
        sViewsWithIds.put(R.id.txtDetailsDate, 18);
        sViewsWithIds.put(R.id.txtDetailsBlock1, 19);
        sViewsWithIds.put(R.id.txtDetailsBlock2, 20);
        sViewsWithIds.put(R.id.btnCloseDetails, 21);
    }
    @NonNull
    public final android.widget.RelativeLayout rootView;

    public LogsScreenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the views under root into a 22-element array, one more than the highest slot
        // 21, and hands it to the main constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    public LogsScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 7 is the number of observable registration slots, matching localFieldId 0 to 6 in
        // onFieldChange; each following argument casts one array slot to the view type the
        // superclass expects.
        super(bindingComponent, root, 7
            , (de.quadato.common.views.buttonlayout.LinearButtonLayout) bindings[11]
            , (de.quadato.common.views.buttonlayout.LinearButtonLayout) bindings[9]
            , (android.widget.Button) bindings[21]
            , (de.quadato.common.views.busylayout.BusyLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[10]
            , (android.widget.LinearLayout) bindings[8]
            , (de.quadato.common.views.titlebarview.TitleBarView) bindings[7]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[19]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[20]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[18]
            , (de.quadato.common.views.customtextview.CustomTextView) bindings[17]
            , (de.quadato.common.views.staticviewpager.StaticViewPager) bindings[13]
            );
        // mapBindings found these views by their layout tags; the tags are cleared now that the
        // views are held in fields.
        this.rcv1.setTag(null);
        this.rcv2.setTag(null);
        this.rcv3.setTag(null);
        this.rcv4.setTag(null);
        this.rcv5.setTag(null);
        this.rcv6.setTag(null);
        this.rootView = (android.widget.RelativeLayout) bindings[0];
        this.rootView.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // Replaces the all-ones initial value of mDirtyFlags with 0x80, so the first
        // executeBindings reads and binds all six lists.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR: any pending bits are dropped because 0x80 alone
                // already matches every group mask in executeBindings.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including a lone 0x80.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 45 is the only variable id this binding accepts; any other id returns false and changes
        // nothing.
        if (45 == variableId) {
            setData((de.quadato.lupusec.fragments.xt.logs.LogsFragmentData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable de.quadato.lupusec.fragments.xt.logs.LogsFragmentData Data) {
        // Slot 1 watches the data object itself; replacing the data moves the listener from the
        // old object to the new one, or removes it when Data is null.
        updateRegistration(1, Data);
        this.mData = Data;
        synchronized(this) {
            // 0x2 is part of every group mask in executeBindings, so new data refreshes all six
            // lists.
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that variable 45 changed.
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 1 is the data and 0 and 2 to 6 are
        // the six lists; an unknown slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeSystemLogEntries((androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.logs.ISystemLogEntry>) object, fieldId);
            case 1 :
                return onChangeData((de.quadato.lupusec.fragments.xt.logs.LogsFragmentData) object, fieldId);
            case 2 :
                return onChangeMessageLogEntries((androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.messages.MessageEntry>) object, fieldId);
            case 3 :
                return onChangeEventLogEntries((androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.logs.IEventLogEntry>) object, fieldId);
            case 4 :
                return onChangeLogEntries((androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.logs.ILogEntry>) object, fieldId);
            case 5 :
                return onChangeHistoryLogEntries((androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.history.HistoryEntry>) object, fieldId);
            case 6 :
                return onChangeCallLogEntries((androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.logs.ICallLogEntry>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeSystemLogEntries(androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.logs.ISystemLogEntry> SystemLogEntries, int fieldId) {
        // Only fieldId 0, a change to the list as a whole, is handled; returning true lets the
        // base class schedule a rebind, while any other fieldId returns false and sets no bit.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeData(de.quadato.lupusec.fragments.xt.logs.LogsFragmentData Data, int fieldId) {
        // A notification for any other property of the data returns false and sets no bit; fieldId
        // 0 sets the same bit as setData, so all six lists are read again.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeMessageLogEntries(androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.messages.MessageEntry> MessageLogEntries, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeEventLogEntries(androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.logs.IEventLogEntry> EventLogEntries, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeLogEntries(androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.logs.ILogEntry> LogEntries, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeHistoryLogEntries(androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.history.HistoryEntry> HistoryLogEntries, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeCallLogEntries(androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.logs.ICallLogEntry> CallLogEntries, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under the lock, so a change that arrives while bindings
        // run sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so every group below works with the same data object.
        final de.quadato.lupusec.fragments.xt.logs.LogsFragmentData data = mData;
        // Locals stay null for groups whose bits are clear; each setAdapter call below is guarded
        // by the same mask as its read, so a null from a group that was not read is never passed
        // on.
        androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.logs.ISystemLogEntry> systemLogEntries = null;
        androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.messages.MessageEntry> messageLogEntries = null;
        androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.history.HistoryEntry> historyLogEntries = null;
        androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.logs.ILogEntry> logEntries = null;
        de.quadato.common.collections.databinding.ItemBinding<de.quadato.lupusec.core.adapter.logs.IEventLogEntry> eventLogEntryItemBinding = null;
        de.quadato.common.collections.databinding.ItemBinding<de.quadato.lupusec.core.adapter.logs.ISystemLogEntry> systemLogEntryItemBinding = null;
        de.quadato.common.collections.databinding.ItemBinding<de.quadato.lupusec.core.adapter.messages.MessageEntry> messageLogEntryItemBinding = null;
        androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.logs.IEventLogEntry> eventLogEntries = null;
        androidx.databinding.ObservableArrayList<de.quadato.lupusec.core.adapter.logs.ICallLogEntry> callLogEntries = null;
        de.quadato.common.collections.databinding.ItemBinding<de.quadato.lupusec.core.adapter.history.HistoryEntry> historyLogEntryItemBinding = null;
        de.quadato.common.collections.databinding.ItemBinding<de.quadato.lupusec.core.adapter.logs.ICallLogEntry> callLogEntryItemBinding = null;
        de.quadato.common.collections.databinding.ItemBinding<de.quadato.lupusec.core.adapter.logs.ILogEntry> logEntryItemBinding = null;

        // 0xff covers all eight flags; with none set nothing is read or bound.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0x83 is invalidate 0x80, data 0x2 and system list 0x1. Example: an add to the system
            // list sets only 0x1, so only this read and the rcv2 adapter run while the other five
            // lists stay as they are.
            if ((dirtyFlags & 0x83L) != 0) {

                    // With null data the list stays null, and updateRegistration below then
                    // removes the listener from the previously watched list.
                    if (data != null) {
                        // read data.systemLogEntries
                        systemLogEntries = data.getSystemLogEntries();
                        // read data.systemLogEntryItemBinding
                        systemLogEntryItemBinding = data.getSystemLogEntryItemBinding();
                    }
                // Moves slot 0's listener to the list just read, so later changes to it reach
                // onChangeSystemLogEntries.
                updateRegistration(0, systemLogEntries);
            }
            // 0x86 is invalidate, data and the message list bit 0x4.
            if ((dirtyFlags & 0x86L) != 0) {

                    if (data != null) {
                        // read data.messageLogEntryItemBinding
                        messageLogEntryItemBinding = data.getMessageLogEntryItemBinding();
                        // read data.messageLogEntries
                        messageLogEntries = data.getMessageLogEntries();
                    }
                updateRegistration(2, messageLogEntries);
            }
            // 0xa2 is invalidate, data and the history list bit 0x20.
            if ((dirtyFlags & 0xa2L) != 0) {

                    if (data != null) {
                        // read data.historyLogEntryItemBinding
                        historyLogEntryItemBinding = data.getHistoryLogEntryItemBinding();
                        // read data.historyLogEntries
                        historyLogEntries = data.getHistoryLogEntries();
                    }
                updateRegistration(5, historyLogEntries);
            }
            // 0x8a is invalidate, data and the event list bit 0x8.
            if ((dirtyFlags & 0x8aL) != 0) {

                    if (data != null) {
                        // read data.eventLogEntryItemBinding
                        eventLogEntryItemBinding = data.getEventLogEntryItemBinding();
                        // read data.eventLogEntries
                        eventLogEntries = data.getEventLogEntries();
                    }
                updateRegistration(3, eventLogEntries);
            }
            // 0x92 is invalidate, data and the log list bit 0x10.
            if ((dirtyFlags & 0x92L) != 0) {

                    if (data != null) {
                        // read data.logEntries
                        logEntries = data.getLogEntries();
                        // read data.logEntryItemBinding
                        logEntryItemBinding = data.getLogEntryItemBinding();
                    }
                updateRegistration(4, logEntries);
            }
            // 0xc2 is invalidate, data and the call list bit 0x40.
            if ((dirtyFlags & 0xc2L) != 0) {

                    if (data != null) {
                        // read data.callLogEntryItemBinding
                        callLogEntryItemBinding = data.getCallLogEntryItemBinding();
                        // read data.callLogEntries
                        callLogEntries = data.getCallLogEntries();
                    }
                updateRegistration(6, callLogEntries);
            }
        }
        // Each adapter uses the same mask as the read that filled its locals: rcv1 gets the log
        // entries, rcv2 system, rcv3 event, rcv4 history, rcv5 messages and rcv6 calls.
        if ((dirtyFlags & 0x92L) != 0) {

            de.quadato.common.collections.databinding.BindingRecyclerViewAdapters.setAdapter(this.rcv1, logEntryItemBinding, logEntries, null, null, null, null);
        }
        if ((dirtyFlags & 0x83L) != 0) {

            de.quadato.common.collections.databinding.BindingRecyclerViewAdapters.setAdapter(this.rcv2, systemLogEntryItemBinding, systemLogEntries, null, null, null, null);
        }
        if ((dirtyFlags & 0x8aL) != 0) {

            de.quadato.common.collections.databinding.BindingRecyclerViewAdapters.setAdapter(this.rcv3, eventLogEntryItemBinding, eventLogEntries, null, null, null, null);
        }
        if ((dirtyFlags & 0xa2L) != 0) {

            de.quadato.common.collections.databinding.BindingRecyclerViewAdapters.setAdapter(this.rcv4, historyLogEntryItemBinding, historyLogEntries, null, null, null, null);
        }
        if ((dirtyFlags & 0x86L) != 0) {

            de.quadato.common.collections.databinding.BindingRecyclerViewAdapters.setAdapter(this.rcv5, messageLogEntryItemBinding, messageLogEntries, null, null, null, null);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            de.quadato.common.collections.databinding.BindingRecyclerViewAdapters.setAdapter(this.rcv6, callLogEntryItemBinding, callLogEntries, null, null, null, null);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.systemLogEntries
        flag 1 (0x2L): data
        flag 2 (0x4L): data.messageLogEntries
        flag 3 (0x8L): data.eventLogEntries
        flag 4 (0x10L): data.logEntries
        flag 5 (0x20L): data.historyLogEntries
        flag 6 (0x40L): data.callLogEntries
        flag 7 (0x80L): invalidate all
    flag mapping end*/
}
