/*
 * Wraps the device list layout. bind looks up the settings icon, the no-device panel, the device
 * RecyclerView and the add-device text in that order, and returns a binding with all four or
 * throws naming the first one that is absent. inflate builds the tree from the layout and passes
 * its root to bind.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.selviro.yisheng.R;

/**
 * Binds R.layout.activity_device_list.
 */
public final class ActivityDeviceListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final LinearLayout noDeviceLl;

  @NonNull
  public final RecyclerView rvDeviceList;

  @NonNull
  public final TextView tvAddDevice;

  private ActivityDeviceListBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivSetting, @NonNull LinearLayout noDeviceLl, @NonNull RecyclerView rvDeviceList, @NonNull TextView tvAddDevice) {
    this.rootView = rootView;
    this.ivSetting = ivSetting;
    this.noDeviceLl = noDeviceLl;
    this.rvDeviceList = rvDeviceList;
    this.tvAddDevice = tvAddDevice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the root afterwards, so the binding's root is
    // the inflated LinearLayout even when it is attached.
    View root = inflater.inflate(R.layout.activity_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so on a break id names the view that failed. If
    // no_device_ll is absent, for example, the message names no_device_ll, and rv_device_list and
    // tv_add_device are never looked up.
    missingId: {
      id = R.id.iv_setting;
      ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.no_device_ll;
      LinearLayout noDeviceLl = ViewBindings.findChildViewById(rootView, id);
      if (noDeviceLl == null) {
        break missingId;
      }

      id = R.id.rv_device_list;
      RecyclerView rvDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (rvDeviceList == null) {
        break missingId;
      }

      id = R.id.tv_add_device;
      TextView tvAddDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvAddDevice == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, so a layout with another root type fails here.
      return new ActivityDeviceListBinding((LinearLayout) rootView, ivSetting, noDeviceLl, rvDeviceList, tvAddDevice);
    }
    // Turns the id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
