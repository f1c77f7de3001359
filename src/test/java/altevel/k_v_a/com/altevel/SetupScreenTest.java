/*
 * Drives the setup screen of MainActivity under Robolectric, with system grants and settings set
 * through the shadows before launch. The first test starts with write-settings and overlay both
 * denied, checks the two grant cards and the system pages they open, then grants both and resumes
 * so the screen can re-read them. The second starts with automatic brightness on and walks the two
 * switches in order, from turning it off to the schedule list.
 */
package altevel.k_v_a.com.altevel;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowSettings;

import static altevel.k_v_a.com.altevel.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: the permission cards and the pre-configuration switches. */
@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest {

    private static ShadowAppOpsManager appOps() {
        return shadowOf((AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE));
    }

    @Test
    public void grantCardsOpenTheSystemPagesAndFollowTheGrants() throws Exception {
        prepare(false, null);
        // MODE_ERRORED for the app's own uid and package refuses the write-settings grant. That
        // keeps the brightness card shown and the auto-brightness switch disabled.
        appOps().setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context().getPackageName(), AppOpsManager.MODE_ERRORED);
        ShadowSettings.setCanDrawOverlays(false);
        // The controller is kept, not just the activity, so the test can pause and resume the same
        // instance later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        assertEquals(View.VISIBLE, main.brightnessPermCV.getVisibility());
        assertEquals(View.VISIBLE, main.tintPermCV.getVisibility());
        assertFalse(main.disableAutoBrightness.isEnabled());
        click(main.grantBrightness);
        Intent writeSettings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
        assertEquals("package:altevel.k_v_a.com.altevel", writeSettings.getDataString());
        click(main.grantTint);
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:altevel.k_v_a.com.altevel", overlay.getDataString());

        appOps().setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context().getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        // The new grants show up once the activity is paused and resumed: both cards are gone and
        // the auto-brightness switch is enabled.
        controller.pause().resume();
        assertEquals(View.GONE, main.brightnessPermCV.getVisibility());
        assertEquals(View.GONE, main.tintPermCV.getVisibility());
        assertTrue(main.disableAutoBrightness.isEnabled());
    }

    @Test
    public void switchesTurnOffAutoBrightnessThenShowTheScheduleList() throws Exception {
        prepare(false, null);
        // Mode 1 is the automatic brightness mode, so the status text warns and the timed switch
        // stays disabled until auto-brightness is turned off.
        system(Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = launch();
        assertEquals("Auto-Brightness is enabled! Disable to use the app...", main.disabledAutoBrightnessStatus.getText().toString());
        assertFalse(main.enableTimedBrightness.isEnabled());

        click(main.disableAutoBrightness);
        assertEquals(0, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertTrue(main.enableTimedBrightness.isEnabled());

        // Turning the timed switch on stores toggleStatus true in the TimedBrightness preferences
        // and swaps the setup layout for the empty schedule list.
        click(main.enableTimedBrightness);
        assertTrue(context().getSharedPreferences("TimedBrightness", Context.MODE_PRIVATE).getBoolean("toggleStatus", false));
        assertEquals(View.GONE, main.disabledBrightnessRelativeLayout.getVisibility());
        assertEquals(View.VISIBLE, main.addNewTimeFAB.getVisibility());
        assertEquals(View.VISIBLE, main.noItems.getVisibility());
        assertEquals("Altevel Schedule List", main.pageTitleTextView.getText().toString());
    }
}
