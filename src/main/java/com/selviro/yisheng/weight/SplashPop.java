/*
 * Shows a popup whose hint text contains two tappable links, a user agreement and a privacy
 * policy, along with cancel and confirm buttons. The constructor inflates the layout, finds both
 * link phrases inside the hint string, and gives each phrase a click span, a colour and bold type.
 * Every tap on a button or a link is passed to the single OnPopClick listener set through
 * setOnPopClick.
 */
package com.selviro.yisheng.weight;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selviro.yisheng.R;
import com.selviro.yisheng.util.DensityUtils;

import razerdp.basepopup.BasePopupWindow;

public class SplashPop extends BasePopupWindow {

    private View groupView;
    private TextView tvCancel, tvDetermine;
    private TextView tvContent;
    private String textString = "";
    private String agreementText = "";
    private String privacyText = "";
    /**
     * Start and end offsets of each link phrase inside textString, with the end exclusive, so a
     * 14-character phrase found at index 5 covers 5 to 19.
     */
    private int agreementStart = 0;
    private int agreementEnd = 0;
    private int privacyStart = 0;
    private int privacyEnd = 0;
    public OnPopClick onPopClick;

    public void setOnPopClick(OnPopClick onPopClick) {
        this.onPopClick = onPopClick;
    }

    public SplashPop(Context context) {
        super(context);
        groupView = LayoutInflater.from(context).inflate(R.layout.pop_splash, null);
        setContentView(groupView);
        // Touches outside the popup do not dismiss it, so the user has to choose one of the two
        // buttons.
        setOutSideTouchable(false);
        setWidth(DensityUtils.dip2px(context, 390.0F));
        setHeight(DensityUtils.dip2px(context, 845.0F));
        tvCancel = groupView.findViewById(R.id.tv_no);
        tvDetermine = groupView.findViewById(R.id.tv_yes);
        tvContent = groupView.findViewById(R.id.tv_content);
        textString = context.getString(R.string.splash_pop_hint);
        agreementText = context.getString(R.string.user_agreement_text);
        privacyText = context.getString(R.string.privacy_policy_text);
        // Both phrases must occur in the hint, because indexOf returns -1 otherwise and setSpan
        // rejects the negative start. Only the first occurrence of each phrase is linked.
        agreementStart = textString.indexOf(agreementText);
        agreementEnd = agreementStart + agreementText.length();
        privacyStart = textString.indexOf(privacyText);
        privacyEnd = privacyStart + privacyText.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(textString);
        builder.setSpan(new TextAgreementClick(), agreementStart, agreementEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new TextPrivacyClick(), privacyStart, privacyEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.color_5AA7EF)), agreementStart,
                agreementEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.color_5AA7EF)), privacyStart,
                privacyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), agreementStart, agreementEnd,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), privacyStart, privacyEnd,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView ignores taps on ClickableSpan ranges, so neither
        // link would respond.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(builder);
        tvCancel.setOnClickListener((View v) -> {
            onPopClick.onClickExit();
        });
        tvDetermine.setOnClickListener((View v) -> {
            if (onPopClick != null) {
                onPopClick.onClickYes();
            }
        });
    }

    /**
     * Passes a tap on the privacy phrase to onClickPrivacy when a listener is set.
     */
    private class TextPrivacyClick extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (onPopClick != null) {
                onPopClick.onClickPrivacy();
            }
        }
    }

    /**
     * Passes a tap on the agreement phrase to onClickAgree when a listener is set.
     */
    private class TextAgreementClick extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (onPopClick != null) {
                onPopClick.onClickAgree();
            }
        }
    }

    /**
     * Callbacks for the confirm button, the cancel button, the agreement link and the privacy
     * link, in that order.
     */
    public interface OnPopClick {
        void onClickYes();

        void onClickExit();

        void onClickAgree();

        void onClickPrivacy();
    }
}
