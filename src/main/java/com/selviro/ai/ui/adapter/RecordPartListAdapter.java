/*
 * Binds RecordPartListItem rows into views inflated from AiItemRecordPartBinding. The diff matches
 * rows by id and rebinds a row only when its text, mark or time changed. A tap on a row's mark
 * view passes that row's item to the host's listener. The adapter never flips the mark itself, so
 * the new state appears only after the host submits a list with an updated item.
 */
package com.selviro.ai.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.data.RecordPartListItem;
import com.selviro.ai.databinding.AiItemRecordPartBinding;
import com.selviro.ai.util.DateUtil;

/**
 * Transcribed segments of a recording: time into the recording, text and the important mark,
 * which the mark button toggles.
 */
public class RecordPartListAdapter extends ListAdapter<RecordPartListItem, RecordPartListAdapter.ItemViewHolder> {

    public interface OnMarkClickListener {
        void onMarkClick(RecordPartListItem item);
    }

    private OnMarkClickListener onMarkClickListener;

    public RecordPartListAdapter() {
        super(new DiffUtil.ItemCallback<RecordPartListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull RecordPartListItem oldItem, @NonNull RecordPartListItem newItem) {
                // getId() is compared with equals, so ids must not be null. An item whose id
                // changes is treated as a removed row plus an inserted one, not as a move.
                return oldItem.getId().equals(newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull RecordPartListItem oldItem, @NonNull RecordPartListItem newItem) {
                // Text is compared with equals, so getText() must not be null. A row with the same
                // id but a different text, mark or time is rebound.
                return oldItem.getText().equals(newItem.getText()) && oldItem.isMarked() == newItem.isMarked()
                        && oldItem.getTime() == newItem.getTime();
            }
        });
    }

    public void setOnMarkClickListener(OnMarkClickListener onMarkClickListener) {
        this.onMarkClickListener = onMarkClickListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(AiItemRecordPartBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        RecordPartListItem item = getItem(position);
        // getTime() is passed to DateUtil as milliseconds into the recording, which turns it into
        // the minutes-and-seconds label.
        holder.binding.tvTime.setText(DateUtil.convertMillisecondsToMMSS(item.getTime()));
        holder.binding.tvText.setText(item.getText());
        holder.binding.ivMark.setSelected(item.isMarked());
        // The lambda captures the item bound at this moment, and a rebind installs a fresh one, so
        // a tap reports the item currently shown. The listener field is read at click time, so a
        // listener set after binding still takes effect.
        holder.binding.ivMark.setOnClickListener(v -> {
            if (onMarkClickListener != null) {
                onMarkClickListener.onMarkClick(item);
            }
        });
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final AiItemRecordPartBinding binding;

        ItemViewHolder(AiItemRecordPartBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
