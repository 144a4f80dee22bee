/*
 * Bridges settings actions sent from a web page through a JavaScript interface to peer-to-peer
 * file uploads and downloads. post and postAsync both go through interceptPost, which matches the
 * action path against known source paths and hands the request to one handler. Upload handlers
 * need a file URI and parseable request values, and they answer with a JSON string whose result is
 * 1 or 0. The download handlers may return null instead. Every transfer started through the
 * overridden uploadAsync and downloadAsync is registered with the one shared transferCallback,
 * together with German progress and result texts chosen by addNotification. A request that no
 * handler claims goes on to the base post when it comes through post, and is logged and failed
 * when it comes through postAsync.
 */
package de.quadato.lupusec.fragments.xt.settings;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.log.Log;
import de.quadato.common.p2p.FileDownload;
import de.quadato.common.p2p.FileTransfer;
import de.quadato.common.p2p.FileTransferCallback;
import de.quadato.common.p2p.FileUpload;
import de.quadato.common.threading.Async;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.fragments.xt.website.JSI4P2PBase;

import org.json.JSONObject;

/**
 * Kept so the JavaScript-facing methods keep their names when the app is shrunk.
 */
@Keep
class JSI4P2P extends JSI4P2PBase {
    /**
     * Source paths are matched with contains against the page's action in interceptPost.
     * Destination paths are matched the same way against the transfer destination in
     * addNotification, so in both places the first matching branch wins.
     */
    private static final String DEVICE_UPDATE_DESTINATION = "action/firmwareFile";
    private static final String DEVICE_UPDATE_SOURCE = "/action/firmwarePost";
    private static final String SENSOR_SOFTWARE_DESTINATION = "/action/deviceUpgradePost";
    private static final String SENSOR_SOFTWARE_SOURCE = "/action/deviceUpgradePost";
    private static final String SENSOR_UPDATE_DESTINATION = "action/firmwareRFFile";
    private static final String SENSOR_UPDATE_SOURCE = "/action/firmwareRFPost";

    private static final String CONFIG_EXPORT_SOURCE = "action/configBackupGet";
    private static final String CONFIG_EXPORT_DESTINATION = "action/configExport";

    private static final String CONFIG_IMPORT_SOURCE = "action/configRestorePost";
    private static final String CONFIG_IMPORT_DESTINATION = "action/configImport";

    private static final String SYSLOG_EXPORT_SOURCE = "action/loggerPackGet";
    private static final String SYSLOG_EXPORT_DESTINATION = "action/syslogExport";

    /**
     * Holds what UserProfile.Clone returns for the constructor's profile. Its password is added to
     * the firmware upload parameters.
     */
    private final XmppProfile profile;
    /**
     * One callback instance is shared by every transfer this object starts and tracks.
     */
    private final TransferCallback transferCallback;

    public JSI4P2P(@Nullable Profile profile) {
        this.profile = UserProfile.Clone(profile);
        this.transferCallback = new TransferCallback();
    }

