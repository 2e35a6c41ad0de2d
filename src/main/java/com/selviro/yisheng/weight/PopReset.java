/*
 * A confirmation popup whose title, message and button labels are filled in by setInfo and
 * setButton. Cancel dismisses it; confirm calls OnPopClick if one is set and leaves the popup open
 * for the caller to dismiss.
 */
package com.selviro.yisheng.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selviro.yisheng.R;
import com.selviro.yisheng.util.DensityUtils;

import razerdp.basepopup.BasePopupWindow;

public class PopReset extends BasePopupWindow {
    private View groupView;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvDetermine;
    public OnPopClick onPopClick;

    public PopReset(Context context) {
        super(context);
        groupView = LayoutInflater.from(context).inflate(R.layout.pop_reset, null);
        setContentView(groupView);
        // Taps outside do not go through to the views behind; it is sized to 390 by 845 dp.
        setOutSideTouchable(false);
        setWidth(DensityUtils.dip2px(context, 390));
        setHeight(DensityUtils.dip2px(context, 845));

        tvTitle = groupView.findViewById(R.id.tv_title);
        tvContent = groupView.findViewById(R.id.tv_content);
        tvCancel = groupView.findViewById(R.id.tv_cancel);
        tvDetermine = groupView.findViewById(R.id.tv_determine);

        tvCancel.setOnClickListener(view -> {
            dismiss();
        });
        // The null check lets confirm be tapped before a listener is set, with no effect.
        tvDetermine.setOnClickListener(view -> {
            if (onPopClick != null) {
                onPopClick.onClick();
            }
        });
    }

    public void setInfo(String title, String content) {
        tvTitle.setText(title);
        tvContent.setText(content);
    }

    public void setButton(String cancel, String determine) {
        tvCancel.setText(cancel);
        tvDetermine.setText(determine);
    }


    public interface OnPopClick {
        void onClick();
    }

    public void setOnPopClick(OnPopClick onPopClick) {
        this.onPopClick = onPopClick;
    }
}
