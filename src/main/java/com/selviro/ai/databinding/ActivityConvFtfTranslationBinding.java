/*
 * Turns the activity_conv_ftf_translation layout into an object whose final fields point straight
 * at its views, so callers need no repeated id lookups. Either inflate overload builds the view
 * tree and hands its root to bind. bind resolves each required child by id and throws at the first
 * one absent; otherwise it passes every view to the private constructor. The layout carries two
 * matching groups, top and bottom, each a RecyclerView, a tip TextView, two plain Views and a
 * LinearLayout with an ImageView and a TextView, plus further ImageViews and LinearLayout–TextView
 * pairs. Nothing changes after construction.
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
 * Holds the views of the activity_conv_ftf_translation layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class ActivityConvFtfTranslationBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot as the ViewBinding
   * interface requires.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind casts the view found under cl_top_half to LinearLayout on assignment, so a different
   * widget class there fails with ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final LinearLayout clTopHalf;

  /**
   * bind only locates this RecyclerView; no adapter or layout manager is attached here.
   */
  @NonNull
  public final RecyclerView rvConvTop;

  @NonNull
  public final TextView tvLanguageOutTip;

  /**
   * Declared as plain View, so any widget class placed at v_ripple_top_1 binds without a cast
   * failure.
   */
  @NonNull
  public final View vRippleTop1;

  /**
   * Checked like every other field: if it is absent, bind throws instead of leaving it null.
   */
  @NonNull
  public final View vRippleTop2;

  @NonNull
  public final LinearLayout llTalkTop;

  @NonNull
  public final ImageView ivTalkTop;

  @NonNull
  public final TextView tvTalkTop;

  @NonNull
  public final ImageView ivClose;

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

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final LinearLayout clBottomHalf;

  @NonNull
  public final RecyclerView rvConvBottom;

  @NonNull
  public final TextView tvLanguageInTip;

  @NonNull
  public final View vRippleBottom1;

  @NonNull
  public final View vRippleBottom2;

  @NonNull
  public final LinearLayout llTalkBottom;

  @NonNull
  public final ImageView ivTalkBottom;

  @NonNull
  public final TextView tvTalkBottom;

  /**
   * Private, so only bind can build an instance, after it has checked every lookup; the
   * constructor copies references in without checks of its own.
   */
  private ActivityConvFtfTranslationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout clTopHalf,
      @NonNull RecyclerView rvConvTop,
      @NonNull TextView tvLanguageOutTip,
      @NonNull View vRippleTop1,
      @NonNull View vRippleTop2,
      @NonNull LinearLayout llTalkTop,
      @NonNull ImageView ivTalkTop,
      @NonNull TextView tvTalkTop,
      @NonNull ImageView ivClose,
      @NonNull LinearLayout llLanguageSelect,
      @NonNull LinearLayout llLanguageIn,
      @NonNull TextView tvLanguageIn,
      @NonNull ImageView ivChange,
      @NonNull LinearLayout llLanguageOut,
      @NonNull TextView tvLanguageOut,
      @NonNull ImageView ivMore,
      @NonNull LinearLayout clBottomHalf,
      @NonNull RecyclerView rvConvBottom,
      @NonNull TextView tvLanguageInTip,
      @NonNull View vRippleBottom1,
      @NonNull View vRippleBottom2,
      @NonNull LinearLayout llTalkBottom,
      @NonNull ImageView ivTalkBottom,
      @NonNull TextView tvTalkBottom) {
    this.rootView = rootView;
    this.clTopHalf = clTopHalf;
    this.rvConvTop = rvConvTop;
    this.tvLanguageOutTip = tvLanguageOutTip;
    this.vRippleTop1 = vRippleTop1;
    this.vRippleTop2 = vRippleTop2;
    this.llTalkTop = llTalkTop;
    this.ivTalkTop = ivTalkTop;
    this.tvTalkTop = tvTalkTop;
    this.ivClose = ivClose;
    this.llLanguageSelect = llLanguageSelect;
    this.llLanguageIn = llLanguageIn;
    this.tvLanguageIn = tvLanguageIn;
    this.ivChange = ivChange;
    this.llLanguageOut = llLanguageOut;
    this.tvLanguageOut = tvLanguageOut;
    this.ivMore = ivMore;
    this.clBottomHalf = clBottomHalf;
    this.rvConvBottom = rvConvBottom;
    this.tvLanguageInTip = tvLanguageInTip;
    this.vRippleBottom1 = vRippleBottom1;
    this.vRippleBottom2 = vRippleBottom2;
    this.llTalkBottom = llTalkBottom;
    this.ivTalkBottom = ivTalkBottom;
    this.tvTalkBottom = tvTalkBottom;
  }

  /**
   * Returns the LinearLayout that bind received as rootView, the tree that every other field was
   * found in.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Calls the three-argument form with no parent and no attaching, so the root gets no
   * LayoutParams from a parent.
   */
  @NonNull
  public static ActivityConvFtfTranslationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConvFtfTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so the root itself is returned and can go to
    // bind; parent, when given, only supplies LayoutParams for the root.
    View root = inflater.inflate(R.layout.activity_conv_ftf_translation, parent, false);
    if (attachToParent) {
      // Attached by hand after inflation; passing attachToParent true with a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    // If the layout lacks a required id, bind throws after a root already added to parent has been
    // attached, and the root stays attached.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout holding all 24 required children; checks run in the fixed
   * order below, so when several are missing the error names the earliest.
   */
  @NonNull
  public static ActivityConvFtfTranslationBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    // Every failed lookup breaks to the code after this block, while full success returns from
    // inside it, so the throw below is reached only with id naming a missing view. The label
    // shares its name with the String below, which Java allows because labels have their own
    // namespace.
    missingId: {
      // id is overwritten before each lookup, so at a break it holds exactly the id that came back
      // null.
      id = R.id.cl_top_half;
      // findChildViewById searches the views under rootView and returns null when none carries the
      // id.
      LinearLayout clTopHalf = ViewBindings.findChildViewById(rootView, id);
      if (clTopHalf == null) {
        break missingId;
      }

      id = R.id.rv_conv_top;
      RecyclerView rvConvTop = ViewBindings.findChildViewById(rootView, id);
      if (rvConvTop == null) {
        break missingId;
      }

      id = R.id.tv_language_out_tip;
      TextView tvLanguageOutTip = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageOutTip == null) {
        break missingId;
      }

      id = R.id.v_ripple_top_1;
      View vRippleTop1 = ViewBindings.findChildViewById(rootView, id);
      if (vRippleTop1 == null) {
        break missingId;
      }

      id = R.id.v_ripple_top_2;
      View vRippleTop2 = ViewBindings.findChildViewById(rootView, id);
      if (vRippleTop2 == null) {
        break missingId;
      }

      id = R.id.ll_talk_top;
      LinearLayout llTalkTop = ViewBindings.findChildViewById(rootView, id);
      if (llTalkTop == null) {
        break missingId;
      }

      id = R.id.iv_talk_top;
      ImageView ivTalkTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTalkTop == null) {
        break missingId;
      }

      id = R.id.tv_talk_top;
      TextView tvTalkTop = ViewBindings.findChildViewById(rootView, id);
      if (tvTalkTop == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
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

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      // The bottom-group lookups repeat the top group's pattern with their own ids; any one of
      // them missing still stops the whole bind.
      id = R.id.cl_bottom_half;
      LinearLayout clBottomHalf = ViewBindings.findChildViewById(rootView, id);
      if (clBottomHalf == null) {
        break missingId;
      }

      id = R.id.rv_conv_bottom;
      RecyclerView rvConvBottom = ViewBindings.findChildViewById(rootView, id);
      if (rvConvBottom == null) {
        break missingId;
      }

      id = R.id.tv_language_in_tip;
      TextView tvLanguageInTip = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageInTip == null) {
        break missingId;
      }

      id = R.id.v_ripple_bottom_1;
      View vRippleBottom1 = ViewBindings.findChildViewById(rootView, id);
      if (vRippleBottom1 == null) {
        break missingId;
      }

      id = R.id.v_ripple_bottom_2;
      View vRippleBottom2 = ViewBindings.findChildViewById(rootView, id);
      if (vRippleBottom2 == null) {
        break missingId;
      }

      id = R.id.ll_talk_bottom;
      LinearLayout llTalkBottom = ViewBindings.findChildViewById(rootView, id);
      if (llTalkBottom == null) {
        break missingId;
      }

      id = R.id.iv_talk_bottom;
      ImageView ivTalkBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivTalkBottom == null) {
        break missingId;
      }

      id = R.id.tv_talk_bottom;
      TextView tvTalkBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvTalkBottom == null) {
        break missingId;
      }

      // Reached only when all 24 lookups succeed; the cast throws ClassCastException if rootView
      // is not a LinearLayout, even though every child was found.
      return new ActivityConvFtfTranslationBinding((LinearLayout) rootView, clTopHalf, rvConvTop, tvLanguageOutTip, vRippleTop1, vRippleTop2, llTalkTop, ivTalkTop, tvTalkTop, ivClose, llLanguageSelect, llLanguageIn, tvLanguageIn, ivChange, llLanguageOut, tvLanguageOut, ivMore, clBottomHalf, rvConvBottom, tvLanguageInTip, vRippleBottom1, vRippleBottom2, llTalkBottom, ivTalkBottom, tvTalkBottom);
    }
    // getResourceName gives the package:type/entry form, so an absent rv_conv_top is reported as
    // id/rv_conv_top after the package prefix.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as NullPointerException with the fixed prefix plus that resource name,
    // e.g. "Missing required view with ID: " followed by the package and id/iv_close.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
