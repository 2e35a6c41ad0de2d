/*
 * Wraps the headphone-control popup layout so callers reach its child views through typed fields
 * instead of repeated lookups. Both inflate methods build the view tree and hand it to bind. bind
 * finds each required id and throws if one is missing, so a returned binding never holds a null
 * view.
 */
package com.selviro.yisheng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.yisheng.R;
import com.selviro.yisheng.weight.PickView;

/**
 * 耳机控制
 */
public final class PopHeadphoneControlBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PickView pvPickView;

  @NonNull
  public final RelativeLayout rlBg;

  @NonNull
  public final TextView tvDetermine;

  private PopHeadphoneControlBinding(@NonNull RelativeLayout rootView,
      @NonNull PickView pvPickView, @NonNull RelativeLayout rlBg, @NonNull TextView tvDetermine) {
    this.rootView = rootView;
    this.pvPickView = pvPickView;
    this.rlBg = rlBg;
    this.tvDetermine = tvDetermine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopHeadphoneControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopHeadphoneControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params for the root here. Adding the root to
    // the parent is done separately below.
    View root = inflater.inflate(R.layout.pop_headphone_control, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopHeadphoneControlBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pv_pick_view;
      PickView pvPickView = ViewBindings.findChildViewById(rootView, id);
      if (pvPickView == null) {
        break missingId;
      }

      // The background view is the root itself, so rlBg and getRoot() return the same object.
      RelativeLayout rlBg = (RelativeLayout) rootView;

      id = R.id.tv_determine;
      TextView tvDetermine = ViewBindings.findChildViewById(rootView, id);
      if (tvDetermine == null) {
        break missingId;
      }

      return new PopHeadphoneControlBinding((RelativeLayout) rootView, pvPickView, rlBg,
          tvDetermine);
    }
    // id still holds the id that failed, so the message names that view. For example, a layout
    // lacking tv_determine reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
