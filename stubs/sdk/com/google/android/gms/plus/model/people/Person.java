// Stand-in for Google Play services' Plus Person (not served by any registry): a Google+ profile (id, display name, profile URL).
package com.google.android.gms.plus.model.people;

public class Person {

    private final String id;
    private final String displayName;
    private final String url;

    public Person(String id, String displayName, String url) {
        this.id = id;
        this.displayName = displayName;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUrl() {
        return url;
    }
}
