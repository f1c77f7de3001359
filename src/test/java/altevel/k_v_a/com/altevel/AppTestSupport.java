/*
 * Helpers for the Robolectric tests. prepare writes manual brightness 100 and the app's shared
 * preferences. entry and schedule build schedule JSON from "hh:mm aa" times. launch starts the
 * manifest's launcher activity. click and pickTime drive views and dialogs, then run the main
 * looper so posted work finishes before a test asserts.
 */
package altevel.k_v_a.com.altevel;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Sets up what the app reads (system settings, the saved schedule) and starts MainActivity the
 * way Android does: from the manifest's launcher intent.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void system(String name, int value) {
        // Writes go to the Robolectric content resolver, so each test starts from the values it
        // sets.
        Settings.System.putInt(context().getContentResolver(), name, value);
    }

    static int system(String name) throws Settings.SettingNotFoundException {
        // Throws SettingNotFoundException if the setting was never written.
        return Settings.System.getInt(context().getContentResolver(), name);
    }

    /** Manual brightness at the given level, and the saved toggle and schedule. */
    static void prepare(boolean toggle, String scheduleJSON) {
        // Mode 0 is Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL.
        system(Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        system(Settings.System.SCREEN_BRIGHTNESS, 100);
        // commit writes at once, so the values are there before launch or start reads them; a null
        // scheduleJSON removes the key instead of storing text.
        context().getSharedPreferences("TimedBrightness", Context.MODE_PRIVATE).edit()
                .putBoolean("toggleStatus", toggle)
                .putString("brightnessValuesJSON", scheduleJSON)
                .commit();
    }

    static String savedJSON() {
        return context().getSharedPreferences("TimedBrightness", Context.MODE_PRIVATE).getString("brightnessValuesJSON", null);
    }

    /** An entry as CustomArrayAdapter saves it: times as epoch ms of "hh:mm aa". */
    static JSONObject entry(String start, String stop, int percent, boolean timeStatus, boolean tintStatus, String tintColor, int tintPercent) throws Exception {
        // Times are strings of epoch milliseconds. Parsing only a time of day puts them on 1
        // January 1970 in the default time zone, so the numbers change with that zone.
        return new JSONObject()
                .put("startTime", "" + ms(start))
                .put("stopTime", "" + ms(stop))
                .put("tintColor", tintColor)
                .put("percent", percent)
                .put("tintPercent", tintPercent)
                .put("colorPosition", 0)
                .put("tintStatus", tintStatus)
                .put("timeStatus", timeStatus);
    }

    /**
     * Keeps argument order; with no entries the result is "[]".
     */
    static String schedule(JSONObject... entries) {
        JSONArray array = new JSONArray();
        for (JSONObject entry : entries) {
            array.put(entry);
        }
        return array.toString();
    }

    static long ms(String time) throws Exception {
        // Locale.US lets "AM" and "PM" parse whatever the default locale is.
        return new SimpleDateFormat("hh:mm aa", Locale.US).parse(time).getTime();
    }

    @SuppressWarnings("unchecked")
    static MainActivity launch() throws Exception {
        // Null if the manifest has no launcher activity, and then the next line throws
        // NullPointerException.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends MainActivity> activity = (Class<? extends MainActivity>) Class.forName(launcher.getComponent().getClassName());
        // setup runs create, start, post-create, resume and makes the window visible.
        MainActivity main = Robolectric.buildActivity(activity, launcher).setup().get();
        idle();
        return main;
    }

    static void idle() {
        // Runs tasks already due on the main looper, such as posted handlers and queued
        // broadcasts.
        ShadowLooper.idleMainLooper();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Clicks a time field and sets the time in the picker that it opens. */
    static void pickTime(View field, int hour, int minute) {
        click(field);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is 0..23, so 13 means 1 PM; this throws ClassCastException if the click opened
        // some other dialog.
        picker.updateTime(hour, minute);
        // The positive button delivers the time to the app's listener.
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
