package com.file.fileManage.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Inflates getLayoutRes() into rootView, binds it and calls startDo() once the view exists.
 * isVisible follows whether the page is shown (user-visible hint in a pager, hide/show in a
 * transaction); each time it is shown lazyLoad() and onVisible() run.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected boolean isPrepared;
    protected boolean isVisible;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutRes(), container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isVisible = getUserVisibleHint() && !isHidden();
        startDo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        changeVisible(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        changeVisible(!hidden);
    }

    private void changeVisible(boolean visible) {
        isVisible = visible;
        if (visible) {
            lazyLoad();
            onVisible();
        }
    }

    public abstract int getLayoutRes();

    public abstract void startDo();

    public void lazyLoad() {

    }

    public void onVisible() {

    }
}
