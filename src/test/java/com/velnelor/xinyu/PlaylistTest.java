/*
 * Checks how the playlist pages in from the stub server. It covers starting from a saved page,
 * prepending the earlier page at the top, appending the next page at the bottom, and retrying
 * after the server was unreachable. Page 2 holds a single row, so both loads end at 21 rows, and
 * neither load changes the current audio.
 */
package com.velnelor.xinyu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.velnelor.xinyu.fragment.PlaylistFragment;
import com.velnelor.xinyu.model.AudioModel;
import com.velnelor.xinyu.stubserver.ApiServer;
import com.velnelor.xinyu.support.player.MusicPlayerManager;
import com.velnelor.xinyu.support.utils.AppConfig;
import com.velnelor.xinyu.support.view.LoadMoreListView;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

public class PlaylistTest extends Harness {

    private void scrollTo(int row) {
        LoadMoreListView list = (LoadMoreListView) playlist();
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // setSelection reports no scroll state change, so after a short idle for layout the idle
        // scroll callback that leads to the page load is called by hand.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private String name(int row) {
        return ((AudioModel) playlist().getItemAtPosition(row)).getName();
    }

    @Test
    public void loadsTheSavedPageThenPrependsThePreviousPage() throws Exception {
        AppConfig.getInstance().put("nowPlayingPage", 2);
        startMain();
        waitForRows(1);
        // Page 2 starts at the 21st audio.
        assertEquals("21 竹影", name(0));
        scrollTo(0);
        waitForRows(21);
        assertEquals("01 晨光", name(0));
        assertEquals(1, PlaylistFragment.firstPage);
        assertEquals(2, PlaylistFragment.lastPage);
        assertEquals("21 竹影", MusicPlayerManager.getInstance().getCurrentAudio().getName());
    }

    @Test
    public void appendsTheNextPageAtTheLastRow() throws Exception {
        startMain();
        waitForRows(20);
        scrollTo(19);
        waitForRows(21);
        assertEquals("21 竹影", name(20));
        assertEquals(1, PlaylistFragment.firstPage);
        assertEquals(2, PlaylistFragment.lastPage);
        assertEquals("01 晨光", MusicPlayerManager.getInstance().getCurrentAudio().getName());
    }

    @Test
    public void showsNoNetworkAndRetriesOnTap() throws Exception {
        server.stop();
        startMain();
        final View noNetwork = main.get().findViewById(R.id.layNoNetWork);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noNetwork.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        // Port 0 lets the system pick a free port, so the new address must be stored in the config
        // before the retry.
        server = new ApiServer(0);
        AppConfig.getInstance().put("serverUrl", server.url());
        noNetwork.performClick();
        waitForRows(20);
        assertEquals(20, playlist().getCount());
        assertEquals(View.GONE, noNetwork.getVisibility());
    }
}
