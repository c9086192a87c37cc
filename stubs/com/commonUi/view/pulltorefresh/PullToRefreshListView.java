/*
 * Stand-in for the pull-to-refresh list library's ListView (com.commonUi.view.pulltorefresh) that
 * can't be had: a ListView inside PullToRefreshBase with a footer row that shows the load-more
 * state. Reaching the last row asks for the next page.
 */
package com.commonUi.view.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private static final String TEXT_LOADING = "正在加载…";
    private static final String TEXT_NO_MORE = "没有更多了";

    private TextView footerText;
    /**
     * Row count at which the last page load was asked, so a relayout of the same rows does not ask
     * again (only a scroll by the user does).
     */
    private int lastLoadCount = -1;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // The footer sits in a wrapper so that hiding the text leaves a row of no height.
        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        footerText.setPadding(padding, padding, padding, padding);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(Color.GRAY);
        footerText.setVisibility(View.GONE);
        footer.addView(footerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Not selectable, so a tap on the footer never reaches the item click listener.
        listView.addFooterView(footer, null, false);
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    protected void onLoadStateChanged() {
        if (footerText == null) {
            return;
        }
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        boolean hasRows = adapter != null && adapter.getCount() > listView.getFooterViewsCount();
        if (!isLoadMoreEnabled() || !hasRows) {
            footerText.setVisibility(View.GONE);
        } else if (isPullUpLoading()) {
            footerText.setText(TEXT_LOADING);
            footerText.setVisibility(View.VISIBLE);
        } else if (!hasMoreData()) {
            footerText.setText(TEXT_NO_MORE);
            footerText.setVisibility(View.VISIBLE);
        } else {
            footerText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRefreshStarted() {
        lastLoadCount = -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && isAtEnd(view)) {
            lastLoadCount = view.getCount();
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount != lastLoadCount && isAtEnd(view)) {
            lastLoadCount = totalItemCount;
            post(new Runnable() {
                @Override
                public void run() {
                    loadMore();
                }
            });
        }
    }

    private boolean isAtEnd(AbsListView view) {
        int count = view.getCount();
        ListView listView = getRefreshableView();
        return count > listView.getFooterViewsCount() && view.getLastVisiblePosition() >= count - 1;
    }
}
