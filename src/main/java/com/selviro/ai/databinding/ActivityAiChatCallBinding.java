/*
 * Gives typed access to the views of the activity_ai_chat_call layout. The inflate overloads build
 * the view tree and pass its root to bind. bind looks up six child views by id and, only once all
 * are found, passes them with the root cast to LinearLayout to the private constructor.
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
 * Holds the views of the activity_ai_chat_call layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class ActivityAiChatCallBinding implements ViewBinding {
  /**
   * Returned by getRoot, typed as LinearLayout, the class that bind casts the root to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivUnmuteOrMute;

  /**
   * A plain RecyclerView here; bind throws ClassCastException if the view under rv_conv is not
   * one.
   */
  @NonNull
  public final RecyclerView rvConv;

  @NonNull
  public final TextView tvCallTip;

  @NonNull
  public final TextView tvStatus;

  /**
   * No checks here; bind has already confirmed all six views before calling it.
   */
  private ActivityAiChatCallBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull ImageView ivClose, @NonNull ImageView ivUnmuteOrMute, @NonNull RecyclerView rvConv, @NonNull TextView tvCallTip, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivClose = ivClose;
    this.ivUnmuteOrMute = ivUnmuteOrMute;
    this.rvConv = rvConv;
    this.tvCallTip = tvCallTip;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiChatCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root has no layout params until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiChatCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params to inflation; addView then attaches when asked and
    // throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.activity_ai_chat_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiChatCallBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      // Searched in the order below, so when several ids are missing the error names the first;
      // e.g. iv_back is reported before tv_status.
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_unmute_or_mute;
      ImageView ivUnmuteOrMute = ViewBindings.findChildViewById(rootView, id);
      if (ivUnmuteOrMute == null) {
        break missingId;
      }

      id = R.id.rv_conv;
      RecyclerView rvConv = ViewBindings.findChildViewById(rootView, id);
      if (rvConv == null) {
        break missingId;
      }

      id = R.id.tv_call_tip;
      TextView tvCallTip = ViewBindings.findChildViewById(rootView, id);
      if (tvCallTip == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails at this cast with ClassCastException rather than
      // the missing-view message.
      return new ActivityAiChatCallBinding((LinearLayout) rootView, ivBack, ivClose, ivUnmuteOrMute, rvConv, tvCallTip, tvStatus);
    }
    // Reached only through a break, with id still naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
