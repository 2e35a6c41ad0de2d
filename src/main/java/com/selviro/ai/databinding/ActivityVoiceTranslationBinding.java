/*
 * Binds the activity_voice_translation view tree to typed fields under a FrameLayout root. The
 * fields cover the toolbar icons, the conversation list with its empty-state panel, the language
 * pickers, and the talk area with its voice level, cancel tip and loading spinner. inflate creates
 * the tree, attaches it only on request, and hands it to bind. bind fills the sixteen child fields
 * in a fixed order and throws at the first id with no view.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * Holds the views of the activity_voice_translation layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class ActivityVoiceTranslationBinding implements ViewBinding {
  /**
   * Unlike most bindings here, the root is a FrameLayout, so bind casts to that type and getRoot
   * returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivPlayType;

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

  @NonNull
  public final LinearLayout llTalk;

  /**
   * A nested FrameLayout, separate from the root. It is looked up by fl_talk, not reached through
   * getRoot.
   */
  @NonNull
  public final FrameLayout flTalk;

  @NonNull
  public final ImageView ivVoiceLevel;

  @NonNull
  public final TextView tvCancelTip;

  @NonNull
  public final ProgressBar pbLoading;

  /**
   * Reachable only from bind, which passes views it has already null-checked, in the same order as
   * these parameters.
   */
  private ActivityVoiceTranslationBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivBack,
      @NonNull ImageView ivPlayType,
      @NonNull ImageView ivClear,
      @NonNull RecyclerView rvConv,
      @NonNull LinearLayout llNoRecord,
      @NonNull LinearLayout llLanguageSelect,
      @NonNull LinearLayout llLanguageIn,
      @NonNull TextView tvLanguageIn,
      @NonNull ImageView ivChange,
      @NonNull LinearLayout llLanguageOut,
      @NonNull TextView tvLanguageOut,
      @NonNull LinearLayout llTalk,
      @NonNull FrameLayout flTalk,
      @NonNull ImageView ivVoiceLevel,
      @NonNull TextView tvCancelTip,
      @NonNull ProgressBar pbLoading) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivPlayType = ivPlayType;
    this.ivClear = ivClear;
    this.rvConv = rvConv;
    this.llNoRecord = llNoRecord;
    this.llLanguageSelect = llLanguageSelect;
    this.llLanguageIn = llLanguageIn;
    this.tvLanguageIn = tvLanguageIn;
    this.ivChange = ivChange;
    this.llLanguageOut = llLanguageOut;
    this.tvLanguageOut = tvLanguageOut;
    this.llTalk = llTalk;
    this.flTalk = flTalk;
    this.ivVoiceLevel = ivVoiceLevel;
    this.tvCancelTip = tvCancelTip;
    this.pbLoading = pbLoading;
  }

  /**
   * Narrows the View return type of the ViewBinding interface to FrameLayout, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVoiceTranslationBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVoiceTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that any attach happens once, through the addView below. The
    // parent only shapes the layout params.
    View root = inflater.inflate(R.layout.activity_voice_translation, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVoiceTranslationBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      // The lookups run in field order. With several ids missing, the exception reports only the
      // first, starting with iv_back.
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_play_type;
      ImageView ivPlayType = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayType == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.rv_conv;
      // The generic lookup casts on assignment. A view at rv_conv that is not a RecyclerView
      // throws ClassCastException instead of being reported as missing.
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

      id = R.id.ll_talk;
      LinearLayout llTalk = ViewBindings.findChildViewById(rootView, id);
      if (llTalk == null) {
        break missingId;
      }

      // Checks fl_talk, the FrameLayout child, not the root. The root itself is never matched by
      // these child lookups.
      id = R.id.fl_talk;
      FrameLayout flTalk = ViewBindings.findChildViewById(rootView, id);
      if (flTalk == null) {
        break missingId;
      }

      id = R.id.iv_voice_level;
      ImageView ivVoiceLevel = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceLevel == null) {
        break missingId;
      }

      id = R.id.tv_cancel_tip;
      TextView tvCancelTip = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelTip == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      // Last lookup. If only pb_loading is absent, every earlier field has been found and then
      // discarded when this breaks out.
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      // Runs only after all sixteen children are found. A root that is not a FrameLayout fails
      // here with ClassCastException.
      return new ActivityVoiceTranslationBinding((FrameLayout) rootView, ivBack, ivPlayType, ivClear, rvConv, llNoRecord, llLanguageSelect, llLanguageIn, tvLanguageIn, ivChange, llLanguageOut, tvLanguageOut, llTalk, flTalk, ivVoiceLevel, tvCancelTip, pbLoading);
    }
    // Example: a missing tv_cancel_tip leaves id at R.id.tv_cancel_tip, and the message ends in
    // id/tv_cancel_tip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
