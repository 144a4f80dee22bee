/*
 * Full-screen viewer for the images of one event entry from a sensor. The constructors record the
 * sensor name and a state text. The ISensorData constructors also record zone and area and set
 * showDetails, which makes onViewCreated reveal those rows and the left and right image buttons.
 * onStart loads the image at imageIndex through the profile's ImageLoader. The arrow buttons step
 * the index with wrap-around. A tap on the image toggles the overlay. The download button hands
 * either every image or the one currently shown to the screenshot listener. The tap listener is
 * created per view and disposed in onDestroyView.
 */
package de.quadato.lupusec.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.pirevent.EventEntry;
import de.quadato.common.core.adapter.pirevent.EventImage;
import de.quadato.common.dialogs.LupusDialogFragment;
import de.quadato.common.gesture.GenericGestureListener;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.camera.features.PTZListener;
import de.quadato.common.types.imageloader.ImageLoader;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.zoomimageview.ZoomImageView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.fragments.xt.pir.OnScreenshotClickListener;

import java.lang.ref.WeakReference;

public class PirImageDialog extends LupusDialogFragment implements View.OnClickListener
{
	/**
	 * Receives the loaded image; its tag is read back when a single image is downloaded.
	 */
	private ZoomImageView lastImageView;

	/**
	 * Tracks the overlay state as set by showOverlay and hideOverlay. It starts false, so the
	 * first tap calls showOverlay.
	 */
	private boolean overlayShown;
	private ViewGroup overlay;

	/**
	 * Only the ISensorData constructors set this; otherwise the zone, area and arrow views keep
	 * their layout visibility.
	 */
	private boolean showDetails;
	private final EventEntry entry;
	private final String sensorId;
	private final String name;
	private final String activeText;
	private final String zoneText;
	private final String areaText;

	/**
	 * Index into entry.getImages(). It lives in the fragment, so onStart redisplays the same image
	 * after a restart.
	 */
	private int imageIndex = 0;
	private TapListener tapListener;
	private OnScreenshotClickListener screenshotListener;

	/**
	 * Plain-text variant: the condition string is shown as given, and zone and area stay null
	 * because showDetails remains false.
	 */
	public PirImageDialog( @NonNull Context context, @NonNull EventEntry entry, String name, String conditionFmt, @NonNull String sensorId)
	{
		super();
		this.entry = entry;
		this.sensorId = sensorId;
		this.name = name;
		this.activeText = conditionFmt;
		this.zoneText = null;
		this.areaText = null;
	}

	public PirImageDialog( @NonNull Context context, @NonNull ImageLoader imageLoader, @NonNull EventEntry entry,
			@NonNull ISensorData sensorData)
	{
		super();
		this.entry = entry;
		this.sensorId = sensorData.getSensorId();
		this.name = sensorData.getDisplayedName();
		// Priority order: a failed tamper check wins over any condition; an empty condition shows
		// the translated active text; otherwise the condition is parsed through LanguageAdapter.
		if (!sensorData.isTamperOk())
		{
			activeText = LanguageAdapter.Get( "{TAMPER}");
		}
		else if (StringUtil.IsNullOrEmpty( sensorData.getCond()))
		{
			activeText = LanguageAdapter.Get( "{ACTIV}");
		}
		else
		{
			activeText = LanguageAdapter.Parse( sensorData.getCond());
		}
		// Zone and area are shown as decimal strings; for example, zone 3 becomes "3".
		zoneText = Integer.toString( sensorData.getZone());
		areaText = Integer.toString( sensorData.getArea());
		showDetails = true;
	}

	public PirImageDialog( @NonNull Context context, @NonNull ImageLoader imageLoader, @NonNull EventEntry entry, @NonNull ISensorData sensorData, @NonNull OnScreenshotClickListener screenshotClickListener)
	{
		this( context, imageLoader, entry, sensorData);
		screenshotListener = screenshotClickListener;

	}

	public PirImageDialog( @NonNull Context context, @NonNull EventEntry entry, String name, String conditionFmt, @NonNull String sensorId, @NonNull OnScreenshotClickListener screenshotClickListener)
	{
		this( context, entry, name, conditionFmt, sensorId);
		screenshotListener = screenshotClickListener;

	}

