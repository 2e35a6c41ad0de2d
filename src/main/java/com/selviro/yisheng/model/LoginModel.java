/*
 * Wraps the login, registration, verification and password-recovery requests of the shared Api.
 * Each method forwards its arguments, runs the request on the IO scheduler and delivers the result
 * on the Android main thread. Nothing is sent until the returned Observable is subscribed. Every
 * call takes a time or ts value and a sign first.
 */
package com.selviro.yisheng.model;

import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.base.PublicBean;
import com.selviro.yisheng.bean.MyUserInfoBean;
import com.selviro.yisheng.http.RetrofitUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginModel {

    public Observable<PublicBean<MyUserInfoBean>> postLogin(String time, String sign, String loginType, String pwd, String username) {
        // The parameters list pwd before username, but the Api receives username before pwd, so
        // callers must follow this method's order.
        return RetrofitUtil.getApi().postLogin(time, sign, loginType, username, pwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Arguments go to the Api in the order they arrive: time, sign, pwd, username, code.
     */
    public Observable<PublicBean<Object>> postRegister(String time, String sign, String pwd, String username, String code) {
        return RetrofitUtil.getApi().postRegister(time, sign, pwd, username, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PublicBean<Object>> postSendVerify(String time, String sign, String phoneNumOrEmail, String vcodeType, String tokenStr) {
        // The app language goes ahead of phoneNumOrEmail; the last argument (callers pass "1") is
        // the Api's tokenStr.
        return RetrofitUtil.getApi().postSendVerify(time, sign, Constant.LANGUAGE, phoneNumOrEmail, vcodeType, tokenStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    public Observable<PublicBean<Object>> postForgetPwd(String time, String sign, String phoneNumOrEmail, String vcode, String newPwd, String surePwd) {
        // newPwd and surePwd are both sent as given; they are not compared here.
        return RetrofitUtil.getApi().postForgetPwd(time, sign, phoneNumOrEmail, vcode, newPwd, surePwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PublicBean<MyUserInfoBean>> postLoginGuest(String time, String sign, String loginType, String uuid) {
        //游客登录
        return RetrofitUtil.getApi().postLoginGuest(time, sign, loginType, uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes ts where the other methods take time; openid, fromtype, nickname and urlstr pass
     * through unchanged.
     */
    public Observable<PublicBean<MyUserInfoBean>> postLoginThird(String ts, String sign, String openid, String fromtype, String nickname, String urlstr) {
        //第三方登陆
        return RetrofitUtil.getApi().postLoginThird(ts, sign, openid, fromtype, nickname, urlstr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }
}
