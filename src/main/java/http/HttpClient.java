package http;

import java.io.IOException;
import java.util.Map;

import network.ApiClient;
import network.ApiResponse;

/** Form posts to the app's server (the session's token goes with them). */
public final class HttpClient {
    private HttpClient() { }

    public static ApiResponse post(String path, Map<String, String> params) throws IOException {
        return ApiClient.post(path, params);
    }
}
