/*
 * Screen that sets the AI feature's device id to Address.CLASSICAL_MAC and starts its home page
 * when the base fragment runs initData; it has no views, clicks or error handling of its own.
 */
package com.selviro.yisheng.fragment;

import android.os.Bundle;
import android.view.View;

import com.selviro.ai.FeatureAi;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BaseFragment;
import com.selviro.yisheng.base.BasePresenterI;
import com.selviro.yisheng.databinding.FragmentAiBinding;

/**
 * Ai界面
 */
public class AiFragment extends BaseFragment<BasePresenterI, FragmentAiBinding> implements View.OnClickListener {

    @Override
    public FragmentAiBinding getViewBinding() {
        return FragmentAiBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The device id is set before startAIHome so that the start call runs with it already in
        // place.
        FeatureAi.getInstance().setDeviceId(Address.CLASSICAL_MAC);
        FeatureAi.getInstance().startAIHome();
    }

    @Override
    public void showDataError(String errorState) {
    }

    @Override
    public void showContentView() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
