/*
 * Fetches one page of audio/list on a fresh thread and posts the parsed list under a code that
 * says which public method asked for it. All three entry points share load, so a failure is always
 * reported as 100040 whatever the request was.
 */
package com.velnelor.xinyu.dao;

import com.velnelor.xinyu.model.respBean.AudioListRespBean;
import com.velnelor.xinyu.result.EventTracker;
import com.velnelor.xinyu.support.utils.network.NetworkUtil;
import com.google.gson.Gson;

/**
 * Loads pages of audio/list in the background and posts 100010/100020/100030, or 100040 on failure.
 */
public class AudioDao {

    public void loadPage(int page) {
        load(page, 100010);
    }

    public void loadNextPage(int page) {
        load(page, 100020);
    }

    /**
     * Page numbers below 1 are dropped silently: loadPreviousPage(0) starts no thread and posts
     * nothing, not even 100040.
     */
    public void loadPreviousPage(int page) {
        if (page >= 1) {
            load(page, 100030);
        }
    }

    private void load(final int page, final int code) {
        new Thread() {
            @Override
            public void run() {
                try {
                    AudioListRespBean bean = new Gson().fromJson(NetworkUtil.get("audio/list?page=" + page), AudioListRespBean.class);
                    if ("0".equals(bean.getCode()) && bean.getAudioList() != null) {
                        EventTracker.track(code, bean.getAudioList());
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on an exception, a non-"0" code or a null list; the return above keeps a
                // success from also posting this.
                EventTracker.track(100040);
            }
        }.start();
    }
}
