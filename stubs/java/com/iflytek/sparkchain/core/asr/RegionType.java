// Stand-in for the iFlytek SparkChain SDK (not served): called members only.
package com.iflytek.sparkchain.core.asr;

public enum RegionType {
    CN_LLM_TYPE,
    EU_TYPE,
    SG_TYPE
}
