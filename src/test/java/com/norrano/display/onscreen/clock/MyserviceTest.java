/*
 * Robolectric tests for Myservice, which shows an overlay with the same view ids as in the
 * Clock_Service tests, built from the "clock" preferences. One test checks brightness, closing on
 * a click and removal on destroy. The other checks that the AM/PM text and battery level change
 * while the service runs, by moving the default time zone and advancing the main looper.
 */
package com.norrano.display.onscreen.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norrano.display.onscreen.clock.Service.Myservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

/** The older clock service still shows the overlay and closes on a tap. */
@RunWith(RobolectricTestRunner.class)
public class MyserviceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("clock", Context.MODE_PRIVATE);
    private final ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    @Test
    public void theOlderServiceShowsTheClockAndClosesOnATap() {
        prefs.edit().putInt("brightness_level", 51).commit();
        ServiceController<Myservice> service = Robolectric.buildService(Myservice.class).create();
        List<View> overlays = windowManager.getViews();
        assertEquals(1, overlays.size());
        // Brightness 51 is expected as 51 / 255 = 0.2, read from the window attributes of the
        // view's root.
        assertEquals(0.2f, overlays.get(0).getViewRootImpl().mWindowAttributes.screenBrightness, 0.001f);

        overlays.get(0).findViewById(R.id.clock_one_relative).performClick();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(windowManager.getViews().isEmpty());
    }

    @Test
    public void theHalfOfTheDayAndTheBatteryAreRefreshed() {
        // Zones twelve hours apart stand for the clock running across noon or midnight.
        TimeZone zone = TimeZone.getDefault();
        // Twelve hours apart, the zones put any instant in opposite halves: 10:00 UTC is 4 AM at
        // GMT-6 and 4 PM at GMT+6.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-6"));
        prefs.edit().putInt("clocks", 3).commit();
        ServiceController<Myservice> service = Robolectric.buildService(Myservice.class).create();
        View overlay = windowManager.getViews().get(0);
        String half = text(overlay, R.id.third_clock_am_pm);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+6"));
        // Two seconds of looper time let the clock refresh under the new zone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The zone is restored before the assertion, so a failure does not leave it changed for
        // later tests.
        TimeZone.setDefault(zone);
        assertNotEquals(half, text(overlay, R.id.third_clock_am_pm));
        // Destroyed first so the next service's overlay is the only view at index 0.
        service.destroy();

        ShadowChoreographer.setPaused(true);
        // Level 42 is sticky, so the analog clock of style 4 created next can read it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        prefs.edit().putInt("clocks", 4).commit();
        Robolectric.buildService(Myservice.class).create();
        overlay = windowManager.getViews().get(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("42 %", text(overlay, R.id.battery_percent));
    }
}
