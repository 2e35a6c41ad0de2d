/*
 * Decides where the app starts. A stored SP_INSTALL flag skips the consent popup. Otherwise the
 * popup waits for agreement, and it can open the agreement or privacy page in H5Activity. next
 * reads the user JSON stored under SP_USER_INFO, and a non-empty token there fills the static
 * Address fields before the device list opens. Without a token, the login screen opens instead.
 */
package com.selviro.yisheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selviro.yisheng.R;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.bean.MyUserInfoBean;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.weight.SplashPop;

/**
 * Launcher. On first start the consent popup is shown; then a signed-in user saved under
 * "user_info" is restored and goes to the device list, anyone else to the login screen.
 */
public class SplashActivity extends AppCompatActivity {

    private final SharePreferencesUtil sharePreferencesUtil = new SharePreferencesUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The flag is written only by the consent button, so the popup shows until the user agrees
        // once.
        if (sharePreferencesUtil.getBoolean(this, SharePreferencesUtil.SP_INSTALL, false)) {
            next();
            return;
        }
        SplashPop splashPop = new SplashPop(this);
        splashPop.setOnPopClick(new SplashPop.OnPopClick() {
            @Override
            public void onClickYes() {
                sharePreferencesUtil.putBoolean(SplashActivity.this, SharePreferencesUtil.SP_INSTALL, true);
                splashPop.dismiss();
                next();
            }

            @Override
            public void onClickExit() {
                // Exiting leaves the flag unset, so the popup appears again on the next launch.
                splashPop.dismiss();
                finish();
            }

            @Override
            public void onClickAgree() {
                startH5(getString(R.string.user_agreement), Constant.HTML_SERVICE_AGREE);
            }

            @Override
            public void onClickPrivacy() {
                startH5(getString(R.string.privacy_policy_title), Constant.HTML_PRIVACY);
            }
        });
        // Posted to a view, so the popup opens once the screen's window is laid out.
        findViewById(R.id.tv_welcome).post(splashPop::showPopupWindow);
    }

    private void next() {
        // Gson returns null for a missing or empty string, which leads to the login screen.
        MyUserInfoBean userInfo = new Gson().fromJson(
                sharePreferencesUtil.getString(this, SharePreferencesUtil.SP_USER_INFO), MyUserInfoBean.class);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            Address.TOKEN = userInfo.getToken();
            Address.UID = userInfo.getUserInfo().getUid();
            Address.USER_NAME = userInfo.getUserInfo().getUserName();
            startActivity(new Intent(this, DeviceListActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finished, so going back from the next screen does not return here.
        finish();
    }

    private void startH5(String title, String link) {
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtra("link", link);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
