package com.selviro.yisheng.contract;

import com.selviro.yisheng.base.BaseViewI;
import com.selviro.yisheng.bean.UpgradeInfoBean;

/**
 * Firmware upgrade screen: the server's firmware info for a product id.
 */
public interface OTAContract {
    interface View extends BaseViewI {
        void postProductInfoSucc(UpgradeInfoBean bean);

        void postProductInfoFail(String errorMessage);
    }

    interface Presenter {
        void postProductInfo(String pid);
    }
}
