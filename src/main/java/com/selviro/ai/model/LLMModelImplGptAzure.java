/*
 * Streams a chat reply from an Azure responses endpoint, passing growing text to a listener and
 * ending with the full text and a token total. A chat call builds a session, sendRequest enqueues
 * a streaming HTTP call, and onResponse hands the body to a single-thread executor that reads
 * server-sent events and adds text to the session. When a stream yields tool outputs, the model's
 * output items and those outputs are appended to the session input and a follow-up request is
 * sent. currentCall and isChatting are shared by the caller, the HTTP callback and the executor;
 * every step checks that its call is still current and not cancelled, so stopChat or a newer call
 * silences stale work.
 */
package com.selviro.ai.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selviro.ai.api.ChatGptAzureApi;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.LLMData;
import com.selviro.ai.data.request.ResponsesAzureRequestBody;
import com.selviro.ai.model.tools.AzureResponsesStreamState;
import com.selviro.ai.model.tools.CurrentTimeTool;
import com.selviro.ai.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LLMModelImplGptAzure implements LLMModel {

    private final boolean currentTimeToolEnabled;
    private static final String TAG = "LLMModelImplGptAzure";
    /**
     * Rounds start at 0, so follow-up requests happen at rounds 1 to 3; tool outputs seen at round
     * 3 raise an error instead of a fourth follow-up.
     */
    private static final int MAX_TOOL_ROUNDS = 3;

    private LLMModel.IDataCallback<LLMData> llmTextListener;
    private LLMModel.IDataCallback<ErrorMsg> errorListener;

    /**
     * Written from the calling thread, the HTTP callback and the stream executor, so it is
     * volatile for reads made outside the lock.
     */
    private volatile boolean isChatting = false;
    /**
     * Each callback compares its own call against this to ignore results from a call that was
     * stopped or replaced.
     */
    private volatile Call<ResponseBody> currentCall;

    /**
     * One thread, so streams are read one at a time and the blocking reads stay off the HTTP
     * callback thread.
     */
    private final ExecutorService streamExecutor = Executors.newSingleThreadExecutor();

    public LLMModelImplGptAzure(boolean currentTimeToolEnabled) {
        this.currentTimeToolEnabled = currentTimeToolEnabled;
    }

    public LLMModelImplGptAzure() {
        this(false);
    }

    @Override
    public void setLLMTextListener(LLMModel.IDataCallback<LLMData> listener) {
        this.llmTextListener = listener;
    }

    @Override
    public void setErrorListener(LLMModel.IDataCallback<ErrorMsg> listener) {
        this.errorListener = listener;
    }

    @Override
    public void chat(String content) {
        List<ChatGptMessages> chatGptMessages = new ArrayList<>();
        chatGptMessages.add(new ChatGptMessages("system", "You are a assistant."));
        chatGptMessages.add(new ChatGptMessages("user", content));

        chat(chatGptMessages);
    }

    @Override
    public synchronized void chat(List<ChatGptMessages> messages) {
        // A second chat while one is active is only logged, and the caller gets no error callback.
        if (isChatting) {
            LogUtil.error(TAG, "session not finished");
            return;
        }

        isChatting = true;
        // Round 0 with no expected call skips the staleness check in sendRequest, since no earlier
        // call exists.
        sendRequest(new ChatSession(messages), 0, null);
    }

    private synchronized void sendRequest(ChatSession session, int round, Call<ResponseBody> expectedCall) {
        // For a follow-up round, nothing is sent if the call that produced the tool outputs was
        // stopped or replaced.
        if (!isChatting || expectedCall != null && (!isCurrentCall(expectedCall) || expectedCall.isCanceled())) {
            return;
        }
        ResponsesAzureRequestBody req = new ResponsesAzureRequestBody();
        // Each round sends session.input, which grows with every tool round.
        req.setInput(session.input);
        req.setModel(Key.getChatGptAzureModel());
        req.setStream(true);
        if (currentTimeToolEnabled) {
            req.getTools().add(CurrentTimeTool.definition());
        }
        Call<ResponseBody> call = ChatGptAzureApi.create().responsesStream(req);
        // Set before enqueue so this call's callbacks match currentCall.
        currentCall = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is closed to release the connection, and isChatting is cleared only if
                // this call is still current, so a newer session is not ended.
                if (!isCurrentCall(call) || call.isCanceled() || !isChatting) {
                    close(response.body());
                    if (isCurrentCall(call)) {
                        isChatting = false;
                    }
                    return;
                }
                if (!response.isSuccessful()) {
                    String msg = readErrorBody(response);
                    if (isCurrentCall(call)) {
                        isChatting = false;
                    }
                    notifyError("response failed: " + response.code() + " " + msg);
                    return;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    if (isCurrentCall(call)) {
                        isChatting = false;
                    }
                    notifyError("response body is null");
                    return;
                }
                streamExecutor.execute(
                        () -> consumeStream(call, body, session, round));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.error(TAG, "chat onFailure: " + t.getMessage());
                if (isCurrentCall(call)) {
                    isChatting = false;
                }
                // Cancelling through stopChat also lands here; the check keeps a user stop from
                // being reported as an error.
                if (isCurrentCall(call) && !call.isCanceled()) {
                    notifyError(t.getMessage());
                }
            }
        });
    }

    @Override
    public synchronized void stopChat() {
        Call<ResponseBody> call = currentCall;
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        isChatting = false;
    }

    @Override
    public boolean isChatting() {
        return isChatting;
    }

    private void notifyResult(LLMData data) {
        // Read into a local so a listener replaced by another thread between the check and the
        // call cannot cause a null dereference.
        LLMModel.IDataCallback<LLMData> listener = llmTextListener;
        if (listener != null) {
            listener.onResult(data);
        }
    }

    private void notifyError(String msg) {
        LLMModel.IDataCallback<ErrorMsg> listener = errorListener;
        if (listener != null) {
            listener.onResult(new ErrorMsg(TAG, ErrorCode.CODE_FAIL, msg));
        }
    }

    /**
     * Reads the server-sent event stream; events are separated by blank lines and
     * carry their payload in "data:" lines.
     */
    private void consumeStream(
            Call<ResponseBody> call,
            ResponseBody body,
            ChatSession session,
            int round) {
        // Both resources are closed on every exit, including the early returns.
        try (ResponseBody responseBody = body;
             BufferedReader br =
                     new BufferedReader(new InputStreamReader(body.byteStream(), StandardCharsets.UTF_8))) {
            if (!isCurrentCall(call) || !isChatting || call.isCanceled()) {
                return;
            }
            // Sent only on the first round, not again for each tool round.
            if (round == 0) {
                notifyResult(new LLMData(0, ""));
            }
            AzureResponsesStreamState stream = new AzureResponsesStreamState();
            StringBuilder event = new StringBuilder();
            String line;
            // The condition is rechecked before each line so a stop takes effect between lines.
            while (isCurrentCall(call)
                    && isChatting
                    && !call.isCanceled()
                    && (line = br.readLine()) != null) {
                // A blank line ends an event; several data lines in one event are joined with
                // newlines.
                if (line.isEmpty()) {
                    processEvent(event, session, stream);
                    event.setLength(0);
                } else if (line.startsWith("data:")) {
                    if (event.length() > 0) {
                        event.append('\n');
                    }
                    // Drops the five-character "data:" prefix and the space after it, so "data:
                    // {...}" becomes "{...}".
                    event.append(line.substring(5).trim());
                }
            }
            if (!isCurrentCall(call) || !isChatting || call.isCanceled()) {
                return;
            }
            // Handles a last event that was not followed by a blank line before the stream ended.
            processEvent(event, session, stream);
            // Tokens are summed across all rounds of the session.
            session.totalTokens += stream.totalTokens();
            if (!isCurrentCall(call) || !isChatting || call.isCanceled()) {
                return;
            }
            List<JsonObject> toolOutputs = stream.toolOutputs(currentTimeToolEnabled);
            if (!toolOutputs.isEmpty()) {
                // The exception is caught below and reported through the error listener.
                if (round >= MAX_TOOL_ROUNDS) {
                    throw new IOException("function tool round limit exceeded");
                }
                // Output items go before the tool outputs so the next request contains the calls
                // those outputs answer.
                for (JsonElement item : stream.output()) {
                    session.input.add(item);
                }
                session.input.addAll(toolOutputs);
                // Passing this call lets sendRequest abort if it was stopped meanwhile; returning
                // skips the final result, which the next round delivers.
                sendRequest(session, round + 1, call);
                return;
            }
            // fullText spans all rounds, so this fires only if no round produced any text.
            if (session.fullText.length() == 0) {
                notifyError("stream content is empty");
                return;
            }
            notifyResult(
                    new LLMData(
                            2, session.fullText.toString(), session.totalTokens));
        } catch (IOException | RuntimeException e) {
            // Failures after a stop or a newer call are dropped silently.
            if (isCurrentCall(call) && isChatting && !call.isCanceled()) {
                LogUtil.error(TAG, "chat stream read failed: " + e.getMessage());
                notifyError(e.getMessage());
            }
        } finally {
            // After a follow-up request, currentCall already refers to the new call, so isChatting
            // stays set for it.
            if (isCurrentCall(call)) {
                isChatting = false;
            }
        }
    }

    private boolean isCurrentCall(Call<ResponseBody> call) {
        return currentCall == call;
    }

    private void processEvent(
            StringBuilder event,
            ChatSession session,
            AzureResponsesStreamState stream)
            throws IOException {
        if (event.length() == 0) {
            return;
        }
        // A non-empty returned string counts as new text; other events only update the stream
        // state.
        String delta = stream.accept(event.toString().trim());
        if (delta != null && !delta.isEmpty()) {
            session.fullText.append(delta);
            // Each update carries the whole text so far, not just the new piece.
            notifyResult(new LLMData(1, session.fullText.toString()));
        }
    }

    private static String readErrorBody(Response<?> response) {
        try (ResponseBody errorBody = response.errorBody()) {
            // An absent error body is reported as the text "null".
            return errorBody == null ? "null" : errorBody.string();
        } catch (IOException e) {
            return "unable to read error body: " + e.getMessage();
        }
    }

    private static void close(ResponseBody body) {
        if (body != null) {
            body.close();
        }
    }

    /**
     * State for one conversation, carried across its tool rounds.
     */
    private static final class ChatSession {
        final StringBuilder fullText = new StringBuilder();
        final List<Object> input;
        int totalTokens;

        ChatSession(List<ChatGptMessages> messages) {
            // Copies the caller's list so appended items do not change it; List<Object> holds both
            // messages and JSON items.
            this.input = new ArrayList<>(messages);
        }
    }
}
