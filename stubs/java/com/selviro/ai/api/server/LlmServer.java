/*
 * Stand-in for the LLM hosts (not served), on this machine (loopback):
 * - POST /openai/v1/responses (Azure OpenAI Responses API, "stream": true): answers a
 *   text/event-stream. When the request offers the get_current_time tool and carries no tool output
 *   yet, the reply is one function_call of that tool; otherwise the reply text is made from the last
 *   user message (and the tool output, if any), streamed word by word as response.output_text.delta,
 *   then response.completed with usage.
 * - POST /compatible-mode/v1/chat/completions (image understanding): answers choices[0].message with
 *   a text made from the question and the image's size.
 * Point the app at it with selviro.llm.url = the URL that start prints, and selviro.qwenomni.http.url
 * = that URL + "compatible-mode/v1/". Run: java ... com.selviro.ai.api.server.LlmServer [port]
 */
package com.selviro.ai.api.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class LlmServer {
    private HttpServer server;

    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/openai/v1/responses", this::responses);
        server.createContext("/compatible-mode/v1/chat/completions", this::completions);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The answer to a question: the question echoed, with the tool's result when there is one. */
    static String answer(String question, String toolOutput) {
        String text = "You asked: " + question;
        return toolOutput == null ? text : text + " (" + toolOutput + ")";
    }

    private void responses(HttpExchange ex) throws IOException {
        JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String question = "";
        String toolOutput = null;
        for (JsonElement e : req.getAsJsonArray("input")) {
            JsonObject item = e.getAsJsonObject();
            if ("user".equals(str(item, "role"))) question = str(item, "content");
            if ("function_call_output".equals(str(item, "type"))) toolOutput = str(item, "output");
        }
        boolean offersTime = req.has("tools") && req.get("tools").toString().contains("get_current_time");
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            event(out, "{\"type\":\"response.created\"}");
            if (offersTime && toolOutput == null) {
                event(out, "{\"type\":\"response.output_item.done\",\"output_index\":0,\"item\":{\"type\":\"function_call\","
                        + "\"id\":\"fc_1\",\"call_id\":\"call_1\",\"name\":\"get_current_time\",\"arguments\":\"{}\"}}");
            } else {
                for (String word : answer(question, toolOutput).split("(?<= )")) {
                    JsonObject delta = new JsonObject();
                    delta.addProperty("type", "response.output_text.delta");
                    delta.addProperty("delta", word);
                    event(out, delta.toString());
                }
            }
            event(out, "{\"type\":\"response.completed\",\"response\":{\"usage\":{\"total_tokens\":" + (question.length() + 1) + "}}}");
        }
    }

    private void completions(HttpExchange ex) throws IOException {
        JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray content = req.getAsJsonArray("messages").get(0).getAsJsonObject().getAsJsonArray("content");
        String question = "";
        int imageBytes = 0;
        for (JsonElement e : content) {
            JsonObject part = e.getAsJsonObject();
            if ("text".equals(str(part, "type"))) question = str(part, "text");
            if ("image_url".equals(str(part, "type"))) {
                String url = part.getAsJsonObject("image_url").get("url").getAsString();
                imageBytes = Base64.getDecoder().decode(url.substring(url.indexOf(',') + 1)).length;
            }
        }
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", answer(question, "image of " + imageBytes + " bytes"));
        JsonObject choice = new JsonObject();
        choice.add("message", message);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject body = new JsonObject();
        body.add("choices", choices);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void event(OutputStream out, String data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new LlmServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
