/*
 * Inflates or wraps the activity_find_headset layout and keeps typed references to its eight named
 * child views alongside the LinearLayout root. inflate produces the view tree and hands it to
 * bind. bind does one lookup per id and builds the object only if all eight succeed; otherwise it
 * throws before any instance exists, so a caller never gets a half-filled binding.
 */
package com.selviro.yisheng.databinding;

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
import com.baidu.mapapi.map.MapView;
import com.selviro.yisheng.R;

/**
 * Binds R.layout.activity_find_headset.
 */
public final class ActivityFindHeadsetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final LinearLayout llDeviceLocation;

  /**
   * Declared with the map library's MapView type; bind assigns whatever view carries id mapView to
   * this type, so a view of a different class under that id throws ClassCastException inside bind.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTime;

  private ActivityFindHeadsetBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull ImageView ivPlay, @NonNull LinearLayout llDeviceLocation, @NonNull MapView mapView, @NonNull TextView tvDistance, @NonNull TextView tvLocation, @NonNull TextView tvName, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivPlay = ivPlay;
    this.llDeviceLocation = llDeviceLocation;
    this.mapView = mapView;
    this.tvDistance = tvDistance;
    this.tvLocation = tvLocation;
    this.tvName = tvName;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the exact object given to bind, not a new lookup.
    return rootView;
  }

  @NonNull
  public static ActivityFindHeadsetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFindHeadsetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_find_headset, parent, false);
    // A true flag requires a non-null parent; a null parent throws NullPointerException at the
    // addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFindHeadsetBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order written and stop at the first null, so if both tv_distance and
    // tv_time are absent, only tv_distance is reported.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.ll_device_location;
      LinearLayout llDeviceLocation = ViewBindings.findChildViewById(rootView, id);
      if (llDeviceLocation == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.tv_distance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tv_location;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new ActivityFindHeadsetBinding((LinearLayout) rootView, ivBack, ivPlay, llDeviceLocation, mapView, tvDistance, tvLocation, tvName, tvTime);
    }
    // The name comes from the id value itself, so the message reads like "...:id/tv_time" rather
    // than showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
