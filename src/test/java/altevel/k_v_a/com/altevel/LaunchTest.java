/*
 * Launches MainActivity through the shared test helpers with the stored toggle on or off and
 * checks what the first screen shows. With the toggle on, the stored schedule fills the list and
 * CheckScreenService is started. With it off, the pre-configuration page shows, the list is gone
 * and no service starts.
 */
package altevel.k_v_a.com.altevel;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static altevel.k_v_a.com.altevel.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchWithToggleOnListsTheScheduleAndStartsTheService() throws Exception {
        prepare(true, schedule(
                entry("08:00 AM", "10:30 AM", 40, true, false, "#FFBF00", 0),
                entry("09:15 PM", "11:45 PM", 75, false, true, "#FF0000", 30)));
        MainActivity main = launch();

        assertEquals("Altevel Schedule List", main.pageTitleTextView.getText().toString());
        assertEquals(View.VISIBLE, main.timeLV.getVisibility());
        assertEquals(2, main.timeLV.getAdapter().getCount());
        // The row is built straight from the adapter for position 1, so the check does not depend
        // on which rows the list has laid out. It reads the second entry, 75 and 09:15 PM - 11:45
        // PM.
        View row = main.timeLV.getAdapter().getView(1, null, main.timeLV);
        assertEquals("75%", ((android.widget.TextView) row.findViewById(R.id.percentageAFTV)).getText().toString());
        assertEquals("09:15 PM - 11:45 PM", ((android.widget.TextView) row.findViewById(R.id.timeRangeAFTV)).getText().toString());
        assertEquals(CheckScreenService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void launchWithToggleOffShowsPreConfiguration() throws Exception {
        prepare(false, null);
        MainActivity main = launch();

        assertEquals("Pre-Configuration", main.pageTitleTextView.getText().toString());
        assertEquals(View.GONE, main.timeLV.getVisibility());
        assertNull(shadowOf(main).getNextStartedService());
    }
}
