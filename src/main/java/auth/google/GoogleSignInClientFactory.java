/*
 * Builds the Google Sign-In client for the Play services GoogleApiClient framework. buildClient
 * casts the untyped options object to GoogleSignInOptions and passes it, together with the
 * context, looper, settings and callbacks, into a new zbe. getImpliedScopes reports the scopes
 * that those same options request.
 */
package auth.google;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.Collections;
import java.util.List;

import com.google.android.gms.auth.api.signin.internal.zbe;

final class GoogleSignInClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            Object o,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener
    ) {
        // The cast throws ClassCastException if this builder is given options of another type; a
        // null value passes through the cast unchanged into zbe.
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) o;

        return new zbe(context, looper, clientSettings, googleSignInOptions, connectionCallbacks, connectionFailedListener);
    }

    @Override
    public final List getImpliedScopes(Object o) {
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) o;

        // Absent options imply no scopes, so an empty immutable list is returned instead of
        // dereferencing null.
        if (googleSignInOptions == null) {
            return Collections.emptyList();
        } else {
            return googleSignInOptions.getScopes();
        }
    }
}
