/*
 * Runs the app's settings screen: it reads stored preferences from SettingsManager and license
 * state from AuthManager to fill labels and show or hide rows, then writes the user's choices
 * back. One PickerDialogFragment is reused for the speech speed, language, theme, server type and
 * Microsoft node lists, and each picked entry is mapped back to a stored constant; language and
 * theme picks then recreate activities through ActivityManager. Licensing runs through getPer for
 * permissions and isConditionNotReady for network and earphone checks, then either
 * AuthManager.checkLicenseAndAuth or a QR scan launched by authActivityLauncher, a device
 * confirmation, a switch or code auth, and an SDK re-init. The authType field is set before each
 * flow starts and decides the wording of the result dialogs. Server and node changes clear
 * LanguageHelper's cache and may re-run SDKInitManager.initSDK, restarting the free-talk service
 * if it is live.
 */
package com.selviro.ai.ui;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatDelegate;

import com.king.camera.scan.CameraScan;
import com.permissionx.guolindev.PermissionX;
import com.selviro.ai.AiService;
import com.selviro.ai.R;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.constant.AzureRegion;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.DeviceInfo;
import com.selviro.ai.databinding.AiActivitySettingsBinding;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.manager.ActivityManager;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.ChinaMobileAiManager;
import com.selviro.ai.manager.DeviceManager;
import com.selviro.ai.manager.KeyManager;
import com.selviro.ai.manager.SDKInitManager;
import com.selviro.ai.manager.ServiceLocationManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.PermissionHintDialogFragment;
import com.selviro.ai.ui.dialog.PickerDialogFragment;
import com.selviro.ai.util.ActivityUtil;
import com.selviro.ai.util.AppUtil;
import com.selviro.ai.util.BluetoothUtil;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.NetworkUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;
import com.selviro.ai.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds on BaseActivity with the generated view binding; binding, TAG and isVisible come from the
 * base class and are only read here, never assigned.
 */
public class SettingsActivity extends BaseActivity<AiActivitySettingsBinding> {

    /**
     * One picker serves every list choice on this screen. Each show method returns early while it
     * is added, so a second tap while a picker is open cannot swap its data, default position or
     * selection listener under the user.
     */
    private final PickerDialogFragment pickerDialogFragment = new PickerDialogFragment();
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    /**
     * Shared by the network, auth code, switch license, server warning, success and failure
     * messages. Each of those returns early while it is added, so a later message is dropped
     * rather than queued, and any setting such as icon, cancelable or confirm text that a method
     * does not set keeps the value from the previous use.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    /**
     * Kept apart from msgDialogFragment, so a permission prompt is neither blocked by nor
     * overwrites a message that is already showing.
     */
    private final MsgDialogFragment perMsgDialogFragment = new MsgDialogFragment();
    /**
     * Shown while the system permission request is pending and dismissed from that request's
     * callback.
     */
    private final PermissionHintDialogFragment perHintDialogFragment = new PermissionHintDialogFragment();
    /**
     * Separate instance for the device confirmation, so it can open from the scan result whatever
     * state msgDialogFragment is in.
     */
    private final MsgDialogFragment authConfirmDialogFragment = new MsgDialogFragment();

