/*
 * Binds the activity_conv_translation layout to 17 typed, final view references under its
 * LinearLayout root. inflate creates the tree without attaching it, optionally adds it to a
 * parent, and passes the root to bind. bind resolves each id in sequence and either throws on the
 * first absent one or calls the private constructor with all of them. Two parallel sets, A and B,
 * each pair a plain View with an ImageView and a TextView, alongside one RecyclerView and several
 * LinearLayout containers.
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
 * Holds the views of the activity_conv_translation layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class ActivityConvTranslationBinding implements ViewBinding {
  /**
   * Private root; callers reach it through getRoot, never by field access.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCtModeFtf;

  @NonNull
  public final ImageView ivMore;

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
   * Plain View rather than a specific widget, so whatever class the layout puts at lav_talk_a
   * passes the cast in bind.
   */
  @NonNull
  public final View lavTalkA;

  @NonNull
  public final ImageView ivTalkA;

  @NonNull
  public final TextView tvLanguageA;

  /**
   * Same handling as lavTalkA for the B set; both must exist or bind fails.
   */
  @NonNull
  public final View lavTalkB;

  @NonNull
  public final ImageView ivTalkB;

  @NonNull
  public final TextView tvLanguageB;

  /**
   * Only bind calls this, once all 17 children are found.
   */
  private ActivityConvTranslationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivBack,
      @NonNull ImageView ivCtModeFtf,
      @NonNull ImageView ivMore,
      @NonNull RecyclerView rvConv,
      @NonNull LinearLayout llNoRecord,
      @NonNull LinearLayout llLanguageSelect,
      @NonNull LinearLayout llLanguageIn,
      @NonNull TextView tvLanguageIn,
      @NonNull ImageView ivChange,
      @NonNull LinearLayout llLanguageOut,
      @NonNull TextView tvLanguageOut,
      @NonNull View lavTalkA,
      @NonNull ImageView ivTalkA,
      @NonNull TextView tvLanguageA,
      @NonNull View lavTalkB,
      @NonNull ImageView ivTalkB,
      @NonNull TextView tvLanguageB) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivCtModeFtf = ivCtModeFtf;
    this.ivMore = ivMore;
    this.rvConv = rvConv;
    this.llNoRecord = llNoRecord;
    this.llLanguageSelect = llLanguageSelect;
    this.llLanguageIn = llLanguageIn;
    this.tvLanguageIn = tvLanguageIn;
    this.ivChange = ivChange;
    this.llLanguageOut = llLanguageOut;
    this.tvLanguageOut = tvLanguageOut;
    this.lavTalkA = lavTalkA;
    this.ivTalkA = ivTalkA;
    this.tvLanguageA = tvLanguageA;
    this.lavTalkB = lavTalkB;
    this.ivTalkB = ivTalkB;
    this.tvLanguageB = tvLanguageB;
  }

  /**
   * Returns the LinearLayout bind was given, which contains every field's view.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConvTranslationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConvTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false whatever attachToParent says, so inflate returns the layout
    // root instead of the parent.
    View root = inflater.inflate(R.layout.activity_conv_translation, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; with null, addView throws
      // NullPointerException.
      parent.addView(root);
    }
    // A missing id makes bind throw after the root may already sit in parent.
    return bind(root);
  }

  /**
   * Lookup order fixes which id the error reports when more than one child is absent; rootView
   * must also cast to LinearLayout.
   */
  @NonNull
  public static ActivityConvTranslationBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    // A break skips the return and lands on the throw, with id still holding the id of the failed
    // lookup.
    missingId: {
      // Set before each lookup so the error can name it.
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_ct_mode_ftf;
      ImageView ivCtModeFtf = ViewBindings.findChildViewById(rootView, id);
      if (ivCtModeFtf == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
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

      // Found as plain View, so only its presence is checked, not its class.
      id = R.id.lav_talk_a;
      View lavTalkA = ViewBindings.findChildViewById(rootView, id);
      if (lavTalkA == null) {
        break missingId;
      }

      id = R.id.iv_talk_a;
      ImageView ivTalkA = ViewBindings.findChildViewById(rootView, id);
      if (ivTalkA == null) {
        break missingId;
      }

      id = R.id.tv_language_a;
      TextView tvLanguageA = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageA == null) {
        break missingId;
      }

      id = R.id.lav_talk_b;
      View lavTalkB = ViewBindings.findChildViewById(rootView, id);
      if (lavTalkB == null) {
        break missingId;
      }

      id = R.id.iv_talk_b;
      ImageView ivTalkB = ViewBindings.findChildViewById(rootView, id);
      if (ivTalkB == null) {
        break missingId;
      }

      id = R.id.tv_language_b;
      TextView tvLanguageB = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageB == null) {
        break missingId;
      }

      // All 17 lookups succeeded; the cast of rootView can still throw ClassCastException here.
      return new ActivityConvTranslationBinding((LinearLayout) rootView, ivBack, ivCtModeFtf, ivMore, rvConv, llNoRecord, llLanguageSelect, llLanguageIn, tvLanguageIn, ivChange, llLanguageOut, tvLanguageOut, lavTalkA, ivTalkA, tvLanguageA, lavTalkB, ivTalkB, tvLanguageB);
    }
    // Turns the numeric id into its package:type/entry name, e.g. id/lav_talk_b after the package
    // prefix.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as NullPointerException, carrying the prefix and that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
