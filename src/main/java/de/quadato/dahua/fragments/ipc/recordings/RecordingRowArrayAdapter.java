/*
 * Binds a list of recording search results to reusable row views, where each entry is a real
 * recording, an empty-interval placeholder, or a "load more" marker before or after the loaded
 * range. getView inflates a row once, caches its child views in a ViewHolder stored under a keyed
 * tag, stores the current entry as the plain tag, and dispatches to one of four static binders by
 * entry kind. Clicks come back to the adapter, which reads both tags from the row to step a
 * marker's expand interval through the more/less buttons, and forwards every other click to the
 * registered OnRowClickListener. The records field is the same list handed to ArrayAdapter, so
 * lookups over it see what the adapter holds.
 */
package de.quadato.dahua.fragments.ipc.recordings;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;

import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.dahua.R;
import de.quadato.dahua.sdk.DahuaTime;
import de.quadato.dahua.sdk.DateUtil;
import de.quadato.dahua.sdk.FileRecord;
import de.quadato.dahua.types.DahuaRecordingInterval;

import java.util.Collection;
import java.util.List;

public class RecordingRowArrayAdapter extends ArrayAdapter<RecordFileResult> implements View.OnClickListener, View.OnLongClickListener {
    public LayoutInflater inflater;
    public int layoutResId;
    /**
     * Receives row clicks and long clicks that the expand controls do not consume; while it is
     * null, clicks are dropped and long clicks report unhandled.
     */
    public OnRowClickListener rowClickListener;
    /**
     * Same list object given to the ArrayAdapter superclass, which keeps it as its backing store,
     * so items added through super.addAll appear here and the marker lookups read the adapter's
     * live contents.
     */
    public List<RecordFileResult> records;
    /**
     * Tint selector resolved once in the constructor and applied to the less/more buttons of each
     * newly inflated row.
     */
    public ColorStateList tintList;

    public RecordingRowArrayAdapter(@NonNull Context context, @LayoutRes int resource, LockableList<RecordFileResult> items){
        super(context, resource, items);

        this.layoutResId = resource;
        this.inflater = LayoutInflater.from(context);
        this.records = items;

        tintList = context.getResources().getColorStateList(R.color.scrollnumberpicker_tintselector);
    }

    /**
     * Shows the expand controls only for a marker whose limit was reached and whose available
     * hours are known (not -1); otherwise the controls are hidden. More is enabled below
     * availHours and less above 0, and the label shows expandInterval + 1 hours, or the
     * all-remaining text at the top. Example: availHours 5 and expandInterval 0 give less
     * disabled, more enabled and "1" plus the hours unit; at 5 more is disabled and the label
     * switches to all remaining.
     */
    public static void updateControls(Context context, RecordFileResult record, ViewHolder holder){
        if (!record.hasReachedLimit()){
            MiscUtil.UpdateVisibility(holder.controlsLayout, View.GONE);
        }
        else {
            int availHours = record.getAvailableHours();
            if (availHours == -1) {
                MiscUtil.UpdateVisibility(holder.controlsLayout, View.GONE);
            }
            else {
                int expandInterval = record.getExpandInterval();

                MiscUtil.UpdateEnabled(holder.moreButton, expandInterval < availHours);
                MiscUtil.UpdateEnabled(holder.lessButton, expandInterval > 0);

                MiscUtil.UpdateText(holder.expandTimeText, expandInterval == availHours ? Strings.Get(R.string.all_remaining) : String.valueOf(expandInterval + 1) + " " + Strings.Get(R.string.unit_hours));

                MiscUtil.UpdateVisibility(holder.controlsLayout, View.VISIBLE);
            }
        }
    }

