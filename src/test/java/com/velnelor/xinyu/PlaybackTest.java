/*
 * Drives playback from list rows, the player bar, the notification and system audio events, and
 * checks the media player's source and state after each step. Each test starts from page 1's 20
 * rows and reaches the player through the service's field and Robolectric's shadow of it. It waits
 * for each expected state before asserting it, because playback changes arrive asynchronously.
 */
package com.velnelor.xinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnelor.xinyu.support.player.MusicPlayerManager;
import com.velnelor.xinyu.support.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

public class PlaybackTest extends Harness {
    private Context context;

    @Before
    public void open() throws Exception {
        startMain();
        context = main.get().getApplicationContext();
        waitForRows(20);
    }

    private ShadowMediaPlayer player() {
        // Read on each call, since the service field becomes null after repeated errors.
        return shadowOf(service.get().mediaPlayer);
    }

    private void click(int id) {
        main.get().findViewById(id).performClick();
    }

    private void assertPlaying(final String file, final State state) throws Exception {
        // For example, "20.mp3" becomes server.url() + "files/20.mp3"; both source and state must
        // match before the separate assertions report which one differs.
        final DataSource source = DataSource.toDataSource(server.url() + "files/" + file);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return source.equals(player().getDataSource()) && player().getState() == state;
            }
        });
        assertEquals(source, player().getDataSource());
        assertEquals(state, player().getState());
    }

    private Notification notification() {
        // Looks up the notification posted with id -1, which is null once cancelled, as the close
        // test expects.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(-1);
    }

    private void clickNotification(int id) {
        // Clicks a button in a freshly inflated copy of the notification's views, then idles the
        // main looper so work the click posts runs before the caller asserts.
        notification().contentView.apply(context, null).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapOnARowPlaysItAndSavesItsPage() throws Exception {
        // Row 19 is the last row of page 1, so the saved page is "1".
        playlist().getAdapter().getView(19, null, playlist()).performClick();
        assertPlaying("20.mp3", State.STARTED);
        TextView name = (TextView) notification().contentView.apply(context, null).findViewById(R.id.musicNotifyName);
        assertEquals("20 春水", name.getText().toString());
        assertEquals("1", AppConfig.getInstance().get("nowPlayingPage"));
        assertTrue(AppConfig.getInstance().get("nowPlayingAudio").contains("20 春水"));
    }

    @Test
    public void playerBarPausesWrapsAroundSeeksAndShowsProgress() throws Exception {
        // Play with nothing chosen starts the first row.
        click(R.id.btnPlay);
        assertPlaying("1.mp3", State.STARTED);
        click(R.id.btnPause);
        assertPlaying("1.mp3", State.PAUSED);
        assertFalse(MusicPlayerManager.getInstance().isPlaying());
        // Back from the first row wraps to the last loaded row, 20.mp3, and next from there wraps
        // back to 1.mp3.
        click(R.id.btnPlayBack);
        assertPlaying("20.mp3", State.STARTED);
        click(R.id.btnPlayNext);
        assertPlaying("1.mp3", State.STARTED);

        final SeekBar seekBar = (SeekBar) main.get().findViewById(R.id.sbPlay);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Progress 50 is sent as a user drag would send it; the checks below expect it to land at
        // half of the 01:00 total, 30000 ms, so the play time reads 00:3x.
        seek.onProgressChanged(seekBar, 50, true);
        seek.onStopTrackingTouch(seekBar);
        final TextView total = (TextView) main.get().findViewById(R.id.txtTotalTime);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return total.getText().toString().equals("01:00");
            }
        });
        assertEquals("01:00", total.getText().toString());
        assertTrue(((TextView) main.get().findViewById(R.id.txtPlayTime)).getText().toString().startsWith("00:3"));
        assertTrue(seekBar.getProgress() >= 50 && service.get().mediaPlayer.getCurrentPosition() >= 30000);
        // The buffering percentage goes straight to the seek bar's secondary progress.
        service.get().onBufferingUpdate(service.get().mediaPlayer, 90);
        assertEquals(90, seekBar.getSecondaryProgress());
    }

    @Test
    public void notificationButtonsFocusLossAndNoisyOutput() throws Exception {
        click(R.id.btnPlay);
        assertPlaying("1.mp3", State.STARTED);
        // The notification's play button toggles between pause and resume.
        clickNotification(R.id.musicPlay);
        assertPlaying("1.mp3", State.PAUSED);
        clickNotification(R.id.musicPlay);
        assertPlaying("1.mp3", State.STARTED);
        clickNotification(R.id.musicNext);
        assertPlaying("2.mp3", State.STARTED);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Calls the focus listener from the app's last focus request, as the system would on a
        // permanent loss of focus.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertPlaying("2.mp3", State.PAUSED);
        clickNotification(R.id.musicPlay);
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertPlaying("2.mp3", State.PAUSED);
        clickNotification(R.id.musicPlay);
        clickNotification(R.id.musicClose);
        assertPlaying("2.mp3", State.PAUSED);
        assertNull(notification());
    }

    @Test
    public void thirdErrorOfAnAudioSwitchesToTheSecondUrlAndFifthReleases() throws Exception {
        click(R.id.btnPlay);
        player().invokeErrorListener(1, 0);
        player().invokeErrorListener(1, 0);
        // The first two errors hit 1.mp3, and only the three errors on 2.mp3 switch it to 2b.mp3,
        // so the error count starts over for each audio.
        click(R.id.btnPlayNext);
        for (int i = 0; i < 3; i++) {
            player().invokeErrorListener(1, 0);
        }
        assertPlaying("2b.mp3", State.STARTED);
        // Errors four and five on the same audio release the player and leave the field null.
        player().invokeErrorListener(1, 0);
        player().invokeErrorListener(1, 0);
        assertNull(service.get().mediaPlayer);
        // The noisy broadcast, pause and next then run with no player, and the list still shows 20
        // rows.
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        click(R.id.btnPause);
        click(R.id.btnPlayNext);
        waitForRows(20);
    }
}
