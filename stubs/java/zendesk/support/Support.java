/*
 * Stand-in for the Zendesk support SDK: its help-desk service can't be had here. It keeps the
 * settings and identity it is given, and the help center is a plain screen naming the articles
 * asked for.
 */
package zendesk.support;

import android.util.Log;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    public void init(Zendesk zendesk) {
        Log.i("Zendesk", "support init");
    }
}
