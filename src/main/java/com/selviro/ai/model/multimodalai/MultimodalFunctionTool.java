/*
 * Holds a validated tool definition: a trimmed, non-blank name, a description that becomes empty
 * when null, and a parameter schema that must be a JSON object whose "type" member is the string
 * "object". All checks run once in the constructor and fail with IllegalArgumentException, so the
 * getters only ever return values that passed. Metadata is optional and may be null.
 */
package com.selviro.ai.model.multimodalai;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

/**
 * 多模态模型工具定义
 */
public final class MultimodalFunctionTool {

    /**
     * One shared Gson instance is enough because Gson is thread-safe and is only used here to
     * parse schemas.
     */
    private static final Gson GSON = new Gson();

    private final String name;
    private final String description;
    private final String parametersJsonSchema;
    private final Metadata metadata;

    public MultimodalFunctionTool(String name,
                            String description,
                            String parametersJsonSchema) {
        this(name, description, parametersJsonSchema, null);
    }

    public MultimodalFunctionTool(String name,
                            String description,
                            String parametersJsonSchema,
                            Metadata metadata) {
        this.name = requireText(name, "name");
        this.description = description == null ? "" : description.trim();
        // The stored schema is Gson's compact re-serialization rather than the caller's text, so
        // `{ "type" : "object" }` is kept as `{"type":"object"}`.
        this.parametersJsonSchema = normalizeSchema(parametersJsonSchema);
        this.metadata = metadata;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getParametersJsonSchema() {
        return parametersJsonSchema;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * A literal "null" makes fromJson return null and fails at the first check. Non-object JSON
     * such as an array, or malformed text, raises one of the caught exceptions, which is rethrown
     * as IllegalArgumentException with the cause attached.
     */
    private static String normalizeSchema(String schema) {
        String value = requireText(schema, "parametersJsonSchema");
        try {
            JsonObject json = GSON.fromJson(value, JsonObject.class);
            if (json == null) {
                throw new IllegalArgumentException("parametersJsonSchema must be a JSON object");
            }
            JsonElement type = json.get("type");
            // Only a primitive equal to "object" passes: 5 gives "5", and an array such as
            // ["object","null"] is not a primitive.
            if (type == null || !type.isJsonPrimitive() || !"object".equals(type.getAsString())) {
                throw new IllegalArgumentException("parametersJsonSchema.type must be object");
            }
            return json.toString();
        } catch (JsonSyntaxException | IllegalStateException e) {
            throw new IllegalArgumentException("parametersJsonSchema must be a JSON object", e);
        }
    }

    /**
     * Whitespace-only input counts as blank, and accepted values are returned trimmed.
     */
    private static String requireText(String value, String field) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(field + " must not be blank");
        }
        return value.trim();
    }

    /**
     * 随工具携带的选项
     */
    public static final class Metadata {
        private final boolean waitResult;
        private final long timeoutMs;

        /**
         * @param waitResult 是否等待工具执行结果
         * @param timeoutMs  工具执行超时时间（毫秒），必须 >= 0
         */
        public Metadata(boolean waitResult, long timeoutMs) {
            // Zero is accepted; only negative timeouts are rejected.
            if (timeoutMs < 0) {
                throw new IllegalArgumentException("timeoutMs must be >= 0");
            }
            this.waitResult = waitResult;
            this.timeoutMs = timeoutMs;
        }

        public boolean isWaitResult() {
            return waitResult;
        }

        public long getTimeoutMs() {
            return timeoutMs;
        }
    }
}
