package com.selviro.ai.constant;

/**
 * 计费统计类型：value 为上报给用量服务器的 counting_type。
 * Stored in the usage_record table by name (see UsageRecordDao_Impl), so the names must not change.
 */
public enum UsageType {
    TIME(1),
    TOKEN(2),
    PIECE(3);

    private final int value;

    UsageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
