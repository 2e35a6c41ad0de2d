/*
 * Lists the regular files in the folder that holds the current log file, with each file's
 * modification time and its size in whole kilobytes. Tapping a file reads at most its last 64 KiB
 * into a text pane, which replaces the list. The back callback first returns from the text pane to
 * the list, and closes the screen only when the list is showing. The back arrow goes through the
 * same dispatcher, so both ways of going back behave alike. The list is built once in initData, so
 * files written later appear only when the screen is opened again.
 */
package com.selviro.ai.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.databinding.ActivityLogFileBinding;
import com.selviro.ai.databinding.ItemLogFileBinding;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.util.DateUtil;
import com.selviro.ai.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Log viewer (a long press on the settings title): lists the files in the log folder that
 * LogUtil hands to the SDKs, newest first; tapping one shows its last part.
 */
public class LogFileActivity extends BaseActivity<ActivityLogFileBinding> {
    /** Only the end of a file is shown, where the latest lines are. */
    private static final int MAX_SHOW_BYTES = 64 * 1024;
    private final List<File> files = new ArrayList<>();

    @Override
    protected ActivityLogFileBinding getViewBinding() {
        return ActivityLogFileBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.rvList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        // The folder is the parent of the log prefix path. A prefix with no parent gives null, and
        // the list stays empty.
        File dir = new File(LogUtil.getCurrentLogFilePrefix()).getParentFile();
        // listFiles returns null when the folder is missing or can't be read, and that case is
        // treated like an empty folder.
        File[] list = dir == null ? null : dir.listFiles(File::isFile);
        if (list != null) {
            // The comparison puts b before a, so it sorts by lastModified descending.
            Arrays.sort(list, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            files.addAll(Arrays.asList(list));
        }
        binding.tvNoRecord.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        binding.rvList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ItemLogFileBinding item = ItemLogFileBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new RecyclerView.ViewHolder(item.getRoot()) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                File file = files.get(position);
                ItemLogFileBinding item = ItemLogFileBinding.bind(holder.itemView);
                item.tvName.setText(file.getName());
                // Integer division rounds down, so a 1,500-byte file shows as 1 KB and any file
                // under 1,024 bytes shows as 0 KB.
                item.tvTip.setText(DateUtil.convertAbsoluteTime(file.lastModified()) + "  " + (file.length() / 1024) + " KB");
                holder.itemView.setOnClickListener(v -> showFile(file));
            }

            @Override
            public int getItemCount() {
                return files.size();
            }
        });
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (binding.svContent.getVisibility() == View.VISIBLE) {
                    binding.svContent.setVisibility(View.GONE);
                    binding.rvList.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
        });
    }

    private void showFile(File file) {
        String text;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // For a 100,000-byte file, start is 100000 - 65536 = 34464, and 65536 bytes are read.
            // A file under the limit gives start 0 and is read whole, so the int cast never
            // exceeds 64 KiB.
            long start = Math.max(0, raf.length() - MAX_SHOW_BYTES);
            byte[] data = new byte[(int) (raf.length() - start)];
            raf.seek(start);
            raf.readFully(data);
            // The cut can fall inside a multi-byte UTF-8 character, which then decodes as a
            // replacement character at the start of the text.
            text = new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // On a read error the pane shows the exception message instead of the content, and a
            // null message shows as "null".
            text = String.valueOf(e.getMessage());
        }
        binding.tvText.setText(text);
        binding.rvList.setVisibility(View.GONE);
        binding.svContent.setVisibility(View.VISIBLE);
    }
}
