/*
 * Serves as the base for a JavaScript bridge that relays a web page's requests to a device over
 * XMPP and sends the answers back to the page. post and upload/download block and return a JSON
 * answer string. postAsync, uploadAsync and downloadAsync return at once and later call the page's
 * Panel.loadFileResolve with the caller's callback id, through executeCallback. executeCallback
 * posts the script to the Handler of the web view found by WebViewLookup. Static helpers turn JSON
 * into URL-encoded query strings and back, and rebuild page URLs against a profile after
 * refreshing its token. Files picked for upload are kept by UploadHelper, keyed by this holder,
 * and looked up by name through getFileUri.
 */
package de.quadato.lupusec.fragments.xt.website;

import android.os.Handler;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.p2p.FileDownload;
import de.quadato.common.p2p.FileTransfer;
import de.quadato.common.p2p.FileTransferCallback;
import de.quadato.common.p2p.FileTransferManager;
import de.quadato.common.p2p.FileUpload;
import de.quadato.common.p2p.xmpp.AsyncRequestCallback;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.types.web.Uri;
import de.quadato.common.types.webclient.Jsi;
import de.quadato.common.types.webclient.UploadHolder;
import de.quadato.common.types.webclient.UploadHelper;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.common.views.webview.WebViewHolder;
import de.quadato.lupusec.WebViewLookup;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSI4P2PBase implements
        UploadHolder,
        WebViewHolder,
        Jsi {

    /**
     * Answers handed to the page use a result of 1 for success or 0 for failure, plus a message
     * placeholder. DEFAULT_ERROR is the answer whenever a transfer or request produced none.
     */
    public static final String OK = "{\n \"result\" : 1,\n \"message\" : \"{WEB_MSG_SUBMIT_SUCCESS}\"\n}";
    public static final String CUSTOM_ERROR = "{\n \"result\" : 0,\n \"message\" : \"%s\"\n }";
    public static final String DEFAULT_ERROR = "{\n \"result\" : 0,\n \"message\" : \"{WEB_ERR_OPERATION_ERR}\"\n }";
    /**
     * Used by getCallbackParameter to wrap a plain-text message into the same result/message
     * shape.
     */
    private static final String MSG_FORMAT = "{\n \"result\" : %d,\n \"message\" : \"%s\"\n }";

    @NonNull
    public static String GetParameterString(JSONObject data) {
        return GetParameterString(data, null);
    }

    @Nullable
    public static JSONObject GetJSONObject(String data) {
        if (data == null || "null".equals(data))
            return null;
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            final JSONObject ret = new JSONObject();
            for (String current : StringUtil.Split(data, "&", true)) {
                try {
                    if (current.contains("=")) {
                        String key = StringUtil.BeforeFirst(current, "=");
                        String value = URLDecoder.decode(StringUtil.AfterFirst(current, "="));
                        try {
                            ret.put(key, Double.parseDouble(value));
                            continue;
                        } catch (NumberFormatException ignored) {
                        }
                        try {
                            ret.put(key, Long.parseLong(value));
                        } catch (NumberFormatException ex) {
                            ret.put(key, value);
                        }
                    }
                } catch (JSONException x) {
                    throw new RuntimeException(x);
                }
            }
            return ret;
        }
    }

    @NonNull
    public static String GetParameterString(JSONObject data, @Nullable String pwd) {
        if (data == null)
            return "";
        List<String> classAttrs = new ArrayList<>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                classAttrs.add(key + '=' + URLEncoder.encode(String.valueOf(data.get(key)), "UTF-8"));
                if ("pwd".equals(key) && StringUtil.IsNotBlank(pwd)) {
                    classAttrs.add("pwd=" + URLEncoder.encode(pwd, "UTF-8"));
                }
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String ret = StringUtil.Join("&", classAttrs.toArray(new String[0]));
        if (!ret.contains("pwd=") && StringUtil.IsNotBlank(pwd)) {
            try {
                ret += "&pwd=" + URLEncoder.encode(pwd, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @NonNull
    public static String VerifyUrl(Profile profile, String url) {
        if (profile == null) {
            throw new IllegalArgumentException("profile is null");
        }
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        if (!Uri.IsValid(url)) {
            throw new IllegalArgumentException("url isn't a valid uri");
        }
        if (profile.isP2P()) {
            if (XMPPAdapter.ShouldRefreshToken()) {
                String token = MiscUtil.RetrieveToken(profile);
                if (token != null)
                    XMPPAdapter.SetToken(token);
            }
        } else if (JSONAdapter.ShouldRefreshToken()) {
            String token = MiscUtil.RetrieveToken(profile);
            if (token != null)
                JSONAdapter.SetToken(token);
        }
        try {
            Uri parsedUri = Uri.Parse(url);
            String verifiedUrl = UserProfile.Clone(profile).buildUri(parsedUri.getPathAndQuery());
            if (!StringUtil.Equals(url, verifiedUrl, true))
                return verifiedUrl;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    @AnyThread
    private boolean executeJs(String javascript) {
        CustomWebView webView = getWebView();
        if (webView != null) {
            Handler h = webView.getHandler();
            if (h != null) {
                return h.post(new SelfDisposingWeakRunnable<CustomWebView>(webView) {
                    @Override
                    public void run(@NonNull CustomWebView object) {
                        object.executeJS(javascript);
                    }
                });
            }
        }
        return false;
    }

    @NonNull
    private String getCallbackParameter(boolean success, @Nullable String message) {
        if (message != null) {
            try {
                JSONObject json = new JSONObject(message);
                return JSONObject.quote(json.toString());
            } catch (JSONException e) {
                try {
                    message = String.format(Locale.ROOT, MSG_FORMAT, success ? 1 : 0, message);
                    JSONObject json = new JSONObject(message);
                    return JSONObject.quote(json.toString());
                } catch (JSONException e3) {
                    // fall back to the default result below
                }
            }
        }
        return success ? OK : DEFAULT_ERROR;
    }

    @NonNull
    public String download(String fileName, String directory, FileTransferCallback callback) {
        if (fileName == null) {
            throw new IllegalArgumentException("action is null");
        }
        @NonNull FileDownload download = new FileDownload(fileName, directory, callback);
        String ret = FileTransferManager.Await(download);
        return ret == null ? DEFAULT_ERROR : ret;
    }

    @NonNull
    public FileDownload downloadAsync(String fileName, String directory, FileTransferCallback callback, String callbackId) {
        if (fileName == null) {
            throw new IllegalArgumentException("action is null");
        }
        @NonNull FileDownload download = new FileDownload(fileName, directory, callback);
        FileTransferManager.Start(download);
        Async.Start(() -> {
            String ret = FileTransferManager.Await(download);
            executeCallback(callbackId, download.getState() == FileTransfer.State.Finished, ret);
        });
        return download;
    }

    @AnyThread
    public void executeCallback(String callbackId, boolean success, String callbackParameter) {
        final String javascript = String.format("Panel.loadFileResolve(\"%s\", %s);", callbackId, getCallbackParameter(success, callbackParameter));
        if (executeJs(javascript)) {
            new StringBuilder().append("Successfully executed javascript:\n\n").append(javascript);
        } else {
            new StringBuilder().append("Failed to execute javascript:\n\n").append(javascript);
        }
    }

    public android.net.Uri getFileUri(JSONObject data) {
        // Reads "filename" and looks up the upload stored under that name. The key is removed only
        // when a file was found, so the rest of the object can be sent as parameters. A missing
        // key gives null.
        if (data == null)
            return null;
        try {
            String fileName = data.getString("filename");
            android.net.Uri ret = getFileUri(fileName);
            if (ret != null)
                data.remove("filename");
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    @NonNull
    public String post(XmppProfile profile, String action, @Nullable String parameters) {
        if (profile == null) {
            throw new IllegalArgumentException("profile is null");
        }
        if (action == null) {
            throw new IllegalArgumentException("action is null");
        }
        JSONObject jsonRequest = new JSONObject();
        try {
            action = StringUtil.TrimStart(action, '/', '\r', '\n', ' ', '\t');
            jsonRequest.put("action", action);
            jsonRequest.putOpt("token", XMPPAdapter.VerifyToken());
            if (!StringUtil.IsNullOrWhitespace(parameters)) {
                try {
                    JSONObject json = new JSONObject(parameters);
                    parameters = GetParameterString(json);
                } catch (JSONException e) {
                    // not a JSON object, send the raw parameters
                }
                jsonRequest.putOpt("post-data", parameters);
            }
            String ret = XMPPAdapter.Send(profile, jsonRequest, true, 15000);
            new StringBuilder().append("POST-RESULT:\n").append(ret);
            return MiscUtil.GetValueOrDefault(ret, DEFAULT_ERROR);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Failures here are printed. If sending fails or throws, the page receives a failed callback
     * from this method.
     */
    public void postAsync(XmppProfile profile, String action, @Nullable String parameters, String callbackId) {
        if (profile == null) {
            throw new IllegalArgumentException("profile is null");
        }
        if (action == null) {
            throw new IllegalArgumentException("action is null");
        }
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("action", StringUtil.TrimStart(action, '/', '\r', '\n', ' ', '\t'));
            jsonRequest.putOpt("token", XMPPAdapter.VerifyToken());
            if (!StringUtil.IsNullOrWhitespace(parameters)) {
                try {
                    JSONObject json = new JSONObject(parameters);
                    parameters = GetParameterString(json);
                } catch (JSONException e) {
                    // not a JSON object, send the raw parameters
                }
                jsonRequest.putOpt("post-data", parameters);
            }
            // The answer arrives later on PostAsyncRequestCallback, which carries the callback id.
            // When SendAsync reports false, the page gets a failed callback right away.
            if (XMPPAdapter.SendAsync(profile, jsonRequest, true, XMPPAdapter.DEFAULT_TIMEOUT, new PostAsyncRequestCallback(this, callbackId)))
                new StringBuilder().append("postAsync sent: ").append(action);
            else {
                new StringBuilder().append("postAsync failed to send: ").append(action);
                executeCallback(callbackId, false, DEFAULT_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            executeCallback(callbackId, false, DEFAULT_ERROR);
        }
    }

    @NonNull
    public String upload(String action, String fileName, android.net.Uri fileUri, FileTransferCallback callback) {
        if (action == null) {
            throw new IllegalArgumentException("action is null");
        }
        if (fileUri == null) {
            throw new IllegalArgumentException("fileUri");
        }
        FileUpload upload = new FileUpload(action, fileName, fileUri, callback);
        String ret = FileTransferManager.Await(upload);
        return ret == null ? DEFAULT_ERROR : ret;
    }

    @NonNull
    public FileUpload uploadAsync(String action, String fileName, android.net.Uri fileUri, FileTransferCallback callback, String callbackId) {
        if (action == null) {
            throw new IllegalArgumentException("action is null");
        }
        if (fileUri == null) {
            throw new IllegalArgumentException("fileUri is null");
        }
        final FileUpload upload = new FileUpload(action, fileName, fileUri, callback);
        FileTransferManager.Start(upload);
        Async.Start(() -> {
            String ret = FileTransferManager.Await(upload);
            executeCallback(callbackId, upload.getState() == FileTransfer.State.Finished, ret);
        });
        return upload;
    }

    @Override
    public void addUpload(android.net.Uri uri) {
        UploadHelper.checkUri(this, uri);
    }

    @Override
    public void addUpload(File file) {
        UploadHelper.checkFile(this, file);
    }

    @Override
    public void clearUploads() {
        UploadHelper.clearUploads(this);
    }

    @Override
    public android.net.Uri getAny() {
        return UploadHelper.getUri(this);
    }

    @Override
    public android.net.Uri getFileUri(String key) {
        return UploadHelper.getUriByName(this, key);
    }

    @Override
    public CustomWebView getWebView() {
        return WebViewLookup.getWebView(this);
    }

    /**
     * Passes an XMPP answer on to the page through its owner, using the stored callback id.
     */
    public static class PostAsyncRequestCallback implements AsyncRequestCallback {
        public final String id;
        public final JSI4P2PBase owner;

        public PostAsyncRequestCallback(JSI4P2PBase owner, String id) {
            this.id = id;
            this.owner = owner;
        }

        @Override
        public void onAsyncRequestResult(@Nullable String result, @Nullable Exception ex) {
            // An exception wins over a result. When both are null, the page receives no callback
            // at all.
            if (ex != null) {
                onException(ex);
            } else if (result != null) {
                onSuccess(result);
            }
        }

        public void onException(Exception ex) {
            ex.printStackTrace();
            // The exception itself is not sent to the page; the page gets DEFAULT_ERROR.
            owner.executeCallback(id, false, DEFAULT_ERROR);
        }

        public void onSuccess(@NonNull String result) {
            owner.executeCallback(id, true, result);
        }
    }

}
