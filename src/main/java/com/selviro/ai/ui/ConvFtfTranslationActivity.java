/*
 * Runs a face-to-face translation screen: the bottom half belongs to speaker A, who talks in
 * srcLanguage, and the top half to speaker B, who talks in tranLanguage. Both halves show the same
 * chat list from ConvTransViewModel. A tap on a talk button checks the language pair, sets
 * nowRole, copies the pair into the temp fields in that speaker's order and starts recognition
 * through the view model. A second tap stops it, reports the duration and routes playback by the
 * saved play type. While one side records, the other side's button and the language controls are
 * disabled and that side shows ripple animations; the language pair is kept in SpUtil, and the
 * chat list is fetched on resume and saved on stop or exit.
 */
package com.selviro.ai.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.selviro.ai.databinding.ActivityConvFtfTranslationBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.language.StringConstant;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.ChatFtfListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.LanguageSelectorBottomSheet;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.DisplayUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.ConvTransViewModel;

import java.util.List;

/**
 * 面对面翻译
 */
public class ConvFtfTranslationActivity extends BaseActivity<ActivityConvFtfTranslationBinding> {

    /**
     * Main-looper handler used only to post the delayed scroll after each chat list update, giving
     * the adapters 100 ms to apply the submitted list first.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One dialog instance is shared by the usage, delete, recording and error prompts. Every
     * caller returns early while it is added, so at most one of these prompts shows at a time, and
     * each caller overwrites the title and message before showing it.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private ConvTransViewModel viewModel;
    /**
     * Both adapters receive the same list and differ only in the language passed to
     * setDisplayLang: tranLanguage for the top and srcLanguage for the bottom.
     */
    private ChatFtfListAdapter chatTopAdapter;
    private ChatFtfListAdapter chatBottomAdapter;
    private PopupWindow morePopupWindow;   // 更多弹窗
    /**
     * Kept so stopRipple can cancel the set started for the same side; each startRipple call
     * replaces the stored set for its side.
     */
    private AnimatorSet topRippleAnimatorSet, bottomRippleAnimatorSet;
    /**
     * null means idle. It is set before startASR, which calls nowRole.name(), and cleared on stop;
     * the click handlers read it to decide whether a tap starts, stops or is ignored.
     */
    private Role nowRole;   // A为bottom, B为top
    /**
     * Replaced from SpUtil in initLanguage; speaker A talks in this language and speaker B's
     * speech is translated into it.
     */
    private String srcLanguage = LanguageHelper.getDefaultChineseLang();  // 缓存选中的变量
    private String tranLanguage = LanguageHelper.getDefaultEnglishLang();  // 缓存选中的变量
    /**
     * This pair, not srcLanguage/tranLanguage, is what startASR passes to the view model; for B it
     * holds tranLanguage here and srcLanguage in tempTranLanguage.
     */
    private String tempSrcLanguage = LanguageHelper.getDefaultChineseLang();  // 识别过程中使用
    private String tempTranLanguage = LanguageHelper.getDefaultEnglishLang();  // 识别过程中使用
    /**
     * Set when either side starts recording and used to report that session's length in whole
     * seconds when the same side stops.
     */
    private long startTime;

    @Override
    protected ActivityConvFtfTranslationBinding getViewBinding() {
        return ActivityConvFtfTranslationBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        chatTopAdapter = new ChatFtfListAdapter();
        binding.rvConvTop.setLayoutManager(new LinearLayoutManager(this));
        binding.rvConvTop.setAdapter(chatTopAdapter);
        binding.rvConvTop.setItemAnimator(null);

        chatBottomAdapter = new ChatFtfListAdapter();
        binding.rvConvBottom.setLayoutManager(new LinearLayoutManager(this));
        binding.rvConvBottom.setAdapter(chatBottomAdapter);
        binding.rvConvBottom.setItemAnimator(null);

        // Picks the talk button icons from the saved play type once, at start; nothing else in
        // this class refreshes them.
        switchPlayTypeUi();
    }

