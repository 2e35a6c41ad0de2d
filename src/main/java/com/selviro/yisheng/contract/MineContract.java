/*
 * Pairs the account tab's two requests, logout and fetching a user's info by uid, with their
 * success callbacks; neither request has a failure callback.
 */
package com.selviro.yisheng.contract;

import com.selviro.yisheng.base.BaseViewI;
import com.selviro.yisheng.bean.MyUserInfoBean;

/**
 * Account tab: the signed-in user's info and logout.
 */
public interface MineContract {
    interface View extends BaseViewI {
        void postLogoutSucc();

        void postGetOtherSucc(MyUserInfoBean bean);
    }

    interface Presenter {
        void postLogout();

        void postGetOtherInfo(String uid);
    }
}
