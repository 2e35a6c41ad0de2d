/*
 * Shows simultaneous-interpretation rows from ChatListItem: the source sentence, plus the
 * translation when there is one. The diff matches rows by id only. Contents never compare equal,
 * so each submitted list rebinds every row whose id is still present.
 */
package com.selviro.ai.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.databinding.AiItemSimulInterpBinding;

import java.util.Objects;

/**
 * 同声传译列表：每行一句原文及其译文
 */
public class SimulInterpListAdapter extends ListAdapter<ChatListItem, SimulInterpListAdapter.ViewHolder> {

    public SimulInterpListAdapter() {
        super(new DiffUtil.ItemCallback<ChatListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                // Objects.equals accepts null ids, so two items that both have a null id count as
                // the same row.
                return Objects.equals(oldItem.getId(), newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                // Items are updated in place while a sentence grows, so every matched row is rebound.
                return false;
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(AiItemSimulInterpBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatListItem item = getItem(position);
        holder.binding.tvSrc.setText(item.getSrc());
        holder.binding.tvTran.setText(item.getTrans());
        // A null or empty translation hides its view with GONE, so no blank line is left. Recycled
        // holders may carry either state, so visibility is set both ways on every bind.
        holder.binding.tvTran.setVisibility(item.getTrans() == null || item.getTrans().isEmpty() ? View.GONE : View.VISIBLE);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final AiItemSimulInterpBinding binding;

        ViewHolder(AiItemSimulInterpBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
