/*
 * Defers loadData until the activity is created and the fragment is visible to the user. Whichever
 * of onActivityCreated or setUserVisibleHint comes last triggers the load. dataLoaded limits it to
 * one load unless loadIfNeeded(true) is called.
 */
package com.dalneno.convenientcalerdar.fragment;

import android.os.Bundle;

/**
 * @descrip 懒加载fragment（延迟指定数据加载）
 */
public abstract class LazyLoadFragment extends BaseFragment {
    protected boolean ready;
    protected boolean dataLoaded;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUserVisibleHint can arrive before the views exist, so loading waits for this flag.
        ready = true;
        tryLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLoadData();
    }

    /**
     * 尝试加载数据（不强制加载）
     *
     * @return 是否已加载
     */
    public boolean tryLoadData() {
        return loadIfNeeded(false);
    }

    /**
     * 根据条件尝试加载数据
     *
     * @param force true-必须加载 false-根据情况加载（已加载不再加载）
     * @return 是否已加载
     */
    public boolean loadIfNeeded(boolean force) {
        // dataLoaded is set even when loadData shows an error state, so a failed load is not
        // retried here without force.
        if (getUserVisibleHint() && ready && (!dataLoaded || force)) {
            loadData();
            dataLoaded = true;
            return true;
        }
        return false;
    }

    /**
     * 加载数据
     */
    public abstract void loadData();

}
