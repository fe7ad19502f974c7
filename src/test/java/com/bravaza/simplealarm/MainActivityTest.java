/*
 * Exercises MainActivity end to end under Robolectric: launching it through the manifest's
 * launcher intent, setting and quitting alarms with its buttons, and checking AlarmManager, the
 * "TODdata" preferences and the status text. bootRecieverTest imports the static helpers here, so
 * their names and signatures matter to that file too. Time-dependent checks read
 * System.currentTimeMillis() before and after a click instead of freezing the clock, so expected
 * triggers are ranges rather than exact instants.
 */
package com.bravaza.simplealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final long MINUTE = 60_000L;
    /**
     * 86,400,000 ms, used for windows of alarms that move to the next day.
     */
    static final long DAY = 24 * 60 * MINUTE;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Must name the same preferences file the activity reads and writes, or the saved-state
        // checks see nothing.
        return app().getSharedPreferences("TODdata", Context.MODE_PRIVATE);
    }

    static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    static MainActivity open() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Fails if the manifest makes some other activity the launcher.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static String status(MainActivity activity) {
        return activity.status.getText().toString();
    }

    static void set(MainActivity activity, int hour, int minute) {
        // The hour is in 24-hour form, 0 to 23.
        activity.alarm_timepicker.setCurrentHour(hour);
        activity.alarm_timepicker.setCurrentMinute(minute);
        activity.findViewById(R.id.set_alarm).performClick();
    }

    /** Sets an alarm one minute from now; its trigger lies 60 s after the click. */
    static long[] setInOneMinute(MainActivity activity) {
        // Taken before the click so the expected window covers however long the click takes.
        long before = System.currentTimeMillis();
        Calendar pick = Calendar.getInstance();
        // add rolls the hour and day over, so at 23:59 the pick becomes 0:00.
        pick.add(Calendar.MINUTE, 1);
        set(activity, pick.get(Calendar.HOUR_OF_DAY), pick.get(Calendar.MINUTE));
        // For a click spanning 10:00:05.000 to 10:00:05.020, this allows triggers from
        // 10:01:05.000 to 10:01:05.020 inclusive.
        return new long[] {before + MINUTE, System.currentTimeMillis() + MINUTE};
    }

    static void assertBetween(long[] range, long value) {
        assertTrue(value + " not in [" + range[0] + ", " + range[1] + "]", value >= range[0] && value <= range[1]);
    }

    static void assertSoundServiceStartedWith(String state) {
        // Runs work queued on the main looper, such as broadcast delivery, before looking for a
        // started service.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the oldest recorded service start and removes it from the list.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(AlarmSoundService.class.getName(), started.getComponent().getClassName());
        assertEquals(state, started.getStringExtra("boolean"));
    }

    @Test
    public void openShowsSavedTimeAndStatusAndTheAdBanner() {
        // commit writes synchronously, so the values are present before the activity reads them on
        // open.
        prefs().edit().putInt("saved_hour", 7).putInt("saved_min", 5)
                .putString("saved_text", "Alarm set for 7:05 AM").commit();
        MainActivity activity = open();
        TimePicker picker = activity.alarm_timepicker;
        assertEquals(7, (int) picker.getCurrentHour());
        assertEquals(5, (int) picker.getCurrentMinute());
        assertEquals("Alarm set for 7:05 AM", status(activity));
        // Runs the onAdLoaded callback that the AdView stub posts from loadAd, after which the
        // banner must be visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void firstRunShowsAlarmOff() {
        // With no saved text, the status falls back to "Alarm off".
        assertEquals("Alarm off", status(open()));
    }

    @Test
    public void setSchedulesABroadcastToAlarmReceiverAndSaves() {
        MainActivity activity = open();
        long[] expected = setInOneMinute(activity);
        // Setting an alarm gives a 250 ms vibration as feedback.
        assertEquals(250, shadowOf(activity.mVibrator).getMilliseconds());
        // peek leaves the alarm in place for later checks.
        ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertBetween(expected, alarm.triggerAtTime);
        // The alarm fires a broadcast to Alarm_receiver with "alarm on", not a direct service
        // start.
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Alarm_receiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("alarm on", fired.getStringExtra("boolean"));
        assertTrue(status(activity).startsWith("Alarm set for "));
        assertEquals(status(activity), prefs().getString("saved_text", null));
        TimePicker picker = activity.alarm_timepicker;
        // The saved hour and minute match the picker, which is what a reboot reschedules from.
        assertEquals((int) picker.getCurrentHour(), prefs().getInt("saved_hour", -1));
        assertEquals((int) picker.getCurrentMinute(), prefs().getInt("saved_min", -1));
    }

    @Test
    public void theCurrentMinuteIsAlreadyPastSoTheAlarmIsForTomorrow() {
        MainActivity activity = open();
        long before = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        set(activity, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertTrue(status(activity).endsWith(" tomorrow"));
        // At 10:00:30, picking 10:00 gives a trigger tomorrow at 10:00, 30 s below before + DAY,
        // so the lower bound allows up to one minute less.
        assertBetween(new long[] {before + DAY - MINUTE, System.currentTimeMillis() + DAY},
                shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void statusShowsTheTimeIn12HourForm() {
        MainActivity activity = open();
        set(activity, 0, 5);
        // 0 maps to 12 AM and 12 to 12 PM; startsWith allows for a " tomorrow" suffix, and the
        // status text serves as the failure message.
        assertTrue(status(activity), status(activity).startsWith("Alarm set for 12:05 AM"));
        set(activity, 12, 30);
        assertTrue(status(activity), status(activity).startsWith("Alarm set for 12:30 PM"));
        set(activity, 15, 0);
        assertTrue(status(activity), status(activity).startsWith("Alarm set for 3:00 PM"));
    }

    @Test
    public void theScheduledAlarmReachesAlarmReceiverWhichStartsTheSoundService() throws Exception {
        setInOneMinute(open());
        // Fires the pending broadcast as AlarmManager would at the trigger time.
        shadowOf(alarms()).peekNextScheduledAlarm().operation.send();
        assertSoundServiceStartedWith("alarm on");
    }

    @Test
    public void quitOnANewMainActivityCancelsTheAlarmAndStopsTheTone() {
        setInOneMinute(open());
        int savedHour = prefs().getInt("saved_hour", -1);
        // Set already recorded a 250 ms vibration, so clearing it makes the check below depend on
        // the quit click alone.
        ShadowVibrator.reset();
        // A fresh instance holds no reference to the first activity's PendingIntent, so quit must
        // rebuild a matching one to cancel it.
        MainActivity reopened = open();
        reopened.findViewById(R.id.quit_alarm).performClick();
        assertEquals(250, shadowOf(reopened.mVibrator).getMilliseconds());
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        assertEquals("Alarm off", status(reopened));
        assertEquals("Alarm off", prefs().getString("saved_text", null));
        // Quit changes only the status text and keeps the saved time.
        assertEquals(savedHour, prefs().getInt("saved_hour", -1));
        // Quit also starts the sound service with "alarm off" to stop a tone that may be ringing.
        assertSoundServiceStartedWith("alarm off");
    }
}
