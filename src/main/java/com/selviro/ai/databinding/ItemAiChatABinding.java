/*
 * Wraps one inflated item_ai_chat_a row whose only bound child is the TextView tv_src; inflate
 * builds the row and bind finds tv_src by id or throws naming it.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * Holds the views of the item_ai_chat_a layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class ItemAiChatABinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSrc;

  private ItemAiChatABinding(@NonNull LinearLayout rootView, @NonNull TextView tvSrc) {
    this.rootView = rootView;
    this.tvSrc = tvSrc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiChatABinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the row root's layout_* attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiChatABinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated row, not the parent, as the value passed to bind. If attachToParent
    // is true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_ai_chat_a, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiChatABinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.tv_src;
      TextView tvSrc = ViewBindings.findChildViewById(rootView, id);
      if (tvSrc == null) {
        break missingId;
      }

      // The LinearLayout cast is checked only here, after tv_src is found.
      return new ItemAiChatABinding((LinearLayout) rootView, tvSrc);
    }
    // Resolves the failed id, here always tv_src, to its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
