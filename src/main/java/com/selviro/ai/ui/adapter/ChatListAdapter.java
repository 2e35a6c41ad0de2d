/*
 * Shows translated chat lines in two layouts: Role.B uses the B layout and every other role uses
 * A. Both layouts show source and translation text with play and stop icons. The playbackEnabled
 * flag is shared by all rows; setPlaybackEnabled changes it and rebinds every row. Items match by
 * id with a null-safe compare and never count as equal in content, so each submit rebinds all kept
 * rows.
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
import com.selviro.ai.databinding.ItemChatABinding;
import com.selviro.ai.databinding.ItemChatBBinding;
import com.selviro.ai.util.DebounceListener;

import java.util.Objects;

public class ChatListAdapter extends ListAdapter<ChatListItem, RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_A = 1;
    public static final int VIEW_TYPE_B = 2;
    /**
     * Starts true; each bind copies it into both icons' enabled state.
     */
    private boolean playbackEnabled = true;

    public ChatListAdapter() {
        super(new DiffUtil.ItemCallback<ChatListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                // Null-safe, so two items with null ids count as the same row.
                return Objects.equals(oldItem.getId(), newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                // Always false, so every matched row rebinds on each submit and the play state is
                // redrawn without needing a content compare.
                return false;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        ChatListItem chatListItem = getItem(position);
        // getRole must be non-null, because switching on a null enum throws NullPointerException.
        return switch (chatListItem.getRole()) {
            case B -> VIEW_TYPE_B;
            default -> VIEW_TYPE_A;
        };
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_B) {
            ItemChatBBinding itemChatBBinding = ItemChatBBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemChatBViewHolder(itemChatBBinding);
        } else {
            ItemChatABinding itemChatABinding = ItemChatABinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemChatAViewHolder(itemChatABinding);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        ChatListItem chatListItem = getItem(position);

        if (viewType == VIEW_TYPE_B) {
            ItemChatBViewHolder itemChatBViewHolder = (ItemChatBViewHolder) holder;
            bindTypeBViewData(itemChatBViewHolder, chatListItem);
        } else {
            ItemChatAViewHolder itemChatAViewHolder = (ItemChatAViewHolder) holder;
            bindTypeAViewData(itemChatAViewHolder, chatListItem);
        }
    }

    private void bindTypeAViewData(ItemChatAViewHolder itemChatAViewHolder, ChatListItem chatListItem) {
        ItemChatABinding binding = itemChatAViewHolder.binding;
        binding.tvSrc.setText(chatListItem.getSrc());
        binding.tvTrans.setText(chatListItem.getTrans());
        // Only one icon is visible at a time, and INVISIBLE keeps the space of the hidden one.
        binding.ivPlaying.setVisibility(chatListItem.isPlaying() ? View.VISIBLE : View.INVISIBLE);
        binding.ivPlay.setVisibility(chatListItem.isPlaying() ? View.INVISIBLE : View.VISIBLE);
        // A disabled view does not deliver clicks, so with playback off neither handler below
        // runs.
        binding.ivPlay.setEnabled(playbackEnabled);
        binding.ivPlaying.setEnabled(playbackEnabled);
        // 确保播放按钮可以点击
        binding.ivPlay.setOnClickListener(new DebounceListener(3000) {
            @Override
            protected void onClick() {
                if (onItemClickListener == null) {
                    return;
                }
                onItemClickListener.onPlay(chatListItem);
            }
        });
        // 确保停止按钮可以点击
        binding.ivPlaying.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (onItemClickListener == null) {
                    return;
                }
                onItemClickListener.onStop(chatListItem);
            }
        });
    }

    private void bindTypeBViewData(ItemChatBViewHolder itemChatBViewHolder, ChatListItem chatListItem) {
        ItemChatBBinding binding = itemChatBViewHolder.binding;
        binding.tvSrc.setText(chatListItem.getSrc());
        binding.tvTrans.setText(chatListItem.getTrans());
        binding.ivPlaying.setVisibility(chatListItem.isPlaying() ? View.VISIBLE : View.INVISIBLE);
        binding.ivPlay.setVisibility(chatListItem.isPlaying() ? View.INVISIBLE : View.VISIBLE);
        binding.ivPlay.setEnabled(playbackEnabled);
        binding.ivPlaying.setEnabled(playbackEnabled);
        // 确保播放按钮可以点击
        binding.ivPlay.setOnClickListener(v -> {
            if (onItemClickListener == null) return;
            onItemClickListener.onPlay(chatListItem);
        });
        // 确保停止按钮可以点击
        binding.ivPlaying.setOnClickListener(v -> {
            if (onItemClickListener == null) return;
            onItemClickListener.onStop(chatListItem);
        });
    }


    /**
     * Holds the B binding for direct view access during bind.
     */
    private static class ItemChatBViewHolder extends RecyclerView.ViewHolder {
        ItemChatBBinding binding;

        public ItemChatBViewHolder(ItemChatBBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setOnClickListener(View.OnClickListener l) {
            binding.getRoot().setOnClickListener(l);
        }
    }

    /**
     * Holds the A binding for direct view access during bind.
     */
    private static class ItemChatAViewHolder extends RecyclerView.ViewHolder {
        ItemChatABinding binding;

        public ItemChatAViewHolder(ItemChatABinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setOnClickListener(View.OnClickListener l) {
            binding.getRoot().setOnClickListener(l);
        }
    }


    public interface OnItemClickListener {

        void onPlay(ChatListItem item);

        void onStop(ChatListItem item);

    }

    /**
     * Null until set; the handlers check it at tap time and ignore taps while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置是否允许播放操作
     * @param enabled true: 允许播放, false: 禁止播放
     */
    public void setPlaybackEnabled(boolean enabled) {
        // Returning early on an unchanged value avoids a full rebind.
        if (this.playbackEnabled == enabled) {
            return;
        }
        // The flag must be set before notifyDataSetChanged, because the rebinds read it to enable
        // or disable the icons.
        this.playbackEnabled = enabled;
        // 刷新所有项以更新播放按钮状态
        notifyDataSetChanged();
    }

}
