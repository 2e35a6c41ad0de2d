/*
 * Declares the Retrofit calls that the presenters make; each returns an RxJava Observable that
 * emits the parsed response. The @Field and @Header strings are the names the server receives, so
 * renaming a Java parameter changes nothing on the wire, but changing an annotation string changes
 * the request. Most replies come wrapped in PublicBean, whose errorCode tells success; the ad and
 * product lists return their own beans, which carry errorCode and message themselves.
 */
package com.selviro.yisheng.base;

import com.selviro.yisheng.bean.AdvertisingBean;
import com.selviro.yisheng.bean.MyUserInfoBean;
import com.selviro.yisheng.bean.ProductListBean;
import com.selviro.yisheng.bean.UpgradeInfoBean;
import com.selviro.yisheng.bean.UploadPicBean;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Server calls, relative to Address.HOST. Every call carries the headers "time" (seconds) and
 * "sign" (TimeStampSignUtil); signed-in calls also carry "token". Passwords are sent as their
 * HMAC-SHA1 under Address.KEY.
 */
public interface Api {

    /**
     * The MyUserInfoBean in the envelope carries the session token that later signed-in calls send
     * as the token header.
     */
    @FormUrlEncoded
    @POST("api/user/login")
    Observable<PublicBean<MyUserInfoBean>> postLogin(@Header("time") String time, @Header("sign") String sign,
                                                      @Field("loginType") String loginType, @Field("username") String username,
                                                      @Field("pwd") String pwd);

    /**
     * Takes pwd before username, unlike LoginContract.Presenter.postRegister, which takes
     * username, code, then password; callers must pass arguments in this method's order.
     */
    @FormUrlEncoded
    @POST("api/user/register")
    Observable<PublicBean<Object>> postRegister(@Header("time") String time, @Header("sign") String sign,
                                                @Field("pwd") String pwd, @Field("username") String username,
                                                @Field("code") String code);

    @FormUrlEncoded
    @POST("api/sms/send")
    Observable<PublicBean<Object>> postSendVerify(@Header("time") String time, @Header("sign") String sign,
                                                  @Field("lang") String lang, @Field("phoneNumOrEmail") String phoneNumOrEmail,
                                                  @Field("vcodeType") String vcodeType, @Field("tokenStr") String tokenStr);

    /**
     * Sends the new password twice, as newPwd and surePwd, next to the verification code for the
     * phone number or email.
     */
    @FormUrlEncoded
    @POST("api/user/forgetPwd")
    Observable<PublicBean<Object>> postForgetPwd(@Header("time") String time, @Header("sign") String sign,
                                                 @Field("phoneNumOrEmail") String phoneNumOrEmail, @Field("vcode") String vcode,
                                                 @Field("newPwd") String newPwd, @Field("surePwd") String surePwd);

    /**
     * Signs in without an account, keyed by a uuid from the caller; the reply has the same shape
     * as a password sign-in.
     */
    @FormUrlEncoded
    @POST("api/user/guest")
    Observable<PublicBean<MyUserInfoBean>> postLoginGuest(@Header("time") String time, @Header("sign") String sign,
                                                           @Field("loginType") String loginType, @Field("uuid") String uuid);

    @FormUrlEncoded
    @POST("api/user/third")
    Observable<PublicBean<MyUserInfoBean>> postLoginThird(@Header("time") String ts, @Header("sign") String sign,
                                                           @Field("openid") String openid, @Field("fromtype") String fromtype,
                                                           @Field("nickname") String nickname, @Field("urlstr") String urlstr);

    @POST("api/user/logout")
    Observable<PublicBean<Object>> postLogout(@Header("time") String time, @Header("sign") String sign,
                                              @Header("token") String token);

    /**
     * Fetches the profile of the user with the given uid, sent as a form field alongside the token
     * header.
     */
    @FormUrlEncoded
    @POST("api/user/info")
    Observable<PublicBean<MyUserInfoBean>> postGetOtherInfo(@Header("time") String ts, @Header("sign") String sign,
                                                             @Header("token") String token, @Field("uid") String uid);

    /**
     * Returns the firmware info of the product with the given pid; the pid travels as a string
     * field.
     */
    @FormUrlEncoded
    @POST("api/product/info")
    Observable<PublicBean<UpgradeInfoBean>> postProductInfo(@Header("time") String ts, @Header("sign") String sign,
                                                             @Header("token") String token, @Field("lang") String lang,
                                                             @Field("pid") String pid);

    @FormUrlEncoded
    @POST("api/user/edit")
    Observable<PublicBean<Object>> postEditUserinfo(@Header("time") String time, @Header("sign") String sign,
                                                    @Header("token") String token, @Field("headImgUrl") String headImgUrl,
                                                    @Field("nickName") String nickName);

    /**
     * Multipart upload: the caller builds the Part, including its form name and file name, and the
     * reply carries the path the picture is served at.
     */
    @Multipart
    @POST("api/upload/pic")
    Observable<PublicBean<UploadPicBean>> postPicUpload(@Header("time") String time, @Header("sign") String sign,
                                                        @Header("token") String token, @Part MultipartBody.Part image);

    @FormUrlEncoded
    @POST("api/user/editAccount")
    Observable<PublicBean<Object>> postEditAccount(@Header("time") String time, @Header("sign") String sign,
                                                   @Header("token") String token, @Field("phoneNumOrEmail") String phoneNumOrEmail,
                                                   @Field("vcode") String vcode);

    @FormUrlEncoded
    @POST("api/user/editPassword")
    Observable<PublicBean<Object>> postEditPassword(@Header("time") String time, @Header("sign") String sign,
                                                    @Header("token") String token, @Field("oldPwd") String oldPwd,
                                                    @Field("newPwd") String newPwd);

    @POST("api/user/logoff")
    Observable<PublicBean<Object>> postLogoff(@Header("time") String time, @Header("sign") String sign,
                                              @Header("token") String token);

    /**
     * Returns AdvertisingBean directly, so the caller checks that bean's own errorCode rather than
     * a PublicBean's.
     */
    @FormUrlEncoded
    @POST("api/ad/list")
    Observable<AdvertisingBean> postAdList(@Header("time") String ts, @Header("sign") String sign,
                                           @Header("token") String token, @Field("lang") String lang);

    /**
     * Lists the products of one category, chosen by cateId, in the given language.
     */
    @FormUrlEncoded
    @POST("api/product/list")
    Observable<ProductListBean> postProductList(@Header("time") String ts, @Header("sign") String sign,
                                                @Header("token") String token, @Field("lang") String lang,
                                                @Field("cateId") String cateId);
}
