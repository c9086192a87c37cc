/*
 * Grid adapter for the sport tabs, built on BaseDataAdapter with one fixed cell layout. setSports
 * replaces the whole list through setItems, and bindView fills each cell with an icon and a title.
 */
package com.dalneno.convenientcalerdar.adapter;

import android.view.View;
import android.widget.ImageView;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.request.LifePlanListStyle2Request.LifePlanListStyle2Result;
import com.dalneno.screenlockcommonlib.adapter.BaseDataAdapter;
import com.dalneno.screenlockcommonlib.adapter.ViewHolder;
import com.dalneno.screenlockcommonlib.image.ImageLoader;

import java.util.List;

/**
 * @descrip 运动项目网格适配器（图标+名称）；无名称的补位格不显示内容
 */
public class SportsTabAdapter extends BaseDataAdapter<LifePlanListStyle2Result.Result.Sports> {

    public SportsTabAdapter(List<LifePlanListStyle2Result.Result.Sports> items) {
        super(items, R.layout.item_sport_tab);
    }

    public void setSports(List<LifePlanListStyle2Result.Result.Sports> sports) {
        setItems(sports);
    }

    @Override
    protected void bindView(ViewHolder holder, int position, LifePlanListStyle2Result.Result.Sports item) {
        ImageView icon = holder.findView(R.id.ivIcon);
        // A null title marks a filler cell. Its icon becomes INVISIBLE, which keeps the grid
        // spacing, and its title is set to null so the cell shows no text.
        icon.setVisibility(item.title == null ? View.INVISIBLE : View.VISIBLE);
        ImageLoader.create(icon).load(item.icon).into(icon);
        LifePlanListAdapter.setText(holder, R.id.tvTitle, item.title);
    }
}