    /**
     * Renders the placeholder row for an interval without recordings: the row is disabled, every
     * icon is cleared or hidden, and only the no-recordings text remains. Any null argument makes
     * it a no-op.
     */
    public static void bindEmptyRow(Context context, RecordFileResult record, ViewHolder holder){
        if (context == null || record == null || holder == null){
            return;
        }

        MiscUtil.UpdateEnabled(holder.rowLayout, false);
        if (holder.reasonIcon != null) {
            holder.reasonIcon.setImageResource(0);
        }
        if (holder.streamIcon != null)
            holder.streamIcon.setImageResource(0);
        MiscUtil.UpdateVisibility(holder.humanIcon, View.GONE);
        MiscUtil.UpdateVisibility(holder.vehicleIcon, View.GONE);
        MiscUtil.UpdateVisibility(holder.fenceIcon, View.GONE);
        MiscUtil.UpdateVisibility(holder.crossRegionIcon, View.GONE);
        MiscUtil.UpdateText(holder.timeText, Strings.Get(R.string.ipc_no_recordings_in_interval));
        MiscUtil.UpdateText(holder.channelText, "");
        MiscUtil.UpdateText(holder.durationText, "");
        MiscUtil.UpdateVisibility(holder.typeIcon, View.GONE);
        MiscUtil.UpdateVisibility(holder.controlsLayout, View.GONE);
    }

