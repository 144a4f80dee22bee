/*
 * Handles behaviour for an arm state tile. A tap posts a ChangeArmStateEvent for the config's area
 * and state on the default EventBus, disables the container for 500 ms, and then posts a
 * RedrawEvent. Locking the dashboard enables the tile and unlocking disables it. A sensor-data
 * subscriber marks the config initialized once its area's state exists.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.armstateconfig;

import android.view.View;

import androidx.annotation.NonNull;

import de.quadato.common.events.RedrawEvent;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.ArmState;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapterevents.ChangeArmStateEvent;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class ArmStateTileListener extends TileContainer.TileListener {
	public final ArmStateConfig config;

	public ArmStateTileListener(@NonNull ArmStateConfig config) {
		this.config = config;
	}

	/**
	 * ASYNC mode runs this on an EventBus background thread. It only sets the config's flag and
	 * touches no views.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void handleSensorDataChangedEvent(final @NonNull SensorDataChangedEvent e) {
		if (!config.getInitialized()) {
			// Areas other than 1 read the area 2 state, the same as in ArmStateConfig.createView.
			ArmState currentState = (config.getArea() == 1) ? SensorDataProvider.GetArea1State() : SensorDataProvider.GetArea2State();
			if (currentState != null)
				config.setInitialized();
		}
	}

	@Override
	public void onDashboardLocked(@NonNull TileContainer v) {
		super.onDashboardLocked(v);
		// When locked, the tile is enabled so it can be tapped. When unlocked, it is disabled
		// before the base handler runs.
		MiscUtil.UpdateEnabled(v, true);
	}

	@Override
	public void onDashboardUnlocked(@NonNull TileContainer v) {
		MiscUtil.UpdateEnabled(v, false);
		super.onDashboardUnlocked(v);
	}

	@Override
	public void onTap(@NonNull TileContainer v, String text) {
		ChangeArmStateEvent event = new ChangeArmStateEvent(config.getArea(), config.getArmstate());
		EventBus.getDefault().post(event);
		// Building the runnable disables the container at once. After 500 ms the runnable enables
		// it again and invalidates it, so the tile stays disabled for half a second after each
		// tap.
		v.postDelayed(new UpdateEnabledRunnable(v), 500);
		EventBus.getDefault().post(new RedrawEvent());
	}

	public static class UpdateEnabledRunnable extends SelfDisposingWeakRunnable<View> {
		public UpdateEnabledRunnable(View v) {
			super(v);
			// Disabling happens in the constructor, so it takes effect before the delayed
			// re-enable is even scheduled.
			MiscUtil.UpdateEnabled(v, false);
		}

		@Override
		public void run(@NonNull View v) {
			MiscUtil.UpdateEnabled(v, true);
			v.postInvalidate();
		}
	}
}
