package com.norrano.display.onscreen.clock;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.norrano.display.onscreen.clock.Broadcast_Reciever.Broadcast_Reciever_for_Screen_off;

/**
 * The app's start. ACTION_SCREEN_OFF reaches only receivers registered at run time, so the
 * screen-off receiver is registered here.
 */
public class Clock_Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(new Broadcast_Reciever_for_Screen_off(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
