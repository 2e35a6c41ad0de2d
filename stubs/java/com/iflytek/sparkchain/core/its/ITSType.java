// Stand-in for the iFlytek SparkChain SDK (not served): called members only.
package com.iflytek.sparkchain.core.its;

public enum ITSType {
    /** iFlytek machine translation (mainland service). */
    TYPE_ITS,
    /** Machine translation, overseas service. */
    TYPE_OVERSEA
}
