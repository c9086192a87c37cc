/*
 * Adapts a list of match items that may have one extra subscription row at the top. That row
 * exists only when the subscribes field is set. When it is set, every position-based method
 * (getCount, isSportsItem, getListItem, getItemViewType, getView) shifts by one. getView inflates
 * and fills the subscription row itself, and sends all other rows through createItemView and
 * bindView, which reuse LifePlanListAdapter's helpers for images and text.
 */
package com.dalneno.convenientcalerdar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.request.LifePlanListStyle2Request.LifePlanListStyle2Result;
import com.dalneno.screenlockcommonlib.adapter.BaseDataAdapter;
import com.dalneno.screenlockcommonlib.adapter.ViewHolder;
import com.dalneno.screenlockcommonlib.image.ImageLoader;

import java.util.List;

/**
 * @descrip 赛事列表适配器。有订阅信息时，第0行是“订阅”行，其后才是赛事
 */
public class ItemAdapter extends BaseDataAdapter<LifePlanListStyle2Result.Result.Items> {
    /**
     * Null means no subscription row; setting it changes the row count, hence the refresh in the
     * setter.
     */
    private LifePlanListStyle2Result.Result.Subscribes subscribes;

    public ItemAdapter(List<LifePlanListStyle2Result.Result.Items> items) {
        super(items, R.layout.item_life_plan_match);
    }

    /**
     * 设置订阅信息；非null时列表顶部显示订阅行
     */
    public void setSubscribes(LifePlanListStyle2Result.Result.Subscribes subscribes) {
        this.subscribes = subscribes;
        notifyDataSetChanged();
    }

    /**
     * 追加一页数据
     */
    public void appendItems(List<LifePlanListStyle2Result.Result.Items> list) {
        if (list != null) {
            // A null page adds nothing but still refreshes the list.
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 指定位置是否为订阅行
     */
    public boolean isSportsItem(int position) {
        // True means the subscription row, which is always position 0 and only exists while
        // subscribes is set.
        return subscribes != null && position == 0;
    }

    /**
     * 指定位置的赛事；订阅行或超出列表时为null
     */
    public LifePlanListStyle2Result.Result.Items getListItem(int position) {
        // Example: with subscriptions, position 3 maps to item 2, while position 0 gives index -1
        // and so returns null.
        int index = subscribes != null ? position - 1 : position;
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    @Override
    public int getCount() {
        // Example: 10 items plus a subscription row give 11 rows.
        return items.size() + (subscribes != null ? 1 : 0);
    }

    @Override
    public LifePlanListStyle2Result.Result.Items getItem(int position) {
        return getListItem(position);
    }

    @Override
    public int getViewTypeCount() {
        // Type 1 is the subscription row and type 0 a match row, so ListView never hands a
        // recycled view of one kind to the other.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSportsItem(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        if (!isSportsItem(position)) {
            if (itemView == null) {
                // A recycled view reaching this branch is always a match row, because
                // getItemViewType keeps the two kinds apart.
                itemView = createItemView(position, parent);
            }
            bindView((ViewHolder) itemView.getTag(), position, getListItem(position));
            return itemView;
        }
        if (itemView == null) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_life_plan_subscribe, parent, false);
            // The holder is not kept in a variable; the code reads it back with getTag below, so
            // the constructor attaches it to the view.
            new ViewHolder(itemView);
        }
        ViewHolder holder = (ViewHolder) itemView.getTag();
        LifePlanListAdapter.setText(holder, R.id.tvSummary, subscribes.summary);
        LinearLayout icons = holder.findView(R.id.layoutIcons);
        // Icons are rebuilt on every bind, since a recycled row may still hold the previous icons.
        icons.removeAllViews();
        if (subscribes.sports != null) {
            // Converts 24 dp to pixels: at density 3.0 each icon is 72 px square with a 24 px
            // right margin.
            int size = (int) (24 * parent.getResources().getDisplayMetrics().density);
            for (LifePlanListStyle2Result.Result.Subscribes.Sports sport : subscribes.sports) {
                ImageView icon = new ImageView(parent.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = size / 3;
                icons.addView(icon, lp);
                ImageLoader.create(icon).load(sport.icon).into(icon);
            }
        }
        return itemView;
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        new ViewHolder(itemView);
        return itemView;
    }

    @Override
    protected void bindView(ViewHolder holder, int position, LifePlanListStyle2Result.Result.Items item) {
        LifePlanListStyle2Result.Result.Items.View view = item.view;
        // A missing view block is replaced by an empty one, so the binds below run on null fields
        // instead of failing on item.view.
        if (view == null) {
            view = new LifePlanListStyle2Result.Result.Items.View();
        }
        LifePlanListAdapter.loadImage(holder, R.id.ivIcon1, view.icon1);
        LifePlanListAdapter.loadImage(holder, R.id.ivIcon2, view.icon2);
        LifePlanListAdapter.setText(holder, R.id.tvLabel1, view.label1);
        LifePlanListAdapter.setText(holder, R.id.tvLabel2, view.label2);
        LifePlanListAdapter.setText(holder, R.id.tvTitle, view.title);
        LifePlanListAdapter.setText(holder, R.id.tvTime, view.time);
        LifePlanListAdapter.setText(holder, R.id.tvSubtitle, view.subtitle);
    }
}
