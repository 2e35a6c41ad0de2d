package com.selviro.ai.helper;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.selviro.ai.R;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.WebMsUsagePayActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.StringUtil;

/**
 * Opens the usage pay page and fills the over-quota dialog that leads to it.
 */
public class UsagePayPageHelper {

    /**
     * Fills the shared dialog for a feature whose quota is used up: the text names the daily or
     * total limit of a membership, and confirming opens the pay page. The caller shows it.
     */
    public static void configureUsageExceededDialog(FragmentActivity activity, MsgDialogFragment dialog, int featureId) {
        UserDeviceUsageManager.UsageLimitType limitType = UserDeviceUsageManager.getInstance().getCurrentUsageLimitType(featureId);
        int msgRes;
        if (limitType == UserDeviceUsageManager.UsageLimitType.DAILY) {
            msgRes = R.string.ysai_membership_daily_usage_exceeded_msg;
        } else if (limitType == UserDeviceUsageManager.UsageLimitType.TOTAL
                || limitType == UserDeviceUsageManager.UsageLimitType.DAILY_AND_TOTAL) {
            msgRes = R.string.ysai_membership_total_usage_exceeded_msg;
        } else {
            msgRes = R.string.ysai_usage_exceeded_msg;
        }
        dialog.setIconResId(0);
        dialog.setShowCancel(true);
        dialog.setTitle(activity.getString(R.string.ysai_usage_exceeded_title));
        dialog.setMsg(activity.getString(msgRes));
        dialog.setConfirmText(activity.getString(R.string.ysai_activate_now));
        dialog.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                jumpUsagePayPage(activity);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Opens the pay page's home; the user's usage token goes along so the page knows the account.
     */
    public static void jumpUsagePayPage(FragmentActivity activity) {
        String url = WebMsUsagePayActivity.HOME_URL_START;
        String token = UserDeviceUsageManager.getInstance().getToken();
        if (!StringUtil.isNullOrEmpty(token)) {
            url += "?token=" + token;
        }
        Intent intent = new Intent(activity, WebMsUsagePayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", activity.getString(R.string.ysai_ai_translation_usage));
        intent.putExtra("is_day_and_night", true);
        activity.startActivity(intent);
    }
}
