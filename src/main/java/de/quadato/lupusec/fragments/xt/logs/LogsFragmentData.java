/*
 * Holds the six lists of log rows a logs screen binds to: generic, system, event, history, message
 * and call entries. Each list is paired with an ItemBinding that names its row layout. The static
 * binding adapters write each entry type into the same four text views of a LinearButtonLayout:
 * header, date, middle row and bottom row. showDetails reads those four views back from a clicked
 * row and posts them as a ShowDetailsEvent on the default EventBus. The details therefore show
 * exactly the text the adapters produced, including separators and labels.
 */
package de.quadato.lupusec.fragments.xt.logs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.ObservableArrayList;

import de.quadato.common.Strings;
import de.quadato.common.collections.databinding.ItemBinding;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.history.HistoryEntry;
import de.quadato.lupusec.core.adapter.logs.ICallLogEntry;
import de.quadato.lupusec.core.adapter.logs.IEventLogEntry;
import de.quadato.lupusec.core.adapter.logs.ILogEntry;
import de.quadato.lupusec.core.adapter.logs.ISystemLogEntry;
import de.quadato.lupusec.core.adapter.messages.MessageEntry;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LogsFragmentData extends BaseObservable
{
    // <editor-fold defaultstate="collapsed" desc="Logs and ItemBinding">
    //region Logs and ItemBinding

    // Rows are bound with the entry as BR.item and this object as BR.data
    public final ObservableArrayList<ILogEntry> logEntries = new ObservableArrayList<>();
    /**
     * bindExtra hands this same instance to every row, so one LogsFragmentData serves all rows of
     * all six lists.
     */
    public final ItemBinding<ILogEntry> logEntryItemBinding = ItemBinding.<ILogEntry>of(BR.item, R.layout.list_row_logentry).bindExtra(BR.data, this);
    public final ObservableArrayList<ISystemLogEntry> systemLogEntries = new ObservableArrayList<>();
    public final ItemBinding<ISystemLogEntry> systemLogEntryItemBinding = ItemBinding.<ISystemLogEntry>of(BR.item, R.layout.list_row_systemlogentry).bindExtra(BR.data, this);
    public final ObservableArrayList<IEventLogEntry> eventLogEntries = new ObservableArrayList<>();
    public final ItemBinding<IEventLogEntry> eventLogEntryItemBinding = ItemBinding.<IEventLogEntry>of(BR.item, R.layout.list_row_eventlogentry).bindExtra(BR.data, this);
    public final ObservableArrayList<HistoryEntry> historyLogEntries = new ObservableArrayList<>();
    public final ItemBinding<HistoryEntry> historyLogEntryItemBinding = ItemBinding.<HistoryEntry>of(BR.item, R.layout.list_row_historylogentry).bindExtra(BR.data, this);
    public final ObservableArrayList<MessageEntry> messageLogEntries = new ObservableArrayList<>();
    public final ItemBinding<MessageEntry> messageLogEntryItemBinding = ItemBinding.<MessageEntry>of(BR.item, R.layout.list_row_messagelogentry).bindExtra(BR.data, this);
    public final ObservableArrayList<ICallLogEntry> callLogEntries = new ObservableArrayList<>();
    public final ItemBinding<ICallLogEntry> callLogEntryItemBinding = ItemBinding.<ICallLogEntry>of(BR.item, R.layout.list_row_calllogentry).bindExtra(BR.data, this);

    /**
     * Refills the existing final list instead of swapping it. Views observing this instance see a
     * removal followed by an insertion. An empty input leaves the list empty, and the caller's
     * list is not kept.
     */
    public void setLogEntries(@NonNull final List<ILogEntry> items) {
        logEntries.clear();
        logEntries.addAll(items);
    }

    /**
     * Returns the live list itself, so changes made through it reach bound views directly.
     */
    @NonNull
    public ObservableArrayList<ILogEntry> getLogEntries() {
        return logEntries;
    }

    @NonNull
    public ItemBinding<ILogEntry> getLogEntryItemBinding() {
        return logEntryItemBinding;
    }

    /**
     * Uses the same clear-then-add replacement as setLogEntries; the four setters after it follow
     * the same pattern.
     */
    public void setSystemLogEntries(@NonNull final List<ISystemLogEntry> items) {
        systemLogEntries.clear();
        systemLogEntries.addAll(items);
    }

    @NonNull
    public ObservableArrayList<ISystemLogEntry> getSystemLogEntries() {
        return systemLogEntries;
    }

    @NonNull
    public ItemBinding<ISystemLogEntry> getSystemLogEntryItemBinding() {
        return systemLogEntryItemBinding;
    }

    public void setEventLogEntries(@NonNull final List<IEventLogEntry> items) {
        eventLogEntries.clear();
        eventLogEntries.addAll(items);
    }

    @NonNull
    public ObservableArrayList<IEventLogEntry> getEventLogEntries() {
        return eventLogEntries;
    }

    @NonNull
    public ItemBinding<IEventLogEntry> getEventLogEntryItemBinding() {
        return eventLogEntryItemBinding;
    }

    public void setHistoryLogEntries(@NonNull final List<HistoryEntry> items) {
        historyLogEntries.clear();
        historyLogEntries.addAll(items);
    }

    @NonNull
    public ObservableArrayList<HistoryEntry> getHistoryLogEntries() {
        return historyLogEntries;
    }

    @NonNull
    public ItemBinding<HistoryEntry> getHistoryLogEntryItemBinding() {
        return historyLogEntryItemBinding;
    }

    public void setMessageLogEntries(@NonNull final List<MessageEntry> items) {
        messageLogEntries.clear();
        messageLogEntries.addAll(items);
    }

    @NonNull
    public ObservableArrayList<MessageEntry> getMessageLogEntries() {
        return messageLogEntries;
    }

    @NonNull
    public ItemBinding<MessageEntry> getMessageLogEntryItemBinding() {
        return messageLogEntryItemBinding;
    }

    public void setCallLogEntries(@NonNull final List<ICallLogEntry> items) {
        callLogEntries.clear();
        callLogEntries.addAll(items);
    }

    @NonNull
    public ObservableArrayList<ICallLogEntry> getCallLogEntries() {
        return callLogEntries;
    }

    @NonNull
    public ItemBinding<ICallLogEntry> getCallLogEntryItemBinding() {
        return callLogEntryItemBinding;
    }

    //endregion
    // </editor-fold>

    //region Binding adapters

    @SuppressWarnings("unused")
    @BindingAdapter("logEntry")
    public static void SetLogEntry(@Nullable LinearButtonLayout view, @Nullable ILogEntry entry)
    {
        // A null view or entry returns early and leaves whatever text the row had before.
        if (view == null || entry == null)
            return;

        MiscUtil.UpdateText(view.findViewById(R.id.txtLogHeader), entry.getMsg());
        // The " | " prefix makes the date read as a trailer after the header. showDetails later
        // reads it back with this prefix included.
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogDate), " | " + entry.getDateText());
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogMiddleRow), entry.getSource());
        // String concatenation turns a null mode or action into the text "null".
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogBottomRow), entry.getMode() + " - " + entry.getAction());
    }

    /**
     * Layout attribute "systemLogEntry" routes here. Compared with generic rows, action and
     * message swap places: the action is the header and the message is the bottom row.
     */
    @SuppressWarnings("unused")
    @BindingAdapter("systemLogEntry")
    public static void SetSystemLogEntry(@Nullable LinearButtonLayout view, @Nullable ISystemLogEntry entry)
    {
        if (view == null || entry == null)
            return;

        MiscUtil.UpdateText(view.findViewById(R.id.txtLogHeader), entry.getAction());
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogDate), " | " + entry.getDateText());
        // Source, priority and log class are passed as the three arguments of the log_syslog2_fmt
        // resource.
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogMiddleRow), Strings.Get(R.string.log_syslog2_fmt, entry.getSource(), entry.getPrio(), entry.getLogClass()));
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogBottomRow), entry.getMsg());
    }

    /**
     * Event rows put the message in the header and build the other rows from label resources
     * placed directly before their values.
     */
    @SuppressWarnings("unused")
    @BindingAdapter("eventLogEntry")
    public static void SetEventLogEntry(@Nullable LinearButtonLayout view, @Nullable IEventLogEntry entry)
    {
        if (view == null || entry == null)
            return;

        MiscUtil.UpdateText(view.findViewById(R.id.txtLogHeader), entry.getMessage());
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogDate), " | " + entry.getDateText());
        // Area and zone user are separated by a single space here, whereas history rows use " | ".
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogMiddleRow), Strings.Get(R.string.log_area_header_) + entry.getArea() + " " + Strings.Get(R.string.log_zone_user_header_) + entry.getZoneUser());
        // The bottom row is the CID code label and CID event, then " - " and the new event.
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogBottomRow), Strings.Get(R.string.log_cid_code_header_) + entry.getCIDEvent() + " - " + entry.getNewEvent());
    }

    /**
     * History rows combine key and value string in the header and show the entry name at the
     * bottom.
     */
    @SuppressWarnings("unused")
    @BindingAdapter("historyLogEntry")
    public static void SetHistoryLogEntry(@Nullable LinearButtonLayout view, @Nullable HistoryEntry entry)
    {
        if (view == null || entry == null)
            return;

        MiscUtil.UpdateText(view.findViewById(R.id.txtLogHeader), entry.getKey() + " " + entry.getValueString());
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogDate), " | " + entry.getDateText());
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogMiddleRow), Strings.Get(R.string.log_area_header_) + entry.getArea() + " | " + Strings.Get(R.string.log_zone_header_) + entry.getZone());
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogBottomRow), entry.getName());
    }

    /**
     * Message rows build the middle row from only the parts that are present.
     */
    @SuppressWarnings("unused")
    @BindingAdapter("messageLogEntry")
    public static void SetMessageLogEntry(@Nullable LinearButtonLayout view, @Nullable MessageEntry entry)
    {
        if (view == null || entry == null)
            return;

        // A part is added only when it is non-empty, and " | " is inserted only when something
        // precedes it. With area empty and zone and user set, the result is zone label + zone + "
        // | " + user label + user. With all three empty, the row is set to an empty string.
        StringBuilder middleText = new StringBuilder();
        if (!StringUtil.IsNullOrEmpty(entry.getArea())) {
            middleText.append(Strings.Get(R.string.log_area_header_));
            middleText.append(entry.getArea());
        }
        if (!StringUtil.IsNullOrEmpty(entry.getZone())) {
            if (middleText.length() > 0)
                middleText.append(" | ");

            middleText.append(Strings.Get(R.string.log_zone_header_));
            middleText.append(entry.getZone());
        }
        if (!StringUtil.IsNullOrEmpty(entry.getUser())) {
            if (middleText.length() > 0)
                middleText.append(" | ");

            middleText.append(Strings.Get(R.string.log_user_header_));
            middleText.append(entry.getUser());
        }

        MiscUtil.UpdateText(view.findViewById(R.id.txtLogHeader), entry.getEvent());
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogDate), " | " + entry.getDateText());
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogMiddleRow), middleText.toString());
        // The bottom row shows getSname.
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogBottomRow), entry.getSname());
    }

    /**
     * Call rows take their date text from getTime rather than getDateText.
     */
    @SuppressWarnings("unused")
    @BindingAdapter("callLogEntry")
    public static void SetCallLogEntry(@Nullable LinearButtonLayout view, @Nullable ICallLogEntry entry)
    {
        if (view == null || entry == null)
            return;

        MiscUtil.UpdateText(view.findViewById(R.id.txtLogHeader), entry.getStatus());
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogDate), " | " + entry.getTime());
        // Remote and local numbers are each passed as the single argument of their format
        // resources.
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogMiddleRow), Strings.Get(R.string.fritzbox_number_fmt, entry.getRemote_no()));
        MiscUtil.UpdateText(view.findViewById(R.id.txtLogBottomRow), Strings.Get(R.string.fritzbox_internal_number_fmt, entry.getLocal_no()));
    }

    //endregion

    //region Event handling

    @SuppressWarnings("unused")
    public void showDetails(@NonNull final View view)
    {
        // Looks the four views up by the ids the adapters fill, inside the clicked view.
        final TextView txtViewHeader = view.findViewById(R.id.txtLogHeader);
        final TextView txtViewDate = view.findViewById(R.id.txtLogDate);
        final TextView txtViewMiddleRow = view.findViewById(R.id.txtLogMiddleRow);
        final TextView txtViewBottomRow = view.findViewById(R.id.txtLogBottomRow);

        // Null texts become empty strings inside ShowDetailsEvent, so subscribers always get four
        // non-null fields.
        EventBus.getDefault().post(new ShowDetailsEvent(
                MiscUtil.GetText(txtViewHeader),
                MiscUtil.GetText(txtViewDate),
                MiscUtil.GetText(txtViewMiddleRow),
                MiscUtil.GetText(txtViewBottomRow)
        ));
    }

    //endregion

}
