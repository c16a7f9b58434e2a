/*
 * Plays one screen-off cycle end to end and prints what it shows instead of asserting. It stores a
 * battery level and settings, sends ACTION_SCREEN_OFF, takes the service start the app asked for
 * and creates Clock_Service from that intent. It prints the clock, memo and battery texts, then
 * sends the home-key broadcast and prints how many overlays remain.
 */
package com.norrano.display.onscreen.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrano.display.onscreen.clock.Service.Clock_Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The phone's part, played once: the battery, the settings, the screen going off, the service
 * that the app asked for, and the home key. Run it with `mvn test -Dtest=PhoneExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneExample {

    @Test
    public void screenOffShowsTheClockUntilTheHomeKey() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76));
        app.getSharedPreferences("clock", Context.MODE_PRIVATE).edit()
                .putString("memo_name", "Dentist at nine").putInt("clocks", 3).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records a startService call rather than running the service, so it is
        // created from this intent on the next lines.
        Intent asked = shadowOf(app).getNextStartedService();
        System.out.println("The app asked for: " + asked.getComponent().getShortClassName());
        ServiceController<Clock_Service> service = Robolectric.buildService(Clock_Service.class, asked).create();

        List<View> overlays = windowManager(app).getViews();
        View clock = overlays.get(0);
        System.out.println("Overlays shown: " + overlays.size());
        // Style 3 is stored above, so the fields of the third clock layout are the ones read here.
        System.out.println("Clock: " + text(clock, R.id.third_clock_day) + ", " + text(clock, R.id.third_clock_hour)
                + ":" + text(clock, R.id.third_clock_min) + text(clock, R.id.third_clock_am_pm) + ", "
                + text(clock, R.id.third_clock_date) + text(clock, R.id.third_clock_month));
        System.out.println("Memo: " + text(clock, R.id.memo_text));
        System.out.println("Battery: " + text(clock, R.id.battery_percent));

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        // The system destroys a service after it stops itself; the example does the same by hand,
        // so the count printed below is 0 only when the home key closed the clock.
        if (shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
        }
        System.out.println("Overlays left after the home key: " + windowManager(app).getViews().size());
    }

    private static ShadowWindowManagerImpl windowManager(Context context) {
        return Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
    }

    /**
     * Returns the text as a CharSequence, which the string concatenation above turns into plain
     * text.
     */
    private static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }
}
