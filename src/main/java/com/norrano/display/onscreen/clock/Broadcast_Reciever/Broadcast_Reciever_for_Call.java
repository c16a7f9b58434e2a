/*
 * Pauses the clock overlay while a call rings and brings it back afterwards, sharing flags with
 * the other receivers through the "clock" preferences file. On ringing, stopService stops
 * Clock_Service if it is running and records close_by_call, and it sets call_is_active on every
 * ringing broadcast. On idle, the service is restarted only when close_by_call is set and the
 * service is not already running, and call_is_active is cleared on every idle broadcast. The
 * screen-off receiver reads call_is_active to avoid starting the clock during a call.
 */
package com.norrano.display.onscreen.clock.Broadcast_Reciever;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.norrano.display.onscreen.clock.Service.Clock_Service;

import java.util.List;

public class Broadcast_Reciever_for_Call extends BroadcastReceiver {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor prefEditor;
    private List<ActivityManager.RunningServiceInfo> serviceInfos;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetched before any branch runs, because stopService and both flag checks read this
        // field.
        sharedPreferences = context.getSharedPreferences("clock", Context.MODE_PRIVATE);
        try {
            // If the intent has no extras or no state, the resulting NullPointerException lands in
            // the catch and the broadcast is ignored.
            String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                stopService(context);
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                if (sharedPreferences.getBoolean("close_by_call", false) == true) {
                    chech_if_service_is_running(context);
                }
            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // Both conditions are needed: a clock the user closed before the call has
                // close_by_call false and stays closed, and a clock already running again is not
                // started twice.
                if (sharedPreferences.getBoolean("close_by_call", false) == true && !chech_if_service_is_running(context)) {
                    Intent i = new Intent(context, Clock_Service.class);
                    context.startService(i);
                    prefEditor = sharedPreferences.edit();
                    prefEditor.putBoolean("close_by_call",false);
                    prefEditor.putBoolean("call_is_active",false);
                    prefEditor.commit();
                }

                // Runs on every idle broadcast, restart or not, so the screen-off receiver may
                // start the clock again once the call ends.
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("call_is_active",false);
                prefEditor.commit();

            }
        } catch (Exception e) {
        }
    }
    public void stopService(Context context) {
        // Only a service this receiver actually stopped is marked close_by_call, so idle later
        // restores exactly that one.
        if (chech_if_service_is_running(context))
        {
            context.stopService(new Intent(context, Clock_Service.class));
            prefEditor = sharedPreferences.edit();
            prefEditor.putBoolean("close_by_call",true);
            prefEditor.commit();
        }
        // Set even when no service was running, so screen-off broadcasts during the call do not
        // start the clock.
        prefEditor = sharedPreferences.edit();
        prefEditor.putBoolean("call_is_active",true);
        prefEditor.commit();
    }

    /**
     * Matches by fully qualified class name, so renaming or moving Clock_Service makes this always
     * return false. Any exception also reports false.
     */
    public boolean chech_if_service_is_running(Context context)
    {
        try
        {
            ActivityManager activityManager = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service, so the scan below cannot miss
            // Clock_Service because of a short list.
            serviceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos)
            {
                ComponentName componentName = serviceInfo.service;
                String serviceName = componentName.getClassName();

                if ("com.norrano.display.onscreen.clock.Service.Clock_Service".equals(serviceName))
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
