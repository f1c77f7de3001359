/*
 * Opens the new entry form over a saved 08:00 to 10:00 AM entry and drives it: brightness steps,
 * an arc touch, time pickers with their order and overlap checks, tint options, save, cancel and
 * the tint preview. Brightness is read back from system settings and saved entries from the
 * preferences JSON. The earlier entry is what makes 9:00 AM times overlap.
 */
package altevel.k_v_a.com.altevel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static altevel.k_v_a.com.altevel.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: the new entry form, its brightness arc, times, tint and preview. */
@RunWith(RobolectricTestRunner.class)
public class EntryFormTest {

    private MainActivity openForm(int brightness) throws Exception {
        // The one saved entry, 08:00 to 10:00 AM, is what later times overlap with.
        prepare(true, schedule(entry("08:00 AM", "10:00 AM", 40, true, false, "#FFBF00", 0)));
        // Set after prepare, which always writes 100, and before launch, so the form starts from
        // this value.
        system(Settings.System.SCREEN_BRIGHTNESS, brightness);
        MainActivity main = launch();
        click(main.addNewTimeFAB);
        return main;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void stepsAndArcDragPreviewTheBrightness() throws Exception {
        MainActivity main = openForm(127);
        assertEquals(View.VISIBLE, main.brightnessCreatingLayout.getVisibility());
        // 127 of 255 is 49.8 percent, shown as 50%.
        assertEquals("50%", text(main.createTimePercentageTV));

        click(main.increaseBrightnessAFTV);
        assertEquals("51%", text(main.createTimePercentageTV));
        // 51 percent of 255 is 130.05, written as 130.
        assertEquals(130, system(Settings.System.SCREEN_BRIGHTNESS));
        click(main.decreaseBrightnessAFTV);
        assertEquals("50%", text(main.createTimePercentageTV));
        assertEquals(127, system(Settings.System.SCREEN_BRIGHTNESS));

        // Three o'clock on the arc is 225 of its 270 degrees: 212.5 of 255, rounded to 213.
        SeekArc arc = main.createTimeSeekArc;
        long now = SystemClock.uptimeMillis();
        // The right edge at half height is the three o'clock point of the arc.
        float x = arc.getWidth(), y = arc.getHeight() / 2f;
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // 213 of 255 is 83.5 percent, shown as 84%.
        assertEquals("84%", text(main.createTimePercentageTV));
        assertEquals(213, system(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void timesAreCheckedThenSaveAddsAndCancelRestores() throws Exception {
        MainActivity main = openForm(100);

        pickTime(main.startTimeET, 11, 0);
        assertEquals("11:00 AM", text(main.startTimeET));
        // A stop time of 9:00 before the 11:00 start is refused with a toast, and the stop field
        // goes back to its prompt.
        pickTime(main.stopTimeET, 9, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please make sure stop time is after start time"));
        assertEquals("Select Stop Time", text(main.stopTimeET));
        pickTime(main.stopTimeET, 12, 30);
        assertEquals("12:30 PM", text(main.stopTimeET));

        // Brightness 100 shows as 39% (100 of 255 is 39.2 percent); one step makes 40, the percent
        // saved.
        click(main.increaseBrightnessAFTV);
        click(main.save);
        // Saving puts back the brightness from before the form, though the step had raised it.
        assertEquals(100, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(View.GONE, main.brightnessCreatingLayout.getVisibility());
        // The list now holds the first entry and the new one.
        assertEquals(2, main.timeLV.getAdapter().getCount());
        JSONObject saved = new JSONArray(savedJSON()).getJSONObject(1);
        assertEquals(40, saved.getInt("percent"));
        // Expected times come from the same "hh:mm aa" parse, so both sides share the 1970 date
        // and zone.
        assertEquals("" + ms("11:00 AM"), saved.getString("startTime"));
        assertEquals("" + ms("12:30 PM"), saved.getString("stopTime"));

        click(main.addNewTimeFAB);
        // 9:00 AM falls inside the saved 08:00 to 10:00 AM entry, so the overlap dialog opens.
        pickTime(main.startTimeET, 9, 0);
        AlertDialog overlap = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Time Exists Or Overlaps!!", text((TextView) overlap.findViewById(R.id.alertTitle)));
        click(overlap.getButton(AlertDialog.BUTTON_POSITIVE));
        click(main.increaseBrightnessAFTV);
        // Cancel must drop the raised brightness and save nothing: still 100, two rows, two saved
        // entries.
        click(main.cancel);
        assertEquals(100, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(2, main.timeLV.getAdapter().getCount());
        assertEquals(2, new JSONArray(savedJSON()).length());
    }

    @Test
    public void noOnTheOverlapDialogKeepsTheEarlierTimes() throws Exception {
        MainActivity main = openForm(100);
        pickTime(main.startTimeET, 7, 0);
        pickTime(main.stopTimeET, 7, 30);

        // 7:00 to 9:00 would cover part of 08:00 to 10:00; No must leave the earlier stop time.
        pickTime(main.stopTimeET, 9, 0);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("07:30 AM", text(main.stopTimeET));

        // A start of 9:00 lies inside the saved entry; No keeps both earlier times.
        pickTime(main.startTimeET, 9, 0);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("07:00 AM", text(main.startTimeET));
        assertEquals("07:30 AM", text(main.stopTimeET));
    }

    @Test
    public void tintColourAndStrengthAreSaved() throws Exception {
        MainActivity main = openForm(100);
        pickTime(main.startTimeET, 13, 0);
        pickTime(main.stopTimeET, 14, 0);
        click(main.tintCB);
        // Position 2 of listOfColors, whose hex and position are saved.
        main.colorSpinner.setSelection(2);
        main.tintStrengthSB.setProgress(30);
        // Lets the spinner and seek bar listeners run before save reads the form.
        idle();
        click(main.save);

        JSONObject saved = new JSONArray(savedJSON()).getJSONObject(1);
        assertTrue(saved.getBoolean("tintStatus"));
        // The expected hex comes from ColorParser, so this follows the fixed colour order.
        assertEquals(new ColorParser().hexColorValue(new ColorParser().listOfColors()[2]), saved.getString("tintColor"));
        assertEquals(2, saved.getInt("colorPosition"));
        assertEquals(30, saved.getInt("tintPercent"));
    }

    @Test
    public void previewAddsAndRemovesTheTintOverlay() throws Exception {
        MainActivity main = openForm(100);
        click(main.tintCB);
        main.colorSpinner.setSelection(2);
        main.tintStrengthSB.setProgress(50);
        idle();
        // Lists the views added to the activity's window manager.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) main.getSystemService(Context.WINDOW_SERVICE));

        click(main.previewTintCB);
        assertTrue(windows.getViews().contains(main.overlayPreview));
        // The overlay is the chosen red with alpha 7f for strength 50.
        assertEquals(0x7fFF0000, ((ColorDrawable) main.overlayPreview.getBackground()).getColor());
        // Leaving the app takes the preview off the screen; coming back puts it on again.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        assertFalse(windows.getViews().contains(main.overlayPreview));
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        assertTrue(windows.getViews().contains(main.overlayPreview));
        // Unticking the preview removes the overlay at once.
        click(main.previewTintCB);
        assertFalse(windows.getViews().contains(main.overlayPreview));

        // Closing the activity with the preview on, as a rotation does, takes it off too.
        click(main.previewTintCB);
        main.recreate();
        idle();
        assertFalse(windows.getViews().contains(main.overlayPreview));
    }
}
