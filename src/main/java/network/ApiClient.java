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
    /** A multipart POST: the form fields and one file ("file"). */
    public static ApiResponse postMultipart(String path, Map<String, String> params, byte[] data, String fileName, String mime) throws IOException {
        addSession(params);
        okhttp3.MultipartBody.Builder body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM);
        params.forEach(body::addFormDataPart);
        body.addFormDataPart("file", fileName, okhttp3.RequestBody.create(data, okhttp3.MediaType.parse(mime)));
        return call(new Request.Builder().url(url(path).build()).post(body.build()).build());
    }
}
