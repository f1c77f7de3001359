/*
 * Launches MainActivity with a stored schedule and works the list rows of CustomArrayAdapter:
 * delete, edit and save, the time and tint switches, the overlap rule that turns other entries
 * off, scrolling, and a non-English default locale. Each test clicks views as a user would, then
 * reads the saved JSON back through savedJSON to see what was written.
 */
package altevel.k_v_a.com.altevel;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static altevel.k_v_a.com.altevel.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: the schedule rows of CustomArrayAdapter. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRowsTest {

    /**
     * Set by launchWith before any row is read; each test launches its own activity.
     */
    private MainActivity main;

    /**
     * getChildAt indexes the views the list has laid out, not adapter positions, so only rows on
     * screen can be reached, and after a delete index 0 is whichever entry is now at the top.
     */
    private View row(int position) {
        return main.timeLV.getChildAt(position);
    }

    private void launchWith(JSONObject... entries) throws Exception {
        prepare(true, schedule(entries));
        main = launch();
    }

    @Test
    public void rowShowsItsEntryAndDeleteRemovesIt() throws Exception {
        launchWith(entry("08:00 AM", "10:00 AM", 40, true, true, "#FF0000", 50),
                entry("01:00 PM", "03:00 PM", 60, true, false, "#FFBF00", 0));
        assertEquals("40%", ((TextView) row(0).findViewById(R.id.percentageAFTV)).getText().toString());
        assertEquals("08:00 AM - 10:00 AM", ((TextView) row(0).findViewById(R.id.timeRangeAFTV)).getText().toString());
        assertTrue(((Switch) row(0).findViewById(R.id.tintColorSwitch)).isChecked());

        click(row(0).findViewById(R.id.deleteIV));
        assertEquals(1, main.timeLV.getAdapter().getCount());
        JSONArray saved = new JSONArray(savedJSON());
        assertEquals(1, saved.length());
        assertEquals(60, saved.getJSONObject(0).getInt("percent"));
    }

    @Test
    public void editFillsTheFormAndSaveReplacesTheEntry() throws Exception {
        launchWith(entry("08:00 AM", "10:00 AM", 40, true, false, "#FFBF00", 0),
                entry("01:00 PM", "03:00 PM", 60, true, false, "#FFBF00", 0));
        // Edit on the second row loads that entry into the creation form. One step up turns 60
        // into 61, and save writes it back at index 1 instead of appending, leaving the first
        // entry at 40.
        click(row(1).findViewById(R.id.editIV));
        assertEquals(View.VISIBLE, main.brightnessCreatingLayout.getVisibility());
        assertEquals("60%", main.createTimePercentageTV.getText().toString());
        assertEquals("01:00 PM", main.startTimeET.getText().toString());
        assertEquals("03:00 PM", main.stopTimeET.getText().toString());

        click(main.increaseBrightnessAFTV);
        click(main.save);
        JSONArray saved = new JSONArray(savedJSON());
        assertEquals(2, saved.length());
        assertEquals(40, saved.getJSONObject(0).getInt("percent"));
        assertEquals(61, saved.getJSONObject(1).getInt("percent"));
        assertTrue(saved.getJSONObject(1).getBoolean("timeStatus"));
    }

    @Test
    public void timeSwitchOnTurnsOffAnOverlappingEntry() throws Exception {
        launchWith(entry("08:00 AM", "10:00 AM", 40, true, false, "#FFBF00", 0),
                entry("09:00 AM", "11:00 AM", 60, false, false, "#FFBF00", 0),
                entry("09:00 AM", "09:30 AM", 50, true, false, "#FFBF00", 0));
        // Switching on entry 1, 09:00-11:00 AM, is saved, and both entries it overlaps are saved
        // as off.
        click(row(1).findViewById(R.id.timeSwitch));
        JSONArray saved = new JSONArray(savedJSON());
        assertFalse(saved.getJSONObject(0).getBoolean("timeStatus"));
        assertTrue(saved.getJSONObject(1).getBoolean("timeStatus"));
        // The same start time with another stop time overlaps too.
        assertFalse(saved.getJSONObject(2).getBoolean("timeStatus"));

        click(row(1).findViewById(R.id.tintColorSwitch));
        assertTrue(new JSONArray(savedJSON()).getJSONObject(1).getBoolean("tintStatus"));
    }

    @Test
    public void saveAfterADeleteTurnsOffTheOverlappedEntryThoughItsRowIsOffScreen() throws Exception {
        launchWith(entry("01:00 AM", "01:30 AM", 40, true, false, "#FFBF00", 0),
                entry("02:00 AM", "02:30 AM", 40, true, false, "#FFBF00", 0),
                entry("03:00 AM", "03:30 AM", 40, true, false, "#FFBF00", 0),
                entry("04:00 AM", "04:30 AM", 40, true, false, "#FFBF00", 0),
                entry("05:00 AM", "05:30 AM", 40, true, true, "#FF0000", 50));
        // After the delete the list holds 02:00 to 05:00 AM, so the new 05:10-05:50 AM entry
        // overlaps 05:00-05:30 AM at index 3. The 04:00 AM entry at index 2 stays on, and the new
        // one is appended at index 4.
        click(row(0).findViewById(R.id.deleteIV));
        click(main.addNewTimeFAB);
        pickTime(main.startTimeET, 5, 10);
        // A dialog comes up once the start time is picked; its positive button is pressed before
        // the stop time is set.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        pickTime(main.stopTimeET, 5, 50);
        click(main.save);

        // Three rows fit on the screen: the overlapped entry, now at 3, has none.
        JSONArray saved = new JSONArray(savedJSON());
        assertEquals(5, saved.length());
        assertTrue(saved.getJSONObject(2).getBoolean("timeStatus"));
        assertFalse(saved.getJSONObject(3).getBoolean("timeStatus"));
        assertFalse(saved.getJSONObject(3).getBoolean("tintStatus"));
        assertTrue(saved.getJSONObject(4).getBoolean("timeStatus"));
    }

    @Test
    public void scrollingChangesNoEntryAndRowsShowTheirOwnSwitches() throws Exception {
        JSONObject[] entries = new JSONObject[11];
        for (int i = 0; i < entries.length; i++) {
            String hour = String.format(Locale.US, "%02d", i + 1);
            // Entry i has its time switch on for even i and its tint on when i is a multiple of 3,
            // so neighbouring rows differ and a recycled row showing stale switches would be
            // caught.
            entries[i] = entry(hour + ":00 AM", hour + ":30 AM", 40, i % 2 == 0, i % 3 == 0, "#FF0000", 50);
        }
        launchWith(entries);
        String before = savedJSON();
        // Scrolling down and back makes the list rebind recycled rows. The saved JSON must come
        // out unchanged, so setting a row's switches while binding writes nothing.
        for (int step : new int[]{3000, -3000}) {
            main.timeLV.scrollListBy(step);
            idle();
        }
        assertEquals(before, savedJSON());

        // Entry 0 is tinted, entry 1 is not: after the delete, row 0 shows entry 1.
        click(row(0).findViewById(R.id.deleteIV));
        assertFalse(((Switch) row(0).findViewById(R.id.timeSwitch)).isChecked());
        assertFalse(((Switch) row(0).findViewById(R.id.tintColorSwitch)).isChecked());
    }

    @Test
    public void overlapChecksWorkInAnyDefaultLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The entries' AM and PM text differs from this locale's own markers, so time parsing that
        // used the default locale would break the overlap checks; the old default is restored in
        // finally.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            launchWith(entry("08:00 AM", "10:00 AM", 40, true, false, "#FFBF00", 0),
                    entry("09:00 AM", "11:00 AM", 60, false, false, "#FFBF00", 0),
                    entry("01:00 PM", "03:00 PM", 60, true, false, "#FFBF00", 0));
            click(row(1).findViewById(R.id.timeSwitch));
            assertFalse(new JSONArray(savedJSON()).getJSONObject(0).getBoolean("timeStatus"));

            click(main.addNewTimeFAB);
            // 14:00-14:30 lies inside the 01:00-03:00 PM entry at index 2, which is turned off on
            // save.
            pickTime(main.startTimeET, 14, 0);
            pickTime(main.stopTimeET, 14, 30);
            click(main.save);
            assertFalse(new JSONArray(savedJSON()).getJSONObject(2).getBoolean("timeStatus"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
