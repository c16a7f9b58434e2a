/*
 * Tests that My_Notification, given a posted notification, sends one local broadcast with the
 * action "Msg" carrying the package name, ticker, title and text as string extras. The post helper
 * registers a LocalBroadcastManager receiver first and then creates the service. It then hands the
 * service a StatusBarNotification built from the given builder and runs the main looper so the
 * broadcast is delivered.
 */
package com.norrano.display.onscreen.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.norrano.display.onscreen.clock.Service.My_Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A posted notification, handed to My_Notification as the system would, comes out as "Msg". */
@RunWith(RobolectricTestRunner.class)
public class My_NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent post(Notification.Builder builder) {
        List<Intent> received = new ArrayList<>();
        // Registered before the notification is posted, so the broadcast cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("Msg"));
        My_Notification listener = Robolectric.buildService(My_Notification.class).create().get();
        // The first two arguments name the package that the "package" extra is expected to carry.
        listener.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null,
                Process.myUid(), 0, builder.build(), Process.myUserHandle(), null, 0));
        // LocalBroadcastManager delivers sendBroadcast through a handler on the main looper, so
        // nothing arrives until it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void aPostedNotificationIsPassedOn() {
        // Bold across all three characters; getStringExtra returns null for a value that is not a
        // String, so reading "Ana" back shows the styled title was passed on as plain text.
        SpannableString title = new SpannableString("Ana");
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Intent msg = post(new Notification.Builder(app, "chat").setTicker("New message")
                .setContentTitle(title).setContentText("See you at six"));
        assertEquals("com.example.chat", msg.getStringExtra("package"));
        assertEquals("New message", msg.getStringExtra("ticker"));
        assertEquals("Ana", msg.getStringExtra("title"));
        assertEquals("See you at six", msg.getStringExtra("text"));
    }

    @Test
    public void aNotificationWithoutTickerOrTextIsPassedOnWithNulls() {
        // Only a title is set, so ticker and text must come through as null rather than as empty
        // strings.
        Intent msg = post(new Notification.Builder(app, "chat").setContentTitle("Ana"));
        assertNull(msg.getStringExtra("ticker"));
        assertEquals("Ana", msg.getStringExtra("title"));
        assertNull(msg.getStringExtra("text"));
    }
}
