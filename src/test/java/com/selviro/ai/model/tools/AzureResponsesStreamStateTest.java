/*
 * Tests AzureResponsesStreamState, which takes Responses stream events one JSON string at a time
 * through accept. accept returns the text of output_text deltas and null for other events, and it
 * throws IOException for error and response.failed events. After the stream, totalTokens, output()
 * and toolOutputs(enabled) give the token count, the recorded function_call items and a
 * function_call_output for each call. The last test calls CurrentTimeTool.execute with a fixed
 * instant and zone.
 */
package com.selviro.ai.model.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

public class AzureResponsesStreamStateTest {

    /**
     * A finished function_call item for get_current_time with empty arguments, used by the first
     * two tests.
     */
    private static final String CALL = "{\"type\":\"response.output_item.done\",\"output_index\":0,"
            + "\"item\":{\"type\":\"function_call\",\"id\":\"fc1\",\"call_id\":\"call_1\",\"name\":\"get_current_time\",\"arguments\":\"{}\"}}";

    @Test
    public void textDeltasUsageAndToolRound() throws IOException {
        AzureResponsesStreamState s = new AzureResponsesStreamState();
        // Only a text delta yields a string; lifecycle events such as response.created give null.
        assertEquals("Hel", s.accept("{\"type\":\"response.output_text.delta\",\"delta\":\"Hel\"}"));
        assertNull(s.accept("{\"type\":\"response.created\"}"));
        assertNull(s.accept(CALL));
        assertNull(s.accept("{\"type\":\"response.completed\",\"response\":{\"usage\":{\"total_tokens\":42}}}"));
        // The "[DONE]" sentinel is accepted without error and gives null.
        assertNull(s.accept("[DONE]"));
        // The total comes from usage.total_tokens inside the response.completed event.
        assertEquals(42, s.totalTokens());

        // With true the known tool runs, and its output is a JSON string that is parsed below.
        List<JsonObject> outputs = s.toolOutputs(true);
        assertEquals(1, outputs.size());
        assertEquals("function_call_output", outputs.get(0).get("type").getAsString());
        assertEquals("call_1", outputs.get(0).get("call_id").getAsString());
        JsonObject time = JsonParser.parseString(outputs.get(0).get("output").getAsString()).getAsJsonObject();
        assertTrue(time.has("current_time"));
        // output() is iterable; the count shows that only the single call from CALL was recorded.
        int n = 0;
        for (JsonElement item : s.output()) {
            assertEquals("call_1", item.getAsJsonObject().get("call_id").getAsString());
            n++;
        }
        assertEquals(1, n);
    }

    @Test
    public void disabledOrUnknownToolGetsAnErrorOutput() throws IOException {
        AzureResponsesStreamState s = new AzureResponsesStreamState();
        s.accept(CALL);
        // With false the call still gets an output entry, but its text reports an unknown tool
        // instead of a time.
        String out = s.toolOutputs(false).get(0).get("output").getAsString();
        assertTrue(out.contains("unknown tool"));
    }

    @Test
    public void completedResponseSuppliesOutputWhenNoItemEvents() throws IOException {
        AzureResponsesStreamState s = new AzureResponsesStreamState();
        // No output_item.done event arrives here, so the call can only come from the completed
        // response's output array.
        s.accept("{\"type\":\"response.completed\",\"response\":{\"output\":["
                + "{\"type\":\"function_call\",\"call_id\":\"c9\",\"name\":\"get_current_time\",\"arguments\":\"{}\"}]}}");
        assertEquals("c9", s.toolOutputs(true).get(0).get("call_id").getAsString());
    }

    @Test
    public void errorsAndFailedResponsesThrow() {
        // The first event carries its message at the top level and the second nests it under
        // response.error. Each must make accept throw an IOException whose message holds that
        // text.
        for (String event : new String[]{
                "{\"type\":\"error\",\"message\":\"rate limited\"}",
                "{\"type\":\"response.failed\",\"response\":{\"error\":{\"message\":\"boom\"}}}"}) {
            try {
                new AzureResponsesStreamState().accept(event);
                // Reached only if accept returned without throwing.
                fail(event);
            } catch (IOException expected) {
                assertTrue(expected.getMessage().contains("rate limited") || expected.getMessage().contains("boom"));
            }
        }
    }

    @Test
    public void timeToolReportsTheZone() {
        // Epoch 0 in Asia/Shanghai (UTC+8) is 08:00 on 1970-01-01, so the tool must print the
        // local time with a +08:00 offset.
        String out = CurrentTimeTool.execute(0L, TimeZone.getTimeZone("Asia/Shanghai"));
        JsonObject o = JsonParser.parseString(out).getAsJsonObject();
        assertEquals("1970-01-01T08:00:00+08:00", o.get("current_time").getAsString());
        assertEquals("Asia/Shanghai", o.get("timezone").getAsString());
    }
}
