// Stand-in for Bolts' App Links: reads the target URL of an app link from the intent's
// "al_applink_data" bundle.
package bolts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AppLinks {

    public static Uri getTargetUrlFromInboundIntent(Context context, Intent intent) {
        Bundle appLinkData = intent.getBundleExtra("al_applink_data");
        String target = appLinkData == null ? null : appLinkData.getString("target_url");
        return target == null ? null : Uri.parse(target);
    }
}
