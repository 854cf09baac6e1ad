/*
 * Base class for the Robolectric tests. Before each test it starts a stub API server, points the
 * "serverUrl" and "defaultDownloadUrl" settings at it, resets shared paging and player state and
 * makes every media source report fixed timings. startMain builds MainActivity and then starts by
 * hand the music service the activity asked for; after each test the activity, the service and the
 * server are torn down. Helpers read the last queued download and poll for conditions that
 * background threads make true.
 */
package com.velnelor.xinyu;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.velnelor.xinyu.activity.MainActivity;
import com.velnelor.xinyu.fragment.PlaylistFragment;
import com.velnelor.xinyu.service.MusicPlayService;
import com.velnelor.xinyu.stubserver.ApiServer;
import com.velnelor.xinyu.support.player.MusicPlayerManager;
import com.velnelor.xinyu.support.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected ApiServer server;
    protected ActivityController<MainActivity> main;
    protected ServiceController<MusicPlayService> service;
    /**
     * The service intent MainActivity started, kept so tests can check which service it names.
     */
    protected Intent asked;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0);
        // NetworkUtil reads this setting on every request, so setting it before any activity
        // starts sends all requests to the stub server.
        AppConfig.getInstance().put("serverUrl", server.url());
        AppConfig.getInstance().put("defaultDownloadUrl", server.url() + "files/app_default.apk");
        // These static fields and the player singleton outlive a single test, so they are reset
        // here to keep tests independent of each other's order.
        PlaylistFragment.firstPage = PlaylistFragment.lastPage = 1;
        MusicPlayerManager.getInstance().setPaused(true);
        // Every data source reports a 60000 ms duration and a 10 ms preparation delay, so playback
        // behaves the same whatever url is set.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 10);
            }
        });
    }

    @After
    public void stopAll() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    protected MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric records the service intent without starting the service, so it is fetched
        // here and the service is created and given one start command below.
        asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(MusicPlayService.class, asked).create().startCommand(0, 1);
        return main.get();
    }

    protected ListView playlist() {
        return (ListView) main.get().findViewById(R.id.lvPlaylist);
    }

    /**
     * Walks every row the DownloadManager query returns and keeps only the last as "title uri";
     * null if nothing was queued.
     */
    protected String lastDownload() {
        Cursor c = ((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE))
                .query(new DownloadManager.Query());
        String last = null;
        while (c.moveToNext()) {
            last = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)) + " " + c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
        }
        return last;
    }

    /**
     * Polls up to 200 times with a 20 ms sleep and 20 ms of main-looper time per try, about four
     * seconds in all; it returns even if the condition never holds, so callers assert afterwards.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Waits until the playlist ListView holds exactly the given number of rows.
     */
    protected void waitForRows(final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return playlist().getCount() == rows;
            }
        });
    }
}
