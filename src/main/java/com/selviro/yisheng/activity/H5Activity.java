/*
 * Shows the "title" extra and loads the "link" extra in a WebView with JavaScript and DOM storage
 * on. The WebView is destroyed together with the screen.
 */
package com.selviro.yisheng.activity;

import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.BasePresenterI;
import com.selviro.yisheng.databinding.ActivityH5Binding;

/**
 * Web page (agreement, privacy policy, manuals): extras "link" (URL) and "title".
 */
public class H5Activity extends BaseActivity<BasePresenterI, ActivityH5Binding> {

    @Override
    public ActivityH5Binding getViewBinding() {
        return ActivityH5Binding.inflate(getLayoutInflater());
    }

    @Override
    protected void initData() {
        mViewBinding.tvTitle.setText(getIntent().getStringExtra("title"));
        mViewBinding.ivBack.setOnClickListener(v -> finish());
        WebSettings settings = mViewBinding.wb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this page rather than in an outside browser.
        mViewBinding.wb.setWebViewClient(new WebViewClient());
        mViewBinding.wb.loadUrl(getIntent().getStringExtra("link"));
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, while the activity still exists.
        mViewBinding.wb.destroy();
        super.onDestroy();
    }

    @Override
    public void showDataError(String msg) {
    }

    @Override
    public void showContentView() {
    }
}