	/**
	 * Holds the dialog only through a WeakReference, so the gesture listener does not keep the
	 * fragment alive; dispose clears that reference and disposes ptzListener if one was set.
	 */
	private static class TapListener extends GenericGestureListener implements Disposable
	{
		PTZListener ptzListener;
		WeakReference<PirImageDialog> dialogRef;

		TapListener( @NonNull PirImageDialog dialog)
		{
			super( dialog.getContext());
			dialogRef = new WeakReference<>(dialog);
		}

		@Override
		public void dispose()
		{
			if (ptzListener != null)
			{
				ptzListener.dispose();
				ptzListener = null;
			}

			if (dialogRef != null)
			{
				dialogRef.clear();
				dialogRef = null;
			}
		}

		@Override
		protected void finalize() throws Throwable
		{
			// Disposes again during finalization in case dispose was never called.
			dispose();
			super.finalize();
		}

		@Override
		public void onTap( @NonNull View view)
		{
			// The overlay is toggled only while the dialog is still reachable through the weak
			// reference.
			PirImageDialog dialog = dialogRef.get();
			if (dialog != null)
			{
				if (dialog.overlayShown)
				{
					dialog.hideOverlay();
				}
				else
				{
					dialog.showOverlay();
				}
			}
		}
	}

	@SuppressLint( "InflateParams")
	@Nullable
	@Override
	public View onCreateView( @NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return layoutInflater.inflate( R.layout.dialog_pir_images, null, false);
	}

