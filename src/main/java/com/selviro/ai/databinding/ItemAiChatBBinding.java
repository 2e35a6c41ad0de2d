/*
 * Wraps one inflated item_ai_chat_b row. inflate builds and optionally attaches it, then bind
 * finds the play, playing and role ImageViews and the tv_src TextView by id. The binding is built
 * only when all four exist. A missing child ends with a NullPointerException naming it; a root
 * that is not a LinearLayout ends with a ClassCastException.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * Holds the views of the item_ai_chat_b layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class ItemAiChatBBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivPlaying;

  @NonNull
  public final ImageView ivRole;

  @NonNull
  public final TextView tvSrc;

  private ItemAiChatBBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivPlay, @NonNull ImageView ivPlaying, @NonNull ImageView ivRole, @NonNull TextView tvSrc) {
    this.rootView = rootView;
    this.ivPlay = ivPlay;
    this.ivPlaying = ivPlaying;
    this.ivRole = ivRole;
    this.tvSrc = tvSrc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiChatBBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so no LayoutParams come from the XML root attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiChatBBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so bind gets the row root. Attaching is a separate addView that
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_ai_chat_b, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiChatBBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      // Lookups go iv_play, iv_playing, iv_role, tv_src. If iv_playing and tv_src are both
      // missing, the message names iv_playing because the block is left at the first null.
      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.iv_playing;
      ImageView ivPlaying = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaying == null) {
        break missingId;
      }

      id = R.id.iv_role;
      ImageView ivRole = ViewBindings.findChildViewById(rootView, id);
      if (ivRole == null) {
        break missingId;
      }

      id = R.id.tv_src;
      TextView tvSrc = ViewBindings.findChildViewById(rootView, id);
      if (tvSrc == null) {
        break missingId;
      }

      return new ItemAiChatBBinding((LinearLayout) rootView, ivPlay, ivPlaying, ivRole, tvSrc);
    }
    // id is the value set just before the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
