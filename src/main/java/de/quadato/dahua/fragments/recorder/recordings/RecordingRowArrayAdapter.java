/*
 * Binds recording-file entries from the device SDK into list rows and forwards row clicks to one
 * listener. getView inflates or reuses a row, caches its child views in a ViewHolder under the
 * R.id.viewHolder tag, stores the row's NET_RECORDFILE_INFO as the view's plain tag, and hands
 * both to the static bindRow, which can also be called with any holder. The adapter keeps in items
 * the same list it gave to ArrayAdapter, so getView and indexOf read the list that the adapter's
 * own add operations change. Both addAll overloads end in the collection form, which filters
 * against items before adding.
 */
package de.quadato.dahua.fragments.recorder.recordings;

import android.content.Context;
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

import com.company.NetSDK.NET_RECORDFILE_INFO;

import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.dahua.R;
import de.quadato.dahua.sdk.DahuaTime;
import de.quadato.dahua.types.DahuaRecordingInterval;

import java.util.Collection;
import java.util.List;

public class RecordingRowArrayAdapter extends ArrayAdapter<NET_RECORDFILE_INFO> implements View.OnClickListener, View.OnLongClickListener {
    public int layoutResId;
    public LayoutInflater inflater;
    public OnRowClickListener onRowClickListener;
    /**
     * Same list object that was passed to the superclass; getView and indexOf index into it
     * directly.
     */
    public List<NET_RECORDFILE_INFO> items;

    public RecordingRowArrayAdapter(@NonNull Context context, @LayoutRes int resource, LockableList<NET_RECORDFILE_INFO> objects) {
        super(context, resource, objects);
        this.layoutResId = resource;
        this.inflater= LayoutInflater.from(context);
        this.items = objects;
    }

