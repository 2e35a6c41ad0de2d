/*
 * Maps the activity_reset layout onto an object holding its LinearLayout root, back image and two
 * LinearLayout rows, llClearRecord and llRestoreDefaultSettings. bind is the only builder. It
 * looks up the three ids one by one and either returns the filled instance or throws for the first
 * that is absent.
 */
package com.selviro.yisheng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.selviro.yisheng.R;

/**
 * Binds R.layout.activity_reset.
 */
public final class ActivityResetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llClearRecord;

  @NonNull
  public final LinearLayout llRestoreDefaultSettings;

  private ActivityResetBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull LinearLayout llClearRecord, @NonNull LinearLayout llRestoreDefaultSettings) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.llClearRecord = llClearRecord;
    this.llRestoreDefaultSettings = llRestoreDefaultSettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without being attached to; attaching happens next only
    // when requested.
    View root = inflater.inflate(R.layout.activity_reset, parent, false);
    if (attachToParent) {
      // A null parent at this point throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResetBinding bind(@NonNull View rootView) {
    int id;
    // Each null result breaks out here with id still set, skipping the constructor entirely.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_clear_record;
      LinearLayout llClearRecord = ViewBindings.findChildViewById(rootView, id);
      if (llClearRecord == null) {
        break missingId;
      }

      id = R.id.ll_restore_default_settings;
      LinearLayout llRestoreDefaultSettings = ViewBindings.findChildViewById(rootView, id);
      if (llRestoreDefaultSettings == null) {
        break missingId;
      }

      // Throws ClassCastException if the root element of activity_reset is not a LinearLayout.
      return new ActivityResetBinding((LinearLayout) rootView, ivBack, llClearRecord, llRestoreDefaultSettings);
    }
    // The message carries the resource name of the missing id, for example ending in
    // ":id/ll_clear_record".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
