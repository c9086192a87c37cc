/*
 * Supplies list items to an AdapterView through a fixed row pipeline: getView inflates a row only
 * when no recycled view is passed, takes back the ViewHolder stored as that row's tag, and hands
 * the holder, the position and the item to the subclass's bindView. The adapter keeps its own copy
 * of the data, which setItems refills and announces.
 */
package com.dalneno.screenlockcommonlib.adapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataAdapter<T> extends BaseAdapter {

    protected LayoutInflater inflater;
    /**
     * getItems returns this live list, so edits made through it appear only after
     * notifyDataSetChanged.
     */
    protected List<T> items = new ArrayList<>();
    protected int layoutRes;

    public BaseDataAdapter(List<T> items) {
        setItems(items);
    }

    public BaseDataAdapter(List<T> items, int layoutRes) {
        this(items);
        this.layoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        if (itemView == null) {
            itemView = createItemView(position, parent);
        }
        // Relies on createItemView building a ViewHolder, whose constructor sets itself as the
        // view's tag; an override of createItemView must do the same or this cast gets no holder.
        ViewHolder holder = (ViewHolder) itemView.getTag();
        bindView(holder, position, items.get(position));
        return itemView;
    }

    protected View createItemView(int position, ViewGroup parent) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View itemView = inflater.inflate(layoutRes, null);
        // the holder attaches itself to the view as its tag
        ViewHolder holder = new ViewHolder(itemView);
        return itemView;
    }

    protected abstract void bindView(ViewHolder holder, int position, T item);

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * 注销观察者时忽略异常
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            try {
                // Null observers are skipped, and an exception from the base class, such as one
                // for an observer that was never registered, is printed rather than thrown.
                super.unregisterDataSetObserver(observer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
