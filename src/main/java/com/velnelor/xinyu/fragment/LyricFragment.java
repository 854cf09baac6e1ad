/*
 * Displays a single ad banner whose title and image come from a JSON AdModel stored in AppConfig
 * under "youzanUrl", and handles taps on it. initView parses the config into adModel and showAd
 * copies it into the views, so the views bound in initData must exist before showAd runs. A tap
 * always records a position-1 ad click, then acts on the model's getAdId value: confirm and
 * download, open externally, or open in WebViewActivity. An ApiResult with code 100050 parses the
 * config again and redraws, which fills the banner if the config arrived after the fragment was
 * built.
 */
package com.velnelor.xinyu.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velnelor.xinyu.App;
import com.velnelor.xinyu.R;
import com.velnelor.xinyu.activity.WebViewActivity;
import com.velnelor.xinyu.dao.AdDao;
import com.velnelor.xinyu.fragment.base.BaseFragment;
import com.velnelor.xinyu.model.AdModel;
import com.velnelor.xinyu.result.ApiResult;
import com.velnelor.xinyu.support.dialog.ConfirmDialog;
import com.velnelor.xinyu.support.download.task.DownloadListener;
import com.velnelor.xinyu.support.download.task.DownloadTask;
import com.velnelor.xinyu.support.utils.AppConfig;
import com.velnelor.xinyu.support.utils.toast.ToastUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

public class LyricFragment extends BaseFragment {

    private LinearLayout clickArea;
    private TextView descView;
    private SimpleDraweeView imageView;
    /**
     * Stays null until initView finds a non-empty config value; while it is null, showAd and the
     * click handler do nothing model-specific.
     */
    private AdModel adModel = null;

    @Override
    protected void initData() {
        View.inflate(getActivity(), R.layout.fragment_lyric, bodyBox);
        clickArea = (LinearLayout) findView(R.id.layLyricClickArea);
        descView = (TextView) findView(R.id.txtLyricDesc);
        imageView = (SimpleDraweeView) findView(R.id.imgLyricImg);

        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdDao adDao = new AdDao();
                // The click is counted before the null check, so taps on an empty banner are still
                // recorded, under position 1 in both the DAO and the analytics map.
                adDao.recordClick(1);

                HashMap<String, String> map = new HashMap<>();
                map.put("position", "1");
                MobclickAgent.onEvent(App.context, App.context.getString(R.string.umeng_ad_click), map);

                if (adModel != null) {
                    // 0: 下载应用  1: 浏览器打开  2: 内置网页打开
                    if (adModel.getAdId() == 0) {
                        // The download starts only on confirm; the toast is shown right after
                        // start() returns, not from onComplete, whose callbacks are empty.
                        new ConfirmDialog(getActivity(), "提示", "是否下载？", "马上下载", "取消", true, new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                new DownloadTask(App.context, adModel.getLinkUrl(), "广告位1", " ", new DownloadListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                }).start();
                                ToastUtil.show("应用正在后台下载", false);

                            }

                            @Override
                            public void onCancel(ConfirmDialog dialog) {
                            }
                        }).show();
                    } else if (adModel.getAdId() == 1) {
                        Uri uri = Uri.parse(adModel.getLinkUrl());
                        // ACTION_VIEW hands the link to whatever app handles the URI; if none
                        // does, startActivity throws ActivityNotFoundException.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else if (adModel.getAdId() == 2) {
                        Intent intent = new Intent(App.context, WebViewActivity.class);
                        intent.putExtra("url", adModel.getLinkUrl());
                        startActivity(intent);
                    } else if (adModel.getAdId() == 3) {

                    }
                }
            }

        });

        // Draws only if adModel is already set; otherwise the banner stays blank until a 100050
        // event arrives.
        showAd();
    }

    private void showAd() {
        if (adModel != null) {
            descView.setText(adModel.getTitle());
            imageView.setImageURI(adModel.getImageUrl());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApiResult result) {
        if (result.getCode() == 100050) {
            // Parse the config before redrawing, since showAd reads adModel.
            initView();
            showAd();
        }
    }

    @Override
    protected void initView() {
        // A null or empty config leaves adModel at its previous value; a value that is not valid
        // JSON makes Gson throw JsonSyntaxException.
        if (AppConfig.getInstance().get("youzanUrl") != null && !AppConfig.getInstance().get("youzanUrl").equals("")) {
            Gson gson = new Gson();
            adModel = gson.fromJson(AppConfig.getInstance().get("youzanUrl"), AdModel.class);
        }
    }

    @Override
    protected void initListener() {
    }
}
