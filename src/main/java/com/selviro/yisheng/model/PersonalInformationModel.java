/*
 * Forwards profile edits, avatar upload, account change, password change and account logoff to the
 * shared Api, one request per method. Each returns an Observable that sends nothing until it is
 * subscribed, and the request runs on the IO scheduler.
 */
package com.selviro.yisheng.model;

import com.selviro.yisheng.base.PublicBean;
import com.selviro.yisheng.bean.UploadPicBean;
import com.selviro.yisheng.http.RetrofitUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MultipartBody;

/**
 * Account editing calls. Every call takes time, sign and token first, and results arrive on the
 * main thread.
 */
public class PersonalInformationModel {
    /**
     * headImgUrl and nickName go out in one request, in that order.
     */
    public Observable<PublicBean<Object>> postEditUserinfo(String time, String sign, String token, String headImgUrl, String nickName) {
        return RetrofitUtil.getApi().postEditUserinfo(time, sign, token, headImgUrl, nickName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls the Api's postPicUpload, passing the multipart part as the caller built it.
     */
    public Observable<PublicBean<UploadPicBean>> postUploadImg(String time, String sign, String token, MultipartBody.Part requestBody) {
        return RetrofitUtil.getApi().postPicUpload(time, sign, token, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * phoneNumOrEmail and vcode follow the token in that order.
     */
    public Observable<PublicBean<Object>> postEditAccount(String time, String sign, String token, String phoneNumOrEmail, String vcode) {
        return RetrofitUtil.getApi().postEditAccount(time, sign, token, phoneNumOrEmail, vcode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PublicBean<Object>> postEditPassword(String time, String sign, String token, String pre, String last) {
        // pre and last reach the Api in the order they arrive.
        return RetrofitUtil.getApi().postEditPassword(time, sign, token, pre, last)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A separate Api call from MineModel.postLogout; both take only the token after time and sign.
     */
    public Observable<PublicBean<Object>> postLogoff(String time, String sign, String token) {
        return RetrofitUtil.getApi().postLogoff(time, sign, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
