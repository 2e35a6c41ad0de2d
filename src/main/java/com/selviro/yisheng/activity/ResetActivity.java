/*
 * Offers two reset actions that share one PopReset confirmation popup; the type field records
 * which row opened it, so the single onPopClick callback knows what to do. Confirming with type 1
 * (clear pairing records) empties the "device_list" preference and disconnects the RCSP device in
 * use. Confirming with type 0 (restore defaults) only dismisses the popup.
 */
package com.selviro.yisheng.activity;

import android.view.View;

import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.selviro.yisheng.R;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.BasePresenterI;
import com.selviro.yisheng.databinding.ActivityResetBinding;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.weight.PopReset;

public class ResetActivity extends BaseActivity<BasePresenterI, ActivityResetBinding> implements View.OnClickListener {


    public PopReset popReset;



    @Override
    public ActivityResetBinding getViewBinding() {

        return ActivityResetBinding.inflate(getLayoutInflater());

    }

    @Override
    protected void initData() {

        mViewBinding.ivBack.setOnClickListener(this);
        mViewBinding.llRestoreDefaultSettings.setOnClickListener(this);
        mViewBinding.llClearRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_restore_default_settings:
                // type must be set before the popup is shown, because the confirm callback reads
                // it only when pressed.
                type = 0;
                // The popup is created once and reused; its callback reads type at click time, so
                // one instance serves both rows.
                if (popReset==null){
                    popReset = new PopReset(this);
                    popReset.setOnPopClick(onPopClick);
                }
                popReset.setInfo("恢复默认设置","是否要恢复默认设置？");
                popReset.showPopupWindow();
                break;
            case R.id.ll_clear_record:
                type = 1;
                if (popReset==null){
                    popReset = new PopReset(this);
                    popReset.setOnPopClick(onPopClick);
                }
                popReset.setInfo("清除配对记录","是否要清除配对记录？");
                popReset.showPopupWindow();
                break;
        }
    }
    private int type = 0;
    PopReset.OnPopClick onPopClick = new PopReset.OnPopClick() {
        @Override
        public void onClick() {
            popReset.dismiss();
            if (type == 1) {
                // Writing an empty string replaces the saved device list rather than removing the
                // key.
                new SharePreferencesUtil().putString(context,"device_list","");
                RCSPController.getInstance().disconnectDevice(RCSPController.getInstance().getUsingDevice());
            }
        }
    };
    

    @Override
    public void showDataError(String errorMsg) {

    }

    @Override
    public void showContentView() {

    }



}
