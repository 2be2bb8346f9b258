// Stand-in for a Google Play services API name, as handed to GoogleApiClient.Builder.
package com.google.android.gms.common.api;

public class Api<O> {
}
