/*
 * Binds the activity_simul_interp_list view tree: a back icon, a RecyclerView list and a no-record
 * panel under a LinearLayout root. inflate builds the tree, optionally attaches it, and passes it
 * to bind. bind checks the three ids in order and throws on the first that is missing.
 */
package com.selviro.ai.databinding;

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

import com.selviro.ai.R;

/**
 * Holds the views of the activity_simul_interp_list layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class ActivitySimulInterpListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final LinearLayout llNoRecord;

  private ActivitySimulInterpListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivBack,
      @NonNull RecyclerView rvList,
      @NonNull LinearLayout llNoRecord) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.rvList = rvList;
    this.llNoRecord = llNoRecord;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySimulInterpListBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent layout params. Adding getRoot() to a window or
    // container is up to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySimulInterpListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never lets the inflater attach. When attachToParent is true, the explicit addView below does
    // it, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_simul_interp_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySimulInterpListBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rv_list;
      // Any RecyclerView subclass at rv_list passes, because the assignment only casts to
      // RecyclerView.
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.ll_no_record;
      LinearLayout llNoRecord = ViewBindings.findChildViewById(rootView, id);
      if (llNoRecord == null) {
        break missingId;
      }

      // Needs a LinearLayout root, or the cast throws ClassCastException.
      return new ActivitySimulInterpListBinding((LinearLayout) rootView, ivBack, rvList, llNoRecord);
    }
    // Example: a layout lacking ll_no_record reaches here with id set to R.id.ll_no_record, so the
    // message ends in id/ll_no_record.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
