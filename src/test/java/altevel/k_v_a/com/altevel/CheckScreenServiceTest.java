/*
 * Starts CheckScreenService through Robolectric after prepare has written the settings and
 * schedule, then checks what the service wrote: system brightness, the stored tint, its overlay
 * window, stopping itself, and the notification. The last test sends the stop button's
 * PendingIntent and follows it through Receiver to a stopService call.
 */
package altevel.k_v_a.com.altevel;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.TimeZone;

import static altevel.k_v_a.com.altevel.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 and 13: the background service and its notification's stop button. */
@RunWith(RobolectricTestRunner.class)
public class CheckScreenServiceTest {

    private static CheckScreenService start() {
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, as a startService call
        // would.
        return Robolectric.buildService(CheckScreenService.class).create().startCommand(0, 1).get();
    }

    private static ShadowWindowManagerImpl windows(CheckScreenService service) {
        // The shadow lists the views added to this window manager, which shows whether the tint
        // overlay is on screen.
        return (ShadowWindowManagerImpl) shadowOf((WindowManager) service.getSystemService(Context.WINDOW_SERVICE));
    }

    @Test
    public void appliesTheCurrentEntryAndRereadsItWhenTheScreenTurns() throws Exception {
        // The entry runs from midnight to one minute before the next midnight, so the test's clock
        // almost surely falls inside it.
        prepare(true, schedule(entry("12:00 AM", "11:59 PM", 60, true, true, "#FF0000", 50)));
        CheckScreenService service = start();

        assertEquals(11, shadowOf(service).getLastForegroundNotificationId());
        // The test expects 152 for a 60 percent entry.
        assertEquals(152, system(Settings.System.SCREEN_BRIGHTNESS));
        // Alpha 7f is 127, which is 255 times 50 percent with the fraction dropped, in front of
        // the entry's colour.
        assertEquals("#7fFF0000", context().getSharedPreferences("TimedBrightness", Context.MODE_PRIVATE).getString("tintColor", null));
        assertTrue(windows(service).getViews().contains(service.overlayPreview));

        // The schedule changes before the broadcast, so only a reread on screen-off can give 51
        // and take the overlay off.
        prepare(true, schedule(entry("12:00 AM", "11:59 PM", 20, true, false, "#FF0000", 50)));
        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Delivers the queued broadcast to the service's receiver.
        idle();
        assertEquals(51, system(Settings.System.SCREEN_BRIGHTNESS));
        assertFalse(windows(service).getViews().contains(service.overlayPreview));
    }

    @Test
    public void appliesTheCurrentEntryInAnyTimeZone() throws Exception {
        // The default zone is saved and put back in finally, so later tests keep their own zone.
        TimeZone zone = TimeZone.getDefault();
        // Berlin is never at UTC offset zero, so this checks that entry times are read in the same
        // zone they were written in.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            prepare(true, schedule(entry("12:00 AM", "11:59 PM", 60, true, false, "#FF0000", 0)));
            start();
            assertEquals(152, system(Settings.System.SCREEN_BRIGHTNESS));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void stopsItselfWhenTheToggleIsOffOrTheScheduleIsEmpty() throws Exception {
        prepare(false, schedule(entry("12:00 AM", "11:59 PM", 60, true, false, "#FF0000", 0)));
        // Toggle off: the service must call stopSelf even though an entry is current.
        assertTrue(shadowOf(start()).isStoppedBySelf());

        // An empty array is the second reason to stop.
        prepare(true, "[]");
        assertTrue(shadowOf(start()).isStoppedBySelf());
    }

    @Test
    public void notificationStopButtonStopsTheService() throws Exception {
        prepare(true, schedule(entry("12:00 AM", "11:59 PM", 60, true, false, "#FF0000", 0)));
        assertNotNull(shadowOf(start()).getLastForegroundNotification());
        // A channel at IMPORTANCE_NONE would block the notification and so its stop button.
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, notifications.getNotificationChannel("Altevel_KVA").getImportance());

        // The stop button's PendingIntent, as the service made it.
        Intent stop = new Intent(context(), Receiver.class).setAction("ACTION_STOP_ALTEVEL_SERVICE");
        // FLAG_NO_CREATE returns only an existing PendingIntent with the same request code 6 and
        // the same action and component, or null. So the send also proves the service made exactly
        // this one.
        PendingIntent.getBroadcast(context(), 6, stop, PendingIntent.FLAG_NO_CREATE).send();
        idle();
        // Robolectric records each stopService call; the first recorded one must name
        // CheckScreenService.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(CheckScreenService.class.getName(), stopped.getComponent().getClassName());
    }
}
