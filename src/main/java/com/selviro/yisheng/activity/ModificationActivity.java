/*
 * Serves two edit flows on one screen, chosen by the integer extra "type": 0 changes the password
 * and 1 changes the bound phone number. initData relabels and reconfigures the same two text
 * fields for the chosen mode, and onClick checks their contents before handing them to the shared
 * profile presenter. In phone mode the first field holds the number and the second the
 * verification code. A sixty-second timer keeps the user from requesting another code until it
 * ends. When the presenter reports success through a contract callback, a result popup appears,
 * and its button closes the screen; in phone mode it first reopens the profile screen with the new
 * number.
 */
package com.selviro.yisheng.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;

import com.selviro.yisheng.R;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.contract.PersonalInformationContract;
import com.selviro.yisheng.databinding.ActivityModificationBinding;
import com.selviro.yisheng.presenter.PersonalInformationPresenter;
import com.selviro.yisheng.util.ToastUtil;
import com.selviro.yisheng.weight.PopResultHint;

/**
 * @description：修改密码/修改手机
 */
public class ModificationActivity extends BaseActivity<PersonalInformationPresenter, ActivityModificationBinding> implements View.OnClickListener, PersonalInformationContract.View {
    /**
     * Created and attached in initData, and getPresenter hands back this same instance, so it is
     * null until initData has run.
     */
    private PersonalInformationPresenter personalInformationPresenter;
    private PopResultHint popResultHint;
    /**
     * Toggled by the eye icons; both start false to match the masked input type that initData
     * sets.
     */
    private boolean isOldPswVisible = false, isNewPswVisible = false;
    /**
     * time is the number of seconds left, shown on the code button while the countdown runs.
     */
    private int type, time = 60;

    @Override
    public PersonalInformationPresenter getPresenter() {
        return personalInformationPresenter;
    }

