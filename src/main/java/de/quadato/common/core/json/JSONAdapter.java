package de.quadato.common.core.json;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.BaseAdapter;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.adapter.XTAdapter;
import de.quadato.common.threading.BusDispatcher;
import de.quadato.common.threading.ChainElementFactory;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.HttpMethod;
import de.quadato.common.types.web.HttpRequest;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.HttpResponseCallback;
import de.quadato.common.types.web.HttpStatusCode;
import de.quadato.common.types.web.Uri;
import de.quadato.common.types.web.WebResponse;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.HttpResponseCallbacks;
import de.quadato.lupusec.HttpResponses;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONAdapter extends XTAdapter implements IAdapter.Polling {

    public interface OnRedirect {
        void onFollowRedirect(@NonNull RedirectArgs args);
    }

    public static final String LOG_TAG = JSONAdapter.class.getSimpleName();

    public static final Executor ASYNC_EXECUTOR = Executors.ASYNC_EXECUTOR;
    public static final boolean KEEP_ALIVE = NetworkUtil.GetKeepAlive();
    /**
     * One GET pool and one POST pool are shared by every adapter instance, so all adapters compete
     * for the same threads.
     */
    public static final ExecutorService GET_EXECUTOR = new GetExecutorService();
    public static final ExecutorService POST_EXECUTOR = new PostExecutorService();

    /**
     * 60,000 ms. GetToken treats a token as expired once this much time has passed since
     * lastTokenTime, and ShouldRefreshToken asks for a refresh after half of it.
     */
    public static final long TOKEN_EXPIRATION_TIME = 1000 * 60; // Token times out every minute
    /**
     * The cached token shared by all adapters. It is null when there is none or it has expired.
     */
    public static String token = null;
    /**
     * Milliseconds when the token was last set or read within its window. It becomes -1 when
     * SetToken(null) is called.
     */
    public static long lastTokenTime;

    @Nullable
    public static String GetToken() {
        // A still-fresh cached token passes this check and is returned even when no user is logged
        // in.
        if (token == null && !ProfilesManager.IsLoggedIn()) return null;

        final long curTime = System.currentTimeMillis();
        // The expiry window slides. Each read inside it moves lastTokenTime forward, and a gap of
        // more than 60 s drops the token. Example: set at 0 s, read at 50 s, the window now runs
        // from 50 s; the next read at 120 s is 70 s later, so the token is cleared and fetched
        // again.
        if ((curTime - lastTokenTime) > TOKEN_EXPIRATION_TIME) {
            token = null;
        } else {
            lastTokenTime = curTime;
        }
        if (token == null && ProfilesManager.IsLoggedIn()) {
            // A freshly retrieved token is stored here without changing lastTokenTime.
            token = MiscUtil.RetrieveToken(ProfilesManager.GetActiveUser());
        }
        return token;
    }
    public static void SetToken(@Nullable String t) {
        token = t;
        // Stamping the time starts a new 60 s window for the new token.
        lastTokenTime = t != null ? System.currentTimeMillis() : -1;
    }

    /**
     * Unlike GetToken, this only checks the age and does not extend the window.
     */
    public static boolean HasValidToken() {
        if (token == null) return false;

        return (System.currentTimeMillis() - lastTokenTime) < TOKEN_EXPIRATION_TIME;
    }

    /**
     * Only the four listed device types refresh tokens ahead of expiry. Any other type gets false
     * and relies on GetToken's expiry path.
     */
    public static boolean ShouldRefreshToken() {
        switch (ProfilesManager.GetDeviceType()) {
            case XT2:
            case XT3:
            case XT2Plus:
            case XT1Plus:
                // A refresh becomes due at half the window. Example: token set at 0 ms, so from
                // 30,000 ms on this returns true.
                return token == null || (System.currentTimeMillis() - lastTokenTime) >= (TOKEN_EXPIRATION_TIME / 2);
            default:
                return false;
        }
    }

    /**
     * Returns null when obj is null or has no readable "message" entry.
     */
    @Nullable
    public static String TryGetMessageString(JSONObject obj) {
        String s = null;
        try {
            if (obj != null) s = obj.getString("message");
        } catch (JSONException ignored) {}
        return s;
    }

    // Falls back to the unparsed body when it holds no message
    public static String TryGetMessageString(String responseBody) {
        // Starts from the raw body, so a body that is not JSON, or has no "message", comes back
        // unchanged. A null body returns null.
        String s = responseBody;
        try {
            if (responseBody != null) s = (new JSONObject(responseBody)).getString("message");
        } catch (JSONException ignored) {}
        return s;
    }

    @Nullable
    public static String VerifyToken() {
        // Logging out clears the cached token so it is not reused.
        if (!ProfilesManager.IsLoggedIn()) {
            token = null;
            return null;
        }

        // Fetches a new token early when a refresh is due, then lets GetToken apply the expiry
        // rules to whatever is cached.
        if (ShouldRefreshToken()) {
            SetToken(MiscUtil.RetrieveToken(ProfilesManager.GetActiveUser()));
        }
        return GetToken();
    }

    public static final String CONNECTION_ERROR_DETAIL = "connectionError";
    public static final String CANCELED_ERROR_DETAIL = "requestCancelledError";

    /**
     * Sentinel status code. PostCallback passes it when a successful POST returns a blank body.
     */
    public static final int TOKEN_EXPIRED = 991991;
    public static final int CANCELED = 1191191;

    /**
     * Polling loop for one adapter. It runs on the adapter's Handler and reposts itself.
     */
    public static class UpdateRunnable implements Runnable {

        public final JSONAdapter adapter;

        public UpdateRunnable(JSONAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void run() {
            // While the connection error is set, the poll is skipped but the loop keeps
            // rescheduling, so polling picks up again once the error clears.
            if (!isConnectionFailing(adapter)) adapter.getInstance().poll();

            // Reposts only while started. stop() clears started and removes pending callbacks,
            // which ends the loop.
            if (adapter.started) adapter.handler.postDelayed(this, adapter.updateInterval);
        }
    }

    /**
     * Holds the context of one GET request and also serves as its response callback. A new
     * instance is made for each request.
     */
    public static class GetCallback implements HttpResponseCallback {

        public final JSONAdapter adapter;
        public final UserProfile profile;
        public final String param;

        public final String url;

        public final boolean isXt1Device;

        public GetCallback(JSONAdapter adapter, UserProfile profile, String pathToGet, String param) {
            this.adapter = adapter;
            this.profile = profile;
            this.param = param;
            // Example: path "status" with param "a=1" gives buildUri("status") + "?a=1". A blank
            // or null param adds no '?'.
            this.url = profile.buildUri(pathToGet)
                    + (StringUtil.IsNullOrWhitespace(param) ? "" : '?' + param);
            isXt1Device = profile.getDeviceType() == DeviceType.XT1;
        }

        public ICancelable sendRequest() {
            String usedToken = null;
            // XT1 devices never get an X-Token header.
            if (!isXt1Device) {
                // When a refresh is due, a token is fetched for this request's profile and cached
                // only if non-empty. Otherwise the cached token is used, but only when the
                // adapter's own device type is not XT1 either.
                if (ShouldRefreshToken()) {
                    usedToken = MiscUtil.RetrieveToken(profile);
                    if (!StringUtil.IsNullOrEmpty(usedToken)) {
                        SetToken(usedToken);
                    }
                } else if (adapter.getDeviceType() != DeviceType.XT1) {
                    usedToken = GetToken();
                }
            }

            HttpRequest request;
            try {
                request = HttpRequestFactory.createRequest(HttpMethod.Get, Uri.Parse(url));

                request.getCredentials().setAuthMethod(AuthMethod.Basic);
                request.getCredentials().setUsername(profile.getUser());
                request.getCredentials().setPassword(profile.getPass());
                if (!StringUtil.IsNullOrWhitespace(usedToken)) {
                    request.getHeaders().add("X-Token", usedToken);
                }

            } catch (Exception e) {
                String msg = MiscUtil.GetValueOrDefault(e.getMessage(), "Unknown Exception: " + e);
                notifyGetBuildFailed(adapter, -1, url, msg, param);
                return null;
            }

            try {
                // The request runs on the shared GET pool, and this same object receives the
                // response through onResponse.
                return request.getResponseAsync(getGetExecutor(), GetCallback.this);
            } catch (Exception e) {
                String msg = MiscUtil.GetValueOrDefault(e.getMessage(), "Unknown Exception: " + e);
                notifyGetRequestFailed(adapter, -1, url, msg, param);
                return null;
            }
        }

        @Override
        public void onResponse(@Nullable WebResponse response, @Nullable Exception e) {
            HttpResponseCallbacks.invokeResponse(this, response, e);
        }

        @Override
        public void onResponse(@Nullable HttpResponse response, @Nullable Exception e) {
            try {
                // Transport failure covers a null response, an exception, or status -1. The status
                // and body are passed on when a response exists, otherwise -1 and null.
                if (response == null || e != null || response.getStatusCode().getCode() == -1) {
                    int statusCode = -1;
                    String data = null;
                    if (response != null) {
                        statusCode = response.getStatusCode().getCode();
                        data = response.getBody();
                    }
                    notifyGetResponseFailed(adapter, statusCode, url, data, param);

                } else {
                    // The global connection error count is reset only when an error is set and the
                    // status is exactly 200.
                    if (HasError() && response.getStatusCode() == HttpStatusCode.OK) {
                        ResetConnectionErrorCount();
                    }

                    final String respData = response.getBody();

                    // A null body is reported as a processing failure, and postProcessData is then
                    // skipped.
                    if (respData == null) {
                        reportNullBody(adapter, new IllegalStateException());
                    } else {
                        boolean success = false;
                        try {
                            String json = respData;
                            if (isXt1Device && json.startsWith("/*-secure-")) {
                                int start = json.indexOf("{");
                                int end = json.lastIndexOf("}");
                                String retVal = json.substring(start, end + 1);
                                if (retVal.length() > 0) json = retVal;
                            }

                            JSONObject obj;
                            try {
                                obj = new JSONObject(json);
                            } catch (JSONException e2) {
                                String logMsg = "json: " + json;
                                throw e2;
                            }
                            // success is true only if processData returns true. An exception
                            // thrown by processData also lands in the catch below.
                            if (processResponse(adapter, obj)) success = true;
                        } catch (Exception e2) {
                            // A parse or processing exception ends handling here, so
                            // postProcessData is not called. The finally block still clears the
                            // request.
                            reportParseFailure(adapter, e2);
                            return;
                        }

                        if (isVerbose(adapter)) {
                            String className = getClass().getSimpleName();
                            if (BaseAdapter.class.getSimpleName().equals(className)) className = ((BaseAdapter) (Object) this).getParentAdapter().getClass().getSimpleName();
                            final float responseTime = (float) TimeSpan.FromMilliseconds(System.currentTimeMillis() - getLastGetTime(adapter)).getTotalSeconds();
                            final String msg = String.format(Locale.ROOT,"Data processed after %.3f", responseTime);
                        }

                        try {
                            // Runs after both successful and unsuccessful processing. Its own
                            // exceptions are reported separately, so they do not become parse
                            // failures.
                            postProcessData(adapter, success);
                        } catch (Exception e2) {
                            reportPostProcessFailure(adapter, e2);
                        }
                    }
                }
            } finally {
                // Runs on every path, including early returns and failures, so the adapter never
                // keeps a finished request as its current GET.
                assignGetRequest(adapter, null);
            }
        }
    }

    /**
     * Holds the context of one POST request and also serves as its response callback. A new
     * instance is made for each post.
     */
    public static class PostCallback implements HttpResponseCallback  {

        public final JSONAdapter adapter;
        public final UserProfile profile;
        public final String postData;
        public final String path;

        public final String uri;

        public final boolean isXt1Device;

        public PostCallback(@NonNull JSONAdapter adapter, @NonNull UserProfile profile, @NonNull String pathToPost, @NonNull String postData) {
            this.adapter = adapter;
            this.profile = profile;
            this.postData = postData;
            this.path = pathToPost;
            this.uri = profile.buildUri(pathToPost);
            isXt1Device = profile.getDeviceType() == DeviceType.XT1;
        }

        public ICancelable sendRequest() {
            String usedToken = null;
            // The token rule matches GetCallback, except that the reuse branch does not check the
            // adapter's device type.
            if (!isXt1Device) {
                if (ShouldRefreshToken()) {
                    usedToken = MiscUtil.RetrieveToken(profile);
                    if (!StringUtil.IsNullOrEmpty(usedToken)) {
                        SetToken(usedToken);
                    }
                } else {
                    usedToken = GetToken();
                }
            }

            HttpRequest request;
            try {
                request = HttpRequestFactory.createRequest(HttpMethod.Post, Uri.Parse(uri));

                final String encoding;
                // XT1 devices get the form body encoded as ISO-8859-1, all others as UTF-8.
                if (isXt1Device) {
                    encoding = "ISO-8859-1";
                } else {
                    encoding = "UTF-8";
                }

                request.getCredentials().setAuthMethod(AuthMethod.Basic);
                request.getCredentials().setUsername(profile.getUser());
                request.getCredentials().setPassword(profile.getPass());
                if (!StringUtil.IsNullOrWhitespace(usedToken)) {
                    request.getHeaders().add("X-Token", usedToken);
                }
                request.setPostData("application/x-www-form-urlencoded", encoding, postData);

            } catch (Exception e) {
                String msg = MiscUtil.GetValueOrDefault(e.getMessage(), "Unknown Exception: " + e);
                notifyPostBuildFailed(adapter, -1, path, msg, postData);
                return null;
            }

            try {
                // The request runs on the shared POST pool, separate from the GET pool, so a slow
                // GET does not hold up a post.
                return request.getResponseAsync(getPostExecutor(), this);
            } catch (Exception e) {
                String msg = MiscUtil.GetValueOrDefault(e.getMessage(), "Unknown Exception: " + e);
                notifyPostRequestFailed(adapter, -1, path, msg, postData);
                return null;
            }
        }

        @Override
        public void onResponse(@Nullable WebResponse response, @Nullable Exception e) {
            HttpResponseCallbacks.invokeResponse(this, response, e);
        }

        @Override
        public void onResponse(@Nullable HttpResponse response, @Nullable Exception e) {
            try {
                // A null response is dispatched as a failed POST with status -1.
                if (response == null) {
                    String failMsg = e != null ? MiscUtil.GetValueOrDefault(e.getMessage(), "Unknown Exception: " + e) : null;
                    notifyPostResponseFailed(adapter, -1, uri, failMsg, postData);
                    return;
                }

                long currentTime = System.currentTimeMillis();
                if (isVerbose(adapter)) {
                    int statusCode = response.getStatusCode().getCode();
                    float responseTime = (float) TimeSpan.FromMilliseconds(currentTime - getLastGetTime(adapter)).getTotalSeconds();
                    String msg = String.format(Locale.ROOT, "Response: %d after %.3f", statusCode, responseTime);
                }

                String data = response.getBody();

                // Any status that is neither success nor redirect is reported with status 0. The
                // message comes from the body's "message" entry, or the raw body if there is none.
                if (!HttpResponses.isSuccessOrRedirect(response)) {
                    notifyPostErrorResponse(adapter, 0, uri, TryGetMessageString(data), postData);

                } else {
                    // Unlike the GET path, any success or redirect status clears the connection
                    // error, not only 200.
                    if (HasError()) {
                        ResetConnectionErrorCount();
                    }

                    // A null body counts as finished, not failed, with status 0 and text "Error".
                    if (data == null) {
                        notifyPostFinished(adapter, 0, "Error");

                    } else {
                        if (isXt1Device && data.startsWith("/*-secure-")) {
                            int start = data.indexOf("{");
                            int end = data.lastIndexOf("}");
                            String retVal = data.substring(start, end + 1);
                            if (retVal.length() > 0) data = retVal;
                        }

                        int result = -1;
                        String msg = "";
                        // Example: {"result":1,"message":"A<br/>B"} reports finished with result 1
                        // and text "A\nB". If "message" is missing, the JSONException branch
                        // reports result -1 with "". If only "result" is missing, it reports -1
                        // with the message already read.
                        if (!StringUtil.IsNullOrWhitespace(data)) {
                            try {
                                JSONObject json = new JSONObject(data);
                                msg = json.getString("message").replace("<br/>", "\n");
                                result = json.getInt("result");
                                notifyPostResultFinished(adapter, result, msg);
                            } catch (JSONException json) {
                                notifyPostJsonFailed(adapter, result, msg);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                notifyPostExceptionFinished(adapter, result, msg);
                                notifyPostExceptionFailed(adapter, 0, uri, TryGetMessageString(data), postData);
                            }
                        } else {
                            // An empty or whitespace body after unwrapping is reported as a
                            // failure with the TOKEN_EXPIRED sentinel.
                            notifyPostResponseFailed(adapter, TOKEN_EXPIRED, uri, TryGetMessageString(data), postData);
                        }
                    }
                }
            } finally {
                // Always clears the stored POST request, on every path.
                assignPostRequest(adapter, null);
            }
        }

    }

    /**
     * Start times in milliseconds of the latest GET and POST. They are stamped before the request
     * is dispatched, even if it then fails.
     */
    public long lastGetTime;
    public long lastPostTime;

    public long getLastRequestStartTime() {
        return Math.max(lastPostTime, lastGetTime);
    }

    // Settings
    public final UserProfile profile;

    /**
     * Poll period in milliseconds, 5 s by default. A new value from setUpdateInterval applies from
     * the next reschedule on.
     */
    public int updateInterval = 5000;
    public final UpdateRunnable updateRunnable;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter. That
     * thread must have a Looper, or construction throws.
     */
    public final Handler handler = new Handler();
    public boolean autoRedirect = true;
    public boolean verbose = false;
    public boolean started = false;

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void setStarted(boolean started) {
        // Returns early when nothing changes, so a second setStarted(true) does not queue a second
        // polling loop.
        if (this.started == started) return;

        this.started = started;
        if (started) {
            handler.postDelayed(updateRunnable, updateInterval);
        } else {
            handler.removeCallbacks(updateRunnable);
        }
    }

    // Ctor
    public JSONAdapter() {
        this((Profile)null);
    }
    /**
     * With a null profile, each request resolves the active user at send time instead.
     */
    public JSONAdapter(Profile profile) {
        this.setVerbose(false);
        updateRunnable = new UpdateRunnable(this);
        if (profile == null) {
            this.profile = null;
        } else {
            this.profile = UserProfile.Clone(profile);
        }
    }

    //region GET
    @Override
    public void poll() {
        // poll and update behave the same: the stored param is used when set, otherwise the stored
        // fields.
        if (getParam != null) {
            requestGetWithParam(getParam);
        } else {
            requestGetFromFields();
        }
    }

    @Override
    public void update() {
        if (getParam != null) {
            requestGetWithParam(getParam);
        } else {
            requestGetFromFields();
        }
    }

    @Override
    public void update(String param) {
        requestGetWithParam(param);
    }

    public final void requestGetFromFields() {
        requestGet(getPath, getParam);
    }

    public final void requestGetWithParam(@Nullable String param) {
        requestGet(getPath, param);
    }

    /**
     * Only one GET per adapter can be in flight, because a new request cancels the previous one
     * first.
     */
    public final void requestGet(@NonNull String pathToGet, @Nullable String param) {
        ICancelable getRequest = getGetRequest();
        if (getRequest != null) {
            getRequest.cancel();
            setGetRequest(null);
        }

        long currentTime = System.currentTimeMillis();
        lastGetTime = currentTime;
        try {
            UserProfile profile = this.profile;
            if (profile == null) profile = ProfilesManager.GetActiveUser();

            // A missing profile is caught below and only printed. No GET failure is dispatched in
            // that case.
            if (profile == null) throw new RuntimeException("No active profile set.");

            JSONAdapter adapter = JSONAdapter.this;

            // The copy into requestProfile is needed because the lambda may only capture
            // effectively final variables, and profile was reassigned above.
            UserProfile requestProfile = profile;
            BusDispatcher.ChainElement beforeElement = ChainElementFactory.createChainElement(adapter::dispatchBeforeGet);
            BusDispatcher.ChainElement requestElement = ChainElementFactory.createChainElementFlagged(() -> executeGet(requestProfile, pathToGet, param), true);

            // The dispatcher receives the "before GET" step first, then the request step.
            dispatcher.dispatch(beforeElement, requestElement);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void executeGet(UserProfile profile, String path, String param) {
        startGet(profile, path, param);
    }

    public final void startGet(UserProfile profile, String path, String param) {
        // sendRequest returns null when building or sending fails, so the stored request is then
        // cleared.
        ICancelable request = (new GetCallback(this, profile, path, param)).sendRequest();
        setGetRequest(request);
    }
    //endregion

    //region POST
    @Override
    public void sendData(@NonNull String data) {
        requestPost(postPath, data, true);
    }

    @Override
    public void sendData(@NonNull String path, @NonNull String data) {
        requestPost(path, data, true);
    }

    /**
     * Only one POST per adapter can be in flight. followRedirect is not read in this method.
     */
    public final void requestPost(@NonNull String pathToPost, @NonNull String postData, boolean followRedirect) {
        ICancelable postRequest = getPostRequest();
        if (postRequest != null) {
            postRequest.cancel();
            setPostRequest(null);
        }

        long currentTime = System.currentTimeMillis();
        lastPostTime = currentTime;
        try {
            UserProfile profile = this.profile;
            if (profile == null) profile = ProfilesManager.GetActiveUser();

            // As with GET, a missing profile is only printed and no POST failure is dispatched.
            if (profile == null) throw new RuntimeException("No active profile set.");

            JSONAdapter adapter = JSONAdapter.this;

            UserProfile requestProfile = profile;
            BusDispatcher.ChainElement beforeElement = ChainElementFactory.createChainElement(() -> adapter.dispatchBeforePost());
            BusDispatcher.ChainElement requestElement = ChainElementFactory.createChainElementFlagged(() -> executePost(requestProfile, pathToPost, postData), true);

            dispatcher.dispatch(beforeElement, requestElement);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void executePost(UserProfile profile, String path, String postData) {
        startPost(profile, path, postData);
    }

    public final void startPost(UserProfile profile, String path, String postData) {
        ICancelable request = (new PostCallback(this, profile, path, postData)).sendRequest();
        setPostRequest(request);
    }
    //endregion

    @Override
    public void cancel() {
        // Cancels and clears both the GET and POST in flight. Each one's callback still clears its
        // slot in its finally block if it runs.
        ICancelable getRequest = getGetRequest();
        if (getRequest != null) {
            getRequest.cancel();
            setGetRequest(null);
        }
        ICancelable postRequest = getPostRequest();
        if (postRequest != null) {
            postRequest.cancel();
            setPostRequest(null);
        }
    }

    @Override
    public void start() {
        // Polls immediately on every call, even when the adapter is already started. The started
        // check only keeps a second loop from being scheduled.
        getInstance().poll();
        if (started) return;
        started = true;
        handler.postDelayed(updateRunnable, updateInterval);
    }

    @Override
    public void stop() {
        handler.removeCallbacks(updateRunnable);
        // Also drops any other callbacks and messages queued on this adapter's handler.
        handler.removeCallbacksAndMessages(null);
        cancel();
        ICancelable getRequest = getGetRequest();
        if (getRequest != null) {
            getRequest.cancel();
            setGetRequest(null);
        }
        // With started false, an UpdateRunnable that is already running will not repost itself.
        started = false;
    }

    // Getters & Setters
    public final boolean getAutoRedirect() {
        return autoRedirect;
    }

    public void setAutoRedirect(boolean autoRedirect) {
        this.autoRedirect = autoRedirect;
    }

    @NonNull
    @Override
    public IAdapter.Polling getInstance() {
        return JSONAdapter.this;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public DeviceType getDeviceType() {
        // Falls back to the active user's device type when the adapter has no profile of its own.
        if (profile == null) return ProfilesManager.GetDeviceType();

        return profile.getDeviceType();
    }

    public List<?> getList() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    @Override
    public void setUpdateInterval(int millis) {
        updateInterval = millis;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    //region Internal Access Methods
    public static ExecutorService getGetExecutor() {
        return GET_EXECUTOR;
    }

    public static ExecutorService getPostExecutor() {
        return POST_EXECUTOR;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * These static helpers let the nested callbacks reach adapter state and its dispatch methods.
     * Several notify helpers only pass their arguments through to the same dispatch method.
     */
    public static long getLastGetTime(JSONAdapter adapter) {
        return adapter.lastGetTime;
    }

    public static boolean isConnectionFailing(JSONAdapter adapter) {
        return adapter.hasConnectionError();
    }

    public static boolean isAdapterStarted(JSONAdapter adapter) {
        return adapter.started;
    }

    public static Handler getHandler(JSONAdapter adapter) {
        return adapter.handler;
    }

    public static int getUpdateInterval(JSONAdapter adapter) {
        return adapter.updateInterval;
    }

    public static boolean isVerbose(JSONAdapter adapter) {
        return adapter.verbose;
    }

    public static void reportNullBody(JSONAdapter adapter, Exception e) {
        adapter.dispatchProcessingFailed(e);
    }

    public static void reportParseFailure(JSONAdapter adapter, Exception e) {
        adapter.dispatchProcessingFailed(e);
    }

    public static void reportPostProcessFailure(JSONAdapter adapter, Exception e) {
        adapter.dispatchProcessingFailed(e);
    }

    public static void postProcessData(JSONAdapter adapter, boolean success) {
        adapter.onPostProcessData(success);
    }

    /**
     * Passing null clears the adapter's current GET request. Both callbacks do this in their
     * finally blocks.
     */
    public static void assignGetRequest(JSONAdapter adapter, ICancelable request) {
        adapter.setGetRequest(request);
    }

    public static boolean processResponse(JSONAdapter adapter, JSONObject json) {
        return adapter.processData(json);
    }

    public static void assignPostRequest(JSONAdapter adapter, ICancelable request) {
        adapter.setPostRequest(request);
    }

    public static void notifyGetBuildFailed(JSONAdapter adapter, int statusCode, String url, String msg, String param) {
        adapter.dispatchGetFailed(statusCode, url, msg, param);
    }

    public static void notifyGetRequestFailed(JSONAdapter adapter, int statusCode, String url, String msg, String param) {
        adapter.dispatchGetFailed(statusCode, url, msg, param);
    }

    public static void notifyGetResponseFailed(JSONAdapter adapter, int statusCode, String url, String data, String param) {
        adapter.dispatchGetFailed(statusCode, url, data, param);
    }

    public static void notifyPostBuildFailed(JSONAdapter adapter, int statusCode, String url, String msg, String postData) {
        adapter.dispatchPostFailed(statusCode, url, msg, postData);
    }

    public static void notifyPostRequestFailed(JSONAdapter adapter, int statusCode, String url, String msg, String postData) {
        adapter.dispatchPostFailed(statusCode, url, msg, postData);
    }

    //noinspection SameParameterValue
    public static void notifyPostFinished(JSONAdapter adapter, int statusCode, String data) {
        adapter.dispatchPostFinished(statusCode, data);
    }

    public static void notifyPostErrorResponse(JSONAdapter adapter, int statusCode, String url, String data, String postData) {
        adapter.dispatchPostFailed(statusCode, url, data, postData);
    }

    public static void notifyPostResponseFailed(JSONAdapter adapter, int statusCode, String url, String data, String postData) {
        adapter.dispatchPostFailed(statusCode, url, data, postData);
    }

    public static void notifyPostResultFinished(JSONAdapter adapter, int statusCode, String data) {
        adapter.dispatchPostFinished(statusCode, data);
    }

    public static void notifyPostJsonFailed(JSONAdapter adapter, int statusCode, String data) {
        // Despite its name, this reports through dispatchPostFinished, not dispatchPostFailed.
        adapter.dispatchPostFinished(statusCode, data);
    }

    //noinspection SameParameterValue
    public static void notifyPostExceptionFinished(JSONAdapter adapter, int statusCode, String data) {
        adapter.dispatchPostFinished(statusCode, data);
    }

    public static void notifyPostExceptionFailed(JSONAdapter adapter, int statusCode, String url, String data, String postData) {
        adapter.dispatchPostFailed(statusCode, url, data, postData);
    }
    //endregion
}
