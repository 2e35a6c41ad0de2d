/*
 * Wraps the activity_eqsetting layout in an object that holds its root and seven child views as
 * typed fields, so callers look them up only once. Both inflate overloads end in bind, which
 * searches below the root for each required id in turn. bind either returns an instance with every
 * field set or throws, naming the first id it could not find. The layout's root element must be a
 * LinearLayout, because bind casts it to one.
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
import com.selviro.yisheng.weight.EqSeekBarView;

/**
 * Binds R.layout.activity_eqsetting.
 */
public final class ActivityEqsettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llCustomEq1;

  @NonNull
  public final LinearLayout llCustomEq2;

  @NonNull
  public final LinearLayout llCustomEq3;

  @NonNull
  public final RecyclerView rvEqPreset;

  @NonNull
  public final EqSeekBarView sbEq;

  @NonNull
  public final TextView tvReset;

  /**
   * Private, so instances come only from bind, which null-checks every view first; that is why
   * each public field can be declared non-null.
   */
  private ActivityEqsettingBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull LinearLayout llCustomEq1, @NonNull LinearLayout llCustomEq2, @NonNull LinearLayout llCustomEq3, @NonNull RecyclerView rvEqPreset, @NonNull EqSeekBarView sbEq, @NonNull TextView tvReset) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.llCustomEq1 = llCustomEq1;
    this.llCustomEq2 = llCustomEq2;
    this.llCustomEq3 = llCustomEq3;
    this.rvEqPreset = rvEqPreset;
    this.sbEq = sbEq;
    this.tvReset = tvReset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEqsettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEqsettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent while passing false lets it build layout params suited to
    // that parent without attaching; attaching is left to the branch below.
    View root = inflater.inflate(R.layout.activity_eqsetting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEqsettingBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this labeled block with id still holding the id that
    // failed, and the block itself always ends in a return.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_custom_eq1;
      LinearLayout llCustomEq1 = ViewBindings.findChildViewById(rootView, id);
      if (llCustomEq1 == null) {
        break missingId;
      }

      id = R.id.ll_custom_eq2;
      LinearLayout llCustomEq2 = ViewBindings.findChildViewById(rootView, id);
      if (llCustomEq2 == null) {
        break missingId;
      }

      id = R.id.ll_custom_eq3;
      LinearLayout llCustomEq3 = ViewBindings.findChildViewById(rootView, id);
      if (llCustomEq3 == null) {
        break missingId;
      }

      id = R.id.rv_eq_preset;
      RecyclerView rvEqPreset = ViewBindings.findChildViewById(rootView, id);
      if (rvEqPreset == null) {
        break missingId;
      }

      id = R.id.sb_eq;
      EqSeekBarView sbEq = ViewBindings.findChildViewById(rootView, id);
      if (sbEq == null) {
        break missingId;
      }

      id = R.id.tv_reset;
      TextView tvReset = ViewBindings.findChildViewById(rootView, id);
      if (tvReset == null) {
        break missingId;
      }

      return new ActivityEqsettingBinding((LinearLayout) rootView, ivBack, llCustomEq1, llCustomEq2, llCustomEq3, rvEqPreset, sbEq, tvReset);
    }
    // getResourceName yields the full name in package:type/entry form, so a missing sb_eq gives a
    // message ending in ":id/sb_eq".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
