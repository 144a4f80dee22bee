/*
 * Defines a one-by-one dashboard tile that asks for one fixed arm state in one area, and builds
 * the tile's view. The view is a TileContainer holding an ArmStateConfigView, with an
 * ArmStateTileListener that handles taps and dashboard locking.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.armstateconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;

import de.quadato.common.types.ArmState;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.Objects;

@SuppressWarnings("unused")
public class ArmStateConfig extends CellConfig {
	private static final long serialVersionUID = 7947967364279466756L;
	private ArmState armstate;
	private int area;

	public ArmStateConfig(@NonNull String sensorId, @NonNull ArmState armstate, int area) {
		super(sensorId);
		this.armstate = armstate;
		this.area = area;
		// The tile starts at 1x1 and may be resized between 1x1 and 2x2.
		setSize(1, 1);
		setMinSpan(1, 1);
		setMaxSpan(2, 2);
	}

	@Bindable
	public ArmState getArmstate() {
		return armstate;
	}

	@Bindable
	public int getArea() {
		return area;
	}

	@Override
	public View createView(@NonNull Context context) {
		Objects.requireNonNull(context, "context");
		// The layout is inflated with no parent, so whoever calls createView must attach the
		// returned container.
		TileContainer tc = (TileContainer) LayoutInflater.from(context).inflate(R.layout.cellview_empty, null, false);
		if (tc != null) {
			tc.setSensorId(getSensorId());
			// The config is stored as the container's tag, so code that holds only the view can
			// get back to this config.
			tc.setTag(this);
			TileContainer.TileListener listener = new ArmStateTileListener(this);
			View v = new ArmStateConfigView(context, this);
			tc.setTileListener(listener);
			tc.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Any area other than 1 reads the area 2 state. If the provider has no state yet, the
			// config stays uninitialized here, and ArmStateTileListener marks it later when sensor
			// data changes.
			ArmState currentState = (getArea() == 1) ? SensorDataProvider.GetArea1State() : SensorDataProvider.GetArea2State();
			if (currentState != null)
				setInitialized();
		}
		return tc;
	}
}
