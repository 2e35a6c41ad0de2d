/*
 * Gives typed access to the views of the activity_main layout. Either inflate overload builds the
 * tree from R.layout.activity_main and passes its root to bind. bind looks up thirteen children by
 * ID and hands them, with the root, to the private constructor, or throws when one is absent.
 * Every field is final and set once, so a binding never changes after it is returned.
 */
package com.selviro.yisheng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.yisheng.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flFragment;

  @NonNull
  public final ImageView ivAi;

  @NonNull
  public final ImageView ivFind;

  @NonNull
  public final ImageView ivHeadset;

  @NonNull
  public final ImageView ivMine;

  @NonNull
  public final LinearLayout llAi;

  @NonNull
  public final LinearLayout llFind;

  @NonNull
  public final LinearLayout llHeadset;

  @NonNull
  public final LinearLayout llMine;

  @NonNull
  public final TextView tvAi;

  @NonNull
  public final TextView tvFind;

  @NonNull
  public final TextView tvHeadset;

  @NonNull
  public final TextView tvMine;

  /**
   * Private, so instances come only from bind, which has confirmed all thirteen views are non-null
   * before calling it.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flFragment,
      @NonNull ImageView ivAi, @NonNull ImageView ivFind, @NonNull ImageView ivHeadset,
      @NonNull ImageView ivMine, @NonNull LinearLayout llAi, @NonNull LinearLayout llFind,
      @NonNull LinearLayout llHeadset, @NonNull LinearLayout llMine, @NonNull TextView tvAi,
      @NonNull TextView tvFind, @NonNull TextView tvHeadset, @NonNull TextView tvMine) {
    this.rootView = rootView;
    this.flFragment = flFragment;
    this.ivAi = ivAi;
    this.ivFind = ivFind;
    this.ivHeadset = ivHeadset;
    this.ivMine = ivMine;
    this.llAi = llAi;
    this.llFind = llFind;
    this.llHeadset = llHeadset;
    this.llMine = llMine;
    this.tvAi = tvAi;
    this.tvFind = tvFind;
    this.tvHeadset = tvHeadset;
    this.tvMine = tvMine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is neither attached nor given layout parameters from a
    // container; placing getRoot() on screen is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent, when present, only supplies the root's
    // layout parameters, and the separate addView does the attaching. With attachToParent true,
    // parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Every required child view must be present; otherwise the first missing ID is reported.
    int id;
    // Each failed lookup breaks out of this labeled block straight to the throw, with id still
    // holding the ID that failed; falling through to the return means all thirteen were found.
    // Lookups run in alphabetical ID order, so if both iv_ai and tv_mine are absent, only iv_ai is
    // reported.
    missingId: {
      id = R.id.fl_fragment;
      // The generic result is cast to FrameLayout on assignment, so a view with this ID but
      // another class throws ClassCastException here instead of reaching the missing-ID message.
      FrameLayout flFragment = ViewBindings.findChildViewById(rootView, id);
      if (flFragment == null) {
        break missingId;
      }

      id = R.id.iv_ai;
      ImageView ivAi = ViewBindings.findChildViewById(rootView, id);
      if (ivAi == null) {
        break missingId;
      }

      id = R.id.iv_find;
      ImageView ivFind = ViewBindings.findChildViewById(rootView, id);
      if (ivFind == null) {
        break missingId;
      }

      id = R.id.iv_headset;
      ImageView ivHeadset = ViewBindings.findChildViewById(rootView, id);
      if (ivHeadset == null) {
        break missingId;
      }

      id = R.id.iv_mine;
      ImageView ivMine = ViewBindings.findChildViewById(rootView, id);
      if (ivMine == null) {
        break missingId;
      }

      id = R.id.ll_ai;
      LinearLayout llAi = ViewBindings.findChildViewById(rootView, id);
      if (llAi == null) {
        break missingId;
      }

      id = R.id.ll_find;
      LinearLayout llFind = ViewBindings.findChildViewById(rootView, id);
      if (llFind == null) {
        break missingId;
      }

      id = R.id.ll_headset;
      LinearLayout llHeadset = ViewBindings.findChildViewById(rootView, id);
      if (llHeadset == null) {
        break missingId;
      }

      id = R.id.ll_mine;
      LinearLayout llMine = ViewBindings.findChildViewById(rootView, id);
      if (llMine == null) {
        break missingId;
      }

      id = R.id.tv_ai;
      TextView tvAi = ViewBindings.findChildViewById(rootView, id);
      if (tvAi == null) {
        break missingId;
      }

      id = R.id.tv_find;
      TextView tvFind = ViewBindings.findChildViewById(rootView, id);
      if (tvFind == null) {
        break missingId;
      }

      id = R.id.tv_headset;
      TextView tvHeadset = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadset == null) {
        break missingId;
      }

      id = R.id.tv_mine;
      TextView tvMine = ViewBindings.findChildViewById(rootView, id);
      if (tvMine == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; any other root fails
      // here with ClassCastException.
      return new ActivityMainBinding((LinearLayout) rootView, flFragment, ivAi, ivFind, ivHeadset,
          ivMine, llAi, llFind, llHeadset, llMine, tvAi, tvFind, tvHeadset, tvMine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
