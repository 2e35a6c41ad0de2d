package com.selviro.ai.model;

import com.iflytek.sparkchain.core.its.ITSType;

/**
 * Description: iFlyTek 机器翻译实现类（海外版）: the same requests as MTModelImplIf, sent to the
 * SDK's overseas translation service.
 */
public class MTModelImplIfOversea extends MTModelImplIf {

    public MTModelImplIfOversea() {
        super("MTModelImplIfOversea", ITSType.TYPE_OVERSEA);
    }
}
