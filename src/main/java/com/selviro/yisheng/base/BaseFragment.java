/*
 * Gives tab fragments a fixed start-up order: onCreateView takes the binding from getViewBinding
 * and returns its root, then onViewCreated runs initView before initData. A subclass that returns
 * a presenter from getPresenter has that presenter's requests disposed when the fragment is
 * destroyed.
 */
package com.selviro.yisheng.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/**
 * Base of the tab fragments: inflates the binding, then runs initView and initData. The
 * presenter (if the subclass makes one, usually in initView) is released in onDestroy.
 */
public abstract class BaseFragment<T extends BasePresenterI, E extends ViewBinding> extends Fragment implements BaseViewI {
    public E mViewBinding;

    public abstract E getViewBinding();

    protected void initView() {
    }

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Returning null, the default, means there is nothing to release in onDestroy.
     */
    public T getPresenter() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = getViewBinding();
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs first so that anything it sets up, such as a presenter, exists when
        // initData starts requests.
        initView();
        initData(savedInstanceState);
    }

    public void startActivity(Class<?> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getPresenter is called twice here, so it should return the same instance each time.
        if (getPresenter() != null) {
            getPresenter().unsubcrible();
        }
    }
}
