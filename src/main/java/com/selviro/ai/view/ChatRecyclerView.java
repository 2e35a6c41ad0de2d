/*
 * Sets a flag when the user drags the list and clears it once the list comes to rest at the
 * bottom. isUserViewingContent reads the flag so the caller can decide whether to auto-scroll.
 */
package com.selviro.ai.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 对话列表：记录用户是否正在翻看历史内容，新消息到来时据此决定是否自动滚动到底部
 */
public class ChatRecyclerView extends RecyclerView {

    /**
     * Set when the user drags the list, cleared once the list is back at its bottom.
     */
    private boolean userScrolled;

    public ChatRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ChatRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            userScrolled = true;
        } else if (state == SCROLL_STATE_IDLE && !canScrollVertically(1)) {
            userScrolled = false;
        }
    }

    /**
     * 用户是否正在查看列表中间的内容（手动上滑且未回到底部）
     */
    public boolean isUserViewingContent() {
        // The position is checked again here, because content can grow or shrink without any
        // scroll state change.
        return userScrolled && canScrollVertically(1);
    }
}
