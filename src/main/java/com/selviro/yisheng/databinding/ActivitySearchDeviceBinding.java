/*
 * Keeps typed handles on the back image, the PAGView pagAnim and the RecyclerView rvDeviceList of
 * activity_search_device, plus its LinearLayout root. inflate creates the tree and calls bind,
 * which locates the three ids in order. bind yields an instance only when all three are present
 * and otherwise throws for the first missing id.
 */
package com.selviro.yisheng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.selviro.yisheng.R;
import org.libpag.PAGView;

/**
 * Binds R.layout.activity_search_device.
 */
public final class ActivitySearchDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  /**
   * PAGView comes from the libpag library; the view found under pag_anim is assigned to this type
   * without a type check in bind, so a view of another class there fails with ClassCastException.
   */
  @NonNull
  public final PAGView pagAnim;

  @NonNull
  public final RecyclerView rvDeviceList;

  private ActivitySearchDeviceBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull PAGView pagAnim, @NonNull RecyclerView rvDeviceList) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.pagAnim = pagAnim;
    this.rvDeviceList = rvDeviceList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_search_device, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchDeviceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.pag_anim;
      PAGView pagAnim = ViewBindings.findChildViewById(rootView, id);
      if (pagAnim == null) {
        break missingId;
      }

      id = R.id.rv_device_list;
      RecyclerView rvDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (rvDeviceList == null) {
        break missingId;
      }

      // Runs only after all three lookups have succeeded; the cast needs a LinearLayout root.
      return new ActivitySearchDeviceBinding((LinearLayout) rootView, ivBack, pagAnim, rvDeviceList);
    }
    // Example: with rv_device_list absent, the first two lookups pass and the message names
    // rv_device_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
