/*
 * Drives AzureRealtimeModel through a whole session without a network. The factory passed to the
 * model stores the request and the model's WebSocketListener, and returns the test's socket, which
 * records every text frame. The test then plays the server by calling that listener with JSON
 * events, and checks both the frames sent and the events and states reported. The executor is
 * Runnable::run, so work runs inline on the test thread and each assertion can follow its call
 * directly. onFailure throws, so any reported failure fails the test.
 */
package com.selviro.ai.model.multimodalai.azure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.ai.model.multimodalai.MultimodalConversationModel;
import com.selviro.ai.model.multimodalai.MultimodalEvent;
import com.selviro.ai.model.multimodalai.MultimodalFunctionTool;
import com.selviro.ai.model.multimodalai.MultimodalSessionConfig;
import com.selviro.ai.model.multimodalai.MultimodalToolResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/** A realtime session of AzureRealtimeModel with its protocol, driven by a scripted server side. */
@RunWith(RobolectricTestRunner.class)
public class AzureRealtimeSessionTest {

    /**
     * Text frames in the order the model sent them. The index checks below rely on this order.
     */
    private final List<String> sent = new ArrayList<>();
    private final List<MultimodalEvent> events = new ArrayList<>();
    private final List<MultimodalConversationModel.State> states = new ArrayList<>();
    /**
     * Set by the factory during connect, and null before it.
     */
    private WebSocketListener server;
    private Request request;

    /**
     * Binary sends return false. close reports success but does nothing, so after close the test
     * relies only on the model's own state.
     */
    private final WebSocket socket = new WebSocket() {
        @Override public Request request() { return request; }
        @Override public long queueSize() { return 0; }
        @Override public boolean send(String text) { sent.add(text); return true; }
        @Override public boolean send(ByteString bytes) { return false; }
        @Override public boolean close(int code, String reason) { return true; }
        @Override public void cancel() { }
    };

    /**
     * The key set here must come back as the api-key request header.
     */
    private AzureRealtimeModel newModel() {
        AzureRealtimeOptions options = AzureRealtimeOptions.builder().apiKey("test-key").build();
        return new AzureRealtimeModel(options, (req, listener) -> {
            request = req;
            server = listener;
            return socket;
        }, Runnable::run, new MultimodalConversationModel.Listener() {
            @Override public void onStateChanged(MultimodalConversationModel.State state) { states.add(state); }
            @Override public void onEvent(MultimodalEvent event) { events.add(event); }
            @Override public void onFailure(Throwable throwable) { throw new AssertionError(throwable); }
        });
    }

    /**
     * Reads the type field of a frame, and throws if it is missing.
     */
    private static String type(String json) {
        return JsonParser.parseString(json).getAsJsonObject().get("type").getAsString();
    }

