/*
 * Wraps one row view, stores itself as that view's tag, and caches findViewById results by id so
 * later lookups skip the search of the view tree.
 */
package com.dalneno.screenlockcommonlib.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    private View itemView;
    private SparseArray<View> viewCache;
    private SparseArray<Object> tagCache;

    public ViewHolder(View itemView) {
        this.itemView = itemView;
        this.itemView.setTag(this);
        this.viewCache = new SparseArray<>();
        this.tagCache = new SparseArray<>();
    }

    public View getView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        View v = viewCache.get(resId);
        // A null result is stored too, but get returns null again, so a missing id is searched on
        // every call.
        if (v == null) {
            v = itemView.findViewById(resId);
            viewCache.put(resId, v);
        }
        return (T) v;
    }

}
