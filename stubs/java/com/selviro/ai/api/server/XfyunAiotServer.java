/*
 * Stand-in for the Xfyun AIoT realtime conversation endpoint (not served), on this machine
 * (loopback): a WebSocket server speaking the JSON that XfyunAiotProtocol writes and reads.
 * start_task is answered by task_started. Binary audio frames carry UTF-8 text as the speech
 * stand-ins' do (see StandInSpeech): the first frame of a sentence gives vad_start, a silent frame
 * (or end_audio) ends it with vad_end and text_output asr_final_text. When start_task offered the
 * get_current_time tool, a dispatch_instruct of it follows and the reply waits for the
 * report_instruct_result under that call's invokeId. The reply is LlmServer's answer to the
 * sentence (and the tool's content): text_output agent_response_chunk word by word, then
 * agent_response_text; for voice output it is framed by audio_response_start (pcm, 24 kHz, mono)
 * and audio_response_end, with one tone a word in between. A start_task with user_input (text input) is answered at once. terminate_task drops
 * the sentence (task_terminated), end_task gives task_ended. The signed query is not checked.
 * Point the app at it with selviro.xfyunaiot.url = the URL that start prints.
 * Run: java ... com.selviro.ai.api.server.XfyunAiotServer [port]
 */
package com.selviro.ai.api.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.sparkchain.core.StandInSpeech;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class XfyunAiotServer {
    private static final String SUCCESS = "20000001";
    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int OUTPUT_RATE = 24000;

    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private ServerSocket server;

    public String start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    open.add(socket);
                    Thread t = new Thread(() -> new Session(socket).run(), "XfyunAiotServer-session");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "XfyunAiotServer");
        accept.setDaemon(true);
        accept.start();
        return "ws://127.0.0.1:" + server.getLocalPort() + "/v2/aiui/ws";
    }

    public void stop() {
        try {
            if (server != null) server.close();
            for (Socket s : open) s.close();
        } catch (IOException ignored) {
            // closing what is already closed
        }
    }

    /** One WebSocket connection, one conversation task. */
    private final class Session {
        private final Socket socket;
        private final StringBuilder sentence = new StringBuilder();
        private OutputStream out;
        private String taskId;
        private boolean voice;
        private boolean offersTime;
        private String question;
        private int calls;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                out = s.getOutputStream();
                if (!handshake(in)) return;
                while (true) {
                    int b0 = in.readUnsignedByte();
                    int b1 = in.readUnsignedByte();
                    long len = b1 & 0x7F;
                    if (len == 126) len = in.readUnsignedShort();
                    else if (len == 127) len = in.readLong();
                    byte[] mask = new byte[4];
                    if ((b1 & 0x80) != 0) in.readFully(mask);
                    byte[] data = new byte[(int) len];
                    in.readFully(data);
                    for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                    int opcode = b0 & 0x0F;
                    if (opcode == 0x8) {
                        send(0x8, data);
                        return;
                    }
                    if (opcode == 0x9) send(0xA, data);
                    else if (opcode == 0x1) onText(new String(data, StandardCharsets.UTF_8));
                    else if (opcode == 0x2) onAudio(data);
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                open.remove(socket);
            }
        }

        private boolean handshake(DataInputStream in) throws IOException {
            String key = null;
            for (String line = line(in); !line.isEmpty(); line = line(in)) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                    key = line.substring(colon + 1).trim();
                }
            }
            if (key == null) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return false;
            }
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.US_ASCII)));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return true;
        }

        private void onText(String text) throws IOException {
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

        private void onAudio(byte[] frame) throws IOException {
            if (StandInSpeech.isSilence(frame)) {
                endSentence();
                return;
            }
            if (sentence.length() == 0) event("vad_start", null);
            sentence.append(StandInSpeech.textOf(frame));
        }

        private void endSentence() throws IOException {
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

        private void reply(String said, String toolOutput) throws IOException {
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
                send(0x2, tones(answer));
                event("audio_response_end", null);
            }
        }

        private void textOutput(String type, String result) throws IOException {
            JsonObject payload = new JsonObject();
            payload.addProperty("type", type);
            payload.addProperty("result", result);
            event("text_output", payload);
        }

        private void event(String action, JsonObject payload) throws IOException {
            JsonObject header = new JsonObject();
            header.addProperty("action", action);
            header.addProperty("code", SUCCESS);
            header.addProperty("task_id", taskId);
            JsonObject root = new JsonObject();
            root.add("header", header);
            root.add("payload", payload == null ? new JsonObject() : payload);
            send(0x1, root.toString().getBytes(StandardCharsets.UTF_8));
        }

        private synchronized void send(int opcode, byte[] data) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (data.length < 126) {
                frame.write(data.length);
            } else if (data.length < 65536) {
                frame.write(126);
                frame.write(data.length >> 8);
                frame.write(data.length);
            } else {
                frame.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) frame.write((int) ((long) data.length >> shift));
            }
            frame.write(data);
            out.write(frame.toByteArray());
            out.flush();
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

    private static String line(DataInputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed in the handshake");
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        System.out.println(new XfyunAiotServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }
}