    /**
     * Filled in initData from string resources. The selection handlers match the picked text
     * against the same resources, so labels within one list must stay distinct. The order of
     * language and themeList must match the positions that showLanguageDialog and showThemeDialog
     * compute.
     */
    private List<String> voiceSpeedList, serverTypeList, msServerNodeList, language, themeList;
    /**
     * Parallel to msServerNodeList: the stored node value for the entry at index i sits at index i
     * here, and initMsServerNodeList always rebuilds both lists together.
     */
    private List<Integer> msServerNodeValueList;
    private static final int AUTH_TYPE_START = 0;
    private static final int AUTH_TYPE_SWITCH = 1;
    /**
     * Starts as SWITCH. It becomes START when the start-auth row runs its flow and SWITCH when the
     * switch license warning is confirmed. The scan result handler, getCodeStr's default case and
     * showAuthSuccessDialog read it to choose between unbind and auth wording.
     */
    private int authType = AUTH_TYPE_SWITCH;

    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * the Activity Result API requires. The contract passes the caller's intent through unchanged
     * and reduces the result to the scanned text.
     */
    private final ActivityResultLauncher<Intent> authActivityLauncher = registerForActivityResult(new ActivityResultContract<Intent, String>() {
        @Override
        public Intent createIntent(Context context, Intent intent) {
            return intent;
        }

        @Override
        public String parseResult(int resultCode, Intent intent) {
            // Only RESULT_OK with data yields the CameraScan.SCAN_RESULT extra. A cancelled or
            // backed-out scan gives null, which the callback below treats as a failure.
            if (resultCode == RESULT_OK && intent != null) {
                return intent.getStringExtra(CameraScan.SCAN_RESULT);
            } else {
                return null;
            }
        }
    }, text -> {
        // A null or empty result makes no AuthManager call; it only shows the failure text for the
        // current authType, for example the unbind-failed text after a switch license scan.
        if (StringUtil.isNullOrEmpty(text)) {
            if (authType == AUTH_TYPE_SWITCH) {
                showAuthFailDialog(getString(R.string.ysai_unbind_failed));
            } else {
                showAuthFailDialog(getString(R.string.ysai_auth_fail));
            }
            return;
        }

        // The user confirms which device the license binds to before anything is sent. Cancel does
        // nothing, so the loading dialog is never shown for that path.
        showAuthDeviceConfirmDialog(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                showLoadingDialog();
                // In the switch flow the scanned text first goes to startSwitchLicense. In the
                // start flow it goes straight to startCodeAuth.
                if (authType == AUTH_TYPE_SWITCH) {
                    AuthManager.getInstance().startSwitchLicense(text, new AuthManager.IAuthCallback() {
                        @Override
                        public void onPass() {
                            // 授权成功
                            // For the oversea version, show the server type setting only for a full license outside iFLYTEK Microsoft mode
                            if (SettingsManager.getInstance().isEnableOversea()) {
                                boolean show = AuthManager.getInstance().getLicenseType() == Constant.LICENSE_TYPE_ALL && !SettingsManager.getInstance().isIflytekMicrosoftMode();
                                binding.llServerType.setVisibility(show ? VISIBLE : GONE);
                            }
                            // The loading dialog stays up through SDK re-initialisation and is
                            // hidden only in initSDK's callback, just before the success message.
                            SDKInitManager.getInstance().initSDK(() -> {
                                hideLoadingDialog();
                                showAuthSuccessDialog();
                            });
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            // When the switch attempt fails with code 3122, the same scanned text
                            // is handed to startCodeAuth and the loading dialog stays up for that
                            // second call. Any other code hides loading and shows the mapped
                            // failure text.
                            if (code == 3122) {
                                // 直接进入扫码认证
                                startCodeAuth(text);
                            } else {
                                hideLoadingDialog();
                                showAuthFailDialog(code, msg);
                            }
                        }
                    });
                } else {
                    startCodeAuth(text);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    });

    /**
     * Sends the scanned text to AuthManager.startCodeAuth. It expects the loading dialog to be
     * showing already and hides it in both outcomes; on success this happens only after initSDK
     * completes. Used by the start flow and as the fallback for switch code 3122.
     */
    private void startCodeAuth(String text) {
        AuthManager.getInstance().startCodeAuth(text, new AuthManager.IAuthCallback() {
            @Override
            public void onPass() {
                // 授权成功时，若为海外版本，则根据授权类型判断是否显示服务器节点选择
                if (SettingsManager.getInstance().isEnableOversea()) {
                    boolean show = AuthManager.getInstance().getLicenseType() == Constant.LICENSE_TYPE_ALL && !SettingsManager.getInstance().isIflytekMicrosoftMode();
                    binding.llServerType.setVisibility(show ? VISIBLE : GONE);
                }
                // Once authorized, the start-auth row is hidden, matching initView, which offers
                // it only while isAuth is false.
                binding.llStartAuth.setVisibility(GONE);
                SDKInitManager.getInstance().initSDK(() -> {
                    hideLoadingDialog();
                    showAuthSuccessDialog();
                });
            }

            @Override
            public void onFail(int code, String msg) {
                hideLoadingDialog();
                showAuthFailDialog(code, msg);
            }
        });
    }

    @Override
    protected AiActivitySettingsBinding getViewBinding() {
        // Inflates the layout for this activity; BaseActivity is the holder of the returned
        // binding.
        return AiActivitySettingsBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // An external launch sets this extra to hide the promotional and assistant rows at the end
        // of this method; without the extra it defaults to false.
        boolean isExternalInvocation = intent.getBooleanExtra("is_external_invocation", false);
        int ttsSpeed = SettingsManager.getInstance().getTtsSpeed();
        // Stored speed constants map to the three labels. An unrecognised value is labelled Normal
        // here, while showVoiceSpeedDialog preselects position 0 for it.
        if (ttsSpeed == Constant.TTS_VOICE_SPEED_DEFAULT) {
            binding.tvTtsSpeed.setText(getString(R.string.ysai_normal));
        } else if (ttsSpeed == Constant.TTS_VOICE_SPEED_SLOW) {
            binding.tvTtsSpeed.setText(getString(R.string.ysai_slow));
        } else if (ttsSpeed == Constant.TTS_VOICE_SPEED_FAST) {
            binding.tvTtsSpeed.setText(getString(R.string.ysai_fast));
        } else {
            // Default normal
            binding.tvTtsSpeed.setText(getString(R.string.ysai_normal));
        }


        // Shows the stored or last-known server label at once; refreshServiceLocationLabels below
        // updates it again when the location refresh finishes.
        updateServerTypeText();
        boolean isIflytekMicrosoftMode = SettingsManager.getInstance().isIflytekMicrosoftMode();
        // Microsoft server node selection is only shown when Microsoft services are in use.
        binding.llMsServerNode.setVisibility((isIflytekMicrosoftMode || SettingsManager.getInstance().isUseMsTranslation()) ? VISIBLE : GONE);
        updateMsServerNodeText();

        // 自动播报开关
        binding.swAutomaticBroadcast.setChecked(SettingsManager.getInstance().isAutoBroadcast());

        boolean isOpenVoiceAss = SettingsManager.getInstance().isVoiceAssistantShow();
        // setChecked from code does not set isPressed, so the switch listeners ignore it and the
        // initial state is never written back to settings. The stored assistant flag also gates
        // the wake-up row below.
        binding.swVoiceAssistant.setChecked(isOpenVoiceAss);

        binding.swVoiceWakeUp.setChecked(SettingsManager.getInstance().isVoiceWakeUp());

        // A Chinese UI uses getWakeUpKeyWord and any other UI uses getWakeUpKeyWordLocal; the
        // chosen word fills the wake-up tip format.
        String keyWord = MultiLanguageUtil.isChinese(this) ? SettingsManager.getInstance().getWakeUpKeyWord() : SettingsManager.getInstance().getWakeUpKeyWordLocal();
        binding.tvWakeUpTip.setText(getString(R.string.ysai_voice_wake_up_tip, keyWord));

        // 隐私政策/用户协议
        boolean showPolicyAndAgreement = SettingsManager.getInstance().isShowPolicyAndAgreement() && !SettingsManager.getInstance().isShowAbout();
        // Privacy policy and user agreement show only when enabled and About is hidden. For
        // example, isShowAbout true hides both rows even if the policy flag is true.
        binding.llPrivacyPolicy.setVisibility(showPolicyAndAgreement ? VISIBLE : GONE);
        binding.llUserAgreement.setVisibility(showPolicyAndAgreement ? VISIBLE : GONE);
        // 关于
        binding.llAbout.setVisibility(SettingsManager.getInstance().isShowAbout() ? VISIBLE : GONE);
        // 联系我们
        binding.llContactUs.setVisibility(SettingsManager.getInstance().isShowContactUs() ? VISIBLE : GONE);
        // The tip text is filled even when the contact row is hidden; sendContactUsEmail reads the
        // same address.
        binding.tvContactUsTip.setText(getString(R.string.ysai_contact_us_tip, SettingsManager.getInstance().getContactUsEmail()));
        // 反馈中心
        binding.llFeedback.setVisibility(SettingsManager.getInstance().isShowFeedback() ? VISIBLE : GONE);
        // 版本
        binding.llVersion.setVisibility(SettingsManager.getInstance().isShowVersion() ? VISIBLE : GONE);

        // 是否开启智能语音
        boolean isEnableVoiceAssistant = SettingsManager.getInstance().isEnableVoiceAssistant();
        // Assistant rows need UI mode 0; any other mode hides them whatever the enable flag says.
        boolean showVoiceAssistant = SettingsManager.getInstance().getUiMode() == 0;
        boolean isAiPlatformSupportMsOnly = AuthManager.getInstance().isAiPlatformSupportMsOnly();

        binding.llVoiceAssistant.setVisibility(showVoiceAssistant && isEnableVoiceAssistant ? VISIBLE : GONE);
        // The wake-up row needs all four: UI mode 0, the assistant enabled, the assistant switch
        // on and a platform that is not Microsoft-only. With the assistant switch off, the row
        // stays hidden.
        binding.llVoiceWakeup.setVisibility(showVoiceAssistant && isEnableVoiceAssistant && isOpenVoiceAss && !isAiPlatformSupportMsOnly ? VISIBLE : GONE);
        // 切换授权
        int authType = AuthManager.getInstance().getAuthType();
        boolean isShowRescan = SettingsManager.getInstance().isShowReScan();
        // Example: showReScan true with auth type 4 shows the switch row; type 2 hides it whatever
        // showReScan says.
        boolean showSwitchLicense = isShowRescan && (authType == 0 ||
                authType == 4 ||
                authType == 1
        );
        binding.llSwitchLicense.setVisibility(showSwitchLicense ? VISIBLE : GONE);

        // 开启授权
        boolean showStartAuth = !AuthManager.getInstance().isAuth() && (authType == 0 ||
                authType == 4 ||
                authType == 1
        );
        // Start-auth is offered only while the device is not yet authorized, for the same three
        // auth types as switching.
        binding.llStartAuth.setVisibility(showStartAuth ? VISIBLE : GONE);
        // The server type setting is shown only for the oversea version with a full license that is authorized,
        // when neither Microsoft translation nor iFLYTEK Microsoft mode is in use.
        boolean showServiceNodeSetting = SettingsManager.getInstance().isEnableOversea()
                && AuthManager.getInstance().isAuth()
                && AuthManager.getInstance().getLicenseType() == Constant.LICENSE_TYPE_ALL
                && !SettingsManager.getInstance().isUseMsTranslation()
                && !isIflytekMicrosoftMode;
        binding.llServerType.setVisibility(showServiceNodeSetting ? VISIBLE : GONE);
        // 语言选择
        binding.llLanguageSelect.setVisibility(SettingsManager.getInstance().isShowLanguageSelect() ? VISIBLE : GONE);
        // 主题选择
        binding.llThemeSelect.setVisibility(SettingsManager.getInstance().isShowThemeSelect() ? VISIBLE : GONE);

        // Fills the version label; the version row's visibility was already decided above.
        updateVersionUI();

        initLanguageView();
        initThemeView();
        // Asynchronous; the labels set by the updates above stay until the refresh calls back.
        refreshServiceLocationLabels();

        // Hide these entries when the screen is opened externally.
        if (isExternalInvocation) {
            // Runs after every other visibility decision so that it overrides them. Rows not
            // listed here, such as speed, server type, node, language, theme and the license rows,
            // keep their computed state.
            binding.llPrivacyPolicy.setVisibility(GONE);
            binding.llUserAgreement.setVisibility(GONE);
            binding.llVoiceAssistant.setVisibility(GONE);
            binding.llVoiceWakeup.setVisibility(GONE);
            binding.llContactUs.setVisibility(GONE);
            binding.llAbout.setVisibility(GONE);
            binding.llFeedback.setVisibility(GONE);
            binding.llVersion.setVisibility(GONE);
        }
    }

    /**
     * Asks ServiceLocationManager to refresh and then redraws both server labels; the result value
     * itself is not read. The callback is moved to the UI thread and dropped if the activity is
     * finishing or destroyed, because the binding views would belong to a dead screen.
     */
    private void refreshServiceLocationLabels() {
        ServiceLocationManager.getInstance().refresh(result -> runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            updateServerTypeText();
            updateMsServerNodeText();
        }));
    }

    /**
     * In auto mode the label wraps the adjusted server type in the auto-with-node format. For
     * example, stored auto with adjusted SERVER_TYPE_IRELAND shows the Europe name inside that
     * format. Any fixed type shows its own name.
     */
    private void updateServerTypeText() {
        int serverType = SettingsManager.getInstance().getServerType();
        if (serverType == Constant.SERVER_TYPE_AUTO) {
            int adjustServerType = SettingsManager.getInstance().getAdjustServerType();
            binding.tvServerType.setText(getString(R.string.ysai_auto_with_node, getString(getServerTypeTextRes(adjustServerType))));
        } else {
            binding.tvServerType.setText(getServerTypeTextRes(serverType));
        }
    }

