/*
 * Plays the device's default alarm sound and shows an ongoing notification when started with
 * "alarm on", and stops the sound and clears notifications when started with "alarm off". Each
 * start command reads the "boolean" extra and maps it to id 1 or 0. It then picks a branch from
 * that id and the isRunning flag, which lasts between commands for the life of this service
 * instance. The player is created in the on branch and released in the off branch, so the two must
 * come in that order for a given ringing.
 */
package com.bravaza.simplealarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class AlarmSoundService extends Service {
    /**
     * Player for the current ringing; a new one is created for each "alarm on" that arrives while
     * nothing is playing.
     */
    MediaPlayer media_alarm;
    /**
     * Whether the alarm is treated as ringing; together with id it decides which branch a command
     * takes.
     */
    boolean isRunning;
    int startId;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is driven only through startService commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("LocalService", "Recieved start id " + startId + ": " + intent);


        //Extract output from previous Intent
        String state = intent.getExtras().getString("boolean");

        //Create notification manager object to manage notifications
        NotificationManager my_notification_manager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        assert state != null;
        // Any state other than "alarm on" leaves id at 0, so it is handled the same as "alarm
        // off".
        int id = 0;
        switch (state) {
            case "alarm on":
                id = 1;
                break;
            case "alarm off":
                id = 0;
                break;
        }


        //If no music playing and alarm activated, play alarm tone
        if(!this.isRunning && id ==1){
            // A fresh player is needed because the off branch releases the previous one.
            media_alarm = new MediaPlayer();
            try {
                media_alarm.setDataSource(this, Settings.System.DEFAULT_ALARM_ALERT_URI);
                media_alarm.setAudioStreamType(AudioManager.STREAM_ALARM);
                // prepare is synchronous and must finish before start; on an IOException only a
                // toast is shown, and the code still posts the notification and sets isRunning.
                media_alarm.prepare();
                media_alarm.start();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "IO error, please close app and try again",
                        Toast.LENGTH_SHORT).show();
            }

            Intent intent_for_main = new Intent(getApplicationContext(),MainActivity.class);
            // Tapping the notification opens MainActivity, whose quit button sends "alarm off"
            // back here.
            PendingIntent pending_intent_main_activity = PendingIntent.getActivity(this,0,intent_for_main, 0);

            //Build Notification
            NotificationCompat.Builder alarmNotificationBuilder = new NotificationCompat.Builder(this);
            alarmNotificationBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Alarm Ringing")
                    .setContentText("Tap to disable alarm")
                    .setColor(0x887caf)
                    .setContentIntent(pending_intent_main_activity)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(true)
                    .setAutoCancel(true);

            Notification alarmNotification = alarmNotificationBuilder.build();

            // Issue alarm notification with notification manager.
            NotificationManagerCompat.from(this).notify(0, alarmNotification);


            // Set only after setup, so a repeated "alarm on" reaches the no-change branch instead
            // of starting a second player.
            this.isRunning = true;
            this.startId = 0;
        }

        //If music playing and alarm turned off, turn music off
        else if(this.isRunning && id==0){
            // The player is released. The next "alarm on" creates a new one.
            media_alarm.stop();
            media_alarm.release();
            this.isRunning = false;
            this.startId = 0;
            // cancelAll removes every notification this app has posted, not only id 0.
            my_notification_manager.cancelAll();
        }
        //If no music playing and alarm turned off, just clear notifications
        else if(!this.isRunning && id==0){
            // An "alarm off" with nothing playing still clears notifications, so the quit button
            // is harmless when no alarm is ringing.
            my_notification_manager.cancelAll();
            this.isRunning = false;
            this.startId = 0;
        }
        //If music playing and alarm turned on, change nothing
        else if(this.isRunning && id == 1){
            this.isRunning = true;
            this.startId = 1;
        }
        else{
            my_notification_manager.cancelAll();
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // unless new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.isRunning = false;
    }
}
