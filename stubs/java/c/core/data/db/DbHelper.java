// Stand-in for the in-app billing helper: no store is reachable, so no purchase result is ever
// handled and the user stays unpaid.
package c.core.data.db;

import android.content.Intent;

public class DbHelper {

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
