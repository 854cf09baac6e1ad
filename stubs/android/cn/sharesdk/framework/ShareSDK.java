// Stand-in for the share service: a share only writes a log line with platform, title and url.
package cn.sharesdk.framework;

import android.util.Log;

public class ShareSDK {
    public static void share(String platform, String title, String url) {
        Log.i("ShareSDK", "share to " + platform + ": " + title + " " + url);
    }
}