    /**
     * Renders a real recording: a stream icon from bRecType (0 gives the mainstream drawable,
     * anything else substream), a reason icon and indicator color chosen from nRecordFileType and
     * the record's events, tinted IVS event icons, start time, 1-based channel and a compact
     * duration.
     */
    public static void bindRecordRow(Context context, RecordFileResult record, ViewHolder holder){
        if (context == null || record == null || holder == null){
            return;
        }

        MiscUtil.UpdateEnabled(holder.rowLayout, true);
        if (holder.streamIcon != null)
            holder.streamIcon.setImageResource(record.bRecType == 0 ? R.drawable.mainstream : R.drawable.substream);
        // Stays white unless the reason switch below runs, which happens only when the row has a
        // reason icon; the IVS icons further down are tinted with whatever value this ends at.
        int indicatorColor = Color.WHITE;
        if (holder.reasonIcon != null){
            // pick the reason icon and its color from the record file type and its events
            int imageResId = 0;
            switch (record.nRecordFileType)
            {
                case 1:
                    imageResId = R.drawable.alarm_event;
                    indicatorColor = DahuaRecordingInterval.GetColor(DahuaRecordingInterval.TYPE_ALARM);
                    break;
                case 2:
                    imageResId = R.drawable.motiondetection;
                    indicatorColor = DahuaRecordingInterval.GetColor(DahuaRecordingInterval.TYPE_MOTION);
                    break;
                // For type 4 an alarm event wins over a motion event; without either, an
                // IVS-capable record with no events gets the clock icon, while any other record
                // gets only the general color and no icon.
                case 4:
                    if (record.hasAlarmEvent()) {
                        imageResId = R.drawable.alarm_event;
                        indicatorColor = DahuaRecordingInterval.GetColor(DahuaRecordingInterval.TYPE_ALARM);
                    }
                    else if (record.hasMotionEvent()) {
                        imageResId = R.drawable.motiondetection;
                        indicatorColor = DahuaRecordingInterval.GetColor(DahuaRecordingInterval.TYPE_MOTION);
                    }
                    else if (record.supportsIVSEvents() && record.getnEventCount() <= 0) {
                        imageResId = R.drawable.icon_clock;
                        indicatorColor = DahuaRecordingInterval.GetColor(DahuaRecordingInterval.TYPE_GENERAL);
                    }
                    else {
                        indicatorColor = DahuaRecordingInterval.GetColor(DahuaRecordingInterval.TYPE_GENERAL);
                    }
                    break;
                // Other types show the clock unless the record supports IVS events and has at
                // least one, and always use the general color.
                default:
                    if (!record.supportsIVSEvents() || record.getnEventCount() <= 0) {
                        imageResId = R.drawable.icon_clock;
                    }
                    indicatorColor = DahuaRecordingInterval.GetColor(DahuaRecordingInterval.TYPE_GENERAL);
                    break;
            }

            // An id of 0 means no icon was chosen, so any image left over from a recycled row is
            // cleared.
            if (imageResId != 0)
                holder.reasonIcon.setImageDrawable(ImageUtil.GetTintedDrawable(context, imageResId, indicatorColor));
            else
                holder.reasonIcon.setImageResource(0);
        }

        // Each IVS icon appears only when the record carries one of its event codes; the fence
        // icon accepts any of three codes.
        if (holder.humanIcon != null && record.hasEvent(633)){
            holder.humanIcon.setImageTint(indicatorColor);
            MiscUtil.UpdateVisibility(holder.humanIcon, View.VISIBLE);
        }
        else {
            MiscUtil.UpdateVisibility(holder.humanIcon, View.GONE);
        }

        if (holder.vehicleIcon != null && record.hasEvent(634)){
            holder.vehicleIcon.setImageTint(indicatorColor);
            MiscUtil.UpdateVisibility(holder.vehicleIcon, View.VISIBLE);
        }
        else {
            MiscUtil.UpdateVisibility(holder.vehicleIcon, View.GONE);
        }

        if (holder.fenceIcon != null && (record.hasEvent(287) || record.hasEvent(2) || record.hasEvent(337))){
            holder.fenceIcon.setImageTint(indicatorColor);
            MiscUtil.UpdateVisibility(holder.fenceIcon, View.VISIBLE);
        }
        else {
            MiscUtil.UpdateVisibility(holder.fenceIcon, View.GONE);
        }

        if (holder.crossRegionIcon != null && record.hasEvent(3)){
            holder.crossRegionIcon.setImageTint(indicatorColor);
            MiscUtil.UpdateVisibility(holder.crossRegionIcon, View.VISIBLE);
        }
        else {
            MiscUtil.UpdateVisibility(holder.crossRegionIcon, View.GONE);
        }

        // Formatted as day.month.year with 24-hour time; day and month are not zero-padded.
        String time = DahuaTime.Clone(record.starttime).toString("d.M.yyyy HH:mm:ss");
        MiscUtil.UpdateText(holder.timeText, time);

        // The channel is zero-based in the record and shown 1-based, padded to three digits: ch 0
        // becomes "001", ch 11 becomes "012".
        MiscUtil.UpdateText(holder.channelText, StringUtil.PadLeft(String.valueOf(record.ch + 1), 3, '0'));

        // Declared outside the durationText check so the type icon logic below can read it; it
        // stays empty when the row has no duration view.
        String durString="";
        if (holder.durationText != null) {
            // Builds the text by peeling off whole hours (only when the total exceeds 1 hour),
            // then whole minutes (only above 1 minute), then seconds (only above 0), each followed
            // by its short unit string. Example: 7530 s is 2.09 h, giving "2" plus the hours unit
            // and leaving 330 s; 5.5 min gives "5" plus the minutes unit and leaves 30 s; then
            // "30" plus the seconds unit.
            TimeSpan duration = TimeSpan.FromDates(DahuaTime.Clone(record.starttime).toDate(), DahuaTime.Clone(record.endtime).toDate());
            if (duration.getTotalHours() > 1) {
                int hours = (int)duration.getTotalHours();
                durString = String.valueOf(hours) + Strings.Get(R.string.short_unit_hours);
                duration = duration.subtract(TimeSpan.FromHours(hours));
            }
            if (duration.getTotalMinutes() > 1) {
                int minutes = (int)duration.getTotalMinutes();
                durString += String.valueOf(minutes) + Strings.Get(R.string.short_unit_minutes);
                duration = duration.subtract(TimeSpan.FromMinutes(minutes));
            }
            int seconds = (int)duration.getTotalSeconds();
            if (seconds > 0)
                durString += String.valueOf(seconds) + Strings.Get(R.string.short_unit_seconds);
            MiscUtil.UpdateText(holder.durationText, durString);
        }

        // The type icon shows only for a type 4 record whose duration string is empty, either
        // because the duration is zero or because the row has no duration view.
        if (holder.typeIcon != null){
            if (!durString.isEmpty() || record.nRecordFileType != 4)
                MiscUtil.UpdateVisibility(holder.typeIcon, View.GONE);
            else
                MiscUtil.UpdateVisibility(holder.typeIcon, View.VISIBLE);
        }

        // Recording rows never offer expand controls.
        MiscUtil.UpdateVisibility(holder.controlsLayout, View.GONE);
    }

