package com.selviro.ai.api;

import com.selviro.ai.data.response.CommonResponse;
import com.selviro.ai.data.response.SecretKeyData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Key server: the app's encrypted keys. The signature covers app_id, key_os_type and timestamp
 * (seconds); secret_id, when given, asks for that one key only.
 */
public interface KeyService {
    @GET("secret/key")
    Call<CommonResponse<SecretKeyData>> getSecretKey(@Query("app_id") String appId,
                                                     @Query("key_os_type") int keyOsType,
                                                     @Query("timestamp") long timestamp,
                                                     @Query("sign") String sign,
                                                     @Query("secret_id") String secretId);
}
