/*
 * Pairs the login screen's presenter calls with the view callbacks they end in: each presenter
 * method starts one server request and reports back through a matching callback.
 */
package com.selviro.yisheng.contract;

import com.selviro.yisheng.base.BaseViewI;
import com.selviro.yisheng.bean.MyUserInfoBean;

/**
 * Login screen: password, guest and third-party sign-in, registration, code sending, password
 * recovery.
 */
public interface LoginContract {
    /**
     * Only the first four requests have a Fail callback; guest and third-party sign-in report
     * success only.
     */
    interface View extends BaseViewI {
        void postLoginSucc(MyUserInfoBean bean);

        void postLoginFail(String errorMessage);

        void postRegisterSucc(Object bean);

        void postRegisterFail(String errorMessage);

        void postSendVerifySucc(Object bean);

        void postSendVerifyFail(String errorMessage);

        void postForgetPwdSucc(Object bean);

        void postForgetPwdFail(String errorMessage);

        void postLoginGuestSucc(MyUserInfoBean bean);

        void postLoginThirdSucc(MyUserInfoBean bean);
    }

    interface Presenter {
        void postLogin(String loginType, String username, String pwd);

        /**
         * Takes username, vcode, then pwd, which is a different order from Api.postRegister's.
         */
        void postRegister(String username, String vcode, String pwd);

        void postSendVerify(String phoneNumOrEmail, String vcodeType, String tokenStr);

        void postForgetPwd(String phoneNumOrEmail, String vcode, String pwd);

        void postLoginGuest(String loginType, String uuid);

        void postLoginThird(String openId, String fromtype, String nickname, String photo);
    }
}
