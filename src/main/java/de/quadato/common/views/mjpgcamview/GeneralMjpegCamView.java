/*
 * Camera view that keeps every MjpegCamView behavior but reports that PTZ tours are not supported.
 */
package de.quadato.common.views.mjpgcamview;

import android.content.Context;
import android.util.AttributeSet;

public class GeneralMjpegCamView extends MjpegCamView {

	/**
	 * Passes the preview flag straight through to the parent constructor.
	 */
	public GeneralMjpegCamView(Context context, boolean preview) {
		super(context,preview);
	}

	public GeneralMjpegCamView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GeneralMjpegCamView(Context context) {
		super(context);
	}

	@Override
	public boolean canPTZTour() {
		return false;
	}

}
