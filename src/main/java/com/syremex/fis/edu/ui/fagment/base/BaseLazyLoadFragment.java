/*
 * Base fragment that inflates a layout chosen by the subclass and keeps the root view and host
 * activity in public fields. It then calls the subclass hooks in lifecycle order: init() once the
 * view exists, then loadData() when the activity is created, unless lazy loading was switched on.
 * findViewById searches only inside the inflated root, so it works only after onCreateView has
 * run.
 */
package com.syremex.fis.edu.ui.fagment.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * fragment的基类
 * */

public abstract class BaseLazyLoadFragment extends Fragment {

    public View contentView;
    public Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        contentView  = inflater.inflate(setLayoutId(), container, false);
        mContext = getActivity();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * 初始化View控件
     */
    protected abstract void init();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setLazyLoad(true) must be called before this callback to skip the load; when lazy,
        // nothing in this class ever calls loadData().
        if(!isLazyLoad ){
            /*
            * 未开启懒加载时，在此直接加载数据。
            * */
            loadData();

        }
    }

    /**
     * 初始化数据
     */
    protected abstract void loadData();

    /**
     * 设置Fragment显示布局
     */
    protected abstract int setLayoutId();

    /**
     * 相当于Fragment的findViewByid方法
     * 通过此方法可以调用contentView.findViewById
     */
    protected View findViewById(int id) {
        // contentView stays null until onCreateView has run, so calling this earlier throws a
        // NullPointerException.
        return contentView.findViewById(id);
    }

    /*
    *是否懒加载，即不在onActivityCreated中加载数据
    * true 懒加载   false 直接加载
    * */
    private boolean isLazyLoad = false;

    public void setLazyLoad(boolean lazyLoad) {
        isLazyLoad = lazyLoad;
    }
}
