package com.selviro.ai.api;

import com.selviro.ai.data.request.ResponsesAzureRequestBody;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

/**
 * Azure OpenAI (v1 API) calls.
 */
public interface ChatGptAzureService {

    /** Responses API with "stream": true; the body is a text/event-stream. */
    @Streaming
    @POST("openai/v1/responses")
    Call<ResponseBody> responsesStream(@Body ResponsesAzureRequestBody body);
}
