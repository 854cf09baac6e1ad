/*
 * Shows the paged audio playlist and keeps it in sync with MusicPlayerManager, which holds the
 * same list object. initView builds the DAO, list and adapter; initData binds views and sets that
 * adapter, so initView must have run first; initListener requests the saved page. AudioDao replies
 * through ApiResult events: 100010 replaces the list, 100020 appends, 100030 prepends and 100040
 * shows the no-network view. firstPage and lastPage track the window of loaded pages for loading
 * more while scrolling.
 */
package com.velnelor.xinyu.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.velnelor.xinyu.App;
import com.velnelor.xinyu.R;
import com.velnelor.xinyu.dao.AudioDao;
import com.velnelor.xinyu.fragment.base.BaseFragment;
import com.velnelor.xinyu.model.AudioModel;
import com.velnelor.xinyu.model.bean.AudioListBean;
import com.velnelor.xinyu.result.ApiResult;
import com.velnelor.xinyu.support.adapter.main.PlaylistAdapter;
import com.velnelor.xinyu.support.player.MusicPlayerManager;
import com.velnelor.xinyu.support.utils.AppConfig;
import com.velnelor.xinyu.support.view.LoadMoreListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseFragment implements LoadMoreListView.LoadMoreListener {
    /**
     * Static, so the loaded window is shared by every instance and outlives the fragment; a 100010
     * result resets both to the loaded page.
     */
    public static int firstPage = 1, lastPage = 1; //已加载的首页与末页
    private static boolean pendingLoad = false, autoRefresh = true;
    /**
     * The same instance goes to the adapter and to the manager, so every change here is also what
     * the player walks through.
     */
    private List<AudioModel> audios;
    private LoadMoreListView listView;
    private PlaylistAdapter playlistAdapter;
    private LinearLayout hasNetworkLayout;
    private LinearLayout noNetworkLayout;
    private LinearLayout loadingLayout;
    private AudioDao audioDao;
    private boolean hasMore = true;

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void setNoNetworkVisible(boolean visible) {
        if (visible) {
            noNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            noNetworkLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        View.inflate(getActivity(), R.layout.fragment_playlist, bodyBox);
        listView = (LoadMoreListView) findView(R.id.lvPlaylist);
        hasNetworkLayout = (LinearLayout) findView(R.id.layHasNetWork);
        noNetworkLayout = (LinearLayout) findView(R.id.layNoNetWork);
        loadingLayout = (LinearLayout) findView(R.id.layLoadingView);

        listView.setAdapter(playlistAdapter);
        listView.setLoadMoreListen(this);

        //点击刷新
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the no-network view reruns the initial load as a retry.
                initListener();
            }
        });
    }

    @Override
    protected void initView() {
        audioDao = new AudioDao();
        audios = new ArrayList<AudioModel>();
        playlistAdapter = new PlaylistAdapter(App.context, audios);
        MusicPlayerManager.getInstance().setPlaylist(audios);
    }

    @Override
    protected void initListener() {
        // Shows the spinner until an ApiResult arrives; both result branches hide it.
        setLoadingVisible(true);
        setNoNetworkVisible(false);
        String nowPlayingPage = AppConfig.getInstance().get("nowPlayingPage");
        if (nowPlayingPage == null || nowPlayingPage.equals("0") || nowPlayingPage.equals("")) {
            audioDao.loadPage(1);
        } else {
            audioDao.loadPage(Integer.parseInt(nowPlayingPage));
        }
    }

    @Override
    public void loadNextPage() {
        // Requests the page after the last one loaded; the window grows only when its 100020
        // result arrives.
        audioDao.loadNextPage(lastPage + 1);
    }

    @Override
    public void loadPreviousPage() {
        audioDao.loadPreviousPage(firstPage - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApiResult result) {
        int code = result.getCode();
        if (code == 100040) {
            setLoadingVisible(false);
            setNoNetworkVisible(true);
        } else if (code == 100010 || code == 100020 || code == 100030) {
            setLoadingVisible(false);
            AudioListBean page = (AudioListBean) result.getData();
            List<AudioModel> pageAudios = page.getAudios();
            MusicPlayerManager manager = MusicPlayerManager.getInstance();
            if (code == 100010) {
                audios.clear();
                audios.addAll(pageAudios);
                // A reload moves the player position back to the first item.
                manager.setCurrentIndex(0);
                firstPage = lastPage = page.getPage();
            } else if (pageAudios.isEmpty()) {
                return; //已无更多
            } else if (code == 100020) {
                audios.addAll(pageAudios);
                lastPage = page.getPage();
            } else {
                audios.addAll(0, pageAudios);
                // Shift the current index by the prepended count so the same track stays current:
                // index 2 with 20 new items becomes 22.
                manager.setCurrentIndex(manager.getCurrentIndex() + pageAudios.size());
                firstPage = page.getPage();
            }
            playlistAdapter.notifyDataSetChanged();
        }
    }
}
