// Stand-in for the iFlytek SparkChain SDK (not served): called members only.
package com.iflytek.sparkchain.core.tts;

public abstract class TTS {

    public static class TTSResult {
        private final byte[] data;
        private final int status;
        private final String ced;

        TTSResult(byte[] data, int status, String ced) {
            this.data = data;
            this.status = status;
            this.ced = ced;
        }

        /** Raw 16 kHz/16-bit/mono PCM of this piece. */
        public byte[] getData() {
            return data;
        }

        public int getLen() {
            return data.length;
        }

        /** 1 more audio follows, 2 last piece. */
        public int getStatus() {
            return status;
        }

        /** How far into the text the audio so far reaches (characters). */
        public String getCed() {
            return ced;
        }
    }

    public static class TTSError {
        private final int code;
        private final String errMsg;

        TTSError(int code, String errMsg) {
            this.code = code;
            this.errMsg = errMsg;
        }

        public int getCode() {
            return code;
        }

        public String getErrMsg() {
            return errMsg;
        }
    }
}
