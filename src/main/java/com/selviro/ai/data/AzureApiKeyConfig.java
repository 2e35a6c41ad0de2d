/*
 * Mutable holder for a list of AzureApiKeyItem entries; the setter stores the given reference and
 * toString prints "keys=null" when unset.
 */
package com.selviro.ai.data;

import java.util.List;

/**
 * 微软 Azure API Key 配置
 */
public final class AzureApiKeyConfig {
    private List<AzureApiKeyItem> keys;

    public void setKeys(List<AzureApiKeyItem> keys) { this.keys = keys; }
    public List<AzureApiKeyItem> getKeys() { return keys; }

    @Override
    public String toString() {
        return "AzureApiKeyConfig{" +
                "keys=" + keys +
                '}';
    }
}