    /**
     * Maps a server type constant to its name resource; any value not matched below, auto
     * included, falls through to the East Asia name.
     */
    private int getServerTypeTextRes(int serverType) {
        if (serverType == Constant.SERVER_TYPE_CHINA) {
            return R.string.ysai_server_type_china;
        } else if (serverType == Constant.SERVER_TYPE_MEXICO) {
            return R.string.ysai_server_type_north_america;
        } else if (serverType == Constant.SERVER_TYPE_IRELAND) {
            return R.string.ysai_server_type_europe;
        } else if (serverType == Constant.SERVER_TYPE_BRAZIL) {
            return R.string.ysai_server_type_south_america;
        } else if (serverType == Constant.SERVER_TYPE_RIYADH) {
            return R.string.ysai_server_type_middle_east;
        }
        return R.string.ysai_server_type_east_asia;
    }

    /**
     * In Microsoft auto mode the label shows the node that ServiceLocationManager resolved. In
     * iFlytek Microsoft mode, any resolved node other than iFlytek China is replaced by the node
     * value of Key's configured Azure region. A fixed choice is labelled directly.
     */
    private void updateMsServerNodeText() {
        int msServerNode = SettingsManager.getInstance().getMsServerNode();
        if (msServerNode == Constant.SERVER_NODE_MS_AUTO) {
            int node = ServiceLocationManager.getInstance().getMicrosoftServerNode();
            if (SettingsManager.getInstance().isIflytekMicrosoftMode()
                && node != Constant.SERVER_NODE_IFLYTEK_CHINA) {
                node = Key.getAzureRegionEnum().toNodeValue();
            }
            binding.tvMsServerNode.setText(getString(R.string.ysai_auto_with_node, getMsServerNodeText(node)));
        } else {
            binding.tvMsServerNode.setText(getMsServerNodeText(msServerNode));
        }
    }

    /**
     * Resolves the label in order: iFlytek China, then any AzureRegion that recognises the value,
     * then the fixed Microsoft node constants. Any value left unmatched is labelled East US.
     */
    private String getMsServerNodeText(int msServerNode) {
        if (msServerNode == Constant.SERVER_NODE_IFLYTEK_CHINA) {
            return getString(R.string.ysai_server_type_china);
        }
        // AzureRegion is consulted before the fixed constants, so a value it recognises takes the
        // region's own label even if it also equals one of the constants below.
        AzureRegion region = AzureRegion.fromNodeValue(msServerNode);
        if (region != null) {
            return region.getString(this);
        }
        if (msServerNode == Constant.SERVER_NODE_MS_WEST_EU) {
            return getString(R.string.ysai_ms_server_node_west_eu);
        }
        if (msServerNode == Constant.SERVER_NODE_MS_EAST_ASIA) {
            return getString(R.string.ysai_ms_server_node_east_asia);
        }
        if (msServerNode == Constant.SERVER_NODE_MS_SOUTHEAST_ASIA) {
            return getString(R.string.ysai_ms_server_node_southeast_asia);
        }
        if (msServerNode == Constant.SERVER_NODE_MS_BRAZIL_SOUTH) {
            return getString(R.string.ysai_ms_server_node_brazil_south);
        }
        if (msServerNode == Constant.SERVER_NODE_MS_UK_SOUTH) {
            return getString(R.string.ysai_ms_server_node_uk_south);
        }
        if (msServerNode == Constant.SERVER_NODE_MS_UAE_NORTH) {
            return getString(R.string.ysai_ms_server_node_uae_north);
        }
        return getString(R.string.ysai_ms_server_node_east_us);
    }

