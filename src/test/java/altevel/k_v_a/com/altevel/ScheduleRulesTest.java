/*
 * Calls MainActivity.isTimeWithinInterval and ArrayItem's alpha helpers directly, without a
 * launched screen, to pin the rules the row tests rely on.
 */
package altevel.k_v_a.com.altevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: the overlap check's bounds and the tint alpha. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    @Test
    public void overlapCheckIncludesBothEndsAndNeverMatchesAcrossMidnight() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        assertTrue(main.isTimeWithinInterval("08:30 AM", "10:00 AM", "08:30"));
        assertTrue(main.isTimeWithinInterval("08:30 AM", "10:00 AM", "10:00"));
        assertFalse(main.isTimeWithinInterval("08:30 AM", "10:00 AM", "08:29"));
        assertFalse(main.isTimeWithinInterval("08:30 AM", "10:00 AM", "10:01"));
        // With the start after the stop, 23:00 is later than 10:00 PM, but the check still returns
        // false, so the range does not wrap past midnight.
        assertFalse(main.isTimeWithinInterval("10:00 PM", "06:00 AM", "23:00"));
    }

    @Test
    public void tintAlphaIsTwoHexDigits() {
        // The percent is scaled to 0-255 and written as two hex digits before the colour: 5 gives
        // 12 (0c), 50 gives 127 (7f) and 80 gives 204 (cc). A colour without # gains one.
        assertEquals("#0cFF0000", ArrayItem.setColorAlpha(5, "#FF0000"));
        assertEquals("#7f3366ff", ArrayItem.setColorAlpha(50, "3366ff"));
        assertEquals("#cc000000", new ArrayItem("", "", "#000000", true, true, 0, 80, 0).getTintColorValue());
    }
}