	@Override
	public void onDestroyView()
	{
		if (tapListener != null)
		{
			tapListener.dispose();
			tapListener = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated( view, savedInstanceState);

		TextView nameText = findViewById( R.id.txtName);
		if (nameText != null)
		{
			nameText.setText( name);
		}

		TextView activeText = findViewById( R.id.txtActive);
		if (activeText != null)
		{
			activeText.setText( this.activeText);
		}

		if (showDetails)
		{

			ViewGroup zoneLayout = findViewById( R.id.zoneLayout);
			if (zoneLayout != null)
			{
				zoneLayout.setVisibility( View.VISIBLE);
			}

			ViewGroup areaLayout = findViewById( R.id.areaLayout);
			if (areaLayout != null)
			{
				areaLayout.setVisibility( View.VISIBLE);
			}

			TextView zoneText = findViewById( R.id.txtZone);
			if (zoneText != null)
			{
				zoneText.setText( this.zoneText);
			}

			TextView areaText = findViewById( R.id.txtArea);
			if (areaText != null)
			{
				areaText.setText( this.areaText);
			}

			ImageButton leftImageButton = findViewById( R.id.imbLeftImage);
			if (leftImageButton != null)
			{
				leftImageButton.setOnClickListener( this);
				leftImageButton.setVisibility( View.VISIBLE);
				// The arrows are enabled only when the entry has more than one image; with a
				// single image both stay visible but disabled.
				leftImageButton.setEnabled( entry.getImages().length>1);
			}
			ImageButton rightImageButton = findViewById( R.id.imbRightImage);
			if (rightImageButton != null)
			{
				rightImageButton.setOnClickListener( this);
				rightImageButton.setVisibility( View.VISIBLE);
				rightImageButton.setEnabled( entry.getImages().length>1);
			}
		}
		ImageButton exitButton = findViewById( R.id.imbExitImageFullscreen);
		if (exitButton != null)
		{
			exitButton.setOnClickListener( this);
		}

		ImageButton downloadButton = findViewById( R.id.imbDownloadImage);
		if (downloadButton != null)
		{
			downloadButton.setOnClickListener( this);
		}

		TextView dateText = findViewById( R.id.txtDate);
		if (dateText != null)
		{
			String dateString = DateUtil.GetUnixTime( entry.getTime());
			if (!StringUtil.IsNullOrEmpty( dateString))
			{
				// Only the text before the last ':' is shown.
				dateText.setText( StringUtil.BeforeLast( dateString, ":"));
			}
		}

		overlay = findViewById( R.id.overlay);
		lastImageView = findViewById( R.id.imgLastImage);

		tapListener = new TapListener(this);
		// The tap listener goes on the image view, so taps on the picture toggle the overlay that
		// holds the controls.
		lastImageView.setOnTouchListener( tapListener);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The image is loaded in onStart rather than onViewCreated, so it is reloaded each time
		// the fragment starts, at the remembered index.
		showImage( imageIndex);
	}

	private void showImage( int index)
	{
		// The loader is fetched from ProfilesManager on each call; if it, the entry or the image
		// view is missing, nothing is displayed.
		ImageLoader imgLoader = ProfilesManager.GetImageLoader();
		if (entry != null && imgLoader != null && lastImageView != null)
		{
			// there must be images available
			if (entry.getImages().length > 0)
			{
				EventImage image = entry.getImages()[index];
				// The image's file path is turned into a URI by the loader's profile and displayed
				// in lastImageView.
				imgLoader.displayImage( imgLoader.getProfile().buildUri4IP( image.getFilePath()), lastImageView, false);
			}
		}
	}

	@Override
	public boolean onBackKeyPressed()
	{
		// The back key is consumed and closes the dialog only while the fragment is attached;
		// otherwise it returns false and lets others handle it.
		if (isAdded())
		{
			dismiss();
			return true;
		}
		return false;
	}

	private void hideOverlay()
	{
		overlay.setVisibility( View.GONE);
		overlayShown = false;
	}

	private void showOverlay()
	{
		overlay.setVisibility( View.VISIBLE);
		overlayShown = true;
	}

	public void setScreenshotClickListener( @Nullable OnScreenshotClickListener screenshotClickListener)
	{
		this.screenshotListener = screenshotClickListener;
	}

	@Override
	public void onClick( View clickedView)
	{
		if (clickedView.getId() == R.id.imbLeftImage)
		{
			if (entry != null)
			{
				// Stepping wraps around: with 3 images, going left from index 0 gives -1, which
				// becomes 2.
				imageIndex--;
				if (imageIndex < 0)
				{
					imageIndex = entry.getImages().length - 1;
				}
				showImage( imageIndex);
			}
		}
		else if (clickedView.getId() == R.id.imbRightImage)
		{
			if (entry != null)
			{
				imageIndex++;
				// Going right from index 2 of 3 gives 3, which wraps back to 0.
				if (imageIndex >= entry.getImages().length)
				{
					imageIndex = 0;
				}
				showImage( imageIndex);
			}
		}
		else if (clickedView.getId() == R.id.imbExitImageFullscreen)
		{
			dismiss();
		}
		else if (clickedView.getId() == R.id.imbDownloadImage)
		{
			// With several images, a bitmap is fetched for each one in order. A slot stays null
			// when no loader is available. The whole array goes to onDownloadBitmapSeries.
			if (entry.getImages().length > 1)
			{
				Bitmap[] images = new Bitmap[entry.getImages().length];
				for (int i = 0; i < entry.getImages().length; i++)
				{
					EventImage image = entry.getImages()[i];
					ImageLoader imageLoader = ProfilesManager.GetImageLoader();
					if (imageLoader != null)
					{
						images[i] = imageLoader.getImage( imageLoader.getProfile().buildUri4IP( image.getFilePath()), false);

					}
				}

				if (screenshotListener != null)
				{
					screenshotListener.onDownloadBitmapSeries( images);
				}

			}
			else
			{

				// With one image, the bitmap comes from the image view's tag. The tag may hold a
				// Bitmap, or a String that is reloaded through the loader; otherwise null is
				// passed on.
				Object obj = lastImageView.getTag();
				if (obj != null)
				{
					if (screenshotListener!=null)
					{
						ImageLoader imageLoader = ProfilesManager.GetImageLoader();

						Bitmap bmp = null;
						if (obj instanceof android.graphics.Bitmap)
						{
							bmp = (Bitmap)obj;
						}
						else if (obj instanceof String)
						{
							if (imageLoader != null)
							{
								bmp = imageLoader.getImage( obj.toString(), false);
							}
						}
						screenshotListener.onBitmapScreenshot( bmp);
					}
				}
			}
		}
	}
}
