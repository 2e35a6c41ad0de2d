/*
 * Reads the device extras in initData and shows the device name and MAC. The confirm button calls
 * payActivation on a background thread with the MAC, bid and pid. The result comes back on the UI
 * thread as a toast, and a paid result also closes the screen.
 */
package com.selviro.ai.ui;

import com.selviro.ai.R;
import com.selviro.ai.auth.server.PayServer;
import com.selviro.ai.databinding.AiActivityAuthPayBinding;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.ToastUtil;

/**
 * Pays the iFlytek activation of the device named by the extras device_name, device_mac,
 * device_bid and device_pid. The licence check runs again the next time a feature is opened.
 */
public class AuthPayActivity extends BaseActivity<AiActivityAuthPayBinding> {
    private String deviceMac;
    private String deviceBid;
    private String devicePid;

    @Override
    protected AiActivityAuthPayBinding getViewBinding() {
        return AiActivityAuthPayBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        deviceMac = getIntent().getStringExtra("device_mac");
        deviceBid = getIntent().getStringExtra("device_bid");
        devicePid = getIntent().getStringExtra("device_pid");
        binding.tvDeviceName.setText(getIntent().getStringExtra("device_name"));
        binding.tvDeviceMac.setText(deviceMac);
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        // A 1000 ms debounce keeps a quick double tap from starting two payments.
        binding.tvConfirm.setOnClickListener(new DebounceListener(1000) {
            @Override
            protected void onClick() {
                pay();
            }
        });
    }

    private void pay() {
        // The payment call runs off the main thread, because the UI thread must not wait for the
        // server.
        new Thread(() -> {
            PayServer.Result result = PayServer.getInstance().payActivation(deviceMac, deviceBid, devicePid);
            LogUtil.info(TAG, "pay result: " + result.paid + " " + result.msg);
            // Toasts and finish() touch the activity, so they go back to the UI thread.
            runOnUiThread(() -> {
                if (result.paid) {
                    ToastUtil.showToast(this, getString(R.string.ysai_payment_successful));
                    // Only a paid result leaves the screen; after a failure the user stays here
                    // and can confirm again.
                    finish();
                } else {
                    ToastUtil.showToast(this, getString(R.string.ysai_payment_failed));
                }
            });
        }).start();
    }
}