    @Override
    public ActivityModificationBinding getViewBinding() {
        return ActivityModificationBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initData() {
        personalInformationPresenter = new PersonalInformationPresenter(this);
        personalInformationPresenter.attachView(this, this);
        // A missing extra falls back to 0, so the screen opens in password mode.
        type = getIntent().getIntExtra("type", 0);
        mViewBinding.tvTitle.setText(getString(type == 0 ? R.string.change_password : R.string.change_phone));
        mViewBinding.etOldPsw.setHint(getString(type == 0 ? R.string.input_old_password : R.string.input_phone));
        mViewBinding.etNewPsw.setHint(getString(type == 0 ? R.string.input_new_password : R.string.input_verification_code));
        mViewBinding.ivNewPsw.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        mViewBinding.ivOldPsw.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        mViewBinding.tvPswHint.setVisibility(type == 0 ? View.VISIBLE : View.INVISIBLE);
        mViewBinding.tvGetCode.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        mViewBinding.tvOver.setText(getString(type == 0 ? R.string.complete : R.string.change));
        // Password mode masks both fields, while phone mode switches them to the numeric keypad.
        mViewBinding.etOldPsw.setInputType(type == 0 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_NUMBER);
        mViewBinding.etNewPsw.setInputType(type == 0 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_NUMBER);
        // Caps the second field at 20 characters for a password or 6 digits for a code; setFilters
        // replaces any filters set in the layout.
        mViewBinding.etNewPsw.setFilters(new InputFilter[]{new InputFilter.LengthFilter(type == 0 ? 20 : 6)});
        mViewBinding.ivBack.setOnClickListener(this);
        mViewBinding.tvGetCode.setOnClickListener(this);
        mViewBinding.tvOver.setOnClickListener(this);
        mViewBinding.ivOldPsw.setOnClickListener(this);
        mViewBinding.ivNewPsw.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_code:
                // The pattern asks for a 1 followed by ten digits, e.g. 13800000000 (11 digits). A
                // bad number stops here before the timer starts, so no code is requested.
                if (!checkEdit(mViewBinding.etOldPsw.getText().toString(), "[1]\\d{10}$")) {
                    ToastUtil.showShort(getString(R.string.phone_format_error));
                    return;
                }
                // Reset before each start so the label counts down from 60 again after an earlier
                // run.
                time = 60;
                countDownTimer.start();
                personalInformationPresenter.postSendVerify(mViewBinding.etOldPsw.getText().toString(), "3", "1");
                break;
            case R.id.tv_over:
                if (type == 0) {
                    // The pattern wants a leading letter and then 5 to 15 letters or digits, and
                    // the look-ahead rejects a tail made only of letters: abc123 fits, abcdef does
                    // not. Only the new password is checked, and the old one is sent as typed.
                    if (!checkEdit(mViewBinding.etNewPsw.getText().toString(), "[a-zA-Z](?![a-zA-Z]+$)[0-9A-Za-z]{5,15}$")) {
                        ToastUtil.showShort(getString(R.string.password_format_error));
                        return;
                    }
                    personalInformationPresenter.postEditPassword(mViewBinding.etOldPsw.getText().toString(), mViewBinding.etNewPsw.getText().toString());
                } else if (type == 1) {
                    // Phone mode checks the number again on submit, while the code in the second
                    // field is sent as typed.
                    if (!checkEdit(mViewBinding.etOldPsw.getText().toString(), "[1]\\d{10}$")) {
                        ToastUtil.showShort(getString(R.string.phone_format_error));
                        return;
                    }
                    personalInformationPresenter.postEditAccount(mViewBinding.etOldPsw.getText().toString(), mViewBinding.etNewPsw.getText().toString());
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_old_psw:
                isOldPswVisible = !isOldPswVisible;
                mViewBinding.ivOldPsw.setSelected(isOldPswVisible);
                // Changing the input type moves the caret, so the next line puts it back at the
                // end of the text.
                mViewBinding.etOldPsw.setInputType(isOldPswVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                mViewBinding.etOldPsw.setSelection(mViewBinding.etOldPsw.getText().length());
                break;
            case R.id.iv_new_psw:
                isNewPswVisible = !isNewPswVisible;
                mViewBinding.ivNewPsw.setSelected(isNewPswVisible);
                mViewBinding.etNewPsw.setInputType(isNewPswVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                mViewBinding.etNewPsw.setSelection(mViewBinding.etNewPsw.getText().length());
                break;
        }
    }

    /**
     * Both success callbacks end in the same popup, and type decides its content and what its
     * button does.
     */
    @Override
    public void postEditAccountSucc() {
        showPop();
    }

    @Override
    public void postEditPasswordSucc() {
        showPop();
    }

    private void showPop() {
        // A new popup is built for each success, and setInfo gets 4 in password mode and 5 in
        // phone mode.
        popResultHint = new PopResultHint(context);
        popResultHint.setInfo(type == 0 ? 4 : 5, "");
        popResultHint.setPopButtonListener(popButtonListener);
        popResultHint.showPopupWindow();
    }

    /**
     * Fires about once a second for 60 seconds. Each tick lowers time, shows it as e.g. 59s and
     * keeps the button unclickable, and onFinish restores the label and clicks. As a field it is
     * built with the activity, but it only touches the views once started.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
            time--;
            mViewBinding.tvGetCode.setText(time + "s");
            mViewBinding.tvGetCode.setClickable(false);
        }

        public void onFinish() {
            mViewBinding.tvGetCode.setText(getString(R.string.get_verification_code));
            mViewBinding.tvGetCode.setClickable(true);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to the views of a destroyed screen.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * In phone mode, the new number is passed on as "number", with the avatar and nickname this
     * screen got from the profile page. Both modes close this screen.
     */
    PopResultHint.PopButtonListener popButtonListener = new PopResultHint.PopButtonListener() {
        @Override
        public void clickButton() {
            popResultHint.dismiss();
            if (type == 1) {
                Intent intent = new Intent(context, PersonalInformationActivity.class);
                // In phone mode the first field holds the number that passed the format check
                // before submit.
                intent.putExtra("number", mViewBinding.etOldPsw.getText().toString());
                intent.putExtra("iconUrl", getIntent().getStringExtra("iconUrl"));
                intent.putExtra("nickName", getIntent().getStringExtra("nickName"));
                startActivity(intent);
            }
            finish();
        }
    };

    /**
     * The remaining contract callbacks have no use on this screen and are left empty, so presenter
     * errors show nothing here.
     */
    @Override
    public void showContentView() {

    }

    @Override
    public void postPicUploadSucc(String pictureUrl) {

    }

    @Override
    public void postEditUserinfoSucc() {

    }

    @Override
    public void postLogoffSucc() {

    }

    @Override
    public void showDataError(String errorMessage) {

    }
}
