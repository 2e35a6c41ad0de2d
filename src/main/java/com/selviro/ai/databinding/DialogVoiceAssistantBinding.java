/*
 * Wraps one inflated dialog_voice_assistant tree. inflate builds it from the layout, optionally
 * adds it to a parent, and hands the root to bind. bind finds the close and assistant ImageViews,
 * the RecyclerView and the tip TextView by id. Any absent child stops binding with a
 * NullPointerException naming that id, so a layout edit that drops or renames one fails at bind
 * time rather than later at a field access.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * Holds the views of the dialog_voice_assistant layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class DialogVoiceAssistantBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivVoiceAssistant;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvVoiceAssistantTip;

  /**
   * Only bind calls this, after every lookup has succeeded.
   */
  private DialogVoiceAssistantBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose, @NonNull ImageView ivVoiceAssistant, @NonNull RecyclerView rvList, @NonNull TextView tvVoiceAssistantTip) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivVoiceAssistant = ivVoiceAssistant;
    this.rvList = rvList;
    this.tvVoiceAssistantTip = tvVoiceAssistantTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVoiceAssistantBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach; the root's layout_* attributes then have no
    // parent to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVoiceAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout root rather than the parent. Attaching, if
    // asked, is done by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_voice_assistant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVoiceAssistantBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // Each step overwrites id before its lookup. After a break, id names the first missing view
      // in this order: iv_close, iv_voice_assistant, rv_list, tv_voice_assistant_tip.
      id = R.id.iv_voice_assistant;
      ImageView ivVoiceAssistant = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceAssistant == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tv_voice_assistant_tip;
      TextView tvVoiceAssistantTip = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceAssistantTip == null) {
        break missingId;
      }

      return new DialogVoiceAssistantBinding((LinearLayout) rootView, ivClose, ivVoiceAssistant, rvList, tvVoiceAssistantTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
