/*
 * Robolectric tests that create Clock_Service through a ServiceController and check the one view
 * it adds to the shadow window manager. Each test first writes settings to the "clock" preferences
 * or sends a sticky battery broadcast, then creates the service, then drives it with clicks, touch
 * events or ACTION_CLOSE_SYSTEM_DIALOGS broadcasts. Whether the clock closed is read from
 * isStoppedBySelf after the main looper has run its queued work. Tests destroy each service before
 * creating the next, so create() can assert exactly one overlay.
 */
package com.norrano.display.onscreen.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.norrano.display.onscreen.clock.Service.Clock_Service;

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

/** Clock_Service as the system creates it: the overlay it shows and the ways it closes. */
@RunWith(RobolectricTestRunner.class)
public class ClockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives every test a fresh application, so values written here do not carry over
     * to the next test.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("clock", Context.MODE_PRIVATE);
    /**
     * Holds the controller from the most recent create(), which later destroy() calls act on.
     */
    private ServiceController<Clock_Service> service;

    private View create() {
        service = Robolectric.buildService(Clock_Service.class).create();
        List<View> overlays = overlays();
        // A second overlay here would mean an earlier clock was left undestroyed.
        assertEquals(1, overlays.size());
        return overlays.get(0);
    }

    /** Creates the clock in a style and checks that, of the views, only the one at index shows. */
    private View createShowingOnly(int style, int[] views, int index) {
        // commit writes synchronously, so the style is stored before the service is created.
        prefs.edit().putInt("clocks", style).commit();
        View overlay = create();
        // For style 2 with index 1, clock_second_layout must be visible and the other two views
        // hidden.
        for (int i = 0; i < views.length; i++) {
            assertEquals("style " + style, i == index, shown(overlay, views[i]));
        }
        return overlay;
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private boolean stoppedBySelf() {
        // Runs the work that the click or broadcast queued on the main looper before the stop flag
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(service.get()).isStoppedBySelf();
    }

    private void tap(View overlay) {
        overlay.findViewById(R.id.clock_one_relative).performClick();
    }

    private static boolean shown(View overlay, int id) {
        return overlay.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    @Test
    public void createdClockShowsTheSettingsInOneOverlay() {
        // A sticky broadcast stays available after it is sent, so the service can read level 42
        // even though it starts afterwards.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        prefs.edit().putInt("clocks", 2).putString("memo_name", "Call mum").putInt("memo_text_size", 30)
                .putInt("font_num", 9).putInt("font_text_color", Color.YELLOW).putInt("brightness_level", 51).commit();
        View overlay = create();

        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("Call mum", text(overlay, R.id.memo_text));
        TextView memo = overlay.findViewById(R.id.memo_text);
        assertEquals(30f, memo.getTextSize(), 0.01f);
        assertEquals(Color.YELLOW, memo.getCurrentTextColor());
        assertEquals("42 %", text(overlay, R.id.battery_percent));
        // The stored brightness 51 is expected as 51 / 255 = 0.2 on the overlay's window
        // parameters.
        assertEquals(0.2f, ((WindowManager.LayoutParams) overlay.getLayoutParams()).screenBrightness, 0.001f);
        assertTrue(shown(overlay, R.id.clock_second_layout));
        assertTrue(text(overlay, R.id.second_clock_hour).matches("\\d\\d"));
        assertTrue(text(overlay, R.id.second_clock_date).matches("\\d\\d / \\S+"));
    }

    @Test
    public void eachTextStyleShowsItsOwnClock() {
        int[] views = {R.id.digitalclock1, R.id.clock_second_layout, R.id.third_clock_layout};
        // Text styles 1 to 3 map to indexes 0 to 2 of views, and none of them shows the seconds
        // needle.
        for (int style = 1; style <= 3; style++) {
            assertFalse(shown(createShowingOnly(style, views, style - 1), R.id.imgsecond));
            service.destroy();
        }
    }

    @Test
    public void eachAnalogStyleTurnsTheSecondsNeedleAndRefreshesTheBattery() {
        // Keeps Choreographer frame callbacks from running, so the needle's animation does not
        // advance while the looper idles.
        ShadowChoreographer.setPaused(true);
        int[] views = {R.id.analogClock1, R.id.analogClock2, R.id.fourth_clock_layout};
        for (int style = 4; style <= 6; style++) {
            View overlay = createShowingOnly(style, views, style - 4);
            assertFalse(shown(overlay, R.id.third_clock_layout));
            assertTrue(overlay.findViewById(R.id.imgsecond).getAnimation() instanceof RotateAnimation);
            // The level equals the style (4, 5 or 6), so each pass expects a different text, such
            // as "5 %" for style 5, shown after two seconds of looper time.
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, style));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(style + " %", text(overlay, R.id.battery_percent));
            service.destroy();
        }
    }

    @Test
    public void batteryIsHiddenWhenItsSwitchIsOff() {
        prefs.edit().putBoolean("battery_status_switch", false).commit();
        View overlay = create();
        assertFalse(shown(overlay, R.id.battery_percent));
        assertFalse(shown(overlay, R.id.battery_percent_image));
    }

    @Test
    public void aTapClosesTheClockAndDestroyingItLeavesNothing() {
        View overlay = create();
        tap(overlay);
        assertTrue(stoppedBySelf());

        // Destroying must remove the overlay and unregister the home-key receiver.
        service.destroy();
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.getIntentFilter().hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)));
        // The removed overlay is still held here; a new level and three seconds of looper time
        // must leave its battery text unchanged, so nothing keeps refreshing it.
        String battery = text(overlay, R.id.battery_percent);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 7));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(battery, text(overlay, R.id.battery_percent));
    }

    @Test
    public void tapSwitchesDecideWhichTapsClose() {
        // With single taps off, the first click does not close the clock but a second click does,
        // as a double tap.
        prefs.edit().putBoolean("on_singal_tap_switch", false).commit();
        View overlay = create();
        tap(overlay);
        assertFalse(stoppedBySelf());
        tap(overlay);
        assertTrue(stoppedBySelf());
        service.destroy();

        // The single-tap setting from above is still false, so both tap switches are off here and
        // two clicks must not close.
        prefs.edit().putBoolean("on_double_tap_switch", false).commit();
        overlay = create();
        tap(overlay);
        tap(overlay);
        assertFalse(stoppedBySelf());
    }

    @Test
    public void aLongSwipeClosesOnlyWithItsSwitchOn() {
        // Both tap switches are off, so a swipe cannot close the clock as a tap; without the fling
        // switch set, it must not close either.
        prefs.edit().putBoolean("on_singal_tap_switch", false).putBoolean("on_double_tap_switch", false).commit();
        View overlay = create();
        swipe(overlay);
        assertFalse(stoppedBySelf());
        service.destroy();

        prefs.edit().putBoolean("on_fling_tap_switch", true).commit();
        overlay = create();
        swipe(overlay);
        assertTrue(stoppedBySelf());
    }

    private static void swipe(View overlay) {
        // Down at y 400 and up at y 1000 ten milliseconds later: a 600-pixel downward move.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 400, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 1000, 0));
    }

    @Test
    public void theHomeKeyClosesTheClockOnAShortOrLongPress() {
        for (String reason : new String[] {"homekey", "recentapps"}) {
            create();
            // An unrelated reason comes first and must leave the clock open.
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "voiceassist"));
            assertFalse(reason, stoppedBySelf());
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            assertTrue(reason, stoppedBySelf());
            service.destroy();
        }
    }
}
