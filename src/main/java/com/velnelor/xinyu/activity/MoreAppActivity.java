/*
 * Shows the server's app list in a plain ListView and starts a system download when a row is
 * tapped. onCreate subscribes to the default EventBus and then asks AdDao for the list on a
 * background thread. The answer comes back as an ApiResult on the main thread: code 100060 carries
 * the apps and fills the list, and 100070 means the request failed and shows a toast. The
 * subscription lives from onCreate to onDestroy.
 */
package com.velnelor.xinyu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnelor.xinyu.App;
import com.velnelor.xinyu.dao.AdDao;
import com.velnelor.xinyu.model.AdModel;
import com.velnelor.xinyu.model.bean.AppListBean;
import com.velnelor.xinyu.result.ApiResult;
import com.velnelor.xinyu.support.download.task.DownloadListener;
import com.velnelor.xinyu.support.download.task.DownloadTask;
import com.velnelor.xinyu.support.utils.toast.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the server's apps; a tap downloads one.
 */
public class MoreAppActivity extends Activity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        // Registering before loadApps starts means a fast reply cannot be posted before this
        // activity is listening, which would lose it.
        EventBus.getDefault().register(this);
        new AdDao().loadApps();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApiResult result) {
        // Every ApiResult posted on the bus reaches this method, so it acts only on the two
        // app-list codes and ignores the rest.
        if (result.getCode() == 100060) {
            // For code 100060 the data is the AppListBean that AdDao.loadApps posted, so row i of
            // the adapter and apps.get(i) are the same app.
            final List<AdModel> apps = ((AppListBean) result.getData()).getApps();
            List<String> titles = new ArrayList<String>();
            for (AdModel app : apps) {
                titles.add(app.getTitle());
            }
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AdModel app = apps.get(position);
                    // The application context is used so the download's completion receiver is not
                    // tied to this activity; the listener does nothing at either step.
                    new DownloadTask(App.context, app.getLinkUrl(), app.getTitle(), " ", new DownloadListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete() {
                        }
                    }).start();
                    ToastUtil.show("应用正在后台下载", false);
                }
            });
        } else if (result.getCode() == 100070) {
            ToastUtil.show("网络连接失败", false);
        }
    }
}
