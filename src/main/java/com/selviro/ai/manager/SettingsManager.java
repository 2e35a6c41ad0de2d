/*
 * Holds the app's runtime settings in one process-wide instance. Many feature flags live only in
 * memory, while voice, theme, server type and the Microsoft node are also written through SpUtil
 * and read back by loadSp. Server choice is the most connected part: setServerType folds the
 * AuthManager license into serverType and isOversea, and getAdjustServerType and
 * getEffectiveMsServerNode resolve auto values through ServiceLocationManager. While
 * isIflytekMicrosoftMode is on, isOversea and isUseMsTranslation are derived from the Microsoft
 * node instead. setServerType, setMsServerNode and setIflytekMicrosoftMode can end by calling
 * AiService.updateAiConfig, and isSettingsLoaded keeps the mode setter from persisting or
 * reconfiguring before loadSp has run.
 */
package com.selviro.ai.manager;

import android.text.TextUtils;

import com.selviro.ai.AiService;
import com.selviro.ai.constant.AzureRegion;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.data.AuthCodeLimit;
import com.selviro.ai.data.SimpleLocation;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingsManager {

    /**
     * Returns the shared instance; the nested holder class is initialized by the JVM only on this
     * first call, so the instance is created lazily and once without explicit locking.
     */
    public static SettingsManager getInstance() {
        return SingleTon.instance;
    }

    private static final class SingleTon {
        public static final SettingsManager instance = new SettingsManager();
    }


    public static final String TAG = "SettingsManager";

    private SettingsManager() {
    }

    /**
     * Restores persisted settings from SpUtil; until this runs the fields hold their declared
     * defaults. isVoiceAssistantShow is read before isVoiceWakeUp because wake-up is gated on it.
     * isSettingsLoaded is set last so that setIflytekMicrosoftMode calls made earlier neither
     * write the Microsoft node nor trigger updateAiConfig.
     */
    public void loadSp() {
        ttsSpeed = SpUtil.getInstance().getInt("tts_voice_speed", Constant.TTS_VOICE_SPEED_DEFAULT);
        autoBroadcast = SpUtil.getInstance().getBoolean("auto_broadcast", true);
        isVoiceAssistantShow = SpUtil.getInstance().getBoolean("voice_assistant_show", false);
        // Wake-up is stored separately but only honoured while the assistant is shown: a stored
        // true with the assistant hidden yields false here, and the stored value itself is left
        // untouched.
        isVoiceWakeUp = isVoiceAssistantShow && SpUtil.getInstance().getBoolean("voice_wake_up", false);
        // Goes through setServerType instead of assigning, so the stored value is checked against
        // the current license, written back and, when authorized, followed by updateAiConfig. If
        // oversea is disabled the setter returns at once and serverType keeps whatever value it
        // held.
        setServerType(SpUtil.getInstance().getInt("server_type", Constant.SERVER_TYPE_AUTO));
        themeMode = SpUtil.getInstance().getInt("theme_mode", Constant.THEME_MODE_FOLLOW_SYSTEM);
        msServerNode = SpUtil.getInstance().getInt("server_node_microsoft", Constant.SERVER_NODE_MS_AUTO);
        // Normalize stored value to the active mode and persist the corrected node
        if (isIflytekMicrosoftMode) {
            // Only in the combined mode is the stored node checked here. For example, a stored
            // value that is neither auto, the China node nor a known AzureRegion node becomes
            // SERVER_NODE_MS_AUTO, and only a changed value is written back.
            int normalized = normalizeMsServerNodeForMode(msServerNode);
            if (normalized != msServerNode) {
                msServerNode = normalized;
                SpUtil.getInstance().putInt("server_node_microsoft", msServerNode);
            }
        }
        isSettingsLoaded = true;
    }

    /**
     * 语音合成语速
     */
    private int ttsSpeed;
    /**
     * 通话自动播报
     */
    private boolean autoBroadcast;
    /**
     * 语音助手唤醒
     */
    private boolean isVoiceWakeUp;

    public int getTtsSpeed() {
        return ttsSpeed;
    }

    /**
     * Persisted as given with no range check; on first load the value comes from
     * Constant.TTS_VOICE_SPEED_DEFAULT.
     */
    public void setTtsSpeed(int ttsSpeed) {
        this.ttsSpeed = ttsSpeed;
        SpUtil.getInstance().putInt("tts_voice_speed", ttsSpeed);
    }

    public boolean isAutoBroadcast() {
        return autoBroadcast;
    }

    public void setAutoBroadcast(boolean autoBroadcast) {
        this.autoBroadcast = autoBroadcast;
        SpUtil.getInstance().putBoolean("auto_broadcast", autoBroadcast);
    }

    public boolean isVoiceWakeUp() {
        return isVoiceWakeUp;
    }

    /**
     * A request to enable is dropped while the assistant is hidden, and the gated result is what
     * gets persisted, so calling this with true in that state stores false and overwrites any
     * earlier stored true.
     */
    public void setVoiceWakeUp(boolean voiceWakeUp) {
        isVoiceWakeUp = isVoiceAssistantShow && voiceWakeUp;
        SpUtil.getInstance().putBoolean("voice_wake_up", isVoiceWakeUp);
    }

    /**
     * 唤醒关键字
     */
    private String wakeUpKeyWord = "小星小星";
    private String wakeUpKeyWordLocal = "XiaoXing XiaoXing";

    public String getWakeUpKeyWord() {
        return wakeUpKeyWord;
    }

    /**
     * Null or empty input is ignored so the keyword never becomes blank; the value is kept only in
     * memory and returns to the default in a new process.
     */
    public void setWakeUpKeyWord(String wakeUpKeyWord) {
        if (TextUtils.isEmpty(wakeUpKeyWord)) return;
        this.wakeUpKeyWord = wakeUpKeyWord;
    }

    public String getWakeUpKeyWordLocal() {
        return wakeUpKeyWordLocal;
    }

    /**
     * Same rule as setWakeUpKeyWord: blank input keeps the current value, and nothing is
     * persisted.
     */
    public void setWakeUpKeyWordLocal(String wakeUpKeyWordLocal) {
        if (TextUtils.isEmpty(wakeUpKeyWordLocal)) return;
        this.wakeUpKeyWordLocal = wakeUpKeyWordLocal;
    }

    /**
     * 首页是否显示回退按钮
     */
    private boolean isShowHomeBack = true;

    public boolean isShowHomeBack() {
        return isShowHomeBack;
    }

    public void setShowHomeBack(boolean showHomeBack) {
        isShowHomeBack = showHomeBack;
    }

    /**
     * 实时录音翻译是否自动切换语种
     */
    private boolean isConvTranAutoChange = true;

    public boolean isConvTranAutoChange() {
        return isConvTranAutoChange;
    }

    public void setConvTranAutoChange(boolean convTranAutoChange) {
        isConvTranAutoChange = convTranAutoChange;
    }

    /**
     * 各语种的隐私政策与用户协议链接
     */
    private final Map<String, String> policyUrlMap = new HashMap<>();
    private final Map<String, String> darkPolicyUrlMap = new HashMap<>();
    private final Map<String, String> agreementUrlMap = new HashMap<>();
    private final Map<String, String> darkAgreementUrlMap = new HashMap<>();
    private final Map<String, String> activeAgreementUrlMap = new HashMap<>();

    /**
     * Each getter looks up the language key in its own table and returns an empty string instead
     * of null when the key is absent, so callers can test with isEmpty; a repeated add for the
     * same key replaces the earlier URL.
     */
    public String getPolicyUrl(String lang) {
        String url = policyUrlMap.get(lang);
        return url == null ? "" : url;
    }

    public String getDarkPolicyUrl(String lang) {
        String url = darkPolicyUrlMap.get(lang);
        return url == null ? "" : url;
    }

    public String getAgreementUrl(String lang) {
        String url = agreementUrlMap.get(lang);
        return url == null ? "" : url;
    }

    public String getDarkAgreementUrl(String lang) {
        String url = darkAgreementUrlMap.get(lang);
        return url == null ? "" : url;
    }

    /**
     * Keys are not normalized, so callers must add and query with the same language string form; a
     * null url is stored and later read back as an empty string.
     */
    public void addPolicyUrl(String lang, String url) {
        policyUrlMap.put(lang, url);
    }

    public void addDarkPolicyUrl(String lang, String url) {
        darkPolicyUrlMap.put(lang, url);
    }

    public void addAgreementUrl(String lang, String url) {
        agreementUrlMap.put(lang, url);
    }

    public void addDarkAgreementUrl(String lang, String url) {
        darkAgreementUrlMap.put(lang, url);
    }

    public String getActiveAgreementUrl(String lang) {
        String url = activeAgreementUrlMap.get(lang);
        return url == null ? "" : url;
    }

    public void addActiveAgreementUrl(String lang, String url) {
        activeAgreementUrlMap.put(lang, url);
    }

    /**
     * 是否启用用户模块
     */
    private boolean isEnableUserModule = false;

    public boolean isEnableUserModule() {
        return isEnableUserModule;
    }

    public void setEnableUserModule(boolean enableUserModule) {
        isEnableUserModule = enableUserModule;
    }

    /**
     * ui模式
     */
    private int uiMode = 0;

    public int getUiMode() {
        return uiMode;
    }

    public void setUiMode(int uiMode) {
        this.uiMode = uiMode;
    }

    /**
     * 是否强制登录
     */
    private boolean isForceLogin = true;

    public boolean isForceLogin() {
        return isForceLogin;
    }

    public void setForceLogin(boolean forceLogin) {
        isForceLogin = forceLogin;
    }

    /**
     * 是否展示隐私协议和服务协议弹窗
     */
    private boolean isShowPolicyAndAgreement = false;

    public boolean isShowPolicyAndAgreement() {
        return isShowPolicyAndAgreement;
    }

    public void setShowPolicyAndAgreement(boolean showPolicyAndAgreement) {
        isShowPolicyAndAgreement = showPolicyAndAgreement;
    }

    /**
     * 是否强制使用耳机
     */
    private boolean isForceUseEarphone = true;

    public boolean isForceUseEarphone() {
        return isForceUseEarphone;
    }

    public void setForceUseEarphone(boolean forceUseEarphone) {
        isForceUseEarphone = forceUseEarphone;
    }


    /**
     * 是否启用蓝牙SCO录音
     */
    public boolean isEnableBluetoothScoRecording() {
        // Derived, not stored: true only while recordingStrategy equals RECORDING_STRATEGY_SCO, so
        // changing the strategy is the only way to toggle it.
        return recordingStrategy == Constant.RECORDING_STRATEGY_SCO;
    }

    /**
     * 录音策略
     */
    private int recordingStrategy = Constant.RECORDING_STRATEGY_DEFAULT;

    public int getRecordingStrategy() {
        return recordingStrategy;
    }

    public void setRecordingStrategy(int recordingStrategy) {
        this.recordingStrategy = recordingStrategy;
    }

    /**
     * 定位数据
     */
    private SimpleLocation simpleLocation = new SimpleLocation();

    public SimpleLocation getSimpleLocation() {
        return simpleLocation;
    }

    /**
     * Accepts null without a check, after which getSimpleLocation returns null instead of the
     * empty instance created at start.
     */
    public void setSimpleLocation(SimpleLocation simpleLocation) {
        this.simpleLocation = simpleLocation;
    }

    /**
     * 语种偏好
     */
    private Locale locale;

    /**
     * Null until setLocale is called; loadSp does not restore it, even though setLocale saves it
     * through MultiLanguageUtil.
     */
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
        MultiLanguageUtil.saveLanguageSetting(locale);
    }

    /**
     * 是否显示联系我们
     */
    private boolean isShowContactUs = true;
    /**
     * 联系我们邮箱
     */
    private String contactUsEmail = "service@support.example";

    public boolean isShowContactUs() {
        return isShowContactUs;
    }

    public void setShowContactUs(boolean showContactUs) {
        isShowContactUs = showContactUs;
    }

    public String getContactUsEmail() {
        return contactUsEmail;
    }

    /**
     * Null or blank input keeps the current address; otherwise surrounding whitespace is trimmed,
     * so "  x  " is stored as "x".
     */
    public void setContactUsEmail(String contactUsEmail) {
        if (contactUsEmail == null || contactUsEmail.trim().isEmpty()) {
            return;
        }
        this.contactUsEmail = contactUsEmail.trim();
    }

    /**
     * 微信登录，app id 和 app secret
     */
    private String weChatAppId;
    private String weChatAppSecret;

    public String getWeChatAppId() {
        return weChatAppId;
    }

    public void setWeChatAppId(String weChatAppId) {
        this.weChatAppId = weChatAppId;
    }

    public String getWeChatAppSecret() {
        return weChatAppSecret;
    }

    public void setWeChatAppSecret(String weChatAppSecret) {
        this.weChatAppSecret = weChatAppSecret;
    }


    /**
     * 是否自动更新设备信息
     */
    private boolean isAutoUpdateDeviceInfo = false;

    public boolean isAutoUpdateDeviceInfo() {
        return isAutoUpdateDeviceInfo;
    }

    public void setAutoUpdateDeviceInfo(boolean autoUpdateDeviceInfo) {
        isAutoUpdateDeviceInfo = autoUpdateDeviceInfo;
    }

    /**
     * 是否展示 Deep Seek
     */
    private boolean isShowDeepSeek = false;

    public boolean isShowDeepSeek() {
        return isShowDeepSeek;
    }

    public void setShowDeepSeek(boolean showDeepSeek) {
        isShowDeepSeek = showDeepSeek;
    }

    /**
     * 是否启用Mac地址授权
     */
    private boolean isEnableMacToLicense = false;

    public boolean isEnableMacToLicense() {
        return isEnableMacToLicense;
    }

    public void setEnableMacToLicense(boolean enableMacToLicense) {
        isEnableMacToLicense = enableMacToLicense;
    }

    /**
     * 是否展示版本
     */
    private boolean isShowVersion = false;

    public boolean isShowVersion() {
        return isShowVersion;
    }

    public void setShowVersion(boolean showVersion) {
        isShowVersion = showVersion;
    }

    /**
     * 是否展示录音摘要
     */
    private boolean isShowRecordSummary = true;

    public boolean isShowRecordSummary() {
        return isShowRecordSummary;
    }

    public void setShowRecordSummary(boolean showRecordSummary) {
        isShowRecordSummary = showRecordSummary;
    }

    /**
     * Deep Seek 链接
     */
    private String deepSeekLink = "https://ai.service.example/h6/#/?channel=original&userId=%s&time=%s&sign=%s&lang=%s";

    public String getDeepSeekLink() {
        return deepSeekLink;
    }

    public void setDeepSeekLink(String deepSeekLink) {
        this.deepSeekLink = deepSeekLink;
    }


    /**
     * 是否展示自由交流
     */
    private boolean isShowFreeTalk = true;

    public boolean isShowFreeTalk() {
        return isShowFreeTalk;
    }

    public void setShowFreeTalk(boolean showFreeTalk) {
        isShowFreeTalk = showFreeTalk;
    }

    /**
     * 是否启用境外服务
     */
    private boolean isEnableOversea = true;

    public boolean isEnableOversea() {
        return isEnableOversea;
    }

    /**
     * Turning this off makes every later setServerType call return without effect, including the
     * one in loadSp; the flag itself is not persisted.
     */
    public void setEnableOversea(boolean enableOversea) {
        isEnableOversea = enableOversea;
    }

    /**
     * Raw oversea flag, written by setServerType and setOversea; outside the combined mode it is
     * what isOversea returns.
     */
    private boolean isOversea;
    /**
     * In the combined mode the raw flag is ignored and the answer follows the effective Microsoft
     * node, so with msServerNode at auto it depends on whatever node ServiceLocationManager
     * currently reports.
     */
    public boolean isOversea() {
        // iflytek+microsoft mode uses effective microsoft node as source of truth
        if (isIflytekMicrosoftMode) {
            return getEffectiveMsServerNode() != Constant.SERVER_NODE_IFLYTEK_CHINA; // 99 = China, all others overseas
        }
        return this.isOversea;
    }

    /**
     * Has no effect on isOversea() while the combined mode is on, and is overwritten by the next
     * setServerType call that reaches a license branch.
     */
    public void setOversea(boolean oversea) {
        this.isOversea = oversea;
    }

    /**
     * 服务器类型
     */
    private int serverType;

    public int getServerType() {
        return serverType;
    }

    /**
     * Applies the license to the requested type. Without auth the raw value is stored and
     * isOversea and AiService are left alone. A China license turns any request into
     * SERVER_TYPE_CHINA with isOversea false, an oversea license into SERVER_TYPE_SG with
     * isOversea true, and an all-regions license keeps the request and sets isOversea from it.
     * Synchronized on the instance, so two calls cannot interleave their field writes; other
     * methods read these fields without that lock.
     */
    public synchronized void setServerType(int serverType) {
        if (!isEnableOversea) {
            // 如果不允许境外连接，直接返回
            return;
        }
        if (!AuthManager.getInstance().isAuth()) {
            this.serverType = serverType;
            SpUtil.getInstance().putInt("server_type", this.serverType);
            return;
        }
        // A license type outside the three handled ones leaves serverType and isOversea as they
        // were, yet still falls through to the write and updateAiConfig below.
        int licenseType = AuthManager.getInstance().getLicenseType();
        if (licenseType == Constant.LICENSE_TYPE_CHINA) {
            isOversea = false;
            this.serverType = Constant.SERVER_TYPE_CHINA;
        } else if (licenseType == Constant.LICENSE_TYPE_OVERSEA) {
            isOversea = true;
            this.serverType = Constant.SERVER_TYPE_SG;
        } else if (licenseType == Constant.LICENSE_TYPE_ALL) {
            // The requested value is kept as is; a type not matched by the branches below is still
            // stored while isOversea keeps its previous value.
            this.serverType = serverType;
            // Under auto the flag copies ServiceLocationManager's current answer and is not
            // refreshed when that answer later changes; calling setServerType again re-reads it.
            if (serverType == Constant.SERVER_TYPE_AUTO) {
                // 跟随模式下，需要初始化后，才能得到的服务器位置
                isOversea = ServiceLocationManager.getInstance().getIflyServerType() != Constant.SERVER_TYPE_CHINA;
            } else if (serverType == Constant.SERVER_TYPE_CHINA) {
                isOversea = false;
            } else if (serverType == Constant.SERVER_TYPE_SG
                    || serverType == Constant.SERVER_TYPE_MEXICO
                    || serverType == Constant.SERVER_TYPE_IRELAND
                    || serverType == Constant.SERVER_TYPE_BRAZIL
                    || serverType == Constant.SERVER_TYPE_RIYADH) {
                isOversea = true;
            }
        }
        // Persists the license-adjusted type, not necessarily the requested one, and only then
        // calls updateAiConfig, so that call runs after both fields are settled.
        SpUtil.getInstance().putInt("server_type", this.serverType);
        AiService.getInstance().updateAiConfig();
    }

    /**
     * Resolves auto into a concrete type. In the combined mode with the effective node on China it
     * returns SERVER_TYPE_CHINA first. Otherwise auto maps to SERVER_TYPE_CHINA when the stored
     * oversea flag is false and to getIflyServerType() when it is true; an explicit type such as
     * SERVER_TYPE_SG is returned unchanged.
     */
    public int getAdjustServerType() {
        if (isIflytekMicrosoftMode && getEffectiveMsServerNode() == Constant.SERVER_NODE_IFLYTEK_CHINA) {
            return Constant.SERVER_TYPE_CHINA;
        }
        if (serverType == Constant.SERVER_TYPE_AUTO) {
            if (!isOversea) {
                return Constant.SERVER_TYPE_CHINA;
            } else {
                return ServiceLocationManager.getInstance().getIflyServerType();
            }
        } else {
            return serverType;
        }
    }

    /**
     * Derives platform switches from AuthManager. Microsoft-only support turns off both real-time
     * transcription flags. When isAiPlatformSupportIfly is true, setServerType is rerun on the
     * current type so the license rules are applied again; Microsoft support alone only sets
     * useMicrosoftTranslation. With no platform supported only the transcription flags change.
     */
    public void refreshAiPlatform() {
        boolean supportIfly = AuthManager.getInstance().isAiPlatformSupportIfly();
        boolean supportMs = AuthManager.getInstance().isAiPlatformSupportMs();
        boolean isMsOnly = AuthManager.getInstance().isAiPlatformSupportMsOnly();

        setEnableCardRecordRealTimeTranscription(!isMsOnly);
        setEnableCallRecordRealTimeTranscription(!isMsOnly);

        if (supportIfly && supportMs) {
            useMicrosoftTranslation = true;
            setServerType(getServerType());
        } else if (supportIfly) {
            useMicrosoftTranslation = false;
            setServerType(getServerType());
        } else if (supportMs) {
            useMicrosoftTranslation = true;
        }
    }

    /**
     * 是否启用语音助手
     */
    private boolean isEnableVoiceAssistant = true;

    public boolean isEnableVoiceAssistant() {
        return isEnableVoiceAssistant;
    }

    /**
     * Sets wake-up to the same value directly, bypassing the isVoiceAssistantShow gate and without
     * persisting, so isVoiceWakeUp can be true while the assistant is hidden until loadSp or
     * another setter recomputes it.
     */
    public void setEnableVoiceAssistant(boolean enable) {
        isEnableVoiceAssistant = enable;
        isVoiceWakeUp = enable;
    }

    /**
     * 是否展示语音助手
     */
    private boolean isVoiceAssistantShow = true;

    public boolean isVoiceAssistantShow() {
        return isVoiceAssistantShow;
    }

    /**
     * Hiding also clears and persists wake-up. Showing restores the stored wake-up choice,
     * defaulting to MultiLanguageUtil.isChinese() when none was ever saved, so a first-time show
     * turns wake-up on only when that call returns true.
     */
    public void setVoiceAssistantShow(boolean enabled) {
        isVoiceAssistantShow = enabled;
        SpUtil.getInstance().putBoolean("voice_assistant_show", isVoiceAssistantShow);
        if (!enabled) {
            isVoiceWakeUp = false;
            SpUtil.getInstance().putBoolean("voice_wake_up", isVoiceWakeUp);
        } else {
            isVoiceWakeUp = SpUtil.getInstance().getBoolean("voice_wake_up", MultiLanguageUtil.isChinese());
        }
    }

    /**
     * 授权码限制信息
     */
    private List<AuthCodeLimit> authCodeLimitList = new ArrayList<>();

    /**
     * Returns the held list itself, so changes made through it act on the stored settings.
     */
    public List<AuthCodeLimit> getAuthCodeLimitList() {
        return authCodeLimitList;
    }

    /**
     * Null is ignored so the getter never returns null; otherwise the caller's list object is kept
     * as is rather than copied.
     */
    public void setAuthCodeLimitList(List<AuthCodeLimit> authCodeLimitList) {
        if (authCodeLimitList == null) {
            return;
        }
        this.authCodeLimitList = authCodeLimitList;
    }

    /**
     * 是否展示语种选择
     */
    private boolean isShowLanguageSelect = false;

    public boolean isShowLanguageSelect() {
        return isShowLanguageSelect;
    }

    public void setShowLanguageSelect(boolean showLanguageSelect) {
        isShowLanguageSelect = showLanguageSelect;
    }

    /**
     * 是否展示重新扫码
     */
    private boolean isShowReScan = false;

    public void setEnableShowReScan(boolean isShowReScan) {
        this.isShowReScan = isShowReScan;

    }

    public boolean isShowReScan() {
        return isShowReScan;
    }

    /**
     * 是否启用通话翻译
     */
    private boolean isEnableCallTranslation = false;

    public boolean isEnableCallTranslation() {
        return isEnableCallTranslation;
    }

    public void setEnableCallTranslation(boolean enableCallTranslation) {
        isEnableCallTranslation = enableCallTranslation;
    }


    /**
     * 设备类型
     */
    private int deviceType = Constant.DEVICE_TYPE_EARPHONE;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * 是否展示反馈
     */
    private boolean isShowFeedback = true;

    public boolean isShowFeedback() {
        return isShowFeedback;
    }

    public void setShowFeedback(boolean showFeedback) {
        isShowFeedback = showFeedback;
    }


    /**
     * 主题设置
     */
    private int themeMode = Constant.THEME_MODE_FOLLOW_SYSTEM;

    public int getThemeMode() {
        return themeMode;
    }

    /**
     * Persisted under theme_mode and read back by loadSp; no range check is applied.
     */
    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
        SpUtil.getInstance().putInt("theme_mode", themeMode);
    }

    public boolean isShowThemeSelect() {
        return isShowThemeSelect;
    }

    public void setShowThemeSelect(boolean showThemeSelect) {
        isShowThemeSelect = showThemeSelect;
    }

    private boolean isShowThemeSelect = false;

    /**
     * 是否展示通话记录
     */
    private boolean isShowCallChat = true;

    public boolean isShowCallChat() {
        return isShowCallChat;
    }

    public void setShowCallChat(boolean showCallChat) {
        isShowCallChat = showCallChat;
    }

    /**
     * 是否展示中国移动智能AI
     */
    private boolean isShowChinaMobileAi = false;

    public boolean isShowChinaMobileAi() {
        return isShowChinaMobileAi;
    }

    public void setShowChinaMobileAi(boolean showChinaMobileAi) {
        isShowChinaMobileAi = showChinaMobileAi;
    }

    /**
     * 参数设置
     */
    // 是否使用微软翻译
    private boolean useMicrosoftTranslation = false;
    // 卡片录音是否启用实时转写
    private boolean enableCardRecordRealTimeTranscription = true;
    // 通话录音是否启用实时转写
    private boolean enableCallRecordRealTimeTranscription = true;
    // 通话录音中非本地用户声道增益，默认原始音量，最大四倍增强
    private float callRecordOtherChannelGain = 1.0f;
    // 是否使用讯飞接口
    private boolean useIflyApi = true;

    // iflytek + microsoft mode
    private boolean isIflytekMicrosoftMode = false;

    // 是否已从 SP 加载完成，防止 serverNode 还是默认值 0 时 setter 就触发 updateAiConfig()
    private boolean isSettingsLoaded = false;

    // 是否使用微软翻译

    public boolean isUseMsTranslation() {
        // In the combined mode the stored useMicrosoftTranslation flag is ignored, so
        // setUseMicrosoftTranslation and refreshAiPlatform have no visible effect here until the
        // mode is turned off.
        if (isIflytekMicrosoftMode) {
            return getEffectiveMsServerNode() != Constant.SERVER_NODE_IFLYTEK_CHINA; // 99 = China
        }
        return useMicrosoftTranslation;
    }

    public void setUseMicrosoftTranslation(boolean useMicrosoftTranslation) {
        this.useMicrosoftTranslation = useMicrosoftTranslation;
    }

    public boolean isEnableCardRecordRealTimeTranscription() {
        return enableCardRecordRealTimeTranscription;
    }

    public void setEnableCardRecordRealTimeTranscription(boolean enableCardRecordRealTimeTranscription) {
        this.enableCardRecordRealTimeTranscription = enableCardRecordRealTimeTranscription;
    }

    public boolean isEnableCallRecordRealTimeTranscription() {
        return enableCallRecordRealTimeTranscription;
    }

    public void setEnableCallRecordRealTimeTranscription(boolean enableCallRecordRealTimeTranscription) {
        this.enableCallRecordRealTimeTranscription = enableCallRecordRealTimeTranscription;
    }

    public float getCallRecordOtherChannelGain() {
        return callRecordOtherChannelGain;
    }

    public void setCallRecordOtherChannelGain(float callRecordOtherChannelGain) {
        // Non-finite input resets to unity gain; finite input is clamped to 1.0 to 4.0, so 0.5
        // becomes 1.0, 2.5 stays 2.5 and 6.0 becomes 4.0.
        if (Float.isNaN(callRecordOtherChannelGain) || Float.isInfinite(callRecordOtherChannelGain)) {
            this.callRecordOtherChannelGain = 1.0f;
            return;
        }
        this.callRecordOtherChannelGain = Math.max(1.0f, Math.min(4.0f, callRecordOtherChannelGain));
    }

    public boolean isUseIflyApi() {
        // The combined mode overrides the flag: with it on this reports false even after
        // setUseIflyApi(true), and the stored flag shows again once the mode is switched off.
        return useIflyApi && !isIflytekMicrosoftMode;
    }

    public void setUseIflyApi(boolean useIflyApi) {
        this.useIflyApi = useIflyApi;
    }

    public boolean isIflytekMicrosoftMode() {
        return isIflytekMicrosoftMode;
    }

    /**
     * Normalizes the current node against the new mode, since the two modes accept different node
     * sets: switching the mode off with the node on the China node, which lies outside 0 to 7,
     * turns it into auto. Before loadSp the change stays in memory and no reconfigure happens;
     * afterwards the corrected node is persisted and updateAiConfig runs even when the mode value
     * did not change.
     */
    public void setIflytekMicrosoftMode(boolean mode) {
        this.isIflytekMicrosoftMode = mode;
        int normalizedNode = normalizeMsServerNodeForMode(msServerNode);
        if (normalizedNode != msServerNode) {
            msServerNode = normalizedNode;
            if (isSettingsLoaded) {
                SpUtil.getInstance().putInt("server_node_microsoft", msServerNode);
            }
        }
        if (isSettingsLoaded) {
            AiService.getInstance().updateAiConfig();
        }
    }

    /**
     * 是否展示探索
     */
    private boolean isShowDiscover = false;

    public boolean isShowDiscover() {
        return isShowDiscover;
    }

    public void setShowDiscover(boolean showDiscover) {
        isShowDiscover = showDiscover;
    }

    /**
     * 是否展示关于
     */
    private boolean isShowAbout = false;

    public boolean isShowAbout() {
        return isShowAbout;
    }

    public void setShowAbout(boolean showAbout) {
        isShowAbout = showAbout;
    }

    /**
     * 微软服务节点
     */
    private int msServerNode;

    public int getMsServerNode() {
        return msServerNode;
    }

    /**
     * Resolves auto to the node ServiceLocationManager reports; any other stored value is returned
     * as set. isOversea, isUseMsTranslation and getAdjustServerType rely on it in the combined
     * mode.
     */
    public int getEffectiveMsServerNode() {
        return msServerNode == Constant.SERVER_NODE_MS_AUTO ? ServiceLocationManager.getInstance().getMicrosoftServerNode() : msServerNode;
    }

    /**
     * Stores and persists the node without normalizing it, so a value outside the mode's valid set
     * stays until the next normalization in loadSp or setIflytekMicrosoftMode; updateAiConfig runs
     * only in the combined mode.
     */
    public void setMsServerNode(int msServerNode) {
        this.msServerNode = msServerNode;
        SpUtil.getInstance().putInt("server_node_microsoft", msServerNode);
        if (isIflytekMicrosoftMode) {
            AiService.getInstance().updateAiConfig();
        }
    }

    // Mode-dependent valid ranges:
    // Iflytek+Microsoft mode: 0=auto, 99=China, or an AzureRegion node value
    // Other modes: 0-7
    // Anything else falls back to 0 (auto)
    private int normalizeMsServerNodeForMode(int node) {
        // Example: in the combined mode auto, the China node or any AzureRegion node value passes
        // through; in other modes 5 passes while 8 or -1 become SERVER_NODE_MS_AUTO.
        if (isIflytekMicrosoftMode) {
            if (node == Constant.SERVER_NODE_MS_AUTO || node == Constant.SERVER_NODE_IFLYTEK_CHINA || AzureRegion.fromNodeValue(node) != null) {
                return node;
            }
        } else {
            if (node >= 0 && node <= 7) {
                return node;
            }
        }
        return Constant.SERVER_NODE_MS_AUTO;
    }


    /**
     * 是否开启港恩翻译
     */
    private boolean isSupportHongEn = false;

    public boolean isSupportHongEn() {
        return isSupportHongEn;
    }

    public void setSupportHongEn(boolean isSupportHongEn) {
        this.isSupportHongEn = isSupportHongEn;
    }

    /**
     * 是否展示视频翻译
     */
    private boolean isShowVideoTranslation = false;

    public boolean isShowVideoTranslation() {
        return isShowVideoTranslation;
    }

    public void setShowVideoTranslation(boolean showVideoTranslation) {
        this.isShowVideoTranslation = showVideoTranslation;
    }

    /**
     * 无回显模式
     */
    private boolean isNoEchoMode = false;

    public boolean isNoEchoMode() {
        return isNoEchoMode;
    }

    public void setNoEchoMode(boolean noEchoMode) {
        // Plain in-memory flag: it is not written to SpUtil, so each new process starts from
        // false.
        this.isNoEchoMode = noEchoMode;
    }

}
