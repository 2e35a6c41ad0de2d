/*
 * Shows the languages held in its own list through an anonymous RecyclerView adapter. Each row's
 * label comes from LanguageHelper for the item's language code. A tick shows only when the item
 * reports isSelect. The adapter reads languageList directly and is never notified of changes, so
 * the list is meant to be set before the view is created. A tap closes the sheet and then hands
 * the tapped item to the listener, if one is set.
 */
package com.selviro.ai.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.selviro.ai.R;
import com.selviro.ai.language.LanguageHelper;
import com.selviro.ai.language.LanguageListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing languages by name, the selected one ticked; a tap reports the language and
 * closes the sheet.
 */
public class LanguageSelectorBottomSheet extends BottomSheetDialogFragment {

    public interface OnLanguageSelectListener {
        void onLanguageSelect(LanguageListItem item);
    }

    /**
     * The sheet keeps its own copy, so later changes to the caller's list do not reach the
     * adapter.
     */
    private final List<LanguageListItem> languageList = new ArrayList<>();
    private OnLanguageSelectListener onLanguageSelectListener;

    public static LanguageSelectorBottomSheet newInstance() {
        return new LanguageSelectorBottomSheet();
    }

    /**
     * Replaces the contents, not the reference. An empty list gives an empty sheet, and a null
     * list throws in addAll.
     */
    public void setLanguageList(List<LanguageListItem> list) {
        languageList.clear();
        languageList.addAll(list);
    }

    public void setOnLanguageSelectListener(OnLanguageSelectListener listener) {
        this.onLanguageSelectListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ai_bottom_sheet_language_selector, container, false);
        RecyclerView rv = root.findViewById(R.id.rv_language_list);
        rv.setLayoutManager(new LinearLayoutManager(requireContext()));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
                // The subclass body is empty because RecyclerView.ViewHolder is abstract. Row
                // views are looked up by id at bind time instead of being kept in the holder.
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                LanguageListItem item = languageList.get(position);
                TextView tvLanguage = holder.itemView.findViewById(R.id.tv_language);
                tvLanguage.setText(LanguageHelper.getLanguageStr(holder.itemView.getContext(), item.getLang()));
                // INVISIBLE rather than GONE keeps the tick's space in every row, so the labels
                // stay aligned.
                holder.itemView.findViewById(R.id.iv_selected).setVisibility(item.isSelect() ? View.VISIBLE : View.INVISIBLE);
                holder.itemView.setOnClickListener(v -> {
                    // dismiss runs before the callback, so the sheet is already closing when the
                    // listener acts on the chosen language.
                    dismiss();
                    if (onLanguageSelectListener != null) {
                        onLanguageSelectListener.onLanguageSelect(item);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return languageList.size();
            }
        });
        return root;
    }
}
