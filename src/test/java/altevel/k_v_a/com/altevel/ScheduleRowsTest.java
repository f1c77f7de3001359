package altevel.k_v_a.com.altevel;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static altevel.k_v_a.com.altevel.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: the schedule rows of CustomArrayAdapter. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRowsTest {

    private MainActivity main;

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
                entry("09:00 AM", "11:00 AM", 60, false, false, "#FFBF00", 0));
        click(row(1).findViewById(R.id.timeSwitch));
        JSONArray saved = new JSONArray(savedJSON());
        assertFalse(saved.getJSONObject(0).getBoolean("timeStatus"));
        assertTrue(saved.getJSONObject(1).getBoolean("timeStatus"));

        click(row(1).findViewById(R.id.tintColorSwitch));
        assertTrue(new JSONArray(savedJSON()).getJSONObject(1).getBoolean("tintStatus"));
    }

    @Test
    public void saveAfterADeleteTurnsOffTheEntryThatTheNewTimeOverlaps() throws Exception {
        launchWith(entry("08:00 AM", "10:00 AM", 40, true, false, "#FFBF00", 0),
                entry("01:00 PM", "03:00 PM", 60, true, false, "#FFBF00", 0));
        click(row(0).findViewById(R.id.deleteIV));
        click(main.addNewTimeFAB);
        pickTime(main.startTimeET, 14, 0);
        pickTime(main.stopTimeET, 14, 30);
        click(main.save);

        JSONArray saved = new JSONArray(savedJSON());
        assertEquals(2, saved.length());
        assertFalse(saved.getJSONObject(0).getBoolean("timeStatus"));
        assertTrue(saved.getJSONObject(1).getBoolean("timeStatus"));
    }
}
