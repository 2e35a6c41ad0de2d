package com.selviro.ai.api;

import com.selviro.ai.data.IpLocationInfo;
import com.selviro.ai.data.response.CommonResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Vendor backend (OriginalSoundApi adds the signed headers).
 */
public interface OriginalSoundService {
    @GET("api/user/ip")
    Call<CommonResponse<IpLocationInfo>> getUserIpAddress();
}
