/*
 * Runs one HTTP request on an AsyncTask background thread and returns the body only when it has
 * the shape of a JSON object. doInBackground can take Basic credentials from the URL's user info.
 * It then opens the connection through openConnection, which sets headers, caching and timeouts,
 * reads the body, decodes it with the charset from Content-Type and checks its shape. The
 * connection is kept in a field so onCancelled can disconnect it. responseCode stays -1 until a
 * response arrives.
 */
package de.quadato.common.types;

import android.os.AsyncTask;
import android.util.Base64;

import de.quadato.common.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebRequestTask extends AsyncTask<Void, Void, String> {

    public static final String CLASS_NAME = WebRequestTask.class.getSimpleName();

    public String password;
    public int responseCode;
    public String url;
    public String username;
    public boolean useBasicAuthorization;
    public HttpURLConnection connection;

    public WebRequestTask(String theURL) {
        this();
        this.setUrl(theURL);
    }

    public WebRequestTask(String theURL, boolean useBasicAuth) {
        this();
        this.setUrl(theURL);
        this.setUseBasicAuthorization(useBasicAuth);
    }

    public WebRequestTask() {
        connection = null;
        responseCode = -1;
    }

    @Override
    public String doInBackground(Void... params) {
        // Empty until a body is decoded; an empty result ends as null below.
        String result = "";
        try {
            URL requestURL = new URL(getUrl());
            String urlAuth = requestURL.getUserInfo();
            if (urlAuth == null) {
                if (username != null && password != null) {
                    // Rebuilds the URL from protocol, host, port, path and query only. A missing port
                    // (-1) becomes the protocol default, e.g. 443 for https.
                    requestURL = new URL(requestURL.getProtocol(), requestURL.getHost(), requestURL.getPort() == -1 ? requestURL.getDefaultPort() : requestURL.getPort(), requestURL.getFile());
                }
            } else if (useBasicAuthorization) {
                // The limit of 2 keeps colons inside the password, e.g. the user info user:pa:ss
                // gives username user and password pa:ss.
                String[] strarray = requestURL.getUserInfo().split(":", 2);
                this.username = strarray[0];
                this.password = strarray[1];
            }
            // openConnection returns null on any failure; in that case nothing is read and the
            // method returns null.
            this.connection = openConnection(requestURL);
            if (this.connection != null) {
                this.responseCode = this.connection.getResponseCode();
                ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
                InputStream stream = this.connection.getInputStream();
                byte[] readData = new byte[4096];
                // Reads 4096-byte chunks until end of stream (-1) or cancellation; either way
                // control falls through to the decode step and then breaks out of the loop.
                while (true) {
                    int i = stream.read(readData);
                    if (-1 != i) {
                        baoStream.write(readData, 0, i);
                        if (!isCancelled()) {
                            continue;
                        }
                    }
                    String encoding = "UTF-8";
                    // A cancelled task skips decoding, so result stays empty and null is returned.
                    if (!isCancelled()) {
                        String charset = new String();
                        if (this.connection != null && this.connection.getContentType() != null) {
                            String[] contentTypeParts;
                            // Scans each ;-separated Content-Type part, e.g. application/json;
                            // charset=ISO-8859-1 yields ISO-8859-1; the last charset= part wins,
                            // and without one UTF-8 is kept.
                            int partCount = (contentTypeParts = this.connection.getContentType().split(";")).length;
                            for (int j = 0; j < partCount; ++j) {
                                String part = contentTypeParts[j].trim();
                                if (part.toLowerCase().startsWith("charset=")) {
                                    charset = part.substring("charset=".length());
                                }
                            }
                        }
                        if (!"".equals(charset)) {
                            encoding = charset;
                        }
                        result = new String(baoStream.toByteArray(), encoding);
                        // "\n" and "\r" are removed, so a trailing line break after "}" does not fail the
                        // endsWith checks below.
                        result = result.replace("\n", "").replace("\r", "");
                    }
                    break;
                }
            }
        } catch (Throwable throwable) {
            // Any failure, such as a malformed URL or an unsupported charset name, is only printed
            // and leaves result empty.
            throwable.printStackTrace();
        } finally {
            // Runs even after a failure; errors while closing, such as getInputStream throwing for
            // an error status, are only printed.
            if (this.connection != null) {
                try {
                    InputStream inputStream = this.connection.getInputStream();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    this.connection.disconnect();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        if (!isCancelled() && result != null && result.length() > 0) {
            if (result.startsWith("{") && result.endsWith("}")) {
                return result;
            }
            if (result.startsWith("/*-secure-") && result.endsWith("*/")) {
                int start = result.indexOf("{");
                int end = result.lastIndexOf("}") + 1;
                String newResult = start >= 0 && end > start ? result.substring(start, end) : "";
                if (newResult.length() > 0) {
                    return newResult;
                }
            }
        }
        return null;
    }

    public final HttpURLConnection openConnection(URL url) throws IOException {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", NetworkUtil.GetKeepAlive() ? "keep-alive" : "close");
            // If either credential is missing or empty, getBasicAuthCredentials returns an empty
            // string and the header is just Basic followed by a space.
            if (this.useBasicAuthorization) {
                String base64EncodedCredentials = "Basic " + this.getBasicAuthCredentials();
                connection.setRequestProperty("Authorization", base64EncodedCredentials);
            }
            // Caching is off, so each run fetches the resource again instead of reusing a stored
            // response.
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setConnectTimeout(NetworkUtil.GetHttpConnectionTimeout());
            connection.setReadTimeout(NetworkUtil.GetHttpReadTimeout());
            return connection;
        } catch (Throwable th) {
            // Any failure, including a URL whose connection is not an HttpURLConnection, gives
            // null instead of an exception.
            th.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPostExecute(String resultContent) {
    }

    @Override
    public void onCancelled(String resultContent) {
        // Releases the connection that doInBackground may still be reading from when the task is
        // cancelled.
        if (this.connection != null) {
            this.connection.disconnect();
        }
    }

    public final String getBasicAuthCredentials() {
        // Encodes user:password as Base64 without line breaks, using the platform default charset,
        // e.g. user a and password b give YTpi.
        return username != null && password != null && !username.isEmpty() && !password.isEmpty() ? Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP) : "";
    }

    public String getPassword() {
        return this.password;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public String getUrl() {
        return this.url;
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isUseBasicAuthorization() {
        return this.useBasicAuthorization;
    }

    public void setPassword(String _password) {
        this.password = _password;
    }

    public void setUrl(String _url) {
        this.url = _url;
    }

    public void setUseBasicAuthorization(boolean _useBasicAuthorization) {
        this.useBasicAuthorization = _useBasicAuthorization;
    }

    public void setUsername(String _username) {
        this.username = _username;
    }
}
