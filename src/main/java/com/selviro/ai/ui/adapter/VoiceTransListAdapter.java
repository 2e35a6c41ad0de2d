/*
 * Lists translation pairs, each row showing source and translated text in one of two layouts
 * picked by the item's role. Submitted lists are matched by id, and every matched item is treated
 * as changed, so each submission rebinds all of them. Each bind sets the play and playing icon
 * visibility from the item's flag. It also sets the icons' enabled state from one adapter-wide
 * playbackEnabled flag, and toggling that flag rebinds every row. Taps on the icons go to the
 * registered OnItemClickListener with the item bound to that row.
 */
package com.selviro.ai.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.databinding.ItemChatABinding;
import com.selviro.ai.databinding.ItemChatBBinding;

/**
 * The lint suppression covers the notifyDataSetChanged call in setPlaybackEnabled.
 */
@SuppressLint("NotifyDataSetChanged")
public class VoiceTransListAdapter extends ListAdapter<ChatListItem, RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_A = 1;
    public static final int VIEW_TYPE_B = 2;

    private OnItemClickListener onItemClickListener;

    /**
     * Applied to both icons on every bind. It starts true, so playback is allowed until
     * setPlaybackEnabled(false) is called.
     */
    private boolean playbackEnabled = true;

    public VoiceTransListAdapter() {
        super(new DiffUtil.ItemCallback<ChatListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                // The old item's id must be non-null, since equals is called on it.
                return oldItem.getId().equals(newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                // Always false, so an item whose id matches is rebound on every submitList even
                // when nothing about it differs. This also picks up fields changed on the item
                // object in place.
                return false;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        ChatListItem item = getItem(position);
        // Role B picks the B layout; A and any other role value use the A layout. A null role
        // would throw when switched on.
        switch (item.getRole()) {
            case B:
                return VIEW_TYPE_B;
            case A:
            default:
                return VIEW_TYPE_A;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_B) {
            ItemChatBBinding binding = ItemChatBBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemChatBViewHolder(binding);
        } else {
            ItemChatABinding binding = ItemChatABinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemChatAViewHolder(binding);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        ChatListItem chatListItem = getItem(position);
        if (viewType == VIEW_TYPE_B) {
            bindTypeBViewData((ItemChatBViewHolder) holder, chatListItem);
        } else {
            bindTypeAViewData((ItemChatAViewHolder) holder, chatListItem);
        }
    }

    private void bindTypeAViewData(ItemChatAViewHolder holder, ChatListItem chatListItem) {
        ItemChatABinding binding = holder.binding;
        binding.ivRole.setImageResource(R.drawable.ai_ic_ai_avatar);
        binding.tvSrc.setText(chatListItem.getSrc());
        binding.tvTrans.setText(chatListItem.getTrans());
        binding.ivPlaying.setVisibility(chatListItem.isPlaying() ? View.VISIBLE : View.INVISIBLE);
        binding.ivPlay.setVisibility(chatListItem.isPlaying() ? View.INVISIBLE : View.VISIBLE);
        // A disabled icon does not dispatch clicks, so while playback is off neither onPlay nor
        // onStop fires from this row.
        binding.ivPlay.setEnabled(playbackEnabled);
        binding.ivPlaying.setEnabled(playbackEnabled);
        // The lambdas capture this bind's item, and a later bind of the row replaces them.
        binding.ivPlay.setOnClickListener(view -> {
            if (onItemClickListener == null) return;
            onItemClickListener.onPlay(chatListItem);
        });

        binding.ivPlaying.setOnClickListener(view -> {
            if (onItemClickListener == null) return;
            onItemClickListener.onStop(chatListItem);
        });

    }

    private void bindTypeBViewData(ItemChatBViewHolder holder, ChatListItem chatListItem) {
        ItemChatBBinding binding = holder.binding;
        // Same binding as the A row apart from the avatar drawable.
        binding.ivRole.setImageResource(R.drawable.image_ai_anime);
        binding.tvSrc.setText(chatListItem.getSrc());
        binding.tvTrans.setText(chatListItem.getTrans());
        binding.ivPlaying.setVisibility(chatListItem.isPlaying() ? View.VISIBLE : View.INVISIBLE);
        binding.ivPlay.setVisibility(chatListItem.isPlaying() ? View.INVISIBLE : View.VISIBLE);
        binding.ivPlay.setEnabled(playbackEnabled);
        binding.ivPlaying.setEnabled(playbackEnabled);
        binding.ivPlay.setOnClickListener(view -> {
            if (onItemClickListener == null) return;
            onItemClickListener.onPlay(chatListItem);
        });

        binding.ivPlaying.setOnClickListener(view -> {
            if (onItemClickListener == null) return;
            onItemClickListener.onStop(chatListItem);
        });

    }

    private static class ItemChatAViewHolder extends RecyclerView.ViewHolder {
        ItemChatABinding binding;

        public ItemChatAViewHolder(@NonNull ItemChatABinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Sets a click listener on the whole row root, separate from the icon listeners set during
         * binding.
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            binding.getRoot().setOnClickListener(onClickListener);
        }

    }

    private static class ItemChatBViewHolder extends RecyclerView.ViewHolder {
        ItemChatBBinding binding;

        public ItemChatBViewHolder(@NonNull ItemChatBBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            binding.getRoot().setOnClickListener(onClickListener);
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置是否允许播放
     *
     * @param enabled true允许播放，false禁用播放
     */
    public void setPlaybackEnabled(boolean enabled) {
        // Returning when the value is unchanged avoids a needless full rebind.
        if (playbackEnabled == enabled) {
            return;
        }
        playbackEnabled = enabled;
        // Every row is rebound because each row reads the flag only during bind; nothing records
        // per row which icons need updating.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onPlay(ChatListItem chatListItem);

        void onStop(ChatListItem chatListItem);
    }


}