    /**
     * Renders the marker after the loaded range. When hasReachedLimit is true the row is enabled,
     * with a primary-colored down arrow and a text naming the current time to continue from;
     * otherwise it is disabled, with a gray arrow and the no-further-elements text. It ends by
     * refreshing the expand controls for the same marker.
     */
    public static void bindLoadAfterRow(Context context, RecordFileResult record, ViewHolder holder){
        if (context == null || record == null || holder == null){
            return;
        }

        String description;
        if (record.hasReachedLimit()){
            MiscUtil.UpdateEnabled(holder.rowLayout, true);
            if (holder.reasonIcon != null)
                holder.reasonIcon.setImageDrawable(ImageUtil.GetTintedDrawable(context, R.drawable.scrollnumberpicker_arrow_down, context.getResources().getColor(R.color.colorPrimary)));
            DahuaTime current = record.getCurrent();
            String descriptionPrefix = null;
            // Landscape can only be checked on an Activity context. In landscape the longer format
            // string fills descriptionPrefix; otherwise it stays null and GetValueOrDefault gets
            // as fallback the short label plus the time, or the generic retrieve text when there
            // is no current time.
            Activity activity = context instanceof Activity ? (Activity) context : null;
            if (activity != null && ViewUtil.IsLandscape(activity))
                descriptionPrefix = current != null ? Strings.Get(R.string.retriever_more_after_fmt, DateUtil.ToTimeString(current.toDate())) : Strings.Get(R.string.retrieve_more);
            description = MiscUtil.GetValueOrDefault(descriptionPrefix, current != null ? Strings.Get(R.string.retriever_more_after_short) + DateUtil.ToTimeString(current.toDate()) : Strings.Get(R.string.retrieve_more));
        }
        else {
            MiscUtil.UpdateEnabled(holder.rowLayout, false);
            if (holder.reasonIcon != null)
                holder.reasonIcon.setImageDrawable(ImageUtil.GetTintedDrawable(context, R.drawable.scrollnumberpicker_arrow_down, context.getResources().getColor(R.color.gray)));
            description = Strings.Get(R.string.no_further_elements);
        }
        // Every binder resets all child views it does not use, because a recycled row may still
        // show a previous entry's texts and icons.
        MiscUtil.UpdateText(holder.timeText, description);
        MiscUtil.UpdateText(holder.channelText, "");
        MiscUtil.UpdateText(holder.durationText, "");
        MiscUtil.UpdateVisibility(holder.typeIcon, View.GONE);
        MiscUtil.UpdateVisibility(holder.humanIcon, View.GONE);
        MiscUtil.UpdateVisibility(holder.vehicleIcon, View.GONE);
        MiscUtil.UpdateVisibility(holder.fenceIcon, View.GONE);
        MiscUtil.UpdateVisibility(holder.crossRegionIcon, View.GONE);

        if (holder.streamIcon != null)
            holder.streamIcon.setImageResource(0);

        updateControls(context, record, holder);
    }

