/*
 * Covers the account screens against the server started once by start(). Each test signs in a
 * fresh user, drives a fragment or activity through its view binding and popups, then checks both
 * the screen and the server side through helpers such as profile() and login(). Private fields
 * like popReset and popResultHint are read by reflection through field(). Started activities are
 * read as intents through awaitStarted rather than launched. Shared state lives in Address and the
 * user_info preference, which clear() partly resets.
 */
package com.selviro.yisheng;

import static com.selviro.yisheng.StandInSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.selviro.yisheng.activity.AboutUsActivity;
import com.selviro.yisheng.activity.H5Activity;
import com.selviro.yisheng.activity.InstructionsActivity;
import com.selviro.yisheng.activity.LoginActivity;
import com.selviro.yisheng.activity.ModificationActivity;
import com.selviro.yisheng.activity.PersonalInformationActivity;
import com.selviro.yisheng.activity.SettingActivity;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.databinding.ActivityModificationBinding;
import com.selviro.yisheng.fragment.MineFragment;
import com.selviro.yisheng.http.RetrofitUtil;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.util.TimeStampSignUtil;
import com.selviro.yisheng.weight.PopReset;
import com.selviro.yisheng.weight.PopResultHint;
import com.selviro.yisheng.weight.PopSetName;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account tab, profile, password and phone, settings, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Used to reset user_info before each test and to read it after logout or deletion.
     */
    private final SharePreferencesUtil prefs = new SharePreferencesUtil();

    @BeforeClass
    public static void server() throws Exception {
        start();
    }

    @Before
    public void clear() {
        while (nextStarted() != null) ;
        prefs.putString(RuntimeEnvironment.getApplication(), "user_info", "{}");
    }

    @Test
    public void mineTabShowsNicknameAndLogsOut() throws Exception {
        String phone = signInNewUser("a12345");
        // The nickname is changed through the API before the tab is shown, so the tab has to fetch
        // it; blockingFirst waits for the reply.
        RetrofitUtil.getApi().postEditUserinfo(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), Address.TOKEN, "", "Mei").blockingFirst();
        MineFragment mine = show(new MineFragment());
        await(() -> mine.mViewBinding.tvName.getText().toString().equals("Mei"));
        assertEquals(phone, field(mine, "number"));
        mine.mViewBinding.llLogout.performClick();
        // Logout goes through a PopReset confirmation, whose text is checked before tv_determine
        // confirms it.
        PopReset pop = field(mine, "popReset");
        assertEquals(mine.getString(R.string.leaving_app), popupText(pop, R.id.tv_content));
        clickInPopup(pop, R.id.tv_determine);
        awaitStarted(LoginActivity.class);
        assertEquals("", prefs.getString(mine.getContext(), "user_info"));
    }

    @Test
    public void unknownTokenSendsBackToLogin() {
        // A token the server does not know, set directly, makes the tab's request fail and sends
        // the user to sign in with user_info emptied.
        Address.TOKEN = "expired";
        Address.UID = "10001";
        show(new MineFragment());
        awaitStarted(LoginActivity.class);
        assertEquals("", prefs.getString(RuntimeEnvironment.getApplication(), "user_info"));
    }

    @Test
    public void editNicknameAndAvatar() throws Exception {
        String phone = signInNewUser("a12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInformationActivity.class)
                .putExtra("iconUrl", "").putExtra("nickName", "").putExtra("number", phone);
        PersonalInformationActivity page = Robolectric.buildActivity(PersonalInformationActivity.class, intent).setup().get();
        page.mViewBinding.llNick.performClick();
        PopSetName pop = field(page, "popSetName");
        ((EditText) pop.getContentView().findViewById(R.id.et_name)).setText("Lin");
        clickInPopup(pop, R.id.tv_determine);
        assertEquals("Lin", page.mViewBinding.tvNick.getText().toString());

        // A tiny temporary file with a .png name is enough for the upload; the page then holds the
        // returned URL under Address.HOST plus uploads/.
        File picture = File.createTempFile("avatar", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        page.getPresenter().postPicUpload(picture);
        await(() -> ((String) field(page, "iconUrl")).startsWith(Address.HOST + "uploads/"));

        // Leaving with back saves the edits. profile() reads them from the server, so both the
        // nickname and the uploaded URL must have been sent.
        page.mViewBinding.ivBack.performClick();
        await(page::isFinishing);
        assertEquals("Lin", profile().getNickName());
        assertEquals(field(page, "iconUrl"), profile().getIconUrl());
    }

    @Test
    public void changePassword() throws Exception {
        String phone = signInNewUser("a12345");
        ModificationActivity page = Robolectric.buildActivity(ModificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModificationActivity.class).putExtra("type", 0)).setup().get();
        ActivityModificationBinding b = page.mViewBinding;
        b.etOldPsw.setText("a12345");
        b.etNewPsw.setText("abcdef");
        // abcdef is refused on the screen with a toast, while e12345 passes the format check.
        b.tvOver.performClick();
        assertEquals(page.getString(R.string.password_format_error), ShadowToast.getTextOfLatestToast());
        b.etNewPsw.setText("e12345");
        b.tvOver.performClick();
        await(() -> field(page, "popResultHint") != null);
        assertEquals(page.getString(R.string.password_change_success), popupText((PopResultHint) field(page, "popResultHint"), R.id.tv_content));
        // The old password now yields error code 2025 and the new one yields 0.
        assertEquals(2025, login(phone, "a12345").getErrorCode());
        assertEquals(0, login(phone, "e12345").getErrorCode());
    }

    @Test
    public void changePhoneWithSmsCode() throws Exception {
        signInNewUser("a12345");
        String newPhone = newPhone();
        // type 1 reuses the same screen for a phone change: etOldPsw takes the new phone and
        // etNewPsw the SMS code.
        ModificationActivity page = Robolectric.buildActivity(ModificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModificationActivity.class).putExtra("type", 1)).setup().get();
        page.mViewBinding.etOldPsw.setText(newPhone);
        page.mViewBinding.tvGetCode.performClick();
        page.mViewBinding.etNewPsw.setText(smsCode(newPhone));
        page.mViewBinding.tvOver.performClick();
        await(() -> field(page, "popResultHint") != null);
        assertEquals(page.getString(R.string.phone_change_success), popupText((PopResultHint) field(page, "popResultHint"), R.id.tv_content));
        assertEquals(newPhone, profile().getUserName());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsPagesAndAccountDeletion() throws Exception {
        String phone = signInNewUser("a12345");
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        page.mViewBinding.rlLine1.performClick();
        // The instructions page is built from the captured intent to check that it opens.
        Robolectric.buildActivity(InstructionsActivity.class, awaitStarted(InstructionsActivity.class)).setup();
        page.mViewBinding.rlLine3.performClick();
        assertEquals(Constant.HTML_SERVICE_AGREE, awaitStarted(H5Activity.class).getStringExtra("link"));
        Robolectric.buildActivity(AboutUsActivity.class).setup();

        // Account deletion confirms through PopReset and returns to sign-in with user_info
        // emptied; the server then answers login with code 2003.
        page.mViewBinding.llWriteOff.performClick();
        clickInPopup((PopReset) field(page, "popReset"), R.id.tv_determine);
        awaitStarted(LoginActivity.class);
        assertEquals("", prefs.getString(page, "user_info"));
        assertEquals(2003, login(phone, "a12345").getErrorCode());
    }
}
