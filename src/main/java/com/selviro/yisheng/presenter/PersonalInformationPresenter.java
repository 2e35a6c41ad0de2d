/*
 * Presenter for editing the signed-in user's profile: nickname and avatar, avatar upload, account
 * change, verification codes, password change and account removal. Profile calls go through
 * PersonalInformationModel, while the verification-code request reuses LoginModel's
 * postSendVerify. Every request carries a fresh timestamp and sign, and all except postSendVerify
 * also send Address.TOKEN. Success callbacks carry no data, except the upload, which returns the
 * stored image path. Failure codes are toasted through ToastUtil instead of being reported to the
 * view, and thrown errors go to showDataError.
 */
package com.selviro.yisheng.presenter;

import android.content.Context;

import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BasePresenter;
import com.selviro.yisheng.base.PublicBean;
import com.selviro.yisheng.bean.UploadPicBean;
import com.selviro.yisheng.contract.PersonalInformationContract;
import com.selviro.yisheng.model.LoginModel;
import com.selviro.yisheng.model.PersonalInformationModel;
import com.selviro.yisheng.util.CodeParseUtil;
import com.selviro.yisheng.util.HMACSHA1;
import com.selviro.yisheng.util.TimeStampSignUtil;
import com.selviro.yisheng.util.ToastUtil;

import io.reactivex.functions.Consumer;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 个人信息Presenter
 */
public class PersonalInformationPresenter extends BasePresenter<PersonalInformationContract.View> implements PersonalInformationContract.Presenter {

    private final PersonalInformationModel model = new PersonalInformationModel();
    /**
     * This second model is used only by postSendVerify.
     */
    private final LoginModel loginModel = new LoginModel();
    private Context mCotext;

    public PersonalInformationPresenter(Context context) {
        mCotext = context;
    }

    @Override
    public void postEditUserinfo(String headImg, String nickname) {
        // headImg and nickname are forwarded unchanged with the token, and a success brings no
        // data back to the view.
        addSubscription(model.postEditUserinfo(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), Address.TOKEN, headImg, nickname)
                .subscribe(new Consumer<PublicBean<Object>>() {
                    @Override
                    public void accept(PublicBean<Object> bean) throws Exception {
                        if (bean.getErrorCode() == 0) {
                            mView.postEditUserinfoSucc();
                        } else {
                            ToastUtil.showShort(CodeParseUtil.getMessage(bean.getErrorCode()));
                        }
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                }));
    }

    @Override
    public void postPicUpload(File file) {
        //以流的形式上传图片
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/form-data"), file);
        // The form field is named "image", and the file name sent is file.getPath(), the whole
        // local path rather than just the name. For example, a file at /sdcard/a.jpg is sent under
        // that full string.
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getPath(), requestBody);

        addSubscription(model.postUploadImg(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), Address.TOKEN, body)
                .subscribe(new Consumer<PublicBean<UploadPicBean>>() {
                    @Override
                    public void accept(PublicBean<UploadPicBean> bean) throws Exception {
                        if (bean.getErrorCode() == 0) {
                            // Only the path field of the returned UploadPicBean is handed to the
                            // view.
                            mView.postPicUploadSucc(bean.getData().getPath());
                        } else {
                            ToastUtil.showShort(CodeParseUtil.getMessage(bean.getErrorCode()));
                        }
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                }));

    }






    @Override
    public void postEditAccount(String phoneNumOrEmail, String vcode) {
        // phoneNumOrEmail and vcode are sent with the token, and success is reported with no data.
        addSubscription(model.postEditAccount(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), Address.TOKEN, phoneNumOrEmail, vcode)
                .subscribe(new Consumer<PublicBean<Object>>() {
                    @Override
                    public void accept(PublicBean<Object> bean) throws Exception {
                        if (bean.getErrorCode() == 0) {
                            mView.postEditAccountSucc();
                        } else {
                            ToastUtil.showShort(CodeParseUtil.getMessage(bean.getErrorCode()));
                        }
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                }));
    }

    @Override
    public void postSendVerify(String phoneNumOrEmail, String vcodeType, String tokenStr) {
        addSubscription(loginModel.postSendVerify(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), phoneNumOrEmail, vcodeType, tokenStr)
                .subscribe(new Consumer<PublicBean<Object>>() {
                    @Override
                    public void accept(PublicBean<Object> bean) throws Exception {
                        // Only a failure code's message is toasted. The view gets no success
                        // callback, only showDataError when an error is thrown.
                        if (bean.getErrorCode() != 0) {
                            ToastUtil.showShort(CodeParseUtil.getMessage(bean.getErrorCode()));
                        }
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                })
        );
    }

    @Override
    public void postEditPassword(String oldPwd, String newPwd) {
        // Old and new passwords both go through hmacSha1 with Address.KEY, the same transform
        // LoginPresenter applies before login and registration.
        addSubscription(model.postEditPassword(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), Address.TOKEN, HMACSHA1.hmacSha1(oldPwd, Address.KEY), HMACSHA1.hmacSha1(newPwd, Address.KEY))
                .subscribe(new Consumer<PublicBean<Object>>() {
                    @Override
                    public void accept(PublicBean<Object> bean) throws Exception {

                        if (bean.getErrorCode() == 0) {
                            mView.postEditPasswordSucc();
                        } else {
                            ToastUtil.showShort(CodeParseUtil.getMessage(bean.getErrorCode()));
                        }
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                }));
    }

    @Override
    public void postLogoff() {
        addSubscription(model.postLogoff(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), Address.TOKEN)
                .subscribe(new Consumer<PublicBean<Object>>() {
                    @Override
                    public void accept(PublicBean<Object> bean) throws Exception {
                        // Code 1003 is handled like 0: the view is told the logoff succeeded, and
                        // the parsed message for 1003 is then toasted as well.
                        if (bean.getErrorCode() == 0||bean.getErrorCode() == 1003) {
                            mView.postLogoffSucc();
                            if (bean.getErrorCode() == 1003) {
                                ToastUtil.showShort(CodeParseUtil.getMessage(bean.getErrorCode()));
                            }
                        } else {
                            // Every other non-zero code only toasts its parsed message, and
                            // postLogoffSucc is not called.
                            ToastUtil.showShort(CodeParseUtil.getMessage(bean.getErrorCode()));
                        }
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                }));
    }
}
