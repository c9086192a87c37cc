/*
 * Stand-in for the pull-to-refresh list library (com.commonUi.view.pulltorefresh) that can't be
 * had. It keeps the calls the app makes and is built on the support library's SwipeRefreshLayout:
 * a swipe down (or doPullRefreshing) asks for a refresh, and scrolling to the end of the list asks
 * for the next page while more data is announced.
 */
package com.commonUi.view.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * Receives the refresh (pull down) and load-more (end of the list) requests.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final SwipeRefreshLayout swipeLayout;
    private final T refreshableView;
    private OnRefreshListener<T> refreshListener;
    private boolean pullLoadEnabled;
    private boolean scrollLoadEnabled;
    private boolean hasMoreData = true;
    private boolean pullUpLoading;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeLayout = new SwipeRefreshLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        swipeLayout.addView(refreshableView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                notifyPullDown();
            }
        });
    }

    /**
     * Creates the view that holds the content (e.g. the ListView).
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Called when the load-more state or the has-more flag changes, so a footer can follow it.
     */
    protected abstract void onLoadStateChanged();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    /**
     * Pull up at the end of the list loads more; here the end of the list is reached by scrolling,
     * so either flag lets the end of the list ask for the next page.
     */
    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
        onLoadStateChanged();
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
        onLoadStateChanged();
    }

    public boolean isLoadMoreEnabled() {
        return pullLoadEnabled || scrollLoadEnabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        onLoadStateChanged();
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    public boolean isPullUpLoading() {
        return pullUpLoading;
    }

    public boolean isPullRefreshing() {
        return swipeLayout.isRefreshing();
    }

    /**
     * Shows the refresh indicator and, after delayMillis, asks the listener to refresh.
     */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                notifyPullDown();
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        swipeLayout.setRefreshing(false);
        onLoadStateChanged();
    }

    public void onPullUpRefreshComplete() {
        pullUpLoading = false;
        onLoadStateChanged();
    }

    private void notifyPullDown() {
        onRefreshStarted();
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    /**
     * Called before the listener is asked to refresh.
     */
    protected void onRefreshStarted() {
    }

    /**
     * Asks the listener for the next page unless loading is off, nothing more is announced, or a
     * refresh or a page load is running.
     */
    protected void loadMore() {
        if (!isLoadMoreEnabled() || !hasMoreData || pullUpLoading || swipeLayout.isRefreshing()
                || refreshListener == null) {
            return;
        }
        pullUpLoading = true;
        onLoadStateChanged();
        refreshListener.onPullUpToRefresh(this);
    }
}
