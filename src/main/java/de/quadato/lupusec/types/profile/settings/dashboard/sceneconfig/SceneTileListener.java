/*
 * Connects one scene tile to the rest of the app. The instance handles clicks on the tile's
 * execute buttons and the container's tile events. It is registered on the default EventBus only
 * while its container is attached, so only live tiles react when the scene list changes. On such
 * an event it looks the scene up again by index, marks the config initialized and enables the tile
 * only if a scene was found. Tap and hold both post a GotoScenes navigation event. Layout changes
 * store the current row span as an override, and locking the dashboard clears it.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.dashboard.DashboardView;
import de.quadato.lupusec.core.IScene;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapterevents.ScenesChangedEvent;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class SceneTileListener extends TileContainer.TileListener implements View.OnClickListener
{
	public static final String TAG = SceneTileListener.class.getSimpleName();

	/**
	 * Shared with SceneConfig.createView, which creates one listener per view it builds.
	 */
	public final transient        SceneConfig sceneConfig;

	public SceneTileListener(@NonNull final SceneConfig sceneConfig)
	{
		this.sceneConfig = sceneConfig;
	}

	/**
	 * Delivered on the main thread, because the handler changes binding properties and the tile's
	 * enabled state.
	 */
	@Subscribe (threadMode = ThreadMode.MAIN)
	@SuppressWarnings ("unused")
	public void handleScenesChangedEvent(@NonNull final ScenesChangedEvent event)
	{
		// Events that arrive before the scenes are ready are ignored; the tile keeps its previous
		// scene and enabled state.
		if (SensorDataProvider.IsScenesReady())
		{
			sceneConfig.setScene(SensorDataProvider.GetScene(sceneConfig.getIndex()));
			if (!sceneConfig.getInitialized())
			{
				sceneConfig.setInitialized();
			}
			// A null lookup result, for example when no scene has this index, disables the tile,
			// so onClick ignores it.
			MiscUtil.UpdateEnabled(getTileContainer(), sceneConfig.getScene() != null);
		}
	}

	@Override
	public void onAttachedChanged(@NonNull final TileContainer tileContainer, final boolean attached)
	{
		if (attached)
		{
			// On attach the base class goes first and the subscription comes after; on detach the
			// order is reversed, so events are only handled while the base class is set up.
			super.onAttachedChanged(tileContainer, attached);
			// The isRegistered checks prevent a repeat attach from registering twice, which
			// EventBus rejects with an exception.
			if (!EventBus.getDefault().isRegistered(this))
			{
				EventBus.getDefault().register(this);
			}
		}
		else
		{
			if (EventBus.getDefault().isRegistered(this))
			{
				EventBus.getDefault().unregister(this);
			}
			super.onAttachedChanged(tileContainer, attached);
		}
	}

	@Override
	public void onClick(final View v)
	{
		// A disabled view does nothing, so a tile whose scene is missing cannot execute anything.
		if ((sceneConfig != null) && (v != null) && v.isEnabled())
		{
			IScene scene = sceneConfig.getScene();
			if (scene != null)
			{
				scene.execute();
			}
		}
	}

	@Override
	public void onDashboardLocked(@NonNull final TileContainer tileContainer)
	{
		super.onDashboardLocked(tileContainer);
		// Dropping the override returns numRows to the tile's configured row span once editing
		// ends.
		sceneConfig.setRowSpanOverride(null);
	}

	@Override
	public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom)
	{
		// keep the tile's current row span as override
		final ViewGroup tileContainer = getTileContainer();
		if (tileContainer != null)
		{
			// The layout params come from the parent when it is a RelativeLayout and from the
			// container otherwise; either way they must be DashboardView.LayoutParams, or the cast
			// throws.
			final DashboardView.LayoutParams layoutParams = (DashboardView.LayoutParams) ((tileContainer.getParent() instanceof RelativeLayout) ? (RelativeLayout) tileContainer.getParent() : tileContainer).getLayoutParams();
			sceneConfig.setRowSpanOverride(layoutParams.getRowSpan());
		}
	}

	@Override
	public void onDashboardUnlocked(@NonNull final TileContainer tileContainer)
	{
		super.onDashboardUnlocked(tileContainer);
	}

	@Override
	public void onHold(@NonNull final TileContainer tileContainer, final String sensorId)
	{
		EventBus.getDefault().post(new FragmentInteractionEvent("GotoScenes"));
	}

	@Override
	public void onTap(@NonNull final TileContainer tileContainer, final String sensorId)
	{
		EventBus.getDefault().post(new FragmentInteractionEvent("GotoScenes"));
	}
}
