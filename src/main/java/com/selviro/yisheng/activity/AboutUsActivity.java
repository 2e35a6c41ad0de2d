/*
 * Shows the about-us screen from its view binding; it loads no data, so the content and error
 * callbacks do nothing.
 */
package com.selviro.yisheng.activity;

import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.BasePresenterI;
import com.selviro.yisheng.databinding.ActivityAboutUsBinding;

public class AboutUsActivity extends BaseActivity<BasePresenterI, ActivityAboutUsBinding> {
    @Override
    public ActivityAboutUsBinding getViewBinding() {
        return ActivityAboutUsBinding.inflate(getLayoutInflater());
    }

    @Override
    public void showContentView() {

    }

    @Override
    public void showDataError(String errorMessage) {

    }

    @Override
    protected void initData() {
        // The back icon only finishes the activity, which returns to the screen that launched it.
        mViewBinding.ivBack.setOnClickListener(v -> finish());
    }
}
