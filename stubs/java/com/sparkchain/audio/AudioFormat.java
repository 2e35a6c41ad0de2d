// Stand-in for the SparkChain audio codec library (not served): called members only.
package com.sparkchain.audio;

public enum AudioFormat {
    SPEEX_WB
}
