/*
 * Shows the instructions screen from its inflated layout. The only behaviour is the back button,
 * which closes the activity.
 */
package com.selviro.yisheng.activity;

import android.view.View;

import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.BasePresenter;
import com.selviro.yisheng.databinding.ActivityInstructionsBinding;

//使用说明
public class InstructionsActivity extends BaseActivity<BasePresenter, ActivityInstructionsBinding> {

    @Override
    public ActivityInstructionsBinding getViewBinding() {
        return ActivityInstructionsBinding.inflate(getLayoutInflater());
    }

    @Override
    public void showContentView() {

    }

    @Override
    public void showDataError(String message) {

    }

    /**
     * Only the back listener is set here; nothing is loaded, and the content and error callbacks
     * above do nothing.
     */
    @Override
    protected void initData() {
        mViewBinding.ivBack.setOnClickListener(v -> {
            finish();
        });

    }
}
