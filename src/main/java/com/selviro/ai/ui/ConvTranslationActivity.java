/*
 * Runs a two-speaker conversation translation screen: speaker A talks in the source language and
 * is translated into the target, and speaker B talks in the target and is translated back. Taps on
 * the A and B buttons, or external control codes replayed as those taps, toggle recording through
 * the view model. nowRole holds who is speaking, with null meaning idle, and while one side
 * records the other side's controls are dimmed and disabled. The view model publishes the chat
 * list, which the adapter renders; it is reloaded on resume and saved on stop. Stored lines are
 * spoken through the shared TTS manager on an audio route chosen from the stored play type, and
 * language choices persist in SpUtil under ct_lang_in and ct_lang_out.
 */
package com.selviro.ai.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.constant.LanguageSide;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.databinding.ActivityConvTranslationBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.ChatListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.LanguageSelectorBottomSheet;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.PickerDialogFragment;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.DisplayUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.ConvTransViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话翻译
 */
public class ConvTranslationActivity extends BaseActivity<ActivityConvTranslationBinding> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConvTransViewModel viewModel;
    private long startTime;

    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private final PickerDialogFragment pickerDialogFragment = new PickerDialogFragment();

    /**
     * Labels for the play type picker in the order auto, device, phone; showPlaySettingDialog maps
     * stored play types to positions 0, 1 and 2 of this order, so reordering it puts the
     * preselected row on the wrong type.
     */
    private List<String> playTypeList;
    private ChatListAdapter chatListAdapter;

    /* 语言 */
    private String srcLanguage = LanguageHelper.getDefaultChineseLang();
    /**
     * srcLanguage is what speaker A speaks and tranLanguage is what speaker B speaks; both are
     * reread from storage in onResume, so these defaults only hold until then.
     */
    private String tranLanguage = LanguageHelper.getDefaultEnglishLang();
    /**
     * The direction actually handed to recognition by startASR: changeASRLanguage sets it to (src,
     * tran) for A and to (tran, src) for B just before each start.
     */
    private String tempSrcLanguage = LanguageHelper.getDefaultChineseLang();
    private String tempTranLanguage = LanguageHelper.getDefaultEnglishLang();
    /**
     * Null means nobody is recording; the A and B buttons compare against it to decide between
     * start, stop and ignore, and list playback is refused while it is set.
     */
    private Role nowRole;//当前说话的角色

    private int lastItem;

    private final Runnable scrollToEndTask = this::scrollToEnd;

    /**
     * 处理返回键操作
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {//检查录音，如果是录音返回则提示
            // Leaving mid-recording asks for confirmation first; the dialog's confirm button is
            // what calls finish().
            if (viewModel.isRecording()) {
                showRecordingDialog();
            } else {
                finish();
            }
        }
    };

    @Override
    protected ActivityConvTranslationBinding getViewBinding() {
        return ActivityConvTranslationBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        playTypeList = new ArrayList<>();
        playTypeList.add(getString(R.string.ysai_play_type_auto));
        playTypeList.add(getString(R.string.ysai_play_type_device));
        playTypeList.add(getString(R.string.ysai_play_type_phone));

        chatListAdapter = new ChatListAdapter();
        binding.rvConv.setLayoutManager(new LinearLayoutManager(this));
        binding.rvConv.setAdapter(chatListAdapter);
        // 关闭动画
        binding.rvConv.setItemAnimator(null);
        // Sets the A and B icons to match the stored play type before any recording has happened.
        switchPlayTypeUi();
    }

    @Override
    protected void initData() {
        DataReportManager.getInstance().reportChatTranslationEnter();
        // The view model is scoped to this activity, so it survives configuration changes and
        // keeps the chat list and recording state.
        viewModel = new ViewModelProvider(this).get(ConvTransViewModel.class);

        // External control codes arrive as LiveData and are turned into taps on the talk buttons
        // by onExternalTranslationControl.
        AiOpenInterface.getInstance().getTranslationControlResult().observe(this, this::onExternalTranslationControl);

        viewModel.getChatListLiveData().observe(this, chatListItemList -> {
            // The commit callback runs after the list diff is applied, so the placeholder
            // visibility and the scroll target reflect the new rows rather than the old ones.
            chatListAdapter.submitList(chatListItemList, () -> {
                if (chatListItemList != null && !chatListItemList.isEmpty()) {
                    binding.llNoRecord.setVisibility(View.INVISIBLE);
                } else {
                    binding.llNoRecord.setVisibility(View.VISIBLE);
                }

                // Auto-scroll happens only while recording, so list updates such as play-state
                // changes do not move the view while idle.
                if (viewModel.isRecording()) {
                    scrollToEnd();
                }
            });
        });

        viewModel.getDbValueLiveData().observe(this, dB -> {

        });
        // Every error the view model posts opens a dialog, unless a message dialog is already
        // showing.
        viewModel.getErrorMsgLiveData().observe(this, this::showErrorDialog);
    }

    private void showUsageExceededDialog() {
        // The single msgDialogFragment is shared by the usage, delete, recording and error
        // dialogs; isAdded blocks a second show while any of them is open, and each caller
        // rewrites the title, message and listener before showing it.
        if (msgDialogFragment.isAdded()) return;
        UsagePayPageHelper.configureUsageExceededDialog(this, msgDialogFragment, 3);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    // ------------------------------------------------------------------------
    // 界面交互
    @Override
    protected void initListener() {
        // Registered with this activity as its lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // 返回
        binding.ivBack.setOnClickListener(v -> {
            // Same rule as the system back button: confirm before leaving while recording.
            if (viewModel.isRecording()) {
                showRecordingDialog();
            } else {
                finish();
            }
        });

        // A说话
        binding.ivTalkA.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // 检查源语言与目标语言是否相同
                if (StringUtil.isEqual(srcLanguage, tranLanguage)) {
                    ToastUtil.showToast(ConvTranslationActivity.this, getString(R.string.ysai_language_same_tip));
                    return;
                }

                // 检查维文藏文不能同时为中文
                if (!StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_tibetan", "cn") ||
                        !StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_uyghur", "cn")) {
                    ToastUtil.showToast(ConvTranslationActivity.this, getString(R.string.ysai_language_only_chinese_tip));
                    return;
                }

                // Speaker A's turn only starts or stops after the device usage check passes;
                // onNeedPay opens the usage-exceeded dialog instead and leaves recording
                // untouched.
                viewModel.checkDeviceUsageSafe(3, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
                    @Override
                    public void onPass() {
                        // Toggle logic: idle starts A, a tap while A speaks stops A, and a tap
                        // while B speaks does nothing.
                        if (nowRole == null) {//未说话，未播放
                            // 如果A没说话，进入说话状态
                            // 停止TTS播放
                            TTSManager.getInstance().stopTTS();
                            startRoleAASR();
                            DataReportManager.getInstance().reportChatTranslationUse();

                            // startTime feeds the duration report on stop; a start at 1,000,000 ms
                            // and a stop at 1,012,750 ms report 12 seconds, because the integer
                            // division truncates.
                            startTime = System.currentTimeMillis();
                        } else if (nowRole != Role.B) {
                            if (nowRole == Role.A) {
                                stopRoleAASR();
                                DataReportManager.getInstance().reportChatTranslationDuration((System.currentTimeMillis() - startTime) / 1000);
                                // After stopping, the playback route is chosen for role A, so
                                // under the auto play type later output goes to the phone speaker.
                                switchPlayType(Role.A);
                            }
                        }
                    }

                    @Override
                    public void onNeedPay() {
                        showUsageExceededDialog();
                    }
                });
            }
        });

        // B说话
        binding.ivTalkB.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {

                // 检查源语言与目标语言是否相同
                if (StringUtil.isEqual(srcLanguage, tranLanguage)) {
                    ToastUtil.showToast(ConvTranslationActivity.this, getString(R.string.ysai_language_same_tip));
                    return;
                }

                // 检查维文藏文不能同时为中文
                if (!StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_tibetan", "cn") ||
                        !StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_uyghur", "cn")) {
                    ToastUtil.showToast(ConvTranslationActivity.this, getString(R.string.ysai_language_only_chinese_tip));
                    return;
                }

                // Same toggle as A: idle starts B, a tap while B speaks stops it, and taps while A
                // speaks are ignored.
                if (nowRole == null) {//未说话，未播放
                    // 如果B没说话，进入说话状态
                    // 停止TTS播放
                    TTSManager.getInstance().stopTTS();
                    startRoleBASR();
                    DataReportManager.getInstance().reportChatTranslationUse();

                    startTime = System.currentTimeMillis();
                } else if (nowRole != Role.A) {
                    if (nowRole == Role.B) {
                        stopRoleBASR();
                        DataReportManager.getInstance().reportChatTranslationDuration((System.currentTimeMillis() - startTime) / 1000);
                        // Under the auto play type, role B routes output to Bluetooth, the
                        // opposite of A.
                        switchPlayType(Role.B);
                    }
                }
            }
        });

        // 交换语言
        binding.ivChange.setOnClickListener(v -> {
            // 交换语言
            exchangeLanguage();
        });

        // 输入语言选择
        binding.llLanguageIn.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // SRC edits srcLanguage, the language shown for speaker A; this row is disabled
                // while either side records.
                showLanguagePop(LanguageSide.SRC);
            }
        });

        // 输出语言选择
        binding.llLanguageOut.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                showLanguagePop(LanguageSide.OUT);
            }
        });

        // 更多菜单
        binding.ivMore.setOnClickListener(this::showMorePop);

        // 聊天列表点击事件回调
        chatListAdapter.setOnItemClickListener(new ChatListAdapter.OnItemClickListener() {
            @Override
            public void onPlay(ChatListItem chatListItem) {
                // Playback of a stored line is allowed only while no role is active and the view
                // model is not recording.
                if (nowRole == null && !viewModel.isRecording()) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            // The check is repeated inside the task because the task may run 100
                            // ms later, and a recording could have started by then.
                            if (nowRole != null || viewModel.isRecording()) return;
                            // Audio is routed by the line's own role, so under auto play A's lines
                            // go to the speaker and B's go over Bluetooth.
                            switchPlayType(chatListItem.getRole());
                            // 开始播放
                            TTSManager.getInstance().addTTSCallbackListener(new TTSManager.TTSCallbackListener() {
                                @Override
                                public void onPlayStart(String taskId) {
                                    viewModel.setChatListItemPlayState(chatListItem.getId(), true);
                                }

                                @Override
                                public void onPlayEnd(String taskId) {
                                    TTSManager.getInstance().removeTTSCallbackListener(this);
                                    viewModel.setChatListItemPlayState(chatListItem.getId(), false);
                                }
                            });
                            // The translated text and its language are what get spoken, not the
                            // recognised source text.
                            TTSManager.getInstance().playTTSNoQueue(TAG, chatListItem.getTrans(), chatListItem.getTransLang());
                        }
                    };

                    // 正在播放时先停止，延迟后再播放
                    if (TTSManager.getInstance().isTts()) {
                        TTSManager.getInstance().stopTTS();
                        HandlerUtil.getInstance().runDelayTaskOnMainThread(task, 100);
                    } else {
                        // 直接开始播放
                        HandlerUtil.getInstance().runTaskOnMainThread(task);
                    }
                }
            }

            @Override
            public void onStop(ChatListItem chatListItem) {
                // Stopping a line is ignored during recording, matching the guard in onPlay.
                if (nowRole != null || viewModel.isRecording()) return;
                TTSManager.getInstance().stopTTS();
            }
        });

        // 切换到面对面翻译模式
        binding.ivCtModeFtf.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // The chat list is saved before the face-to-face screen opens rather than waiting
                // for onStop.
                viewModel.savaChatList();
                startActivity(new Intent(ConvTranslationActivity.this, ConvFtfTranslationActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Languages are reread each time the screen returns, so values stored while it was in the
        // background are shown.
        initLanguage();
        // Reloads the cached list written by savaChatList in onStop; the result reaches the screen
        // through the chat list observer.
        viewModel.fetchCacheChatList();
    }

    /**
     * Maps control codes to taps. Code 1 taps A, which starts A when idle, stops A when A speaks
     * and is ignored while B speaks. Code 2 taps the active speaker's button and does nothing when
     * idle, so it only stops. Code 3 taps the active speaker's button, or A when idle, so it acts
     * as a toggle. Other codes do nothing.
     */
    protected void onExternalTranslationControl(int code) {
        if (code == 1) {
            binding.ivTalkA.performClick();
        } else if (code == 2) {
            if (nowRole == Role.A) {
                binding.ivTalkA.performClick();
            } else if (nowRole == Role.B) {
                binding.ivTalkB.performClick();
            }
        } else if (code == 3) {
            if (nowRole == Role.A) {
                binding.ivTalkA.performClick();
            } else if (nowRole == Role.B) {
                binding.ivTalkB.performClick();
            } else {
                binding.ivTalkA.performClick();
            }
        }
    }

    private void scrollToEnd() {
        // Wrapped in runOnUiThread because it is also called from list-commit callbacks and the
        // stop paths; it does nothing when binding is null.
        runOnUiThread(() -> {
            if (binding != null) {
                // Targets the last adapter row, for example position 4 when there are 5 rows.
                int position = chatListAdapter.getItemCount() - 1;
                binding.rvConv.scrollToPosition(position);
            }
        });
    }

    // ------------------------------------------------------------------------
    // 录音控制
    private void startRoleAASR() {
        // runOnUiThread runs inline when already on the main thread, so after a button tap the UI
        // switches before nowRole is set; list playback stays disabled for the whole recording.
        runOnUiThread(() -> {
            chatListAdapter.setPlaybackEnabled(false);
            // 切换成说话状态
            binding.lavTalkA.setVisibility(View.VISIBLE);
            binding.ivTalkA.setImageResource(R.drawable.ai_ic_talk_pressed);
            // 禁用其余功能
            binding.llLanguageSelect.setAlpha(0.35f);
            binding.llLanguageIn.setEnabled(false);
            binding.llLanguageOut.setEnabled(false);
            binding.ivChange.setEnabled(false);
            binding.ivTalkB.setEnabled(false);
            binding.ivTalkB.setAlpha(0.35f);
            binding.tvLanguageB.setAlpha(0.35f);
            binding.ivMore.setAlpha(0.35f);
            binding.ivMore.setEnabled(false);
            binding.ivCtModeFtf.setEnabled(false);
            binding.ivCtModeFtf.setAlpha(0.35f);
        });
        // 开始录音
        nowRole = Role.A;
        // A speaks the source language and is translated into the target, so the recognition
        // direction is (src, tran).
        changeASRLanguage(srcLanguage, tranLanguage);
        // nowRole must already be set here, because startASR sends nowRole.name() to the view
        // model and would fail on null.
        startASR();
    }

    private void stopRoleAASR() {
        // Chooses A's idle icon from the stored play type, the same icon switchPlayTypeUi picks
        // for A: headset for auto and phone, and the normal talk icon for device.
        int playType = SpUtil.getInstance().getInt("ct_play_type", Constant.PLAY_TYPE_BT);
        int resID = R.drawable.ai_ic_talk_normal;
        if (playType == Constant.PLAY_TYPE_AUTO) {
            resID = R.drawable.ai_ic_headset;
        } else if (playType == Constant.PLAY_TYPE_BT) {
            resID = R.drawable.ai_ic_talk_normal;
        } else if (playType == Constant.PLAY_TYPE_SPEAKER) {
            resID = R.drawable.ai_ic_headset;
        }

        int finalResID = resID;
        runOnUiThread(() -> {
            chatListAdapter.setPlaybackEnabled(true);
            // 切换成平时状态
            binding.lavTalkA.setVisibility(View.GONE);
            binding.ivTalkA.setImageResource(finalResID);
            // 开放其余功能
            binding.llLanguageSelect.setAlpha(1f);
            binding.llLanguageIn.setEnabled(true);
            binding.llLanguageOut.setEnabled(true);
            binding.ivChange.setEnabled(true);
            binding.ivTalkB.setEnabled(true);
            binding.ivTalkB.setAlpha(1f);
            binding.tvLanguageB.setAlpha(1f);
            binding.ivMore.setAlpha(1f);
            binding.ivMore.setEnabled(true);
            binding.ivCtModeFtf.setEnabled(true);
            binding.ivCtModeFtf.setAlpha(1f);
        });
        // 停止录音
        scrollToEnd();

        // Clearing nowRole before stopASR lets the buttons and list playback treat the screen as
        // idle again.
        nowRole = null;
        stopASR();
    }

    private void startRoleBASR() {
        // Mirrors A's start but dims A's controls; the more menu keeps its current state here.
        runOnUiThread(() -> {
            chatListAdapter.setPlaybackEnabled(false);
            // 切换成说话状态
            binding.lavTalkB.setVisibility(View.VISIBLE);
            binding.ivTalkB.setImageResource(R.drawable.ai_ic_talk_pressed);
            // 禁用其余功能
            binding.llLanguageSelect.setAlpha(0.35f);
            binding.llLanguageIn.setEnabled(false);
            binding.llLanguageOut.setEnabled(false);
            binding.ivChange.setEnabled(false);
            binding.ivTalkA.setEnabled(false);
            binding.ivTalkA.setAlpha(0.35f);
            binding.tvLanguageA.setAlpha(0.35f);
            binding.ivCtModeFtf.setEnabled(false);
            binding.ivCtModeFtf.setAlpha(0.35f);
        });
        // 开始识别录音
        nowRole = Role.B;
        // B speaks the target language, so recognition runs reversed, with tranLanguage as the
        // input and srcLanguage as the output.
        changeASRLanguage(tranLanguage, srcLanguage);
        startASR();
    }

    private void stopRoleBASR() {
        // B's idle icon is the headset only for the phone play type; auto and device show the
        // normal talk icon, matching switchPlayTypeUi for B.
        int playType = SpUtil.getInstance().getInt("ct_play_type", Constant.PLAY_TYPE_BT);
        int resID = R.drawable.ai_ic_talk_normal;
        if (playType == Constant.PLAY_TYPE_AUTO) {
            resID = R.drawable.ai_ic_talk_normal;
        } else if (playType == Constant.PLAY_TYPE_BT) {
            resID = R.drawable.ai_ic_talk_normal;
        } else if (playType == Constant.PLAY_TYPE_SPEAKER) {
            resID = R.drawable.ai_ic_headset;
        }

        int finalResID = resID;
        runOnUiThread(() -> {
            chatListAdapter.setPlaybackEnabled(true);
            // 切换成平时状态
            binding.lavTalkB.setVisibility(View.GONE);
            binding.ivTalkB.setImageResource(finalResID);
            // 开放其余功能
            binding.llLanguageSelect.setAlpha(1f);
            binding.llLanguageIn.setEnabled(true);
            binding.llLanguageOut.setEnabled(true);
            binding.ivChange.setEnabled(true);
            binding.ivTalkA.setEnabled(true);
            binding.ivTalkA.setAlpha(1f);
            binding.tvLanguageA.setAlpha(1f);
            binding.ivCtModeFtf.setEnabled(true);
            binding.ivCtModeFtf.setAlpha(1f);
        });
        // 停止录音
        scrollToEnd();

        nowRole = null;
        stopASR();
    }

    private void startASR() {
        LogUtil.debug(TAG, "startASR");
        // Sends the role name and the direction last set by changeASRLanguage; nowRole must be
        // non-null at this point.
        viewModel.startASR(nowRole.name(), tempSrcLanguage, tempTranLanguage);
    }

    private void stopASR() {
        LogUtil.debug(TAG, "stopASR");
        viewModel.stopASR();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Saves the chat list each time the screen leaves the foreground; onResume's
        // fetchCacheChatList reads it back.
        viewModel.savaChatList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any speech still playing and resets the output route to Bluetooth, so a speaker
        // route chosen on this screen does not outlast it.
        TTSManager.getInstance().stopTTS();
        AudioSourceManager.getInstance().routePlaybackToBluetooth();
    }

    // ------------------------------------------------------------------------
    // 操作语言
    private void initLanguage() {
        // Falls back to Chinese in and English out when nothing is stored, then refreshes both the
        // selector labels and the A/B captions.
        srcLanguage = SpUtil.getInstance().getString("ct_lang_in", LanguageHelper.getDefaultChineseLang());
        tranLanguage = SpUtil.getInstance().getString("ct_lang_out", LanguageHelper.getDefaultEnglishLang());

        binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageHelper.getLanguageStr(this, tranLanguage));

        binding.tvLanguageA.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        binding.tvLanguageB.setText(LanguageHelper.getLanguageStr(this, tranLanguage));
    }

    private void saveLanguage() {
        SpUtil.getInstance().putString("ct_lang_in", srcLanguage);
        SpUtil.getInstance().putString("ct_lang_out", tranLanguage);
    }

    private void exchangeLanguage() {
        // Swapping also swaps what A and B speak; the recognition direction is refreshed and both
        // values are saved before the four labels update.
        String srcTemp;
        srcTemp = srcLanguage;
        srcLanguage = tranLanguage;
        tranLanguage = srcTemp;

        changeASRLanguage(srcLanguage, tranLanguage);

        saveLanguage();

        binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText((LanguageHelper.getLanguageStr(this, tranLanguage)));

        binding.tvLanguageA.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        binding.tvLanguageB.setText((LanguageHelper.getLanguageStr(this, tranLanguage)));
    }

    private void changeLanguage(LanguageSide languageSide, String lang) {
        // Only the chosen side changes, so both sides can end up equal; the talk buttons then
        // reject the pair with a toast.
        if (languageSide == LanguageSide.SRC) {
            srcLanguage = lang;
            binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
            binding.tvLanguageA.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        } else {
            tranLanguage = lang;
            binding.tvLanguageOut.setText((LanguageHelper.getLanguageStr(this, tranLanguage)));
            binding.tvLanguageB.setText((LanguageHelper.getLanguageStr(this, tranLanguage)));
        }
        changeASRLanguage(srcLanguage, tranLanguage);
        saveLanguage();
    }

    /**
     * Stores the direction only and restarts nothing, so a change takes effect at the next
     * startASR call.
     */
    private void changeASRLanguage(String srcLanguage, String tranLanguage) {
        tempSrcLanguage = srcLanguage;
        tempTranLanguage = tranLanguage;
    }

    /**
     * 显示翻译语言选择窗口
     *
     * @param languageSide LanguageSide.SRC/LanguageSide.OUT
     */
    private void showLanguagePop(LanguageSide languageSide) {
        LanguageSelectorBottomSheet bottomSheet = LanguageSelectorBottomSheet.newInstance();
        List<LanguageListItem> languageListItemList = LanguageHelper.getAsrLanguageList();

        String selectedLang;
        if (languageSide == LanguageSide.SRC) {
            selectedLang = srcLanguage;
        } else {
            selectedLang = tranLanguage;
        }

        // Each item's selected flag is rewritten against the current value of the side being
        // edited before the sheet is shown.
        for (LanguageListItem item : languageListItemList) {
            item.setIsSelect(item.getLang().equals(selectedLang));
        }
        bottomSheet.setLanguageList(languageListItemList);
        // A pick calls changeLanguage for the side this sheet was opened for, which updates the
        // labels and saves the choice.
        bottomSheet.setOnLanguageSelectListener(item -> {
            changeLanguage(languageSide, item.getLang());
        });
        bottomSheet.show(getSupportFragmentManager(), "LanguageSelectorBottomSheet");
    }

    // ------------------------------------------------------------------------
    // 更多按钮

    private void showDeleteDialog() {
        // Reads the list currently held by the LiveData; null or empty shows a no-records toast
        // instead of the confirm dialog.
        List<ChatListItem> list = viewModel.getChatListLiveData().getValue();
        if (list == null || list.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.ysai_no_record));
        } else {
            if (msgDialogFragment.isAdded()) return;
            msgDialogFragment.setTitle(getString(R.string.ysai_tip));
            msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
            msgDialogFragment.setShowCancel(true);
            msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
                @Override
                public void onConfirm() {
                    // The clear goes through the view model, and the list observer then shows the
                    // empty placeholder.
                    viewModel.clearChatList();
                    ToastUtil.showToast(ConvTranslationActivity.this, getString(R.string.ysai_delete_success));
                }

                @Override
                public void onCancel() {

                }
            });
            msgDialogFragment.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Confirm quits the screen, and cancel leaves the recording running.
     */
    private void showRecordingDialog() {
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_record_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showMorePop(View anchorView) {
        // 1. 加载弹窗布局
        BubbleLayout popupLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.ai_popup_conv_trans, null);
        PopupWindow bubblePopupWindow = BubblePopupHelper.create(this, popupLayout);

        TextView tv_set_play_type = popupLayout.findViewById(R.id.tv_play_type_setting);
        TextView tv_clear = popupLayout.findViewById(R.id.tv_clear);

        tv_set_play_type.setOnClickListener(view -> {
            bubblePopupWindow.dismiss();
            showPlaySettingDialog();
        });

        tv_clear.setOnClickListener(view -> {
            bubblePopupWindow.dismiss();
            showDeleteDialog();
        });

        // 获取锚点View在窗口中的位置
        int[] location = new int[2]; // x, y 坐标的数组
        anchorView.getLocationInWindow(location);

        // 设置气泡箭头方向和位置 (在锚点View下方)
        popupLayout.setArrowDirection(ArrowDirection.TOP); // 箭头向上，气泡显示在下方
        // The arrow sits 95 dp along the bubble's top edge.
        int arrowPosition = DisplayUtil.dpToPx(this, 95);
        popupLayout.setArrowPosition(arrowPosition);

        // 定位气泡位置
        int popupWindowY = location[1] + anchorView.getHeight(); // 直接显示在View的底部

        int mediumXOffset = DisplayUtil.dpToPx(this, 8);
        // With Gravity.END | TOP the x offset counts from the window's right edge, so the bubble
        // sits 8 dp in from the right with its top at the anchor's bottom in window coordinates.
        bubblePopupWindow.showAtLocation(anchorView, Gravity.END | Gravity.TOP, mediumXOffset, popupWindowY);
    }

    private void showPlaySettingDialog() {
        // Skipped when the picker is already showing or when isVisible, kept by the base class, is
        // false.
        if (pickerDialogFragment.isAdded()) return;
        if (!isVisible) return;
        pickerDialogFragment.setTitle(getString(R.string.ysai_play_type_setting));
        pickerDialogFragment.setData(playTypeList);
        pickerDialogFragment.setSelectedListener(new PickerDialogFragment.OnSelectedListener() {
            @Override
            public void onSelected(int position, String data) {
                // The choice is matched by label text, not by position; a label that matches none
                // of the three falls back to PLAY_TYPE_BT.
                if (data.equals(getString(R.string.ysai_play_type_auto))) {
                    SpUtil.getInstance().putInt("ct_play_type", Constant.PLAY_TYPE_AUTO);
                } else if (data.equals(getString(R.string.ysai_play_type_device))) {
                    SpUtil.getInstance().putInt("ct_play_type", Constant.PLAY_TYPE_BT);
                } else if (data.equals(getString(R.string.ysai_play_type_phone))) {
                    SpUtil.getInstance().putInt("ct_play_type", Constant.PLAY_TYPE_SPEAKER);
                } else {
                    SpUtil.getInstance().putInt("ct_play_type", Constant.PLAY_TYPE_BT);
                }
                // Icons update at once, but the audio route only changes at the next
                // switchPlayType call.
                switchPlayTypeUi();
            }
        });
        int playType = SpUtil.getInstance().getInt("ct_play_type", Constant.PLAY_TYPE_BT);
        // Preselects the stored type's row in playTypeList order; an unknown stored value leaves
        // row 0 selected.
        int position = 0;
        if (playType == Constant.PLAY_TYPE_AUTO) {
            position = 0;
        } else if (playType == Constant.PLAY_TYPE_BT) {
            position = 1;
        } else if (playType == Constant.PLAY_TYPE_SPEAKER) {
            position = 2;
        }

        pickerDialogFragment.setDefaultPosition(position);
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void switchPlayType(Role role) {
        // Routing rule: auto sends role A to the speaker and B or no role to Bluetooth; phone
        // always uses the speaker; device and unknown values use Bluetooth.
        int playType = SpUtil.getInstance().getInt("ct_play_type", Constant.PLAY_TYPE_BT);
        if (playType == Constant.PLAY_TYPE_AUTO) {
            if (role == Role.A) {
                AudioSourceManager.getInstance().routePlaybackToSpeaker();
            } else if (role == Role.B) {
                AudioSourceManager.getInstance().routePlaybackToBluetooth();
            } else {
                AudioSourceManager.getInstance().routePlaybackToBluetooth();
            }
        } else if (playType == Constant.PLAY_TYPE_BT) {
            AudioSourceManager.getInstance().routePlaybackToBluetooth();
        } else if (playType == Constant.PLAY_TYPE_SPEAKER) {
            AudioSourceManager.getInstance().routePlaybackToSpeaker();
        } else {
            AudioSourceManager.getInstance().routePlaybackToBluetooth();
        }
    }

    private void switchPlayTypeUi() {
        // Idle icons per type: auto shows the headset for A and the normal icon for B, phone shows
        // the headset for both, and any other value shows the normal icon for both.
        int playType = SpUtil.getInstance().getInt("ct_play_type", Constant.PLAY_TYPE_BT);
        if (playType == Constant.PLAY_TYPE_AUTO) {
            binding.ivTalkA.setImageResource(R.drawable.ai_ic_headset);
            binding.ivTalkB.setImageResource(R.drawable.ai_ic_talk_normal);
        } else if (playType == Constant.PLAY_TYPE_BT) {
            binding.ivTalkA.setImageResource(R.drawable.ai_ic_talk_normal);
            binding.ivTalkB.setImageResource(R.drawable.ai_ic_talk_normal);
        } else if (playType == Constant.PLAY_TYPE_SPEAKER) {
            binding.ivTalkA.setImageResource(R.drawable.ai_ic_headset);
            binding.ivTalkB.setImageResource(R.drawable.ai_ic_headset);
        } else {
            binding.ivTalkA.setImageResource(R.drawable.ai_ic_talk_normal);
            binding.ivTalkB.setImageResource(R.drawable.ai_ic_talk_normal);
        }
    }

    // ------------------------------------------------------------------------
    // 对话框
    private void showErrorDialog(ErrorMsg errorMsg) {
        if (msgDialogFragment.isAdded()) return;
        if (isDestroyed()) return;
        if (errorMsg != null) {
            // The message is the localized text for the code, then the code in parentheses, then
            // the raw message on a new line; code 5 with message timeout gives the text, (5), a
            // line break and timeout.
            String content = ErrorCode.getIflyErrorStr(this, errorMsg.getCode()) + "(" + errorMsg.getCode() + ")" +
                    "\n" + errorMsg.getMessage();
            msgDialogFragment.setTitle(getString(R.string.ysai_tip));
            msgDialogFragment.setMsg(content);
            // Only a confirm button is shown, and the listener is cleared so a handler left on the
            // shared fragment by an earlier dialog does not run.
            msgDialogFragment.setShowCancel(false);
            msgDialogFragment.setOnDialogClick(null);
            msgDialogFragment.show(getSupportFragmentManager(), TAG);
        }
    }

}
