/*
 * Binds the ai_item_record_part layout: a LinearLayout root with two TextViews and one ImageView,
 * reached through typed fields. inflate creates the tree and calls bind. bind resolves tv_time,
 * tv_text and iv_mark in that order and throws a NullPointerException naming the first id not
 * found.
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
 * Holds the views of the ai_item_record_part layout (one transcribed segment).
 */
public final class AiItemRecordPartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvText;

  /**
   * Bound like the text views. This class sets no image or visibility on it, so it shows what the
   * XML declares until a caller changes it.
   */
  @NonNull
  public final ImageView ivMark;

  private AiItemRecordPartBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTime, @NonNull TextView tvText, @NonNull ImageView ivMark) {
    this.rootView = rootView;
    this.tvTime = tvTime;
    this.tvText = tvText;
    this.ivMark = ivMark;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiItemRecordPartBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiItemRecordPartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ai_item_record_part, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiItemRecordPartBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.iv_mark;
      // Checked last, so a missing iv_mark is reported only when both text views were found.
      ImageView ivMark = ViewBindings.findChildViewById(rootView, id);
      if (ivMark == null) {
        break missingId;
      }

      // The cast to LinearLayout comes after the lookups; a root of another type throws
      // ClassCastException here.
      return new AiItemRecordPartBinding((LinearLayout) rootView, tvTime, tvText, ivMark);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
