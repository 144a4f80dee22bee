/*
 * Configuration for a dashboard tile that runs one scene. A scene is found by its index, and the
 * index is the only part of the scene that outlives serialization. The constructor sets a 1x1 tile
 * that may span up to 2x2 and copies the scene's index and name. createView builds the tile view
 * and wires one SceneTileListener as both the click handler and the tile listener. If scenes are
 * ready by then, createView resolves the scene at once; if not, the listener fills it in later.
 * Each setter tells data binding only when the value that the binding reads actually changes.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import de.quadato.common.Strings;
import de.quadato.common.types.profile.settings.CellConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.IScene;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

import java.util.Objects;

public class SceneConfig extends CellConfig
{
	@SuppressWarnings ("FieldCanBeLocal")
	private static final long serialVersionUID = -5000415874525756L;
	/**
	 * Transient, so it is lost on serialization and has to be looked up again through
	 * SensorDataProvider.GetScene(index).
	 */
	public       transient IScene  scene;
	/**
	 * A null override lets getNumRows fall back to the cell's own row span.
	 */
	public transient Integer rowSpanOverride;
	private                String   name;
	/**
	 * Fixed at construction and used as the lookup key for the scene, even after the scene
	 * reference has been replaced or cleared.
	 */
	private final          int   index;

	public SceneConfig(@NonNull final String sensorId, @NonNull final IScene scene)
	{
		super(sensorId);
		setSize(1,1);
		setMinSpan(1,1);
		setMaxSpan(2,2);
		index = scene.getIndex();
		setName(scene.getName());
	}

	public void setRowSpanOverride(final Integer rowSpanOverride)
	{
		// The old row count is read before assignment, so numRows is notified only when the row
		// count getNumRows reports really changes, not on every new override value.
		final int old = getNumRows();
		if (!Objects.equals(this.rowSpanOverride, rowSpanOverride))
		{
			this.rowSpanOverride = rowSpanOverride;
			if (getNumRows() != old)
			{
				this.notifyPropertyChanged(BR.numRows);
			}
		}
	}

	public void setScene(@Nullable final IScene scene)
	{
		if (!Objects.equals(this.scene, scene))
		{
			this.scene = scene;
			this.notifyPropertyChanged(BR.scene);
			// Clearing the scene sets the name to null, so getName then shows its placeholder
			// built from the index.
			this.setName(this.scene == null ? null : this.scene.getName());
		}
	}

	@Override
	public View createView(final Context context)
	{
		if (context == null)
		{
			throw new IllegalArgumentException("context is null");
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null root, so no parent layout params are applied here; the caller
		// places the returned container.
		final TileContainer tileContainer = (TileContainer) inflater.inflate(R.layout.cellview_empty, null, false);
		if (tileContainer != null)
		{
			tileContainer.setSensorId(getSensorId());
			// The tag holds this config, so code that has only the view can reach the tile's
			// settings.
			tileContainer.setTag(this);

			final SceneTileListener listener = new SceneTileListener(this);
			final SceneConfigView sceneConfigView = new SceneConfigView(context, this);
			// The same listener goes on both the inner view and the container: button clicks
			// execute the scene, and container gestures go to the tap, hold and layout callbacks.
			tileContainer.addView(sceneConfigView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			sceneConfigView.setOnClickListener(listener);
			tileContainer.setTileListener(listener);
			// When scenes are not ready yet, the scene stays unset and the tile is neither
			// initialized nor enabled here; SceneTileListener.handleScenesChangedEvent finishes
			// this later.
			if (SensorDataProvider.IsScenesReady())
			{
				setScene(SensorDataProvider.GetScene(index));
				this.setInitialized();
				MiscUtil.UpdateEnabled(tileContainer, getScene() != null);
			}
		}

		return tileContainer;
	}

	@NonNull
	@Bindable
	public String getName()
	{
		if (StringUtil.IsNullOrWhitespace(name))
		{
			// Placeholder for a null or whitespace name: the scene_ string followed by the index,
			// so a nameless scene with index 3 shows that string followed by "3".
			return Strings.Get(R.string.scene_) + index;
		}
		return name;
	}

	public void setName(final String name)
	{
		// Compares displayed names rather than raw fields, so changing null to "   " raises no
		// event, because both show the same placeholder.
		final String oldName = getName();
		if (!StringUtil.Equals(this.name, name))
		{
			this.name = name;
			final String newName = getName();
			if (!StringUtil.Equals(oldName, newName))
			{
				this.notifyPropertyChanged(BR.name);
			}
		}
	}

	public int getIndex()
	{
		return index;
	}

	@Bindable
	@SuppressWarnings ("WeakerAccess")
	public int getNumRows()
	{
		return MiscUtil.GetValueOrDefault(rowSpanOverride, this.getRowSpan());
	}

	@Nullable
	@Bindable
	public IScene getScene()
	{
		return this.scene;
	}
}
