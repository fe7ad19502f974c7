/*
 * Screen where the user picks a time and sets or cancels a one-shot alarm. On create it restores
 * the last hour, minute and status text from the "TODdata" preferences. The set button works out
 * the next time the chosen hour and minute occur, shows and saves a 12-hour status string, and
 * schedules an RTC_WAKEUP broadcast to Alarm_receiver that carries "alarm on". The quit button
 * saves "Alarm off", cancels that scheduled broadcast and at once broadcasts "alarm off", so
 * AlarmSoundService stops any sound. bootReciever reads the same preference keys to schedule the
 * alarm again after a reboot.
 */
package com.bravaza.simplealarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    AlarmManager alarm_manager;
    TimePicker alarm_timepicker;
    TextView status;

    Context context;

    /**
     * Replaced on every button press; it holds the last PendingIntent built.
     */
    PendingIntent pending_intent;
    Vibrator mVibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.context = this;

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                super.onAdLoaded();
                // The ad view is made visible only once an ad has loaded.
                mAdView.setVisibility(View.VISIBLE);
            }
        });


        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        alarm_manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm_timepicker = (TimePicker) findViewById(R.id.timepicker);
        status= (TextView) findViewById(R.id.status);

        //To set alarm time
        final Calendar calendar = Calendar.getInstance();

        // Shared by both handlers; each one overwrites the "boolean" extra before the intent is
        // used.
        final Intent my_intent = new Intent(this.context, Alarm_receiver.class);



        final Button set_alarm = (Button) findViewById(R.id.set_alarm);


        SharedPreferences sharedPref = this.getSharedPreferences("TODdata", Context.MODE_PRIVATE);
        // " " marks that no text was saved yet, and it is shown as "Alarm off".
        String saved_Text = sharedPref.getString("saved_text", " ");
        // The defaults are the picker's own values, so on first launch the picker keeps its
        // current time.
        int saved_hour = sharedPref.getInt("saved_hour",  alarm_timepicker.getCurrentHour());
        int saved_min = sharedPref.getInt("saved_min",  alarm_timepicker.getCurrentMinute());
        alarm_timepicker.setCurrentHour(saved_hour);
        alarm_timepicker.setCurrentMinute(saved_min);
        if(saved_Text.equals(" ")){
            set_alarm_text("Alarm off");

        }
        else{
            set_alarm_text(saved_Text);
        }




        set_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mVibrator.vibrate(250);

                int hour = alarm_timepicker.getCurrentHour();
                int minute = alarm_timepicker.getCurrentMinute();

                long current_time = System.currentTimeMillis();
                // Starting from now keeps today's date and the current seconds and milliseconds;
                // only hour and minute are replaced. For example, at 14:30:45 choosing 7:15 gives
                // 07:15:45 today.
                calendar.setTimeInMillis(current_time);

                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                long alarm_time = calendar.getTimeInMillis();

                //Toggle the word "Tomorrow" if invokes
                String day = "";
                // That time is earlier than now, so the alarm moves to tomorrow; choosing the
                // current minute also lands here, because the seconds are kept and the two times
                // are equal.
                if(current_time >= alarm_time) {
                    day = " tomorrow";
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }



                //Format the alarm time in 12-hour form
                String minute_string = String.valueOf(minute);
                // Hour 0 is shown as 12, so midnight reads "12:00 AM".
                String hour_string = String.valueOf(hour == 0 ? 12 : hour);
                String am_pm = "AM";

                // Hours 12 to 23 are PM; for example 18 becomes "6" and 12 stays "12".
                if(hour > 11){
                    //After noon: subtract 12 from hour to get right time, noon stays 12
                    hour_string = String.valueOf(hour > 12 ? hour - 12 : hour);
                    am_pm = "PM";
                }
                // Pads single-digit minutes, so 7 and 5 give "7:05".
                if(minute < 10){
                    minute_string = "0" + String.valueOf(minute);
                }

                String alarmText = "Alarm set for " + hour_string + ":" + minute_string + " " + am_pm + day;
                set_alarm_text(alarmText);

                SharedPreferences sharedPref = MainActivity.this.
                        getSharedPreferences("TODdata",Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPref.edit();
                // The 24-hour values are saved, not the formatted text, so bootReciever can
                // rebuild the time.
                editor.putInt("saved_hour", hour);
                editor.putInt("saved_min", minute);
                editor.putString("saved_text", alarmText);
                editor.apply();

                my_intent.putExtra("boolean", "alarm on");

                // Request code 0 with FLAG_UPDATE_CURRENT reuses the matching PendingIntent and
                // updates its extras, and setting an alarm with an equal PendingIntent replaces
                // the earlier one, so pressing set again moves the alarm rather than adding a
                // second one.
                pending_intent = PendingIntent.getBroadcast(MainActivity.this, 0, my_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarm_manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending_intent);

                // Puts the calendar back to now; the next click sets it again in any case.
                calendar.setTimeInMillis(current_time);
            }
        });

        final Button quit_alarm = (Button) findViewById(R.id.quit_alarm);
        quit_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mVibrator.vibrate(250);

                SharedPreferences sharedPref = MainActivity.this.
                        getSharedPreferences("TODdata",Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("saved_text", "Alarm off");
                editor.apply();
                set_alarm_text("Alarm off");

                // The same request code and component as the set handler and bootReciever, so
                // this matches their alarm even when another instance set it.
                pending_intent = PendingIntent.getBroadcast(MainActivity.this, 0, my_intent, 0);
                alarm_manager.cancel(pending_intent);

                // The extra is set after the cancel, and the broadcast reaches Alarm_receiver at
                // once, which starts AlarmSoundService with "alarm off".
                my_intent.putExtra("boolean", "alarm off");
                sendBroadcast(my_intent);
            }
        });




    }

    public void set_alarm_text(String output){
        status.setText(output);
    }
}
