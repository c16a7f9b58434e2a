/*
 * Robolectric tests for the app's broadcast receivers, driven by sending broadcasts to the
 * application. They read back started or stopped service intents and the "call_is_active" and
 * "close_by_call" flags in the "clock" preferences. Screen-off starts Clock_Service unless the
 * service is disabled or a call is active. Ringing stops a running clock and records that a call
 * closed it, and idle restarts it only in that case. Every broadcast is followed by idling the
 * main looper so the receivers have run before anything is checked.
 */
package com.norrano.display.onscreen.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.norrano.display.onscreen.clock.Service.Clock_Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The screen-off, phone-state and outgoing-call receivers, reached by broadcasts to the app. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("clock", Context.MODE_PRIVATE);

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void phoneState(String state) {
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    /**
     * Sets the running-services list that ActivityManager reports, so a test can say whether
     * Clock_Service counts as running.
     */
    private void clockRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, Clock_Service.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    private Intent nextStarted() {
        // Takes the next recorded start request off the queue, or null when none was made.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void screenOffStartsTheClock() {
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(Clock_Service.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void screenOffStartsNothingWhenDisabledOrInACallOrForAnotherAction() {
        // Each of the three cases below must leave no start request.
        prefs.edit().putBoolean("enable_service", false).commit();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextStarted());

        prefs.edit().putBoolean("enable_service", true).putBoolean("call_is_active", true).commit();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextStarted());

        prefs.edit().putBoolean("call_is_active", false).commit();
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(nextStarted());
    }

    @Test
    public void ringingStopsARunningClockAndIdleBringsItBack() {
        clockRunning(true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(Clock_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(prefs.getBoolean("close_by_call", false));
        assertTrue(prefs.getBoolean("call_is_active", false));

        // Off-hook changes neither flag and starts nothing, so the clock stays closed through the
        // call.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(prefs.getBoolean("close_by_call", false));
        assertTrue(prefs.getBoolean("call_is_active", false));
        assertNull(nextStarted());

        // The clock is no longer running when the call ends, so the restart comes from
        // close_by_call; both flags are cleared afterwards.
        clockRunning(false);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(Clock_Service.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(prefs.getBoolean("close_by_call", true));
        assertFalse(prefs.getBoolean("call_is_active", true));
    }

    @Test
    public void aCallWithoutAClockOnlyMarksTheCallUntilIdle() {
        // With no clock running, ringing stops nothing and leaves close_by_call false, so idle
        // later has nothing to restart.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(shadowOf(app).getNextStoppedService());
        assertFalse(prefs.getBoolean("close_by_call", false));
        assertTrue(prefs.getBoolean("call_is_active", false));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(nextStarted());
        assertFalse(prefs.getBoolean("call_is_active", true));
    }

    @Test
    public void aPhoneStateWithoutAStateIsIgnored() {
        clockRunning(true);
        // With no EXTRA_STATE, the receiver stops nothing and writes no call flag.
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertNull(shadowOf(app).getNextStoppedService());
        assertFalse(prefs.contains("call_is_active"));
    }

    @Test
    public void anOutgoingCallKeepsScreenOffFromStartingTheClock() {
        // An outgoing call sets call_is_active, which then blocks the screen-off start.
        send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        assertTrue(prefs.getBoolean("call_is_active", false));
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextStarted());
    }
}
