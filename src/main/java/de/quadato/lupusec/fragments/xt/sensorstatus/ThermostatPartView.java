package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.ISaveable;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.dayview.DayView;
import de.quadato.common.views.timepickerview.TimePickerView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapter.thermo.IThermoAdapter;
import de.quadato.lupusec.core.adapter.thermo.ThermoSched;
import de.quadato.lupusec.databinding.ListRowThermoschedBinding;
import de.quadato.lupusec.databinding.SensorStatusThermoViewBinding;
import de.quadato.lupusec.types.PolicyManager;
import de.quadato.lupusec.types.XTPolicy;
import de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The heating schedule of one thermostat, one day at a time: each row is a switching time with the
 * setpoint that applies from then on. Rows can be added up to the number of slots the panel has,
 * and removed. Saving posts the shown day's rows, renumbered from 0, and clears the unused slots.
 */
@SuppressLint("ViewConstructor")
class ThermostatPartView extends LinearLayout
        implements IAdapter.OnGetListener, IAdapter.OnPostListener, IAdapter.OnErrorListener, View.OnClickListener, ISaveable {

    /**
     * Indexed from Sunday = 0 to Saturday = 6, the day numbers the adapter sends.
     */
    public static final int[] dayViewIds = {
            R.id.davSunday,
            R.id.davMonday,
            R.id.davTuesDay,
            R.id.davWednesDay,
            R.id.davThursday,
            R.id.davFriday,
            R.id.davSaturday
    };

    /**
     * Setpoints are in hundredths of a degree, from 5 °C to 30 °C in half degree steps.
     */
    public static final int MIN_SETPOINT = 500;
    public static final int MAX_SETPOINT = 3000;
    public static final int SETPOINT_STEP = 50;

    public final String sensorId;
    public final SensorStatusThermoViewBinding binding;
    public final DayView[] dayViews = new DayView[7];
    public IThermoAdapter thermoAdapter;
    public OnSaveCallback saveCallback;
    /**
     * Shown day, 0..6 with Sunday as 0.
     */
    public int selectedDay;
    /**
     * Number of schedule slots the panel reported for the shown day.
     */
    public int slotCount;
    /**
     * The rows as loaded, compared with getData to tell whether there is something to save.
     */
    public List<ThermoSched> loadedData;

    public ThermostatPartView(Context context, String sensorId) {
        super(context);
        this.sensorId = sensorId;
        binding = SensorStatusThermoViewBinding.inflate(LayoutInflater.from(context), this, true);

        binding.txtTitle.setText(R.string.thermostat);
        for (int i = 0; i < 7; i++) {
            dayViews[i] = findViewById(dayViewIds[i]);
        }
        binding.imbLeftDay.setOnClickListener(this);
        binding.imbRightDay.setOnClickListener(this);
        binding.btlAddThermoSched.setOnClickListener(this);
        if (!PolicyManager.CheckPolicy(XTPolicy.Expert)) {
            // The overlay takes the clicks, so a tap shows the policy error instead of editing.
            binding.readOnlyOverlay.setVisibility(VISIBLE);
            binding.readOnlyOverlay.setOnClickListener(this);
        } else {
            binding.readOnlyOverlay.setVisibility(GONE);
        }

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday, so subtracting one gives the day index.
        selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

        thermoAdapter = AdapterManager.GetThermoAdapter(sensorId);
        if (thermoAdapter != null) {
            thermoAdapter.setOnGetListener(this);
            thermoAdapter.setOnPostListener(this);
            thermoAdapter.setOnErrorListener(this);
            loadDay();
        }
    }

    /**
     * Shows the selected day and fetches its schedule.
     */
    public final void loadDay() {
        binding.txtDay.setText(Strings.GetDayOfWeek(selectedDay));
        for (int i = 0; i < 7; i++) {
            if (dayViews[i] != null) {
                DayView.SetCheckedSilently(dayViews[i], i == selectedDay);
            }
        }
        binding.btlAddThermoSched.setEnabled(false);
        if (thermoAdapter != null) {
            thermoAdapter.setDay(selectedDay);
            thermoAdapter.updateSchedules();
        }
    }

    /**
     * Builds one row per used slot of the loaded schedule and reports the loaded state.
     */
    public final void showSchedule() {
        if (thermoAdapter == null) {
            return;
        }
        List<ThermoSched> list = new ArrayList<>(thermoAdapter.getList());
        slotCount = list.size();
        binding.thermoRowLayout.removeAllViews();
        for (ThermoSched entry : list) {
            if (entry != null && !entry.isEmpty()) {
                addRow(entry);
            }
        }
        binding.bulThermoSched.setBusy(false);
        updateAddButton();

        loadedData = getData();
        if (saveCallback != null) {
            saveCallback.onDataReady(this, loadedData);
        }
    }

    public final void addRow(@NonNull ThermoSched entry) {
        final ListRowThermoschedBinding row = ListRowThermoschedBinding.inflate(LayoutInflater.from(getContext()), binding.thermoRowLayout, false);
        row.tpvTime.setHours(Math.max(0, entry.getHour()));
        row.tpvTime.setMinutes(Math.max(0, entry.getMin()));
        row.sekSetpoint.setMinValue(0);
        row.sekSetpoint.setMaxValue((MAX_SETPOINT - MIN_SETPOINT) / SETPOINT_STEP);
        row.sekSetpoint.setValue(toBarValue(entry.getValue()));
        updateRowHeaders(row);

        row.tpvTime.setValueChangedListener((sender, committed, hour, minutes) -> updateRowHeaders(row));
        row.sekSetpoint.setOnValueChangedListener(new VerticalShutterBar.OnValueChangedListener() {
            @Override
            public boolean onValueChanged(VerticalShutterBar seekBar, int progress, boolean fromUser) {
                updateRowHeaders(row);
                return true;
            }

            @Override
            public void onStartTracking(VerticalShutterBar seekBar) {
            }

            @Override
            public void onTracking(VerticalShutterBar seekBar, int progress) {
                row.txtHeaderSetpoint.setText(formatSetpoint(toSetpoint(progress)));
            }

            @Override
            public void onStopTracking(VerticalShutterBar seekBar) {
            }
        });
        row.imbDeleteThermoSchedRow.setOnClickListener(v -> {
            binding.thermoRowLayout.removeView(row.getRoot());
            updateAddButton();
        });

        row.getRoot().setTag(row);
        binding.thermoRowLayout.addView(row.getRoot());
    }

    public final void updateAddButton() {
        binding.btlAddThermoSched.setEnabled(binding.thermoRowLayout.getChildCount() < slotCount);
    }

    public static void updateRowHeaders(@NonNull ListRowThermoschedBinding row) {
        row.txtHeaderTime.setText(String.format(Locale.ROOT, "%02d:%02d", row.tpvTime.getHours(), row.tpvTime.getMinutes()));
        row.txtHeaderSetpoint.setText(formatSetpoint(toSetpoint(row.sekSetpoint.getValue())));
    }

    public static int toBarValue(int setpoint) {
        int clamped = Math.max(MIN_SETPOINT, Math.min(MAX_SETPOINT, setpoint));
        return Math.round((clamped - MIN_SETPOINT) / (float) SETPOINT_STEP);
    }

    public static int toSetpoint(int barValue) {
        return MIN_SETPOINT + barValue * SETPOINT_STEP;
    }

    @NonNull
    public static String formatSetpoint(int setpoint) {
        return String.format(Locale.ROOT, "%.1f °C", setpoint / 100f);
    }

    /**
     * The shown rows in screen order, numbered from 0.
     */
    @Override
    public List<ThermoSched> getData() {
        List<ThermoSched> data = new ArrayList<>();
        for (int i = 0; i < binding.thermoRowLayout.getChildCount(); i++) {
            Object tag = binding.thermoRowLayout.getChildAt(i).getTag();
            if (tag instanceof ListRowThermoschedBinding) {
                ListRowThermoschedBinding row = (ListRowThermoschedBinding) tag;
                ThermoSched entry = new ThermoSched();
                entry.setNum(data.size());
                entry.setHour(row.tpvTime.getHours());
                entry.setMin(row.tpvTime.getMinutes());
                entry.setValue(toSetpoint(row.sekSetpoint.getValue()));
                data.add(entry);
            }
        }
        return data;
    }

    /**
     * Posts the shown day when it differs from what was loaded; the slots after the shown rows
     * are sent empty, which removes deleted times on the panel.
     */
    @Override
    public void save() {
        List<ThermoSched> data = getData();
        if (thermoAdapter == null || data.equals(loadedData) || !PolicyManager.CheckPolicy(XTPolicy.Expert)) {
            if (saveCallback != null) {
                saveCallback.onSave(true, null);
            }
            return;
        }
        for (int i = data.size(); i < slotCount; i++) {
            ThermoSched empty = new ThermoSched();
            empty.setNum(i);
            data.add(empty);
        }
        binding.bulThermoSched.setBusy(true);
        thermoAdapter.sendSched(data, selectedDay);
    }

    @Override
    public void setOnSaveCallback(@Nullable OnSaveCallback callback) {
        saveCallback = callback;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.readOnlyOverlay) {
            PolicyManager.ShowError();
        } else if (id == R.id.imbLeftDay) {
            // Wraps around the week: back from Sunday (0) is Saturday (6).
            selectedDay = (selectedDay + 6) % 7;
            loadDay();
        } else if (id == R.id.imbRightDay) {
            selectedDay = (selectedDay + 1) % 7;
            loadDay();
        } else if (id == R.id.btlAddThermoSched) {
            if (binding.thermoRowLayout.getChildCount() < slotCount) {
                // A new time starts at 6:00 with 20 °C.
                ThermoSched entry = new ThermoSched();
                entry.setHour(6);
                entry.setMin(0);
                entry.setValue(2000);
                addRow(entry);
                updateAddButton();
            }
        }
    }

    @Override
    public void onBeforeGet() {
        binding.bulThermoSched.setBusy(true);
    }

    @Override
    public void onDataChange() {
        post(this::showSchedule);
    }

    /**
     * Another day with the same rows answers unchanged; its rows are shown all the same.
     */
    @Override
    public void onDataUnchanged() {
        post(this::showSchedule);
    }

    @Override
    public void onBeforePost() {
    }

    @Override
    public void onPostFinished(int result, String response) {
        binding.bulThermoSched.setBusy(false);
        if (saveCallback != null) {
            if (result == 1) {
                saveCallback.onSave(true, getClass().getSimpleName());
            } else {
                saveCallback.onSave(false, LanguageAdapter.Parse(MiscUtil.GetValueOrDefault(response, "")));
            }
        }
        if (result == 1 && thermoAdapter != null) {
            thermoAdapter.updateSchedules();
        }
    }

    @Override
    public void onGetFailed(int errorCode, @NonNull String htmlResult, @Nullable String errorMessage, @Nullable String errorResult) {
        binding.bulThermoSched.setBusy(false);
    }

    @Override
    public void onPostFailed(int errorCode, @NonNull String htmlResult, @Nullable String errorMessage, @Nullable String errorResult) {
        binding.bulThermoSched.setBusy(false);
        if (saveCallback != null) {
            saveCallback.onSave(false, MiscUtil.GetValueOrDefault(errorMessage, htmlResult));
        }
    }

    @Override
    public void onProcessingFailed(Exception ex) {
        binding.bulThermoSched.setBusy(false);
    }
}
