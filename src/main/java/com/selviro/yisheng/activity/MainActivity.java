/*
 * Hosts the tabbed home screen: a fragment container whose contents are switched by hide and show
 * transactions, plus a tab bar whose icon and label mark the current tab. initData builds or
 * recovers four fragments, shows the first, then wires the tab clicks. The headset, product and
 * mine tabs go through changeFrgTab, while the AI tab fills the FeatureAi and LoginManager
 * singletons from static Address state and launches the AI home without switching fragments.
 * Fragments are added with their page number as tag, which restoredOr uses to reuse them after the
 * activity is recreated.
 */
package com.selviro.yisheng.activity;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selviro.ai.FeatureAi;
import com.selviro.ai.data.response.UserInfo;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.util.AppUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.yisheng.R;
import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.BasePresenterI;
import com.selviro.yisheng.databinding.ActivityMainBinding;
import com.selviro.yisheng.fragment.AiFragment;
import com.selviro.yisheng.fragment.HeadsetFragment;
import com.selviro.yisheng.fragment.MineFragment;
import com.selviro.yisheng.fragment.ProductFragment;

import java.util.HashMap;

public class MainActivity extends BaseActivity<BasePresenterI, ActivityMainBinding> implements View.OnClickListener {

    /**
     * Keyed by the PAGE_* constants; all four fragments are created up front (or taken back from the
     * fragment manager after recreation), but each is added to
     * the container only when first shown.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    /**
     * The container every tab fragment is added into.
     */
    private int fragmentContentId   = R.id.fl_fragment;

    public static final int PAGE_ONE   = 0;
    public static final int PAGE_TWO   = 1;
    public static final int PAGE_THREE = 2;
    public static final int PAGE_FOUR  = 3;

    /**
     * Page of the fragment on display; changeFrgTab hides this one before showing the next.
     */
    private int currentTab          = PAGE_ONE;    //当前fragment位置

    public ActivityMainBinding getViewBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }


    @Override
    protected void initData() {
        // restoredOr runs before defaultFragment, so fragments the manager restored are reused
        // instead of being joined by duplicate new instances.
        fragments.put(PAGE_ONE, restoredOr(PAGE_ONE, new HeadsetFragment()));//耳机
        fragments.put(PAGE_TWO, restoredOr(PAGE_TWO, new ProductFragment()));//产品
        fragments.put(PAGE_THREE, restoredOr(PAGE_THREE, new AiFragment()));//ai
        fragments.put(PAGE_FOUR, restoredOr(PAGE_FOUR, new MineFragment()));//我的

        defaultFragment();
        // Highlights the headset tab to match the fragment defaultFragment shows.
        SelectColor(mViewBinding.ivHeadset, mViewBinding.tvHeadset);

        mViewBinding.llHeadset.setOnClickListener(this);//耳机
        mViewBinding.llFind.setOnClickListener(this);//产品
        mViewBinding.llAi.setOnClickListener(this);//ai
        mViewBinding.llMine.setOnClickListener(this);//我的

    }

    @Override
    public void showContentView() {

    }

    @Override
    public void showDataError(String errorMessage) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_headset://耳机
                changeFrgTab(PAGE_ONE, mViewBinding.ivHeadset, mViewBinding.tvHeadset);
                break;
            case R.id.ll_find://产品
                changeFrgTab(PAGE_TWO, mViewBinding.ivFind, mViewBinding.tvFind);
                break;
            case R.id.ll_ai://ai
                // This tab leaves currentTab and the tab colors unchanged. It reads
                // Address.currentSelectDevice, so a device must already be selected when it is
                // tapped.
                FeatureAi.getInstance()
                        .setDeviceId(Address.CLASSICAL_MAC)
                        .setDeviceModel("8903", "1", Address.currentSelectDevice.getPid() + "");

                // Device pid 13 additionally sets auth type 1 on the AI feature.
                if (Address.currentSelectDevice.getPid() == 13) {
                    FeatureAi.getInstance().setAuthType(1);
                }

                UserInfo info = new UserInfo();
                info.setUserName(Address.USER_NAME);
                // With no stored user name, the Android ID is used as the name passed to the AI
                // module.
                if (StringUtil.isNullOrEmpty(Address.USER_NAME)) {
                    info.setUserName(AppUtil.getAndroidId(this));
                }
                LoginManager.getInstance().setLogin(true);
                LoginManager.getInstance().setUserInfo(info);

                FeatureAi.getInstance().startAIHome();
                break;
            case R.id.ll_mine://我的
                changeFrgTab(PAGE_FOUR, mViewBinding.ivMine, mViewBinding.tvMine);
                break;
        }
    }

    private void defaultFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only the first tab is added at start; tabs restored after recreation are hidden.
        for (Fragment fragment : fragments.values()) {
            if (fragment.isAdded() && fragment != fragments.get(PAGE_ONE)) {
                transaction.hide(fragment);
            }
        }
        // A restored first tab is only shown; otherwise it is added with tag "0" so restoredOr can
        // find it later.
        if (fragments.get(PAGE_ONE).isAdded()) {
            transaction.show(fragments.get(PAGE_ONE));
        } else {
            transaction.add(fragmentContentId, fragments.get(PAGE_ONE), String.valueOf(PAGE_ONE));
        }
        currentTab = PAGE_ONE;
        transaction.commit();
    }

    private void changeFrgTab(int tab, View iv, TextView tv) {
        // Tapping the tab already on display does nothing.
        if (currentTab == tab) {
            return;
        }
        Fragment tabFragment = fragments.get(tab);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!tabFragment.isAdded()) {
            // The first visit adds the fragment with its page number as tag; later visits only
            // toggle visibility, so each fragment keeps its state.
            transaction.add(fragmentContentId, tabFragment, String.valueOf(tab));
        }
        transaction.hide(fragments.get(currentTab));
        transaction.show(fragments.get(tab));
        // Set before the commit so the next switch hides this fragment.
        currentTab = tab;

        SelectColor(iv, tv);

        if (!MainActivity.this.isFinishing()) {
            // commitAllowingStateLoss lets the switch go through even after state has been saved,
            // at the cost of the change not being kept in that saved state.
            transaction.commitAllowingStateLoss();
        }
    }

    private Fragment restoredOr(int page, Fragment created) {
        // Example: page 1 looks for tag "1", the tag changeFrgTab gives the product fragment; if
        // none is found, the newly built instance passed in is used.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(page));
        return restored != null ? restored : created;
    }

    private void SelectColor(View iv, TextView tv) {
        // Resets every indicator first, so only the tapped tab stays highlighted.
        SelectColorDef();
        iv.setSelected(true);
        tv.setTextColor(getResources().getColor(R.color.color_333333));
    }

    private void SelectColorDef() {
        // Covers the headset, find and mine tabs; the AI tab has no indicator reset here.
        mViewBinding.ivHeadset.setSelected(false);
        mViewBinding.ivFind.setSelected(false);
        mViewBinding.ivMine.setSelected(false);

        mViewBinding.tvHeadset.setTextColor(getResources().getColor(R.color.color_999999));
        mViewBinding.tvFind.setTextColor(getResources().getColor(R.color.color_999999));
        mViewBinding.tvMine.setTextColor(getResources().getColor(R.color.color_999999));
    }

}
