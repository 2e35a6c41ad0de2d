/*
 * Wraps one inflated ai_view_float_call_trans tree whose only bound child is the RecyclerView
 * rv_list. inflate creates the tree and passes its root to bind, which finds rv_list by id or
 * throws naming it.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * Holds the views of the ai_view_float_call_trans layout (the floating call-translation message list).
 */
public final class AiViewFloatCallTransBinding implements ViewBinding {
  /**
   * Typed as FrameLayout; getRoot returns it with that narrower type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rvList;

  private AiViewFloatCallTransBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView rvList) {
    this.rootView = rootView;
    this.rvList = rvList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiViewFloatCallTransBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiViewFloatCallTransBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout's own root, which bind
    // needs. parent only lends LayoutParams, and attachToParent set to true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.ai_view_float_call_trans, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiViewFloatCallTransBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException.
      return new AiViewFloatCallTransBinding((FrameLayout) rootView, rvList);
    }
    // With a single lookup, the reported id can only be rv_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
