/*
 * Makes the two product-screen requests, the ad list and the product list, on the IO scheduler
 * with results on the main thread. Unlike the other models, it returns the response beans directly
 * rather than wrapped in PublicBean.
 */
package com.selviro.yisheng.model;

import com.selviro.yisheng.bean.AdvertisingBean;
import com.selviro.yisheng.bean.ProductListBean;
import com.selviro.yisheng.http.RetrofitUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ProductModel {
    public Observable<AdvertisingBean> postAdList(String ts, String sign, String token, String lang) {
        return RetrofitUtil.getApi().postAdList(ts, sign, token, lang)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * cateId is forwarded unchanged after lang.
     */
    public Observable<ProductListBean> postProductList(String ts, String sign, String token, String lang, String cateId) {
        return RetrofitUtil.getApi().postProductList(ts, sign, token, lang, cateId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
