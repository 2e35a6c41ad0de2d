/*
 * Feeds one half of a face-to-face translation screen. Each chat item shows once: as its source
 * text when its source language matches this half's displayLang, and as its translation otherwise.
 * The same test chooses the bubble's side and background. DiffUtil matches items by id.
 */
package com.selviro.ai.ui.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.databinding.ItemChatFtfBinding;
import com.selviro.ai.util.StringUtil;

import java.util.Objects;

/**
 * 面对面翻译半屏列表：每句只显示本半屏语言（displayLang）的文本，本方说的是原文，对方说的是译文。
 */
public class ChatFtfListAdapter extends ListAdapter<ChatListItem, ChatFtfListAdapter.ViewHolder> {

    private String displayLang;

    public ChatFtfListAdapter() {
        super(new DiffUtil.ItemCallback<ChatListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                return Objects.equals(oldItem.getId(), newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                // Contents never count as equal, so every item whose id matches is rebound on each
                // submitted list, which picks up text that changed in place.
                return false;
            }
        });
    }

    public void setDisplayLang(String displayLang) {
        // Setting the same language again does nothing. A new language rebinds every row, because
        // which text each item shows depends on it.
        if (StringUtil.isEqual(this.displayLang, displayLang)) {
            return;
        }
        this.displayLang = displayLang;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ItemChatFtfBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatListItem item = getItem(position);
        // Spoken on this half: the source, on the right; spoken on the other half: its translation, on the left.
        boolean ownSpeech = StringUtil.isEqual(item.getSrcLang(), displayLang);
        holder.binding.tvText.setText(ownSpeech ? item.getSrc() : item.getTrans());
        holder.binding.tvText.setBackgroundResource(ownSpeech ? R.drawable.bg_chat_b : R.drawable.bg_chat_a);
        holder.binding.getRoot().setGravity(ownSpeech ? Gravity.END : Gravity.START);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ItemChatFtfBinding binding;

        ViewHolder(ItemChatFtfBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
