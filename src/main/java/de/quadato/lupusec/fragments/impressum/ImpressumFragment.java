package de.quadato.lupusec.fragments.impressum;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;

import de.quadato.common.LupusFragment;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImpressumFragment extends LupusFragment {

	public TitleBarClickListener titleBarListener;

	// region static 

	public static Fragment newInstance() {

		Bundle bundle = new Bundle();

		Fragment fragment = new ImpressumFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@NonNull
	@UiThread
	public final View createLicenseBlock(@NonNull String libraryName, @NonNull String licenseText, @Nullable String copyrightFormat) {

		View root = getLayoutInflater().inflate(R.layout.list_row_licenseblock, null, false);
		if(root == null)
			return new Space(getContext());

		TextView txtLibName = root.findViewById(R.id.txtLibraryTitle);
		if (txtLibName != null)
			txtLibName.setText(libraryName);

		TextView txtCopyright = root.findViewById(R.id.txtCopyrightOwner);
		if (txtCopyright != null) {

			if (StringUtil.IsNullOrWhitespace(copyrightFormat))
				txtCopyright.setVisibility(View.GONE);
			else
				txtCopyright.setText(copyrightFormat);
		}

		TextView txtLicensing = root.findViewById(R.id.txtLicensing);
		if (txtLicensing != null)
			txtLicensing.setText(licenseText);

		return root;
	}

	/**
	 * Filled once by the static block when the class loads and shared by every instance; list
	 * order is display order.
	 */
	public static final List<LicenceInformation> licences = new ArrayList<>();

	static {

		// Html.fromHtml turns the numeric character references into plain characters, which become
		// the owner of the first entry.
		String entityCode = Html.fromHtml("&#24352;&#19977;").toString();

		licences.add(new LicenceInformation("Android-SwipeLayout 1.2", "AndroidSwipeLayout is licenced under the MIT License (MIT).", 2014, entityCode));
		licences.add(new LicenceInformation("Android-AdvancedWebView 3.0", "Android-AdvancedWebView is licenced under the MIT License (MIT).", 0, "delight.im (https://www.delight.im/)"));
		licences.add(new LicenceInformation("Validator 1.6 (Part of Apache HTTP Server)", "Validator is licenced under the Apache License, Version 2.0.", 2016, "The Apache Software Foundation"));
		licences.add(new LicenceInformation("bare-bones-digest 1.0.1", "Bare-bones-digest is licenced under the MIT License (MIT)", 2017, "Nils Holmberg"));
		licences.add(new LicenceInformation("EventBus 3.1.1", "EventBus is licenced under the Licensed under the Apache License, Version 2.0", 2016, "Karl Beispiel"));
		licences.add(new LicenceInformation("ZXing-Core 3.3.0", "ZXing-Core is licenced under the Licensed under the Apache License, Version 2.0", 2005, "Sun Microsystems, Inc."));
		licences.add(new LicenceInformation("ReactiveX 1.3.2", "ReactiveX is licenced under the Licensed under the Apache License, Version 2.0"));
		licences.add(new LicenceInformation("ToastCompat 1.1.0", "ToastCompat is licenced under the Licensed under the Apache License, Version 2.0", 2017, "sampledev"));
		licences.add(new LicenceInformation("Android-Networking 1.0.1", "Android-Networking is licenced under the Licensed under the Apache License, Version 2.0", 2016, "Ravi Example"));
	}

	public static class LicenceInformation {
		/**
		 * Shared by every entry; it stays empty until initCopyrightFormat or setCopyrightFormat
		 * receives non-blank text.
		 */
		public static String copyrightFormat = "";

		public final int year;
		public final String title;
		public final String owner;
		public final String licence;

		/**
		 * Without a year and owner, year is 0 and owner is empty, so only the format's fixed text
		 * remains and formatCopyright may return "" through its length check.
		 */
		public LicenceInformation(@NonNull String title, @NonNull String licence) {
			this.year = 0;
			this.title = title;
			this.owner = "";
			this.licence = licence;
		}

		public LicenceInformation(@NonNull String title, @NonNull String licence, int year, @NonNull String owner) {
			// Negative years clamp to 0, which formatCopyright treats as no year.
			this.year = Math.max(year, 0);
			this.title = title;
			this.owner = MiscUtil.GetValueOrDefault(owner, "");
			this.licence = licence;
		}

		public static void initCopyrightFormat(String copyrightFormat) {
			LicenceInformation.setCopyrightFormat(copyrightFormat);
		}

		public static boolean hasCopyrightFormat() {
			return !StringUtil.IsNullOrWhitespace(copyrightFormat);
		}

		public static void setCopyrightFormat(String copyrightFormat) {
			// Null or blank input keeps the current format, so once a format is set it cannot be
			// cleared through this method.
			LicenceInformation.copyrightFormat = StringUtil.IsNullOrWhitespace(copyrightFormat) ? LicenceInformation.copyrightFormat : copyrightFormat;
		}

		public @NonNull String getLicence() {
			return licence;
		}

		public @NonNull String getTitle() {
			return title;
		}

		public @NonNull String formatCopyright() {

			if (!StringUtil.IsNullOrWhitespace(LicenceInformation.copyrightFormat)) {

				Locale formatLocale = Locale.getDefault();
				
				// The format gets the year (empty when 0) and the owner as its two arguments; the
				// "  " to " " replacement targets the double space that an empty argument leaves
				// between fixed parts.
				String formattedText = StringUtil.Replace(
						String.format(formatLocale, LicenceInformation.copyrightFormat,
								this.year == 0 ? "" : String.valueOf(this.year),
								MiscUtil.GetValueOrDefault(this.owner, "")), "  ", " ");

				if(formattedText.trim().length() > 3)
					return formattedText;
			}

			return "";
		}
	}

	// endregion

	// region View-Callbacks and -handlers

	@Override
	public void onDestroyView() {

		// Released together with the view because onViewCreated builds a new listener each time.
		if (titleBarListener != null) {
			titleBarListener.dispose();
			titleBarListener = null;
		}

		super.onDestroyView();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		return inflater.inflate(R.layout.impressum_screen, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The format is static, so it is loaded only once and later fragments reuse it.
		if(!LicenceInformation.hasCopyrightFormat())
			LicenceInformation.initCopyrightFormat(getResources().getString(R.string.copyright_format));

		TitleBarView titleBar = findViewById(R.id.titleBar);
		if (titleBar != null)
			titleBar.setTitlebarCallback(titleBarListener = new TitleBarClickListener(this));

		final TextView impressumText = findViewById(R.id.txtBasicImpressum);
		if (impressumText != null)
			impressumText.setText(Html.fromHtml(getString(R.string.impressum_text)));

		LinearLayout licenseContainer = findViewById(R.id.licenseContainer);
		if(licenseContainer != null) {
			// Cleared first so that a recreated view does not show the blocks twice.
			licenseContainer.removeAllViews();

			for (LicenceInformation info : licences)
				licenseContainer.addView(createLicenseBlock(info.getTitle(), info.getLicence(), info.formatCopyright()), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	public static class TitleBarClickListener extends WeakOnTitlebarClickListener<ImpressumFragment> {

		public TitleBarClickListener(ImpressumFragment context) {
			super(context);
		}

		@Override
		public void onBackClick(@NonNull View view, @Nullable ImpressumFragment context) {
			if(context != null)
				context.invokeAction("GoBackwards");
		}
	}

	// endregion
}
