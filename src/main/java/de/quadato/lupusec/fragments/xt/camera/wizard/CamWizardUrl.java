/*
 * Wizard page where the camera's URL is typed in. On Next, validate trims the text and accepts it
 * only as an http or https URI; it then stores it with setUrl and clears the error text. Once an
 * error is shown, every edit runs validate again, so the message clears as soon as the input
 * becomes valid. The clearing runnable and the text listener are released in onDestroyView and
 * created again with the next view.
 */
package de.quadato.lupusec.fragments.xt.camera.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.common.views.textbox.weak.WeakOnTextChangedListener;
import de.quadato.lupusec.R;

public class CamWizardUrl extends CamWizardPage {
	
	public TextBox urlBox;
	public CustomTextView errorText;
	
	public ClearRunnable clearErrorRunnable;
	public UriTextChangedListener uriChangedListener;
    
	public CamWizardUrl() {
		super();
	
	}
	
	@Override
	@NonNull
	public String getTitle() {
		return Strings.Get(R.string.camwiz_set_url_title);
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.camera_url_screen, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (clearErrorRunnable != null) {
			clearErrorRunnable.dispose();
			clearErrorRunnable = null;
		}

		if (uriChangedListener != null) {
			uriChangedListener.dispose();
			uriChangedListener = null;
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initHeader((ViewGroup) findViewById(R.id.headerLayout), R.string.cam_wiz_uri_header, R.string.cam_wiz_userdata_header_text);
		initNavigation((ViewGroup) findViewById(R.id.naviLayout));

		errorText = (CustomTextView) findViewById(R.id.txtError);
		urlBox = (TextBox) findViewById(R.id.txbUrl);

		String url = getUrl();
		
		// The listener is attached only when both the URL box and the error text exist, because it
		// reads the error text on every change.
		if (urlBox != null && errorText != null) {
			
			if (!StringUtil.IsNullOrEmpty(url)) {
				urlBox.setText(url);
			}
			
			uriChangedListener = new UriTextChangedListener(this);
			urlBox.setOnTextChangedListener(uriChangedListener);
		}

		// Created even when errorText is missing; validate runs it after every successful check.
		clearErrorRunnable = new ClearRunnable(errorText);

	}
	
	@Override
	public boolean validate() {
		
		if (urlBox != null) {
			// Trimmed first, so surrounding spaces neither fail the check nor end up in the stored
			// URL.
			String value = urlBox.getText().toString().trim();
			
			if (!StringUtil.IsNullOrWhitespace(value) && NetworkUtil.IsValidUri(value, "http", "https")) {
				setUrl(value);
				clearErrorRunnable.run();
				return true;
			}
		}
		return false;
	}
	
	public static CamWizardUrl newInstance() {
		return new CamWizardUrl();
	}
	
	/**
	 * Empties the error text view it was created with.
	 */
	public static class ClearRunnable extends WeakRunnable<CustomTextView> {

		public ClearRunnable(CustomTextView object) {
			super(object);
		}

		@Override
		public void run(@NonNull CustomTextView object) {
			object.setText("");
		}
		
	}
	
	public static class UriTextChangedListener extends WeakOnTextChangedListener<CamWizardUrl> {
		
		public UriTextChangedListener(CamWizardUrl listener) {
			super(listener);
		}

		// re-validates only while an error message is shown
		@Override
		@Nullable
		public String onTextChanged(@NonNull TextBox textBox, @NonNull String preValue,
				@Nullable CamWizardUrl other) {

			// While the error text is empty, typing triggers no validation; the return value is
			// null in every case.
			if (other != null && other.errorText != null) {
				String text = other.errorText.getText().toString().trim();
				if (text.length() > 0) {
					other.validate();
				}
			}

			return null;
		}
		
	}
}
