/*
 * Pairs the profile screen's presenter calls with the view callbacks they end in. postPicUpload
 * reports the uploaded picture's URL, and the edit calls report success without data.
 */
package com.selviro.yisheng.contract;

import com.selviro.yisheng.base.BaseViewI;

import java.io.File;

/**
 * Profile editing: nickname and avatar, phone, password, account deletion.
 */
public interface PersonalInformationContract {
    interface View extends BaseViewI {
        void postPicUploadSucc(String url);

        void postEditAccountSucc();

        void postEditUserinfoSucc();

        void postEditPasswordSucc();

        void postLogoffSucc();
    }

    interface Presenter {
        void postEditUserinfo(String headImg, String nickname);

        void postPicUpload(File file);

        void postEditAccount(String phoneNumOrEmail, String vcode);

        /**
         * Has no matching view callback in this contract.
         */
        void postSendVerify(String phoneNumOrEmail, String vcodeType, String tokenStr);

        void postEditPassword(String oldPwd, String newPwd);

        void postLogoff();
    }
}