    @Override
    protected void initData() {
        DataReportManager.getInstance().reportChatTranslationEnter();

        // Calls setDisplayLang on both adapters, so the adapters from initView must already exist
        // when this runs.
        initLanguage();

        viewModel = new ViewModelProvider(this).get(ConvTransViewModel.class);
        // 外部控制录音
        AiOpenInterface.getInstance().getTranslationControlResult()
                .observe(this, this::onExternalTranslationControl);
        // Every list change goes to both adapters. The language tips show only while the list is
        // empty, and each change schedules one scroll to the end 100 ms later.
        viewModel.getChatListLiveData().observe(this, chatListItems -> {
            if (chatListItems.isEmpty()) {
                binding.tvLanguageInTip.setVisibility(View.VISIBLE);
                binding.tvLanguageOutTip.setVisibility(View.VISIBLE);
            } else {
                binding.tvLanguageInTip.setVisibility(View.INVISIBLE);
                binding.tvLanguageOutTip.setVisibility(View.INVISIBLE);
            }
            chatTopAdapter.submitList(chatListItems);
            chatBottomAdapter.submitList(chatListItems);
            mainHandler.postDelayed(scrollToEndTask, 100);
        });
        viewModel.getDbValueLiveData().observe(this, dbValue -> {
        });
        // Recognition errors from the view model open the shared prompt through showErrorDialog.
        viewModel.getErrorMsgLiveData().observe(this, this::showErrorDialog);
    }

