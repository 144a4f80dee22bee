package de.quadato.common.core.json;

import java.net.MalformedURLException;
import java.net.URL;

public class RedirectArgs {

	public boolean relative;
	public boolean redirect;
	public String originalUri;
	public String relativeUri;
	public String absoluteUri;
	public int httpResultCode;

    /**
     * Null returns false without touching the redirect flag. A malformed URL clears redirect and
     * keeps the previous absoluteUri.
     */
    public boolean setAbsoluteUri(String absoluteUri) {
        // no need to catch null uris
        if(absoluteUri == null)
            return false;

        try {
            // check if uri is valid absolute uri
            new URL(absoluteUri);
            this.absoluteUri = absoluteUri;
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.setRedirect(false);
        }
        return false;
    }

    /**
     * Enabling validates the stored absoluteUri, so call setAbsoluteUri first. If that fails,
     * redirect keeps its old value and false is returned. Disabling always succeeds.
     */
    public boolean setRedirect(boolean redirect) {
	    if(redirect) {
	        // try to create absolute url (check if absoluteUri is valid uri)
	        try {
	            // check if uri is valid absolute uri
	            new URL(absoluteUri);
                this.redirect = true;
                return true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return false;
        }
        this.redirect = false;
	    return true;
    }

    // getters
    public String getAbsoluteUri() {
        return this.absoluteUri;
    }
    public int getHttpResultCode() {
        return this.httpResultCode;
    }
    public String getOriginalUri() {
        return this.originalUri;
    }
    public boolean getRedirect() {
        return this.redirect;
    }
    public String getRelativeUri() {
        return this.relativeUri;
    }
    public boolean isRelative() {
        return this.relative;
    }
}// end of class RedirectArgs
