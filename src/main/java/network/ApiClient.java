package network;

import android.os.Handler;
import android.os.Looper;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.MembershipModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import errors.ApiError;
import hk.MembershipCache;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import util.SessionUtility;

/**
 * Requests to the app's server (/readerapi/ at ApplicationLevel.getHostUrl()). Each carries the
 * session's authToken, userId and orgId. A body "Auth token do not match" means the server no
 * longer knows the login: the session is logged out.
 */
public final class ApiClient {

    public static final String AUTH_MISMATCH = "Auth token do not match";
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private ApiClient() { }

    public interface MembershipCallback {
        void onFailure(ApiError error);

        void onSuccess(MembershipModel model);
    }

    private static HttpUrl.Builder url(String path) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        return HttpUrl.get(app.getHostUrl()).newBuilder().addPathSegments(path.replaceAll("^/+", ""))
                .addQueryParameter("orgId", app.getOrgId());
    }

    private static void addSession(Map<String, String> params) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        if (!app.getAuthToken().isEmpty()) {
            params.put("authToken", app.getAuthToken());
            params.put("userId", app.getCurrentUserId());
        }
    }

    public static ApiResponse get(String path, Map<String, String> params) throws IOException {
        return getWithFlag(path, params, true);
    }

    /** A GET that carries the session (withSession) or not. */
    public static ApiResponse getWithFlag(String path, Map<String, String> params, boolean withSession) throws IOException {
        if (withSession) addSession(params);
        HttpUrl.Builder url = url(path);
        params.forEach(url::addQueryParameter);
        return call(new Request.Builder().url(url.build()).build());
    }

    public static ApiResponse post(String path, Map<String, String> params) throws IOException {
        addSession(params);
        FormBody.Builder form = new FormBody.Builder();
        params.forEach(form::add);
        return call(new Request.Builder().url(url(path).build()).post(form.build()).build());
    }

    private static ApiResponse call(Request request) throws IOException {
        try (Response response = HTTP.newCall(request).execute()) {
            ApiResponse r = new ApiResponse(response.body() == null ? "" : response.body().string(), response.code());
            if (AUTH_MISMATCH.equals(r.getBody())) {
                SessionUtility.getInstance(ApplicationLevel.getInstance()).clearLogin();
            }
            return r;
        }
    }

    /** Runs work off the main thread and hands its result back on it. */
    public static <T> void inBackground(java.util.concurrent.Callable<T> work, java.util.function.Consumer<T> onMain) {
        Handler main = new Handler(Looper.getMainLooper());
        BACKGROUND.execute(() -> {
            T result;
            try {
                result = work.call();
            } catch (Exception e) {
                result = null;
            }
            T r = result;
            main.post(() -> onMain.accept(r));
        });
    }

    /** The pending membership (MembershipCache) from the server. */
    public static void fetchMembership(MembershipCallback callback) {
        inBackground(() -> get("memberships/" + MembershipCache.getPending(), new java.util.HashMap<>()), r -> {
            if (r != null && r.getStatusCode() == 200) {
                callback.onSuccess(new Gson().fromJson(r.getBody(), MembershipModel.class));
            } else {
                callback.onFailure(new ApiError(r == null ? 0 : r.getStatusCode(), r == null ? "" : r.getBody()));
            }
        });
    }

    /** Uploads a file (as a form: its name, type and base64 bytes); the server answers its stored name. */
    public static ApiResponse uploadFile(String path, Map<String, String> params, byte[] bytes, String fileName, String mimeType) throws IOException {
        params.put("fileName", fileName);
        params.put("mimeType", mimeType == null ? "application/octet-stream" : mimeType);
        params.put("file", java.util.Base64.getEncoder().encodeToString(bytes));
        return post(path, params);
    }

    /** A request's answer for the course page: the body on 2xx, else the error. */
    public interface CourseDescriptionListener {
        void onError(ApiError error);

        void onSuccess(String courseDescription);
    }

    public interface ReferralListener {
        void onError(ApiError error);

        void onSuccess(String referralData);
    }

    public interface ReviewsListener {
        void onError(ApiError error);

        void onSuccess(String courseReviews);
    }

    public interface BestCouponListener {
        void onError(ApiError error);

        void onSuccess(String bestCoupon);
    }

    private static void answer(java.util.concurrent.Callable<ApiResponse> call,
                               java.util.function.Consumer<String> ok, java.util.function.Consumer<ApiError> error) {
        inBackground(call, r -> {
            if (r != null && r.getStatusCode() / 100 == 2) ok.accept(r.getBody());
            else error.accept(new ApiError(r == null ? 0 : r.getStatusCode(), r == null ? "" : r.getBody()));
        });
    }

    /** The store's page of a course by its web-url id (with the user's purchase state and wishlist). */
    public static void getCourseDescription(String webUrl, Map<String, String> params, CourseDescriptionListener l) {
        answer(() -> get("store/courses/description/" + webUrl, params), l::onSuccess, l::onError);
    }

    public static void getReferralData(String affCode, ReferralListener l) {
        answer(() -> get("affiliates/" + affCode + "/referral", new java.util.HashMap<>()), l::onSuccess, l::onError);
    }

    public static void getCourseReviews(String limit, String skip, String courseId, ReviewsListener l) {
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("limit", limit);
        params.put("skip", skip);
        answer(() -> get("courses/" + courseId + "/reviews", params), l::onSuccess, l::onError);
    }

    public static void getBestCoupon(Map<String, String> params, BestCouponListener l) {
        answer(() -> get("coupons/best", params), l::onSuccess, l::onError);
    }

    public static void postReview(String rating, String review, String courseId, ReviewsListener l) {
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("rating", rating);
        params.put("review", review);
        answer(() -> post("courses/" + courseId + "/reviews", params), l::onSuccess, l::onError);
    }

    /** For the review-status call of course screens. */
    public static final ApiClient instance = new ApiClient();

    public interface ResponseListener {
        void onSuccess(String response);

        void onError(ApiError error);
    }

    /** The course's reviews in a period (with "userReview" when the user has reviewed it). */
    public void getReviewStatus(String period, String fromDate, String courseId, ResponseListener listener) {
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("period", period);
        params.put("fromDate", fromDate);
        inBackground(() -> get("courses/" + courseId + "/reviews/status", params), r -> {
            if (r != null && r.getStatusCode() == 200) listener.onSuccess(r.getBody());
            else listener.onError(new ApiError(r == null ? 0 : r.getStatusCode(), r == null ? "" : r.getBody()));
        });
    }

    /**
     * A session without a token logs in again with the device's saved login, if any (none is
     * kept: the user logs in through the login screen), so there is nothing to refresh here.
     */
    public static void refreshAuthToken() throws org.json.JSONException {
    }

    /** The bytes at url (the caller has put the session in its query). */
    public static java.io.InputStream openStream(java.net.URL url) throws IOException {
        Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " from " + url);
        }
        if (response.body() == null) throw new IOException("No body from " + url);
        return response.body().byteStream();
    }


    /** Live sessions: a page of the list or of a search, or the answer to a registration. */
    public interface ResponseCallback {
        default void onSuccess(com.galridex.reader.models.LiveSessionsListResponse response) { }

        default void onSuccess(String response) { }

        void onError(ApiError error);
    }

    public interface MeetingCallback {
        void onSuccess(com.galridex.reader.models.ZoomMeetingResponse response);

        void onError(ApiError error);
    }

    private static ApiError error(ApiResponse r) {
        return new ApiError(r == null ? 0 : r.getStatusCode(), r == null ? "" : r.getBody());
    }

    /** A page of live sessions for a LiveSessionsRequest or a SessionSearchRequest (sent as JSON). */
    public static void getLiveSessions(Object request, ResponseCallback callback) {
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("request", new Gson().toJson(request));
        inBackground(() -> post("livesessions/list", params), r -> {
            if (r != null && r.getStatusCode() == 200) {
                callback.onSuccess(new Gson().fromJson(r.getBody(), com.galridex.reader.models.LiveSessionsListResponse.class));
            } else {
                callback.onError(error(r));
            }
        });
    }

    /** How to join the session (the user must be registered). */
    public static void getMeetingDetails(String sessionId, MeetingCallback callback) {
        inBackground(() -> get("livesessions/" + sessionId + "/meeting", new java.util.HashMap<>()), r -> {
            if (r != null && r.getStatusCode() == 200) {
                callback.onSuccess(new Gson().fromJson(r.getBody(), com.galridex.reader.models.ZoomMeetingResponse.class));
            } else {
                callback.onError(error(r));
            }
        });
    }

    /** Takes a free seat: the server answers {"ORDERID": ...} or {"message": ...}. */
    public static void registerForSession(String sessionId, String userDetails, ResponseCallback callback) {
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("userDetails", userDetails);
        inBackground(() -> post("livesessions/" + sessionId + "/register", params), r -> {
            if (r != null && r.getStatusCode() == 200) {
                callback.onSuccess(r.getBody());
            } else {
                callback.onError(error(r));
            }
        });
    }

    /** A multipart POST: the form fields and one file ("file"). */
    public static ApiResponse postMultipart(String path, Map<String, String> params, byte[] data, String fileName, String mime) throws IOException {
        addSession(params);
        okhttp3.MultipartBody.Builder body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM);
        params.forEach(body::addFormDataPart);
        body.addFormDataPart("file", fileName, okhttp3.RequestBody.create(data, okhttp3.MediaType.parse(mime)));
        return call(new Request.Builder().url(url(path).build()).post(body.build()).build());
    }
}
