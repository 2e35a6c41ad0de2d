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

        Job(int titleResId, int iconResId, Class<? extends Activity> screen) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.screen = screen;
        }
    }

    private final List<Job> jobs = new ArrayList<>();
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

    /** Opens the job's screen once the licence gate lets it through. */
    void startJob(Job job) {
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
