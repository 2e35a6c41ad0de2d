/*
 * Modal spinner dialog: the user cannot dismiss it by back or by touching outside, so the code
 * that shows it must also dismiss it.
 */
package com.selviro.yisheng.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.selviro.yisheng.R;

/**
 * A spinner shown while a headset connects; it cannot be cancelled by the user.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The animation starts after super.show so it runs on the visible image, and restarts on each
     * show.
     */
    @Override
    public void show() {
        super.show();
        ImageView img = findViewById(R.id.loading_dialog_img);
        img.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation));
    }

    @Override
    public void dismiss() {
        // Stops the animation before dismissing; the null check tolerates a missing image view.
        ImageView img = findViewById(R.id.loading_dialog_img);
        if (img != null) img.clearAnimation();
        super.dismiss();
    }
}
