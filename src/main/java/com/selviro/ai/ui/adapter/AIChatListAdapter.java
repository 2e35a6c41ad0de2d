/*
 * Renders chat items as Markdown in two row layouts: role 1 gets the B layout, with play and stop
 * icons, and every other role gets the A layout, which shows text only. One Markwon instance is
 * built on the first onCreateViewHolder, and both bind methods use it. Diffing keys rows by sid
 * and compares the message and the playing flag. updateItemPlayState finds a row by sid, using
 * sidIndexMap first and a linear scan as fallback, and calls notifyItemChanged so the row redraws
 * from its item. Clicks go to the listener set through setOnItemClickListener, which is read at
 * click time.
 */
package com.selviro.ai.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.databinding.ItemAiChatABinding;
import com.selviro.ai.databinding.ItemAiChatBBinding;
import com.selviro.ai.util.AppUtil;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.LogUtil;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.movement.MovementMethodPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AIChatListAdapter extends ListAdapter<AIChatListItem, RecyclerView.ViewHolder> {

    /**
     * Values returned by getItemViewType and checked in onCreateViewHolder and onBindViewHolder to
     * pick the layout and holder class.
     */
    public static final int VIEW_TYPE_A = 1;
    public static final int VIEW_TYPE_B = 2;

    /**
     * Created lazily from the first parent's context and shared by every row afterwards; bind
     * methods assume it is non-null, which holds because RecyclerView creates a holder before
     * binding it.
     */
    private Markwon markwon;

    /**
     * Read inside each click handler, so setting it after rows are bound still takes effect; while
     * it is null, taps are ignored.
     */
    private OnItemClickListener onItemClickListener;

    private static final String TAG = "AIChatListAdapter";
    /**
     * Maps sid to adapter position. It is rebuilt only when the list size changes, so it can lag
     * behind a same-size reorder. updateItemPlayState checks each hit against the list bounds
     * and the sid at that position before using it.
     */
    private Map<String, Integer> sidIndexMap = new HashMap<>();

    public AIChatListAdapter() {
        super(new DiffUtil.ItemCallback<AIChatListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AIChatListItem oldItem, @NonNull AIChatListItem newItem) {
                // Rows with equal sid count as the same item; the old item's sid must be non-null
                // because equals is called on it.
                return oldItem.getSid().equals(newItem.getSid());
            }

            @Override
            public boolean areContentsTheSame(@NonNull AIChatListItem oldItem, @NonNull AIChatListItem newItem) {
                // Because isPlaying is part of content equality, submitting a list whose item
                // carries a flipped play flag rebinds that row and swaps the icons.
                return TextUtils.equals(oldItem.getMsg(), newItem.getMsg()) && oldItem.isPlaying() == newItem.isPlaying();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        AIChatListItem chatListItem = getItem(position);

        // Only role 1 maps to B; any other value, such as 0 or 2, falls to A.
        return chatListItem.getRole() != 1 ? VIEW_TYPE_A : VIEW_TYPE_B;

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (markwon == null) {
            markwon = Markwon.builder(parent.getContext())
                    .usePlugin(MovementMethodPlugin.link())
                    .usePlugin(new AbstractMarkwonPlugin() {
                        @Override
                        public void configureConfiguration(@NonNull MarkwonConfiguration.Builder builder) {
                            // Link taps are routed to AppUtil.jumpWebBrowser with the tapped
                            // view's context; MovementMethodPlugin.link above is what makes the
                            // links in the TextView respond to taps.
                            builder.linkResolver((view, link) ->
                                    AppUtil.jumpWebBrowser(view.getContext(), link));
                        }
                    })
                    .build();
        }
        // Any type other than B inflates the A layout, matching the default branch of
        // getItemViewType.
        if (viewType == VIEW_TYPE_B) {
            ItemAiChatBBinding itemAiChatBBinding = ItemAiChatBBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemAIChatBViewHolder(itemAiChatBBinding);
        } else {
            ItemAiChatABinding itemAiChatABinding = ItemAiChatABinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemAIChatAViewHolder(itemAiChatABinding);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the item at this position, so the cast below matches the
        // holder class created for that type.
        int viewType = getItemViewType(position);

        AIChatListItem chatListItem = getItem(position);

        if (viewType == VIEW_TYPE_B) {
            ItemAIChatBViewHolder itemAIChatViewHolder = (ItemAIChatBViewHolder) holder;
            bindTypeBViewData(itemAIChatViewHolder, chatListItem);
        } else {
            ItemAIChatAViewHolder itemAIChatViewHolder = (ItemAIChatAViewHolder) holder;
            bindTypeAViewData(itemAIChatViewHolder, chatListItem);
        }
    }

    private void bindTypeAViewData(ItemAIChatAViewHolder holder, AIChatListItem chatListItem) {
        ItemAiChatABinding binding = holder.binding;
        markwon.setMarkdown(binding.tvSrc, chatListItem.getMsg());

    }

    private void bindTypeBViewData(ItemAIChatBViewHolder holder, AIChatListItem chatListItem) {

        ItemAiChatBBinding binding = holder.binding;
        markwon.setMarkdown(binding.tvSrc, chatListItem.getMsg());
        // Exactly one icon is shown; INVISIBLE rather than GONE keeps both icons' space so the row
        // layout does not shift when the state flips.
        binding.ivPlaying.setVisibility(chatListItem.isPlaying() ? View.VISIBLE : View.INVISIBLE);
        binding.ivPlay.setVisibility(chatListItem.isPlaying() ? View.INVISIBLE : View.VISIBLE);
        // Fresh listeners are attached on every bind so a recycled holder reports the item it
        // currently shows, not the one it showed before.
        binding.ivPlay.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (onItemClickListener == null) {
                    return;
                }
                onItemClickListener.onPlay(chatListItem);
            }
        });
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


    /**
     * Holds the B binding so bind methods reach its views without lookups.
     */
    private static class ItemAIChatBViewHolder extends RecyclerView.ViewHolder {
        ItemAiChatBBinding binding;

        public ItemAIChatBViewHolder(ItemAiChatBBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setOnClickListener(View.OnClickListener l) {
            binding.getRoot().setOnClickListener(l);
        }
    }

    /**
     * Holds the A binding so the bind method reaches tvSrc directly.
     */
    private static class ItemAIChatAViewHolder extends RecyclerView.ViewHolder {
        ItemAiChatABinding binding;

        public ItemAIChatAViewHolder(ItemAiChatABinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setOnClickListener(View.OnClickListener l) {
            binding.getRoot().setOnClickListener(l);
        }

    }

    @Override
    public void onCurrentListChanged(@NonNull List<AIChatListItem> previousList, @Nullable List<AIChatListItem> currentList) {
        // The super call runs first; the map is then refreshed only when the item count differs,
        // so an equal-size reorder keeps old indexes.
        super.onCurrentListChanged(previousList, currentList);
        // A null list counts as size 0, so going from null to 3 items also triggers a rebuild.
        int oldSize = previousList == null ? 0 : previousList.size();
        int newSize = currentList == null ? 0 : currentList.size();
        if (oldSize != newSize) {
            buildSidIndexMap(currentList);
        }
    }

    /**
     * 构建sid到index的映射表
     */
    private void buildSidIndexMap(List<AIChatListItem> list) {
        // Clearing first drops sids of removed items. With duplicate sids the later index
        // overwrites the earlier one, so for sids [x, y, x] the map stores x at 2.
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
     * 根据sid更新对应item的播放状态
     *
     * @param sid 要更新的sid
     */
    public void updateItemPlayState(String sid) {
        if (TextUtils.isEmpty(sid)) return;

        List<AIChatListItem> currentList = getCurrentList();
        if (currentList == null || currentList.isEmpty()) return;

        // 优先使用sidIndexMap快速定位
        Integer targetPosition = sidIndexMap.get(sid);

        // 验证位置有效性
        if (targetPosition == null || targetPosition < 0 || targetPosition >= currentList.size()
                || !TextUtils.equals(currentList.get(targetPosition).getSid(), sid)) {
            // 如果映射表中没有，降级使用线性查找
            LogUtil.debug(TAG, "updateItemPlayState ----->哈希表没有找到，降级使用线性查找");
            // Runs when the map misses, points past the end, or points at a row with another sid.
            // For example, with 5 items a stored index of 7 fails the range check and the scan
            // takes over.
            for (int i = 0; i < currentList.size(); i++) {
                // The scan stops at the first match, so with duplicate sids it can choose a
                // different row than the map would.
                AIChatListItem item = currentList.get(i);
                if (TextUtils.equals(item.getSid(), sid)) {
                    targetPosition = i;
                    break;
                }
            }
        }

        // 如果找到目标位置，更新item状态
        if (targetPosition != null && targetPosition >= 0 && targetPosition < currentList.size()) {
            // The row is redrawn from the item's current isPlaying value; this method does not
            // change the item itself. If the map had no entry and the scan found nothing,
            // targetPosition is still null and no row is notified.
            notifyItemChanged(targetPosition);
        }
    }


    /**
     * onPlay fires from the play icon and onStop from the playing icon, on B rows only.
     */
    public interface OnItemClickListener {

        void onPlay(AIChatListItem item);

        void onStop(AIChatListItem item);

    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


}
