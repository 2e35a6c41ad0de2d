/*
 * Draws each EQ preset as a picture and a name, and marks the one whose list index equals
 * currentPosition by setting both views selected.
 */
package com.selviro.yisheng.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selviro.yisheng.R;
import com.selviro.yisheng.bean.PresetModeBean;

/**
 * The EQ preset row; the current preset is shown selected (-1: none, a custom slot is in use).
 */
public class EqModeAdapter extends BaseQuickAdapter<PresetModeBean, BaseViewHolder> {
    private int currentPosition = -1;

    public EqModeAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Redraws every row, since both the old and the new selection change; passing -1 clears the
     * mark from all rows.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, PresetModeBean item) {
        // getItemPosition gives the item's index in the list, so a currentPosition of -1 or past
        // the end matches no row.
        boolean selected = getItemPosition(item) == currentPosition;
        holder.setImageResource(R.id.iv_eq, item.getImg());
        holder.setText(R.id.tv_eq, item.getName());
        holder.getView(R.id.iv_eq).setSelected(selected);
        holder.getView(R.id.tv_eq).setSelected(selected);
    }
}
