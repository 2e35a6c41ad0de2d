// Stand-in for the iFlytek SparkChain SDK (not served): called members only.
// Text generation without a model: the answer is built from the question (its last line, and how
// many earlier turns the window memory holds), streamed in pieces; the last piece has status 2.
// arun needs an initialised SparkChain; stop drops the rest of a running answer.
package com.iflytek.sparkchain.core;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class LLM {
    private final Memory memory;
    private final Deque<String> history = new ArrayDeque<>();
    private final ExecutorService engine = Executors.newSingleThreadExecutor();
    private final AtomicInteger generation = new AtomicInteger();
    private LLMCallbacks callbacks;

    LLM(LLMConfig config, Memory memory) {
        this.memory = memory;
    }

    public void registerLLMCallbacks(LLMCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int arun(String question, Object usrContext) {
        int ret = SparkChain.checkReady();
        if (ret != 0) {
            return ret;
        }
        if (question == null || question.trim().isEmpty()) {
            return SparkChain.ERR_INVALID_PARAM;
        }
        final int gen = generation.incrementAndGet();
        final String sid = "cht" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        engine.execute(() -> {
            String[] lines = question.trim().split("\n");
            String asked = lines[lines.length - 1].trim();
            String answer = "You said: " + asked + "。" + (history.isEmpty() ? "" : " (" + history.size() + " earlier turns remembered)");
            synchronized (history) {
                history.addLast(asked);
                int window = memory == null ? 0 : memory.window;
                while (history.size() > window) history.removeFirst();
            }
            int mid = answer.length() / 2;
            String[] pieces = {answer.substring(0, mid), answer.substring(mid)};
            for (int i = 0; i < pieces.length; i++) {
                if (generation.get() != gen) return;
                if (callbacks != null) {
                    callbacks.onLLMResult(new LLMResult(sid, pieces[i], i == pieces.length - 1 ? 2 : 1), usrContext);
                }
            }
        });
        return 0;
    }

    public void stop() {
        generation.incrementAndGet();
    }
}