    /**
     * The fileTransferCallback argument is only checked for null here. Tracking always goes to the
     * transferCallback field.
     */
    private void addNotification(String destination, FileTransfer transfer, FileTransferCallback fileTransferCallback) {
        if (destination == null)
            throw new IllegalArgumentException("action is null");

        if (transfer == null)
            throw new IllegalArgumentException("transfer is null");

        if (fileTransferCallback == null)
            throw new IllegalArgumentException("fileTransferCallback is null");

        // These are the fallback texts for a destination that matches no branch below. The default
        // name is "FileTransfer", and %d takes the percentage.
        String name = FileTransfer.class.getSimpleName();
        String message = "%d%% abgeschlossen";
        String messageSuccess = "Operation abgeschlossen";
        String messageFailed = "Operation fehlgeschlagen";

        // Example: the destination "action/configImport" fails the syslog and export checks, then
        // matches the third branch, giving upload-style progress text.
        if (destination.contains(SYSLOG_EXPORT_DESTINATION)) {
            name = "System Log Datei herunterladen";
            message = "Download zu %d%% abgeschlossen";
            messageSuccess = "System Log Datei erfolgreich heruntergeladen";
            messageFailed = "Download fehlgeschlagen";
        } else if (destination.contains(CONFIG_EXPORT_DESTINATION)) {
            name = "Konfiguration sichern";
            message = "Download zu %d%% abgeschlossen";
            messageSuccess = "%s erfolgreich heruntergeladen";
            messageFailed = "Download fehlgeschlagen";
        } else if (destination.contains(CONFIG_IMPORT_DESTINATION)) {
            name = "Konfiguration wiederherstellen";
            message = "Upload zu %d%% abgeschlossen";
            messageSuccess = "Konfiguration erfolgreich wiederhergestellt";
            messageFailed = "Konfigurationsimport fehlgeschlagen";
        } else if (destination.contains(DEVICE_UPDATE_DESTINATION)) {
            name = "Firmware aktualisieren";
            message = "Upload zu %d%% abgeschlossen";
            messageSuccess = "Firmware erfolgreich aktualisiert";
            messageFailed = "Firmwareaktualisierung fehlgeschlagen";
        } else if (destination.contains(SENSOR_UPDATE_DESTINATION)) {
            name = "Sensoren-Firmware aktualisieren";
            message = "Upload zu %d%% abgeschlossen";
            messageSuccess = "Sensoren-Firmware erfolgreich aktualisiert";
            messageFailed = "Sensoren-Firmwareaktualisierung fehlgeschlagen";
        }

        transferCallback.trackTransfer(transfer, name, message, messageSuccess, messageFailed);
    }

    @Nullable
    private String configExport(String objValues, @Nullable String fileUri) {
        if (fileUri == null) {
            Async.Start(() -> download(CONFIG_EXPORT_DESTINATION, objValues, transferCallback));
        } else {
            downloadAsync(CONFIG_EXPORT_DESTINATION, objValues, transferCallback, fileUri);
            return "{\n" +
                    " \"result\" : 1,\n" +
                    " \"message\" : \"{WEB_MSG_SUBMIT_SUCCESS}\"\n" +
                    "}";
        }
        return null;
    }

    @NonNull
    private String configImport(String objValues, String fileUri, @Nullable String callbackId) {
        if (fileUri != null) {
            Uri uri = getFileUri(fileUri);
            if (uri != null) {
                JSONObject json = GetJSONObject(objValues);
                if (json != null) {
                    String params = GetParameterString(json);
                    this.uploadAsync(CONFIG_IMPORT_DESTINATION, params, uri, transferCallback, callbackId);
                    return "{\n" +
                            " \"result\" : 1,\n" +
                            " \"message\" : \"{WEB_MSG_SUBMIT_SUCCESS}\"\n" +
                            "}";
                }
            }
        }

        return "{\n" +
                " \"result\" : 0,\n" +
                " \"message\" : \"{WEB_ERR_OPERATION_ERR}\"\n" +
                " }";
    }

    @NonNull
    private String firmwareUpload(String objValues, String fileUri, @Nullable String callbackId) {
        if (fileUri != null) {
            Uri uri = getFileUri(fileUri);
            if (uri != null) {
                JSONObject json = GetJSONObject(objValues);
                if (json != null) {
                    String params = GetParameterString(json, profile.getPass());
                    this.uploadAsync(DEVICE_UPDATE_DESTINATION, params, uri, transferCallback, callbackId);
                    return "{\n" +
                            " \"result\" : 1,\n" +
                            " \"message\" : \"{WEB_MSG_SUBMIT_SUCCESS}\"\n" +
                            "}";
                }
            }
        }

        return "{\n" +
                " \"result\" : 0,\n" +
                " \"message\" : \"{WEB_ERR_OPERATION_ERR}\"\n" +
                " }";
    }

