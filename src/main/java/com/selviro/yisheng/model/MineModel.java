/*
 * Wraps the logout, user-info-by-uid and upgrade-info requests of the shared Api, each run on the
 * IO scheduler with the result delivered on the Android main thread.
 */
package com.selviro.yisheng.model;

import com.selviro.yisheng.base.PublicBean;
import com.selviro.yisheng.bean.MyUserInfoBean;
import com.selviro.yisheng.bean.UpgradeInfoBean;
import com.selviro.yisheng.http.RetrofitUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MineModel {

    public Observable<PublicBean<Object>> postLogout(String time, String sign, String token) {
        return RetrofitUtil.getApi().postLogout(time, sign, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The caller's token and the uid to look up are sent together.
     */
    public Observable<PublicBean<MyUserInfoBean>> postGetOtherInfo(String ts, String sign, String token, String uid) {
        return RetrofitUtil.getApi().postGetOtherInfo(ts, sign, token, uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //获取当前APP对应pid下的升级信息
    public Observable<PublicBean<UpgradeInfoBean>> postProductInfo(String ts, String sign, String token, String lang,String pid) {
        // Same Api call and arguments as OTAModel.postProductInfo; lang is an explicit argument
        // here, separate from the header the interceptor adds.
        return RetrofitUtil.getApi().postProductInfo(ts, sign, token, lang, pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
