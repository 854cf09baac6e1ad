/*
 * A ListView that listens to its own scrolling and, when scrolling comes to rest, calls the
 * listener for the previous page if the first row is showing, otherwise for the next page if the
 * last row is showing. It is built from XML attributes.
 */
package com.velnelor.xinyu.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * When scrolling stops at the first row it asks for the previous page, else at the last row for the next one.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private LoadMoreListener loadMoreListener;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own scroll listener, so setting another OnScrollListener would turn off
        // the paging calls.
        setOnScrollListener(this);
    }

    public void setLoadMoreListen(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the moment scrolling settles counts, and with no listener set nothing happens.
        if (scrollState != SCROLL_STATE_IDLE || loadMoreListener == null) {
            return;
        }
        // The first-row check comes first, so a list short enough to show both ends only ever asks
        // for the previous page; with 20 rows and row 19 visible, but not row 0, it asks for the
        // next page.
        if (getFirstVisiblePosition() == 0) {
            loadMoreListener.loadPreviousPage();
        } else if (getLastVisiblePosition() == getCount() - 1) {
            loadMoreListener.loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface LoadMoreListener {
        void loadNextPage();

        void loadPreviousPage();
    }
}
