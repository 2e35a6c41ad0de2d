/*
 * Binds a product to a grid cell, showing its name and loading the first URL of its image list
 * through Glide.
 */
package com.selviro.yisheng.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selviro.yisheng.R;
import com.selviro.yisheng.bean.ProductListBean;

/**
 * Product grid cell: the product's first picture and its name.
 */
public class ProblemAdapter extends BaseQuickAdapter<ProductListBean.DataBean, BaseViewHolder> {

    public ProblemAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ProductListBean.DataBean item) {
        holder.setText(R.id.tv_name, item.getName());
        ImageView image = holder.getView(R.id.iv_image);
        // A null or empty image list clears the cell. Glide's clear cancels any load still bound
        // to this recycled view, so a picture meant for another product cannot land here later.
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            Glide.with(getContext()).load(item.getImage().get(0)).into(image);
        } else {
            Glide.with(getContext()).clear(image);
            image.setImageDrawable(null);
        }
    }
}
