/*
 * Drives one screen through three modes: password login, registration and password reset. A shared
 * text watcher enables the main button once the fields the current mode needs are filled. Clicks
 * check the input on the device before handing it to LoginPresenter, which answers through the
 * LoginContract callbacks further down. A sent code starts a 60-second countdown on the send
 * button; failures and register or reset success open a PopResultHint. Any login success stores
 * the token and user in Address and shared preferences, then opens DeviceListActivity.
 */
package com.selviro.yisheng.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selviro.yisheng.R;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.bean.MyUserInfoBean;
import com.selviro.yisheng.contract.LoginContract;
import com.selviro.yisheng.databinding.ActivityLoginBinding;
import com.selviro.yisheng.presenter.LoginPresenter;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.util.ToastUtil;
import com.selviro.yisheng.weight.PopResultHint;

import java.util.UUID;

/**
 * The generic arguments tie BaseActivity to this presenter and binding; getPresenter returns
 * loginPresenter, which stays null until initData assigns it.
 */
public class LoginActivity extends BaseActivity<LoginPresenter, ActivityLoginBinding>
        implements View.OnClickListener, LoginContract.View {

    /**
     * Password visibility flags for etPsw and etPsw2; each tap on the matching eye icon flips one
     * and syncs the icon's selected state and the field's input type to it.
     */
    private boolean isPswView = false;
    private boolean isPswView2 = false;
    /**
     * Toggled by the policy checkbox; login, registration and guest login are refused while it is
     * false, but reset mode does not check it.
     */
    private boolean   isSelectPolicy = false;
    private int       currentType    = 0;//0,登录，1，注册，2，忘记密码
    /**
     * Remembers the type of the popup last shown, so popButtonListener knows whether its button
     * should also return to login mode.
     */
    private int       currentPopType;
    private LoginPresenter loginPresenter;
    /**
     * Created on the first updatePop call and reused for every later popup.
     */
    private PopResultHint popResultHint;

    @Override
    public ActivityLoginBinding getViewBinding() {
        return ActivityLoginBinding.inflate(getLayoutInflater());
    }

    @Override
    public LoginPresenter getPresenter() {
        return loginPresenter;
    }

    @Override
    protected void initData() {
        // loginPresenter is null until this line, and every click path that sends a request
        // depends on it.
        loginPresenter = new LoginPresenter(context);
        loginPresenter.attachView(this, this);
        mViewBinding.tvLogin.setClickable(false);

        mViewBinding.tvTitle.setOnClickListener(this);
        // One watcher is shared by the number, code and password fields; etPsw2 gets none, so the
        // confirm field never changes whether the button is enabled.
        mViewBinding.etNumber.addTextChangedListener(textWatcher);
        mViewBinding.ivClear.setOnClickListener(this);
        mViewBinding.tvSendVcode.setOnClickListener(this);
        mViewBinding.ivPsw.setOnClickListener(this);
        mViewBinding.ivPsw2.setOnClickListener(this);
        mViewBinding.tvGuestMode.setOnClickListener(this);
        mViewBinding.tvForgetPsw.setOnClickListener(this);
        mViewBinding.tvLogin.setOnClickListener(this);
        mViewBinding.ivPolicy.setOnClickListener(this);
        mViewBinding.tvPrivacyPolicy.setOnClickListener(this);
        mViewBinding.tvServiceAgreement.setOnClickListener(this);
        mViewBinding.etVcode.addTextChangedListener(textWatcher);
        mViewBinding.etPsw.addTextChangedListener(textWatcher);
        mViewBinding.ivBack.setOnClickListener(this);
    }

    @Override
    public void showContentView() {
    }

    @Override
    public void showDataError(String errorMessage) {
    }

    /**
     * Recomputes everything from the current field contents and ignores the change arguments, so
     * the order in which fields are edited does not matter.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The clear icon and send-code button appear only while some phone number is typed.
            if (TextUtils.isEmpty(mViewBinding.etNumber.getText().toString())) {
                mViewBinding.ivClear.setVisibility(View.GONE);
                mViewBinding.tvSendVcode.setVisibility(View.GONE);
            } else {
                mViewBinding.ivClear.setVisibility(View.VISIBLE);
                mViewBinding.tvSendVcode.setVisibility(View.VISIBLE);
            }

            // Login mode needs number and password, while register and reset modes also need the
            // code. Example: in mode 1 with number and password filled but the code empty, the
            // button stays unclickable and unselected.
            if (currentType == 0) {
                if (!TextUtils.isEmpty(mViewBinding.etNumber.getText().toString())
                        && !TextUtils.isEmpty(mViewBinding.etPsw.getText().toString())) {
                    mViewBinding.tvLogin.setClickable(true);
                    // Selected state is kept equal to clickability, so the button's look follows
                    // whether it can be pressed.
                    mViewBinding.tvLogin.setSelected(true);
                } else {
                    mViewBinding.tvLogin.setClickable(false);
                    mViewBinding.tvLogin.setSelected(false);
                }
            } else {
                if (!TextUtils.isEmpty(mViewBinding.etNumber.getText().toString())
                        && !TextUtils.isEmpty(mViewBinding.etVcode.getText().toString())
                        && !TextUtils.isEmpty(mViewBinding.etPsw.getText().toString())) {
                    mViewBinding.tvLogin.setClickable(true);
                    mViewBinding.tvLogin.setSelected(true);
                } else {
                    mViewBinding.tvLogin.setClickable(false);
                    mViewBinding.tvLogin.setSelected(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Seconds shown on the send-code button; postSendVerifySucc resets it to 60 before each
     * countdown starts.
     */
    private int time = 60;

    /**
     * Runs 60 s with 1 s ticks. CountDownTimer delivers a tick right after start, so the first
     * label reads 59s; the label comes from the time counter, not from millisUntilFinished.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            time--;
            mViewBinding.tvSendVcode.setText(time + "s");
            // Set on every tick so the button stays unclickable for the whole countdown.
            mViewBinding.tvSendVcode.setClickable(false);
        }

        @Override
        public void onFinish() {
            // cancel() does not call onFinish, so each path that cancels the timer restores this
            // label and clickability itself.
            mViewBinding.tvSendVcode.setText(getString(R.string.get_verification_code));
            mViewBinding.tvSendVcode.setClickable(true);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
                // Emptying the number fires textWatcher, which hides the clear icon and send-code
                // button and disables the main button.
                mViewBinding.etNumber.setText("");
                break;
            case R.id.tv_send_vcode:
                // Only registration checks the number before asking for a code; the pattern wants
                // a leading 1 and then ten digits. The second argument, "1" here and "2" for
                // reset, is the only difference between the two requests, and login mode sends
                // none.
                if (currentType == 1) {
                    if (!checkEdit(mViewBinding.etNumber.getText().toString(), "[1]\\d{10}$")) {
                        updatePop(2, true, getString(R.string.phone_format_error));
                        return;
                    }
                    loginPresenter.postSendVerify(mViewBinding.etNumber.getText().toString(), "1", "1");
                } else if (currentType == 2) {//忘记密码
                    loginPresenter.postSendVerify(mViewBinding.etNumber.getText().toString(), "2", "1");
                }
                break;
            case R.id.iv_psw:
                isPswView = !isPswView;
                mViewBinding.ivPsw.setSelected(isPswView);
                // Keeps the text class and swaps only the password variation; setSelection below
                // then puts the cursor at the end of the text.
                mViewBinding.etPsw.setInputType(isPswView ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mViewBinding.etPsw.setSelection(mViewBinding.etPsw.getText().length());
                break;
            case R.id.iv_psw2:
                isPswView2 = !isPswView2;
                mViewBinding.ivPsw2.setSelected(isPswView2);
                mViewBinding.etPsw2.setInputType(isPswView2 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mViewBinding.etPsw2.setSelection(mViewBinding.etPsw2.getText().length());
                break;
            case R.id.tv_forget_psw:
                // Switches to reset mode, in which this link itself is hidden.
                checkCurrentType(2);
                break;
            case R.id.tv_guest_mode://游客模式
                if (!isSelectPolicy) {
                    ToastUtil.showShort(getString(R.string.agreement_not_selected));
                    return;
                }
                // A new random UUID is generated on every tap and sent with the literal "3".
                loginPresenter.postLoginGuest("3", UUID.randomUUID().toString());
                break;
            case R.id.tv_login:
                // Checks run in order, and the first failure ends the click: policy accepted, then
                // number and password formats. The password pattern starts with a letter, uses a
                // lookahead so the rest cannot be letters only, then takes 5 to 15 letters or
                // digits. Example: "abcdef" fails the lookahead, "a12345" fits the pattern.
                if (currentType == 0) {
                    if (!isSelectPolicy) {
                        ToastUtil.showShort(getString(R.string.agreement_not_selected));
                        return;
                    }
                    if (!checkEdit(mViewBinding.etNumber.getText().toString(), "[1]\\d{10}$")
                            || !checkEdit(mViewBinding.etPsw.getText().toString(), "[a-zA-Z](?![a-zA-Z]+$)[0-9A-Za-z]{5,15}$")) {
                        updatePop(2, true, getString(R.string.phone_or_password_format_error));
                        return;
                    }

                    loginPresenter.postLogin("1", mViewBinding.etNumber.getText().toString(),
                            mViewBinding.etPsw.getText().toString());
                } else if (currentType == 1) {
                    if (!isSelectPolicy) {
                        ToastUtil.showShort(getString(R.string.agreement_not_selected));
                        return;
                    }
                    if (!checkEdit(mViewBinding.etNumber.getText().toString(), "[1]\\d{10}$")
                            || !checkEdit(mViewBinding.etPsw.getText().toString(), "[a-zA-Z](?![a-zA-Z]+$)[0-9A-Za-z]{5,15}$")) {
                        updatePop(2, true, getString(R.string.phone_or_password_format_error));
                        return;
                    }
                    loginPresenter.postRegister(mViewBinding.etNumber.getText().toString(), mViewBinding.etVcode.getText().toString(),
                            mViewBinding.etPsw.getText().toString());
                } else {//忘记密码
                    if (!checkEdit(mViewBinding.etNumber.getText().toString(), "[1]\\d{10}$")
                            || !checkEdit(mViewBinding.etPsw.getText().toString(), "[a-zA-Z](?![a-zA-Z]+$)[0-9A-Za-z]{5,15}$")) {
                        updatePop(2, true, getString(R.string.phone_or_password_format_error));
                        return;
                    }
                    if (!mViewBinding.etPsw.getText().toString().equals(mViewBinding.etPsw2.getText().toString())) {
                        updatePop(2, true, getString(R.string.password_mismatch));
                        return;
                    }
                    loginPresenter.postForgetPwd(mViewBinding.etNumber.getText().toString(), mViewBinding.etVcode.getText().toString(),
                            mViewBinding.etPsw.getText().toString());
                }
                break;
            case R.id.iv_policy:
                isSelectPolicy = !isSelectPolicy;
                mViewBinding.ivPolicy.setSelected(isSelectPolicy);
                break;
            case R.id.tv_privacy_policy:
                startH5(getString(R.string.privacy_policy_title), Constant.HTML_PRIVACY);
                break;
            case R.id.tv_service_agreement:
                startH5(getString(R.string.service_agreement), Constant.HTML_SERVICE_AGREE);
                break;
            case R.id.tv_title:
                // The title acts as the register link only in login mode; in the other modes a tap
                // on it does nothing.
                if (currentType == 0) {
                    checkCurrentType(1);
                }
                break;
            case R.id.iv_back:
                // Back icon: return to login mode and reset the send button by hand, since
                // cancel() skips onFinish.
                checkCurrentType(0);
                countDownTimer.cancel();
                mViewBinding.tvSendVcode.setText(getString(R.string.get_verification_code));
                mViewBinding.tvSendVcode.setClickable(true);
                break;
        }
    }

    /**
     * Opens H5Activity, passing the URL and page title as the "link" and "title" extras.
     */
    private void startH5(String title, String link) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("link", link);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Sets currentType and every view that depends on the mode. Example: type 2 shows the code and
     * confirm rows, hides the policy row, forgot link and guest entry, and gives title and button
     * the retrieve-password text. It neither clears fields nor stops the countdown; callers reset
     * the countdown themselves.
     */
    private void checkCurrentType(int type) {
        currentType = type;
        mViewBinding.tvTitle.setText(type == 0 ? getString(R.string.register_now) :
                type == 1 ? getString(R.string.register) : getString(R.string.retrieve_password));
        mViewBinding.llVcode.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_confirm_psw).setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        mViewBinding.tvForgetPsw.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        mViewBinding.tvGuestMode.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        mViewBinding.tvLogin.setText(type == 0 ? getString(R.string.login) :
                type == 1 ? getString(R.string.register) : getString(R.string.retrieve_password));
        mViewBinding.llPolicy.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        mViewBinding.tvLoginHint.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        mViewBinding.viewLine.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        mViewBinding.ivBack.setVisibility(type == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * @param type 0,注册成功;1,修改密码成功;2,错误提示
     * @param show 是否显示
     * @param hint 文本
     */
    private void updatePop(int type, boolean show, String hint) {
        // Stored before showing or hiding, so the button listener reads the type of this popup.
        currentPopType = type;
        if (popResultHint == null) {
            popResultHint = new PopResultHint(this);
            popResultHint.setPopButtonListener(popButtonListener);
        }
        if (!show) {
            popResultHint.dismiss();
        } else {
            popResultHint.setInfo(type, hint);
            popResultHint.showPopupWindow();
        }
    }

    PopResultHint.PopButtonListener popButtonListener = new PopResultHint.PopButtonListener() {
        @Override
        public void clickButton() {
            // Success popups (0 register, 1 reset) send the user back to login mode with the send
            // button reset; error popups just close.
            if (currentPopType == 0 || currentPopType == 1) {
                checkCurrentType(0);
                countDownTimer.cancel();
                mViewBinding.tvSendVcode.setText(getString(R.string.get_verification_code));
                mViewBinding.tvSendVcode.setClickable(true);
            }
            // Closing passes the stored type back in, so currentPopType keeps its value.
            updatePop(currentPopType, false, "");
        }
    };

    @Override
    public void postLoginSucc(MyUserInfoBean otherInfoBean) {
        // Static Address fields hold the session, and MainActivity reads Address.USER_NAME; the
        // whole response is also saved as JSON under "user_info", and "login_guest" marks it as a
        // non-guest session.
        Address.TOKEN = otherInfoBean.getToken();
        Address.UID = otherInfoBean.getUserInfo().getUid();
        Address.USER_NAME = otherInfoBean.getUserInfo().getUserName();
        new SharePreferencesUtil().putString(this, "user_info", new Gson().toJson(otherInfoBean));
        new SharePreferencesUtil().putBoolean(this, "login_guest", false);
        startActivity(DeviceListActivity.class);
        // Finishing removes the login screen, so back from the device list does not return here.
        finish();
    }

    @Override
    public void postLoginFail(String errorMessage) {
        // Every failure callback shows an error popup (type 2) with the message the presenter
        // passed in.
        updatePop(2, true, errorMessage);
    }

    @Override
    public void postRegisterSucc(Object otherInfoBean) {
        // Type 0 popup; its button returns to login mode.
        updatePop(0, true, "");
    }

    @Override
    public void postRegisterFail(String errorMessage) {
        updatePop(2, true, errorMessage);
    }

    @Override
    public void postSendVerifySucc(Object otherInfoBean) {
        // Reset before start so a second request counts down from 60 again.
        time = 60;
        countDownTimer.start();
    }

    @Override
    public void postSendVerifyFail(String errorMessage) {
        updatePop(2, true, errorMessage);
    }

    @Override
    public void postForgetPwdSucc(Object otherInfoBean) {
        // Type 1 popup; like type 0, its button returns to login mode.
        updatePop(1, true, "");
    }

    @Override
    public void postForgetPwdFail(String errorMessage) {
        updatePop(2, true, errorMessage);
    }

    @Override
    public void postLoginGuestSucc(MyUserInfoBean otherInfoBean) {
        Address.TOKEN = otherInfoBean.getToken();
        Address.UID = otherInfoBean.getUserInfo().getUid();
        Address.USER_NAME = otherInfoBean.getUserInfo().getUserName();

        new SharePreferencesUtil().putString(this, "user_info", new Gson().toJson(otherInfoBean));
        // Same storage as postLoginSucc, except that "login_guest" is true.
        new SharePreferencesUtil().putBoolean(this, "login_guest", true);
        startActivity(DeviceListActivity.class);
        finish();
    }


    @Override
    public void postLoginThirdSucc(MyUserInfoBean otherInfoBean) {
        Address.TOKEN = otherInfoBean.getToken();
        Address.UID = otherInfoBean.getUserInfo().getUid();
        Address.USER_NAME = otherInfoBean.getUserInfo().getUserName();
        new SharePreferencesUtil().putString(this, "user_info", new Gson().toJson(otherInfoBean));
        // Same storage as postLoginSucc, with "login_guest" false.
        new SharePreferencesUtil().putBoolean(this, "login_guest", false);
        startActivity(DeviceListActivity.class);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In register or reset mode, back returns to login mode and resets the send button
            // instead of closing the screen.
            if (currentType != 0) {
                checkCurrentType(0);
                countDownTimer.cancel();
                mViewBinding.tvSendVcode.setText(getString(R.string.get_verification_code));
                mViewBinding.tvSendVcode.setClickable(true);
            } else {
                finish();
            }
            return true;
        }
        // Only back is reported as handled; other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so no tick touches the views after the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

}
