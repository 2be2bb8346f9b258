// Stand-in for a Google Play services API name, as handed to GoogleApiClient.Builder.
package com.google.android.gms.common.api;

public class Api<O> {

    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
