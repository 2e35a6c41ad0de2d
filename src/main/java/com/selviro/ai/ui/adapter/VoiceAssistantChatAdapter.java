/*
 * Shows a voice-assistant chat in a RecyclerView with a user layout and an AI layout, rendering
 * every message as markdown through one shared Markwon instance. Submitted lists are diffed by
 * sid, and a change of text alone is sent as a text-only payload to the partial bind path.
 * Playback state is set from outside through setItemPlaying or updateItemPlayState. Both find a
 * row through a sid-to-position map and fall back to a linear scan when that map is stale. Play
 * and stop taps on AI rows go to the registered OnItemClickListener.
 */
package com.selviro.ai.ui.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.databinding.ItemAiChatABinding;
import com.selviro.ai.databinding.ItemAiChatBBinding;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.LogUtil;

import io.noties.markwon.Markwon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NotifyDataSetChanged")
public class VoiceAssistantChatAdapter extends ListAdapter<AIChatListItem, RecyclerView.ViewHolder> {

    private static final String TAG = VoiceAssistantChatAdapter.class.getSimpleName();

    public static final int VIEW_TYPE_USER = 1;
    public static final int VIEW_TYPE_AI = 2;

    private OnItemClickListener onItemClickListener;

    /**
     * Created on the first onCreateViewHolder call from the parent's context and reused
     * afterwards. The bind methods can rely on it because RecyclerView always creates a holder
     * before binding it.
     */
    private Markwon markwon;

    /**
     * Maps each sid to its position in the current list. It is rebuilt only when the list size
     * changes, so lookups confirm the sid at the mapped index before trusting it.
     */
    private Map<String, Integer> sidIndexMap = new HashMap<>();

    private static final String PAYLOAD_TEXT_ONLY = "text_only";

