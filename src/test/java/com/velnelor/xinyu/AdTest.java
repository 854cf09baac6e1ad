/*
 * Drives the ad area and the download button of the main screen against the test server. Each test
 * starts MainActivity through Harness, taps a view, answers the confirmation dialog, then checks
 * the queued system download and that the server counted one click for the expected position.
 * Clicks reach the server on a background thread, so the tests poll for them instead of checking
 * right away.
 */
package com.velnelor.xinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnelor.xinyu.activity.WebViewActivity;
import com.velnelor.xinyu.result.EventTracker;
import com.velnelor.xinyu.support.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class AdTest extends Harness {

    /**
     * Checks the message of the newest alert dialog, presses its positive button and runs pending
     * main-looper work so the click's download and toast happen before the toast check.
     */
    private void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("应用正在后台下载", ShadowToast.getTextOfLatestToast());
    }

    /**
     * waitFor returns silently after its time runs out, so the assert afterwards is what fails the
     * test if the count never reaches exactly 1.
     */
    private void waitForClicks(final int position) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.clicks(position) == 1;
            }
        });
        assertEquals(1, server.clicks(position));
    }

    /**
     * Skips the network: writes an ad JSON with the given adId and linkUrl straight into the
     * "youzanUrl" setting and posts 100050 itself, as AdDao.loadAds would, then taps the ad area
     * and returns the intent that tap started.
     */
    private Intent tapAd(int type, String link) {
        AppConfig.getInstance().put("youzanUrl", "{\"adId\":" + type + ",\"linkUrl\":\"" + link + "\"}");
        EventTracker.track(100050);
        main.get().findViewById(R.id.layLyricClickArea).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    public void showsTheAdAndActsOnATapByItsType() throws Exception {
        final TextView title = (TextView) startMain().findViewById(R.id.txtLyricDesc);
        final ImageView image = (ImageView) main.get().findViewById(R.id.imgLyricImg);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().length() > 0 && image.getDrawable() != null;
            }
        });
        assertEquals("心语会员 限时下载", title.getText().toString());
        assertTrue(image.getDrawable() != null);
        // The first tap is on the ad served by the test server; the test expects an analytics log
        // entry for position 1 followed by a confirmation dialog.
        main.get().findViewById(R.id.layLyricClickArea).performClick();
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("MobclickAgent");
        assertEquals("event ad_click {position=1}", events.get(events.size() - 1).msg);
        confirm("是否下载？");
        // The download's title and url come from the served ad, and the click is counted at
        // position 1.
        assertEquals("广告位1 " + server.url() + "files/app_ad.apk", lastDownload());
        waitForClicks(1);

        String link = server.url() + "files/ad.png";
        // The test expects an adId of 1 to open the link itself with ACTION_VIEW.
        Intent view = tapAd(1, link);
        assertEquals(Intent.ACTION_VIEW + " " + link, view.getAction() + " " + view.getDataString());
        // An adId of 2 is expected to start an intent that WebViewActivity can load; building the
        // activity from it checks that the page loaded is the link.
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, tapAd(2, link)).setup();
        WebView page = (WebView) ((ViewGroup) web.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        web.destroy();
    }

    @Test
    public void downloadButtonAsksThenDownloadsAndCountsTheClick() throws Exception {
        AppConfig.getInstance().put("appdownloaddesc", "下载示例应用？");
        startMain().findViewById(R.id.btnDownload).performClick();
        confirm("下载示例应用？");
        assertEquals("示例应用 " + server.url() + "files/app_default.apk", lastDownload());
        waitForClicks(3);
    }
}
