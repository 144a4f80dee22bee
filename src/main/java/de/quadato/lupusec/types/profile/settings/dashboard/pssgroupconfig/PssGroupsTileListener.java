/*
 * Handles events and clicks for a group tile, acting on the shared PssGroupsConfig. While the
 * container is attached it is registered on the default EventBus. On PssGroupsChangedEvent it
 * completes first-time setup the same way PssGroupsConfig.createView does. A click on a tagged
 * control runs a group command chosen by the tag and disables that control for 200 ms; a click on
 * the tile root dispatches a tap, which posts a "GotoPssGroups" event.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.pssgroupconfig;

import android.view.View;

import androidx.annotation.NonNull;

import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.IPSSGroup;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapterevents.PssGroupsChangedEvent;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class PssGroupsTileListener extends TileContainer.TileListener implements View.OnClickListener {
	public final PssGroupsConfig config;

	public PssGroupsTileListener(@NonNull PssGroupsConfig config) {
		super();

		this.config = config;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	@SuppressWarnings("unused")
	public void handlePssGroupsChangedEvent(@NonNull PssGroupsChangedEvent event) {
		// Runs only until the config is initialized; later events are ignored here.
		if (!config.getInitialized() && SensorDataProvider.IsPssGroupsReady()) {
			IPSSGroup group = SensorDataProvider.GetPssGroup(config.getGroupIndex());

			if (group != null) {
				config.setGroup(group);

				// Same resizing as createView: triggerable groups keep their column span and take
				// 2 rows, all others become 2×2.
				if (group.getIsTriggerable()) {
					config.setSize(config.getColumnSpan(), 2);
				} else if (group.getIsShutter()) {
					config.setSize(2, 2);
				} else if (group.getIsSwitchable() || group.getIsSmartLightHSV() || group.getIsSmartLightCIE() || group.getIsDimmable()) {
					config.setSize(2, 2);
				} else {
					config.setSize(2, 2);
				}

				config.setInitialized();
			}
		}
	}

	@Override
	public void onAttachedChanged(@NonNull TileContainer container, boolean isAttached) {
		if (isAttached) {
			// The base class hears of attaching before registration and of detaching only after
			// unregistering.
			super.onAttachedChanged(container, isAttached);

			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
		} else {
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}

			super.onAttachedChanged(container, isAttached);
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks do nothing while the dashboard is unlocked or the provider reports an error.
		if (!config.getDashboardUnlocked() && !SensorDataProvider.HasError()) {
			IPSSGroup group = config.getGroup();
			// A command needs a live group and an enabled view with a tag; when any of these is
			// missing, only a click on the root dispatches a tap.
			if (group != null && view.getTag() != null && view.isEnabled()) {
				Object o = view.getTag();
				if (o instanceof String) {
					String tag = (String)o;

					// "trigger" calls executeTrigger, "stop" calls executeStop, and a numeric tag
					// such as "1" calls execute(1); any other string tag runs nothing but still
					// disables the view briefly.
					if (StringUtil.Equals("trigger", tag)) {
						group.executeTrigger();
					} else if (StringUtil.Equals("stop", tag)) {
						group.executeStop();
					} else if (StringUtil.IsNumeric(tag)) {
						group.execute(Integer.parseInt(tag));
					}
					// Creating the runnable disables the view at once, and it is re-enabled 200 ms
					// later, so the isEnabled check above blocks repeated taps in between.
					view.postDelayed(new UpdateEnabledRunnable(view), 200);
				}
			} else if (view.getId() == R.id.pssGroupRoot) {
				dispatchOnTap();
			}
		}
	}

	@Override
	public void onTap(@NonNull TileContainer tile, String sensorId) {
		// Sends the group index as text, e.g. index 3 becomes "3"; the sensorId argument is not
		// used.
		EventBus.getDefault().post(new FragmentInteractionEvent("GotoPssGroups", Integer.toString(config.getGroupIndex())));
	}

	public static class UpdateEnabledRunnable extends SelfDisposingWeakRunnable<View> {
		public UpdateEnabledRunnable(View instance) {
			super(instance);

			// Disabling happens in the constructor, so merely creating this runnable turns the
			// view off until run re-enables it.
			MiscUtil.UpdateEnabled(instance, false);
		}

		@Override
		public void run(@NonNull View instance) {
			MiscUtil.UpdateEnabled(instance, true);
		}
	}
}
