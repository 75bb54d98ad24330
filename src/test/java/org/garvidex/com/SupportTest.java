/*
 * Checks that help-center actions open the Zendesk help screen with the category or section ids
 * chosen from the app label and preferredLanguage. It also checks that setUserData sets an
 * anonymous identity only when both a name and an email are given.
 */
package org.garvidex.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.guide.HelpCenterActivity;

public class SupportTest extends AppTestBase {

    /**
     * Fails unless the next started activity is the help center, and returns its intent for
     * further checks.
     */
    private Intent helpCenter() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpCenterActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void helpCenterOpensByLanguageAndSection() throws Exception {
        action("helpCenter");
        // With this app's label, helpCenter opens with no category filter.
        assertFalse(helpCenter().hasExtra(HelpCenterActivity.EXTRA_CATEGORY_IDS));
        action("helpCenterNames");
        assertArrayEquals(new long[]{360002203634L}, helpCenter().getLongArrayExtra(HelpCenterActivity.EXTRA_SECTION_IDS));
        action("helpCenterMainVideo");
        assertArrayEquals(new long[]{360003027539L}, helpCenter().getLongArrayExtra(HelpCenterActivity.EXTRA_SECTION_IDS));
        action("sendFeedback");
        // sendFeedback opens the help center with no extras at all.
        assertNull(helpCenter().getExtras());

        // another app label follows preferredLanguage
        activity.getApplicationInfo().labelRes = 0;
        activity.getApplicationInfo().nonLocalizedLabel = "Kerstman";
        action("helpCenter");
        assertArrayEquals(new long[]{201691345L}, helpCenter().getLongArrayExtra(HelpCenterActivity.EXTRA_CATEGORY_IDS));
        action("helpCenterNames");
        assertArrayEquals(new long[]{203040169L}, helpCenter().getLongArrayExtra(HelpCenterActivity.EXTRA_SECTION_IDS));
        // commit rather than apply, so the value is written before the next action reads it.
        activity.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putString("preferredLanguage", "es").commit();
        action("helpCenter");
        assertArrayEquals(new long[]{201778885L}, helpCenter().getLongArrayExtra(HelpCenterActivity.EXTRA_CATEGORY_IDS));
        action("helpCenterNames");
        assertArrayEquals(new long[]{115000003645L}, helpCenter().getLongArrayExtra(HelpCenterActivity.EXTRA_SECTION_IDS));
    }

    @Test
    public void setUserDataSetsTheIdentityOnlyWithNameAndEmail() throws Exception {
        call("setUserData", "{\"name\":\"Piet\",\"email\":\"piet@example.org\"}");
        AnonymousIdentity identity = (AnonymousIdentity) Zendesk.INSTANCE.getIdentity();
        assertEquals("Piet", identity.getName());
        assertEquals("piet@example.org", identity.getEmail());
        call("setUserData", "{\"name\":\"Klaas\"}");
        // A name without an email leaves the identity unchanged, so the earlier instance is still
        // the one set.
        assertEquals(identity, Zendesk.INSTANCE.getIdentity());
    }
}
