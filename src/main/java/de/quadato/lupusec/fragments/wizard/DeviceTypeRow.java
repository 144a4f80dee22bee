/*
 * Builds a clickable row showing one DeviceType's icon and display name. Taps on the inner button
 * area are relayed to the listener set on the row, which can read the chosen DeviceType back from
 * the row's tag.
 */
package de.quadato.lupusec.fragments.wizard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.lupusec.R;

public class DeviceTypeRow extends LinearLayout implements View.OnClickListener {

    public DeviceTypeRow(Context context) {
        super(context);
    }

    public DeviceTypeRow(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public DeviceTypeRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint({"ResourceType"})
    public DeviceTypeRow(Context context, DeviceType t) {
        super(context);
        
        // Stored first so a listener receiving this row in onClick can read back the DeviceType it
        // stands for.
        setTag(t);
        // Attaching to this row is what lets the findViewById lookups below find the layout's
        // views.
        LayoutInflater.from(getContext()).inflate(R.layout.wizard_page_2_device_type_row, this, true);

        TextView txtDeviceTypeLbl = (TextView) findViewById(R.id.txtDeviceType);
        ImageView imgDeviceType = (ImageView) findViewById(R.id.imgDeviceType);
        LinearLayout btnDeviceType = (LinearLayout) findViewById(R.id.btnDeviceType);    	
        if(btnDeviceType != null)
            btnDeviceType.setOnClickListener(this);
        if(imgDeviceType != null)
        	imgDeviceType.setImageResource(t.getDrawableResId());
        if(txtDeviceTypeLbl != null)
        	txtDeviceTypeLbl.setText(t.getDisplayName());
    }
    
    @Override
    public void onClick(View view) {
    	// Relays the button tap to the listener registered on the row through setOnClickListener,
    	// passing this row rather than the inner button as the clicked view; nothing happens if no
    	// listener is set.
    	super.callOnClick();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }
}
