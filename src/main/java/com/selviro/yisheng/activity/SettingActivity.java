/*
 * Routes settings rows to the instructions screen, the privacy policy and user agreement web
 * pages, and account log-off. initData creates the presenter and attaches this view, and
 * getPresenter hands that same field to the base class. Log-off goes from the row tap to a yes/no
 * PopReset, then to presenter.postLogoff on confirm, then back to postLogoffSucc. That callback
 * clears the stored "user_info", closes the activity stack through AppManager and opens
 * LoginActivity. The other contract callbacks do nothing here.
 */
package com.selviro.yisheng.activity;

import android.content.Intent;
import android.view.View;

import com.selviro.yisheng.R;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.contract.PersonalInformationContract;
import com.selviro.yisheng.databinding.ActivitySettingBinding;
import com.selviro.yisheng.presenter.PersonalInformationPresenter;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.weight.AppManager;
import com.selviro.yisheng.weight.PopReset;

public class SettingActivity extends BaseActivity<PersonalInformationPresenter, ActivitySettingBinding> implements View.OnClickListener, PersonalInformationContract.View {


    private PopReset popReset;
    private PersonalInformationPresenter personalInformationPresenter;



    /**
     * Returns the field assigned in initData, so it is null before initData has run.
     */
    @Override
    public PersonalInformationPresenter getPresenter() {
        return personalInformationPresenter;
    }

    @Override
    public ActivitySettingBinding getViewBinding() {
        return ActivitySettingBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initData() {

        personalInformationPresenter = new PersonalInformationPresenter(context);
        // Attaching lets the presenter deliver results to the View callbacks below, including
        // postLogoffSucc.
        personalInformationPresenter.attachView(this,this);

        mViewBinding.ivBack.setOnClickListener(this);
        mViewBinding.rlLine1.setOnClickListener(this);
        mViewBinding.rlLine2.setOnClickListener(this);
        mViewBinding.rlLine3.setOnClickListener(this);
        mViewBinding.llWriteOff.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_line1:
                startActivity(InstructionsActivity.class);
                break;
            case R.id.rl_line2:
                startH5(getString(R.string.privacy_policy_title), Constant.HTML_PRIVACY);
                break;
            case R.id.rl_line3:
                startH5(getString(R.string.user_agreement), Constant.HTML_SERVICE_AGREE);
                break;
            case R.id.ll_write_off:

                // The popup and its log-off callback are created once; the title, message and
                // button labels are set again before every show.
                if (popReset==null){
                    popReset = new PopReset(context);
                    popReset.setOnPopClick(logoffPopClick);
                }
                popReset.setInfo(getString(R.string.hint),getString(R.string.confirm_logout));
                popReset.setButton(getString(R.string.no),getString(R.string.yes));
                popReset.showPopupWindow();
                break;
        }

    }

    /**
     * H5Activity takes the page address from "link" and its heading from "title", the same extras
     * used by the product list screen.
     */
    private void startH5(String title, String url) {

        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("link", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void showContentView() {

    }

    @Override
    public void showDataError(String errorMsg) {

    }

    PopReset.OnPopClick logoffPopClick = new PopReset.OnPopClick() {
        @Override
        public void onClick() {

            // Nothing else happens on confirm; the screen reacts only when the presenter calls
            // postLogoffSucc.
            personalInformationPresenter.postLogoff();

        }
    };

    @Override
    public void postPicUploadSucc(String userImg) {

    }

    @Override
    public void postEditAccountSucc() {

    }

    @Override
    public void postEditUserinfoSucc() {

    }

    @Override
    public void postEditPasswordSucc() {

    }

    @Override
    public void postLogoffSucc() {

        SharePreferencesUtil sharePreferencesUtil = new SharePreferencesUtil();
        // Writing an empty string replaces the saved user info rather than removing the key.
        sharePreferencesUtil.putString(context,"user_info","");

        // AppManager closes the activity stack first, then LoginActivity is started from this
        // activity.
        AppManager.getAppManager().finishAllActivity();
        startActivity(LoginActivity.class);
    }
}
