/*
 * Presenter for the account entry flows: login, registration, verification codes, password reset,
 * guest login and third-party login. Each method builds one request through LoginModel, with a
 * fresh TimeStampSignUtil timestamp and sign, registers it with addSubscription, and routes the
 * reply to mView. An error code of 0 sends the reply's data to the matching success callback. Any
 * other code is turned into text by CodeParseUtil and sent to a failure callback, and a thrown
 * error goes to showDataError with its message. Passwords reach the model only after
 * HMACSHA1.hmacSha1 with Address.KEY.
 */
package com.selviro.yisheng.presenter;

import android.content.Context;

import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BasePresenter;
import com.selviro.yisheng.contract.LoginContract;
import com.selviro.yisheng.model.LoginModel;
import com.selviro.yisheng.util.CodeParseUtil;
import com.selviro.yisheng.util.HMACSHA1;
import com.selviro.yisheng.util.TimeStampSignUtil;

/**
 * 登陆Presenter
 */
public class LoginPresenter extends BasePresenter<LoginContract.View> implements LoginContract.Presenter {

    /**
     * One LoginModel is created with the presenter and serves every request it makes; being final,
     * it is never replaced.
     */
    private final LoginModel loginModel = new LoginModel();
    private Context mContext;

    public LoginPresenter(Context context) {
        mContext = context;
    }

    @Override
    public void postLogin(String loginType, String username, String pwd) {
        // Timestamp and sign are read anew on each call. The password is transformed before it is
        // sent, and username goes after it as the last argument.
        addSubscription(loginModel.postLogin(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), loginType, HMACSHA1.hmacSha1(pwd, Address.KEY), username)
                .subscribe(bean -> {
                    if (bean.getErrorCode() == 0) {
                        // Only the reply's data, not the whole bean, reaches the view.
                        mView.postLoginSucc(bean.getData());
                    } else {
                        mView.postLoginFail(CodeParseUtil.getMessage(bean.getErrorCode()));
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                })
        );
    }

    @Override
    public void postRegister(String username, String vcode, String pwd) {
        // The argument order differs from postLogin: the hashed password comes before username, and
        // vcode comes last.
        addSubscription(loginModel.postRegister(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), HMACSHA1.hmacSha1(pwd, Address.KEY), username, vcode)
                .subscribe(bean -> {
                    if (bean.getErrorCode() == 0) {
                        mView.postRegisterSucc(bean.getData());
                    } else {
                        mView.postRegisterFail(CodeParseUtil.getMessage(bean.getErrorCode()));
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                })
        );
    }

    @Override
    public void postSendVerify(String phoneNumOrEmail, String vcodeType, String tokenStr) {
        // No password is involved here; phoneNumOrEmail, vcodeType and tokenStr are forwarded unchanged.
        addSubscription(loginModel.postSendVerify(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), phoneNumOrEmail, vcodeType, tokenStr)
                .subscribe(bean -> {
                    if (bean.getErrorCode() == 0) {
                        mView.postSendVerifySucc(bean.getData());
                    } else {
                        mView.postSendVerifyFail(CodeParseUtil.getMessage(bean.getErrorCode()));
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                })
        );
    }

    @Override
    public void postForgetPwd(String phoneNumOrEmail, String vcode, String pwd) {
        // Both password arguments come from the same hmacSha1 call on the same pwd and key, so the
        // two fields carry matching values.
        addSubscription(loginModel.postForgetPwd(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), phoneNumOrEmail, vcode,
                HMACSHA1.hmacSha1(pwd, Address.KEY), HMACSHA1.hmacSha1(pwd, Address.KEY))
                .subscribe(bean -> {
                    if (bean.getErrorCode() == 0) {
                        mView.postForgetPwdSucc(bean.getData());
                    } else {
                        mView.postForgetPwdFail(CodeParseUtil.getMessage(bean.getErrorCode()));
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                })
        );
    }

    @Override
    public void postLoginGuest(String loginType, String uuid) {
        addSubscription(loginModel.postLoginGuest(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), loginType, uuid)
                .subscribe(bean -> {
                    if (bean.getErrorCode() == 0) {
                        mView.postLoginGuestSucc(bean.getData());
                    } else {
                        // Guest login failures share postLoginFail with the other login paths,
                        // while success uses its own postLoginGuestSucc callback.
                        mView.postLoginFail(CodeParseUtil.getMessage(bean.getErrorCode()));
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                })
        );
    }

    @Override
    public void postLoginThird(String openId, String fromtype, String nickname, String photo) {
        // No password is involved: openId, fromtype, nickname and photo are forwarded unchanged
        // after the timestamp and sign.
        addSubscription(loginModel.postLoginThird(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), openId, fromtype, nickname, photo)
                .subscribe(loginBeanPublicBean -> {
                    if (loginBeanPublicBean.getErrorCode() == 0) {
                        mView.postLoginThirdSucc(loginBeanPublicBean.getData());
                    } else {
                        // Third-party failures also go to postLoginFail, so the view handles every
                        // login failure in one place.
                        mView.postLoginFail(CodeParseUtil.getMessage(loginBeanPublicBean.getErrorCode()));
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                })
        );
    }


}