    public VoiceAssistantChatAdapter() {
        super(new DiffUtil.ItemCallback<AIChatListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AIChatListItem oldItem, @NonNull AIChatListItem newItem) {
                // The old item's sid must be non-null, since equals is called on it.
                return oldItem.getSid().equals(newItem.getSid());
            }

            @Override
            public boolean areContentsTheSame(@NonNull AIChatListItem oldItem, @NonNull AIChatListItem newItem) {
                // Only the text and the playing flag count as content, so a change to any other
                // field alone causes no rebind.
                return TextUtils.equals(oldItem.getMsg(), newItem.getMsg())
                        && oldItem.isPlaying() == newItem.isPlaying();
            }

            @Nullable
            @Override
            public Object getChangePayload(@NonNull AIChatListItem oldItem, @NonNull AIChatListItem newItem) {
                // Example: old message "Hi" and new "Hi there" with the playing flag unchanged
                // gives the text-only payload; if the playing flag flipped as well, the result is
                // null.
                boolean txtChanged = !TextUtils.equals(oldItem.getMsg(), newItem.getMsg());
                boolean playChanged = oldItem.isPlaying() != newItem.isPlaying();
                if (txtChanged && !playChanged) {
                    // Only a text change gets the partial bind, which re-renders the markdown and
                    // re-binds AI rows so their click listeners hold the new item. Any other
                    // difference returns null and gets a full rebind.
                    return PAYLOAD_TEXT_ONLY;//假如只改变了文本就返回这个
                }
                return null;//其他情况一律返回 null 走 onBindViewHolder(holder, position) → 做全量刷新
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        AIChatListItem item = getItem(position);
        // 角色为 1 时使用 AI 布局
        if (item.getRole() == 1) {
            return VIEW_TYPE_AI;
        }
        // Every role value other than 1 gets the user layout.
        return VIEW_TYPE_USER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (markwon == null) {
            markwon = Markwon.create(parent.getContext());
        }
        if (viewType == VIEW_TYPE_AI) {
            ItemAiChatBBinding binding = ItemAiChatBBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new AIViewHolder(binding);
        } else {
            ItemAiChatABinding binding = ItemAiChatABinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new UserViewHolder(binding);
        }
    }

    /**
     * Only the first payload is inspected. An empty list, such as the one a plain
     * notifyItemChanged produces, falls through to the full bind, and so does any other payload.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        //局部刷新 —— 只改文本
        if (!payloads.isEmpty() && PAYLOAD_TEXT_ONLY.equals(payloads.get(0))) {
            AIChatListItem item = getItem(position);
            if (holder instanceof AIViewHolder) {
                bindTypeAIViewData((AIViewHolder) holder, item);
            } else if (holder instanceof UserViewHolder) {
                markwon.setMarkdown(((UserViewHolder) holder).binding.tvSrc, item.getMsg());
            }
            return;
        }
        //全量刷新
        onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        AIChatListItem chatListItem = getItem(position);
        if (viewType == VIEW_TYPE_AI) {
            bindTypeAIViewData((AIViewHolder) holder, chatListItem);
        } else {
            bindTypeUserViewData((UserViewHolder) holder, chatListItem);
        }
    }

    private void bindTypeUserViewData(UserViewHolder holder, AIChatListItem chatListItem) {
        ItemAiChatABinding binding = holder.binding;
        markwon.setMarkdown(binding.tvSrc, chatListItem.getMsg());
    }

    private void bindTypeAIViewData(AIViewHolder holder, AIChatListItem chatListItem) {
        ItemAiChatBBinding binding = holder.binding;
        binding.ivRole.setImageResource(R.drawable.ai_voice_assistant_avatar);
        markwon.setMarkdown(binding.tvSrc, chatListItem.getMsg());

        // Exactly one icon shows; INVISIBLE keeps the space reserved, so the row does not shift
        // when playback toggles.
        binding.ivPlaying.setVisibility(chatListItem.isPlaying() ? View.VISIBLE : View.INVISIBLE);
        binding.ivPlay.setVisibility(chatListItem.isPlaying() ? View.INVISIBLE : View.VISIBLE);

        // Both listeners capture the item from this bind, and they are replaced only when the row
        // is bound again.
        binding.ivPlay.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (onItemClickListener == null) return;
                onItemClickListener.onPlay(chatListItem);
            }
        });

        binding.ivPlaying.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (onItemClickListener == null) return;
                onItemClickListener.onStop(chatListItem);
            }
        });

    }


    @Override
    public void onCurrentListChanged(@NonNull List<AIChatListItem> previousList, @NonNull List<AIChatListItem> currentList) {
        super.onCurrentListChanged(previousList, currentList);
        // 列表结构发生变化时重建索引（比如用户插入一条新消息、删除消息、清空列表等情况）
        int oldSize = previousList == null ? 0 : previousList.size();
        int newSize = currentList == null ? 0 : currentList.size();
        // A same-size replacement or reorder leaves the map stale. setItemPlaying and
        // updateItemPlayState catch that by checking the sid at the mapped position.
        if (oldSize != newSize) {
            buildSidIndexMap(currentList);
        }
    }

    private void buildSidIndexMap(List<AIChatListItem> list) {
        // Cleared first so that sids no longer in the list cannot keep an old position.
        sidIndexMap.clear();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            AIChatListItem item = list.get(i);
            sidIndexMap.put(item.getSid(), i);
        }
    }

    /**
     * Sets the flag directly on the item in the current list and asks for a full rebind of that
     * row, without submitting a new list. Example: the map holds {a:0, b:1} but the list was
     * reordered to [b, a] at the same size. For tag "a" the sid at position 0 is b, so the scan
     * sets index to 1.
     */
    public void setItemPlaying(@Nullable String tag, boolean isPlaying) {
        if (TextUtils.isEmpty(tag)) return;

        List<AIChatListItem> list = getCurrentList();
        if (list == null || list.isEmpty()) return;

        Integer index = sidIndexMap.get(tag);
        // 越界检查，并确认索引处的条目仍是该 sid：
        if (index == null || index < 0 || index >= list.size()
                || !TextUtils.equals(list.get(index).getSid(), tag)) {
            LogUtil.debug(TAG, "setItemPlaying ----->哈希表没有找到，降级使用线性查找");
            // Reset so that a sid absent from the list leaves index null and the method returns
            // below.
            index = null;
            // 哈希表失效或不存在，降级用线性查找
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).getSid(), tag)) {
                    index = i;
                    break;
                }
            }
        }
        if (index == null || index < 0 || index >= list.size()) return;

        list.get(index).setPlaying(isPlaying);
        // Called without a payload, so onBindViewHolder receives an empty payload list and does
        // the full bind that updates the play icons.
        notifyItemChanged(index);
    }

    /**
     * Finds the row for the sid the same way as setItemPlaying but changes no data. It only
     * requests a full rebind, so the row shows the item's current state.
     */
    public void updateItemPlayState(@Nullable String tag) {
        if (TextUtils.isEmpty(tag)) return;

        List<AIChatListItem> list = getCurrentList();
        if (list == null || list.isEmpty()) return;

        Integer index = sidIndexMap.get(tag);
        // 越界检查，并确认索引处的条目仍是该 sid：
        if (index == null || index < 0 || index >= list.size()
                || !TextUtils.equals(list.get(index).getSid(), tag)) {
            LogUtil.debug(TAG, "updateItemPlayState ----->哈希表没有找到，降级使用线性查找");
            // 哈希表失效或不存在，降级用线性查找
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).getSid(), tag)) {
                    index = i;
                    break;
                }
            }
        }
        if (index == null || index < 0 || index >= list.size()) return;

        notifyItemChanged(index);
    }


    static class UserViewHolder extends RecyclerView.ViewHolder {
        final ItemAiChatABinding binding;

        UserViewHolder(@NonNull ItemAiChatABinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

    }

    static class AIViewHolder extends RecyclerView.ViewHolder {
        final ItemAiChatBBinding binding;

        AIViewHolder(@NonNull ItemAiChatBBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the item captured when the row was last bound: onPlay comes from the play icon and
     * onStop from the playing icon.
     */
    public interface OnItemClickListener {
        void onPlay(AIChatListItem chatListItem);

        void onStop(AIChatListItem chatListItem);
    }


}