    /**
     * Mirror of bindLoadAfterRow for the marker before the loaded range, with the up arrow and the
     * before-wording strings; the same enable, text and control rules apply.
     */
    public static void bindLoadBeforeRow(Context context, RecordFileResult record, ViewHolder holder){
        if (context == null || record == null || holder == null){
            return;
        }

        String description;
        if (record.hasReachedLimit()) {
            MiscUtil.UpdateEnabled(holder.rowLayout, true);
            if (holder.reasonIcon != null)
                holder.reasonIcon.setImageDrawable(ImageUtil.GetTintedDrawable(context, R.drawable.scrollnumberpicker_arrow_up, context.getResources().getColor(R.color.colorPrimary)));
            DahuaTime current = record.getCurrent();
            String descriptionPrefix = null;
            Activity activity = context instanceof Activity ? (Activity) context : null;
            if (activity != null && ViewUtil.IsLandscape(activity))
                descriptionPrefix = current != null ? Strings.Get(R.string.retriever_more_before_fmt, DateUtil.ToTimeString(current.toDate())) : Strings.Get(R.string.retrieve_more);
            description = MiscUtil.GetValueOrDefault(descriptionPrefix, current != null ? Strings.Get(R.string.retriever_more_before_short) + DateUtil.ToTimeString(current.toDate()) : Strings.Get(R.string.retrieve_more));
        }
        else {
            MiscUtil.UpdateEnabled(holder.rowLayout, false);
            if (holder.reasonIcon != null)
                holder.reasonIcon.setImageDrawable(ImageUtil.GetTintedDrawable(context, R.drawable.scrollnumberpicker_arrow_up, context.getResources().getColor(R.color.gray)));
            description = Strings.Get(R.string.no_further_elements);
        }
        MiscUtil.UpdateText(holder.timeText, description);
        MiscUtil.UpdateText(holder.channelText, "");
        MiscUtil.UpdateText(holder.durationText, "");
        MiscUtil.UpdateVisibility(holder.typeIcon, View.GONE);
        MiscUtil.UpdateVisibility(holder.humanIcon, View.GONE);
        MiscUtil.UpdateVisibility(holder.vehicleIcon, View.GONE);
        MiscUtil.UpdateVisibility(holder.fenceIcon, View.GONE);
        MiscUtil.UpdateVisibility(holder.crossRegionIcon, View.GONE);
        if (holder.streamIcon != null)
            holder.streamIcon.setImageResource(0);

        updateControls(context, record, holder);
    }

    /**
     * Returns the last entry only if it is a forward marker. It calls super.isEmpty because this
     * class's isEmpty calls this method, and the override would recurse without end.
     */
    @Nullable
    public RecordFileResult getLastLoadMarker(){
        if (!super.isEmpty()){
            RecordFileResult candidate = records.get(records.size() - 1);
            if (candidate.isForward()){
                return candidate;
            }
        }
        return null;
    }

    /**
     * Counterpart of getLastLoadMarker for the first entry and a backward marker; super.isEmpty
     * avoids the same recursion.
     */
    @Nullable
    public RecordFileResult getFirstLoadMarker(){
        if (!super.isEmpty()){
            RecordFileResult candidate = records.get(0);
            if (candidate.isBackward()){
                return candidate;
            }
        }
        return null;
    }

    /**
     * First entry that is a real recording, skipping the empty placeholder, both marker kinds and
     * snapshot entries; null if there is none.
     */
    @Nullable
    public RecordFileResult findFirstRecord(){
        for(RecordFileResult record : records){
            if (!record.isEmpty() && !record.isBackward() && !record.isForward() && !record.isSnapshot()){
                return record;
            }
        }
        return null;
    }

    /**
     * Scans from the end with the same filter as findFirstRecord.
     */
    @Nullable
    public RecordFileResult findLastRecord(){
        for(int ii = records.size() - 1; ii >= 0; ii--){
            RecordFileResult record = records.get(ii);
            if (!record.isEmpty() && !record.isBackward() && !record.isForward() && !record.isSnapshot()){
                return record;
            }
        }
        return null;
    }

