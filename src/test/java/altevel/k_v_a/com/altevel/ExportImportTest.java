/*
 * Exports a schedule to Altevel/altevelSettingsExport.data under external storage, clears it, and
 * imports the file back through the chooser and the confirm dialog. Other tests check that a file
 * that is not an export is refused and leaves the schedule as it was, and that export without the
 * storage permission asks for it first. importFile plays the chooser's result into the activity.
 */
package altevel.k_v_a.com.altevel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import static altevel.k_v_a.com.altevel.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: export to the Altevel folder and import through the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    private MainActivity main;

    private void launchWith(String schedule) throws Exception {
        prepare(true, schedule);
        main = launch();
    }

    /** Picks the file in the chooser that import opens and confirms "Import File". */
    private void importFile(File file) {
        click(main.importRL);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The chooser must be started for result with request code 123.
        assertEquals(123, chooser.requestCode);
        // Plays back the chooser's answer as RESULT_OK with a file URI, as a user picking that
        // file would.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Import Settings?", ((TextView) confirm.findViewById(R.id.alertTitle)).getText().toString());
        // Positive confirms the import.
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void exportedFileImportsTheSameSchedule() throws Exception {
        String schedule = schedule(entry("08:00 AM", "10:00 AM", 40, true, true, "#FF0000", 20),
                entry("01:00 PM", "03:00 PM", 60, false, false, "#FFBF00", 0));
        // Granted before launch, so export writes the file instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launchWith(schedule);

        click(main.exportRL);
        File export = new File(Environment.getExternalStorageDirectory(), "Altevel/altevelSettingsExport.data");
        assertTrue(export.isFile());
        // The file does not hold the saved JSON as plain text: its keys do not appear.
        assertFalse(new String(Files.readAllBytes(export.toPath())).contains("startTime"));

        // Both the saved text and the in-memory list are emptied, so anything shown after import
        // came from the file.
        context().getSharedPreferences("TimedBrightness", Context.MODE_PRIVATE).edit().putString("brightnessValuesJSON", "[]").commit();
        main.brightnessItem.clear();
        importFile(export);
        // Import gives back exactly the text that was exported, entry order included.
        assertEquals(schedule, savedJSON());
        assertEquals(2, main.timeLV.getAdapter().getCount());
        // The second entry is rebuilt with its times formatted as "hh:mm AM - hh:mm PM".
        assertEquals("01:00 PM - 03:00 PM", main.brightnessItem.get(1).getFormatedTime());
    }

    @Test
    public void fileThatIsNotAnExportIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String schedule = schedule(entry("08:00 AM", "10:00 AM", 40, true, false, "#FF0000", 0));
        launchWith(schedule);
        // A text file that was never exported.
        File other = File.createTempFile("notes", ".txt");
        try (FileWriter writer = new FileWriter(other)) {
            writer.write("shopping list");
        }

        importFile(other);
        assertEquals("Please make sure you selected the correct file to load...", ShadowToast.getTextOfLatestToast());
        // The refused file leaves the saved schedule as it was.
        assertEquals(schedule, savedJSON());
    }

    @Test
    public void exportWithoutStoragePermissionAsksForIt() throws Exception {
        // No permission is granted here, so export must request it.
        launchWith(null);
        click(main.exportRL);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request must use code 23 and ask only for WRITE_EXTERNAL_STORAGE.
        assertEquals(23, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }
}
