/*
 * Builds one selectable row for a PSS group, either from a live IPSSGroup or from a saved
 * PssGroupsConfig. Both constructors set the id and the "PSS_GROUP" tag and then call buildRow,
 * which resolves the group if needed, sets the type icon and the name, wires the check image to
 * onClick and adds the inflated layout. Clicks toggle the checked flag and its image through
 * setChecked, and callers read group, id and flag through the getters.
 */
package de.quadato.lupusec.fragments.xt.appconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.Strings;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.IPSSGroup;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.profile.settings.dashboard.pssgroupconfig.PssGroupsConfig;

@SuppressLint("ViewConstructor")
public class GroupRowView extends LinearLayoutCompat implements View.OnClickListener {
    /**
     * For a live group the id is "PSS_GROUP" plus its index, so index 3 gives "PSS_GROUP3"; for a
     * config row it is whatever getSensorId returns, so the two forms need not match.
     */
    public final String groupId;
    /**
     * The first constructor sets this before buildRow runs, so no lookup happens; the config
     * constructor leaves it null and buildRow looks it up by index.
     */
    public IPSSGroup group = null;
    public boolean checked;

    public ImageView checkImage;
    public TextView nameView;

    public GroupRowView(Context context, IPSSGroup group) {
        super(context);
        this.group = group;
        this.groupId = "PSS_GROUP" + group.getIndex();
        setTag("PSS_GROUP");
        buildRow(context, group.getName(), group.getIndex());
    }

    public GroupRowView(Context context, PssGroupsConfig group) {
        super(context);
        groupId = group.getSensorId();
        setTag("PSS_GROUP");
        buildRow(context, group.getName(), group.getGroupIndex());
    }

    public final void buildRow(Context context, String name, int index) {
        RelativeLayout sensorRowLayout;
        LayoutInflater inflater = LayoutInflater.from(context);
        sensorRowLayout = (ClipLayout) inflater.inflate(R.layout.list_row_pss_group_selectable, null, false);

        if (this.group == null) {
            // The group index is the key into GetPssGroups(). An index not found leaves it null.
            this.group = SensorDataProvider.GetPssGroup(index);
        }
        nameView = sensorRowLayout.findViewById(R.id.txtGroupName);
        if (group != null) {
            ImageView imgSensorType = sensorRowLayout.findViewById(R.id.imgSensorType);
            // The icon is set only when a group was found and has a type; otherwise the layout's
            // default image stays.
            if (imgSensorType != null && this.group != null && this.group.getType() != null) {
                imgSensorType.setImageResource(SensorType.GetImageResource(group));
            }
        }
        nameView = sensorRowLayout.findViewById(R.id.txtGroupName);
        // Name fallback order: the passed name, then the group's own name, then the localized
        // group label with the index appended, so index 5 with no usable name gives that label
        // followed by "5".
        if (StringUtil.IsNullOrWhitespace(name)) {
            name = group != null ? group.getName() : null;
            if (StringUtil.IsNullOrWhitespace(name)) {
                name = Strings.Get(R.string.group_) + index;
            }
        }
        if (nameView != null) {
            nameView.setText(name);
        }
        checkImage = sensorRowLayout.findViewById(R.id.imbCheck);
        if (checkImage != null) {
            checkImage.setOnClickListener(this);
        }
        // The layout was inflated without a parent, so its params are given here as full width and
        // wrap-content height.
        addView(sensorRowLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public IPSSGroup getGroup() {
        return group;
    }

    public String getGroupID() {
        return groupId;
    }


    public void setChecked(boolean value) {
        // Redraws only on a change; a new row starts unchecked, so setChecked(false) keeps the
        // layout's default check image.
        if (value != checked) {
            checked = value;
            if (checkImage != null) {
                if (value) {
                    checkImage.setImageResource(R.drawable.menu_check);
                } else {
                    checkImage.setImageResource(R.drawable.menu_uncheck);
                }
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }


    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }
}
