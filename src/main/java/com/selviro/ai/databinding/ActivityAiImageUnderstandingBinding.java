/*
 * Gives typed access to the views of the activity_ai_image_understanding layout. Both inflate
 * overloads build the view tree and hand the root to bind. bind looks up thirteen child views by
 * id in a fixed order and, only when every lookup succeeds, passes them with the root cast to
 * LinearLayout to the private constructor. Callers use the final fields and attach getRoot as
 * needed.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
 * Holds the views of the activity_ai_image_understanding layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class ActivityAiImageUnderstandingBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView, as is btnTakePhoto; bind throws ClassCastException if the view under
   * btn_album is not a TextView or a subclass of it.
   */
  @NonNull
  public final TextView btnAlbum;

  @NonNull
  public final TextView btnTakePhoto;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivListen;

  @NonNull
  public final ImageView ivMoreOpt;

  @NonNull
  public final ImageView ivSend;

  /**
   * Typed only as View, so callers cast it themselves to use anything more specific.
   */
  @NonNull
  public final View lavListen;

  @NonNull
  public final LinearLayout llListen;

  @NonNull
  public final LinearLayout llMoreOpt;

  /**
   * A plain RecyclerView, so any RecyclerView subclass under rv_conv also binds.
   */
  @NonNull
  public final RecyclerView rvConv;

  @NonNull
  public final TextView tvTime;

  /**
   * Stores its arguments unchecked; bind has confirmed all thirteen before calling it.
   */
  private ActivityAiImageUnderstandingBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAlbum, @NonNull TextView btnTakePhoto, @NonNull EditText etInput, @NonNull ImageView ivBack, @NonNull ImageView ivClear, @NonNull ImageView ivListen, @NonNull ImageView ivMoreOpt, @NonNull ImageView ivSend, @NonNull View lavListen, @NonNull LinearLayout llListen, @NonNull LinearLayout llMoreOpt, @NonNull RecyclerView rvConv, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.btnAlbum = btnAlbum;
    this.btnTakePhoto = btnTakePhoto;
    this.etInput = etInput;
    this.ivBack = ivBack;
    this.ivClear = ivClear;
    this.ivListen = ivListen;
    this.ivMoreOpt = ivMoreOpt;
    this.ivSend = ivSend;
    this.lavListen = lavListen;
    this.llListen = llListen;
    this.llMoreOpt = llMoreOpt;
    this.rvConv = rvConv;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiImageUnderstandingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root receives no layout params until a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiImageUnderstandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout params. The addView
    // below attaches the root, and it throws NullPointerException if attachToParent is true but
    // parent is null.
    View root = inflater.inflate(R.layout.activity_ai_image_understanding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiImageUnderstandingBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_album;
      // findChildViewById looks only below rootView, so an id set on the root view itself is not
      // found.
      TextView btnAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnAlbum == null) {
        break missingId;
      }

      // Each lookup overwrites id first, so after a break id names the view that failed; a layout
      // lacking both btn_take_photo and tv_time reports btn_take_photo.
      id = R.id.btn_take_photo;
      TextView btnTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnTakePhoto == null) {
        break missingId;
      }

      id = R.id.et_input;
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.iv_listen;
      ImageView ivListen = ViewBindings.findChildViewById(rootView, id);
      if (ivListen == null) {
        break missingId;
      }

      id = R.id.iv_more_opt;
      ImageView ivMoreOpt = ViewBindings.findChildViewById(rootView, id);
      if (ivMoreOpt == null) {
        break missingId;
      }

      id = R.id.iv_send;
      ImageView ivSend = ViewBindings.findChildViewById(rootView, id);
      if (ivSend == null) {
        break missingId;
      }

      id = R.id.lav_listen;
      View lavListen = ViewBindings.findChildViewById(rootView, id);
      if (lavListen == null) {
        break missingId;
      }

      id = R.id.ll_listen;
      LinearLayout llListen = ViewBindings.findChildViewById(rootView, id);
      if (llListen == null) {
        break missingId;
      }

      id = R.id.ll_more_opt;
      LinearLayout llMoreOpt = ViewBindings.findChildViewById(rootView, id);
      if (llMoreOpt == null) {
        break missingId;
      }

      id = R.id.rv_conv;
      RecyclerView rvConv = ViewBindings.findChildViewById(rootView, id);
      if (rvConv == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException instead of
      // the missing-view error.
      return new ActivityAiImageUnderstandingBinding((LinearLayout) rootView, btnAlbum, btnTakePhoto, etInput, ivBack, ivClear, ivListen, ivMoreOpt, ivSend, lavListen, llListen, llMoreOpt, rvConv, tvTime);
    }
    // getResourceName turns the int id into package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
