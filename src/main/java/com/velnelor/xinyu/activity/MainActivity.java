/*
 * Shows the main screen from activity_main and then starts the background ad load, whose result is
 * stored in preferences and announced as event 100050.
 */
package com.velnelor.xinyu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velnelor.xinyu.R;
import com.velnelor.xinyu.dao.AdDao;

/**
 * The playlist, the ad area and the player bar, one above the other.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new AdDao().loadAds();
    }
}
