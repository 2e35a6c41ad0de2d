/*
 * Exposes only the upgrade-info request, run on the IO scheduler and delivered on the main thread;
 * MineModel.postProductInfo makes the identical call.
 */
package com.selviro.yisheng.model;

import com.selviro.yisheng.base.PublicBean;
import com.selviro.yisheng.bean.UpgradeInfoBean;
import com.selviro.yisheng.http.RetrofitUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class OTAModel {
    //获取当前APP对应pid下的升级信息
    public Observable<PublicBean<UpgradeInfoBean>> postProductInfo(String ts, String sign, String token, String lang,String pid) {
        return RetrofitUtil.getApi().postProductInfo(ts, sign, token, lang, pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
