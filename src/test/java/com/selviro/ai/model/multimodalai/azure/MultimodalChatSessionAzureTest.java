package com.selviro.ai.model.multimodalai.azure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.ai.AiService;
import com.selviro.ai.manager.KeyTestSupport;
import com.selviro.ai.model.multimodalai.MultimodalChatConfig;
import com.selviro.ai.model.multimodalai.MultimodalConversationModel;
import com.selviro.ai.model.multimodalai.MultimodalFunctionTool;
import com.selviro.ai.model.multimodalai.MultimodalSessionConfig;
import com.selviro.ai.service.MultimodalChatSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/** A realtime chat session (as the multimodal screen runs it) over AzureRealtimeModel, against a scripted server side. */
@RunWith(RobolectricTestRunner.class)
public class MultimodalChatSessionAzureTest {

    private final List<String> sent = new CopyOnWriteArrayList<>();
    private final List<MultimodalConversationModel.State> states = new CopyOnWriteArrayList<>();
    private final List<String> texts = new CopyOnWriteArrayList<>();
    private volatile WebSocketListener server;
    private volatile Request request;

    private final WebSocket socket = new WebSocket() {
        @Override public Request request() { return request; }
        @Override public long queueSize() { return 0; }
        @Override public boolean send(String text) { sent.add(text); return true; }
        @Override public boolean send(ByteString bytes) { return false; }
        @Override public boolean close(int code, String reason) { return true; }
        @Override public void cancel() { }
    };

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private boolean sentType(String type) {
        for (String s : sent) {
            if (type.equals(JsonParser.parseString(s).getAsJsonObject().get("type").getAsString())) return true;
        }
        return false;
    }

    @Test
    public void audioUpTranscriptAndReplyBackToolResultBackStopEndsSession() throws Exception {
        // The microphone hears a steady tone.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                java.util.Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                return sizeInBytes;
            }
        });
        AzureRealtimeOptions options = AzureRealtimeOptions.builder().apiKey("test-key").build();
        MultimodalChatConfig config = new MultimodalChatConfig("azure-realtime",
                (executor, listener) -> new AzureRealtimeModel(options, (req, l) -> {
                    request = req;
                    server = l;
                    return socket;
                }, executor, listener),
                MultimodalSessionConfig.builder()
                        .tools(Collections.singletonList(new MultimodalFunctionTool("get_current_time", "time",
                                "{\"type\":\"object\",\"properties\":{}}")))
                        .silenceTimeoutMs(60000)
                        .build(),
                (functionName, argumentsJson, callback) -> callback.onSuccess("{\"time\":\"12:00\"}"));
        AiService.getInstance().startMultimodalAIChat(config, new MultimodalChatSession.Callback() {
            @Override public void onStateChanged(MultimodalConversationModel.State state) { states.add(state); }
            @Override public void onText(int role, String text) { texts.add(role + ":" + text); }
        });
        KeyTestSupport.waitFor(() -> server != null);

        server.onOpen(socket, null);
        server.onMessage(socket, "{\"type\":\"session.created\"}");
        KeyTestSupport.waitFor(() -> sentType("session.update"));
        server.onMessage(socket, "{\"type\":\"session.updated\"}");
        KeyTestSupport.waitFor(() -> states.contains(MultimodalConversationModel.State.READY));
        // Ready: the microphone's audio goes up.
        KeyTestSupport.waitFor(() -> sentType("input_audio_buffer.append"));

        server.onMessage(socket, "{\"type\":\"input_audio_buffer.committed\"}");
        server.onMessage(socket, "{\"type\":\"conversation.item.input_audio_transcription.completed\",\"transcript\":\"what time is it\"}");
        server.onMessage(socket, "{\"type\":\"response.output_audio_transcript.done\",\"transcript\":\"Let me check\"}");
        server.onMessage(socket, "{\"type\":\"response.function_call_arguments.done\",\"call_id\":\"c1\","
                + "\"name\":\"get_current_time\",\"arguments\":\"{}\"}");
        KeyTestSupport.waitFor(() -> texts.size() == 2);
        assertEquals("0:what time is it", texts.get(0));
        assertEquals("1:Let me check", texts.get(1));

        // The tool's result goes back under the call's id.
        KeyTestSupport.waitFor(() -> sentType("conversation.item.create"));
        JsonObject item = null;
        for (String s : sent) {
            JsonObject o = JsonParser.parseString(s).getAsJsonObject();
            if ("conversation.item.create".equals(o.get("type").getAsString())) item = o.getAsJsonObject("item");
        }
        assertEquals("c1", item.get("call_id").getAsString());
        assertTrue(item.get("output").getAsString().contains("12:00"));

        AiService.getInstance().stopMultimodalAIChat();
        KeyTestSupport.waitFor(() -> states.contains(MultimodalConversationModel.State.CLOSED));
        int count = sent.size();
        Thread.sleep(200);
        assertEquals(count, sent.size());
    }
}
