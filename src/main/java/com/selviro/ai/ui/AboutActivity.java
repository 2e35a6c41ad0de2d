/*
 * Shows the app's label and version name, and opens the privacy policy or the user agreement
 * through AppUtil.
 */
package com.selviro.ai.ui;

import com.selviro.ai.databinding.AiActivityAboutBinding;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.util.AppUtil;

/**
 * About: the app's name and version, with the privacy policy and the user agreement.
 */
public class AboutActivity extends BaseActivity<AiActivityAboutBinding> {

    @Override
    protected AiActivityAboutBinding getViewBinding() {
        return AiActivityAboutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.tvAppName.setText(getApplicationInfo().loadLabel(getPackageManager()));
        // The version name gets a leading "V", e.g. 1.4.2 shows as "V1.4.2".
        binding.tvAppVersionName.setText("V" + AppUtil.getAppVersionName(this));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.llPrivacyPolicy.setOnClickListener(v -> AppUtil.jumpPrivacyPolicy(this));
        binding.llUserAgreement.setOnClickListener(v -> AppUtil.jumpUserAgreement(this));
    }
}
