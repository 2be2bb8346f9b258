// Stand-in for Google Play services' App Invite API name.
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;

public class AppInvite {

    public static final Api<Object> API = new Api<>();
}
