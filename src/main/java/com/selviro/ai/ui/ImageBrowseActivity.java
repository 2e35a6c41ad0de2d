/*
 * Shows the image whose Uri arrives in the "uri" extra, and closes on a tap on the image or on the
 * back button.
 */
package com.selviro.ai.ui;

import android.net.Uri;

import com.selviro.ai.databinding.AiActivityImageBrowseBinding;
import com.selviro.ai.ui.base.BaseActivity;

/**
 * 查看大图：extra "uri" 给出图片
 */
public class ImageBrowseActivity extends BaseActivity<AiActivityImageBrowseBinding> {

    @Override
    protected AiActivityImageBrowseBinding getViewBinding() {
        return AiActivityImageBrowseBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        Uri uri = getIntent().getParcelableExtra("uri");
        // With no Uri there is nothing to show, so the screen closes before it touches the view.
        if (uri == null) {
            finish();
            return;
        }
        binding.photoView.setImageURI(uri);
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.photoView.setOnClickListener(v -> finish());
    }
}