    /**
     * Only a freshly inflated row gets a new ViewHolder; recycled rows reuse the one already
     * stored under R.id.viewHolder. The layout root must be a LinearButtonLayout because it is
     * cast directly.
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null){
            convertView = inflater.inflate(this.layoutResId, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.rowLayout = (LinearButtonLayout) convertView;
            holder.channelText = convertView.findViewById(R.id.txtChannel);
            holder.streamIcon = convertView.findViewById(R.id.imgStream);
            holder.reasonIcon = convertView.findViewById(R.id.imgReason);
            holder.humanIcon = convertView.findViewById(R.id.imgIVSHuman);
            holder.vehicleIcon = convertView.findViewById(R.id.imgIVSVehicle);
            holder.fenceIcon = convertView.findViewById(R.id.imgIVSFence);
            holder.crossRegionIcon = convertView.findViewById(R.id.imgIVSCrossRegion);
            holder.timeText = convertView.findViewById(R.id.txtTime);
            holder.durationText = convertView.findViewById(R.id.txtDuration);
            holder.typeIcon = convertView.findViewById(R.id.imgType);
            holder.controlsLayout = convertView.findViewById(R.id.controlsLayout);
            holder.lessButton = convertView.findViewById(R.id.imgLess);
            // The tint is set once per inflated row, and the buttons keep it across recycling.
            ImageViewCompat.setImageTintList(holder.lessButton, tintList);
            holder.moreButton = convertView.findViewById(R.id.imgMore);
            ImageViewCompat.setImageTintList(holder.moreButton, tintList);
            holder.expandTimeText = convertView.findViewById(R.id.txtExpandTime);

            // Stored under a keyed tag so the plain tag stays free for the bound entry, which
            // onClick reads back.
            convertView.setTag(R.id.viewHolder, holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag(R.id.viewHolder);
        // An out-of-range position leaves result null: the row gets a null tag and no binder runs.
        RecordFileResult result = null;
        try {
            result = records.get(position);
        }
        catch(IndexOutOfBoundsException ignored){ }
        convertView.setTag(result);
        // Listeners are set on every bind, and all three lead to this adapter's onClick and
        // onLongClick.
        if (holder.rowLayout != null) {
            holder.rowLayout.setOnClickListener(this);
            holder.rowLayout.setOnLongClickListener(this);
        }
        if (holder.moreButton != null) {
            holder.moreButton.setOnClickListener(this);
            holder.moreButton.setOnLongClickListener(this);
        }
        if (holder.lessButton != null) {
            holder.lessButton.setOnClickListener(this);
            holder.lessButton.setOnLongClickListener(this);
        }

        // The empty placeholder is checked first, then backward and forward markers; anything else
        // is bound as a recording.
        if (result != null) {
            if (result.isEmpty()){
                RecordingRowArrayAdapter.bindEmptyRow(this.getContext(), result, holder);
            }
            else if (result.isBackward()) {
                RecordingRowArrayAdapter.bindLoadBeforeRow(this.getContext(), result, holder);
            }
            else if (result.isForward()) {
                RecordingRowArrayAdapter.bindLoadAfterRow(this.getContext(), result, holder);
            }
            else{
                RecordingRowArrayAdapter.bindRecordRow(this.getContext(), result, holder);
            }
        }

        return convertView;
    }

    /**
     * Counts as empty when there are at most three entries and one of them is the shared EMPTY
     * placeholder, or when the only entries are load markers at the ends. Example: [backward
     * marker, forward marker] gives itemsEmpty 2, equal to size 2, so empty; adding one recording
     * makes size 3 and not empty.
     */
    @Override
    public boolean isEmpty() {
        boolean isEmpty = false;
        if (records.size() <= 3 && records.contains(RecordFileResult.EMPTY)) {
            isEmpty = true;
        }
        else {
            // load markers at either end do not count as content
            int itemsEmpty = 0;

            if (getFirstLoadMarker() != null)
                itemsEmpty++;
            if (getLastLoadMarker() != null)
                itemsEmpty++;

            isEmpty = records.size() == itemsEmpty;
        }
        return isEmpty;
    }

