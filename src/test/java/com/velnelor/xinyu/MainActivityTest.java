/*
 * Checks that MainActivity shows the playlist, ad and player fragments, starts MusicPlayService,
 * exposes the player and sharing controls and fills the playlist from the stub server's first
 * page. It then checks that leaving the activity stops one timer thread, which it counts by thread
 * name.
 */
package com.velnelor.xinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.velnelor.xinyu.activity.MainActivity;
import com.velnelor.xinyu.fragment.LyricFragment;
import com.velnelor.xinyu.fragment.PlayerFragment;
import com.velnelor.xinyu.fragment.PlaylistFragment;
import com.velnelor.xinyu.service.MusicPlayService;

import org.junit.Test;

import java.util.concurrent.Callable;

public class MainActivityTest extends Harness {

    @Test
    public void opensOnThePlaylistTheAdAndThePlayerAndStopsTheBarsTimerOnLeaving() throws Exception {
        MainActivity activity = startMain();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.fragPlaylist) instanceof PlaylistFragment);
        assertTrue(fragments.findFragmentById(R.id.fragLyric) instanceof LyricFragment);
        assertTrue(fragments.findFragmentById(R.id.fragPlayer) instanceof PlayerFragment);
        assertEquals(MusicPlayService.class.getName(), asked.getComponent().getClassName());
        for (int id : new int[]{R.id.sbPlay, R.id.btnPlay, R.id.btnPause, R.id.btnPlayNext, R.id.btnShare, R.id.txtMoreApp}) {
            assertNotNull(activity.findViewById(id));
        }
        // The first page is loaded on a background thread, so the test waits for the 20 rows it
        // expects before reading the first row's text.
        waitForRows(20);
        assertEquals(20, playlist().getCount());
        assertEquals("01 晨光", ((TextView) playlist().getChildAt(0)).getText().toString());

        // The count is taken while the activity is alive so that the drop after destroy can be
        // measured against it.
        final int timers = timers();
        main.pause().stop().destroy();
        // Cleared so Harness.stopAll does not pause and destroy the activity a second time.
        main = null;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return timers() < timers;
            }
        });
        // Exactly one timer thread must go away, not just some number fewer.
        assertEquals(timers - 1, timers());
    }

    /**
     * java.util.Timer names its threads "Timer-" followed by a number, so counting live threads
     * with that prefix counts running timers.
     */
    private static int timers() {
        int timers = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            timers += thread.getName().startsWith("Timer-") ? 1 : 0;
        }
        return timers;
    }
}
