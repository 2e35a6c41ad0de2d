/*
 * A popup that wraps PickView for choosing a key function. It picks a label and value table by
 * Address.PID, fills the picker, preselects the label that equals selected, and keeps the static
 * function field equal to the mapped value of the current label. The confirm button hands the
 * chosen label to OnPopClick, and tapping rl_bg dismisses the popup.
 */
package com.selviro.yisheng.weight;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selviro.yisheng.R;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class PopHeadphontControl extends BasePopupWindow {
    private View groupView;
    private PickView pvPickView;
    private TextView tvDetermine;
    private TextView tvCancel;
    private RelativeLayout rl_bg;
    private List<String> list;
    private String[] keyLabels;
    /**
     * Parallel to keyLabels: index i in one matches index i in the other.
     */
    private int[] keyValues;//映射
    /**
     * Stays null until a label matches selected or the user picks one.
     */
    public String selectContent;
    /**
     * Static, so it keeps the last value across instances. Holds the mapped value from keyValues of
     * the preselected or picked key.
     */
    public static int function = 4;

    public OnPopClick onPopClick;

    public PopHeadphontControl(Context context, String selected) {
        super(context);
        groupView = LayoutInflater.from(context).inflate(R.layout.pop_headphone_control, null);
        setContentView(groupView);
        setWidth(DensityUtils.dip2px(context, 390));
        setHeight(DensityUtils.dip2px(context, 845));
        pvPickView = findViewById(R.id.pv_pick_view);
        tvDetermine = findViewById(R.id.tv_determine);
        rl_bg = findViewById(R.id.rl_bg);

        //显示不同设备显示不同的值
        if (Address.PID == 4 || Address.PID == 5 || Address.PID == 7 || Address.PID == 8 || Address.PID == 10|| Address.PID == 11) {
            keyLabels = Constant.KeypadView_S920.getKeys();
            keyValues = Constant.KeypadView_S920.VALUES;
        } else if (Address.PID == 9||Address.PID == 12) {
            keyLabels = Constant.KeypadControlFrre6.getKeys();
            keyValues = Constant.KeypadControlFrre6.VALUES;
        } else {
            keyLabels = Constant.KeypadControl.getKeys();
            keyValues = Constant.KeypadControl.VALUES;
        }

        list = new ArrayList<>();
        // For these PIDs, the last label is left out of the picker; with 6 labels, the list holds
        // 5.
        if (Address.PID == 5 || Address.PID == 7 || Address.PID == 8 || Address.PID == 10 || Address.PID == 11) {
            for (int i = 0; i < keyLabels.length-1; i++) {
                list.add(keyLabels[i]);
                // When no label matches, selectContent stays null and function keeps whatever
                // value it last had, because it is static.
                if (selected.equals(keyLabels[i])) {
                    selectContent = selected;
                    function = keyValues[i];
                }
            }
        } else {
            for (int i = 0; i < keyLabels.length; i++) {
                list.add(keyLabels[i]);
                if (selected.equals(keyLabels[i])) {
                    selectContent = selected;
                    function = keyValues[i];
                }
            }
        }

        pvPickView.setData(list);
        // The listener is not set yet, so this call reports nothing and mLastNotifiedSelected
        // stays -1. The first move after that reports even if the index is unchanged. Without a
        // match, the picker stays on its middle entry.
        if (selectContent != null) pvPickView.setSelected(list.indexOf(selectContent));
        // The lambda parameter shadows the field, hence this.selectContent. The scan covers every
        // keyLabels entry, including one left out of the list.
        pvPickView.setOnSelectListener(selectContent -> {
            this.selectContent = selectContent;
            for (int i = 0; i < keyLabels.length; i++) {
                if (keyLabels[i].equals(selectContent)) {
                    Log.e("---选中 ", selectContent + " " + i + " " + list.get(i));
                    function = keyValues[i];
                }
            }
        });
        // Passes the current label, which can be null if nothing matched and nothing was picked;
        // the popup stays open.
        tvDetermine.setOnClickListener(v -> {
            if (onPopClick != null) {
                onPopClick.onClick(selectContent);
            }
        });
        rl_bg.setOnClickListener(view -> dismiss());
    }

    public interface OnPopClick {
        void onClick(String name);
    }

    public void setOnPopClick(OnPopClick onPopClick) {
        this.onPopClick = onPopClick;
    }
}