    /**
     * Fills each view the holder has from one recording, skipping any view that is null so layouts
     * without it still bind; returns without touching the row if any argument is null.
     */
    public static void bindRow(Context context, NET_RECORDFILE_INFO info, ViewHolder holder) {
        if (context == null || info == null || holder == null)
            return;

        MiscUtil.UpdateEnabled(holder.rootLayout, true);

        if (holder.streamIcon != null) {
            // bRecType 0 selects the main-stream icon, any other value the sub-stream icon.
            holder.streamIcon.setImageResource(info.bRecType == 0 ? R.drawable.mainstream : R.drawable.substream);
        }

        if (holder.reasonIcon != null) {
            int id = 0;
            int color = Color.WHITE;
            // File types 1 and 2 get their own icon and tint color, 4 leaves id at 0 so the icon
            // is cleared, and every other value falls back to the clock icon.
            switch (info.nRecordFileType) {
                case 1:
                    id = R.drawable.alarm_event;
                    color = DahuaRecordingInterval.GetColor(DahuaRecordingInterval.TYPE_ALARM);
                    break;
                case 2:
                    id = R.drawable.motiondetection;
                    color = DahuaRecordingInterval.GetColor(DahuaRecordingInterval.TYPE_MOTION);
                    break;
                case 4:
                    break;
                default:
                    id = R.drawable.icon_clock;
                    color = DahuaRecordingInterval.GetColor(DahuaRecordingInterval.TYPE_GENERAL);
                    break;

            }

            if (id != 0) {
                holder.reasonIcon.setImageDrawable(ImageUtil.GetTintedDrawable(context, id, color));
            } else {
                // Resource 0 clears a drawable left over from a recycled row.
                holder.reasonIcon.setImageResource(0);
            }
        }

        if (holder.channelText != null) {
            // Channels are zero-based in the record but shown one-based and padded to three
            // digits, so ch 4 becomes "005".
            holder.channelText.setText(StringUtil.PadLeft(String.valueOf(info.ch + 1), 3, '0'));
        }

        if (holder.timeText != null) {
            holder.timeText.setText(DahuaTime.Clone(info.starttime).toString());
        }


        // Declared outside the durationText check so the typeIcon branch can read it; it stays
        // empty when there is no duration view.
        String duration = "";
        if (holder.durationText != null) {
            // The text is built by peeling off whole hours, then whole minutes, then seconds: 1 h
            // 30 min 15 s is 1.504 hours, giving "1Std ", then 30.25 minutes give "30Min " and 15
            // seconds give "15Sek".
            TimeSpan span = TimeSpan.FromDates(DahuaTime.Clone(info.starttime).toDate(), DahuaTime.Clone(info.endtime).toDate());
            if (span.getTotalHours()>1) {
                int hours = (int) span.getTotalHours();
                duration += String.valueOf(hours) + "Std ";
                span = span.subtract(TimeSpan.FromHours(hours));
            }
            if (span.getTotalMinutes()>1) {
                int minutes = (int) span.getTotalMinutes();
                duration += String.valueOf(minutes) + "Min ";
                span = span.subtract(TimeSpan.FromMinutes(minutes));
            }
            if ((int)span.getTotalSeconds() >0) {
                duration += String.valueOf((int) span.getTotalSeconds()) + "Sek";
            }

            holder.durationText.setText(duration);
        }

        if (holder.typeIcon != null) {
            // Type 4 rows with an empty duration show the type icon in place of the duration text;
            // all other rows show the duration.
            if (duration.isEmpty() && info.nRecordFileType == 4) {
                MiscUtil.UpdateVisibility(holder.typeIcon, View.VISIBLE);
                MiscUtil.UpdateVisibility(holder.durationText, View.GONE);
            } else {
                MiscUtil.UpdateVisibility(holder.typeIcon, View.GONE);
                MiscUtil.UpdateVisibility(holder.durationText, View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;

        ViewHolder holder;
        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // already stored in its tag.
        if (convertView == null) {
            v = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.rootLayout = (LinearButtonLayout) v;
            holder.channelText = v.findViewById(R.id.txtChannel);
            holder.streamIcon = v.findViewById(R.id.imgStream);
            holder.reasonIcon = v.findViewById(R.id.imgReason);
            holder.timeText = v.findViewById(R.id.txtTime);
            holder.durationText = v.findViewById(R.id.txtDuration);
            holder.typeIcon = v.findViewById(R.id.imgType);
            holder.controlsLayout = v.findViewById(R.id.controlsLayout);

            // The keyed tag keeps the holder apart from the plain tag, which is set to the row's
            // record below.
            v.setTag(R.id.viewHolder, holder);
        }

        holder = (ViewHolder) v.getTag(R.id.viewHolder);
        NET_RECORDFILE_INFO value;
        try {
            // A position past the end of items yields null instead of throwing, and the row is
            // then returned without binding.
            value = items.get(position);
        }
        catch (IndexOutOfBoundsException ex)
        {
            value = null;
        }

        // The plain tag carries the bound record, so the click listener can tell which recording a
        // row shows from the view it receives.
        v.setTag(value);

        if (holder.rootLayout != null) {
            // The adapter itself is registered on every row and relays to onRowClickListener, so
            // the listener can be replaced without rebinding rows.
            holder.rootLayout.setOnClickListener(this);
            holder.rootLayout.setOnLongClickListener(this);
        }

        if (value != null) {
            bindRow(getContext(), value, holder);
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        if (onRowClickListener != null) {
            onRowClickListener.onClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onRowClickListener != null) {
            return onRowClickListener.onLongClick(v);
        }

        // Without a listener the long press is not consumed.
        return false;
    }

    @Override
    public void addAll (NET_RECORDFILE_INFO... items) {
        if (items != null) {
            // Converted to a list and routed to the collection overload so the same filtering
            // applies.
            addAll(CollectionsUtil.GetList(items));
        }
    }

    @Override
    public void addAll (@NonNull Collection<? extends NET_RECORDFILE_INFO> collection) {
        // Passes the incoming collection through CollectionsUtil.Except against the current items
        // before the superclass appends the result.
        super.addAll(CollectionsUtil.Except(collection, items));
    }

    public void setOnRowClickListener(@Nullable OnRowClickListener listener) {
        this.onRowClickListener = listener;
    }

    public int indexOf(NET_RECORDFILE_INFO value) {
        // Returns -1 for a null value or a missing list, the same result List.indexOf gives when
        // nothing is found.
        return value != null && items != null ? items.indexOf(value) : -1;
    }

    public static class ViewHolder {
        public LinearButtonLayout rootLayout;
        public TextView channelText;
        public ImageView streamIcon;
        public ImageView reasonIcon;
        public TextView timeText;
        public TextView durationText;
        public ImageView typeIcon;

        public LinearButtonLayout controlsLayout;
    }

    public interface OnRowClickListener extends View.OnClickListener, View.OnLongClickListener {

    }
}
