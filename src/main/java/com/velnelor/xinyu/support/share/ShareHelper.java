/*
 * Holds one audio to share and sends its name and url to a named platform through the share SDK.
 * shareAudio must run before shareToPlatform.
 */
package com.velnelor.xinyu.support.share;

import android.content.Context;

import com.velnelor.xinyu.model.AudioModel;

import cn.sharesdk.framework.ShareSDK;

/**
 * Shares the kept audio's name and url to a share SDK platform.
 */
public class ShareHelper {
    private static final ShareHelper instance = new ShareHelper();
    private AudioModel audio;

    /**
     * The context is ignored; every caller gets the same instance and so the same kept audio.
     */
    public static ShareHelper getInstance(Context context) {
        return instance;
    }

    public void shareAudio(AudioModel audio) {
        this.audio = audio;
    }

    public void shareToPlatform(String platform) {
        // Throws a NullPointerException if shareAudio has not been called yet.
        ShareSDK.share(platform, audio.getName(), audio.getUrl());
    }
}
