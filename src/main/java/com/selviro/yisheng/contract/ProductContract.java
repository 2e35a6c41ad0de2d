/*
 * Pairs the products tab's two requests, the ad banner and the product list for a category id,
 * with the callbacks that receive their unwrapped replies.
 */
package com.selviro.yisheng.contract;

import com.selviro.yisheng.base.BaseViewI;
import com.selviro.yisheng.bean.AdvertisingBean;
import com.selviro.yisheng.bean.ProductListBean;

/**
 * Products tab: ad banner and product list.
 */
public interface ProductContract {
    interface View extends BaseViewI {
        void postAdListSucc(AdvertisingBean bean);

        void postProductListSucc(ProductListBean bean);
    }

    interface Presenter {
        void postAdList();

        void postProductList(String cateId);
    }
}
