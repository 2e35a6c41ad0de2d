/*
 * Feeds the same two-item list to two adapters that differ only in display language, and reads the
 * text each one shows per row.
 */
package com.selviro.ai.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;

import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ChatListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/**
 * Face-to-face split: each half shows every sentence in its own language, A's own words as spoken
 * and B's words as translated (and the reverse on the other half).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatFtfListAdapterTest {

    /**
     * Makes a fresh holder for every read against a bare FrameLayout parent, so no text carries
     * over between positions.
     */
    private static String textOf(ChatFtfListAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ChatFtfListAdapter.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.binding.tvText.getText().toString();
    }

    @Test
    public void eachHalfShowsItsOwnLanguage() {
        List<ChatListItem> list = Arrays.asList(
                new ChatListItem("1", "你好", "cn", "Hello", "en", Role.A, 1L),
                new ChatListItem("2", "Thank you", "en", "谢谢", "cn", Role.B, 2L));
        ChatFtfListAdapter bottom = new ChatFtfListAdapter();
        ChatFtfListAdapter top = new ChatFtfListAdapter();
        bottom.setDisplayLang("cn");
        top.setDisplayLang("en");
        bottom.submitList(list);
        top.submitList(list);
        ShadowLooper.idleMainLooper();

        // Worked through: row 1 has a cn source with an en translation, and row 2 the reverse. The
        // cn half shows whichever text is in cn, so the source of row 1 and the translation of row
        // 2. The en half does the opposite.
        assertEquals("你好", textOf(bottom, 0));
        assertEquals("谢谢", textOf(bottom, 1));
        assertEquals("Hello", textOf(top, 0));
        assertEquals("Thank you", textOf(top, 1));
    }
}
