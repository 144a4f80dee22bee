package de.quadato.common.types.webclient;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import de.quadato.common.LupusFragment;
import de.quadato.common.ModuleLoader;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.CollectionsUtil;

import java.util.ArrayList;
import java.util.List;

public class GenericWebViewClient<T extends LupusFragment> extends CustomIPWebViewClient<T> {

	/**
	 * TAG for {@link GenericWebViewClient}
	 */
	public static final String TAG = GenericWebViewClient.class.getSimpleName();

	/**
	 * The default entries added to the exclude and white lists
	 */
	public static List<String> Default = CollectionsUtil.GetReadOnlyList(new String[] {
			"doubleclick.net",
			"yourtube",
			"vendor-site.example",
			"adition.com",
			"fonts.net",
			"google",
			"criteo",
			"utt.pm",
			"facebook",
			"www.vendor-site.example",
			"aditon.com",
			"fonts.net",
			"google",
			"criteo",
			"gstatic"
	});

	/**
	 * Initializes a new instance of {@link GenericWebViewClient}
	 * @param parent The parent
	 */
	public GenericWebViewClient(T parent) {
		super(parent, new UserProfile());
		setFilterNonLocalRequests(false);
	}

	/**
	 * Initializes a new instance of {@link GenericWebViewClient}
	 * @param parent The parent
	 * @param bypassCache <code>true</code> if the cache should be bypassed; else <code>false</code>
	 */
	public GenericWebViewClient(T parent, boolean bypassCache) {
		super(parent, new UserProfile(), bypassCache);
		setFilterNonLocalRequests(false);
	}

	/**
	 * Filters the request through, when the excludeList is set
	 * @param view The current {@link WebView}
	 * @param url The url
	 * @return <code>null</code> if the url is excluded; else the response of the base implementation
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if(isExcluded(url)) {
			return null;
		}
		return super.shouldInterceptRequest(view, url);
	}

	/**
	 * Locks the site to certain whitelisted hosts
	 * @param site The site to whitelist
	 */
	public void lockToSite(String site) {
		LockToSite(this, site);
	}

	/**
	 * Locks the site to certain whitelisted hosts
	 * @param client The client
	 * @param site The site to whitelist
	 */
	public static void LockToSite(CustomWebViewClient<?> client, String site) {
		if(client != null) {
			String manualLink = ModuleLoader.GetManualLink(client.getProfile().getDeviceType());
			List<String> list = new ArrayList<>(Default);
			list.add(site);
			if(manualLink != null) {
				list.add(manualLink);
			}
			client.setExcludeList(CollectionsUtil.Distinct(CollectionsUtil.Concat(client.getExcludeList(), CollectionsUtil.GetList(list))));
			client.setWhiteList(CollectionsUtil.Distinct(CollectionsUtil.Concat(client.getWhiteList(), CollectionsUtil.GetList(list))));
			client.setLocalHost(site);
			client.setFilterNonLocalRequests(true);
		}
	}

	/**
	 * Sets the exclude list
	 * @param list The list
	 */
	@Override
	public void setExcludeList(List<String> list) {
		super.setExcludeList(list);
	}

	/**
	 * Sets the ignore list
	 * @param list The list
	 */
	@Override
	public void setIgnoreList(List<String> list) {
		super.setIgnoreList(list);
	}

	/**
	 * Sets the white list
	 * @param list The list
	 */
	@Override
	public void setWhiteList(List<String> list) {
		super.setWhiteList(list);
	}
}
