/*
 * Lists the saved simultaneous-interpretation records, fetched once from SimulInterpViewModel when
 * the screen opens. Each row shows the save time, the source and target languages, the duration,
 * and the source text of all its segments joined into one line. With no records a placeholder
 * shows and the list is hidden. Rows have no click action, so the screen only displays.
 */
package com.selviro.ai.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.databinding.ActivitySimulInterpListBinding;
import com.selviro.ai.databinding.AiItemSimulInterpInfoBinding;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.util.DateUtil;
import com.selviro.ai.viewmodel.SimulInterpViewModel;

import java.util.List;

/**
 * 同声传译历史：列出“保存”过的每一段（时间、语言、时长、开头内容）
 */
public class SimulInterpListActivity extends BaseActivity<ActivitySimulInterpListBinding> {

    private final RecordAdapter adapter = new RecordAdapter();

    @Override
    protected ActivitySimulInterpListBinding getViewBinding() {
        return ActivitySimulInterpListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.rvList.setLayoutManager(new LinearLayoutManager(this));
        binding.rvList.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // fetchRecords is called directly on the UI thread, and its list replaces the adapter's
        // whole list before a full refresh.
        adapter.records = SimulInterpViewModel.fetchRecords();
        adapter.notifyDataSetChanged();
        boolean empty = adapter.records.isEmpty();
        binding.llNoRecord.setVisibility(empty ? View.VISIBLE : View.GONE);
        // INVISIBLE, rather than GONE, keeps the list's space in the layout while the placeholder
        // shows.
        binding.rvList.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
    }

    private class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {
        /**
         * Starts as an empty immutable list, so the adapter attached in initView, before initData
         * runs, shows zero rows.
         */
        private List<SimulInterpViewModel.SimulInterpRecord> records = List.of();

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(AiItemSimulInterpInfoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            SimulInterpViewModel.SimulInterpRecord record = records.get(position);
            // The title is the formatted save time, then two spaces, then the source and target
            // language names with an arrow between them.
            holder.binding.tvTitle.setText(DateUtil.convertAbsoluteTime(record.getAddTime()) + "  "
                    + LanguageHelper.getLanguageStr(SimulInterpListActivity.this, record.getSrcLang()) + " → "
                    + LanguageHelper.getLanguageStr(SimulInterpListActivity.this, record.getTransLang()));
            holder.binding.tvDuration.setText(DateUtil.convertMillisecondsToHHMMSS(record.getDuration()));
            StringBuilder text = new StringBuilder();
            // A record with a null segment list shows empty text instead of failing.
            if (record.getList() != null) {
                for (ChatListItem item : record.getList()) {
                    // Only each segment's source text is used, joined by spaces. The trim below
                    // removes the space left after the last segment.
                    text.append(item.getSrc()).append(' ');
                }
            }
            holder.binding.tvText.setText(text.toString().trim());
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final AiItemSimulInterpInfoBinding binding;

            ViewHolder(AiItemSimulInterpInfoBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
