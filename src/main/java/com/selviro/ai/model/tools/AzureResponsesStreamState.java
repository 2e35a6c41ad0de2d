package com.selviro.ai.model.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one Azure OpenAI Responses API stream, event by event (the JSON of each SSE "data:" payload):
 * gives the text deltas, keeps the response's output items and token usage, and runs the function
 * calls the model made (get_current_time) into function_call_output items for the next round.
 */
public final class AzureResponsesStreamState {
    /** Output items by output index, from response.output_item.done (or response.completed). */
    private final Map<Integer, JsonObject> outputItems = new LinkedHashMap<>();
    private int totalTokens;
    private boolean completed;

    /**
     * @return the text delta the event carries, or null.
     * @throws IOException for an error event or a failed/incomplete response.
     */
    public String accept(String eventJson) throws IOException {
        if (eventJson == null || eventJson.isEmpty() || "[DONE]".equals(eventJson)) {
            return null;
        }
        JsonObject event = JsonParser.parseString(eventJson).getAsJsonObject();
        String type = string(event, "type");
        if (type == null) {
            return null;
        }
        switch (type) {
            case "response.output_text.delta":
                return string(event, "delta");
            case "response.output_item.done": {
                JsonObject item = object(event, "item");
                if (item != null) {
                    int index = event.has("output_index") ? event.get("output_index").getAsInt() : outputItems.size();
                    outputItems.put(index, item);
                }
                return null;
            }
            case "response.completed": {
                completed = true;
                JsonObject response = object(event, "response");
                if (response != null) {
                    JsonObject usage = object(response, "usage");
                    if (usage != null && usage.has("total_tokens")) {
                        totalTokens = usage.get("total_tokens").getAsInt();
                    }
                    if (outputItems.isEmpty() && response.has("output") && response.get("output").isJsonArray()) {
                        int i = 0;
                        for (JsonElement item : response.getAsJsonArray("output")) {
                            if (item.isJsonObject()) {
                                outputItems.put(i, item.getAsJsonObject());
                            }
                            i++;
                        }
                    }
                }
                return null;
            }
            case "response.failed":
            case "response.incomplete": {
                JsonObject response = object(event, "response");
                JsonObject error = response == null ? null : object(response, "error");
                String message = error != null ? string(error, "message") : null;
                if (message == null && response != null) {
                    JsonObject details = object(response, "incomplete_details");
                    message = details == null ? null : string(details, "reason");
                }
                throw new IOException(type + ": " + (message == null ? "unknown" : message));
            }
            case "error": {
                String message = string(event, "message");
                JsonObject error = object(event, "error");
                if (message == null && error != null) {
                    message = string(error, "message");
                }
                throw new IOException("error: " + (message == null ? "unknown" : message));
            }
            default:
                return null;
        }
    }

    public int totalTokens() {
        return totalTokens;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** The model's output items of this round, in output order. */
    public Iterable<JsonElement> output() {
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject item : outputItems.values()) {
            items.add(item);
        }
        return items;
    }

    /**
     * One function_call_output item for each function call of this round. get_current_time runs
     * when the time tool is enabled; any other call gets an error output, so that the model can answer anyway.
     */
    public List<JsonObject> toolOutputs(boolean timeToolEnabled) {
        List<JsonObject> outputs = new ArrayList<>();
        for (JsonObject item : outputItems.values()) {
            if (!"function_call".equals(string(item, "type"))) {
                continue;
            }
            String name = string(item, "name");
            String output;
            if (timeToolEnabled && CurrentTimeTool.NAME.equals(name)) {
                output = CurrentTimeTool.execute();
            } else {
                JsonObject error = new JsonObject();
                error.addProperty("error", "unknown tool: " + name);
                output = error.toString();
            }
            JsonObject result = new JsonObject();
            result.addProperty("type", "function_call_output");
            result.addProperty("call_id", string(item, "call_id"));
            result.addProperty("output", output);
            outputs.add(result);
        }
        return outputs;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }
}
