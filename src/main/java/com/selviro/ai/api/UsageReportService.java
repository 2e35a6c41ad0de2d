/*
 * Retrofit declarations of the usage and billing endpoints. Each method returns a Call that the
 * caller must execute or enqueue, and every path is relative to the base URL of the Retrofit that
 * creates the proxy.
 */
package com.selviro.ai.api;

import com.selviro.ai.data.request.UsageReportingRequest;
import com.selviro.ai.data.response.GrantTrialQuotaResponse;
import com.selviro.ai.data.response.UsageInfoResponse;
import com.selviro.ai.data.response.UsageReportingResponse;
import com.selviro.ai.data.response.UserRegisteredResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 用量/计费服务 (UsageReportApi adds timestamp, sign and token headers).
 */
public interface UsageReportService {
    @GET("api/user/registered")
    Call<UserRegisteredResponse> isUserRegistered(@Query("account") String account);

    @GET("api/user/registered")
    Call<UserRegisteredResponse> isUserRegistered(@Query("account") String account, @Query("mobile") String mobile);

    /**
     * The fourth argument is sent as the query parameter mac.
     */
    @GET("api/device/usage")
    Call<UsageInfoResponse> getDeviceUsage(@Query("cid") String cid, @Query("bid") String bid,
                                           @Query("pid") String pid, @Query("mac") String deviceModel);

    /**
     * Sent as an application/x-www-form-urlencoded body. Retrofit drops fields whose value is
     * null, while licenseExpires, an int, is always sent.
     */
    @FormUrlEncoded
    @POST("api/device/trial")
    Call<GrantTrialQuotaResponse> grantTrialQuota(@Field("api_id") String apiId, @Field("cid") String cid,
                                                  @Field("bid") String bid, @Field("pid") String pid,
                                                  @Field("mac") String deviceId, @Field("license") String license,
                                                  @Field("custom_bid") String customBid, @Field("custom_pid") String customPid,
                                                  @Field("device_name") String deviceName,
                                                  @Field("license_expires") int licenseExpires);

    /**
     * The request object is serialized by the converter factory of the Retrofit that builds the
     * proxy.
     */
    @POST("api/usage/report")
    Call<UsageReportingResponse> reportUsage(@Body UsageReportingRequest request);
}
