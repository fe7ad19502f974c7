/*
 * Checks the boot path: an ACTION_BOOT_COMPLETED broadcast must reschedule the alarm that
 * MainActivity saved, and must schedule nothing when none was set or it was quit. State is built
 * through the real activity by means of MainActivityTest's static helpers rather than by writing
 * preferences directly.
 */
package com.bravaza.simplealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.bravaza.simplealarm.MainActivityTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class bootRecieverTest {

    List<ScheduledAlarm> boot() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // sendBroadcast only queues delivery; idling the main looper lets the manifest's boot
        // receiver run.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(alarms()).getScheduledAlarms();
    }

    @Test
    public void bootSchedulesTheSavedTimeAgainUnderTheSameRequestCode() {
        long[] expected = setInOneMinute(open());
        // Removes the pending alarm so that only what the boot receiver schedules remains.
        shadowOf(alarms()).getNextScheduledAlarm(); // a reboot clears AlarmManager
        List<ScheduledAlarm> scheduled = boot();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The lower bound comes from the original set and the upper bound from now, as the
        // receiver recomputes the trigger later; both lie on the same second of the minute.
        assertBetween(new long[] {expected[0], System.currentTimeMillis() + MINUTE}, alarm.triggerAtTime);
        assertEquals("alarm on", shadowOf(alarm.operation).getSavedIntent().getStringExtra("boolean"));
        setInOneMinute(open());
        // Still one alarm, so a new set replaces the one boot made, which means both use a
        // matching PendingIntent.
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
    }

    @Test
    public void bootSchedulesNothingWhenNoAlarmWasSetOrItWasQuit() {
        // With fresh preferences there is nothing saved to reschedule.
        assertTrue(boot().isEmpty());
        MainActivity activity = open();
        setInOneMinute(activity);
        activity.findViewById(R.id.quit_alarm).performClick();
        // After quit the saved state reads as off, so boot must not bring the alarm back.
        assertTrue(boot().isEmpty());
    }
}
