/*
 * Exercises MoreAppActivity against the stub server: a successful app list fills the rows and a
 * tapped row starts a download, and a failed list shows a toast. Both tests poll because the list
 * is fetched on a background thread.
 */
package com.velnelor.xinyu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.velnelor.xinyu.activity.MoreAppActivity;
import com.velnelor.xinyu.support.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class MoreAppTest extends Harness {

    @Test
    public void listsTheServersAppsAndDownloadsTheTappedOne() throws Exception {
        // The activity is built from the intent the main screen's more-apps view started, which
        // also checks that the tap opens MoreAppActivity.
        startMain().findViewById(R.id.txtMoreApp).performClick();
        ActivityController<MoreAppActivity> more = Robolectric.buildActivity(MoreAppActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        // MoreAppActivity sets a bare ListView as its content, so it is the first child of the
        // content frame.
        final ListView apps = (ListView) ((ViewGroup) more.get().findViewById(android.R.id.content)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return apps.getCount() == 2;
            }
        });
        assertEquals("睡眠白噪音", apps.getItemAtPosition(1));
        // Clicking position 1 downloads the second app; the test expects its title and file url in
        // the download queue and the background-download toast.
        apps.performItemClick(null, 1, 1);
        assertEquals("睡眠白噪音 " + server.url() + "files/app_sleep.apk", lastDownload());
        assertEquals("应用正在后台下载", ShadowToast.getTextOfLatestToast());
        more.destroy();
    }

    @Test
    public void toastsWhenTheAppListFails() throws Exception {
        // Pointing the base at a path the stub server does not serve is expected to make app/list
        // fail, so loadApps posts 100070 and the activity shows its failure toast.
        AppConfig.getInstance().put("serverUrl", server.url() + "missing/");
        ActivityController<MoreAppActivity> more = Robolectric.buildActivity(MoreAppActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        more.destroy();
    }
}