    /**
     * Sets the language label from the saved locale. Most languages compare only the language
     * code, but Chinese needs language and country: zh with CN is Simplified, zh with TW is
     * Traditional, and zh with any other country, like any unlisted language, shows the
     * follow-system label.
     */
    private void initLanguageView() {
        Locale locale = MultiLanguageUtil.getLanguageSetting();
        LogUtil.debug("initLanguageView ", locale.getLanguage() + " " + locale.getCountry());
        if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_english);
        } else if (locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) && locale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_chinese_simplified);
        } else if (locale.getLanguage().equals(Locale.TRADITIONAL_CHINESE.getLanguage()) && locale.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_chinese_traditional);
        } else if (locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_french);
        } else if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_german);
        } else if (locale.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_italian);
        } else if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_japanese);
        } else if (locale.getLanguage().equals(Locale.KOREAN.getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_korean);
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("es").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_spanish);
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("ru").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_russian);
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("vi").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_vietnamese);
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("uk").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_ukrainian);
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("th").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_thai);
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("id").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_indonesian);
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("cs").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_czech);
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("ar").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_arabic);
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("pl").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_polish);
        } else if (locale.getLanguage().equals("fa")) {
            // Persian
            binding.tvLanguage.setText(R.string.ysai_language_select_persian);
        } else if (locale.getLanguage().equals("tr")) {
            // Turkish
            binding.tvLanguage.setText(R.string.ysai_language_select_turkish);
        } else if (locale.getLanguage().equals("nl")) {
            // Netherlands / Dutch
            binding.tvLanguage.setText(R.string.ysai_language_select_dutch);
        } else if (locale.getLanguage().equals("bn")) {
            // Bangladesh / Bengali
            binding.tvLanguage.setText(R.string.ysai_language_select_bengali);
        } else if (locale.getLanguage().equals("el")) {
            // Greek
            binding.tvLanguage.setText(R.string.ysai_language_select_greek);
        } else if (locale.getLanguage().equals("hi")) {
            // India / Hindi
            binding.tvLanguage.setText(R.string.ysai_language_select_hindi);
        } else if (locale.getLanguage().equals("ro")) {
            // Romania / Romanian
            binding.tvLanguage.setText(R.string.ysai_language_select_romanian);
        } else if (locale.getLanguage().equals("sv")) {
            // Sweden / Swedish
            binding.tvLanguage.setText(R.string.ysai_language_select_swedish);
        } else if (locale.getLanguage().equals("sw")) {
            // Swahili
            binding.tvLanguage.setText(R.string.ysai_language_select_swahili);
        } else if (locale.getLanguage().equals("ta")) {
            // Tamil
            binding.tvLanguage.setText(R.string.ysai_language_select_tamil);
        } else if (locale.getLanguage().equals("ms")) {
            // Malay
            binding.tvLanguage.setText(R.string.ysai_language_select_malay);
        } else if (locale.getLanguage().equals("ur")) {
            // Urdu
            binding.tvLanguage.setText(R.string.ysai_language_select_urdu);
        } else if (locale.getLanguage().equals("bg")) {
            // Bulgarian
            binding.tvLanguage.setText(R.string.ysai_language_select_bulgarian);
        } else if (locale.getLanguage().equals("km")) {
            // Khmer
            binding.tvLanguage.setText(R.string.ysai_language_select_khmer);
        } else {
            binding.tvLanguage.setText(R.string.ysai_follow_system);
        }
    }

    /**
     * Unknown stored theme values are labelled follow-system, the same fallback that
     * showThemeDialog uses for its position.
     */
    private void initThemeView() {
        switch (SettingsManager.getInstance().getThemeMode()) {
            case Constant.THEME_MODE_FOLLOW_SYSTEM:
                binding.tvTheme.setText(R.string.ysai_theme_mode_follow_system);
                break;
            case Constant.THEME_MODE_LIGHT:
                binding.tvTheme.setText(R.string.ysai_theme_mode_light);
                break;
            case Constant.THEME_MODE_DARK:
                binding.tvTheme.setText(R.string.ysai_theme_mode_dark);
                break;
            default:
                binding.tvTheme.setText(R.string.ysai_theme_mode_follow_system);
                break;
        }
    }

    /**
     * Builds the picker lists in the current locale. voiceSpeedList runs slow, normal, fast to
     * match positions 0 to 2 in showVoiceSpeedDialog. The language list runs follow-system,
     * English, Simplified, Traditional, French, German, Russian, Vietnamese, Japanese, Italian,
     * Spanish and onward to Khmer, the same order as the positions 0 to 31 in showLanguageDialog;
     * themeList matches showThemeDialog's 0 to 2.
     */
    @Override
    protected void initData() {
        voiceSpeedList = List.of(getString(R.string.ysai_slow), getString(R.string.ysai_normal), getString(R.string.ysai_fast));
        // Auto comes first. showServerTypeDialog uses the stored server type directly as the
        // picker position, so each type constant's value must equal its entry's index in this
        // list.
        serverTypeList = List.of(getString(R.string.ysai_auto),
            getString(R.string.ysai_server_type_china),
            getString(R.string.ysai_server_type_east_asia),
            getString(R.string.ysai_server_type_north_america),
            getString(R.string.ysai_server_type_europe),
            getString(R.string.ysai_server_type_south_america),
            getString(R.string.ysai_server_type_middle_east)
        );
        // Builds the node lists once here; showMsServerNodeDialog rebuilds them again on every
        // open.
        initMsServerNodeList();
        if (SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            // In iFlytek Microsoft mode the node list depends on Key's Azure regions, so once
            // KeyManager reports ready the list and label are rebuilt on the UI thread. On failure
            // only a warning is logged and the list built above stays.
            KeyManager.getInstance().checkInit(new KeyManager.IKeyCallback() {
                @Override
                public void onSuccess() {
                    runOnUiThread(() -> {
                        // KeyManager may call back after the screen has closed; the binding views
                        // would then belong to a finishing activity.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // Skipped while the shared picker is open, so msServerNodeValueList is not
                        // replaced while a picker shown from it can still report an index.
                        if (pickerDialogFragment.isAdded()) {
                            return;
                        }
                        initMsServerNodeList();
                        updateMsServerNodeText();
                    });
                }

                @Override
                public void onFail() {
                    LogUtil.warn(TAG, "Unable to refresh Azure server node list");
                }
            });
        }
        // language
        language = List.of(getString(R.string.ysai_follow_system),
                getString(R.string.ysai_language_select_english),
                getString(R.string.ysai_language_select_chinese_simplified),
                getString(R.string.ysai_language_select_chinese_traditional),
                getString(R.string.ysai_language_select_french),
                getString(R.string.ysai_language_select_german),
                getString(R.string.ysai_language_select_russian),
                getString(R.string.ysai_language_select_vietnamese),
                getString(R.string.ysai_language_select_japanese),
                getString(R.string.ysai_language_select_italian),
                getString(R.string.ysai_language_select_spanish),
                getString(R.string.ysai_language_select_ukrainian),
                getString(R.string.ysai_language_select_thai),
                getString(R.string.ysai_language_select_korean),
                getString(R.string.ysai_language_select_indonesian),
                getString(R.string.ysai_language_select_czech),
                getString(R.string.ysai_language_select_arabic),
                getString(R.string.ysai_language_select_polish),
                getString(R.string.ysai_language_select_persian),
                getString(R.string.ysai_language_select_turkish),
                getString(R.string.ysai_language_select_dutch),
                getString(R.string.ysai_language_select_bengali),
                getString(R.string.ysai_language_select_greek),
                getString(R.string.ysai_language_select_hindi),
                getString(R.string.ysai_language_select_romanian),
                getString(R.string.ysai_language_select_swedish),
                getString(R.string.ysai_language_select_swahili),
                getString(R.string.ysai_language_select_tamil),
                getString(R.string.ysai_language_select_malay),
                getString(R.string.ysai_language_select_urdu),
                getString(R.string.ysai_language_select_bulgarian),
                getString(R.string.ysai_language_select_khmer));

        // theme
        themeList = List.of(getString(R.string.ysai_theme_mode_follow_system),
                getString(R.string.ysai_theme_mode_light),
                getString(R.string.ysai_theme_mode_dark));
    }

    /**
     * Creates new lists on every call instead of clearing the old ones. Auto is always index 0.
     * iFlytek Microsoft mode gives auto, iFlytek China, then Key's regions in their order; any
     * other mode gives auto plus seven fixed Microsoft nodes, eight entries in all.
     */
    private void initMsServerNodeList() {
        msServerNodeList = new ArrayList<>();
        msServerNodeValueList = new ArrayList<>();
        addMsServerNode(Constant.SERVER_NODE_MS_AUTO, getString(R.string.ysai_auto));
        if (SettingsManager.getInstance().isIflytekMicrosoftMode()) {
            addMsServerNode(Constant.SERVER_NODE_IFLYTEK_CHINA, getString(R.string.ysai_server_type_china));
            for (AzureRegion region : Key.getIflytekAzureRegions()) {
                addMsServerNode(region.toNodeValue(), region.getString(this));
            }
            return;
        }
        addMsServerNode(Constant.SERVER_NODE_MS_EAST_US, getString(R.string.ysai_ms_server_node_east_us));
        addMsServerNode(Constant.SERVER_NODE_MS_WEST_EU, getString(R.string.ysai_ms_server_node_west_eu));
        addMsServerNode(Constant.SERVER_NODE_MS_EAST_ASIA, getString(R.string.ysai_ms_server_node_east_asia));
        addMsServerNode(Constant.SERVER_NODE_MS_SOUTHEAST_ASIA, getString(R.string.ysai_ms_server_node_southeast_asia));
        addMsServerNode(Constant.SERVER_NODE_MS_BRAZIL_SOUTH, getString(R.string.ysai_ms_server_node_brazil_south));
        addMsServerNode(Constant.SERVER_NODE_MS_UK_SOUTH, getString(R.string.ysai_ms_server_node_uk_south));
        addMsServerNode(Constant.SERVER_NODE_MS_UAE_NORTH, getString(R.string.ysai_ms_server_node_uae_north));
    }

    /**
     * Appends to both lists in one step, keeping display text and node value at the same index.
     */
    private void addMsServerNode(int value, String text) {
        msServerNodeValueList.add(value);
        msServerNodeList.add(text);
    }

    @Override
    protected void initListener() {
        // Long-pressing the title opens LogFileActivity; a normal tap does nothing.
        binding.tvTitle.setOnLongClickListener(v -> {
            ActivityUtil.jump(this, LogFileActivity.class);
            return true;
        });
        binding.ivBack.setOnClickListener(v -> finish());
        // 语音速度
        binding.llVoiceSpeed.setOnClickListener(v -> showVoiceSpeedDialog());
        // The isPressed guard ignores setChecked from code, such as onEnd reverting the switch or
        // initView restoring state, so only a user tap changes settings.
        binding.swVoiceAssistant.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked) {
                // Turning the assistant on needs the permissions from getPer. The setting is saved
                // only after they are granted; a denial or a cancelled prompt flips the switch
                // back off.
                getPer(new IPerCallback() {
                    @Override
                    public void onGranted() {
                        SettingsManager.getInstance().setVoiceAssistantShow(true);
                        boolean isEnableVoiceAssistant = SettingsManager.getInstance().isEnableVoiceAssistant();
                        boolean showVoiceAssistant = SettingsManager.getInstance().getUiMode() == 0;
                        boolean isAiPlatformSupportMsOnly = AuthManager.getInstance().isAiPlatformSupportMsOnly();
                        // The wake-up row reappears only for UI mode 0, an enabled assistant and a
                        // platform that is not Microsoft-only; the wake-up switch keeps its old
                        // checked state.
                        binding.llVoiceWakeup.setVisibility((!showVoiceAssistant || !isEnableVoiceAssistant || isAiPlatformSupportMsOnly) ? GONE : VISIBLE);
                    }

                    @Override
                    public void onEnd() {
                        binding.swVoiceAssistant.setChecked(false);
                    }
                });
            } else {
                // Turning the assistant off saves that, hides the wake-up row and unchecks the
                // wake-up switch. Because that uncheck is not a press, the wake-up listener
                // returns early and the stored wake-up flag is not written here.
                SettingsManager.getInstance().setVoiceAssistantShow(false);
                binding.llVoiceWakeup.setVisibility(GONE);
                binding.swVoiceWakeUp.setChecked(false);
            }
        });

        // Follows the same pattern as the assistant switch: press-only, permission before
        // enabling, and revert on denial.
        binding.swVoiceWakeUp.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked) {
                getPer(new IPerCallback() {
                    @Override
                    public void onGranted() {
                        SettingsManager.getInstance().setVoiceWakeUp(true);
                    }

                    @Override
                    public void onEnd() {
                        binding.swVoiceWakeUp.setChecked(false);
                    }
                });
            } else {
                SettingsManager.getInstance().setVoiceWakeUp(false);
            }
        });

        // Automatic broadcast needs no permission and is saved on every user toggle.
        binding.swAutomaticBroadcast.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            SettingsManager.getInstance().setAutoBroadcast(isChecked);
        });

        // 隐私协议
        binding.llPrivacyPolicy.setOnClickListener(v -> AppUtil.jumpPrivacyPolicy(this));
        // 用户协议
        binding.llUserAgreement.setOnClickListener(v -> AppUtil.jumpUserAgreement(this));
        // 联系我们
        binding.llContactUs.setOnClickListener(v -> {
            // Opens the mail composer for the configured contact address; see sendContactUsEmail
            // for the no-client case.
            sendContactUsEmail();
        });
        // 反馈中心
        binding.llFeedback.setOnClickListener(v -> ActivityUtil.jump(this, FeedbackActivity.class));
        // 市场版本更新
        binding.llVersion.setOnClickListener(v -> openAppInMarket());
        // 服务器节点
        binding.llServerType.setOnClickListener(v -> {
            // Changing the server first needs the user to confirm a warning; the picker opens only
            // from that warning's confirm.
            showSwitchServerTipDialog();
        });
        // 语言
        binding.llLanguageSelect.setOnClickListener(v -> showLanguageDialog());
        // 主题
        binding.llThemeSelect.setOnClickListener(v -> showThemeDialog());
        // 开启授权
        binding.llStartAuth.setOnClickListener(v -> getPer(new IPerCallback() {
            @Override
            public void onGranted() {
                // Permissions are already held at this point. Without network, or when the
                // earphone requirement fails, it stops before any loading dialog appears.
                if (isConditionNotReady()) {
                    return;
                }
                showLoadingDialog();

                // Set before the flow starts, so the messages that follow use start wording rather
                // than switch wording.
                authType = AUTH_TYPE_START;
                // Outcomes handled here: license ready hides the start row and shows success; a
                // needed code hides loading and prompts for a QR scan; a failure shows the mapped
                // code text.
                AuthManager.getInstance().checkLicenseAndAuth(new AuthManager.IAuthFlowCallback() {
                    @Override
                    public void onAuthReady() {
                        binding.llStartAuth.setVisibility(GONE);
                        hideLoadingDialog();
                        showAuthSuccessDialog();
                    }

                    @Override
                    public void onNeedAuthCode() {
                        hideLoadingDialog();
                        showAuthCodeDialog();
                    }

                    @Override
                    public void onNeedPayIfly() {
                    }

                    @Override
                    public void onNeedPayMs() {

                    }

                    @Override
                    public void onNeedExtend() {
                    }

                    @Override
                    public void onAuthFail(int code, String msg) {
                        hideLoadingDialog();
                        showAuthFailDialog(code, msg);
                    }
                });
            }

            // A denied or cancelled permission leaves the start-auth row as it was.
            @Override
            public void onEnd() {

            }
        }));

        // 切换授权
        binding.llSwitchLicense.setOnClickListener(v -> getPer(new IPerCallback() {
            @Override
            public void onGranted() {
                // Permissions and readiness are checked before the warning; authType changes to
                // SWITCH only when that warning is confirmed.
                if (isConditionNotReady()) {
                    return;
                }
                showSwitchLicenseTipDialog();
            }

            @Override
            public void onEnd() {

            }
        }));

        // 关于
        binding.llAbout.setOnClickListener(v -> ActivityUtil.jump(this, AboutActivity.class));
        // License长按，显示License
        binding.llAiModelInfo.setOnLongClickListener(v -> {
            // Long-press reveals the license from AuthHub. With China Mobile AI enabled it also
            // shows the device id and the AI config number; these stay visible until the screen is
            // recreated.
            binding.tvAiLicense.setText("License：" + AuthHub.getInstance().getLicense());
            binding.tvAiLicense.setVisibility(VISIBLE);
            if (SettingsManager.getInstance().isShowChinaMobileAi()) {
                binding.tvAiMac.setText("Mac：" + AuthHub.getInstance().getDeviceId());
                binding.tvAiMac.setVisibility(VISIBLE);

                binding.tvAiCmei.setText(ChinaMobileAiManager.getInstance().getAiConfigNo());
                binding.tvAiCmei.setVisibility(VISIBLE);
            }
            return true;
        });

        // Uses DebounceListener rather than a plain lambda; showMsServerNodeDialog also returns
        // early while the picker is open.
        binding.llMsServerNode.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                showMsServerNodeDialog();
            }
        });

    }

    /**
     * Preselects the current speed: Normal is 1, Slow is 0, Fast is 2. Any other stored value
     * keeps position 0.
     */
    private void showVoiceSpeedDialog() {
        if (pickerDialogFragment.isAdded()) {
            return;
        }
        pickerDialogFragment.setData(voiceSpeedList);
        pickerDialogFragment.setSelectedListener(this::dealVoiceSpeedSwitch);
        int position = 0;
        int ttsSpeed = SettingsManager.getInstance().getTtsSpeed();
        if (ttsSpeed == Constant.TTS_VOICE_SPEED_DEFAULT) {
            position = 1;
        } else if (ttsSpeed == Constant.TTS_VOICE_SPEED_SLOW) {
            position = 0;
        } else if (ttsSpeed == Constant.TTS_VOICE_SPEED_FAST) {
            position = 2;
        }
        pickerDialogFragment.setDefaultPosition(position);
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Also needs isVisible, which this class only reads. Each saved locale maps to one index in
     * the language list; for example, a saved "ru" gives 6, the Russian entry. The checks run in a
     * different order from initLanguageView, but each language still lands on a single position.
     */
    private void showLanguageDialog() {
        if (pickerDialogFragment.isAdded() || !isVisible) {
            return;
        }
        pickerDialogFragment.setData(language);
        pickerDialogFragment.setSelectedListener(this::dealLanguageSwitch);
        int defaultPosition = 0;
        Locale locale = MultiLanguageUtil.getLanguageSetting();
        if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            defaultPosition = 1;
        } else if (locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) && locale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            defaultPosition = 2;
        } else if (locale.getLanguage().equals(Locale.TRADITIONAL_CHINESE.getLanguage()) && locale.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
            defaultPosition = 3;
        } else if (locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            defaultPosition = 4;
        } else if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            defaultPosition = 5;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("ru").getLanguage())) {
            defaultPosition = 6;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("vi").getLanguage())) {
            defaultPosition = 7;
        } else if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            defaultPosition = 8;
        } else if (locale.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            defaultPosition = 9;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("es").getLanguage())) {
            defaultPosition = 10;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("uk").getLanguage())) {
            defaultPosition = 11;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("th").getLanguage())) {
            defaultPosition = 12;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("ko").getLanguage())) {
            defaultPosition = 13;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("id").getLanguage())) {
            defaultPosition = 14;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("cs").getLanguage())) {
            defaultPosition = 15;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("ar").getLanguage())) {
            defaultPosition = 16;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("pl").getLanguage())) {
            defaultPosition = 17;
        } else if (locale.getLanguage().equals("fa")) {
            // Persian
            defaultPosition = 18;
        } else if (locale.getLanguage().equals("tr")) {
            // Turkish
            defaultPosition = 19;
        } else if (locale.getLanguage().equals("nl")) {
            // Netherlands / Dutch
            defaultPosition = 20;
        } else if (locale.getLanguage().equals("bn")) {
            // Bangladesh / Bengali
            defaultPosition = 21;
        } else if (locale.getLanguage().equals("el")) {
            // Greek
            defaultPosition = 22;
        } else if (locale.getLanguage().equals("hi")) {
            // India / Hindi
            defaultPosition = 23;
        } else if (locale.getLanguage().equals("ro")) {
            // Romania / Romanian
            defaultPosition = 24;
        } else if (locale.getLanguage().equals("sv")) {
            // Sweden / Swedish
            defaultPosition = 25;
        } else if (locale.getLanguage().equals("sw")) {
            // Swahili
            defaultPosition = 26;
        } else if (locale.getLanguage().equals("ta")) {
            // Tamil
            defaultPosition = 27;
        } else if (locale.getLanguage().equals("ms")) {
            // Malay
            defaultPosition = 28;
        } else if (locale.getLanguage().equals("ur")) {
            // Urdu
            defaultPosition = 29;
        } else if (locale.getLanguage().equals("bg")) {
            // Bulgarian
            defaultPosition = 30;
        } else if (locale.getLanguage().equals("km")) {
            // Khmer
            defaultPosition = 31;
        }
        // Positions run up to 31 for Khmer, the last of the 32 entries in the language list.
        pickerDialogFragment.setDefaultPosition(defaultPosition);
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Same guards as the language picker. An unknown theme value leaves position 0, follow-system.
     */
    private void showThemeDialog() {
        if (pickerDialogFragment.isAdded() || !isVisible) {
            return;
        }
        pickerDialogFragment.setData(themeList);
        pickerDialogFragment.setSelectedListener(this::dealThemeSwitch);
        int position = 0;
        switch (SettingsManager.getInstance().getThemeMode()) {
            case Constant.THEME_MODE_FOLLOW_SYSTEM:
                position = 0;
                break;
            case Constant.THEME_MODE_LIGHT:
                position = 1;
                break;
            case Constant.THEME_MODE_DARK:
                position = 2;
                break;
        }
        pickerDialogFragment.setDefaultPosition(position);
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Matches the picked text against the resource strings that built the language list, then
     * saves that language and country through MultiLanguageUtil. Locale constants and
     * forLanguageTag entries pass only what those locales hold, while the later languages pass an
     * explicit region such as fa with IR.
     */
    private void dealLanguageSwitch(int index, String item) {
        if (item.equals(getString(R.string.ysai_language_select_english))) {
            // English
            MultiLanguageUtil.changeLanguage(this, Locale.ENGLISH.getLanguage(), Locale.ENGLISH.getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_chinese_simplified))) {
            // Simplified Chinese
            MultiLanguageUtil.changeLanguage(this, Locale.SIMPLIFIED_CHINESE.getLanguage(), Locale.SIMPLIFIED_CHINESE.getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_chinese_traditional))) {
            // Traditional Chinese
            MultiLanguageUtil.changeLanguage(this, Locale.TRADITIONAL_CHINESE.getLanguage(), Locale.TRADITIONAL_CHINESE.getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_french))) {
            // French
            MultiLanguageUtil.changeLanguage(this, Locale.FRENCH.getLanguage(), Locale.FRENCH.getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_german))) {
            // German
            MultiLanguageUtil.changeLanguage(this, Locale.GERMAN.getLanguage(), Locale.GERMAN.getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_russian))) {
            // Russian
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("ru").getLanguage(), Locale.forLanguageTag("ru").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_vietnamese))) {
            // Vietnamese
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("vi").getLanguage(), Locale.forLanguageTag("vi").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_japanese))) {
            // Japanese
            MultiLanguageUtil.changeLanguage(this, Locale.JAPANESE.getLanguage(), Locale.JAPANESE.getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_italian))) {
            // Italian
            MultiLanguageUtil.changeLanguage(this, Locale.ITALIAN.getLanguage(), Locale.ITALIAN.getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_spanish))) {
            // Spanish
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("es").getLanguage(), Locale.forLanguageTag("es").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_ukrainian))) {
            // Ukrainian
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("uk").getLanguage(), Locale.forLanguageTag("uk").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_thai))) {
            // Thai
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("th").getLanguage(), Locale.forLanguageTag("th").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_korean))) {
            // Korean
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("ko").getLanguage(), Locale.forLanguageTag("ko").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_indonesian))) {
            // Indonesian
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("id").getLanguage(), Locale.forLanguageTag("id").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_czech))) {
            // Czech
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("cs").getLanguage(), Locale.forLanguageTag("cs").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_arabic))) {
            // Arabic
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("ar").getLanguage(), Locale.forLanguageTag("ar").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_polish))) {
            // Polish
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("pl").getLanguage(), Locale.forLanguageTag("pl").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_persian))) {
            // Persian
            MultiLanguageUtil.changeLanguage(this, "fa", "IR");
        }
        if (item.equals(getString(R.string.ysai_language_select_turkish))) {
            // Turkish
            MultiLanguageUtil.changeLanguage(this, "tr", "TR");
        }
        if (item.equals(getString(R.string.ysai_language_select_dutch))) {
            // Netherlands / Dutch
            MultiLanguageUtil.changeLanguage(this, "nl", "NL");
        }
        if (item.equals(getString(R.string.ysai_language_select_bengali))) {
            // Bangladesh / Bengali
            MultiLanguageUtil.changeLanguage(this, "bn", "BD");
        }
        if (item.equals(getString(R.string.ysai_language_select_greek))) {
            // Greek
            MultiLanguageUtil.changeLanguage(this, "el", "GR");
        }
        if (item.equals(getString(R.string.ysai_language_select_hindi))) {
            // India / Hindi
            MultiLanguageUtil.changeLanguage(this, "hi", "IN");
        }
        if (item.equals(getString(R.string.ysai_language_select_romanian))) {
            // Romania / Romanian
            MultiLanguageUtil.changeLanguage(this, "ro", "RO");
        }
        if (item.equals(getString(R.string.ysai_language_select_swedish))) {
            // Sweden / Swedish
            MultiLanguageUtil.changeLanguage(this, "sv", "SE");
        }
        if (item.equals(getString(R.string.ysai_language_select_swahili))) {
            // Swahili
            MultiLanguageUtil.changeLanguage(this, "sw", "KE");
        }
        if (item.equals(getString(R.string.ysai_language_select_tamil))) {
            // Tamil
            MultiLanguageUtil.changeLanguage(this, "ta", "IN");
        }
        if (item.equals(getString(R.string.ysai_language_select_malay))) {
            // Malay
            MultiLanguageUtil.changeLanguage(this, "ms", "MY");
        }
        if (item.equals(getString(R.string.ysai_language_select_urdu))) {
            // Urdu
            MultiLanguageUtil.changeLanguage(this, "ur", "PK");
        }
        if (item.equals(getString(R.string.ysai_language_select_bulgarian))) {
            // Bulgarian
            MultiLanguageUtil.changeLanguage(this, "bg", "BG");
        }
        if (item.equals(getString(R.string.ysai_language_select_khmer))) {
            // Khmer
            MultiLanguageUtil.changeLanguage(this, "km", "KH");
        }
        if (item.equals(getString(R.string.ysai_follow_system))) {
            // Clear the user's language setting and use the system language by default
            MultiLanguageUtil.changeLanguage(this, "", "");
        }
        // Runs after every pick, even if the text matched nothing or repeats the current language,
        // so activities rebuild with the saved language.
        ActivityManager.getInstance().recreate();
    }

    /**
     * Saves the theme, updates the label and applies the matching AppCompat night mode through
     * ThemeUtil, then recreates activities in every case.
     */
    private void dealThemeSwitch(int index, String item) {
        if (item.equals(getString(R.string.ysai_theme_mode_follow_system))) {
            SettingsManager.getInstance().setThemeMode(Constant.THEME_MODE_FOLLOW_SYSTEM);
            binding.tvTheme.setText(R.string.ysai_theme_mode_follow_system);
            ThemeUtil.changeNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (item.equals(getString(R.string.ysai_theme_mode_light))) {
            SettingsManager.getInstance().setThemeMode(Constant.THEME_MODE_LIGHT);
            binding.tvTheme.setText(R.string.ysai_theme_mode_light);
            ThemeUtil.changeNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (item.equals(getString(R.string.ysai_theme_mode_dark))) {
            SettingsManager.getInstance().setThemeMode(Constant.THEME_MODE_DARK);
            binding.tvTheme.setText(R.string.ysai_theme_mode_dark);
            ThemeUtil.changeNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        ActivityManager.getInstance().recreate();
    }

    /**
     * Only saves the speed and updates the label; unlike language and theme, nothing is recreated.
     */
    private void dealVoiceSpeedSwitch(int index, String item) {
        if (item.equals(getString(R.string.ysai_slow))) {
            SettingsManager.getInstance().setTtsSpeed(Constant.TTS_VOICE_SPEED_SLOW);
            binding.tvTtsSpeed.setText(getString(R.string.ysai_slow));
        } else if (item.equals(getString(R.string.ysai_normal))) {
            SettingsManager.getInstance().setTtsSpeed(Constant.TTS_VOICE_SPEED_DEFAULT);
            binding.tvTtsSpeed.setText(getString(R.string.ysai_normal));
        } else if (item.equals(getString(R.string.ysai_fast))) {
            SettingsManager.getInstance().setTtsSpeed(Constant.TTS_VOICE_SPEED_FAST);
            binding.tvTtsSpeed.setText(getString(R.string.ysai_fast));
        }
    }

    /**
     * The stored type is the picker index as is; see serverTypeList in initData for the order it
     * relies on.
     */
    private void showServerTypeDialog() {
        if (pickerDialogFragment.isAdded()) {
            return;
        }
        pickerDialogFragment.setData(serverTypeList);
        pickerDialogFragment.setSelectedListener(this::dealServerTypeSwitch);
        int type = SettingsManager.getInstance().getServerType();
        pickerDialogFragment.setDefaultPosition(type);
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Maps the picked text to a server constant; the East Asia entry stores SERVER_TYPE_SG. Auto
     * redraws through updateServerTypeText to get the auto-with-node format, and the fixed entries
     * set their label directly.
     */
    private void dealServerTypeSwitch(int index, String item) {
        if (item.equals(getString(R.string.ysai_auto))) {
            SettingsManager.getInstance().setServerType(Constant.SERVER_TYPE_AUTO);
            updateServerTypeText();
        } else if (item.equals(getString(R.string.ysai_server_type_china))) {
            binding.tvServerType.setText(R.string.ysai_server_type_china);
            SettingsManager.getInstance().setServerType(Constant.SERVER_TYPE_CHINA);
        } else if (item.equals(getString(R.string.ysai_server_type_east_asia))) {
            binding.tvServerType.setText(R.string.ysai_server_type_east_asia);
            SettingsManager.getInstance().setServerType(Constant.SERVER_TYPE_SG);
        } else if (item.equals(getString(R.string.ysai_server_type_north_america))) {
            binding.tvServerType.setText(R.string.ysai_server_type_north_america);
            SettingsManager.getInstance().setServerType(Constant.SERVER_TYPE_MEXICO);
        } else if (item.equals(getString(R.string.ysai_server_type_europe))) {
            binding.tvServerType.setText(R.string.ysai_server_type_europe);
            SettingsManager.getInstance().setServerType(Constant.SERVER_TYPE_IRELAND);
        } else if (item.equals(getString(R.string.ysai_server_type_south_america))) {
            binding.tvServerType.setText(R.string.ysai_server_type_south_america);
            SettingsManager.getInstance().setServerType(Constant.SERVER_TYPE_BRAZIL);
        } else if (item.equals(getString(R.string.ysai_server_type_middle_east))) {
            binding.tvServerType.setText(R.string.ysai_server_type_middle_east);
            SettingsManager.getInstance().setServerType(Constant.SERVER_TYPE_RIYADH);
        } else if (item.equals(getString(R.string.ysai_server_type_other))) {
            binding.tvServerType.setText(R.string.ysai_server_type_other);
            SettingsManager.getInstance().setServerType(Constant.SERVER_TYPE_SG);
        }

        // Cleared before the SDK re-init so that language data is loaded again for the new server.
        LanguageHelper.removeLanguageCache();

        // Runs on a new thread: showLoadingDialog's isAdded check runs there and the show is
        // posted to the UI thread. The initSDK callback restarts the free-talk service only if it
        // was live, then hides loading.
        new Thread(() -> {
            showLoadingDialog();
            SDKInitManager.getInstance().initSDK(() -> {
                if (AiService.getInstance().isFreeTalkServiceLive()) {
                    AiService.getInstance().stopFreeTalkService();
                    AiService.getInstance().startFreeTalkService();
                }
                hideLoadingDialog();
            });
        }).start();
    }

    /**
     * Rebuilds the lists on every open so they match the current mode. A stored node missing from
     * the list gives indexOf -1, which falls back to position 0, auto.
     */
    private void showMsServerNodeDialog() {
        if (pickerDialogFragment.isAdded()) {
            return;
        }
        initMsServerNodeList();
        pickerDialogFragment.setData(msServerNodeList);
        pickerDialogFragment.setSelectedListener(this::dealMsServerNodeSwitch);
        int position = msServerNodeValueList.indexOf(SettingsManager.getInstance().getMsServerNode());
        if (position < 0) {
            position = 0;
        }
        pickerDialogFragment.setDefaultPosition(position);
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * The index maps through msServerNodeValueList as built by the last showMsServerNodeDialog,
     * which initData's refresh leaves alone while the picker is open. Out-of-range indexes are
     * ignored.
     */
    private void dealMsServerNodeSwitch(int index, String item) {
        if (index < 0 || index >= msServerNodeValueList.size()) {
            return;
        }
        // The flag is read before and after saving. The SDK is re-initialised only in iFlytek
        // Microsoft mode when the flag flips, for example false before and true after; if it stays
        // the same, only the label and language cache change.
        boolean beforeUseMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        SettingsManager.getInstance().setMsServerNode(msServerNodeValueList.get(index));
        updateMsServerNodeText();

        LanguageHelper.removeLanguageCache();

        boolean afterUseMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        if (SettingsManager.getInstance().isIflytekMicrosoftMode()
            && beforeUseMsTranslation != afterUseMsTranslation) {
            SDKInitManager.getInstance().initSDK(() -> {
                if (AiService.getInstance().isFreeTalkServiceLive()) {
                    AiService.getInstance().stopFreeTalkService();
                    AiService.getInstance().startFreeTalkService();
                }
            });
        }
    }

    // Contact us
    private void sendContactUsEmail() {
        // Build the URI for the 'mailto' scheme with the email address
        Uri uri = Uri.fromParts("mailto", SettingsManager.getInstance().getContactUsEmail(), null);

        // Create a new Intent with the ACTION_SENDTO action and the URI
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);

        // The system throws ActivityNotFoundException if no email client is found
        try {
            // ACTION_SENDTO with a mailto URI limits the choice to mail apps; with none installed,
            // the exception is logged and nothing is shown.
            startActivity(emailIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            LogUtil.error(TAG, "No email client installed.");
        }
    }

    private void updateVersionUI() {
        // Prefixes the installed version name with "V".
        binding.tvVersionName.setText("V" + AppUtil.getAppVersionName(this));
    }

    /**
     * Opens this package's store page through the market scheme in its own task, kept out of
     * history.
     */
    private void openAppInMarket() {
        // Get this app's package name
        String packageName = getPackageName();

        // Build an intent to open the application page on Google Play
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + packageName));

        // Open the store page in its own task, kept out of the history stack
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        // When no app handles the market URI, the same listing opens as an https link; that second
        // startActivity is outside the try.
        try {
            startActivity(marketIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
            // If the Play Store app is not installed, open the link in the browser
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }


    /**
     * Can be called from any thread, including dealServerTypeSwitch's worker. Not cancelable, so
     * back cannot dismiss it; every path that shows it needs a matching hideLoadingDialog, and the
     * show itself is posted to the UI thread.
     */
    private void showLoadingDialog() {
        if (loadingDialogFragment.isAdded()) {
            return;
        }
        loadingDialogFragment.setCancelable(false);
        runOnUiThread(() -> loadingDialogFragment.showNow(getSupportFragmentManager(), TAG));
    }

    /**
     * Always posts to the UI thread. Any exception from dismiss, for example when the dialog never
     * showed, is logged and not thrown.
     */
    private void hideLoadingDialog() {
        runOnUiThread(() -> {
            try {
                loadingDialogFragment.dismiss();
            } catch (Exception e) {
                LogUtil.error(TAG, e.getMessage());
            }
        });
    }

    /**
     * The server picker opens only after this warning is confirmed. It shows its cancel button; icon
     * and cancelable settings are not set here, so they carry over from the last use of the shared
     * msgDialogFragment.
     */
    private void showSwitchServerTipDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_server_switch_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Only a confirm opens the server picker; cancel leaves the server unchanged.
                showServerTypeDialog();
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Reached when checkLicenseAndAuth needs a code. The confirm button reads as scanning and
     * starts the QR scan, with authType still START from the start-auth flow.
     */
    private void showAuthCodeDialog() {
        // 显示请先扫码提示
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.ysai_feature_not_enabled));
        msgDialogFragment.setMsg(getString(R.string.ysai_auth_tip));
        msgDialogFragment.setConfirmText(getString(R.string.ysai_scanning));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                checkAndJumpQRCodeScan();
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Does not set icon, cancelable or show-cancel, so those carry over from the last use of
     * msgDialogFragment. Only a confirm sets authType to SWITCH and opens the scanner.
     */
    private void showSwitchLicenseTipDialog() {
        // 显示切换授权提示
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_switch_license_tip));
        msgDialogFragment.setConfirmText(getString(R.string.ysai_scanning));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                authType = AUTH_TYPE_SWITCH;
                checkAndJumpQRCodeScan();
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Without camera permission, an explanation dialog comes first, then a hint overlay during the
     * system request; the scanner opens only if the permission is granted, and a denial ends
     * silently. With the permission already held, it opens at once.
     */
    private void checkAndJumpQRCodeScan() {
        Intent intent = new Intent(this, QRCodeScanActivity.class);
        if (!PermissionX.isGranted(this, Manifest.permission.CAMERA)) {
            showPermissionDialog(getString(R.string.ysai_camera_permission_prompt), new MsgDialogFragment.OnDialogClick() {
                @Override
                public void onConfirm() {
                    showPerHint(getString(R.string.ysai_camera_permission_prompt));
                    PermissionX.init(SettingsActivity.this).permissions(Manifest.permission.CAMERA).request((allGranted, grantedList, deniedList) -> {
                        hidePerHint();
                        if (allGranted) {
                            authActivityLauncher.launch(intent);
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            authActivityLauncher.launch(intent);
        }
    }

    /**
     * If a permission prompt is already showing, this call returns and the given callback is never
     * run, so neither confirm nor cancel reaches the caller.
     */
    private void showPermissionDialog(String msg, MsgDialogFragment.OnDialogClick onDialogClick) {
        if (perMsgDialogFragment.isAdded()) {
            return;
        }
        perMsgDialogFragment.setIconResId(0);
        perMsgDialogFragment.setShowCancel(true);
        perMsgDialogFragment.setTitle(getString(R.string.ysai_tip));
        perMsgDialogFragment.setMsg(msg);
        perMsgDialogFragment.setOnDialogClick(onDialogClick);
        perMsgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Shows no second hint while one is already added; hidePerHint removes it once the request
     * returns.
     */
    private void showPerHint(String hintMsg) {
        if (perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.setTitle(getString(R.string.ysai_permission_hint));
        perHintDialogFragment.setMsg(hintMsg);
        perHintDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Safe to call when no hint is showing; it returns without dismissing.
     */
    private void hidePerHint() {
        if (!perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.dismiss();
    }

    /**
     * Builds "label（code）" plus a newline and the server message. For example, code 105 with
     * message "x" gives the expired label, then "（105）", a line break and "x".
     */
    private void showAuthFailDialog(int code, String msg) {
        String msgStr = getCodeStr(code) + "（" + code + "）\n" + msg;
        showAuthFailDialog(msgStr);
    }

    /**
     * Maps AuthManager result codes to user text; several codes share a label. Unlisted codes fall
     * back on authType, giving unbind-failed after a switch and auth-failed otherwise.
     */
    private String getCodeStr(int code) {
        switch (code) {
            case -1:
                return getString(R.string.ysai_auth_fail);
            case 0:
                return getString(R.string.ysai_auth_success);
            case 3101:
            case 101:
                return getString(R.string.ysai_activation_failed_license_invalid);
            case 3102:
            case 102:
                return getString(R.string.ysai_activation_failed_license_used);
            case 3104:
            case 3107:
            case 104:
                return getString(R.string.ysai_activation_failed_param_incomplete);
            case 3111:
            case 111:
                return getString(R.string.ysai_unbind_failed_remote_server_error);
            case 3106:
            case 106:
                return getString(R.string.ysai_activation_failed_license_format_error);
            case 3124:
            case 3125:
            case 500:
                return getString(R.string.ysai_activation_failed_network_error);
            case 103:
            case 107:
                return getString(R.string.ysai_auth_fail);
            case 105:
                return getString(R.string.ysai_activation_failed_expired);
            case 108:
                return getString(R.string.ysai_unbind_failed_already_bound);
            case 109:
                return getString(R.string.ysai_unbind_failed_not_activated);
            case 110:
            case 112:
                return getString(R.string.ysai_activation_failed_license_used_duplicate);
            case 113:
                return getString(R.string.ysai_activation_failed_header_data_error);
            case 114:
                return getString(R.string.ysai_activation_failed_request_data_error);

            case 501:
                return getString(R.string.ysai_activation_failed_network_error_duplicate);
            case 502:
                return getString(R.string.ysai_activation_failed_network_error_triple);
            case 3120:
            case 3122:
                return getString(R.string.ysai_auth_fail);
            case 3121:
                return getString(R.string.ysai_license_not_support);

            default:
                return authType == AUTH_TYPE_SWITCH ? getString(R.string.ysai_unbind_failed) : getString(R.string.ysai_auth_fail);
        }
    }

    /**
     * Not cancelable and without a cancel button, so only confirm closes it, and both callbacks
     * are empty. If msgDialogFragment is already showing, this message is dropped.
     */
    private void showAuthFailDialog(String msg) {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Cancelable, unlike the failure dialog. The text depends on authType: unbind success after a
     * switch, auth success otherwise.
     */
    private void showAuthSuccessDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(true);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        String msg = authType == AUTH_TYPE_SWITCH ? getString(R.string.ysai_unbind_suceess) : getString(R.string.ysai_auth_success);
        msgDialogFragment.setMsg(msg);

        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    // Display the activation confirmation dialog for the current device, if any.
    private void showAuthDeviceConfirmDialog(MsgDialogFragment.OnDialogClick onDialogClick) {
        // Falls back to empty MAC and name when DeviceManager has no current device, which sends
        // the overload below down its device-id branch.
        String mac = "";
        String deviceName = "";
        DeviceInfo deviceInfo = DeviceManager.getInstance().getCurrentDeviceInfo();
        if (deviceInfo != null) {
            mac = deviceInfo.getMac();
            deviceName = deviceInfo.getDeviceName();
        }
        showAuthDeviceConfirmDialog(mac, deviceName, onDialogClick);
    }

    private void showAuthDeviceConfirmDialog(String macAddress, String name, MsgDialogFragment.OnDialogClick onDialogClick) {
        // Ask the user to confirm the device to activate; falls back to the auth device id when MAC or name is missing.
        if (authConfirmDialogFragment.isAdded()) {
            return;
        }
        authConfirmDialogFragment.setTitle(getString(R.string.ysai_tip));
        // This variable ends up holding the formatted confirmation message, not just the address.
        // If either the MAC or the name is empty, the auth device id and its Bluetooth name fill
        // the same format.
        String mac;
        if (StringUtil.isNullOrEmpty(macAddress) || StringUtil.isNullOrEmpty(name)) {
            mac = AuthManager.getInstance().getDeviceId();
            String name1 = BluetoothUtil.getBluetoothDeviceName(mac);
            mac = getString(R.string.ysai_auth_device_confirm_tip, name1, mac);
        } else {
            mac = getString(R.string.ysai_auth_device_confirm_tip, name, macAddress);
        }

        authConfirmDialogFragment.setMsg(mac);
        authConfirmDialogFragment.setOnDialogClick(onDialogClick);

        authConfirmDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Returns true to stop the caller. No network shows a tip dialog. When an earphone is
     * required, it also stops if Bluetooth audio is not connected and the device id is not a
     * Bluetooth address, showing a toast.
     */
    private boolean isConditionNotReady() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            showConnectNetTipDialog();
            return true;
        }

        // A device id that is itself a Bluetooth address counts as meeting the earphone
        // requirement even without a connected audio route.
        String deviceId = AuthHub.getInstance().getDeviceId();
        if (SettingsManager.getInstance().isForceUseEarphone()
                && !AudioSourceManager.getInstance().isBluetoothAudioConnected()
                && !BluetoothUtil.isBluetoothAddress(deviceId)) {
            ToastUtil.showToast(this, getString(R.string.ysai_use_earphone_tip));
            return true;
        }

        return false;
    }

    /**
     * Request necessary permissions.
     *
     * @param iPerCallback The callback to receive the result of the permission request.
     */
    private void getPer(IPerCallback iPerCallback) {
        List<String> permissions;
        boolean useBluetooth;
        // SDK_INT above 30 means API 31 or later, where BLUETOOTH_CONNECT is a runtime permission
        // and is requested along with RECORD_AUDIO.
        if (Build.VERSION.SDK_INT > 30) {
            permissions = List.of(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
            useBluetooth = true;
        } else {
            permissions = List.of(Manifest.permission.RECORD_AUDIO);
            useBluetooth = false;
        }

        // When everything is already granted, onGranted runs at once on the caller's thread with
        // no dialog.
        if (PermissionX.isGranted(this, Manifest.permission.RECORD_AUDIO) && (!useBluetooth || PermissionX.isGranted(this, Manifest.permission.BLUETOOTH_CONNECT))) {
            iPerCallback.onGranted();
        } else {
            showPermissionDialog(getString(R.string.ysai_voice_assistant_permission_prompt), new MsgDialogFragment.OnDialogClick() {
                @Override
                public void onConfirm() {
                    showPerHint(getString(R.string.ysai_voice_assistant_permission_prompt));
                    // Requests all needed permissions together; onGranted needs every one, and any
                    // denial reports onEnd.
                    PermissionX.init(SettingsActivity.this).permissions(permissions).request((allGranted, grantedList, deniedList) -> {
                        hidePerHint();
                        if (allGranted) {
                            iPerCallback.onGranted();
                        } else {
                            iPerCallback.onEnd();
                        }
                    });
                }

                @Override
                public void onCancel() {
                    // Declining the explanation dialog counts as an end, so callers such as the
                    // switches revert their checked state.
                    iPerCallback.onEnd();
                }
            });
        }
    }

    /**
     * This is shown only when no other message is using msgDialogFragment. Its click listener is
     * cleared, so confirming only closes it.
     */
    private void showConnectNetTipDialog() {
        // Display connect network prompt
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_connect_tip));
        msgDialogFragment.setOnDialogClick(null);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Result of getPer: onGranted after all required permissions are held, onEnd after a denial or
     * a declined prompt. Neither runs when a permission prompt was already open.
     */
    private interface IPerCallback {
        void onGranted();

        void onEnd();
    }
}
