// Stand-in for Google App Invites: the invite intent goes to whatever sends invitations, and its
// result intent lists the ids of the invitations sent as the extra INVITATION_IDS.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteInvitation {

    public static final String ACTION_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    public static final String INVITATION_IDS = "invitationIds";

    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = result == null ? null : result.getStringArrayExtra(INVITATION_IDS);
        return ids == null ? new String[0] : ids;
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION_INVITE);

        public IntentBuilder(String title) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        public IntentBuilder setMessage(String message) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
            return this;
        }

        /**
         * No length check is made in this stub, while Google's builder rejects call-to-action text
         * outside 2 to 20 characters.
         */
        public IntentBuilder setCallToActionText(String text) {
            intent.putExtra("callToActionText", text);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
