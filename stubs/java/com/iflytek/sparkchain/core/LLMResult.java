// Stand-in for the iFlytek SparkChain SDK (not served): called members only.
package com.iflytek.sparkchain.core;

public class LLMResult {
    private final String sid;
    private final String content;
    private final int status;

    LLMResult(String sid, String content, int status) {
        this.sid = sid;
        this.content = content;
        this.status = status;
    }

    public String getSid() {
        return sid;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }
}
