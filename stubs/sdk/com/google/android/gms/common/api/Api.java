// Stand-in for Google Play services' Api (not served by any registry): names a service API and the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
