/*
 * Starts Clock_Service each time the screen turns off, as long as enable_service is not false (it
 * defaults to true) and the call receivers have not flagged call_is_active, which defaults to
 * false.
 */
package com.norrano.display.onscreen.clock.Broadcast_Reciever;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norrano.display.onscreen.clock.Service.Clock_Service;

import java.util.List;

public class Broadcast_Reciever_for_Screen_off extends BroadcastReceiver {
    private SharedPreferences sharedPreferences;

    private List<ActivityManager.RunningServiceInfo> serviceInfos;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferences = context.getSharedPreferences("clock", Context.MODE_PRIVATE);

        try {
            String intentAction = intent.getAction();
            // Any other action returns early; a null action throws, and the catch ignores it.
            if (!intentAction.equals(Intent.ACTION_SCREEN_OFF)) {
                return;
            }
            // Example: enable_service unset and call_is_active true during a call gives true &&
            // false, so nothing starts.
            if (sharedPreferences.getBoolean("enable_service", true)==true&& sharedPreferences.getBoolean("call_is_active", false)==false) {
                Intent i = new Intent(context, Clock_Service.class);
                context.startService(i);
            }
        } catch (Exception e) {
        }

    }
}