    @Test
    public void sessionWithTranscriptReplyAudioAndOneToolRound() {
        AzureRealtimeModel model = newModel();
        MultimodalFunctionTool tool = new MultimodalFunctionTool("take_photo", "photo",
                "{\"type\":\"object\",\"properties\":{}}", null);
        model.connect(MultimodalSessionConfig.builder()
                .instructions("be brief")
                .tools(Collections.singletonList(tool))
                .silenceTimeoutMs(60000)
                .build());
        assertEquals("test-key", request.header("api-key"));

        server.onOpen(socket, null);
        server.onMessage(socket, "{\"type\":\"session.created\"}");
        // After open and session.created, the first frame is session.update, and it carries the
        // configured tool.
        JsonObject update = JsonParser.parseString(sent.get(0)).getAsJsonObject();
        assertEquals("session.update", update.get("type").getAsString());
        assertEquals("take_photo", update.getAsJsonObject("session").getAsJsonArray("tools")
                .get(0).getAsJsonObject().get("name").getAsString());
        server.onMessage(socket, "{\"type\":\"session.updated\"}");
        // The model becomes READY only on session.updated.
        assertEquals(MultimodalConversationModel.State.READY, model.getState());

        // 20 ms of 16 kHz audio goes up resampled to 24 kHz.
        assertTrue(model.appendAudio(new byte[640], 0, 640));
        JsonObject append = JsonParser.parseString(sent.get(1)).getAsJsonObject();
        assertEquals("input_audio_buffer.append", append.get("type").getAsString());
        assertEquals(960, Base64.getDecoder().decode(append.get("audio").getAsString()).length);

        // Reply text that arrives before the input transcript is held back until it.
        server.onMessage(socket, "{\"type\":\"input_audio_buffer.committed\"}");
        server.onMessage(socket, "{\"type\":\"response.output_audio_transcript.delta\",\"delta\":\"Hi\"}");
        server.onMessage(socket, "{\"type\":\"conversation.item.input_audio_transcription.completed\",\"transcript\":\"hello\"}");
        byte[] pcm = {1, 2, 3, 4};
        server.onMessage(socket, "{\"type\":\"response.output_audio.delta\",\"delta\":\""
                + Base64.getEncoder().encodeToString(pcm) + "\"}");
        server.onMessage(socket, "{\"type\":\"response.function_call_arguments.done\",\"call_id\":\"c1\","
                + "\"name\":\"take_photo\",\"arguments\":\"{}\"}");
        server.onMessage(socket, "{\"type\":\"response.done\",\"response\":{\"id\":\"r1\"}}");

        List<MultimodalEvent.Kind> kinds = new ArrayList<>();
        for (MultimodalEvent e : events) kinds.add(e.getKind());
        int transcript = kinds.indexOf(MultimodalEvent.Kind.INPUT_TRANSCRIPT_DONE);
        int reply = kinds.indexOf(MultimodalEvent.Kind.OUTPUT_TEXT_DELTA);
        // The reply delta arrived before the transcript but is reported after it.
        assertTrue(transcript >= 0 && reply > transcript);
        assertEquals("hello", events.get(transcript).getText());
        MultimodalEvent audio = events.get(kinds.indexOf(MultimodalEvent.Kind.OUTPUT_AUDIO_DELTA));
        assertArrayEquals(pcm, audio.getAudio());
        MultimodalEvent call = events.get(kinds.indexOf(MultimodalEvent.Kind.FUNCTION_ARGUMENTS_DONE));
        assertEquals("take_photo", call.getFunctionName());
        assertEquals("r1", events.get(kinds.indexOf(MultimodalEvent.Kind.RESPONSE_DONE)).getResponseId());

        // The tool result goes back with its image, then one response is requested.
        int before = sent.size();
        assertTrue(model.submitToolResults(Collections.singletonList(
                new MultimodalToolResult(call.getCallId(), "{\"ok\":true}", new byte[]{(byte) 0xFF, (byte) 0xD8}))));
        // Three frames in order: an item with call id c1, a second item, then response.create.
        assertEquals("conversation.item.create", type(sent.get(before)));
        assertEquals("c1", JsonParser.parseString(sent.get(before)).getAsJsonObject()
                .getAsJsonObject("item").get("call_id").getAsString());
        assertEquals("conversation.item.create", type(sent.get(before + 1)));
        assertEquals("response.create", type(sent.get(before + 2)));

        model.close();
        // After close, appendAudio refuses audio, and CLOSING has been reported.
        assertFalse(model.appendAudio(new byte[2], 0, 2));
        assertTrue(states.contains(MultimodalConversationModel.State.CLOSING));
    }

    @Test
    public void sessionUpdateAfterReadyReportsReadyOnce() {
        AzureRealtimeModel model = newModel();
        model.connect(MultimodalSessionConfig.builder().silenceTimeoutMs(60000).build());
        server.onOpen(socket, null);
        server.onMessage(socket, "{\"type\":\"session.created\"}");
        server.onMessage(socket, "{\"type\":\"session.updated\"}");

        // The update is sent while READY. The second session.updated must not report READY again,
        // so the state list holds it only once.
        assertTrue(model.updateSession(MultimodalSessionConfig.builder().instructions("be brief")
                .silenceTimeoutMs(60000).build()));
        server.onMessage(socket, "{\"type\":\"session.updated\"}");
        assertEquals(1, Collections.frequency(states, MultimodalConversationModel.State.READY));
        model.close();
    }

    @Test
    public void errorEventCarriesItsFields() {
        // The code and param fields of the error object are carried onto the event.
        MultimodalEvent e = new AzureRealtimeProtocol().parseEvent(
                "{\"type\":\"error\",\"error\":{\"type\":\"invalid_request_error\",\"code\":\"bad\",\"message\":\"m\",\"param\":\"p\"}}");
        assertEquals(MultimodalEvent.Kind.ERROR, e.getKind());
        assertEquals("bad", e.getErrorCode());
        assertEquals("p", e.getErrorParameter());
        // An unrecognised type parses to UNKNOWN.
        assertEquals(MultimodalEvent.Kind.UNKNOWN, new AzureRealtimeProtocol().parseEvent("{\"type\":\"new.thing\"}").getKind());
    }
}
