/*
 * Gives typed access to the nine child views of the activity_otaactivity layout, among them a
 * ProgressBar. inflate builds the tree from R.layout.activity_otaactivity and passes the root to
 * bind, which looks each child up by ID. bind stops at the first missing child and throws with its
 * resource name; otherwise it builds the binding through the private constructor. Because
 * construction follows the checks, every field holds a found view.
 */
package com.selviro.yisheng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.yisheng.R;

public final class ActivityOtaactivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivUpgradeState;

  @NonNull
  public final ProgressBar pbUpgrade;

  /**
   * Typed LinearLayout, so the rl_progress view must be a LinearLayout or a subclass of it, or
   * bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout rlProgress;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvProgressError;

  @NonNull
  public final TextView tvUpgrade;

  @NonNull
  public final TextView tvUpgradeTitle;

  @NonNull
  public final TextView tvUpgradeVersion;

  /**
   * Private; bind is the only caller, and it calls only after all nine lookups succeed.
   */
  private ActivityOtaactivityBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivUpgradeState, @NonNull ProgressBar pbUpgrade,
      @NonNull LinearLayout rlProgress, @NonNull TextView tvProgress,
      @NonNull TextView tvProgressError, @NonNull TextView tvUpgrade,
      @NonNull TextView tvUpgradeTitle, @NonNull TextView tvUpgradeVersion) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivUpgradeState = ivUpgradeState;
    this.pbUpgrade = pbUpgrade;
    this.rlProgress = rlProgress;
    this.tvProgress = tvProgress;
    this.tvProgressError = tvProgressError;
    this.tvUpgrade = tvUpgrade;
    this.tvUpgradeTitle = tvUpgradeTitle;
    this.tvUpgradeVersion = tvUpgradeVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOtaactivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving the root detached for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOtaactivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so a given parent only shapes the root's layout parameters, and
    // addView attaches the root when requested. Requesting attachment with a null parent throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.activity_otaactivity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOtaactivityBinding bind(@NonNull View rootView) {
    // Every required child view must be present; otherwise the first missing ID is reported.
    int id;
    // Lookups run in alphabetical ID order, so when several views are absent the earliest in that
    // order is reported. With pb_upgrade and tv_upgrade both missing, id is R.id.pb_upgrade when
    // the break runs.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_upgrade_state;
      ImageView ivUpgradeState = ViewBindings.findChildViewById(rootView, id);
      if (ivUpgradeState == null) {
        break missingId;
      }

      id = R.id.pb_upgrade;
      // The assignment casts the generic result, so a pb_upgrade view that is not a ProgressBar
      // throws ClassCastException instead of breaking to the missing-ID path.
      ProgressBar pbUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (pbUpgrade == null) {
        break missingId;
      }

      id = R.id.rl_progress;
      LinearLayout rlProgress = ViewBindings.findChildViewById(rootView, id);
      if (rlProgress == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_progress_error;
      TextView tvProgressError = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressError == null) {
        break missingId;
      }

      id = R.id.tv_upgrade;
      TextView tvUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgrade == null) {
        break missingId;
      }

      id = R.id.tv_upgrade_title;
      TextView tvUpgradeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradeTitle == null) {
        break missingId;
      }

      id = R.id.tv_upgrade_version;
      TextView tvUpgradeVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvUpgradeVersion == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout's top element is not a
      // LinearLayout.
      return new ActivityOtaactivityBinding((LinearLayout) rootView, ivBack, ivUpgradeState,
          pbUpgrade, rlProgress, tvProgress, tvProgressError, tvUpgrade, tvUpgradeTitle,
          tvUpgradeVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
