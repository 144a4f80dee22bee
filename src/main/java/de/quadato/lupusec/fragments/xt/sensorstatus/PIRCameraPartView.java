/*
 * Shows one PIR camera sensor: its status, name, area and zone, plus the images of its latest
 * event, with buttons to step through them, request a new image and open the current one
 * fullscreen. On attach it gets the image loader, reads the sensor and its last image entry
 * through SensorDataProvider, and registers for NewImageEvent, which swaps in a newer entry for
 * this sensor. lastEntry and imageIndex are the shared state: showEntry sets the buttons and the
 * index for an entry, and showImage loads image imageIndex of lastEntry. A new image is requested
 * by posting PirCameraRequestImageEvent on the EventBus.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import de.quadato.lupusec.core.adapterevents.NewImageEvent;
import de.quadato.lupusec.core.adapterevents.PirCameraRequestImageEvent;
import de.quadato.lupusec.dialogs.PirImageDialog;
import de.quadato.lupusec.fragments.xt.pir.OnScreenshotClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A {@link LinearLayout} subclass to show information about a PIR camera.
 */
@SuppressLint("ViewConstructor")
class PIRCameraPartView extends LinearLayout implements View.OnClickListener
{
	private final String sensorId;
	
	private TextView activeText;
	private TextView nameText;
	
	private TextView zoneText;
	private TextView areaText;
	
	private TextView dateText;
	
	private CustomImageView imageView;
	
	private ImageLoader imageLoader;
	
	private ImageButton leftButton;
	private ImageButton rightButton;
	private ImageButton requestButton;
	private ImageButton fullscreenButton;
	
	/**
	 * Position of the shown image within lastEntry; showEntry keeps it in range and the arrow
	 * buttons wrap it.
	 */
	private int imageIndex = 0;
	
	/**
	 * The entry whose images are shown; showImage reads this field, so callers must set it before
	 * calling showEntry.
	 */
	@Nullable
	private EventEntry lastEntry;
	
	@Nullable
	private OnScreenshotClickListener screenshotListener;
	
	/**
	 * Constructor.
	 *
	 * @param context  The {@link Context} in which to create this view.
	 * @param sensorId The ID of the sensor whose information to display in the view.
	 */
	PIRCameraPartView(final Context context, final String sensorId)
	{
		super(context);
		
		this.sensorId = sensorId;
		
		this.setOrientation(VERTICAL);
		
		this.initViews(context);
	}
	
	/**
	 * Runs on every attach, so the view catches up on data that changed while it was detached.
	 */
	private void refresh()
	{
		final ISensorData sensor = SensorDataProvider.GetSensorById(this.sensorId);
		if(sensor != null)
		{
			MiscUtil.UpdateText(this.activeText, sensor.getStatusString());
			
			MiscUtil.UpdateText(this.nameText, sensor.getDisplayedName());
			
			MiscUtil.UpdateText(this.areaText, String.valueOf(sensor.getArea()));
			MiscUtil.UpdateText(this.zoneText, String.valueOf(sensor.getZone()));
		}
		
		this.lastEntry = SensorDataProvider.GetLastImage(this.sensorId);
		this.showEntry(this.lastEntry);
	}
	
	private void initViews(final Context context)
	{
		LinearLayout.inflate(context, R.layout.sensor_status_pir_view, this);
		
		this.activeText = this.findViewById(R.id.txtActive);
		
		this.nameText = this.findViewById(R.id.txtName);
		
		this.zoneText = this.findViewById(R.id.txtZone);
		this.areaText = this.findViewById(R.id.txtArea);
		
		this.dateText = this.findViewById(R.id.txtDate);
		
		this.leftButton = findViewById(R.id.imbLeftImage);
		if(this.leftButton != null)
		{
			this.leftButton.setOnClickListener(this);
		}
		
		this.rightButton = findViewById(R.id.imbRightImage);
		if(this.rightButton != null)
		{
			this.rightButton.setOnClickListener(this);
		}
		
		this.requestButton = findViewById(R.id.imbRequestImage);
		if(this.requestButton != null)
		{
			this.requestButton.setOnClickListener(this);
		}
		
		this.fullscreenButton = findViewById(R.id.imbShowImageFullscreen);
		if(this.fullscreenButton != null)
		{
			this.fullscreenButton.setOnClickListener(this);
		}
		
		this.imageView = findViewById(R.id.imgLastImage);
	}
	
