/*
 * Shows one system fault entry as a list row with its localized reason text and a check icon that
 * reflects whether the fault is cleared. The FaultEntry constructor inflates the layout into the
 * row and keeps the entry as its tag. For some reasons it also reveals a shop button, which posts
 * a navigation event on the EventBus. Taps on the check icon are passed on as a click of the whole
 * row.
 */
package de.quadato.lupusec.fragments.xt.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.fault.FaultEntry;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;

import org.greenrobot.eventbus.EventBus;

public class SystemFaultRow extends LinearLayoutCompat implements View.OnClickListener {

    public String text = "";
    public TextView faultText;
    public ImageView enabledIcon;

    /**
     * The AttributeSet constructors inflate nothing, so faultText and enabledIcon stay null; the
     * null checks in the setters cover that case.
     */
    public SystemFaultRow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SystemFaultRow(Context context, FaultEntry faultEntry) {
        super(context);
        // The entry is kept as the tag, so code that handles the row's clicks can read it back.
        this.setTag(faultEntry);

        LayoutInflater.from(context).inflate(R.layout.list_system_fault_row, this, true);

        String reason = faultEntry.getReason();

        faultText = findViewById(R.id.txtFault);
        if (faultText != null) {
            faultText.setText(LanguageAdapter.Parse(reason));
        }

        if (reason != null) {
            // The separator and shop button are revealed only when MiscUtil.IsLupus() returns true
            // and the raw reason contains the {LOG_MSG_FAULT_DEV_LB} key.
            if (MiscUtil.IsLupus() && reason.contains("{LOG_MSG_FAULT_DEV_LB}")) {
                View shopSeparator = this.findViewById(R.id.shopSeparator);
                if (shopSeparator != null) {
                    shopSeparator.setVisibility(View.VISIBLE);
                }

                ImageButton imbShop = this.findViewById(R.id.imbShop);
                if (imbShop != null) {
                    imbShop.setOnClickListener(this);
                    imbShop.setVisibility(VISIBLE);
                }
            }
        }

        enabledIcon = findViewById(R.id.imgEnabled);
        if (enabledIcon != null) {
            enabledIcon.setOnClickListener(this);
            // A checked icon means the entry is clear; updateView applies the same rule later.
            enabledIcon.setImageResource(faultEntry.isClear() ? R.drawable.menu_check : R.drawable.menu_uncheck);
        }
    }

    public SystemFaultRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getText() {
        return text;
    }

    private void setIcon(Drawable drawable) {
        if (enabledIcon != null) {
            enabledIcon.setImageDrawable(drawable);
        }
    }

    @Override
    public void onClick(View v) {
        // A disabled row ignores taps on both the shop button and the icon.
        if (!isEnabled()) {
            return;
        }

        if (v.getId() == R.id.imbShop) {
            if (MiscUtil.IsLupus()) {
                EventBus.getDefault().post(new FragmentInteractionEvent("GotoGenericWebsite", "https://www.shop.example/shop/Zubeh%F6r/Batterien/"));
            }
        } else {
            // Any other tapped child, which here is the check icon, is forwarded as a click of the
            // whole row.
            performClick();
        }
    }

    public void setText(String text) {
        // The text field holds the value defaulted to empty; getText returns it, and it is not
        // filled by the FaultEntry constructor.
        this.text = MiscUtil.GetValueOrDefault(text, "");
        if (faultText != null) {
            faultText.setText(text);
        }
    }

    /**
     * Refreshes only the check icon; the reason text keeps the value shown at construction.
     */
    public void updateView(FaultEntry faultEntry) {
        if (enabledIcon != null) {
            enabledIcon.setImageResource(faultEntry.isClear() ? R.drawable.menu_check : R.drawable.menu_uncheck);
        }
    }
}
