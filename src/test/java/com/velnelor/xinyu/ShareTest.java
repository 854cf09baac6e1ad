/*
 * Opens the share dialog on the first loaded audio and picks its third item. Through the stub's
 * log line, it checks that the share goes to QZone with that audio's name and file URL.
 */
package com.velnelor.xinyu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class ShareTest extends Harness {

    @Test
    public void sharesTheCurrentAudioToTheChosenPlatform() throws Exception {
        startMain();
        waitForRows(20);
        main.get().findViewById(R.id.btnShare).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
        assertEquals("share to QZone: 01 晨光 " + server.url() + "files/1.mp3", logs.get(logs.size() - 1).msg);
    }
}
