package com.bravaza.simplealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Passes the "boolean" extra unchanged to AlarmSoundService. It gets both the scheduled
 * AlarmManager broadcast and the direct broadcast from the quit button.
 */
public class Alarm_receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Reciever works","yes");
        String state = intent.getExtras().getString("boolean");

        Log.e("Key works?",state);



        //Send boolean to ringtone service here
        Intent service_intent = new Intent(context,AlarmSoundService.class);
        //Send true or false using extras
        service_intent.putExtra("boolean",state);
        //Start the service to toggle alarm
        context.startService(service_intent);
    }
}