    /**
     * A click from a child view such as the more/less buttons is traced back to its row: the
     * nearest LinearButtonLayout ancestor is found, and if that is the controls layout the search
     * goes up once more to the row root, which carries both tags. More and less change the entry's
     * expand interval by one, refresh the controls and consume the click; since disabled buttons
     * fire no clicks, updateControls keeps the interval between 0 and availHours. Every other
     * click, including one on the row itself, goes to rowClickListener.
     */
    @Override
    public void onClick(View v) {
        if (v.getClass() != LinearButtonLayout.class){
            LinearButtonLayout parent = ViewUtil.GetParentViewOfType(LinearButtonLayout.class, v);
            if (parent != null) {
                if (parent.getId() == R.id.controlsLayout)
                    parent = ViewUtil.GetParentViewOfType(LinearButtonLayout.class, parent);
                if (parent != null && parent.getTag(R.id.viewHolder) instanceof ViewHolder && parent.getTag() instanceof RecordFileResult) {
                    int vId = v.getId();
                    ViewHolder holder = (ViewHolder) parent.getTag(R.id.viewHolder);
                    RecordFileResult record = (RecordFileResult) parent.getTag();
                    if (vId == R.id.imgMore) {
                        record.setExpandInterval(record.getExpandInterval() + 1);
                        updateControls(v.getContext(), record, holder);
                        // Requests a redraw of the row after its controls changed.
                        holder.rowLayout.postInvalidate();
                        return;
                    }
                    else if (vId == R.id.imgLess) {
                        record.setExpandInterval(record.getExpandInterval() - 1);
                        updateControls(v.getContext(), record, holder);
                        holder.rowLayout.postInvalidate();
                        return;
                    }
                }
            }
        }

        if (rowClickListener != null) {
            rowClickListener.onClick(v);
        }
    }

    /**
     * The adapter handles no long clicks itself; they go to rowClickListener, or report false when
     * none is set.
     */
    @Override
    public boolean onLongClick(View v) {
        if (rowClickListener != null) {
            return rowClickListener.onLongClick(v);
        }
        return false;
    }

    /**
     * The varargs form goes through the collection overload so both apply the same filtering; a
     * null array is ignored.
     */
    @Override
    public void addAll(RecordFileResult... items) {
        if (items != null) {
            addAll(CollectionsUtil.GetList(items));
        }
    }

    /**
     * Incoming items pass through CollectionsUtil.Except against the current records before
     * reaching ArrayAdapter.addAll, so only what that filter returns is added.
     */
    @Override
    public void addAll(@NonNull Collection<? extends RecordFileResult> collection) {
        super.addAll(CollectionsUtil.Except(collection, records));
    }

    public void setRowClickListener(@Nullable RecordingRowArrayAdapter.OnRowClickListener listener){
        this.rowClickListener = listener;
    }

    /**
     * Counts every entry, markers and placeholder included.
     */
    public int getRecordCount(){
        return records.size();
    }

    /**
     * Takes a FileRecord and searches the stored entries with indexOf; null gives -1.
     */
    public int indexOf(FileRecord record){
        return record != null && records != null ? records.indexOf(record) : -1;
    }

    /**
     * Caches a row's child views so the binders avoid repeated findViewById; any of them except
     * rowLayout can be null when the layout lacks the id, and the binders check several of them
     * for that.
     */
    public static class ViewHolder{
        public LinearButtonLayout rowLayout;
        public TextView channelText;
        public ImageView streamIcon;
        public ImageView reasonIcon;
        public CustomImageView humanIcon;
        public CustomImageView vehicleIcon;
        public CustomImageView fenceIcon;
        public CustomImageView crossRegionIcon;
        public TextView timeText;
        public TextView durationText;
        public ImageView typeIcon;
        public LinearButtonLayout controlsLayout;
        public ImageView lessButton;
        public ImageView moreButton;
        public TextView expandTimeText;

        public ViewHolder() {}
    }

    /**
     * Combines click and long click so a single listener receives every forwarded row event.
     */
    public interface OnRowClickListener extends View.OnClickListener, View.OnLongClickListener {}
}
