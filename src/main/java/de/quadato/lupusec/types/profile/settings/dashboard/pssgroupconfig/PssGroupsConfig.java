/*
 * Holds the settings of a dashboard tile for one group, identified by its index, and builds its
 * view. The constructor copies the index and name from the given group and picks default and
 * allowed spans by group kind. Name and group are bindable properties, so changes notify the
 * data-bound PssGroupsConfigView. createView creates that view and a PssGroupsTileListener, then,
 * if groups are already loaded, attaches the live group, resizes the tile and marks it
 * initialized. Otherwise the listener does this on a later PssGroupsChangedEvent.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.pssgroupconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import de.quadato.common.Strings;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.IPSSGroup;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.Objects;

@SuppressWarnings({"unused", "CanBeFinal", "WeakerAccess"})
public class PssGroupsConfig extends CellConfig {
	private static final long                                     serialVersionUID = 9147967364279466756L;

	// Zero-based in display terms, since getName shows it plus one.
	private final int                                             groupIndex;
	private String name;
	@Nullable
	public transient IPSSGroup group;

	public PssGroupsConfig(@NonNull String sensorId, @NonNull IPSSGroup group) {
		super(sensorId);

		groupIndex = group.getIndex();
		name = group.getName();

		// Every branch uses a 2×2 default and 2×2 maximum; triggerable groups and the fallback
		// case allow a minimum width of 1, while shutter and switch-like groups are fixed at 2×2.
		if (group.getIsTriggerable()) {
			setSize(2, 2);
			setMinSpan(1, 2);
			setMaxSpan(2, 2);
		} else if (group.getIsShutter()) {
			setSize(2, 2);
			setMinSpan(2, 2);
			setMaxSpan(2, 2);
		} else if (group.getIsSwitchable() || group.getIsSmartLight() || group.getIsDimmable()) {
			setSize(2, 2);
			setMinSpan(2, 2);
			setMaxSpan(2, 2);
		} else {
			setSize(2, 2);
			setMinSpan(1, 2);
			setMaxSpan(2, 2);
		}
	}

	@SuppressWarnings("SameParameterValue")
	public final void setName(String name) {
		// Compares displayed names, fallback included, so a change that leaves the shown text the
		// same raises no notification; for example, going from empty to "Garden" notifies, because
		// the fallback label turns into "Garden".
		final String oldName = getName();

		if (!StringUtil.Equals(name, this.name)) {
			this.name = name;

			String newName = getName();
			if (!StringUtil.Equals(newName, oldName)) {
				notifyPropertyChanged(BR.name);
			}
		}
	}

	@Bindable
	@NonNull
	public String getName() {
		// An empty or null name falls back to the group_ string plus index + 1, so index 2 shows
		// that label followed by "3".
		if (StringUtil.IsNullOrEmpty(name)) {
			return Strings.Get(R.string.group_) + String.valueOf(groupIndex + 1);
		} else {
			return name;
		}
	}

	@Bindable
	@Nullable
	public IPSSGroup getGroup() {
		return group;
	}

	public void setGroup(IPSSGroup group) {
		if (!Objects.equals(group, this.group)) {
			this.group = group;
			notifyPropertyChanged(BR.group);

			// Only a non-null group copies its name and calls notifyChange to refresh all
			// bindings; setting null notifies just the group property.
			if (this.group != null) {
				setName(this.group == null ? "" : this.group.getName());
				notifyChange();
			}
		}
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	public View createView(@SuppressWarnings("NullableProblems") @NonNull Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}

		@SuppressLint("InflateParams")
		TileContainer container = (TileContainer)LayoutInflater.from(context).inflate(R.layout.cellview_empty, null, false);

		if (container != null) {
			container.setSensorId(getSensorId());
			container.setTag(this);

			PssGroupsTileListener listener = new PssGroupsTileListener(this);

			PssGroupsConfigView view = new PssGroupsConfigView(context, this);
			// PssGroupsConfigView overrides setOnClickListener to pass the listener to its root
			// and control buttons.
			view.setOnClickListener(listener);
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			container.setTileListener(listener);

			// If groups are not loaded yet, the config stays uninitialized and the listener's
			// PssGroupsChangedEvent handler finishes the setup.
			if (SensorDataProvider.IsPssGroupsReady()) {
				IPSSGroup group = SensorDataProvider.GetPssGroup(groupIndex);
				if (group != null) {
					setGroup(group);

					// A triggerable group keeps its current column span, 1 or 2, and only fixes
					// the rows at 2; every other kind is reset to 2×2.
					if (group.getIsTriggerable()) {
						setSize(getColumnSpan(), 2);
					} else if (group.getIsShutter()) {
						setSize(2, 2);
					} else if (group.getIsSwitchable() || group.getIsSmartLight() || group.getIsDimmable()) {
						setSize(2, 2);
					} else {
						setSize(2, 2);
					}

					setInitialized();
				}
			}
		}

		return container;
	}
}
