/*
 * Binds one view holder to two rows in turn, the way a recycled row is reused, and checks that the
 * second bind replaces the first row's text.
 */
package com.selviro.ai.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ChatListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Call translation rows: the other side's row shows its translation, and nothing until there is one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallTransMsgListAdapterTest {

    @Test
    public void recycledRowWithoutTranslationYetShowsNoOldText() {
        CallTransMsgListAdapter adapter = new CallTransMsgListAdapter();
        // A new other-side sentence starts with an empty translation (CallTransViewModel.addNewMsg).
        adapter.submitList(Arrays.asList(
                new ChatListItem("1", "Hello there", "en", "你好", "cn", Role.B, 1L),
                new ChatListItem("2", "Good", "en", "", "cn", Role.B, 2L)));
        ShadowLooper.idleMainLooper();
        // Both rows are Role.B, so the view type of position 0 fits position 1 and the same holder
        // can be bound to each.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        TextView msg = holder.itemView.findViewById(R.id.tv_msg);

        adapter.bindViewHolder(holder, 0);
        // Row 0 shows the ysai_other_side label, a colon and a space, then the translation.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ysai_other_side) + ": 你好",
                msg.getText().toString());
        adapter.bindViewHolder(holder, 1);
        // Row 1 has an empty translation, so the text must be empty rather than the text left over
        // from row 0.
        assertEquals("", msg.getText().toString());
    }
}
