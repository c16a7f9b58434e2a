/*
 * Sets call_is_active to true in the "clock" preferences on each broadcast it receives, which
 * keeps the screen-off receiver from starting the clock until the call receiver clears the flag on
 * idle.
 */
package com.norrano.display.onscreen.clock.Broadcast_Reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class OutgoingCallReceiver extends BroadcastReceiver {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor prefEditor;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferences = context.getSharedPreferences("clock", Context.MODE_PRIVATE);
        prefEditor = sharedPreferences.edit();
        prefEditor.putBoolean("call_is_active",true);
        prefEditor.commit();

    }
}
