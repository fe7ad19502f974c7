/*
 * Schedules the saved alarm again once the device has finished booting, since AlarmManager alarms
 * do not survive a reboot. It reads the same "TODdata" keys that MainActivity writes and works out
 * the next time the saved hour and minute occur, the same way the set button does. It then
 * registers the same "alarm on" broadcast to Alarm_receiver with request code 0, so the quit
 * button can still cancel it.
 */
package com.bravaza.simplealarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class bootReciever extends BroadcastReceiver {

    AlarmManager alarm_manager;
    Context context;
    PendingIntent pending_intent;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any broadcast other than boot completed is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            //To set alarm time
            final Calendar calendar = Calendar.getInstance();

            final Intent my_intent = new Intent(context, Alarm_receiver.class);

            SharedPreferences sharedPref = context.
                    getSharedPreferences("TODdata",Context.MODE_PRIVATE);
            // Quit saves "Alarm off" and leaves the time, so only a set alarm is scheduled again.
            if ("Alarm off".equals(sharedPref.getString("saved_text", "Alarm off"))) {
                return;
            }
            // The 0 defaults apply only when a status text is saved but these keys are missing.
            int hour = sharedPref.getInt("saved_hour", 0);
            int minute = sharedPref.getInt("saved_min", 0);
            // The moment Calendar.getInstance() captured is the base the comparison below uses.
            long current_time = calendar.getTimeInMillis();

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            long alarm_time = calendar.getTimeInMillis();

            // A time of day that has already passed today moves to tomorrow; for example, a reboot
            // at 08:00 with 07:00 saved schedules 07:00 the next day.
            if(current_time >= alarm_time){
                calendar.add(Calendar.DAY_OF_YEAR,1);
            }

            my_intent.putExtra("boolean", "alarm on");

            // Request code 0 and the Alarm_receiver component match MainActivity's PendingIntent,
            // so this alarm replaces any equal one and can be cancelled by the quit button.
            pending_intent = PendingIntent.getBroadcast(context, 0, my_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarm_manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending_intent);

            calendar.setTimeInMillis(current_time);
        }
    }
}
