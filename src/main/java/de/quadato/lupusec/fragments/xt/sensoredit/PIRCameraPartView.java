/*
 * Shows the status of one PIR camera sensor, looked up by id, together with the images of its
 * latest event. On attach it fetches the image loader once, fills the status texts and last event
 * through refresh, and registers on the default EventBus so that NewImageEvent posts for this
 * sensor rebind the images. It unregisters on detach. The arrow buttons cycle imageIndex through
 * the current entry's images, the request button posts a PirCameraRequestImageEvent, and the
 * fullscreen button opens a PirImageDialog for the same entry.
 */
package de.quadato.lupusec.fragments.xt.sensoredit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.core.adapter.pirevent.EventEntry;
import de.quadato.common.core.adapter.pirevent.EventImage;
import de.quadato.common.types.imageloader.ImageLoader;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapterevents.NewImageEvent;
import de.quadato.lupusec.core.adapterevents.PirCameraRequestImageEvent;
import de.quadato.lupusec.dialogs.PirImageDialog;
import de.quadato.lupusec.fragments.xt.pir.OnScreenshotClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
class PIRCameraPartView extends LinearLayout implements View.OnClickListener
{
	private final String sensorId;
	/**
	 * Event whose images are shown. It is replaced by refresh and by matching NewImageEvent posts,
	 * and read by showImage, the arrow buttons and the fullscreen dialog.
	 */
	private EventEntry lastEntry;
	private ImageLoader imageLoader;
	/**
	 * Position within lastEntry's image array. bindEntry resets it when it falls out of range, and
	 * the arrow buttons wrap it at both ends.
	 */
	private int imageIndex = 0;
	private TextView dateView;
	private ImageButton leftImageButton;
	private ImageButton rightImageButton;
	private CustomImageView lastImageView;
	private ImageButton fullscreenButton;
	private TextView zoneView;
	private TextView areaView;
	private TextView nameView;
	private TextView activeView;

	@Nullable
	private OnScreenshotClickListener screenshotClickListener;

	public PIRCameraPartView(final Context context, final String sensorId)
	{
		super(context);
		this.sensorId = sensorId;
		this.setOrientation(LinearLayout.VERTICAL);
		this.initViews(context);
	}

	private void refresh()
	{
		// Status texts are only touched for a known sensor, but the last image is loaded either
		// way.
		final ISensorData sensor = SensorDataProvider.GetSensorById(this.sensorId);

		if (sensor != null)
		{
			// Tamper state wins over any condition text. An empty condition falls back to the
			// plain active label; otherwise the condition goes through LanguageAdapter.Parse.
			if (!sensor.isTamperOk())
				MiscUtil.UpdateText(this.activeView, Strings.Get(R.string.sensor_sabotage));
			else if (StringUtil.IsNullOrEmpty(sensor.getCond()))
				MiscUtil.UpdateText(this.activeView, Strings.Get(R.string.sensor_active));
			else
				MiscUtil.UpdateText(this.activeView, LanguageAdapter.Parse(sensor.getCond()));
			MiscUtil.UpdateText(this.nameView, sensor.getDisplayedName());
			MiscUtil.UpdateText(this.areaView, String.valueOf(sensor.getArea()));
			MiscUtil.UpdateText(this.zoneView, String.valueOf(sensor.getZone()));
		}
		// Stored before bindEntry because showImage reads lastEntry, not bindEntry's argument.
		this.lastEntry = SensorDataProvider.GetLastImage(this.sensorId);
		this.bindEntry(this.lastEntry);
	}

	private void initViews(final Context context)
	{
		// Any of the lookups below may return null, so listeners are attached only to buttons that
		// exist.
		inflate(context, R.layout.sensor_status_pir_view, this);
		this.activeView = (TextView) this.findViewById(R.id.txtActive);
		this.nameView = (TextView) this.findViewById(R.id.txtName);
		this.zoneView = (TextView) this.findViewById(R.id.txtZone);
		this.areaView = (TextView) this.findViewById(R.id.txtArea);
		this.dateView = (TextView) this.findViewById(R.id.txtDate);
		this.leftImageButton = (ImageButton) this.findViewById(R.id.imbLeftImage);
		if (this.leftImageButton != null)
		{
			this.leftImageButton.setOnClickListener(this);
		}
		this.rightImageButton = (ImageButton) this.findViewById(R.id.imbRightImage);
		if (this.rightImageButton != null)
		{
			this.rightImageButton.setOnClickListener(this);
		}
		final ImageButton reqImageButton = (ImageButton) this.findViewById(R.id.imbRequestImage);
		if (reqImageButton != null)
		{
			reqImageButton.setOnClickListener(this);
		}
		this.fullscreenButton = (ImageButton) this.findViewById(R.id.imbShowImageFullscreen);
		if (this.fullscreenButton != null)
		{
			this.fullscreenButton.setOnClickListener(this);
		}
		this.lastImageView = (CustomImageView) this.findViewById(R.id.imgLastImage);
	}

