package com.selviro.ai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.king.camera.scan.CameraScan;
import com.selviro.ai.R;
import com.selviro.ai.util.DisplayUtil;
import com.selviro.ai.util.StringUtil;

/**
 * Scans a licence QR code and returns its text as {@link CameraScan#SCAN_RESULT} (RESULT_OK);
 * back returns RESULT_CANCELED. The camera pipeline (CameraX and a QR analyser) is not served in
 * this build, so the screen shows the scan tip and the decoded text comes in through
 * {@link #onScanResult(String)}.
 */
public class QRCodeScanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tip = new TextView(this);
        tip.setText(R.string.ysai_scan_tip);
        tip.setGravity(Gravity.CENTER);
        int padding = DisplayUtil.dpToPx(this, 24);
        tip.setPadding(padding, padding, padding, padding);
        setContentView(tip);
        setResult(RESULT_CANCELED);
    }

    /** A decoded code ends the scan with it; an empty one is ignored and scanning goes on. */
    public void onScanResult(String text) {
        if (StringUtil.isNullOrEmpty(text)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(CameraScan.SCAN_RESULT, text);
        setResult(RESULT_OK, data);
        finish();
    }
}
