package com.selviro.yisheng.model;

import com.selviro.yisheng.base.PublicBean;
import com.selviro.yisheng.bean.UploadPicBean;
import com.selviro.yisheng.http.RetrofitUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MultipartBody;

/**
 * Account editing calls. Every call takes time, logo and token first, and results arrive on the
 * main thread.
 */
public class PersonalInformationModel {
    public Observable<PublicBean<Object>> postEditUserinfo(String time, String logo, String token, String headImgUrl, String nickName) {
        return RetrofitUtil.getApi().postEditUserinfo(time, logo, token, headImgUrl, nickName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls Api.postPicUpload, passing the multipart part unchanged.
     */
    public Observable<PublicBean<UploadPicBean>> postUploadImg(String time, String logo, String token, MultipartBody.Part requestBody) {
        return RetrofitUtil.getApi().postPicUpload(time, logo, token, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PublicBean<Object>> postEditAccount(String time, String logo, String token, String phoneNumOrEmail, String vcode) {
        return RetrofitUtil.getApi().postEditAccount(time, logo, token, phoneNumOrEmail, vcode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * pre and last are forwarded to the Api in the same order.
     */
    public Observable<PublicBean<Object>> postEditPassword(String time, String logo, String token, String pre, String last) {
        return RetrofitUtil.getApi().postEditPassword(time, logo, token, pre, last)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A separate Api call from MineModel.postLogout; both take only the token after time and logo.
     */
    public Observable<PublicBean<Object>> postLogoff(String time, String logo, String token) {
        return RetrofitUtil.getApi().postLogoff(time, logo, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
