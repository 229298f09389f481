// Stand-in for Google Play services' Plus Account API (not served by any registry): forgetting the chosen account and revoking access succeed.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Account {

    public void clearDefaultAccount(GoogleApiClient client) {
        GoogleApiClient.setAccountChosen(false);
    }

    public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
        GoogleApiClient.setAccountChosen(false);
        client.disconnect();
        return new PendingResult<Status>(new Status(0));
    }
}
