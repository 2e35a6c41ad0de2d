/*
 * Binds the ai_activity_call_translation view tree: back icon, title, language A and B texts with
 * a swap icon, two mode texts, the status, duration and delay texts, a content FrameLayout, the
 * auto-play and record icons, and a start button, all under a LinearLayout root. inflate builds
 * the tree, attaches it only on request, and calls bind. bind resolves the fourteen children in a
 * fixed order and throws on the first missing id.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * Holds the views of the ai_activity_call_translation layout (the call translation screen).
 */
public final class AiActivityCallTranslationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvLanguageA;

  @NonNull
  public final ImageView ivChange;

  @NonNull
  public final TextView tvLanguageB;

  /**
   * Stored as a TextView. bind casts the view at ll_call_translation to TextView, and the same
   * holds for llCallRecord.
   */
  @NonNull
  public final TextView llCallTranslation;

  @NonNull
  public final TextView llCallRecord;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvDelay;

  @NonNull
  public final FrameLayout flContent;

  @NonNull
  public final ImageView ivAutoPlay;

  @NonNull
  public final ImageView ivRecordStart;

  @NonNull
  public final TextView btnStart;

  /**
   * Parameter order matches the lookups in bind and the call at its end. A new view must be added
   * to the fields, this signature and bind together.
   */
  private AiActivityCallTranslationBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull TextView tvLanguageA, @NonNull ImageView ivChange, @NonNull TextView tvLanguageB, @NonNull TextView llCallTranslation, @NonNull TextView llCallRecord, @NonNull TextView tvStatus, @NonNull TextView tvDuration, @NonNull TextView tvDelay, @NonNull FrameLayout flContent, @NonNull ImageView ivAutoPlay, @NonNull ImageView ivRecordStart, @NonNull TextView btnStart) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.tvLanguageA = tvLanguageA;
    this.ivChange = ivChange;
    this.tvLanguageB = tvLanguageB;
    this.llCallTranslation = llCallTranslation;
    this.llCallRecord = llCallRecord;
    this.tvStatus = tvStatus;
    this.tvDuration = tvDuration;
    this.tvDelay = tvDelay;
    this.flContent = flContent;
    this.ivAutoPlay = ivAutoPlay;
    this.ivRecordStart = ivRecordStart;
    this.btnStart = btnStart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityCallTranslationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityCallTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached even when attachToParent is true. The parent is used only for layout
    // params, and the single attach is the addView below.
    View root = inflater.inflate(R.layout.ai_activity_call_translation, parent, false);
    if (attachToParent) {
      // addView on a null parent would throw, so attachToParent true needs a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityCallTranslationBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      // Lookup order decides which id the exception reports when several are missing. iv_back is
      // checked first.
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_language_a;
      TextView tvLanguageA = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageA == null) {
        break missingId;
      }

      id = R.id.iv_change;
      ImageView ivChange = ViewBindings.findChildViewById(rootView, id);
      if (ivChange == null) {
        break missingId;
      }

      id = R.id.tv_language_b;
      TextView tvLanguageB = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguageB == null) {
        break missingId;
      }

      id = R.id.ll_call_translation;
      TextView llCallTranslation = ViewBindings.findChildViewById(rootView, id);
      if (llCallTranslation == null) {
        break missingId;
      }

      id = R.id.ll_call_record;
      TextView llCallRecord = ViewBindings.findChildViewById(rootView, id);
      if (llCallRecord == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_delay;
      TextView tvDelay = ViewBindings.findChildViewById(rootView, id);
      if (tvDelay == null) {
        break missingId;
      }

      id = R.id.fl_content;
      // flContent is a FrameLayout child found by fl_content. It is not the root, which bind casts
      // to LinearLayout.
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      id = R.id.iv_auto_play;
      ImageView ivAutoPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivAutoPlay == null) {
        break missingId;
      }

      id = R.id.iv_record_start;
      ImageView ivRecordStart = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordStart == null) {
        break missingId;
      }

      // Checked last. If only btn_start is absent, all earlier lookups succeed and the error names
      // btn_start.
      id = R.id.btn_start;
      TextView btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      // All fourteen children are non-null here. The cast throws ClassCastException for a root
      // that is not a LinearLayout.
      return new AiActivityCallTranslationBinding((LinearLayout) rootView, ivBack, tvTitle, tvLanguageA, ivChange, tvLanguageB, llCallTranslation, llCallRecord, tvStatus, tvDuration, tvDelay, flContent, ivAutoPlay, ivRecordStart, btnStart);
    }
    // Example: with tv_delay absent, id was left at R.id.tv_delay by the break, so the message
    // ends in id/tv_delay.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
