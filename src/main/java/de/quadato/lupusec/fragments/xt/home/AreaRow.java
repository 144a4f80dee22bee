/*
 * Builds one vertical row of arm-state buttons for a single alarm area. The constructor inflates
 * the selection layout with data binding and gives it the area number and the shared
 * SensorDataProvider. It also connects whichever of the five arm buttons exist to the row and
 * fills in the header. A click is turned into an ArmState by button id and passed, with the area
 * number, to the listener set through setOnArmStateChangedListener. Clicks that arrive before a
 * listener is set are dropped.
 */
package de.quadato.lupusec.fragments.xt.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.Strings;
import de.quadato.common.types.ArmState;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;

/**
 * The only constructor takes (Context, int), so this row can only be created in code and never
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
class AreaRow extends LinearLayoutCompat implements View.OnClickListener {

    /**
     * Fixed at construction and sent with every callback, so the listener can tell which area's
     * row was clicked.
     */
    public final int areaNumber;

    public OnArmStateChangedListener armStateListener;

    public AreaRow(Context context, int areaNumber) {
        super(context);

        this.areaNumber = areaNumber;
        // The BR.area binding variable receives the number wrapped as an ObservableInt, and this
        // class never changes it afterwards.
        ObservableInt ni = new ObservableInt(areaNumber);

        setOrientation(LinearLayoutCompat.VERTICAL);

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Passing attachToParent true makes the inflated layout a child of this row, which is why
        // the findViewById calls below can find the buttons.
        ViewDataBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.list_row_select_arm_state, this, true);
        // Binding variable ids: area index and sensor data provider
        binding.setVariable(BR.area, ni);
        binding.setVariable(BR.provider, SensorDataProvider.GetInstance());

        // Each button lookup is null-checked, so a layout that lacks some of the buttons still
        // works and the missing ones simply get no listener.
        ImageButton imgButton = findViewById(R.id.imbFullArm);

        if (imgButton != null) {
            imgButton.setOnClickListener(this);
        }
        if ((imgButton = findViewById(R.id.imbDisarm)) != null)
            imgButton.setOnClickListener(this);

        if ((imgButton = findViewById(R.id.imbHome1)) != null)
            imgButton.setOnClickListener(this);

        if ((imgButton = findViewById(R.id.imbHome2)) != null)
            imgButton.setOnClickListener(this);

        if ((imgButton = findViewById(R.id.imbHome3)) != null)
            imgButton.setOnClickListener(this);

        TextView txtAreaStatus = findViewById(R.id.txtAreaStatus);
        TextView txtAreaHeader = findViewById(R.id.txtAreaHeader);

        // The header is formatted from area_row_area_fmt with the area number; for example, row 2
        // passes 2 into that format.
        if (txtAreaHeader != null)
            txtAreaHeader.setText(Strings.Get(R.string.area_row_area_fmt, areaNumber));
    }

    @Override
    public void onClick(View view) {

        // The state stays null for any view id other than the five buttons, and in that case
        // nothing is reported.
        ArmState armState = null;

        if (view.getId() == R.id.imbFullArm) armState = ArmState.Arm;
        if (view.getId() == R.id.imbHome3) armState = ArmState.Home3;
        if (view.getId() == R.id.imbHome2) armState = ArmState.Home2;
        if (view.getId() == R.id.imbHome1) armState = ArmState.Home1;
        if (view.getId() == R.id.imbDisarm) armState = ArmState.Disarm;

        // Both conditions must hold, so clicks made before a listener is registered are silently
        // lost.
        if (armStateListener != null && armState != null) {
            armStateListener.onArmStateChanged(areaNumber, armState);
        }
    }

    /**
     * Passing null removes the current listener, which stops all further callbacks.
     */
    public void setOnArmStateChangedListener(@Nullable OnArmStateChangedListener listener) {
        this.armStateListener = listener;
    }

    public interface OnArmStateChangedListener {
        void onArmStateChanged(int areaNumber, @NonNull ArmState armState);
    }
}
