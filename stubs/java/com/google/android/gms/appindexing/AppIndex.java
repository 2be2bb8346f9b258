// Stand-in for Google Play services' App Indexing API name.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public class AppIndex {

    public static final Api<Object> API = new Api<>();
}
