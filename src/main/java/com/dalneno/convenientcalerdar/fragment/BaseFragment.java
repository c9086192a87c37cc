/*
 * Inflates the layout from getLayoutId once and keeps it in rootView, so later onCreateView calls
 * return the same view. initViews runs once per inflation, guarded by initialized.
 */
package com.dalneno.convenientcalerdar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * @descrip 业务fragment基类
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    // 控件是否初始化
    protected boolean initialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is returned without inflating again, and initialized
        // stays true, so initViews is not run a second time.
        if (rootView != null) {
            return rootView;
        }
        // A new inflation needs initViews again, so the flag is reset before onViewCreated checks
        // it.
        initialized = false;
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initialized) {
            initialized = true;
            initViews(view, savedInstanceState);
        }
    }

    /**
     * 资源layout id
     */
    public abstract int getLayoutId();

    /**
     * 初始化view
     */
    public abstract void initViews(View view, Bundle savedInstanceState);
}
