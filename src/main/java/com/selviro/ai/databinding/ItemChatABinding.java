/*
 * Wraps one inflated item_chat_a row. inflate builds it from the layout, optionally attaches it,
 * and calls bind. bind finds the role ImageView, the tv_src and tv_trans TextViews, and the play
 * and playing ImageViews by id. Binding succeeds only when all five exist; the first absent one
 * ends it with a NullPointerException naming that id.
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
 * Holds the views of the item_chat_a layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class ItemChatABinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivRole;

  @NonNull
  public final TextView tvSrc;

  @NonNull
  public final TextView tvTrans;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivPlaying;

  /**
   * Only bind calls this, passing the views in the same order as its lookups.
   */
  private ItemChatABinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivRole,
      @NonNull TextView tvSrc,
      @NonNull TextView tvTrans,
      @NonNull ImageView ivPlay,
      @NonNull ImageView ivPlaying) {
    this.rootView = rootView;
    this.ivRole = ivRole;
    this.tvSrc = tvSrc;
    this.tvTrans = tvTrans;
    this.ivPlay = ivPlay;
    this.ivPlaying = ivPlaying;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatABinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row root's layout_* attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatABinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps bind's input the row root rather than the parent; parent only supplies
    // LayoutParams.
    View root = inflater.inflate(R.layout.item_chat_a, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which then needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatABinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      // Lookup order is iv_role, tv_src, tv_trans, iv_play, iv_playing, so with tv_trans and
      // iv_play both missing the error names tv_trans.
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

      id = R.id.tv_trans;
      TextView tvTrans = ViewBindings.findChildViewById(rootView, id);
      if (tvTrans == null) {
        break missingId;
      }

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

      // The LinearLayout cast comes after all five lookups; a wrong root type gives
      // ClassCastException.
      return new ItemChatABinding((LinearLayout) rootView, ivRole, tvSrc, tvTrans, ivPlay, ivPlaying);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
