/*
 * Stand-in for the Zendesk support SDK: its help-desk service can't be had here. It keeps the
 * settings and identity it is given, and the help center is a plain screen naming the articles
 * asked for.
 */
package zendesk.core;

import android.content.Context;
import android.util.Log;

public enum Zendesk {
    INSTANCE;

    private Identity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        Log.i("Zendesk", "init " + zendeskUrl + " app " + applicationId + " client " + oauthClientId);
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }
}
