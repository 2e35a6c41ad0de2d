/*
 * A result popup that shows a success or error icon and a message chosen from a status code,
 * unless explicit text is given. Its single button forwards to PopButtonListener, which must be
 * set before the user taps, since the click has no null check.
 */
package com.selviro.yisheng.weight;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selviro.yisheng.R;
import com.selviro.yisheng.util.DensityUtils;

import razerdp.basepopup.BasePopupWindow;

public class PopResultHint extends BasePopupWindow {
    private View groupView;
    private ImageView iv_img;
    private TextView tv_content;
    private TextView tv_button;
    public PopButtonListener popButtonListener;

    public PopResultHint(Context context) {
        super(context);
        groupView = LayoutInflater.from(context).inflate(R.layout.pop_result_hint, null);
        setContentView(groupView);
        setOutSideTouchable(false);
        setWidth(DensityUtils.dip2px(context, 390));
        setHeight(DensityUtils.dip2px(context, 845));
        iv_img = groupView.findViewById(R.id.iv_img);
        tv_content = groupView.findViewById(R.id.tv_content);
        tv_button = groupView.findViewById(R.id.tv_button);

        groupView.findViewById(R.id.tv_button).setOnClickListener(view -> {
            popButtonListener.clickButton();
        });
    }

    public void setInfo(int info, String content) {
        Resources resources = getContext().getResources();
        // Codes 2 and 3 show the error icon; every other code, including unknown ones, shows the
        // success icon.
        iv_img.setImageDrawable(info == 2 || info == 3 ? resources.getDrawable(R.mipmap.result_error) : resources.getDrawable(R.mipmap.result_succ));
        // With explicit content, only the message changes; the button keeps whatever text it
        // already had.
        if (!TextUtils.isEmpty(content)) {
            tv_content.setText(content);
        } else {
            // The button defaults to confirm, and only code 1 switches it to login. Codes outside
            // 0 to 5 leave the message unchanged.
            tv_button.setText(R.string.confirm);
            switch (info) {
                case 0:
                    tv_content.setText(getContext().getString(R.string.register_success));
                    break;
                case 1:
                    tv_content.setText(getContext().getString(R.string.retrieve_password_success));
                    tv_button.setText(R.string.login);
                    break;
                case 2:
                    tv_content.setText(getContext().getString(R.string.password_or_phone_error));
                    break;
                case 3:
                    tv_content.setText(getContext().getString(R.string.verification_code_error));
                    break;
                case 4:
                    tv_content.setText(getContext().getString(R.string.password_change_success));
                    break;
                case 5:
                    tv_content.setText(getContext().getString(R.string.phone_change_success));
                    break;
            }
        }

    }

    public interface PopButtonListener {
        void clickButton();
    }

    public void setPopButtonListener(PopButtonListener popButtonListener) {
        this.popButtonListener = popButtonListener;
    }
}
