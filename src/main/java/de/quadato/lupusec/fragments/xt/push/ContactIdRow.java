/*
 * A list row that shows a header text next to a switch, both looked up from the inflated
 * list_row_push_cid_row layout. The entry constructor puts the entry's value in the header, turns
 * the switch on and stores the entry's key as the view tag, so a caller can map a checked row back
 * to its key.
 */
package de.quadato.lupusec.fragments.xt.push;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.switchview.Switch;
import de.quadato.lupusec.R;

import java.util.Map;

class ContactIdRow extends LinearLayout {

    public Switch valueSwitch;

    public String value;

    public TextView header;

    public ContactIdRow(Context context) {
        super(context);
        inflate(this.getContext(), R.layout.list_row_push_cid_row, this);
        valueSwitch = findViewById(R.id.swiValue);
        header = findViewById(R.id.txtHeader);
    }

    /**
     * The entry value is cast to String, so a non-String value throws ClassCastException. A null
     * entry leaves the row in its freshly inflated state, with no tag set.
     */
    public ContactIdRow(Context context, Map.Entry cid) {
        this(context);
        if (cid != null) {
            setValue((String) cid.getValue());
            setChecked(true);
            setTag(cid.getKey());
        }
    }

    /**
     * Returns false when the switch was not found in the layout, and setChecked is then a no-op.
     */
    public boolean isChecked() {
        if (valueSwitch != null) {
            return valueSwitch.isChecked();
        }
        return false;
    }

    public void setChecked(boolean checked) {
        if (valueSwitch != null) {
            valueSwitch.setCheckedSilently(checked);
        }
    }

    /**
     * The value goes through MiscUtil.GetValueOrDefault with an empty-string default before it is
     * stored and shown, and the field is updated even when the header view is missing.
     */
    public void setValue(String value) {
        this.value = MiscUtil.GetValueOrDefault(value, "");
        if (this.header != null) {
            this.header.setText(this.value);
        }
    }

}
