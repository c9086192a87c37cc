package com.dalneno.convenientcalerdar.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * @descrip ViewPager基础适配器
 */

public abstract class BaseFragmentAdapter<T> extends FragmentStatePagerAdapter {
    private List<T> items = new ArrayList<>();
    /**
     * Holds fragments by position. destroyItem removes an entry and setItems clears them all, so
     * the next request for that position builds a fresh fragment.
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();

    public BaseFragmentAdapter(FragmentManager fm, List<T> items) {
        super(fm);
        setItems(items);
    }


    /**
     * Copies the given list, so later changes to the caller's list are not seen. Null or empty
     * input gives an adapter with no pages.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        fragmentCache.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions yield null instead of throwing.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        Fragment fragment = fragmentCache.get(position);
        if (fragment == null) {
            fragment = createFragment(position, getData(position));
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }

    /**
     * 创建fragment
     *
     * @param position 指定位置
     * @param item     指定项
     */
    public abstract Fragment createFragment(int position, T item);

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentCache.remove(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after setItems, so replaced tabs get fragments for their new items.
        return POSITION_NONE;
    }


    /**
     * Returns null outside 0 to size minus 1, and the title lookup relies on that.
     */
    public T getData(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * 通过指定位置获得对应item的title
     *
     * @param position 指定位置
     * @param item     指定项
     */
    public abstract CharSequence getTitle(int position, T item);

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is null for positions outside the item list, and getTitle is never called with
        // a null item.
        T item = getData(position);
        return item == null ? null : getTitle(position, item);
    }

}
