package com.norrano.display.onscreen.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.norrano.display.onscreen.clock.Service.Myservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The older clock service still shows the overlay and closes on a tap. */
@RunWith(RobolectricTestRunner.class)
public class MyserviceTest {

    @Test
    public void theOlderServiceShowsTheClockAndClosesOnATap() {
        ServiceController<Myservice> service = Robolectric.buildService(Myservice.class).create();
        ShadowWindowManagerImpl windowManager = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = windowManager.getViews();
        assertEquals(1, overlays.size());

        overlays.get(0).findViewById(R.id.clock_one_relative).performClick();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(windowManager.getViews().isEmpty());
    }
}
