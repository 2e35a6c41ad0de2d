/*
 * Shows the title and message set before showing, and in onStart moves the dialog window to the
 * top of the screen. The texts are read only when the view is created, so later setter calls do
 * not change what is on screen.
 */
package com.selviro.ai.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selviro.ai.R;

/**
 * Explains, at the top of the screen, why a permission is asked while the system prompt is up.
 */
public class PermissionHintDialogFragment extends DialogFragment {
    private String title = "";
    private String msg = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ai_dialog_permissions, container, false);
        ((TextView) root.findViewById(R.id.tv_title)).setText(title);
        ((TextView) root.findViewById(R.id.tv_msg)).setText(msg);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog. Gravity is set in
        // onStart because the dialog window exists by then.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setGravity(Gravity.TOP);
        }
    }
}
