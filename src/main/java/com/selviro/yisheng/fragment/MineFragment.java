/*
 * Personal-centre screen: shows the user's avatar and nickname fetched through MinePresenter, and
 * routes taps to profile, instructions, about, the privacy page and logout. The presenter is
 * created and attached in initView. It is asked for user info on every resume and whenever the
 * page becomes visible. Its callbacks update the view or send the user back to login. Logout goes
 * through a reusable PopReset dialog whose confirm handler picks its action from popType.
 */
package com.selviro.yisheng.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.selviro.yisheng.R;
import com.selviro.yisheng.activity.AboutUsActivity;
import com.selviro.yisheng.activity.H5Activity;
import com.selviro.yisheng.activity.InstructionsActivity;
import com.selviro.yisheng.activity.LoginActivity;
import com.selviro.yisheng.activity.OTAActivity;
import com.selviro.yisheng.activity.PersonalInformationActivity;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BaseFragment;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.bean.MyUserInfoBean;
import com.selviro.yisheng.contract.MineContract;
import com.selviro.yisheng.databinding.FragmentMineBinding;
import com.selviro.yisheng.presenter.MinePresenter;
import com.selviro.yisheng.util.GlideCircleTransUtils;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.weight.AppManager;
import com.selviro.yisheng.weight.PopReset;

/**
 * 个人中心界面
 */
public class MineFragment extends BaseFragment<MinePresenter, FragmentMineBinding> implements View.OnClickListener, MineContract.View {
    /**
     * Created in initView; getPresenter returns null before that.
     */
    private MinePresenter minePresenter;
    private PopReset popReset;
    //0检查更新    1注销
    private int popType = 0;
    /**
     * Both fields stay empty until postGetOtherSucc fills them, and are then passed to the profile
     * screen.
     */
    private String iconUrl = "";
    private String number = "";

    @Override
    public MinePresenter getPresenter() {
        return minePresenter;
    }

    @Override
    public FragmentMineBinding getViewBinding() {
        return FragmentMineBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        minePresenter = new MinePresenter(getContext());
        minePresenter.attachView(this, getContext());
        mViewBinding.ivAvtor.setOnClickListener(this);
        mViewBinding.tvName.setOnClickListener(this);
        mViewBinding.llAppUpgrade.setOnClickListener(this);
        mViewBinding.llAbout.setOnClickListener(this);
        mViewBinding.llPrivacyPolicy.setOnClickListener(this);
        mViewBinding.llLogout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after initView, so the presenter is set here, unlike in setUserVisibleHint.
        minePresenter.postGetOtherInfo(Address.UID);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check is needed because this hint can arrive before initView has created the
        // presenter.
        if (isVisibleToUser && minePresenter != null) {
            minePresenter.postGetOtherInfo(Address.UID);
        }
    }

    @Override
    public void showDataError(String errorState) {
        Log.e("----错误 ", errorState);
        // Only code "1003" clears the saved user info, closes every activity and opens login; any
        // other code is just logged.
        if (errorState.equals("1003")) {
            new SharePreferencesUtil().putString(getContext(), "user_info", "");
            AppManager.getAppManager().finishAllActivity();
            startActivity(LoginActivity.class);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void showContentView() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avtor:
            case R.id.tv_name:
                //基本信息
                boolean guest = new SharePreferencesUtil().getBoolean(getContext(), "login_guest", false);
                // Guests and sessions with no token get no profile screen.
                if (TextUtils.isEmpty(Address.TOKEN) || guest) {
                    return;
                }
                Intent intent = new Intent(getContext(), PersonalInformationActivity.class);
                intent.putExtra("iconUrl", iconUrl);
                // The nickname is taken from the label's current text, so it is whatever
                // postGetOtherSucc last set there.
                intent.putExtra("nickName", mViewBinding.tvName.getText().toString());
                intent.putExtra("number", number);
                startActivity(intent);
                break;
            case R.id.ll_app_upgrade:
                startActivity(InstructionsActivity.class);
                break;
            case R.id.ll_about:
                //关于
                startActivity(AboutUsActivity.class);
                break;
            case R.id.ll_privacy_policy:
                //隐私政策
                startH5(getString(R.string.privacy_policy_title), Constant.HTML_PRIVACY);
                break;
            case R.id.ll_logout:
                //注销
                popType = 1;
                // The dialog is built once and reused; its texts and buttons are reset on every
                // show.
                if (popReset == null) {
                    popReset = new PopReset(getContext());
                    popReset.setOnPopClick(popClick);
                }
                popReset.setInfo(getString(R.string.logout), getString(R.string.leaving_app));
                popReset.setButton(getString(R.string.no), getString(R.string.yes));
                popReset.showPopupWindow();
                break;
            case R.id.ll_ota:
                startActivity(OTAActivity.class);
                break;
        }
    }

    /**
     * popType 0 opens the store page and any other value logs out; the dialog is dismissed either
     * way.
     */
    PopReset.OnPopClick popClick = () -> {
        if (popType == 0) {
            openAppMarket(getContext(), "com.selviro.yisheng");
        } else {
            //确定退出
            minePresenter.postLogout();
        }
        popReset.dismiss();
    };

    public void openAppMarket(Context context, String appPackageName) {
        try {
            // The market: scheme asks an installed store app for this package's page. With no app
            // able to handle it, the catch logs a message instead of crashing.
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is set because the passed context may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(getString(R.string.app_market_not_installed));
        }
    }

    //打开h5界面
    private void startH5(String title, String url) {
        Intent intent = new Intent(getContext(), H5Activity.class);
        // H5Activity reads the page address from "link" and the heading from "title".
        intent.putExtra("link", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private static final String[] per = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    //注销
    @Override
    public void postLogoutSucc() {
        // Both saved login records are cleared before the activity stack is closed, so the login
        // screen starts with no stored user.
        new SharePreferencesUtil().putString(getContext(), "user_info", "");
        new SharePreferencesUtil().putString(getContext(), "wechat_info", "");
        AppManager.getAppManager().finishAllActivity();
        startActivity(LoginActivity.class);
        getActivity().finish();
    }

    //获取用户信息
    @Override
    public void postGetOtherSucc(MyUserInfoBean myUserInfoBean) {
        // A failed load of this address shows mine_avtor instead; the circle transform applies to
        // the loaded image.
        iconUrl = myUserInfoBean.getUserInfo().getIconUrl();
        number = myUserInfoBean.getUserInfo().getUserName();
        Glide.with(this).load(iconUrl)
                        .error(R.mipmap.mine_avtor)
                        .transform(new GlideCircleTransUtils(getContext()))
                        .into(mViewBinding.ivAvtor);
        // The name label shows the user's nickname, which the profile page sends back as is.
        mViewBinding.tvName.setText(myUserInfoBean.getUserInfo().getNickName());
    }
}
