/*
 * Lists authorized devices, showing each one's name, MAC, a colored activated or expired status
 * and its validity. Both diff callbacks return false, so each submitted list is treated as all
 * rows removed and inserted and every row rebinds. Tapping a row passes its item to the listener,
 * if one is set.
 */
package com.selviro.ai.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ai.R;
import com.selviro.ai.data.AuthDeviceInfoListItem;
import com.selviro.ai.databinding.AiItemDeviceAuthInfoBinding;
import com.selviro.ai.util.SpanColorUtil;

public class AuthDeviceListAdapter extends ListAdapter<AuthDeviceInfoListItem, RecyclerView.ViewHolder> {

    public AuthDeviceListAdapter() {
        super(new DiffUtil.ItemCallback<AuthDeviceInfoListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AuthDeviceInfoListItem oldItem, @NonNull AuthDeviceInfoListItem newItem) {
                // No two items ever match, so the diff replaces every row instead of moving or
                // updating them in place.
                return false;
            }

            @Override
            public boolean areContentsTheSame(@NonNull AuthDeviceInfoListItem oldItem, @NonNull AuthDeviceInfoListItem newItem) {
                return false;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AiItemDeviceAuthInfoBinding binding = AiItemDeviceAuthInfoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        AuthDeviceInfoListItem item = getItem(position);

        AiItemDeviceAuthInfoBinding binding = itemViewHolder.binding;
        Context context = binding.getRoot().getContext();
        binding.tvDeviceName.setText(item.getName());

        // The MAC is inserted into a format string resource.
        binding.tvDeviceMac.setText(String.format(context.getString(R.string.ysai_mac_format), item.getMac()));

        // isActivation picks the status word, the word is inserted into the activation format, and
        // that same word plus the matching color are passed to SpanColorUtil.colorizeKeyword to
        // tint it inside the sentence.
        SpannableStringBuilder spannableStringBuilder = SpanColorUtil.colorizeKeyword(String.format(context.getString(R.string.ysai_activation_format), context.getString(item.isActivation() ? R.string.ysai_activated : R.string.ysai_expired)),
                context.getString(item.isActivation() ? R.string.ysai_activated : R.string.ysai_expired),
                context.getColor(item.isActivation() ? R.color.ai_color_activated : R.color.ai_color_expired)
        );

        binding.tvActivationStatus.setText(spannableStringBuilder);

        // Permanent devices show the permanent label in the validity format; others show
        // getValidity as returned.
        binding.tvValidity.setText(String.format(context.getString(R.string.ysai_validity_format), (item.isPermanent() ? context.getString(R.string.ysai_permanent) : item.getValidity())));

        // A new lambda is set per bind so a recycled holder reports its current item; a null
        // listener makes the tap a no-op.
        itemViewHolder.setOnClickListener(v -> {
            if (onItemClickListener == null) {
                return;
            }
            onItemClickListener.onClick(item);
        });

    }


    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        AiItemDeviceAuthInfoBinding binding;

        public ItemViewHolder(AiItemDeviceAuthInfoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setOnClickListener(View.OnClickListener l) {
            binding.getRoot().setOnClickListener(l);
        }
    }

    public interface OnItemClickListener {
        void onClick(AuthDeviceInfoListItem item);
    }

    /**
     * Read at click time, so it may be set after binding.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


}
