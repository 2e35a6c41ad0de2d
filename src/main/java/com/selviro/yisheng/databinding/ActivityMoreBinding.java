/*
 * Gives typed access to the activity_more layout, including a SwitchButton from the
 * com.suke.widget library. The inflate overloads build the tree from R.layout.activity_more and
 * delegate to bind. bind looks up each child by ID in a fixed order and either constructs the
 * binding or throws with the first ID it could not find.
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

import com.suke.widget.SwitchButton;
import com.selviro.yisheng.R;

/**
 * Binds R.layout.activity_more. Construction happens only after all seven lookups succeed, so no
 * field is ever null.
 */
public final class ActivityMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llFindHeadset;

  @NonNull
  public final LinearLayout llOta;

  @NonNull
  public final LinearLayout llRename;

  @NonNull
  public final LinearLayout llReset;

  @NonNull
  public final SwitchButton sbPlayMode;

  @NonNull
  public final TextView tvRename;

  private ActivityMoreBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull LinearLayout llFindHeadset, @NonNull LinearLayout llOta,
      @NonNull LinearLayout llRename, @NonNull LinearLayout llReset, @NonNull SwitchButton sbPlayMode,
      @NonNull TextView tvRename) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.llFindHeadset = llFindHeadset;
    this.llOta = llOta;
    this.llRename = llRename;
    this.llReset = llReset;
    this.sbPlayMode = sbPlayMode;
    this.tvRename = tvRename;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root is returned detached and without container
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets a non-null parent provide the root's layout
    // parameters while addView does the attaching. attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMoreBinding bind(@NonNull View rootView) {
    // Every required child view must be present; otherwise the first missing ID is reported.
    int id;
    // A break jumps past the return to the throw, leaving id at the lookup that failed. For
    // example, a layout lacking ll_ota stops after ivBack and llFindHeadset are found and reports
    // ll_ota.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_find_headset;
      LinearLayout llFindHeadset = ViewBindings.findChildViewById(rootView, id);
      if (llFindHeadset == null) {
        break missingId;
      }

      id = R.id.ll_ota;
      LinearLayout llOta = ViewBindings.findChildViewById(rootView, id);
      if (llOta == null) {
        break missingId;
      }

      id = R.id.ll_rename;
      LinearLayout llRename = ViewBindings.findChildViewById(rootView, id);
      if (llRename == null) {
        break missingId;
      }

      id = R.id.ll_reset;
      LinearLayout llReset = ViewBindings.findChildViewById(rootView, id);
      if (llReset == null) {
        break missingId;
      }

      id = R.id.sb_play_mode;
      // The implicit cast on assignment means a sb_play_mode view of another class throws
      // ClassCastException here, not the missing-ID exception.
      SwitchButton sbPlayMode = ViewBindings.findChildViewById(rootView, id);
      if (sbPlayMode == null) {
        break missingId;
      }

      id = R.id.tv_rename;
      TextView tvRename = ViewBindings.findChildViewById(rootView, id);
      if (tvRename == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a LinearLayout, otherwise
      // ClassCastException is thrown.
      return new ActivityMoreBinding((LinearLayout) rootView, ivBack, llFindHeadset, llOta, llRename,
          llReset, sbPlayMode, tvRename);
    }
    // Resolves the ID to its resource name so the message names the view, for example one ending
    // in id/ll_ota.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
