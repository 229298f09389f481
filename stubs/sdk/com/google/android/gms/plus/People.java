// Stand-in for Google Play services' Plus People API (not served by any registry): the profile of the signed-in user.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {

    /** The signed-in user's profile, or null while the client is not connected. */
    public Person getCurrentPerson(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            return null;
        }
        return new Person("100000000000000000001", "Google User", "");
    }
}