	private void showEntry(@Nullable final EventEntry entry)
	{
		if(entry != null)
		{
			// The text after the last colon is dropped, so a time written as hours:minutes:seconds
			// ends at the minutes; a null or empty result keeps the previous date text.
			final String date = DateUtil.GetUnixTime(entry.getTime());
			if(!StringUtil.IsNullOrEmpty(date))
			{
				MiscUtil.UpdateText(this.dateText, StringUtil.BeforeLast(date, ":"));
			}
			
			if(entry.getImages().length == 0)
			{
				MiscUtil.UpdateEnabled(this.fullscreenButton, false);
			}
			
			// With several images the current index is kept, and reset to 0 only when it is out of
			// range for the new entry; for example, index 3 with two images becomes 0.
			if(entry.getImages().length > 1)
			{
				if(this.imageIndex >= entry.getImages().length)
				{
					this.imageIndex = 0;
				}
				
				this.showImage(this.imageIndex);
				
				MiscUtil.UpdateEnabled(this.leftButton, true);
				MiscUtil.UpdateEnabled(this.rightButton, true);
				MiscUtil.UpdateEnabled(this.fullscreenButton, true);
			}
			else
			{
				// With one image, fullscreen is enabled and the arrows are not; with none, all
				// three are disabled.
				this.imageIndex = 0;
				
				this.showImage(0);
				
				MiscUtil.UpdateEnabled(this.leftButton, false);
				MiscUtil.UpdateEnabled(this.rightButton, false);
				MiscUtil.UpdateEnabled(this.fullscreenButton, entry.getImages().length > 0);
			}
		}
		else
		{
			// Without an entry the earlier image and texts stay on screen; only the buttons are
			// disabled.
			MiscUtil.UpdateEnabled(this.leftButton, false);
			MiscUtil.UpdateEnabled(this.rightButton, false);
			MiscUtil.UpdateEnabled(this.fullscreenButton, false);
		}
	}
	
	private void showImage(final int index)
	{
		// Does nothing until onAttachedToWindow has set the image loader.
		if(this.lastEntry != null && this.imageLoader != null && this.imageView != null)
		{
			if(this.lastEntry.getImages() != null && this.lastEntry.getImages().length > 0)
			{
				final EventImage lastImage = this.lastEntry.getImages()[index];
				// The loader's profile turns the stored file path into a full address before
				// loading.
				final String fullUri = this.imageLoader.getProfile().buildUri4IP(lastImage.getFilePath());
				this.imageLoader.displayImage(fullUri, this.imageView, false);
			}
		}
	}
	
	/**
	 * Kept from code shrinking because only EventBus calls it, found by reflection.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	@Keep
	public void handlePictureChangedEvent(@NonNull final NewImageEvent event)
	{
		if(event.hasChanged(this.sensorId))
		{
			final EventEntry lastImage = event.getLastImage(this.sensorId);
			// A null entry is ignored, so the current image stays instead of being cleared.
			if(lastImage != null)
			{
				this.lastEntry = lastImage;
				this.showEntry(this.lastEntry);
			}
		}
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		// The loader is fetched once and reused on later attaches; it must exist before refresh,
		// whose showImage needs it.
		if(this.imageLoader == null)
		{
			this.imageLoader = ProfilesManager.GetImageLoader();
		}
		this.refresh();
		
		if(!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
	}
	
	@Override
	public void onClick(final View v)
	{
		if(v.getId() == R.id.imbLeftImage)
		{
			if(this.lastEntry != null)
			{
				// Wraps backwards: with three images, index 0 becomes 2.
				this.imageIndex--;
				if(this.imageIndex < 0)
				{
					this.imageIndex = this.lastEntry.getImages().length - 1;
				}
				this.showImage(this.imageIndex);
			}
		}
		else if(v.getId() == R.id.imbRightImage)
		{
			if(this.lastEntry != null)
			{
				// Wraps forwards: with three images, index 2 becomes 0.
				this.imageIndex++;
				if(this.imageIndex >= this.lastEntry.getImages().length)
				{
					this.imageIndex = 0;
				}
				this.showImage(this.imageIndex);
			}
		}
		else if(v.getId() == R.id.imbRequestImage)
		{
			// The view only announces the request; it does not handle it.
			final PirCameraRequestImageEvent event = new PirCameraRequestImageEvent(this.sensorId);
			EventBus.getDefault().post(event);
		}
		else if(v.getId() == R.id.imbShowImageFullscreen)
		{
			// Nothing opens when the sensor is no longer known; the dialog gets the current
			// loader, entry and screenshot listener.
			final SensorData sensor = SensorDataProvider.GetSensorById(this.sensorId);
			if(sensor != null)
			{
				final PirImageDialog dialog = new PirImageDialog(this.getContext(),
																 this.imageLoader,
																 this.lastEntry,
																 sensor,
																 this.screenshotListener);
				dialog.show();
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		if(EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
		
		super.onDetachedFromWindow();
	}
	
	/**
	 * Read each time fullscreen is opened, so it can be set at any point after construction.
	 */
	public void setScreenshotListener(@Nullable final OnScreenshotClickListener screenshotListener)
	{
		this.screenshotListener = screenshotListener;
	}
	
	/**
	 * Only the request button follows the enabled state; the arrows and fullscreen keep the state
	 * set by showEntry.
	 */
	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
		
		MiscUtil.UpdateEnabled(this.requestButton, enabled);
	}
}
