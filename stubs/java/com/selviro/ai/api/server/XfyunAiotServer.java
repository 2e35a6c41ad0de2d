/*
 * Stand-in for the Xfyun AIoT realtime conversation endpoint (not served), on this machine
 * (loopback): a WebSocket server (Java-WebSocket) speaking the JSON that XfyunAiotProtocol writes
 * and reads.
 * start_task is answered by task_started. Binary audio frames carry UTF-8 text as the speech
 * stand-ins' do (see StandInSpeech): the first frame of a sentence gives vad_start, a silent frame
 * (or end_audio) ends it with vad_end and text_output asr_final_text. When start_task offered the
 * get_current_time tool, a dispatch_instruct of it follows and the reply waits for the
 * report_instruct_result under that call's invokeId. The reply is LlmServer's answer to the
 * sentence (and the tool's content): text_output agent_response_chunk word by word, then
 * agent_response_text; for voice output it is framed by audio_response_start (pcm, 24 kHz, mono)
 * and audio_response_end, with one tone a word in between. A start_task with user_input (text
 * input) is answered at once. terminate_task drops the sentence (task_terminated), end_task gives
 * task_ended. The signed query is not checked.
 * Point the app at it with selviro.xfyunaiot.url = the URL that begin gives (main prints it).
 * Run: java ... com.selviro.ai.api.server.XfyunAiotServer [port]
 */
package com.selviro.ai.api.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.sparkchain.core.StandInSpeech;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;

public class XfyunAiotServer extends WebSocketServer {
    private static final String SUCCESS = "20000001";
    private static final int OUTPUT_RATE = 24000;

    private final CountDownLatch started = new CountDownLatch(1);

    public XfyunAiotServer(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setDaemon(true);
    }

    /** Starts listening and gives the URL to point selviro.xfyunaiot.url at. */
    public String begin() throws InterruptedException {
        start();
        started.await();
        return "ws://127.0.0.1:" + getPort() + "/v2/aiui/ws";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Session(conn));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        conn.<Session>getAttachment().onText(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] frame = new byte[message.remaining()];
        message.get(frame);
        conn.<Session>getAttachment().onAudio(frame);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    /** One WebSocket connection, one conversation task. */
    private final class Session {
        private final WebSocket conn;
        private final StringBuilder sentence = new StringBuilder();
        private String taskId;
        private boolean voice;
        private boolean offersTime;
        private String question;
        private int calls;

        Session(WebSocket conn) {
            this.conn = conn;
        }

        private void onText(String text) {
            JsonObject root = JsonParser.parseString(text).getAsJsonObject();
            JsonObject payload = root.getAsJsonObject("payload");
            String action = str(root.getAsJsonObject("header"), "action");
            if ("start_task".equals(action)) {
                taskId = str(root.getAsJsonObject("header"), "task_id");
                voice = "voice".equals(str(payload, "output_mode"));
                offersTime = payload.has("tools") && payload.get("tools").toString().contains("get_current_time");
                event("task_started", null);
                String input = str(payload, "user_input");
                if (input != null) {
                    int imageBytes = 0;
                    if (payload.has("images")) {
                        for (JsonElement image : payload.getAsJsonArray("images")) {
                            imageBytes += Base64.getDecoder().decode(str(image.getAsJsonObject(), "base64")).length;
                        }
                    }
                    reply(input, imageBytes == 0 ? null : "image of " + imageBytes + " bytes");
                }
            } else if ("end_audio".equals(action)) {
                endSentence();
            } else if ("report_instruct_result".equals(action) && question != null
                    && ("call_" + calls).equals(str(payload.getAsJsonObject("metadata"), "invokeId"))) {
                JsonElement content = payload.get("content");
                String asked = question;
                question = null;
                reply(asked, content.isJsonPrimitive() ? content.getAsString() : content.toString());
            } else if ("terminate_task".equals(action)) {
                sentence.setLength(0);
                question = null;
                event("task_terminated", null);
            } else if ("end_task".equals(action)) {
                event("task_ended", null);
            }
        }

        private void onAudio(byte[] frame) {
            if (StandInSpeech.isSilence(frame)) {
                endSentence();
                return;
            }
            if (sentence.length() == 0) event("vad_start", null);
            sentence.append(StandInSpeech.textOf(frame));
        }

        private void endSentence() {
            if (sentence.length() == 0) return;
            String said = sentence.toString();
            sentence.setLength(0);
            event("vad_end", null);
            textOutput("asr_final_text", said);
            if (!offersTime) {
                reply(said, null);
                return;
            }
            question = said;
            JsonObject metadata = new JsonObject();
            metadata.addProperty("invokeId", "call_" + (++calls));
            JsonObject call = new JsonObject();
            call.addProperty("name", "get_current_time");
            call.add("arguments", new JsonObject());
            call.add("metadata", metadata);
            event("dispatch_instruct", call);
        }

        private void reply(String said, String toolOutput) {
            String answer = LlmServer.answer(said, toolOutput);
            if (voice) {
                JsonObject format = new JsonObject();
                format.addProperty("audio_codec", "pcm");
                format.addProperty("sample_rate", OUTPUT_RATE);
                format.addProperty("channels", 1);
                event("audio_response_start", format);
            }
            for (String word : answer.split("(?<= )")) textOutput("agent_response_chunk", word);
            textOutput("agent_response_text", answer);
            if (voice) {
                conn.send(tones(answer));
                event("audio_response_end", null);
            }
        }

        private void textOutput(String type, String result) {
            JsonObject payload = new JsonObject();
            payload.addProperty("type", type);
            payload.addProperty("result", result);
            event("text_output", payload);
        }

        private void event(String action, JsonObject payload) {
            JsonObject header = new JsonObject();
            header.addProperty("action", action);
            header.addProperty("code", SUCCESS);
            header.addProperty("task_id", taskId);
            JsonObject root = new JsonObject();
            root.add("header", header);
            root.add("payload", payload == null ? new JsonObject() : payload);
            conn.send(root.toString());
        }
    }

    /** 16-bit mono PCM at 24 kHz: 60 ms of tone a word, its pitch from the word's length. */
    private static byte[] tones(String text) {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int samples = OUTPUT_RATE * 60 / 1000;
        for (String word : text.split(" ")) {
            double freq = 220 + (word.length() % 24) * 30;
            for (int n = 0; n < samples; n++) {
                short s = (short) (8000 * Math.sin(2 * Math.PI * freq * n / OUTPUT_RATE));
                pcm.write(s);
                pcm.write(s >> 8);
            }
        }
        return pcm.toByteArray();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(new XfyunAiotServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).begin());
        Thread.currentThread().join();
    }
}
