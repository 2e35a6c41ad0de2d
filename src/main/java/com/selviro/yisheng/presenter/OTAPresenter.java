/*
 * Requests upgrade information for a product id through OTAModel, signed with a fresh timestamp,
 * sign and Address.TOKEN, and hands the data or failure text to OTAContract.View.
 */
package com.selviro.yisheng.presenter;

import android.content.Context;

import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BasePresenter;
import com.selviro.yisheng.base.PublicBean;
import com.selviro.yisheng.bean.UpgradeInfoBean;
import com.selviro.yisheng.contract.OTAContract;
import com.selviro.yisheng.model.OTAModel;
import com.selviro.yisheng.util.TimeStampSignUtil;

import io.reactivex.functions.Consumer;

/**
 * Fetches upgrade information for the given pid and passes the data or a failure message to the
 * view.
 */
public class OTAPresenter extends BasePresenter<OTAContract.View> implements OTAContract.Presenter {
    private final OTAModel otaModel = new OTAModel();

    private Context mContext;

    public OTAPresenter(Context context) {
        mContext = context;
    }

    @Override
    public void postProductInfo(String pid) {

        // The language argument is fixed to "zh" here, unlike ProductPresenter, which passes
        // Constant.LANGUAGE.
        addSubscription(otaModel.postProductInfo(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), Address.TOKEN, "zh", pid)
                .subscribe(new Consumer<PublicBean<UpgradeInfoBean>>() {
                    @Override
                    public void accept(PublicBean<UpgradeInfoBean> bean) throws Exception {
                        if (bean.getErrorCode() == 0) {
                            mView.postProductInfoSucc(bean.getData());
                        } else {
                            // The failure text is the reply's own getMessage, not a CodeParseUtil
                            // lookup of the error code as in the other presenters.
                            mView.postProductInfoFail(bean.getMessage());
                        }
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                }));
    }
}
