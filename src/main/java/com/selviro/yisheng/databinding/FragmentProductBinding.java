/*
 * Binds the fragment_product layout: inflate creates the tree and bind resolves four required
 * children, a Banner from the youth banner library, an ImageView, a RecyclerView and a TextView.
 * Bind fails on the first absent child, so a finished binding always holds all four.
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
import com.youth.banner.Banner;

/**
 * Binds R.layout.fragment_product.
 */
public final class FragmentProductBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up first, so its absence is reported before any other missing view.
   */
  @NonNull
  public final Banner bannerAdvertising;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvProblem;

  @NonNull
  public final TextView tvProduct;

  private FragmentProductBinding(@NonNull LinearLayout rootView, @NonNull Banner bannerAdvertising, @NonNull ImageView ivBack, @NonNull RecyclerView rvProblem, @NonNull TextView tvProduct) {
    this.rootView = rootView;
    this.bannerAdvertising = bannerAdvertising;
    this.ivBack = ivBack;
    this.rvProblem = rvProblem;
    this.tvProduct = tvProduct;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the parent must be non-null, as the root is added to it by hand.
    View root = inflater.inflate(R.layout.fragment_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProductBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.banner_advertising;
      // The generic lookup result is cast on assignment, so an id that points at a view of another
      // type throws ClassCastException instead of returning null.
      Banner bannerAdvertising = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdvertising == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rv_problem;
      RecyclerView rvProblem = ViewBindings.findChildViewById(rootView, id);
      if (rvProblem == null) {
        break missingId;
      }

      id = R.id.tv_product;
      TextView tvProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvProduct == null) {
        break missingId;
      }

      return new FragmentProductBinding((LinearLayout) rootView, bannerAdvertising, ivBack, rvProblem, tvProduct);
    }
    // Reports only the first missing id in lookup order, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
