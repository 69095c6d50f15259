/*
 * Checks that each of SdkEntryActivity's four buttons starts MainActivity with the button's index
 * as the "entry" extra, the same order that Launcher's BUTTONS depends on.
 */
package com.adsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkEntryActivityTest {

    @Test
    public void eachButtonOpensMainActivityWithItsEntry() {
        SdkEntryActivity activity = Robolectric.setupActivity(SdkEntryActivity.class);
        int[] buttons = {R.id.button_ad_test, R.id.button_cheat_invisible,
                R.id.button_cheat_small_size, R.id.button_cheat_back_display};
        for (int entry = 0; entry < buttons.length; entry++) {
            activity.findViewById(buttons[entry]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // click. An intent with no extra reads as -1 and fails the check.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(entry, started.getIntExtra("entry", -1));
        }
    }
}
