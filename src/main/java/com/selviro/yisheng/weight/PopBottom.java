/*
 * A bottom popup with three text buttons whose clicks are forwarded to OnPopClick; the cancel
 * button dismisses the popup before forwarding. The click lambdas call onPopClick without a null
 * check, so setOnPopClick must be called before the user can tap.
 */
package com.selviro.yisheng.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selviro.yisheng.R;
import com.selviro.yisheng.util.DensityUtils;

import razerdp.basepopup.BasePopupWindow;

public class PopBottom extends BasePopupWindow {
    private View groupView;
    private TextView tv_photograph;
    private TextView tv_album;
    private TextView tv_cancel;
    public OnPopClick onPopClick;

    public PopBottom(Context context) {
        super(context);
        groupView = LayoutInflater.from(context).inflate(R.layout.pop_bottom, null);
        setContentView(groupView);
        setOutSideTouchable(false);
        // Size is fixed at 390 by 844 dp, converted to pixels through DensityUtils.
        setWidth(DensityUtils.dip2px(context, 390));
        setHeight(DensityUtils.dip2px(context, 844));
        tv_photograph = groupView.findViewById(R.id.tv_photograph);
        tv_album = groupView.findViewById(R.id.tv_album);
        tv_cancel = groupView.findViewById(R.id.tv_cancel);

        tv_photograph.setOnClickListener(view -> onPopClick.clickPhotograph());
        tv_album.setOnClickListener(view -> onPopClick.clickAlbum());
        tv_cancel.setOnClickListener(view -> {
            dismiss();
            onPopClick.clickCancel();
        });
    }

    /**
     * Relabels the three buttons with map-provider strings; their click handlers keep calling
     * clickPhotograph, clickAlbum and clickCancel.
     */
    public void showInfo() {
        tv_photograph.setText(getContext().getString(R.string.gaode_map));
        tv_album.setText(getContext().getString(R.string.baidu_map));
        tv_cancel.setText(getContext().getString(R.string.tencent_map));
    }

    public void setOnPopClick(OnPopClick onPopClick) {
        this.onPopClick = onPopClick;
    }

    public interface OnPopClick {
        void clickPhotograph();

        void clickAlbum();

        void clickCancel();
    }
}
