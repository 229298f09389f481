// Stand-in for Google Play services' ConnectionResult (not served by any registry): why a connection failed; resolving it signs the user in and reconnects.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final GoogleApiClient client;

    public ConnectionResult(int errorCode, GoogleApiClient client) {
        this.errorCode = errorCode;
        this.client = client;
    }

    /** The user picks an account, and the client that failed connects with it. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (errorCode != SIGN_IN_REQUIRED || client == null) {
            throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
        }
        GoogleApiClient.setAccountChosen(true);
        client.connect();
    }
}