	/**
	 * Enables the arrows only for more than one image and the fullscreen button for at least one.
	 * A null entry disables all three and leaves the date and the shown image as they were.
	 */
	private void bindEntry(@Nullable final EventEntry entry)
	{
		if (entry != null)
		{
			final String dateStr = DateUtil.GetUnixTime(entry.getTime());
			if (!StringUtil.IsNullOrEmpty(dateStr))
			{
				// Cuts everything after the last colon, so a string such as "12:30:45" would be
				// shown as "12:30".
				MiscUtil.UpdateText(this.dateView, StringUtil.BeforeLast(dateStr, ":"));
			}
			if (entry.getImages().length == 0)
				MiscUtil.UpdateEnabled(this.fullscreenButton, false);

			if (entry.getImages().length > 1)
			{
				// A kept index can point past a shorter new image list; for example, index 3 with
				// 2 images restarts at 0.
				if (this.imageIndex >= entry.getImages().length)
				{
					this.imageIndex = 0;
				}
				this.showImage(this.imageIndex);
				MiscUtil.UpdateEnabled(this.leftImageButton, true);
				MiscUtil.UpdateEnabled(this.rightImageButton, true);
				MiscUtil.UpdateEnabled(this.fullscreenButton, true);
			}
			else
			{
				// With zero or one image the index is reset, and showImage(0) then draws the
				// single image or nothing.
				this.imageIndex = 0;
				this.showImage(0);
				MiscUtil.UpdateEnabled(this.leftImageButton, false);
				MiscUtil.UpdateEnabled(this.rightImageButton, false);
				MiscUtil.UpdateEnabled(this.fullscreenButton, entry.getImages().length > 0);
			}
		}
		else
		{
			MiscUtil.UpdateEnabled(this.leftImageButton, false);
			MiscUtil.UpdateEnabled(this.rightImageButton, false);
			MiscUtil.UpdateEnabled(this.fullscreenButton, false);
		}
	}

	private void showImage(final int index)
	{
		// Draws nothing unless an entry with at least one image, the loader and the target view
		// are all present. The index is not range-checked here, so callers keep it within the
		// array.
		if ((this.lastEntry != null) && (this.imageLoader != null) && (this.lastImageView != null) && (this.lastEntry.getImages() != null)
				&& (this.lastEntry.getImages().length > 0))
		{
			final EventImage img = this.lastEntry.getImages()[index];
			final String fullPath = this.imageLoader.getProfile().buildUri4IP(img.getFilePath());
			this.imageLoader.displayImage(fullPath, this.lastImageView, false);
		}
	}

	/**
	 * Runs on the main thread because it rebinds views. Events for other sensors, or without an
	 * entry for this one, are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handlePictureChangedEvent(@NonNull final NewImageEvent event)
	{
		if (event.hasChanged(this.sensorId))
		{
			final EventEntry entry = event.getLastImage(this.sensorId);
			if (entry != null)
			{
				this.lastEntry = entry;
				this.bindEntry(entry);
			}
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (this.imageLoader == null)
		{
			this.imageLoader = ProfilesManager.GetImageLoader();
		}
		this.refresh();
		// The check avoids a second registration when the view is attached again.
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onClick(final View v)
	{
		if (v.getId() == R.id.imbLeftImage)
		{
			if (this.lastEntry != null)
			{
				// Moving left from 0 wraps to the last image; with 3 images the index goes 0 → 2.
				this.imageIndex = this.imageIndex - 1;
				if (this.imageIndex < 0)
				{
					this.imageIndex = this.lastEntry.getImages().length - 1;
				}
				this.showImage(this.imageIndex);
			}
		}
		else if (v.getId() == R.id.imbRightImage)
		{
			if (this.lastEntry != null)
			{
				// Moving right past the end wraps to the start; with 3 images the index goes 2 →
				// 0.
				this.imageIndex = this.imageIndex + 1;
				if (this.imageIndex >= this.lastEntry.getImages().length)
				{
					this.imageIndex = 0;
				}
				this.showImage(this.imageIndex);
			}
		}
		else if (v.getId() == R.id.imbRequestImage)
		{
			// The view does not fetch the image itself; the new picture arrives later as a
			// NewImageEvent.
			EventBus.getDefault().post(new PirCameraRequestImageEvent(this.sensorId));
		}
		else if (v.getId() == R.id.imbShowImageFullscreen)
		{
			final SensorData sensor = SensorDataProvider.GetSensorById(this.sensorId);
			if (sensor != null)
			{
				final PirImageDialog dlg = new PirImageDialog(this.getContext(), this.imageLoader, this.lastEntry, sensor, this.screenshotClickListener);
				dlg.show();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Unregistering before super stops event delivery to a view that is leaving its window.
		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
		super.onDetachedFromWindow();
	}

	public void setBitmapScreenshotListener(@Nullable final OnScreenshotClickListener screenshotClickListener)
	{
		this.screenshotClickListener = screenshotClickListener;
	}
}
