/*
 * Shows call messages in a single layout, each prefixed with a side label. Items with Role.A show
 * their source text with the our-side label; every other role shows the translation with the
 * other-side label. Items are matched by id, and content never counts as equal, so every kept item
 * rebinds on each new list.
 */
package com.selviro.ai.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.databinding.ItemCallTarnsMsgFloatBinding;
import com.selviro.ai.util.StringUtil;

public class CallTransMsgListAdapter extends ListAdapter<ChatListItem, RecyclerView.ViewHolder> {

    private static final String TAG = "CallTransMsgListAdapter";


    public CallTransMsgListAdapter() {


        super(new DiffUtil.ItemCallback<ChatListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                // Items with equal id are the same row; the old item's id must be non-null because
                // equals is called on it.
                return oldItem.getId().equals(newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull ChatListItem oldItem, @NonNull ChatListItem newItem) {
                // Always false, so every matched row rebinds whenever a new list is submitted.
                return false;
            }
        });
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemCallTarnsMsgFloatBinding itemCallTarnsMsgFloatBinding = ItemCallTarnsMsgFloatBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemMsgViewHolder(itemCallTarnsMsgFloatBinding);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ItemMsgViewHolder itemMsgViewHolder = (ItemMsgViewHolder) holder;

        ChatListItem chatListItem = getItem(position);

        bindViewData(itemMsgViewHolder, chatListItem);


    }


    private void bindViewData(ItemMsgViewHolder itemMsgViewHolder, ChatListItem chatListItem) {

        ItemCallTarnsMsgFloatBinding binding = itemMsgViewHolder.binding;
        Context context = binding.getRoot().getContext();
        // Cleared first because holders are recycled; the early returns below would otherwise
        // leave the previous row's text showing.
        binding.tvMsg.setText("");


        // Role.A uses src; any other role uses trans, so a non-A item with trans "hello" shows the
        // other-side label followed by ": hello".
        if (chatListItem.getRole() == Role.A) {
            String src = chatListItem.getSrc();

            // Null or empty text leaves tvMsg empty.
            if (StringUtil.isNullOrEmpty(src)) {
                return;
            }

            String flag = context.getString(R.string.ysai_our_side);

            binding.tvMsg.setText(flag + ": " + src);

        } else {
            // An empty or null translation leaves the row blank, just as the source branch does.
            String trans = chatListItem.getTrans();
            if (StringUtil.isNullOrEmpty(trans)) {
                return;
            }
            String flag = context.getString(R.string.ysai_other_side);
            binding.tvMsg.setText(flag + ": " + trans);
        }

    }


    private static class ItemMsgViewHolder extends RecyclerView.ViewHolder {
        ItemCallTarnsMsgFloatBinding binding;

        public ItemMsgViewHolder(ItemCallTarnsMsgFloatBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setOnClickListener(View.OnClickListener l) {
            binding.getRoot().setOnClickListener(l);
        }
    }


}
