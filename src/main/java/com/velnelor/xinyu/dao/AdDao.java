/*
 * Runs the ad and app-list requests on a new thread per call, parses JSON bodies with Gson, and
 * reports results as ApiResult events through EventTracker rather than by return value. Callers
 * get no handle on the thread; they subscribe to the bus instead.
 */
package com.velnelor.xinyu.dao;

import com.velnelor.xinyu.model.respBean.AdListRespBean;
import com.velnelor.xinyu.model.respBean.AppListRespBean;
import com.velnelor.xinyu.result.EventTracker;
import com.velnelor.xinyu.support.utils.AppConfig;
import com.velnelor.xinyu.support.utils.network.NetworkUtil;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * Ads, ad clicks and the app list, each in the background.
 */
public class AdDao {

    /**
     * Fire-and-forget: the server counts the click for the given position, and no event is posted
     * whether it succeeds or fails.
     */
    public void recordClick(final int position) {
        new Thread() {
            @Override
            public void run() {
                try {
                    NetworkUtil.get("ad/click?position=" + position);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Stores the first ad as JSON under youzanUrl, then posts 100050.
     */
    public void loadAds() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, so the null bean then throws inside
                    // this try, and the exception is caught and printed like a network error.
                    AdListRespBean bean = gson.fromJson(NetworkUtil.get("ad/list"), AdListRespBean.class);
                    // With an empty list or any exception nothing is stored and no event is
                    // posted, so listeners for 100050 simply never hear back.
                    if (bean.getAds() != null && !bean.getAds().isEmpty()) {
                        AppConfig.getInstance().put("youzanUrl", gson.toJson(bean.getAds().get(0)));
                        EventTracker.track(100050);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void loadApps() {
        new Thread() {
            @Override
            public void run() {
                try {
                    AppListRespBean bean = new Gson().fromJson(NetworkUtil.get("app/list"), AppListRespBean.class);
                    // Success needs the string code "0" and a non-null app list; the return skips
                    // the failure event below.
                    if ("0".equals(bean.getCode()) && bean.getApp() != null) {
                        EventTracker.track(100060, bean.getApp());
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on any exception or on a reply that is not a success, so each call posts
                // exactly one of 100060 or 100070.
                EventTracker.track(100070);
            }
        }.start();
    }
}
