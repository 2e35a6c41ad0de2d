/*
 * Presenter for the personal center: it logs the current session out and fetches another user's
 * profile. Both requests go through MineModel with a fresh timestamp, sign and Address.TOKEN, and
 * their subscriptions are registered with addSubscription.
 */
package com.selviro.yisheng.presenter;

import android.content.Context;
import android.util.Log;

import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BasePresenter;
import com.selviro.yisheng.contract.MineContract;
import com.selviro.yisheng.model.MineModel;
import com.selviro.yisheng.util.CodeParseUtil;
import com.selviro.yisheng.util.TimeStampSignUtil;
import com.selviro.yisheng.util.ToastUtil;

/**
 * 个人中心 Presenter
 */
public class MinePresenter extends BasePresenter<MineContract.View> implements MineContract.Presenter {

    private final MineModel mineModel = new MineModel();
    private Context mContext;

    public MinePresenter(Context context) {
        mContext = context;
    }


    @Override
    public void postLogout() {
        // Logout sends only the token. On a failure code, the parsed message is toasted directly
        // and the view receives no callback.
        addSubscription(mineModel.postLogout(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), Address.TOKEN)
                .subscribe(objectPublicBean -> {
                    if (objectPublicBean.getErrorCode() == 0) {
                        mView.postLogoutSucc();
                    } else {
                        ToastUtil.showShort(CodeParseUtil.getMessage(objectPublicBean.getErrorCode()));
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                }));


    }

    @Override
    public void postGetOtherInfo(String userId) {
        addSubscription(mineModel.postGetOtherInfo(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), Address.TOKEN, userId)
                .subscribe(bean -> {
                    if (bean.getErrorCode() == 0) {
                        mView.postGetOtherSucc(bean.getData());
                    } else {
                        // A failure code reaches the view as its bare number, so code 5 becomes
                        // "5". The readable text from CodeParseUtil goes only to the log.
                        mView.showDataError(bean.getErrorCode() + "");
                        Log.e("---获取信息失败 ", CodeParseUtil.getMessage(bean.getErrorCode()));
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                }));
    }


}
