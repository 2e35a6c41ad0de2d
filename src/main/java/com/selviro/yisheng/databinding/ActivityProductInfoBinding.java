/*
 * Gives typed access to the five child views of the activity_product_info layout. These are a
 * Banner from the com.youth.banner library, a BannerIndicator from this app's weight package, an
 * ImageView and two TextViews. inflate builds the tree from R.layout.activity_product_info and
 * passes the root to bind. bind constructs the binding only if every child is found; otherwise it
 * throws with the first missing ID.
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

import com.youth.banner.Banner;
import com.selviro.yisheng.R;
import com.selviro.yisheng.weight.BannerIndicator;

public final class ActivityProductInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Banner bannerAdvertising;

  @NonNull
  public final BannerIndicator indicatorLine;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvName;

  private ActivityProductInfoBinding(@NonNull LinearLayout rootView,
      @NonNull Banner bannerAdvertising, @NonNull BannerIndicator indicatorLine,
      @NonNull ImageView ivBack, @NonNull TextView tvInfo, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.bannerAdvertising = bannerAdvertising;
    this.indicatorLine = indicatorLine;
    this.ivBack = ivBack;
    this.tvInfo = tvInfo;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProductInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProductInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout parameters here, and addView attaches the root when
    // attachToParent is true, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_product_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProductInfoBinding bind(@NonNull View rootView) {
    // Every required child view must be present; otherwise the first missing ID is reported.
    int id;
    // Checks run in alphabetical ID order. With iv_back missing, bannerAdvertising and
    // indicatorLine are found first, and the break leaves id at R.id.iv_back for the message.
    missingId: {
      id = R.id.banner_advertising;
      Banner bannerAdvertising = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdvertising == null) {
        break missingId;
      }

      id = R.id.indicator_line;
      // The assignment casts to BannerIndicator, so a view of another class under this ID throws
      // ClassCastException.
      BannerIndicator indicatorLine = ViewBindings.findChildViewById(rootView, id);
      if (indicatorLine == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Requires the layout's root to be a LinearLayout, or the cast throws ClassCastException.
      return new ActivityProductInfoBinding((LinearLayout) rootView, bannerAdvertising,
          indicatorLine, ivBack, tvInfo, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