    /**
     * action carries the action path from the page (post's obj) and objValues the request values.
     * The first source path the action contains decides the handler, and null sends the request on
     * to the regular post.
     */
    @Nullable
    private String interceptPost(String action, String objValues, @Nullable String fileUri, @Nullable String callbackId) {
        if (action.contains(SYSLOG_EXPORT_SOURCE)) {
            return sysLogExport(objValues, callbackId);
        } else if (action.contains(CONFIG_EXPORT_SOURCE)) {
            return configExport(objValues, callbackId);
        } else if (action.contains(CONFIG_IMPORT_SOURCE)) {
            return configImport(objValues, fileUri, callbackId);
        } else if (action.contains(DEVICE_UPDATE_SOURCE)) {
            return firmwareUpload(objValues, fileUri, callbackId);
        } else if (action.contains(SENSOR_UPDATE_SOURCE)) {
            return radioFirmwareUpload(objValues, fileUri, callbackId);
        }

        return null;
    }

    @NonNull
    private String radioFirmwareUpload(String objValues, String fileUri, @Nullable String callbackId) {
        if (fileUri != null) {
            Uri uri = getFileUri(fileUri);
            if (uri != null) {
                JSONObject json = GetJSONObject(objValues);
                if (json != null) {
                    String params = GetParameterString(json, profile.getPass());
                    this.uploadAsync(SENSOR_UPDATE_DESTINATION, params, uri, transferCallback, callbackId);
                    return "{\n" +
                            " \"result\" : 1,\n" +
                            " \"message\" : \"{WEB_MSG_SUBMIT_SUCCESS}\"\n" +
                            "}";
                }
            }
        }

        return "{\n" +
                " \"result\" : 0,\n" +
                " \"message\" : \"{WEB_ERR_OPERATION_ERR}\"\n" +
                " }";
    }

    @Nullable
    private String sysLogExport(String objValues, @Nullable String callbackId) {
        if (callbackId == null) {
            Async.Start(() -> download(SYSLOG_EXPORT_DESTINATION, objValues, transferCallback));
        } else {
            downloadAsync(SYSLOG_EXPORT_DESTINATION, objValues, transferCallback, callbackId);
            return "{\n" +
                    " \"result\" : 1,\n" +
                    " \"message\" : \"{WEB_MSG_SUBMIT_SUCCESS}\"\n" +
                    "}";
        }

        return null;
    }

    @NonNull
    @Override
    public FileDownload downloadAsync(String destination, String requestValues, FileTransferCallback fileTransferCallback, @Nullable String sourceUri) {
        if (destination == null)
            throw new IllegalArgumentException("action is null");

        FileDownload fileDownload = super.downloadAsync(destination, requestValues, transferCallback, sourceUri);
        this.addNotification(destination, fileDownload, fileTransferCallback);
        return fileDownload;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    @Keep
    @Nullable
    public String post(String obj, @Nullable String values) {
        String result = interceptPost(obj, values, null, null);
        if (result == null) {
            return super.post(profile, obj, values);
        }
        return result;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    @Keep
    public void postAsync(String obj, @Nullable String values, @Nullable String fileUri, @Nullable String callbackId) {
        // Tabs, newlines and carriage returns are trimmed so that a URI copied from the page still
        // resolves in getFileUri.
        if (fileUri != null) {
            fileUri = StringUtil.Trim(fileUri, '\t', '\n', '\r');
        }

        // A null result means no handler claimed the action. The page's callback is then failed at
        // once so it is not left waiting.
        String result = interceptPost(obj, values, fileUri, callbackId);
        if (result == null) {
            Log.e("JSI", "Not handled JSI.postAsync()-request (action=" + obj + ", obj=" + values + ", filename=" + fileUri + ")!");
            if (callbackId != null) {
                executeCallback(callbackId, false, null);
            }
        } else if (callbackId != null && result.contains("{WEB_ERR_OPERATION_ERR}")) {
            executeCallback(callbackId, false, null);
        }
    }

    @NonNull
    @Override
    public FileUpload uploadAsync(String destination, String requestValues, Uri fileUri, FileTransferCallback fileTransferCallback, @Nullable String callbackId) {
        if (destination == null)
            throw new IllegalArgumentException("action is null");
        if (fileUri == null)
            throw new IllegalArgumentException("fileUri is null");

        FileUpload fileUpload = super.uploadAsync(destination, requestValues, fileUri, transferCallback, callbackId);
        this.addNotification(destination, fileUpload, fileTransferCallback);
        return fileUpload;
    }
}
