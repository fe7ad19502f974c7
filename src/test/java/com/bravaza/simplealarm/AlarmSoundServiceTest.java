/*
 * Drives AlarmSoundService under Robolectric by sending start commands that carry a "boolean"
 * string extra, then checks the media player, the notification and the toast that result. Each
 * test creates one service instance, and every start reuses it, so repeated on and off commands
 * reach the same object. A before-method registers the default alarm tone with the shadow player
 * so it can be loaded; one test instead registers an exception for that same source.
 */
package com.bravaza.simplealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AlarmSoundServiceTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Key for the default alarm tone URI; media info or exceptions registered under it apply to
     * any player given that URI.
     */
    final DataSource alarmTone = DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI);
    /**
     * create() runs onCreate once here, and each start below delivers another onStartCommand to
     * this same instance.
     */
    final ServiceController<AlarmSoundService> controller = Robolectric.buildService(AlarmSoundService.class).create();
    int startId;

    @Before
    public void hostHasAnAlarmTone() {
        // A 1000 ms tone with no preparation delay, so loading completes without the test
        // advancing time.
        ShadowMediaPlayer.addMediaInfo(alarmTone, new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    AlarmSoundService start(String state) {
        Intent intent = new Intent(app, AlarmSoundService.class).putExtra("boolean", state);
        // startId goes up by one per call, as the system numbers successive starts of a running
        // service; flags are 0.
        return controller.withIntent(intent).startCommand(0, ++startId).get();
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void alarmOnPlaysTheAlarmToneAndPostsTheRingingNotification() {
        MediaPlayer player = start("alarm on").media_alarm;
        assertEquals(State.STARTED, shadowOf(player).getState());
        // The tone must play on the alarm stream, not the media stream.
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
        Notification ringing = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Alarm Ringing", shadowOf(ringing).getContentTitle().toString());
        // An ongoing notification cannot be swiped away while the tone rings.
        assertTrue((ringing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Tapping the notification must open MainActivity.
        Intent tap = shadowOf(ringing.contentIntent).getSavedIntent();
        assertTrue(shadowOf(ringing.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aSecondAlarmOnKeepsOnePlayerAndAlarmOffStopsItAndClearsTheNotification() {
        MediaPlayer player = start("alarm on").media_alarm;
        // A repeated alarm on must hand back the same player, not start a second overlapping tone.
        assertSame(player, start("alarm on").media_alarm);
        assertEquals(State.STARTED, shadowOf(player).getState());
        start("alarm off");
        // END is the shadow state after release(), so off frees the player rather than only
        // pausing it.
        assertEquals(State.END, shadowOf(player).getState());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // A second off, with nothing playing, must not throw and leaves no notification.
        start("alarm off");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void anIoErrorLoadingTheToneShowsAToast() {
        // Loading the tone now fails with this IOException, which the service must turn into a
        // toast instead of letting it propagate.
        ShadowMediaPlayer.addException(alarmTone, new IOException("no tone"));
        // Confirms that no earlier toast could satisfy the check below.
        assertNull(ShadowToast.getTextOfLatestToast());
        start("alarm on");
        assertEquals("IO error, please close app and try again", ShadowToast.getTextOfLatestToast());
    }
}
