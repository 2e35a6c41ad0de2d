/*
 * Provides a parameterless function tool for the chat model: definition gives the schema sent with
 * a request, and execute builds the result returned when the model calls it. The result is a JSON
 * string with the local ISO time, the English weekday, the zone id and the epoch milliseconds.
 */
package com.selviro.ai.model.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The get_current_time function tool of the chat LLM: tells the model the device's date, time and
 * time zone.
 */
public final class CurrentTimeTool {
    /**
     * AzureResponsesStreamState matches call names against this to decide whether to run execute.
     */
    public static final String NAME = "get_current_time";

    private CurrentTimeTool() {
    }

    /** The Responses API tool definition. */
    public static JsonObject definition() {
        // Empty properties, an empty required list, no extra properties and strict mode together
        // mean the model can only call with an empty argument object.
        JsonObject parameters = new JsonObject();
        parameters.addProperty("type", "object");
        parameters.add("properties", new JsonObject());
        parameters.add("required", new JsonArray());
        parameters.addProperty("additionalProperties", false);
        JsonObject tool = new JsonObject();
        tool.addProperty("type", "function");
        tool.addProperty("name", NAME);
        tool.addProperty("description", "Get the current local date, time and time zone of the user's device.");
        tool.add("parameters", parameters);
        tool.addProperty("strict", true);
        return tool;
    }

    /** The tool's output (a JSON string) for the time now. */
    public static String execute() {
        return execute(System.currentTimeMillis(), TimeZone.getDefault());
    }

    /**
     * Clock and zone are parameters, so the output can be produced for any fixed instant; the
     * formatters are created per call.
     */
    static String execute(long nowMs, TimeZone zone) {
        // XXX prints "Z" for a zero offset and a form such as "+08:00" otherwise.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        iso.setTimeZone(zone);
        // Locale.US keeps the weekday name in English whatever the device locale is.
        SimpleDateFormat weekday = new SimpleDateFormat("EEEE", Locale.US);
        weekday.setTimeZone(zone);
        Date now = new Date(nowMs);
        JsonObject out = new JsonObject();
        out.addProperty("current_time", iso.format(now));
        out.addProperty("weekday", weekday.format(now));
        out.addProperty("timezone", zone.getID());
        out.addProperty("unix_ms", nowMs);
        return out.toString();
    }
}
