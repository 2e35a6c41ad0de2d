package com.selviro.ai.model;

/**
 * Machine translation of one text.
 */
public interface MTModel extends IBaseModel {

    void onClean();

    /** Translates text from one language to another; the callback gets null on failure. */
    void translate(String id, String from, String to, String text, IDataCallback<MTResult> callback);

    class MTResult {
        private final String id;
        private final String srcText;
        private final String outText;

        public MTResult(String id, String srcText, String outText) {
            this.id = id;
            this.srcText = srcText;
            this.outText = outText;
        }

        public String getId() {
            return id;
        }

        public String getSrcText() {
            return srcText;
        }

        public String getOutText() {
            return outText;
        }
    }
}
