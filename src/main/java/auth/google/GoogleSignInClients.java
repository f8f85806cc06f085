package auth.google;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/** The Google sign-in API and its client, built through GoogleSignInClientFactory. */
public final class GoogleSignInClients {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API =
            new Api<>("Auth.GOOGLE_SIGN_IN_API", new GoogleSignInClientFactory(), new Api.ClientKey());

    private GoogleSignInClients() { }

    public static GoogleSignInOptions options() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().build();
    }

    /** The (unconnected) client for the sign-in API with these options. */
    public static GoogleApiClient build(Context context, GoogleSignInOptions options) {
        return new GoogleApiClient.Builder(context).addApi(GOOGLE_SIGN_IN_API, options).build();
    }
}
