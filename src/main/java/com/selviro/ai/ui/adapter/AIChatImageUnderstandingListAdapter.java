/*
 * Shows image-understanding chat messages in a RecyclerView through ListAdapter, picking one of
 * two item layouts by role: role 1 uses layout B with play and stop controls, and every other role
 * uses layout A. DiffUtil matches items by sid and rebinds them when the message text or the
 * playing flag changes. Each time a new list is committed, sidIndexMap is rebuilt from it, so
 * updateItemPlayState can find a sid's position without scanning and falls back to a scan when the
 * map misses. Clicks are forwarded to a single OnItemClickListener set by the host.
 */
package com.selviro.ai.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.constant.Constant;
import com.selviro.ai.data.AIChatImageUnderstandingListItem;
import com.selviro.ai.databinding.ItemAiChatImageUnderstandingABinding;
import com.selviro.ai.databinding.ItemAiChatImageUnderstandingBBinding;
import com.selviro.ai.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AIChatImageUnderstandingListAdapter extends ListAdapter<AIChatImageUnderstandingListItem, RecyclerView.ViewHolder> {

    public static final String TAG = AIChatImageUnderstandingListAdapter.class.getSimpleName();

    /**
     * Role 1 maps to B; every other role, including 0, maps to A.
     */
    public static final int VIEW_TYPE_A = 1;   // role != 1
    public static final int VIEW_TYPE_B = 2;   // role == 1

    /**
     * Stays null until setOnItemClickListener is called; every click handler checks for null and
     * then does nothing.
     */
    private OnItemClickListener onItemClickListener;

    // 添加SID索引映射，优化查询性能
    private Map<String, Integer> sidIndexMap = new HashMap<>();

    public AIChatImageUnderstandingListAdapter() {
        super(new DiffUtil.ItemCallback<AIChatImageUnderstandingListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AIChatImageUnderstandingListItem oldItem, @NonNull AIChatImageUnderstandingListItem newItem) {
                // Identity is the sid, compared with equals, so old items must have a non-null
                // sid.
                return oldItem.getSid().equals(newItem.getSid());
            }

            @Override
            public boolean areContentsTheSame(@NonNull AIChatImageUnderstandingListItem oldItem, @NonNull AIChatImageUnderstandingListItem newItem) {
                // Only the msg text and the playing flag count as content. A change to status,
                // type or file path alone doesn't make DiffUtil rebind the row.
                return TextUtils.equals(oldItem.getMsg(), newItem.getMsg()) &&
                        oldItem.isPlaying() == newItem.isPlaying();
            }
        });
    }
    /**
     * 获取最后一个 role == 0 且带文件路径的图片列表项
     * @return 最后一个符合条件的列表项，如果不存在则返回 null
     */
    public AIChatImageUnderstandingListItem getLastImageItem() {
        int itemCount = getItemCount();
        if (itemCount <= 0) {
            return null;
        }
        
        // 从后往前遍历，找到第一个符合条件的项
        for (int i = itemCount - 1; i >= 0; i--) {
            AIChatImageUnderstandingListItem item = getItem(i);
            // An item matches only if it is role 0, of image type and has a non-empty file path.
            // With [image with path, role 1 reply, image without path], the backward scan skips
            // index 2 and 1 and returns index 0.
            if (item.getRole() == 0 && item.getType() == Constant.AI_CHAT_TYPE_IMAGE && !TextUtils.isEmpty(item.getFilePath())) {
                return item;
            }
        }
        
        return null;
    }

    /**
     * 获取最后一个列表项
     * @return 最后一个列表项，如果不存在则返回 null
     */
    public AIChatImageUnderstandingListItem getLastItem() {
        int itemCount = getItemCount();
        if (itemCount <= 0) {
            return null;
        }
        
        return getItem(itemCount - 1);
    }

    /**
     * Returns true only when the list is non-empty and the last item is role 1 with status 0. An
     * empty list, or a last item of any other role, gives false.
     */
    public boolean canSendText() {
        int itemCount = getItemCount();
        if (itemCount <= 0) {
            return false;
        }

        AIChatImageUnderstandingListItem item = getItem(itemCount - 1);
        if (item.getRole() == 1) {
            return item.getStatus() == 0;
        }

        return false;
    }

    @Override
    public int getItemViewType(int position) {
        int role = getItem(position).getRole();
        switch (role) {
            case 1:
                return VIEW_TYPE_B;
            default:
                return VIEW_TYPE_A;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_B) {
            ItemAiChatImageUnderstandingBBinding binding = ItemAiChatImageUnderstandingBBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemAIChatImageBViewHolder(binding);
        }

        ItemAiChatImageUnderstandingABinding binding = ItemAiChatImageUnderstandingABinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemAIChatImageAViewHolder(binding);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder type comes from getItemViewType for the same position, so each cast matches
        // the holder that onCreateViewHolder built.
        int itemViewType = getItemViewType(position);
        AIChatImageUnderstandingListItem bean = getItem(position);
        if (itemViewType == VIEW_TYPE_B) {
            bindTypeBViewData((ItemAIChatImageBViewHolder) holder, bean);
        } else {
            bindTypeAViewData((ItemAIChatImageAViewHolder) holder, bean);
        }
    }

    /**
     * 绑定 A 类型视图数据
     */
    private void bindTypeAViewData(@NonNull ItemAIChatImageAViewHolder itemAiChatImageAViewHolder, AIChatImageUnderstandingListItem bean) {
        String src = bean.getMsg();
        // Concatenating with "" turns a null file path into the text "null", so File always gets a
        // non-null argument.
        String filePath = "" + bean.getFilePath();

        // Text items show the message; any other type shows the file as a local image.
        if (bean.getType() == Constant.AI_CHAT_TYPE_TEXT) {
            itemAiChatImageAViewHolder.binding.tvSrc.setVisibility(View.VISIBLE);
            itemAiChatImageAViewHolder.binding.ivSrc.setVisibility(View.GONE);
            itemAiChatImageAViewHolder.binding.tvSrc.setText(src);
        } else {
            itemAiChatImageAViewHolder.binding.tvSrc.setVisibility(View.GONE);
            itemAiChatImageAViewHolder.binding.ivSrc.setVisibility(View.VISIBLE);
            itemAiChatImageAViewHolder.binding.ivSrc.setImageURI(Uri.fromFile(new File(filePath)));
        }

        // The listener field is read at click time, so a listener set after binding still receives
        // clicks.
        itemAiChatImageAViewHolder.setOnClickListener(v -> {
            if (onItemClickListener == null) return;
            onItemClickListener.onClick(bean);
        });
    }

    /**
     * 绑定 B 类型视图数据（含播放控制）
     */
    private void bindTypeBViewData(@NonNull ItemAIChatImageBViewHolder itemAiChatImageBViewHolder, AIChatImageUnderstandingListItem bean) {
        String src = bean.getMsg();
        String filePath = "" + bean.getFilePath();

        if (bean.getType() == Constant.AI_CHAT_TYPE_TEXT) {
            itemAiChatImageBViewHolder.binding.tvSrc.setVisibility(View.VISIBLE);
            itemAiChatImageBViewHolder.binding.ivSrc.setVisibility(View.GONE);
            itemAiChatImageBViewHolder.binding.tvSrc.setText(src);
        } else {
            itemAiChatImageBViewHolder.binding.tvSrc.setVisibility(View.GONE);
            itemAiChatImageBViewHolder.binding.ivSrc.setVisibility(View.VISIBLE);
            itemAiChatImageBViewHolder.binding.ivSrc.setImageURI(Uri.fromFile(new File(filePath)));
        }

        // ivPlaying is visible while the item plays. ivPlay is visible only when the item isn't
        // playing and its status is 0; for example, status 1 with no playback hides both.
        // INVISIBLE keeps their space in the layout.
        itemAiChatImageBViewHolder.binding.ivPlaying.setVisibility(bean.isPlaying() ? View.VISIBLE : View.INVISIBLE);
        itemAiChatImageBViewHolder.binding.ivPlay.setVisibility(bean.isPlaying() || bean.getStatus() != 0 ? View.INVISIBLE : View.VISIBLE);
        // Play and stop taps go to onPlay and onStop; a tap elsewhere on the row goes to onClick.
        itemAiChatImageBViewHolder.binding.ivPlay.setOnClickListener(v -> {
            if (onItemClickListener == null) return;
            onItemClickListener.onPlay(bean);
        });
        itemAiChatImageBViewHolder.binding.ivPlaying.setOnClickListener(v -> {
            if (onItemClickListener == null) return;
            onItemClickListener.onStop(bean);
        });
        itemAiChatImageBViewHolder.setOnClickListener(v -> {
            if (onItemClickListener == null) return;
            onItemClickListener.onClick(bean);
        });
    }

    private static class ItemAIChatImageAViewHolder extends RecyclerView.ViewHolder {
        ItemAiChatImageUnderstandingABinding binding;

        public ItemAIChatImageAViewHolder(@NonNull ItemAiChatImageUnderstandingABinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            binding.getRoot().setOnClickListener(listener);
        }
    }

    private static class ItemAIChatImageBViewHolder extends RecyclerView.ViewHolder {
        ItemAiChatImageUnderstandingBBinding binding;

        public ItemAIChatImageBViewHolder(@NonNull ItemAiChatImageUnderstandingBBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            binding.getRoot().setOnClickListener(listener);
        }

        public void setOnLongClickListener(View.OnLongClickListener listener) {
            binding.getRoot().setOnLongClickListener(listener);
        }
    }

    /**
     * 当列表发生变化时更新SID索引映射
     * 
     * @param previousList 更新前的列表
     * @param currentList 更新后的列表
     */
    @Override
    public void onCurrentListChanged(@NonNull List<AIChatImageUnderstandingListItem> previousList, @NonNull List<AIChatImageUnderstandingListItem> currentList) {
        // Runs after each submitted list is committed, so the map is rebuilt from the same list
        // that getCurrentList returns.
        super.onCurrentListChanged(previousList, currentList);

        // 更新SID索引映射
        buildSidIndexMap(currentList);
    }

    /**
     * 构建SID到索引的映射，用于快速查询
     * 
     * @param list 数据列表
     */
    private void buildSidIndexMap(List<AIChatImageUnderstandingListItem> list) {
        // The map is cleared first so sids from the old list can't remain. With duplicate sids,
        // the later index wins.
        sidIndexMap.clear();
        if (list == null || list.isEmpty()) {
            return;
        }

        // 遍历列表构建映射
        for (int i = 0; i < list.size(); i++) {
            AIChatImageUnderstandingListItem item = list.get(i);
            sidIndexMap.put(item.getSid(), i);
        }
    }

    /**
     * 更新指定SID项目的播放状态
     * 优先使用索引映射定位项目，找不到时退回线性查找
     * 
     * @param itemSid 要更新的项目sid
     */
    public void updateItemPlayState(String itemSid) {
        if (TextUtils.isEmpty(itemSid)) {
            return;
        }

        List<AIChatImageUnderstandingListItem> currentList = getCurrentList();
        if (currentList == null || currentList.isEmpty()) {
            return;
        }

        // 优先使用索引映射定位
        Integer targetIndex = sidIndexMap.get(itemSid);

        // Only a missing or out-of-range index starts the linear scan; an in-range index from the
        // map is used without rechecking its sid.
        if (targetIndex == null || targetIndex < 0 || targetIndex >= currentList.size()) {
            // 哈希表未找到，降级使用线性查找
            LogUtil.debug(TAG, "updateItemPlayState ----->哈希表没有找到，降级使用线性查找");
            for (int i = 0; i < currentList.size(); i++) {
                if (TextUtils.equals(currentList.get(i).getSid(), itemSid)) {
                    targetIndex = i;
                    break;
                }
            }
        }

        // targetIndex stays null if the scan misses, so an unknown sid notifies nothing. Otherwise
        // only that row is rebound, and its play icons follow the item's current isPlaying.
        if (targetIndex != null && targetIndex >= 0 && targetIndex < currentList.size()) {
            // 只更新目标位置
            notifyItemChanged(targetIndex);
        }
    }

    /**
     * 设置点击事件监听
     * 
     * @param onItemClickListener 监听
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * onPlay and onStop are fired only from B rows; onClick is fired from rows of both layouts.
     */
    public interface OnItemClickListener {
        void onClick(AIChatImageUnderstandingListItem bean);

        void onPlay(AIChatImageUnderstandingListItem bean);

        void onStop(AIChatImageUnderstandingListItem bean);
    }
}
