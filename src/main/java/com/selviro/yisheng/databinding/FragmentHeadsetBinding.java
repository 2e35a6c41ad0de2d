/*
 * Binds the headset layout: inflate creates the view tree and bind resolves fourteen required
 * children by id, failing fast if any is absent. The children are five ImageViews, three
 * LinearLayouts, two ProgressBars, one RelativeLayout and three TextViews, each exposed as a
 * public final field. Callers inflate once, set getRoot as the content view and then read or
 * update those fields directly; nothing is looked up again later.
 */
package com.selviro.yisheng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.selviro.yisheng.R;

/**
 * Binds R.layout.fragment_headset.
 */
public final class FragmentHeadsetBinding implements ViewBinding {
  /**
   * The inflated tree's root, returned by getRoot; bind casts it to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBg2;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDnoise;

  @NonNull
  public final ImageView ivTransparent;

  @NonNull
  public final LinearLayout llEqMode;

  @NonNull
  public final LinearLayout llHeadphoneControl;

  @NonNull
  public final LinearLayout llMore;

  @NonNull
  public final ProgressBar pbBatteryLeft;

  @NonNull
  public final ProgressBar pbBatteryRight;

  @NonNull
  public final RelativeLayout rlAnc;

  @NonNull
  public final TextView tvLeftBattery;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRightBattery;

  /**
   * Takes the root plus all fourteen children in the order bind finds them; only bind calls it, so
   * every field is non-null.
   */
  private FragmentHeadsetBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull ImageView ivBg2, @NonNull ImageView ivClose, @NonNull ImageView ivDnoise, @NonNull ImageView ivTransparent, @NonNull LinearLayout llEqMode, @NonNull LinearLayout llHeadphoneControl, @NonNull LinearLayout llMore, @NonNull ProgressBar pbBatteryLeft, @NonNull ProgressBar pbBatteryRight, @NonNull RelativeLayout rlAnc, @NonNull TextView tvLeftBattery, @NonNull TextView tvName, @NonNull TextView tvRightBattery) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivBg2 = ivBg2;
    this.ivClose = ivClose;
    this.ivDnoise = ivDnoise;
    this.ivTransparent = ivTransparent;
    this.llEqMode = llEqMode;
    this.llHeadphoneControl = llHeadphoneControl;
    this.llMore = llMore;
    this.pbBatteryLeft = pbBatteryLeft;
    this.pbBatteryRight = pbBatteryRight;
    this.rlAnc = rlAnc;
    this.tvLeftBattery = tvLeftBattery;
    this.tvName = tvName;
    this.tvRightBattery = tvRightBattery;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHeadsetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHeadsetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attachToParent true with a null parent throws at
    // addView below.
    View root = inflater.inflate(R.layout.fragment_headset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHeadsetBinding bind(@NonNull View rootView) {
    int id;
    // If, say, iv_close is absent, ivBack and ivBg2 are found, the third lookup returns null, the
    // break leaves id at iv_close and the exception names it; views after it are never looked up.
    // A view found under an id but of another type fails with ClassCastException at its
    // assignment, since the generic lookup result is cast there.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_bg2;
      ImageView ivBg2 = ViewBindings.findChildViewById(rootView, id);
      if (ivBg2 == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_dnoise;
      ImageView ivDnoise = ViewBindings.findChildViewById(rootView, id);
      if (ivDnoise == null) {
        break missingId;
      }

      id = R.id.iv_transparent;
      ImageView ivTransparent = ViewBindings.findChildViewById(rootView, id);
      if (ivTransparent == null) {
        break missingId;
      }

      id = R.id.ll_eq_mode;
      LinearLayout llEqMode = ViewBindings.findChildViewById(rootView, id);
      if (llEqMode == null) {
        break missingId;
      }

      id = R.id.ll_headphone_control;
      LinearLayout llHeadphoneControl = ViewBindings.findChildViewById(rootView, id);
      if (llHeadphoneControl == null) {
        break missingId;
      }

      id = R.id.ll_more;
      LinearLayout llMore = ViewBindings.findChildViewById(rootView, id);
      if (llMore == null) {
        break missingId;
      }

      id = R.id.pb_battery_left;
      ProgressBar pbBatteryLeft = ViewBindings.findChildViewById(rootView, id);
      if (pbBatteryLeft == null) {
        break missingId;
      }

      id = R.id.pb_battery_right;
      ProgressBar pbBatteryRight = ViewBindings.findChildViewById(rootView, id);
      if (pbBatteryRight == null) {
        break missingId;
      }

      id = R.id.rl_anc;
      RelativeLayout rlAnc = ViewBindings.findChildViewById(rootView, id);
      if (rlAnc == null) {
        break missingId;
      }

      id = R.id.tv_left_battery;
      TextView tvLeftBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftBattery == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_right_battery;
      TextView tvRightBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvRightBattery == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; a root that is not a LinearLayout throws
      // ClassCastException at this cast.
      return new FragmentHeadsetBinding((LinearLayout) rootView, ivBack, ivBg2, ivClose, ivDnoise, ivTransparent, llEqMode, llHeadphoneControl, llMore, pbBatteryLeft, pbBatteryRight, rlAnc, tvLeftBattery, tvName, tvRightBattery);
    }
    // getResourceName gives the full package:type/entry form, so the message reads like
    // com.selviro.yisheng:id/iv_close rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
