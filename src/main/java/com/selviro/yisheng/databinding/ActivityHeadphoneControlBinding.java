/*
 * Binds the activity_headphone_control layout to an object carrying sixteen typed child views plus
 * its LinearLayout root. A caller either inflates the layout, optionally adding it to a parent, or
 * passes an existing tree to bind. In both routes, bind is the single place where views are
 * located and checked. It looks up each id in a fixed sequence and returns a new instance only
 * when none is missing; otherwise it turns the first missing id into a NullPointerException
 * carrying that id's resource name.
 */
package com.selviro.yisheng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.selviro.yisheng.R;

/**
 * Binds R.layout.activity_headphone_control.
 */
public final class ActivityHeadphoneControlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivTouch;

  @NonNull
  public final ImageView ivTouch2;

  @NonNull
  public final LinearLayout llClick;

  @NonNull
  public final LinearLayout llDoubleClick;

  @NonNull
  public final LinearLayout llLongPress;

  @NonNull
  public final LinearLayout llThreeClick;

  @NonNull
  public final RelativeLayout rlDevice;

  @NonNull
  public final RelativeLayout rlLeftTouch;

  @NonNull
  public final RelativeLayout rlRightTouch;

  @NonNull
  public final TextView tvClick;

  @NonNull
  public final TextView tvDoubleClick;

  @NonNull
  public final TextView tvLeft;

  @NonNull
  public final TextView tvLongPress;

  @NonNull
  public final TextView tvRight;

  @NonNull
  public final TextView tvThreeClick;

  /**
   * Private and reached only from bind, after each of the sixteen views has passed its null check.
   */
  private ActivityHeadphoneControlBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull ImageView ivTouch, @NonNull ImageView ivTouch2, @NonNull LinearLayout llClick, @NonNull LinearLayout llDoubleClick, @NonNull LinearLayout llLongPress, @NonNull LinearLayout llThreeClick, @NonNull RelativeLayout rlDevice, @NonNull RelativeLayout rlLeftTouch, @NonNull RelativeLayout rlRightTouch, @NonNull TextView tvClick, @NonNull TextView tvDoubleClick, @NonNull TextView tvLeft, @NonNull TextView tvLongPress, @NonNull TextView tvRight, @NonNull TextView tvThreeClick) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivTouch = ivTouch;
    this.ivTouch2 = ivTouch2;
    this.llClick = llClick;
    this.llDoubleClick = llDoubleClick;
    this.llLongPress = llLongPress;
    this.llThreeClick = llThreeClick;
    this.rlDevice = rlDevice;
    this.rlLeftTouch = rlLeftTouch;
    this.rlRightTouch = rlRightTouch;
    this.tvClick = tvClick;
    this.tvDoubleClick = tvDoubleClick;
    this.tvLeft = tvLeft;
    this.tvLongPress = tvLongPress;
    this.tvRight = tvRight;
    this.tvThreeClick = tvThreeClick;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Hands back the root stored at construction; every child field was found below this same
    // view.
    return rootView;
  }

  @NonNull
  public static ActivityHeadphoneControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for the three-argument inflate with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHeadphoneControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can create layout params matching its type, while false
    // keeps the inflater from attaching; the next branch does that explicitly.
    View root = inflater.inflate(R.layout.activity_headphone_control, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHeadphoneControlBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value survives the break and can be used for
    // the error message.
    int id;
    missingId: {
      id = R.id.iv_back;
      // findChildViewById searches the views below rootView; if two of them share an id, the first
      // one met is used.
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_touch;
      ImageView ivTouch = ViewBindings.findChildViewById(rootView, id);
      if (ivTouch == null) {
        break missingId;
      }

      // iv_touch2 has its own id, so a layout that defines iv_touch but not iv_touch2 stops here
      // and reports iv_touch2.
      id = R.id.iv_touch2;
      ImageView ivTouch2 = ViewBindings.findChildViewById(rootView, id);
      if (ivTouch2 == null) {
        break missingId;
      }

      id = R.id.ll_click;
      LinearLayout llClick = ViewBindings.findChildViewById(rootView, id);
      if (llClick == null) {
        break missingId;
      }

      id = R.id.ll_double_click;
      LinearLayout llDoubleClick = ViewBindings.findChildViewById(rootView, id);
      if (llDoubleClick == null) {
        break missingId;
      }

      id = R.id.ll_long_press;
      LinearLayout llLongPress = ViewBindings.findChildViewById(rootView, id);
      if (llLongPress == null) {
        break missingId;
      }

      id = R.id.ll_three_click;
      LinearLayout llThreeClick = ViewBindings.findChildViewById(rootView, id);
      if (llThreeClick == null) {
        break missingId;
      }

      id = R.id.rl_device;
      RelativeLayout rlDevice = ViewBindings.findChildViewById(rootView, id);
      if (rlDevice == null) {
        break missingId;
      }

      id = R.id.rl_left_touch;
      RelativeLayout rlLeftTouch = ViewBindings.findChildViewById(rootView, id);
      if (rlLeftTouch == null) {
        break missingId;
      }

      id = R.id.rl_right_touch;
      RelativeLayout rlRightTouch = ViewBindings.findChildViewById(rootView, id);
      if (rlRightTouch == null) {
        break missingId;
      }

      id = R.id.tv_click;
      TextView tvClick = ViewBindings.findChildViewById(rootView, id);
      if (tvClick == null) {
        break missingId;
      }

      id = R.id.tv_double_click;
      TextView tvDoubleClick = ViewBindings.findChildViewById(rootView, id);
      if (tvDoubleClick == null) {
        break missingId;
      }

      id = R.id.tv_left;
      TextView tvLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvLeft == null) {
        break missingId;
      }

      id = R.id.tv_long_press;
      TextView tvLongPress = ViewBindings.findChildViewById(rootView, id);
      if (tvLongPress == null) {
        break missingId;
      }

      id = R.id.tv_right;
      TextView tvRight = ViewBindings.findChildViewById(rootView, id);
      if (tvRight == null) {
        break missingId;
      }

      id = R.id.tv_three_click;
      TextView tvThreeClick = ViewBindings.findChildViewById(rootView, id);
      if (tvThreeClick == null) {
        break missingId;
      }

      // Casting rootView to LinearLayout throws ClassCastException if the layout's root element is
      // some other view type.
      return new ActivityHeadphoneControlBinding((LinearLayout) rootView, ivBack, ivTouch, ivTouch2, llClick, llDoubleClick, llLongPress, llThreeClick, rlDevice, rlLeftTouch, rlRightTouch, tvClick, tvDoubleClick, tvLeft, tvLongPress, tvRight, tvThreeClick);
    }
    // Example: with rl_left_touch removed from the layout, the first eight lookups succeed and the
    // ninth breaks with id set to R.id.rl_left_touch. The message then names that id in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
