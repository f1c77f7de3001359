/*
 * Stops CheckScreenService when a broadcast arrives with the action ACTION_STOP_ALTEVEL_SERVICE;
 * any other action is ignored.
 */
package altevel.k_v_a.com.altevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the notification's stop button broadcast and stops CheckScreenService.
 */
public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is on the left, so an intent with no action gives false here instead of
        // throwing.
        if ("ACTION_STOP_ALTEVEL_SERVICE".equals(intent.getAction())) {
            context.stopService(new Intent(context, CheckScreenService.class));
        }
    }
}
