/*
 * Binds the activity_log_file layout to six final references under a LinearLayout root: an
 * ImageView, two TextViews, a RecyclerView, a ScrollView and the TextView under id tv_text.
 * inflate builds the tree unattached, adds it to a parent only when asked and calls bind. bind
 * finds each child in turn, throwing at the first missing one, and only then builds the object.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * Holds the views of the activity_log_file layout (the log file viewer).
 */
public final class ActivityLogFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvNoRecord;

  @NonNull
  public final RecyclerView rvList;

  /**
   * bind casts the view at sv_content to ScrollView, so another class there throws
   * ClassCastException.
   */
  @NonNull
  public final ScrollView svContent;

  @NonNull
  public final TextView tvText;

  /**
   * Private; only bind creates instances.
   */
  private ActivityLogFileBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull TextView tvNoRecord, @NonNull RecyclerView rvList, @NonNull ScrollView svContent, @NonNull TextView tvText) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.tvNoRecord = tvNoRecord;
    this.rvList = rvList;
    this.svContent = svContent;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLogFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLogFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the root, not parent, is returned; attachToParent true with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_log_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run in the order below, so the earliest missing id in that order is reported; rootView
   * must be a LinearLayout.
   */
  @NonNull
  public static ActivityLogFileBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_no_record;
      TextView tvNoRecord = ViewBindings.findChildViewById(rootView, id);
      if (tvNoRecord == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.sv_content;
      ScrollView svContent = ViewBindings.findChildViewById(rootView, id);
      if (svContent == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // All six found; the LinearLayout cast of rootView can still throw here.
      return new ActivityLogFileBinding((LinearLayout) rootView, ivBack, tvTitle, tvNoRecord, rvList, svContent, tvText);
    }
    // Converts the failed id to package:type/entry form, e.g. id/sv_content after the package
    // prefix.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the fixed prefix plus that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
