/*
 * Drives the playback screen: it binds the transport buttons to MusicPlayerManager and
 * EventTracker, draws play time and progress from ApiResult events, and offers share, download and
 * more-apps actions. initView creates the Timer and starts MusicPlayService; initData then binds
 * views and schedules the 10 ms timer, which needs that Timer; onDestroy cancels the Timer and
 * stops the service. Played time arrives as code 400000 and buffering as 400010, and 400061 moves
 * to the next track. The timer and progressHandler share playedPosition and bufferedProgress to
 * step the secondary progress up one unit at a time toward the played position.
 */
package com.velnelor.xinyu.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velnelor.xinyu.App;
import com.velnelor.xinyu.R;
import com.velnelor.xinyu.activity.MoreAppActivity;
import com.velnelor.xinyu.dao.AdDao;
import com.velnelor.xinyu.dao.AudioDao;
import com.velnelor.xinyu.fragment.base.BaseFragment;
import com.velnelor.xinyu.model.AudioModel;
import com.velnelor.xinyu.result.ApiResult;
import com.velnelor.xinyu.result.EventTracker;
import com.velnelor.xinyu.service.MusicPlayService;
import com.velnelor.xinyu.support.dialog.ConfirmDialog;
import com.velnelor.xinyu.support.dialog.ShareDialog;
import com.velnelor.xinyu.support.player.MusicPlayerManager;
import com.velnelor.xinyu.support.share.ShareHelper;
import com.velnelor.xinyu.support.download.task.DownloadListener;
import com.velnelor.xinyu.support.download.task.DownloadTask;
import com.velnelor.xinyu.support.utils.AppConfig;
import com.velnelor.xinyu.support.utils.DensityUtil;
import com.velnelor.xinyu.support.utils.toast.ToastUtil;
import com.velnelor.xinyu.support.utils.network.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerFragment extends BaseFragment {

    private SeekBar seekBar;
    private ImageView playButton;
    private ImageView pauseButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView downloadButton;
    private ImageView downloadedButton;
    private ImageView shareButton;
    private TextView playTimeView;
    private TextView totalTimeView;
    private TextView moreAppView;

    /**
     * Played percentage, 0 to 100, from the latest 400000 event; the timer compares it with
     * bufferedProgress.
     */
    private int playedPosition = 0;
    /**
     * Secondary progress value, set from 400010 events and raised by one for each handler message.
     */
    private int bufferedProgress = 0;
    private Timer timer;
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment; the timer thread posts here instead of touching the SeekBar itself.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    bufferedProgress += 1;
                    seekBar.setSecondaryProgress(bufferedProgress);
                    break;
                }
            }
        }
    };

    private void playPrevious() {
        // Clear progress first so the timer doesn't keep stepping toward the old track's position.
        resetProgress();
        MusicPlayerManager.getInstance().playPrevious();
        EventTracker.track(400070, MusicPlayerManager.getInstance().getCurrentAudio());
        // When the manager still has no current audio after the move and the network is up, reload
        // the saved playlist page instead.
        if (NetworkUtil.isNetworkAvailable() && MusicPlayerManager.getInstance().getCurrentAudio() == null) {
            playSavedPage();
        }
    }

    private void playNext() {
        resetProgress();
        MusicPlayerManager.getInstance().playNext();
        EventTracker.track(400060, MusicPlayerManager.getInstance().getCurrentAudio());
        if (NetworkUtil.isNetworkAvailable() && MusicPlayerManager.getInstance().getCurrentAudio() == null) {
            playSavedPage();
        }
    }

    /**
     * Reloads the page stored as "nowPlayingPage"; a null, empty or "0" value falls back to page
     * 1.
     */
    private void playSavedPage() {
        String nowPlayingPage = AppConfig.getInstance().get("nowPlayingPage");
        if (nowPlayingPage == null || nowPlayingPage.equals("0") || nowPlayingPage.equals("")) {
            AudioDao audioDao = new AudioDao();
            audioDao.loadPage(1);
        } else {
            AudioDao audioDao = new AudioDao();
            // Integer.parseInt throws NumberFormatException if the stored value is not a plain
            // integer.
            audioDao.loadPage(Integer.parseInt(nowPlayingPage));
        }
    }

    private void resetProgress() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        playedPosition = 0;
        bufferedProgress = 0;
    }

    private void startProgressTimer() {
        // Fires at once and then every 10 ms on the Timer's own thread, posting only while played
        // is ahead of buffered. Starting from played 40 and buffered 30, the bar takes about ten
        // ticks, roughly 100 ms, to catch up. Needs the Timer from initView, and a cancelled Timer
        // cannot be scheduled again.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                if (playedPosition > bufferedProgress) {
                    progressHandler.sendMessage(msg);
                }
            }
        }, 0, 10);
    }

    @Override
    protected void initData() {
        View.inflate(getActivity(), R.layout.fragment_player, bodyBox);
        seekBar = (SeekBar) findView(R.id.sbPlay);
        playButton = (ImageView) findView(R.id.btnPlay);
        pauseButton = (ImageView) findView(R.id.btnPause);
        prevButton = (ImageView) findView(R.id.btnPlayBack);
        nextButton = (ImageView) findView(R.id.btnPlayNext);
        downloadButton = (ImageView) findView(R.id.btnDownload);
        downloadedButton = (ImageView) findView(R.id.btnDownloaded);
        shareButton = (ImageView) findView(R.id.btnShare);
        playTimeView = (TextView) findView(R.id.txtPlayTime);
        totalTimeView = (TextView) findView(R.id.txtTotalTime);
        moreAppView = (TextView) findView(R.id.txtMoreApp);

        // 设置播放器子项
        seekBar.setPadding(0, DensityUtil.dp2px(8), 0, DensityUtil.dp2px(8));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());

        // 点击播放按键
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The play button only reports events: 400090 while playing, otherwise 400030 with
                // the current audio, plus the saved-page reload when nothing is loaded.
                if (MusicPlayerManager.getInstance().isPlaying()) {
                    EventTracker.track(400090);
                } else {
                    EventTracker.track(400030, MusicPlayerManager.getInstance().getCurrentAudio());
                    if (NetworkUtil.isNetworkAvailable() && MusicPlayerManager.getInstance().getCurrentAudio() == null) {
                        playSavedPage();
                    }
                }
            }
        });
        // 点击暂停按键
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.track(400040);
            }
        });
        // 点击下一曲
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNext();
            }
        });
        // 点击上一曲
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPrevious();
            }
        });
        // 开启进度Timer
        startProgressTimer();
        // 分享
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured at click time; the dialog is built either way but shown only when audio
                // is non-null, so the callbacks never run with a null track.
                final AudioModel audio = MusicPlayerManager.getInstance().getCurrentAudio();
                ShareDialog sd = new ShareDialog(getActivity(), new ShareDialog.ShareDialogListener() {
                    @Override
                    public void onWechatMoments() {
                        // Set the content before choosing the platform; every option follows the
                        // same two-call order.
                        ShareHelper.getInstance(getActivity()).shareAudio(audio);
                        ShareHelper.getInstance(getActivity()).shareToPlatform(WechatMoments.NAME);
                    }

                    @Override
                    public void onWechat() {
                        ShareHelper.getInstance(getActivity()).shareAudio(audio);
                        ShareHelper.getInstance(getActivity()).shareToPlatform(Wechat.NAME);
                    }

                    @Override
                    public void onQZone() {
                        ShareHelper.getInstance(getActivity()).shareAudio(audio);
                        ShareHelper.getInstance(getActivity()).shareToPlatform(QZone.NAME);
                    }

                    @Override
                    public void onQQ() {
                        ShareHelper.getInstance(getActivity()).shareAudio(audio);
                        ShareHelper.getInstance(getActivity()).shareToPlatform(QQ.NAME);
                    }
                });
                if (audio != null) {
                    sd.show();
                }
            }
        });
        //更多应用
        moreAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(App.context, MoreAppActivity.class);
                startActivity(intent);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Either value may be missing; an empty URL falls back to a built-in default,
                // while a null desc is passed to the dialog unchanged.
                String url = AppConfig.getInstance().get("defaultDownloadUrl");
                String desc = AppConfig.getInstance().get("appdownloaddesc");
                if (url == null || url.equals("")) {
                    url = "http://downloads.example:8417/apk/app_other.apk";
                }
                // Anonymous classes can capture only final or effectively final locals, and url
                // may be reassigned above.
                final String finalUrl = url;
                ConfirmDialog cd = new ConfirmDialog(getActivity(), "提示", desc, "确定", "取消", true, new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(ConfirmDialog dialog) {
                        new DownloadTask(App.context, finalUrl, "示例应用", " ", new DownloadListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete() {

                            }
                        }).start();
                        // Counted as an ad click at position 3 only after the user confirms,
                        // unlike the banner, which counts every tap.
                        AdDao adDao = new AdDao();
                        adDao.recordClick(3);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("position", "3");
                        MobclickAgent.onEvent(App.context, App.context.getString(R.string.umeng_ad_click), map);
                        ToastUtil.show("应用正在后台下载", false);
                    }

                    @Override
                    public void onCancel(ConfirmDialog dialog) {
                    }
                });
                cd.show();
            }
        });

    }

    @Override
    protected void initView() {
        // Must exist before startProgressTimer in initData schedules on it.
        timer = new Timer();
        Intent intent = new Intent(App.context, MusicPlayService.class);
        // onDestroy stops the service with an intent of the same class and action.
        intent.setAction("service.MusicPlayService");
        App.context.startService(intent);
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks, so no messages reach the handler after the views are
        // gone; the service is stopped before the superclass teardown.
        timer.cancel();
        Intent intent = new Intent(App.context, MusicPlayService.class);
        intent.setAction("service.MusicPlayService");
        App.context.stopService(intent);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApiResult result) {
        switch (result.getCode()) {
            case 400000: {
                // Data is a "current,total" string in milliseconds; for "30000,120000" the bar
                // goes to 25 and the labels read 00:30 and 02:00.
                String[] times = ((String) result.getData()).split(",");
                int current = Integer.parseInt(times[0]);
                int total = Integer.parseInt(times[1]);
                // Multiplying as long avoids int overflow once current exceeds about 21,474,836
                // ms; a zero total yields 0 instead of dividing by zero.
                playedPosition = total > 0 ? (int) (current * 100L / total) : 0;
                seekBar.setProgress(playedPosition);
                playTimeView.setText(formatTime(current));
                totalTimeView.setText(formatTime(total));
                break;
            }
            case 400010: {
                // Buffered progress arrives as a string and replaces the value the timer had been
                // stepping up.
                bufferedProgress = Integer.parseInt((String) result.getData());
                seekBar.setSecondaryProgress(bufferedProgress);
                break;
            }
            case 400061: {
                playNext();
                break;
            }
        }
    }

    /**
     * Minutes are not wrapped at an hour: 125000 ms gives 02:05 and 3725000 ms gives 62:05.
     */
    private String formatTime(int millis) {
        return String.format("%02d:%02d", millis / 60000, millis / 1000 % 60);
    }

    /**
     * Remembers the last reported progress and sends it as a string with code 400020 only when the
     * drag ends, so one event goes out per drag rather than one per step.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Updated both by user drags and by the setProgress calls in onEvent, since the
            // fromUser flag is ignored.
            progress = i;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            EventTracker.track(400020, "" + progress);
        }
    }
}