    private void showUsageExceededDialog() {
        // The isAdded guard stops a repeated over-limit callback from showing the shared dialog
        // twice; UsagePayPageHelper fills in its content.
        if (msgDialogFragment.isAdded()) return;

        UsagePayPageHelper.configureUsageExceededDialog(this, msgDialogFragment, 3);

        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void initListener() {
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // Same rule as the back callback: while recording, the user is asked to confirm leaving;
        // otherwise the list is saved and the screen closes.
        binding.ivClose.setOnClickListener(v -> {
            if (viewModel.isRecording()) {
                showRecordingDialog();
            } else {
                //返回时保存
                viewModel.savaChatList();
                finish();
            }
        });

        binding.ivMore.setOnClickListener(this::showMorePopup);

        // bottom
        binding.llTalkBottom.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // The checks run in this order, and each one ends the tap with a toast: identical
                // languages, then the Tibetan pair rule, then the Uyghur pair rule. Both pair
                // rules show the same only-Chinese tip.
                if (StringUtil.isEqual(srcLanguage, tranLanguage)) {
                    ToastUtil.showToast(ConvFtfTranslationActivity.this,
                            getString(R.string.ysai_language_same_tip));
                    return;
                }

                if (!StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_tibetan", "cn")) {   // 藏汉
                    ToastUtil.showToast(ConvFtfTranslationActivity.this,
                            getString(R.string.ysai_language_only_chinese_tip));
                    return;
                }
                if (!StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_uyghur", "cn")) {   // 维汉
                    ToastUtil.showToast(ConvFtfTranslationActivity.this,
                            getString(R.string.ysai_language_only_chinese_tip));
                    return;
                }

                // The tap acts only after the usage check passes, and then by nowRole: idle starts
                // A, A stops A, and B is ignored because this button belongs to A.
                viewModel.checkDeviceUsageSafe(3,
                        new UserDeviceUsageManager.SafeDeviceUsageCallback() {
                            @Override
                            public void onPass() {
                                if (nowRole == null) { // 未选中状态
                                    TTSManager.getInstance().stopTTS();
                                    startRoleAASR();
                                    DataReportManager.getInstance().reportChatTranslationUse();
                                    // Marks the session start used by the duration report on the
                                    // next stop of A.
                                    startTime = System.currentTimeMillis();
                                } else {
                                    if (nowRole == Role.B) { // 当前是B选中状态，不处理
                                    } else if (nowRole == Role.A) {  // 当前是A选中状态，再次点击将A停止
                                        stopRoleAASR();
                                        DataReportManager.getInstance()
                                                .reportChatTranslationDuration((System.currentTimeMillis() - startTime) / 1000);
                                        // Playback routing is chosen after recording stops, with A
                                        // as the speaker who just finished.
                                        switchPlayType(Role.A);
                                    }
                                }
                            }

                            @Override
                            public void onNeedPay() {
                                // An over-limit result shows the usage prompt and leaves nowRole
                                // unchanged, so nothing starts or stops.
                                showUsageExceededDialog();
                            }
                        });
            }
        });

        // top
        binding.llTalkTop.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (StringUtil.isEqual(srcLanguage, tranLanguage)) {
                    ToastUtil.showToast(ConvFtfTranslationActivity.this, getString(R.string.ysai_language_same_tip));
                    return;
                }

                if (!StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_tibetan", "cn")) {   // 藏汉
                    ToastUtil.showToast(ConvFtfTranslationActivity.this,
                            getString(R.string.ysai_language_only_chinese_tip));
                    return;
                }
                if (!StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_uyghur", "cn")) {   // 维汉
                    ToastUtil.showToast(ConvFtfTranslationActivity.this,
                            getString(R.string.ysai_language_only_chinese_tip));
                    return;
                }

                // Acts right after the language checks, by nowRole: idle starts B, B stops B, and
                // A is ignored because this button belongs to B.
                if (nowRole == null) {// 未选中状态
                    TTSManager.getInstance().stopTTS();
                    startRoleBASR();
                    DataReportManager.getInstance().reportChatTranslationUse();
                    startTime = System.currentTimeMillis();
                } else {
                    if (nowRole == Role.A) { // 当前是A选中状态，不处理
                    } else if (nowRole == Role.B) {  // 当前是B选中状态，再次点击将B停止
                        stopRoleBASR();
                        DataReportManager.getInstance()
                                .reportChatTranslationDuration((System.currentTimeMillis() - startTime) / 1000);
                        switchPlayType(Role.B);
                    }
                }
            }
        });

        // 点击切换
        binding.ivChange.setOnClickListener(view -> exchangeLanguage());
        // 选择左侧语言
        binding.llLanguageIn.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // The sheet marks srcLanguage as selected and writes the choice back to the source
                // side.
                showLanguagePop(LanguageSide.SRC);
            }
        });
        // 选择右侧语言
        binding.llLanguageOut.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Same sheet for the target side, marking and replacing tranLanguage.
                showLanguagePop(LanguageSide.OUT);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the cached chat list each time the screen comes back to the foreground, pairing
        // with the save in onStop.
        viewModel.fetchCacheChatList();
    }

    /**
     * 处理外部控制事件
     *
     * @param inPutAction 1：点击底部按钮
     *               2：停止当前角色收音
     *               3：切换当前角色收音，未收音时点击底部按钮
     */
    protected void onExternalTranslationControl(int inPutAction) {
        // performClick runs the same listener a tap would, including the language checks. For
        // action 1 the bottom listener toggles A, or does nothing while B records.
        if (inPutAction == 1) {
            binding.llTalkBottom.performClick();
        } else if (inPutAction == 2) {
            // Action 2 only stops: it clicks the active role's button and does nothing when idle.
            if (nowRole == Role.A) {
                binding.llTalkBottom.performClick();
            } else if (nowRole == Role.B) {
                binding.llTalkTop.performClick();
            }
        } else if (inPutAction == 3) {
            // Action 3 toggles the active role and, when idle, starts A as action 1 does.
            if (nowRole == Role.A) {
                binding.llTalkBottom.performClick();
            } else if (nowRole == Role.B) {
                binding.llTalkTop.performClick();
            } else {
                binding.llTalkBottom.performClick();
            }
        }
    }

    //延迟滚动到列表末尾
    private final Runnable scrollToEndTask = this::scrollToEnd;

    private void scrollToEnd() {
        // Returns when binding is null. Each list gets its last index, which is count minus one
        // and so -1 when the list is empty.
        runOnUiThread(() -> {
            if (binding == null) return;
            scrollToEnd(binding.rvConvTop, chatTopAdapter.getItemCount() - 1);
            scrollToEnd(binding.rvConvBottom, chatBottomAdapter.getItemCount() - 1);
        });
    }

    private void scrollToEnd(RecyclerView recyclerView, int lastPosition) {
        // An empty adapter gives -1, and nothing is scrolled.
        if (lastPosition < 0) return;

        // scrollToPosition brings the last row into view but may leave part of it below the bottom
        // edge. This one-shot pre-draw listener measures the laid-out row and scrolls the rest.
        final ViewTreeObserver.OnPreDrawListener scrollListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the correction runs for a single frame only.
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                View lastChild = layoutManager == null ? null : layoutManager.findViewByPosition(lastPosition);

                if (lastChild != null) {
                    // Example: height 1000 and bottom padding 20 give visibleBottom 980. A row
                    // whose decorated bottom is 1100 gives scrollDistance 120 and the list scrolls
                    // 120 px more; a row ending at or above 980 gives zero or less, and nothing
                    // moves.
                    int visibleBottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
                    int childBottom = layoutManager.getDecoratedBottom(lastChild);
                    int scrollDistance = childBottom - visibleBottom;

                    if (scrollDistance > 0) {
                        recyclerView.scrollBy(0, scrollDistance);
                    }
                }

                // Returning true lets the current frame draw.
                return true;
            }
        };

        // The listener is registered before scrollToPosition so it sees the layout pass that
        // request triggers.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(scrollListener);
        recyclerView.scrollToPosition(lastPosition);
    }

    // 开始A收音
    private void startRoleAASR() {
        // UI changes are posted to the main thread, while nowRole and the ASR pair are set right
        // after the post. The bottom text becomes the pause prompt in srcLanguage, and the top
        // button, language controls and more button are dimmed to 0.35 and disabled.
        runOnUiThread(() -> {
            String btnStr = StringConstant.getClickToPauseStr(srcLanguage);
            binding.tvTalkBottom.setText(btnStr);

            binding.llLanguageSelect.setAlpha(0.35f);
            binding.llLanguageIn.setEnabled(false);
            binding.llLanguageOut.setEnabled(false);
            binding.ivChange.setEnabled(false);

            binding.llTalkTop.setEnabled(false);
            binding.llTalkTop.setAlpha(0.35f);

            binding.ivMore.setAlpha(0.35f);
            binding.ivMore.setEnabled(false);

            startRipple(binding.vRippleBottom1, binding.vRippleBottom2, binding.llTalkBottom, false);
        });
        // Must be set before startASR, which reads nowRole.name().
        nowRole = Role.A;

        // A is recognised in srcLanguage and translated into tranLanguage.
        changeASRLanguage(srcLanguage, tranLanguage);

        startASR();
    }

    // 停止A收音
    private void stopRoleAASR() {
        // Restores the idle prompt in srcLanguage and re-enables everything that startRoleAASR
        // disabled.
        runOnUiThread(() -> {
            String btnStr = StringConstant.getClickToSpeakStr(srcLanguage);
            binding.tvTalkBottom.setText(btnStr);

            binding.llLanguageSelect.setAlpha(1.0f);
            binding.llLanguageIn.setEnabled(true);
            binding.llLanguageOut.setEnabled(true);
            binding.ivChange.setEnabled(true);

            binding.llTalkTop.setEnabled(true);
            binding.llTalkTop.setAlpha(1.0f);

            binding.ivMore.setAlpha(1.0f);
            binding.ivMore.setEnabled(true);

            stopRipple(binding.vRippleBottom1, binding.vRippleBottom2, false);
        });

        // Cleared so the next tap on either button can start a new session.
        nowRole = null;

        stopASR();
    }

    // 开始B收音
    private void startRoleBASR() {
        runOnUiThread(() -> {
            // Speaker B's pause prompt uses tranLanguage.
            String btnStr = StringConstant.getClickToPauseStr(tranLanguage);
            binding.tvTalkTop.setText(btnStr);

            binding.llLanguageSelect.setAlpha(0.35f);
            binding.llLanguageIn.setEnabled(false);
            binding.llLanguageOut.setEnabled(false);
            binding.ivChange.setEnabled(false);

            binding.llTalkBottom.setEnabled(false);
            binding.llTalkBottom.setAlpha(0.35f);

            binding.ivMore.setAlpha(0.35f);
            binding.ivMore.setEnabled(false);

            startRipple(binding.vRippleTop1, binding.vRippleTop2, binding.llTalkTop, true);
        });

        nowRole = Role.B;

        // The order is swapped for B: with source X and target Y selected, B is recognised in Y
        // and translated into X.
        changeASRLanguage(tranLanguage, srcLanguage);

        startASR();
    }

    // 停止B收音
    private void stopRoleBASR() {
        // Restores B's idle prompt in tranLanguage, re-enables the language controls and the
        // bottom button, and stops the top ripples.
        runOnUiThread(() -> {
            String btnStr = StringConstant.getClickToSpeakStr(tranLanguage);
            binding.tvTalkTop.setText(btnStr);

            binding.llLanguageSelect.setAlpha(1.0f);
            binding.llLanguageIn.setEnabled(true);
            binding.llLanguageOut.setEnabled(true);
            binding.ivChange.setEnabled(true);

            binding.llTalkBottom.setEnabled(true);
            binding.llTalkBottom.setAlpha(1.0f);

            binding.ivMore.setAlpha(1.0f);
            binding.ivMore.setEnabled(true);

            stopRipple(binding.vRippleTop1, binding.vRippleTop2, true);
        });

        // Back to idle, so either button can start the next session.
        nowRole = null;

        stopASR();
    }

    private void startRipple(View ripple1, View ripple2, View target, boolean isTop) {

        // 显示两个波纹圈
        ripple1.setVisibility(View.VISIBLE);
        ripple2.setVisibility(View.VISIBLE);

        // 1. 获取target的初始尺寸
        int baseWidth = target.getWidth();
        int baseHeight = target.getHeight();

        // 防止 WRAP_CONTENT 尺寸为 0
        if (baseWidth == 0 || baseHeight == 0) {
            baseWidth = DisplayUtil.dpToPx(this, 160);
            baseHeight = DisplayUtil.dpToPx(this, 40);
        }

        // 2. 定义波纹目标尺寸：背景尺寸 + 24dp扩散
        float maxSizePx_W = baseWidth + DisplayUtil.dpToPx(this, 24);
        float maxSizePx_H = baseHeight + DisplayUtil.dpToPx(this, 24);

        // 3. 计算缩放比例
        float maxScaleX = maxSizePx_W / baseWidth;
        float maxScaleY = maxSizePx_H / baseHeight;

        // ---------------- 动画创建 ----------------

        // 创建动画集合
        AnimatorSet ripple = new AnimatorSet();

        // Each ring scales up while fading from 1 to 0 and then restarts, repeating until the set
        // is cancelled.
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(ripple1, "scaleX", 1f, maxScaleX);
        scaleX1.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX1.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(ripple1, "scaleY", 1f, maxScaleY);
        scaleY1.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY1.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(ripple1, "alpha", 1f, 0f);
        alpha1.setRepeatCount(ObjectAnimator.INFINITE);
        alpha1.setRepeatMode(ObjectAnimator.RESTART);


        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(ripple2, "scaleX", 1f, maxScaleX);
        scaleX2.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX2.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(ripple2, "scaleY", 1f, maxScaleY);
        scaleY2.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY2.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(ripple2, "alpha", 1f, 0f);
        alpha2.setRepeatCount(ObjectAnimator.INFINITE);
        alpha2.setRepeatMode(ObjectAnimator.RESTART);


        // 第二个波纹延迟 750ms 启动
        scaleX2.setStartDelay(1500 / 2);
        scaleY2.setStartDelay(1500 / 2);
        alpha2.setStartDelay(1500 / 2);

        ripple.playTogether(scaleX1, scaleY1, alpha1, scaleX2, scaleY2, alpha2);
        // setDuration on the set applies 2000 ms to every child animator, so each ring cycle lasts
        // 2 s.
        ripple.setDuration(2000);
        ripple.start();

        // Stored per side so stopRipple for that side cancels this exact set.
        if (isTop) {
            topRippleAnimatorSet = ripple;
        } else {
            bottomRippleAnimatorSet = ripple;
        }
    }

    /**
     * cancel leaves the rings at whatever scale and alpha the last frame reached, so they are
     * hidden and reset to 1 and the next start begins from rest.
     */
    private void stopRipple(View ripple1, View ripple2, boolean isTop) {
        if (isTop) {
            if (topRippleAnimatorSet != null) {
                topRippleAnimatorSet.cancel();
            }
        } else {
            if (bottomRippleAnimatorSet != null) {
                bottomRippleAnimatorSet.cancel();
            }
        }

        ripple1.setVisibility(View.GONE);
        ripple2.setVisibility(View.GONE);

        ripple1.setScaleX(1f);
        ripple1.setScaleY(1f);
        ripple1.setAlpha(1f);

        ripple2.setScaleX(1f);
        ripple2.setScaleY(1f);
        ripple2.setAlpha(1f);
    }

    private void startASR() {
        LogUtil.debug(TAG, "startASR");
        // Requires nowRole to be non-null; both start methods set it just before calling here.
        viewModel.startASR(nowRole.name(), tempSrcLanguage, tempTranLanguage);
    }

    private void stopASR() {
        LogUtil.debug(TAG, "stopASR");
        // Called after nowRole is cleared by either stop method.
        viewModel.stopASR();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //退到后台就保存
        viewModel.savaChatList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops speech playback and routes audio back to Bluetooth, so no speaker route set by
        // switchPlayType stays in place after the screen closes.
        TTSManager.getInstance().stopTTS();
        AudioSourceManager.getInstance().routePlaybackToBluetooth();
    }

    private void initLanguage() {
        // The stored pair falls back to the default Chinese and English languages when nothing has
        // been saved yet.
        srcLanguage = SpUtil.getInstance().getString("ct_lang_in", LanguageHelper.getDefaultChineseLang());
        tranLanguage = SpUtil.getInstance().getString("ct_lang_out", LanguageHelper.getDefaultEnglishLang());

        binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageHelper.getLanguageStr(this, tranLanguage));
        chatTopAdapter.setDisplayLang(tranLanguage);
        chatBottomAdapter.setDisplayLang(srcLanguage);
        updateTalkText();
    }

    private void saveLanguage() {
        // Same keys that initLanguage reads, so the pair survives leaving and reopening the
        // screen.
        SpUtil.getInstance().putString("ct_lang_in", srcLanguage);
        SpUtil.getInstance().putString("ct_lang_out", tranLanguage);
    }

    // 点击交换语言
    private void exchangeLanguage() {
        // Reachable only while idle, because ivChange is disabled during recording. The swap is
        // persisted and every label and adapter language is refreshed.
        String temp = srcLanguage;
        srcLanguage = tranLanguage;
        tranLanguage = temp;

        // 更新识别使用的语言
        changeASRLanguage(srcLanguage, tranLanguage);

        saveLanguage();

        binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageHelper.getLanguageStr(this, tranLanguage));
        chatTopAdapter.setDisplayLang(tranLanguage);
        chatBottomAdapter.setDisplayLang(srcLanguage);
        updateTalkText();
    }

    private void changeLanguage(LanguageSide languageSide, String lang) {
        // Only the chosen side changes; the other side keeps its language, even if the two are now
        // equal, which the talk buttons then reject.
        if (languageSide == LanguageSide.SRC) {
            srcLanguage = lang;
            binding.tvLanguageIn.setText(LanguageHelper.getLanguageStr(this, srcLanguage));
        } else {
            tranLanguage = lang;
            binding.tvLanguageOut.setText(LanguageHelper.getLanguageStr(this, tranLanguage));
        }

        // 更新识别使用的语言
        changeASRLanguage(srcLanguage, tranLanguage);

        // Persisted on every pick, then both adapters and the idle texts follow the new pair.
        saveLanguage();
        chatTopAdapter.setDisplayLang(tranLanguage);
        chatBottomAdapter.setDisplayLang(srcLanguage);
        updateTalkText();
    }

    private void updateTalkText() {
        // Skipped while a role records, so the pause prompt set by startRoleAASR or startRoleBASR
        // is not overwritten. When idle, the bottom prompt and tip use srcLanguage and the top
        // ones use tranLanguage.
        if (nowRole == null) {
            String bottomTalkStr = StringConstant.getClickToSpeakStr(srcLanguage);
            String topTalkStr = StringConstant.getClickToSpeakStr(tranLanguage);

            String bottomLangName = StringConstant.getLanguageName(srcLanguage);
            String topLangName = StringConstant.getLanguageName(tranLanguage);

            binding.tvTalkBottom.setText(bottomTalkStr);
            binding.tvTalkTop.setText(topTalkStr);
            binding.tvLanguageInTip.setText(bottomLangName);
            binding.tvLanguageOutTip.setText(topLangName);
        }
    }

    private void changeASRLanguage(String src, String tran) {
        // Only writes the pair that startASR reads; it does not start or restart recognition.
        tempSrcLanguage = src;
        tempTranLanguage = tran;
    }

    private void showLanguagePop(LanguageSide languageSide) {
        LanguageSelectorBottomSheet mBottomSheetDialog = LanguageSelectorBottomSheet.newInstance();
        List<LanguageListItem> asrLanguageList = LanguageHelper.getAsrLanguageList();

        // The selection flag is reset on every item from LanguageHelper, so only the current
        // language of the side that opened the sheet is marked.
        String selectLang = languageSide == LanguageSide.SRC ? srcLanguage : tranLanguage;
        for (LanguageListItem item : asrLanguageList) {
            item.setIsSelect(item.getLang().equals(selectLang));
        }

        mBottomSheetDialog.setLanguageList(asrLanguageList);
        // The pick is applied to the side the sheet was opened for.
        mBottomSheetDialog.setOnLanguageSelectListener(item ->
                changeLanguage(languageSide, item.getLang()));

        mBottomSheetDialog.show(getSupportFragmentManager(), "LanguageSelectorBottomSheet");
    }

    // 删除对话记录
    private void showDeleteDialog() {
        List<ChatListItem> chatList = viewModel.getChatListLiveData().getValue();
        // A missing or empty list shows a no-record toast and opens no prompt.
        if (chatList == null || chatList.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.ysai_no_record));
            return;
        }

        // Checked after the empty test, so the toast still shows while another prompt is open.
        if (msgDialogFragment.isAdded()) return;

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Clearing goes through the view model, whose list update then empties both
                // adapters and shows the language tips again.
                viewModel.clearChatList();
                ToastUtil.showToast(ConvFtfTranslationActivity.this,
                        getString(R.string.ysai_delete_success));
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showMorePopup(View anchorView) {
        // The popup is built once and reused; the clear entry closes it before opening the delete
        // prompt.
        if (morePopupWindow == null) {
            BubbleLayout bubbleLayout = (BubbleLayout) getLayoutInflater()
                    .inflate(R.layout.ai_popup_ftf_more, null);

            morePopupWindow = BubblePopupHelper.create(this, bubbleLayout);

            bubbleLayout.findViewById(R.id.ll_clear).setOnClickListener(v -> {
                morePopupWindow.dismiss();

                showDeleteDialog();
            });
        }

        // showAsDropDown places the popup below the anchor, and this offset lifts it by two anchor
        // heights plus 16 dp; a 48 px anchor at density 2 gives -48 - 48 - 32 = -128.
        int yOffset = -anchorView.getHeight() - anchorView.getHeight() - DisplayUtil.dpToPx(this, 16);

        morePopupWindow.showAsDropDown(anchorView, 0, yOffset);
    }

    private void showRecordingDialog() {
        if (msgDialogFragment.isAdded()) return;

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_record_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Finishes without saving here; onStop saves the list as the activity stops.
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    // 自动切换：A收音后由扬声器播放，B收音后由蓝牙耳机播放
    // 蓝牙耳机：蓝牙耳机播放
    // 扬声器：扬声器播放
    private void switchPlayType(Role role) {
        // Read on every stop, so a changed setting applies from the next stop. An unset or unknown
        // value routes to Bluetooth, as does a null role under PLAY_TYPE_AUTO.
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
        // AUTO shows a headset icon at the bottom and a voice icon at the top; BT shows voice on
        // both and SPEAKER shows headset on both. Unknown values fall back to the BT look.
        int playType = SpUtil.getInstance().getInt("ct_play_type", Constant.PLAY_TYPE_BT);
        if (playType == Constant.PLAY_TYPE_AUTO) {
            binding.ivTalkBottom.setImageResource(R.drawable.ai_ic_ftf_headset);
            binding.ivTalkTop.setImageResource(R.drawable.ai_ic_ftf_voice);
        } else if (playType == Constant.PLAY_TYPE_BT) {
            binding.ivTalkBottom.setImageResource(R.drawable.ai_ic_ftf_voice);
            binding.ivTalkTop.setImageResource(R.drawable.ai_ic_ftf_voice);
        } else if (playType == Constant.PLAY_TYPE_SPEAKER) {
            binding.ivTalkBottom.setImageResource(R.drawable.ai_ic_ftf_headset);
            binding.ivTalkTop.setImageResource(R.drawable.ai_ic_ftf_headset);
        } else {
            binding.ivTalkBottom.setImageResource(R.drawable.ai_ic_ftf_voice);
            binding.ivTalkTop.setImageResource(R.drawable.ai_ic_ftf_voice);
        }
    }

    /**
     * Enabled from creation, so back presses always go through this check instead of closing
     * directly.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (viewModel.isRecording()) {
                showRecordingDialog();
            } else {
                //返回时保存
                viewModel.savaChatList();
                finish();
            }
        }
    };

    private void showErrorDialog(ErrorMsg errorMsg) {
        // Returns when another prompt is showing or the activity is destroyed, so an error that
        // arrives late opens nothing.
        if (msgDialogFragment.isAdded() || isDestroyed()) return;

        if (errorMsg != null) {
            String errorStr = ErrorCode.getIflyErrorStr(this, errorMsg.getCode());
            // The text is the mapped error text, the code in brackets, a line break and the raw
            // message; code 5 with message m becomes the mapped text, then (5), then m on the next
            // line.
            String errorMsgStr = errorStr + "(" + errorMsg.getCode() + ")\n" + errorMsg.getMessage();

            msgDialogFragment.setTitle(getString(R.string.ysai_tip));
            msgDialogFragment.setMsg(errorMsgStr);
            msgDialogFragment.setOnDialogClick(null);
            msgDialogFragment.setShowCancel(false);
            msgDialogFragment.show(getSupportFragmentManager(), TAG);
        }
    }
}
