package com.selviro.ai.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.databinding.ActivityHomeAiBinding;
import com.selviro.ai.helper.AuthHelper;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.util.DebounceListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The AI home: lists the AI jobs; a tap opens the job's screen behind the licence gate
 * (permissions, network, licence, SDK set-up, then the screen).
 */
public class HomeAiActivity extends BaseActivity<ActivityHomeAiBinding> {

    /** One AI job of the home. */
    static final class Job {
        final int titleResId;
        final int iconResId;
        final Class<? extends Activity> screen;
        /** False for a screen that runs the licence flow itself. */
        final boolean gated;

        Job(int titleResId, int iconResId, Class<? extends Activity> screen) {
            this(titleResId, iconResId, screen, true);
        }

        Job(int titleResId, int iconResId, Class<? extends Activity> screen, boolean gated) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.screen = screen;
            this.gated = gated;
        }
    }

    /** The jobs listed, rebuilt on each resume (the voice assistant shows as the AI settings say). */
    final List<Job> jobs = new ArrayList<>();
    private AuthHelper authHelper;

    @Override
    protected ActivityHomeAiBinding getViewBinding() {
        return ActivityHomeAiBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Registers its result launcher, so it is made while the screen is being created.
        authHelper = new AuthHelper(this);
        binding.rvItems.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        binding.rvItems.setAdapter(new JobAdapter());
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        jobs.clear();
        jobs.add(new Job(R.string.ysai_ai_chat, R.drawable.ai_ic_chat, AIChatActivity.class));
        // Asks AuthHelper itself when it opens.
        jobs.add(new Job(R.string.ysai_image_understanding_title, R.drawable.ai_ic_opt_album, AIImageUnderstandingActivity.class, false));
        jobs.add(new Job(R.string.ysai_voice_translation, R.drawable.ai_ic_translation_1, VoiceTranslationActivity.class));
        // Face-to-face translation is reached from here.
        jobs.add(new Job(R.string.ysai_conversation_translation, R.drawable.ai_ic_conv, ConvTranslationActivity.class));
        jobs.add(new Job(R.string.ysai_simultaneous_interpretation, R.drawable.ai_ic_translation_2, SimulInterpActivity.class));
        jobs.add(new Job(R.string.ysai_ai_free_talk, R.drawable.ai_ic_free_talk, FreeTalkActivity.class));
        jobs.add(new Job(R.string.ysai_call_translation, R.drawable.ai_ic_call_translation, CallTranslationActivity.class));
        jobs.add(new Job(R.string.ysai_recording, R.drawable.ai_ic_record, RecordActivity.class));
        jobs.add(new Job(R.string.ysai_multimodal_chat, R.drawable.ai_ic_chat_2, MultimodalAIChatActivity.class));
        // The settings' voice-assistant switch (shown only in UI mode 0) decides this entry.
        SettingsManager settings = SettingsManager.getInstance();
        if (settings.isVoiceAssistantShow() && settings.isEnableVoiceAssistant() && settings.getUiMode() == 0) {
            jobs.add(new Job(R.string.ysai_voice_assistant, R.drawable.ai_voice_assistant_avatar, VoiceAssistantActivity.class));
        }
        // Runs its own licence flow (start auth, switch licence), so an unlicensed device reaches it.
        jobs.add(new Job(R.string.ysai_settings, R.drawable.ai_ic_settings, SettingsActivity.class, false));
        binding.rvItems.getAdapter().notifyDataSetChanged();
    }

    /** Opens the job's screen, once the licence gate lets it through when the job is gated. */
    void startJob(Job job) {
        if (!job.gated) {
            startActivity(new Intent(this, job.screen));
            return;
        }
        authHelper.startWithAuth(() -> runOnUiThread(() -> startActivity(new Intent(this, job.screen))));
    }

    private final class JobAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_item_btn, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Job job = jobs.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(job.titleResId);
            ((ImageView) holder.itemView.findViewById(R.id.iv_tag_icon)).setImageResource(job.iconResId);
            holder.itemView.setOnClickListener(new DebounceListener(1000) {
                @Override
                protected void onClick() {
                    startJob(job);
                }
            });
        }

        @Override
        public int getItemCount() {
            return jobs.size();
        }
    }
}
