/*
 * Drives the settings drawer through drawerButton and Back, stepping its slide animation by hand,
 * and checks that rate starts an ACTION_VIEW intent for the app's store page.
 */
package altevel.k_v_a.com.altevel;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static altevel.k_v_a.com.altevel.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: the settings drawer, Back, and rate. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private MainActivity main;

    /** Runs the drawer's slide frame by frame: Robolectric draws nothing, so it calls computeScroll. */
    private void settle() {
        // 60 frames of 16 ms, close to one second, give the slide time to end before isDrawerOpen
        // is read.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            main.drawerLayout.computeScroll();
        }
    }

    @Test
    public void drawerButtonTogglesAndBackClosesBeforeFinishing() throws Exception {
        prepare(true, null);
        main = launch();

        click(main.drawerButton);
        settle();
        assertTrue(main.drawerLayout.isDrawerOpen(main.drawerSettingsLL));
        click(main.drawerButton);
        settle();
        assertFalse(main.drawerLayout.isDrawerOpen(main.drawerSettingsLL));

        click(main.drawerButton);
        settle();
        // With the drawer open, the first Back only closes it.
        main.onBackPressed();
        settle();
        assertFalse(main.drawerLayout.isDrawerOpen(main.drawerSettingsLL));
        assertFalse(main.isFinishing());
        // With the drawer closed, Back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        prepare(true, null);
        MainActivity main = launch();

        click(main.rateRL);
        // Null if the click started no activity, so the next line would throw.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=altevel.k_v_a.com.altevel", rate.getDataString());
    }
}
