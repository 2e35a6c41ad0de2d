/*
 * Binds the fragment_mine layout: inflate creates the view tree and bind resolves six required
 * children, one ImageView, four LinearLayouts and one TextView, into public final fields. Any
 * missing child makes bind throw before an instance exists, so holders of a binding can use every
 * field without null checks.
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

import com.selviro.yisheng.R;

/**
 * Binds R.layout.fragment_mine.
 */
public final class FragmentMineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAvtor;

  @NonNull
  public final LinearLayout llAbout;

  @NonNull
  public final LinearLayout llAppUpgrade;

  @NonNull
  public final LinearLayout llLogout;

  @NonNull
  public final LinearLayout llPrivacyPolicy;

  @NonNull
  public final TextView tvName;

  /**
   * Only bind calls this, after every child was found.
   */
  private FragmentMineBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAvtor, @NonNull LinearLayout llAbout, @NonNull LinearLayout llAppUpgrade, @NonNull LinearLayout llLogout, @NonNull LinearLayout llPrivacyPolicy, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivAvtor = ivAvtor;
    this.llAbout = llAbout;
    this.llAppUpgrade = llAppUpgrade;
    this.llLogout = llLogout;
    this.llPrivacyPolicy = llPrivacyPolicy;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; when attachToParent is true the parent must be
    // non-null, since the root is added to it by hand.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out with id set to that view's id; the first missing view stops the
    // search and is the only one reported.
    missingId: {
      id = R.id.iv_avtor;
      ImageView ivAvtor = ViewBindings.findChildViewById(rootView, id);
      if (ivAvtor == null) {
        break missingId;
      }

      id = R.id.ll_about;
      LinearLayout llAbout = ViewBindings.findChildViewById(rootView, id);
      if (llAbout == null) {
        break missingId;
      }

      id = R.id.ll_app_upgrade;
      LinearLayout llAppUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (llAppUpgrade == null) {
        break missingId;
      }

      id = R.id.ll_logout;
      LinearLayout llLogout = ViewBindings.findChildViewById(rootView, id);
      if (llLogout == null) {
        break missingId;
      }

      id = R.id.ll_privacy_policy;
      LinearLayout llPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (llPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root is cast, so a non-LinearLayout root throws ClassCastException here.
      return new FragmentMineBinding((LinearLayout) rootView, ivAvtor, llAbout, llAppUpgrade, llLogout, llPrivacyPolicy, tvName);
    }
    // The message carries the resource name, for example com.selviro.yisheng:id/ll_logout when
    // that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
