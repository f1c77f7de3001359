/*
 * Runs as a foreground service that applies a stored brightness and tint schedule while the device
 * is in manual brightness mode. onCreate reads the toggle flag and the JSON schedule from the
 * "TimedBrightness" preferences, posts the persistent notification and calls update. The receiver
 * registered in onStartCommand rereads those preferences and calls update again on each screen-on
 * or screen-off event. update writes the system brightness and adds or removes a full-screen
 * tinted overlay window; a non-null overlayParams marks that an overlay is attached.
 */
package altevel.k_v_a.com.altevel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckScreenService extends Service {

    /**
     * Hands out the running service, but onBind returns null, so a bind call never receives this
     * binder.
     */
    public class LocalBinder extends Binder {
        public CheckScreenService getService() {
            return CheckScreenService.this;
        }
    }

    //RemoteViews
    RemoteViews remoteContentView;

    //Screen off & on callback
    BroadcastReceiver screenBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Both screen events reload the toggle and schedule, so values saved elsewhere are
            // applied at the next screen change.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("TimedBrightness", MODE_PRIVATE);
                toggledOrNot = prefs.getBoolean("toggleStatus", false);
                brightnessJSON = prefs.getString("brightnessValuesJSON", null);
                Log.d("screenReciever", "");
                update();
            }
        }
    };

    /**
     * These hold the "toggleStatus" and "brightnessValuesJSON" preference values, and both are
     * always loaded before update reads them.
     */
    Boolean toggledOrNot;
    String brightnessJSON;

    //Notification handler
    Notification notification;
    NotificationManager notificationManager;
    static final int NOTIFICATION_ID = 11;

    //Overlay layout
    LinearLayout overlayPreview;

    /**
     * Non-null only while an overlay is attached, which makes it the test before every removeView.
     * Branches in update that remove the overlay without adding another reset it to null.
     */
    WindowManager.LayoutParams overlayParams;
    WindowManager wm;

    //Service startup callbacks
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent onStartCommandIntent, int flags, int id) {
        //Screen Brightness onOff
        try {
            // The receiver is registered on every start command. Any exception from the
            // registration is swallowed, so the start still returns normally.
            IntentFilter screenIntent = new IntentFilter();
            screenIntent.addAction(Intent.ACTION_SCREEN_ON);
            screenIntent.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenBroadcast, screenIntent);
        } catch (Exception e) {
        }
        // Asks the system to recreate the service after it is killed, without guaranteeing another
        // onStartCommand call.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //Load saved toggle state and schedule
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("TimedBrightness", MODE_PRIVATE);
        toggledOrNot = prefs.getBoolean("toggleStatus", false);
        brightnessJSON = prefs.getString("brightnessValuesJSON", null);
        // The notification is posted before update, because update may call stopSelf at once when
        // the schedule is off or empty.
        startForgroundNotification();
        update();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenBroadcast);
        // Removes the overlay only when overlayParams marks one as attached.
        if (overlayParams != null) {
            wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(overlayPreview);

        }

        //Destroy notification when service killed
        notificationManager.cancel(NOTIFICATION_ID);
    }


    /**
     * Builds the persistent notification from a custom RemoteViews layout. Its body opens
     * MainActivity, and its stopService button sends the "ACTION_STOP_ALTEVEL_SERVICE" broadcast
     * to Receiver. The method then moves the service to the foreground under NOTIFICATION_ID.
     * Android O and later need a channel, so that branch creates one first.
     */
    public void startForgroundNotification() {
        //View Binding
        remoteContentView = new RemoteViews(getPackageName(), R.layout.notificaitonlayout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "Altevel_KVA";

            // IMPORTANCE_LOW shows the notification and its stop button without a sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The channel name is the label users see in system notification settings, and
            // creating a channel again with the same id is accepted.
            NotificationChannel notificationChannel = new NotificationChannel(id, "Altevel is running in the background...", importance);

            // Configure the notification channel
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), id);
            notification = builder.setOngoing(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("")
                    .setContent(remoteContentView)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            Intent mainActivityIntent = new Intent(getBaseContext(), MainActivity.class);
            // Request codes 3 and 6 keep the activity and broadcast PendingIntents apart.
            // FLAG_UPDATE_CURRENT reuses an existing intent with the same code and updates its
            // extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 3, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntent;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;

            //Intent passing to receiver

            Intent stopService = new Intent(this, Receiver.class);
            stopService.setAction("ACTION_STOP_ALTEVEL_SERVICE");
            PendingIntent serviceEnder = PendingIntent.getBroadcast(this, 6, stopService, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteContentView.setOnClickPendingIntent(R.id.stopService, serviceEnder);

            startForeground(NOTIFICATION_ID, notification);
        } else {
            //Build notification for lower API
            notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("")
                    .setContent(remoteContentView)
                    .build();

            Intent mainActivityIntent = new Intent(getBaseContext(), MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 3, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentView = remoteContentView;
            notification.contentIntent = pendingIntent;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;

            //Intent passing to receiver
            Intent stopService = new Intent(this, Receiver.class);
            stopService.setAction("ACTION_STOP_ALTEVEL_SERVICE");
            PendingIntent serviceEnder = PendingIntent.getBroadcast(this, 6, stopService, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteContentView.setOnClickPendingIntent(R.id.stopService, serviceEnder);

            startForeground(NOTIFICATION_ID, notification);

        }
    }

    /**
     * Does the same conversion as ArrayItem.setColorAlpha: 80 with "#0000ff" gives alpha 204, or
     * "cc", which makes "#cc0000ff".
     */
    public static String setColorAlpha(int percent, String color) {
        double a = percent;
        color = color.replace("#", "");
        StringBuilder sb = new StringBuilder(color);
        int e = (int) ((a / 100) * 255);
        if (Integer.toHexString(e).length() == 1) {
            sb.insert(0, "#0" + Integer.toHexString(e));
        } else {
            sb.insert(0, "#" + Integer.toHexString(e));

        }
        return sb.toString();
    }

    /**
     * Checks whether the current clock time lies between start and stop, each given as a string of
     * epoch milliseconds. All three values are formatted as HH:mm in the default time zone, so
     * dates are ignored. Hours are compared first, and minutes only when the hours are equal. Both
     * ends are inclusive: with 08:30 to 17:15, both 08:30 and 17:15 match, while 08:29 and 17:16
     * do not. A stop earlier in the day than the start matches no time at all.
     */
    public boolean isTimeWithinInterval(String startTime, String stopTime) throws ParseException {


        Date currentDate = Calendar.getInstance().getTime();
        // A non-numeric string throws NumberFormatException, which is unchecked and is not caught
        // in update.
        Date startdate = new Date(Long.parseLong(startTime.trim()));
        Date stopdate = new Date(Long.parseLong(stopTime.trim()));


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

        String start = simpleDateFormat.format(startdate);
        String stop = simpleDateFormat.format(stopdate);
        String current = simpleDateFormat.format(currentDate);

        String[] startTimeSplit = start.split(":");
        String[] stopTimeSplit = stop.split(":");
        String[] currentTimeSplit = current.split(":");

        if (Integer.parseInt(currentTimeSplit[0]) > Integer.parseInt(startTimeSplit[0])) {
            if (Integer.parseInt(currentTimeSplit[0]) < Integer.parseInt(stopTimeSplit[0])) {
                return true;
            } else if (Integer.parseInt(currentTimeSplit[0]) == Integer.parseInt(stopTimeSplit[0]) && Integer.parseInt(currentTimeSplit[1]) <= Integer.parseInt(stopTimeSplit[1])) {
                return true;
            } else {
                return false;
            }
        } else if (Integer.parseInt(currentTimeSplit[0]) == Integer.parseInt(startTimeSplit[0]) && Integer.parseInt(currentTimeSplit[1]) >= Integer.parseInt(startTimeSplit[1])) {
            if (Integer.parseInt(currentTimeSplit[0]) < Integer.parseInt(stopTimeSplit[0])) {
                return true;
            } else if (Integer.parseInt(currentTimeSplit[0]) == Integer.parseInt(stopTimeSplit[0]) && Integer.parseInt(currentTimeSplit[1]) <= Integer.parseInt(stopTimeSplit[1])) {
                return true;
            } else {
                return false;

            }
        } else {
            return false;
        }
    }

    /**
     * Adds a new full-screen view filled with the saved "tintColor" ARGB string, after update has
     * removed any previous overlay. The default "#00000000" is fully transparent. Color.parseColor
     * throws IllegalArgumentException for a string it cannot parse.
     */
    public void setTint() {
        SharedPreferences prefs = getSharedPreferences("TimedBrightness", MODE_PRIVATE);
        String value = prefs.getString("tintColor", "#00000000");

        overlayPreview = new LinearLayout(getApplicationContext());
        overlayPreview.setBackgroundColor(Color.parseColor(value));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NOT_TOUCHABLE and NOT_FOCUSABLE let touches and key input reach the apps underneath.
            // TRANSLUCENT lets the color's alpha show those apps through the overlay.
            overlayParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        } else {

            // TYPE_APPLICATION_OVERLAY exists only from Android O, so earlier versions use
            // TYPE_SYSTEM_OVERLAY.
            overlayParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        }

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.addView(overlayPreview, overlayParams);
    }

    /**
     * Does nothing in automatic brightness mode. In manual mode, it stops the service when the
     * toggle is off or the schedule is null or "[]". Otherwise it checks each entry that has
     * timeStatus set, in order. A matching entry sets the brightness; with tint on, it also
     * replaces the overlay and returns. Any other enabled entry removes the overlay, and the loop
     * goes on, so a later entry can override an earlier brightness.
     */
    public void update() {
        int brightnessMode = 0;
        try {
            brightnessMode = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing setting is treated as automatic brightness, and then nothing is changed.
            brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        }


        if (brightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            if (brightnessJSON != null && !brightnessJSON.equals("[]") && toggledOrNot) {
                try {
                    JSONArray jSonArray = new JSONArray(brightnessJSON);

                    for (int count = 0; count < jSonArray.length(); ++count) {

                        JSONObject jSonOB = new JSONObject(String.valueOf(jSonArray.get(count)));
                        String startTime = jSonOB.getString("startTime");
                        String stopTime = jSonOB.getString("stopTime");

                        Boolean timeStatus = jSonOB.getBoolean("timeStatus");
                        if (timeStatus) {
                            if (isTimeWithinInterval(startTime, stopTime)) {
                                //Set Brightness

                                int brightness = (int) Math.round(jSonOB.getInt("percent") * 2.54);
                                // The brightness above scales the 0–100 percent by 2.54 and rounds
                                // it, so 50 gives 127 and 100 gives 254. Writing SCREEN_BRIGHTNESS
                                // requires the WRITE_SETTINGS permission.
                                Settings.System.putInt(getBaseContext().getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);

                                if (jSonOB.getBoolean("tintStatus")) {
                                    String tintColor = jSonOB.getString("tintColor");
                                    int tintPercent = jSonOB.getInt("tintPercent");
                                    SharedPreferences prefs = getBaseContext().getSharedPreferences("TimedBrightness", MODE_PRIVATE);
                                    SharedPreferences.Editor myEdit = prefs.edit();
                                    // The color is saved already combined with its alpha, because
                                    // setTint reads it back from preferences rather than taking an
                                    // argument.
                                    myEdit.putString("tintColor", setColorAlpha(tintPercent, tintColor));
                                    myEdit.apply();
                                    myEdit.commit();

                                    // The old view is removed without clearing overlayParams,
                                    // because setTint assigns overlayParams again right away.
                                    if (overlayParams != null) {
                                        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                        wm.removeView(overlayPreview);
                                    }
                                    setTint();
                                    return;

                                } else {
                                    if (overlayParams != null) {
                                        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                        wm.removeView(overlayPreview);
                                        overlayParams = null;
                                    }
                                }
                            } else if (overlayParams != null) {
                                // An enabled entry whose interval does not contain the current
                                // time clears any overlay left from an earlier update.
                                wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                wm.removeView(overlayPreview);
                                overlayParams = null;
                            }
                        }
                    }
                } catch (JSONException j) {
                    // A malformed schedule or a missing key ends processing at that entry, and
                    // brightness already written stays in effect.
                    j.printStackTrace();
                } catch (ParseException p) {
                    p.printStackTrace();
                }
            } else {
                // Stopping leads to onDestroy, which removes the receiver, the overlay and the
                // notification.
                stopSelf();
            }
        }
    }
}
