/*
 * Listens for posted notifications and passes each one on inside the app as a local broadcast with
 * action "Msg". The broadcast carries the sending package, ticker, title and text as string
 * extras, and any of the last three may be null. The application context saved in onCreate is what
 * the local broadcast manager is looked up with, so onCreate must run before any notification
 * arrives.
 */
package com.norrano.display.onscreen.clock.Service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;

@SuppressLint("OverrideAbstract")
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class My_Notification extends NotificationListenerService {

    /**
     * Set once in onCreate and reused for every broadcast.
     */
    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Notification.extras exists from API 19, which is why this method is marked KITKAT while
        // the class only needs API 18.
        super.onNotificationPosted(sbn);

        // Extras with these keys reach receivers registered for "Msg" through the local broadcast
        // manager, not through the system.
        String pack = sbn.getPackageName();  //package name when receive notification

        CharSequence tickerText = sbn.getNotification().tickerText;
        String ticker = tickerText != null ? tickerText.toString() : null;  // ticker text
        Bundle extras = sbn.getNotification().extras; //get all extra data form notification

        // Title and text are read as CharSequences and flattened with toString(), so any styling
        // is dropped.
        CharSequence titleValue = extras.getCharSequence("android.title");
        String title = titleValue != null ? titleValue.toString() : null;   // notification Title
        CharSequence textValue = extras.getCharSequence("android.text");
        String text = textValue != null ? textValue.toString() : null; // notifications Text

        Intent msgrcv = new Intent("Msg"); // local broadcast action
        msgrcv.putExtra("package", pack);
        msgrcv.putExtra("ticker", ticker);
        msgrcv.putExtra("title", title);
        msgrcv.putExtra("text", text);


        LocalBroadcastManager.getInstance(context).sendBroadcast(msgrcv);
    }
}
