package com.selviro.ai.model;

import com.iflytek.sparkchain.core.its.ITS;
import com.iflytek.sparkchain.core.its.ITSCallbacks;
import com.iflytek.sparkchain.core.its.ITSType;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

/**
 * Description: iFlyTek 机器翻译实现类（国内版 SparkChain SDK）
 *
 * One SDK request per text, so translations of several ids may run at the same time. The app's
 * iFlytek language codes ("cn", "en", "cn_cantonese", ...) become the engine's ("cn" for every
 * Chinese variant, "cht" for Traditional). The callback runs on the SDK thread and gets null on any
 * failure.
 */
public class MTModelImplIf implements MTModel {
    private final String TAG;
    private final ITSType itsType;
    private volatile boolean isClean;

    public MTModelImplIf() {
        this("MTModelImplIf", ITSType.TYPE_ITS);
    }

    protected MTModelImplIf(String tag, ITSType itsType) {
        this.TAG = tag;
        this.itsType = itsType;
    }

    @Override
    public void onClean() {
        // Requests already sent still answer; their results are dropped.
        isClean = true;
    }

    @Override
    public void translate(String id, String from, String to, String text, IDataCallback<MTResult> callback) {
        if (callback == null) return;
        if (isClean || StringUtil.isNullOrEmpty(text) || StringUtil.isNullOrEmpty(from) || StringUtil.isNullOrEmpty(to)) {
            LogUtil.error(TAG, "translate skipped, clean = " + isClean + ", text = " + text);
            callback.onResult(null);
            return;
        }
        ITS its = new ITS(itsType);
        its.fromlanguage(toMtLanguage(from));
        its.tolanguage(toMtLanguage(to));
        its.registerCallbacks(new ITSCallbacks() {
            @Override
            public void onResult(ITS.ITSResult result, Object usrTag) {
                if (isClean) return;
                String dst = result.getDst();
                LogUtil.debug(TAG, "translate id = " + id + " dst = " + dst);
                callback.onResult(StringUtil.isNullOrEmpty(dst) ? null : new MTResult(id, text, dst));
            }

            @Override
            public void onError(ITS.ITSError error, Object usrTag) {
                LogUtil.error(TAG, "translate error: " + error.getCode() + " " + error.getErrMsg());
                if (isClean) return;
                callback.onResult(null);
            }
        });
        int ret = its.arun(text, id);
        if (ret != 0) {
            LogUtil.error(TAG, "translate arun failed: " + ret);
            callback.onResult(null);
        }
    }

    static String toMtLanguage(String lang) {
        if ("zh-Hant".equals(lang) || "zh-TW".equals(lang) || "zh-HK".equals(lang)) {
            return "cht";
        }
        if (lang.startsWith("cn") || lang.startsWith("zh")) {
            return "cn";
        }
        int cut = lang.indexOf('-');
        return cut > 0 ? lang.substring(0, cut) : lang;
    }
}
