/*
 * Checks the first-run guide's exit: built with nextActivity set to "welcome", the guide is moved
 * to pager item 2, and its enter_iv view is clicked. The test then expects the welcome activity to
 * be started, the guide to be finishing, and FirstGuide's showGuide flag stored as false. Because
 * the flag is read with a default of true, a missing key fails the test.
 */
package com.welvidor.natives.ivp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppGuideMapActivityTest {

    @Test
    public void lastPageLeadsOnToTheWelcomeScreenOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AppGuideMapActivity.class).putExtra("nextActivity", "welcome");
        AppGuideMapActivity guide = Robolectric.buildActivity(AppGuideMapActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view_pager);
        // findViewById on the pager searches its page views for enter_iv.
        pager.setCurrentItem(2);
        pager.findViewById(R.id.enter_iv).performClick();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals("com.welvidor.natives.ivp.login.IvpWelcomeActivity", next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertFalse(app.getSharedPreferences("FirstGuide", Context.MODE_PRIVATE).getBoolean("showGuide", true));
    }
}
