/*
 * Adapts life-plan items whose server view_type picks one of four row layouts. getItemViewType
 * maps the type code to a row type, and createItemView inflates the matching layout and attaches a
 * ViewHolder. bindView fills the row by checking the item's concrete subclass. The two static
 * helpers for text and images are also used by ItemAdapter and SportsTabAdapter.
 */
package com.dalneno.convenientcalerdar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.request.LifePlanListRequest.LifePlanListResult;
import com.dalneno.screenlockcommonlib.adapter.BaseDataAdapter;
import com.dalneno.screenlockcommonlib.adapter.ViewHolder;
import com.dalneno.screenlockcommonlib.image.ImageLoader;

import java.util.List;

/**
 * @descrip 人生计划列表适配器：每项按 view_type（101~104）使用各自的行样式
 */
public class LifePlanListAdapter extends BaseDataAdapter<LifePlanListResult.Result.Items> {

    public LifePlanListAdapter(List<LifePlanListResult.Result.Items> items) {
        // No layout is passed here because createItemView picks one for each row.
        super(items);
    }

    /**
     * 追加一页数据
     */
    public void addItems(List<LifePlanListResult.Result.Items> list) {
        if (list != null) {
            // A null page appends nothing but still refreshes the list.
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 指定位置的项；位置超出列表时为null
     */
    public LifePlanListResult.Result.Items getItemAt(int position) {
        // Returns null for a negative position or any position past the end, instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, which is 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Any code other than 101 to 103 shares the 104 layout, so an unknown type still gets a
        // row.
        switch (items.get(position).view_type) {
            case 101:
                return 0;
            case 102:
                return 1;
            case 103:
                return 2;
            default:
                return 3;
        }
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        int layout;
        // The layout is chosen through getItemViewType, so the inflated view always matches the
        // type ListView uses when it recycles rows.
        switch (getItemViewType(position)) {
            case 0:
                layout = R.layout.item_life_plan_101;
                break;
            case 1:
                layout = R.layout.item_life_plan_102;
                break;
            case 2:
                layout = R.layout.item_life_plan_103;
                break;
            default:
                layout = R.layout.item_life_plan_104;
                break;
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        new ViewHolder(itemView);
        return itemView;
    }

    @Override
    protected void bindView(ViewHolder holder, int position, LifePlanListResult.Result.Items item) {
        // Binding goes by the item's concrete class rather than by view_type; each style class
        // carries its own view block and fields.
        if (item instanceof LifePlanListResult.Result.Items_View_style_101) {
            LifePlanListResult.Result.Items_View_style_101.View view = ((LifePlanListResult.Result.Items_View_style_101) item).view;
            loadImage(holder, R.id.ivImage, view.image);
            setText(holder, R.id.tvTitle, view.title);
            setText(holder, R.id.tvSubtitle, view.subtitle);
        } else if (item instanceof LifePlanListResult.Result.Items_View_style_102) {
            LifePlanListResult.Result.Items_View_style_102.View view = ((LifePlanListResult.Result.Items_View_style_102) item).view;
            loadImage(holder, R.id.ivImage, view.image);
            setText(holder, R.id.tvTitle, view.title);
            setText(holder, R.id.tvLabel1, view.label1);
            setText(holder, R.id.tvLabel2, view.label2);
            // The score is out of 10 and the bar has 5 stars.
            ((RatingBar) holder.findView(R.id.rbScore)).setRating(view.score / 2);
            setText(holder, R.id.tvScoreDesc, view.scoreDesc);
        } else if (item instanceof LifePlanListResult.Result.Items_View_style_103) {
            LifePlanListResult.Result.Items_View_style_103.View view = ((LifePlanListResult.Result.Items_View_style_103) item).view;
            loadImage(holder, R.id.ivImage, view.image);
            setText(holder, R.id.tvTitle, view.title);
            setText(holder, R.id.tvLabel1, view.label1);
            setText(holder, R.id.tvLabel2, view.label2);
            // The count is turned into text because the setText helper accepts only a
            // CharSequence.
            setText(holder, R.id.tvCount, String.valueOf(view.count));
            setText(holder, R.id.tvCountDesc, view.countDesc);
        } else if (item instanceof LifePlanListResult.Result.Items_View_style_104) {
            LifePlanListResult.Result.Items_View_style_104.View view = ((LifePlanListResult.Result.Items_View_style_104) item).view;
            loadImage(holder, R.id.ivIcon1, view.icon1);
            loadImage(holder, R.id.ivIcon2, view.icon2);
            setText(holder, R.id.tvLabel1, view.label1);
            setText(holder, R.id.tvLabel2, view.label2);
            setText(holder, R.id.tvTitle, view.title);
            setText(holder, R.id.tvSubtitle, view.subtitle);
            setText(holder, R.id.tvTime, view.time);
        }
    }

    /**
     * Shared by the adapters in this package; the cast requires that the id names a TextView.
     */
    static void setText(ViewHolder holder, int id, CharSequence text) {
        ((TextView) holder.findView(id)).setText(text);
    }

    /**
     * Every image goes through an ImageLoader created for its own view, the same call the other
     * adapters use.
     */
    static void loadImage(ViewHolder holder, int id, String url) {
        ImageView imageView = holder.findView(id);
        ImageLoader.create(imageView).load(url).into(imageView);
    }
}
