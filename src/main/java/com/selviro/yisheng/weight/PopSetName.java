/*
 * A popup for entering a name. setInfo sets the title and the input's hint. Cancel dismisses;
 * confirm passes the current input text, which may be empty, to OnPopClick and leaves the popup
 * open.
 */
package com.selviro.yisheng.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selviro.yisheng.R;
import com.selviro.yisheng.util.DensityUtils;

import razerdp.basepopup.BasePopupWindow;

public class PopSetName extends BasePopupWindow {
    private View groupView;
    private TextView tvTitle;
    private TextView tvName;
    private TextView tvCancel;
    private TextView tvDetermine;
    public OnPopClick onPopClick;

    public PopSetName(Context context) {
        super(context);
        groupView = LayoutInflater.from(context).inflate(R.layout.pop_set_name, null);
        setContentView(groupView);
        setOutSideTouchable(false);
        setWidth(DensityUtils.dip2px(context, 390));
        setHeight(DensityUtils.dip2px(context, 845));

        tvTitle = groupView.findViewById(R.id.tv_title);
        // Bound to the et_name input; its text is read on confirm.
        tvName = groupView.findViewById(R.id.et_name);
        tvCancel = groupView.findViewById(R.id.tv_cancel);
        tvDetermine = groupView.findViewById(R.id.tv_determine);

        tvCancel.setOnClickListener(view -> {
            dismiss();
        });
        tvDetermine.setOnClickListener(view -> {
            if (onPopClick != null) {
                onPopClick.onClick(tvName.getText().toString());
            }
        });
    }

    public void setInfo(String title, String hint) {
        tvTitle.setText(title);
        tvName.setHint(hint);
    }

    public interface OnPopClick {
        void onClick(String name);
    }

    public void setOnPopClick(OnPopClick onPopClick) {
        this.onPopClick = onPopClick;
    }
}
