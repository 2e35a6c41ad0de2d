/*
 * Binds the activity_free_talk layout to 12 final view references under a LinearLayout root.
 * inflate creates the tree detached, attaches it only when asked, and passes the root to bind.
 * bind resolves each id in sequence and throws at the first absent one, or else hands every view
 * to the private constructor. Apart from the root and one plain View, each field's class is
 * checked by a cast when bind assigns it.
 */
package com.selviro.ai.databinding;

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

import com.selviro.ai.R;

/**
 * Holds the views of the activity_free_talk layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class ActivityFreeTalkBinding implements ViewBinding {
  /**
   * Reached through getRoot; the cast in bind sets its type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final RecyclerView rvConv;

  @NonNull
  public final LinearLayout llNoRecord;

  @NonNull
  public final LinearLayout llLanguageSelect;

  @NonNull
  public final LinearLayout llLanguageIn;

  @NonNull
  public final TextView tvLanguageIn;

  @NonNull
  public final ImageView ivChange;

  @NonNull
  public final LinearLayout llLanguageOut;

  @NonNull
  public final TextView tvLanguageOut;

  /**
   * Plain View, so any widget class at lav_free_talk is accepted.
   */
  @NonNull
  public final View lavFreeTalk;

  @NonNull
  public final ImageView ivFreeTalk;

  /**
   * Private; reached only from bind after every lookup has succeeded.
   */
  private ActivityFreeTalkBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivBack,
      @NonNull ImageView ivClear,
      @NonNull RecyclerView rvConv,
      @NonNull LinearLayout llNoRecord,
      @NonNull LinearLayout llLanguageSelect,
      @NonNull LinearLayout llLanguageIn,
      @NonNull TextView tvLanguageIn,
      @NonNull ImageView ivChange,
      @NonNull LinearLayout llLanguageOut,
      @NonNull TextView tvLanguageOut,
      @NonNull View lavFreeTalk,
      @NonNull ImageView ivFreeTalk) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivClear = ivClear;
    this.rvConv = rvConv;
    this.llNoRecord = llNoRecord;
    this.llLanguageSelect = llLanguageSelect;
    this.llLanguageIn = llLanguageIn;
    this.tvLanguageIn = tvLanguageIn;
    this.ivChange = ivChange;
    this.llLanguageOut = llLanguageOut;
    this.tvLanguageOut = tvLanguageOut;
    this.lavFreeTalk = lavFreeTalk;
    this.ivFreeTalk = ivFreeTalk;
  }

  /**
   * Returns the root bind received, the tree holding all other fields.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFreeTalkBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and false, so the root has no parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFreeTalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; the returned view is the layout root that bind needs.
    View root = inflater.inflate(R.layout.activity_free_talk, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    // If an id is missing, bind throws even though the root may already be in parent.
    return bind(root);
  }

  /**
   * Needs a LinearLayout root with all 12 children; the first absent one in this order is the one
   * reported.
   */
  @NonNull
  public static ActivityFreeTalkBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    // Success returns from inside this block; any break falls through to the throw with id set.
    missingId: {
      // Each lookup first records its id so a failure can be named.
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.rv_conv;
      RecyclerView rvConv = ViewBindings.findChildViewById(rootView, id);
      if (rvConv == null) {
        break missingId;
      }

      id = R.id.ll_no_record;
      LinearLayout llNoRecord = ViewBindings.findChildViewById(rootView, id);
      if (llNoRecord == null) {
        break missingId;
      }

      id = R.id.ll_language_select;
      LinearLayout llLanguageSelect = ViewBindings.findChildViewById(rootView, id);
      if (llLanguageSelect == null) {
        break missingId;
      }

      id = R.id.ll_language_in;
      LinearLayout llLanguageIn = ViewBindings.findChildViewById(rootView, id);
      if (llLanguageIn == null) {
        break missingId;
      }

      id = R.id.tv_language_in;
      TextView tvLanguageIn = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageIn == null) {
        break missingId;
      }

      id = R.id.iv_change;
      ImageView ivChange = ViewBindings.findChildViewById(rootView, id);
      if (ivChange == null) {
        break missingId;
      }

      id = R.id.ll_language_out;
      LinearLayout llLanguageOut = ViewBindings.findChildViewById(rootView, id);
      if (llLanguageOut == null) {
        break missingId;
      }

      id = R.id.tv_language_out;
      TextView tvLanguageOut = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageOut == null) {
        break missingId;
      }

      id = R.id.lav_free_talk;
      View lavFreeTalk = ViewBindings.findChildViewById(rootView, id);
      if (lavFreeTalk == null) {
        break missingId;
      }

      id = R.id.iv_free_talk;
      ImageView ivFreeTalk = ViewBindings.findChildViewById(rootView, id);
      if (ivFreeTalk == null) {
        break missingId;
      }

      // The LinearLayout cast can still throw ClassCastException after every child was found.
      return new ActivityFreeTalkBinding((LinearLayout) rootView, ivBack, ivClear, rvConv, llNoRecord, llLanguageSelect, llLanguageIn, tvLanguageIn, ivChange, llLanguageOut, tvLanguageOut, lavFreeTalk, ivFreeTalk);
    }
    // Resolves the numeric id to package:type/entry form, e.g. id/iv_free_talk after the package
    // prefix.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException with the fixed prefix plus that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
