/*
 * Shows each product's name and marks the row whose index equals position through the selected
 * state of iv_select.
 */
package com.selviro.yisheng.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selviro.yisheng.R;
import com.selviro.yisheng.bean.ProductListBean;

/**
 * Manual list row: the product's name; the row last opened is marked.
 */
public class ProductListAdapter extends BaseQuickAdapter<ProductListBean.DataBean, BaseViewHolder> {
    private int position = -1;

    public ProductListAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Redraws only the row losing the mark and the row gaining it. Moving from 2 to 5 redraws rows
     * 2 and 5, while the first call, with old still -1, redraws only the new row.
     */
    public void setPosition(int position) {
        int old = this.position;
        this.position = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ProductListBean.DataBean item) {
        holder.setText(R.id.tv_name, item.getName());
        holder.getView(R.id.iv_select).setSelected(getItemPosition(item) == position);
    }
}
