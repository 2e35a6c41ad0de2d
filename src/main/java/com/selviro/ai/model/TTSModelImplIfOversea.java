package com.selviro.ai.model;

/**
 * Description: iFlyTek TTS模型实现类（海外版 SparkChain SDK）
 *
 * The same online synthesis as TTSModelImpl; the SDK is initialised with ApiType.TYPE_SG in
 * oversea mode (SDKInitManager), which sends it to the overseas cluster.
 */
public class TTSModelImplIfOversea extends TTSModelImpl {

    public TTSModelImplIfOversea() {
        super("TTSModelImplIfOversea");
    }
}
