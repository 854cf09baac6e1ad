/*
 * Wraps an event code, with optional data, in an ApiResult and posts it to the default EventBus,
 * where subscribers such as MoreAppActivity filter it by code.
 */
package com.velnelor.xinyu.result;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts an ApiResult with the given event code on the default EventBus.
 */
public class EventTracker {
    public static void track(int code) {
        EventBus.getDefault().post(new ApiResult(code));
    }

    public static void track(int code, Object data) {
        EventBus.getDefault().post(new ApiResult<Object>(code, data));
    }

    /**
     * send and sendData only forward to track; sendData narrows the data to a String.
     */
    public static void send(int code) {
        track(code);
    }

    public static void sendData(int code, String data) {
        track(code, data);
    }
}
