/*
 * Builds its views from fields set before showing. Both buttons close the dialog and then call the
 * matching handler method. close() completes the removal synchronously unless state was already
 * saved, so a handler can reuse the same instance. The cancel button calls the handler directly,
 * while back or an outside touch reaches it through the fragment's onCancel. Either way the
 * handler gets one call per closing.
 */
package com.selviro.ai.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.selviro.ai.R;

/**
 * A message dialog with an optional icon, a title, a message and confirm/cancel buttons.
 * The settings are kept between showings, except the confirm label, which applies to one showing.
 * Back or a touch outside (when cancelable) counts as cancel.
 */
public class MsgDialogFragment extends DialogFragment {

    /**
     * onCancel has an empty default, so callers only need to implement onConfirm.
     */
    public interface OnDialogClick {
        void onConfirm();

        default void onCancel() {
        }
    }

    /**
     * 0 means no icon; any other value is used as a drawable resource id.
     */
    private int iconResId;
    private boolean showCancel = true;
    private String title = "";
    private String msg = "";
    /**
     * null selects the default confirm string.
     */
    private String confirmText;
    private OnDialogClick onDialogClick;

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ai_dialog_common, container, false);
        ImageView ivIcon = root.findViewById(R.id.iv_msg_icon);
        TextView tvTitle = root.findViewById(R.id.tv_title);
        TextView tvMsg = root.findViewById(R.id.tv_msg);
        TextView tvCancel = root.findViewById(R.id.tv_cancel);
        TextView tvConfirm = root.findViewById(R.id.tv_confirm);

        // Because fields persist between showings, an icon stays until setIconResId(0) is called.
        ivIcon.setVisibility(iconResId != 0 ? View.VISIBLE : View.GONE);
        if (iconResId != 0) {
            ivIcon.setImageResource(iconResId);
        }
        tvTitle.setText(title);
        tvMsg.setText(msg);
        tvCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // Falls back to the ysai_confirm string when no label was set for this showing.
        tvConfirm.setText(confirmText != null ? confirmText : getString(R.string.ysai_confirm));

        tvConfirm.setOnClickListener(v -> {
            // close() runs before the handler, so the dialog is already removed when onConfirm
            // runs.
            close();
            if (onDialogClick != null) {
                onDialogClick.onConfirm();
            }
        });
        // dismiss does not pass through the fragment's onCancel, so the handler's onCancel is
        // called only here on this path.
        tvCancel.setOnClickListener(v -> {
            close();
            if (onDialogClick != null) {
                onDialogClick.onCancel();
            }
        });
        return root;
    }

    /**
     * Removed at once, so a handler may show this same dialog again with new content.
     */
    private void close() {
        // After the host saved its state, a plain dismiss would throw, so the state-loss variant
        // is used and pending transactions are left to run later.
        if (isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            // The manager is taken before dismiss while the fragment is still attached.
            // executePendingTransactions then finishes the removal before close() returns.
            FragmentManager fm = getParentFragmentManager();
            dismiss();
            fm.executePendingTransactions();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Reached for back press or a touch outside, not for the buttons, which dismiss instead of
        // cancelling.
        super.onCancel(dialog);
        if (onDialogClick != null) {
            onDialogClick.onCancel();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the label here stops a one-off label from carrying over to the next showing.
        confirmText = null;
    }
}
