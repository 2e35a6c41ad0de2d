/*
 * A description is required, and an optional contact is appended to it. Submit sends both as a
 * mailto intent to the contact-us address from SettingsManager. The screen closes only once a mail
 * app has taken the intent; if none is installed, it stays open and a toast shows the address.
 */
package com.selviro.ai.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;

import com.selviro.ai.R;
import com.selviro.ai.databinding.AiActivityFeedbackBinding;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;

/**
 * Feedback: the user writes a description (up to 500 characters) and an optional contact; submit
 * hands both to the mail app, addressed to the contact-us mail of the settings.
 */
public class FeedbackActivity extends BaseActivity<AiActivityFeedbackBinding> {
    /**
     * Used only as the limit shown in the counter, e.g. "12/500".
     */
    private static final int MAX_LENGTH = 500;

    @Override
    protected AiActivityFeedbackBinding getViewBinding() {
        return AiActivityFeedbackBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Sets the counter before any typing; an empty field shows "0/500".
        updateCount();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.editDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is refreshed after every edit, including pasting and deleting.
                updateCount();
            }
        });
        binding.tvSubmit.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                submit();
            }
        });
    }

    private void updateCount() {
        binding.tvDescCount.setText(binding.editDescription.length() + "/" + MAX_LENGTH);
    }

    private void submit() {
        // Trimmed, so a description of only spaces or line breaks is treated as empty.
        String description = binding.editDescription.getText().toString().trim();
        if (StringUtil.isNullOrEmpty(description)) {
            ToastUtil.showToast(this, getString(R.string.ysai_feedback_hint));
            return;
        }
        String contact = binding.editContact.getText().toString().trim();
        // With a contact, the body becomes the description, a blank line, then the
        // contact-information label, ": " and the contact; without one, the body is just the
        // description.
        String body = StringUtil.isNullOrEmpty(contact) ? description
                : description + "\n\n" + getString(R.string.ysai_contact_information) + ": " + contact;
        // ACTION_SENDTO with a mailto URI is answered only by mail apps, with the address filled
        // in.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", SettingsManager.getInstance().getContactUsEmail(), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ysai_feedback));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            startActivity(intent);
            // Closing only after a successful launch keeps the typed text if no mail app is
            // installed.
            finish();
        } catch (ActivityNotFoundException e) {
            LogUtil.error(TAG, "No email client installed.");
            ToastUtil.showToast(this, getString(R.string.ysai_contact_us_tip, SettingsManager.getInstance().getContactUsEmail()));
        }
    }
}
