/*
 * Binds the activity_simul_interp view tree to sixteen typed child fields plus its LinearLayout
 * root. Those fields cover the toolbar icons, the ChatRecyclerView content list, the input and
 * output language pickers and the recording controls. inflate creates the tree and, if asked,
 * attaches it to a parent, then hands it to bind. bind resolves the children one by one in a fixed
 * order and stops at the first id that has no view. Callers then use getRoot() as the screen's
 * content and work with the public fields directly.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;
import com.selviro.ai.view.ChatRecyclerView;

/**
 * Holds the views of the activity_simul_interp layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class ActivitySimulInterpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivAutoPlay;

  @NonNull
  public final ImageView ivSave;

  @NonNull
  public final ImageView ivList;

  /**
   * Typed as the app's own ChatRecyclerView, so the layout must use that class at rv_content, not
   * a plain RecyclerView.
   */
  @NonNull
  public final ChatRecyclerView rvContent;

  @NonNull
  public final TextView tvTip;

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
  public final TextView tvRecordTime;

  @NonNull
  public final ImageView ivRecordStart;

  /**
   * Held only as View, so any view class at lav_record_end satisfies bind. Callers needing a
   * richer type must cast it themselves.
   */
  @NonNull
  public final View lavRecordEnd;

  @NonNull
  public final TextView tvRecordMsg;

  /**
   * Argument order matches the order of the lookups in bind and the call at the end of it. Adding
   * a view means changing all three together.
   */
  private ActivitySimulInterpBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivBack,
      @NonNull ImageView ivAutoPlay,
      @NonNull ImageView ivSave,
      @NonNull ImageView ivList,
      @NonNull ChatRecyclerView rvContent,
      @NonNull TextView tvTip,
      @NonNull LinearLayout llLanguageSelect,
      @NonNull LinearLayout llLanguageIn,
      @NonNull TextView tvLanguageIn,
      @NonNull ImageView ivChange,
      @NonNull LinearLayout llLanguageOut,
      @NonNull TextView tvLanguageOut,
      @NonNull TextView tvRecordTime,
      @NonNull ImageView ivRecordStart,
      @NonNull View lavRecordEnd,
      @NonNull TextView tvRecordMsg) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivAutoPlay = ivAutoPlay;
    this.ivSave = ivSave;
    this.ivList = ivList;
    this.rvContent = rvContent;
    this.tvTip = tvTip;
    this.llLanguageSelect = llLanguageSelect;
    this.llLanguageIn = llLanguageIn;
    this.tvLanguageIn = tvLanguageIn;
    this.ivChange = ivChange;
    this.llLanguageOut = llLanguageOut;
    this.tvLanguageOut = tvLanguageOut;
    this.tvRecordTime = tvRecordTime;
    this.ivRecordStart = ivRecordStart;
    this.lavRecordEnd = lavRecordEnd;
    this.tvRecordMsg = tvRecordMsg;
  }

  /**
   * Returns the same LinearLayout instance bind received, not a copy.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySimulInterpBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root with no parent layout params. The caller must add getRoot() to a
    // window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySimulInterpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching is
    // left to the addView below, so the view is not added twice.
    View root = inflater.inflate(R.layout.activity_simul_interp, parent, false);
    if (attachToParent) {
      // Runs only when asked to attach. A null parent at this point would throw, so attachToParent
      // true needs a real parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySimulInterpBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      // The lookups run in field order. If several views are missing, the exception names only the
      // first one, here starting with iv_back.
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_auto_play;
      ImageView ivAutoPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivAutoPlay == null) {
        break missingId;
      }

      id = R.id.iv_save;
      ImageView ivSave = ViewBindings.findChildViewById(rootView, id);
      if (ivSave == null) {
        break missingId;
      }

      id = R.id.iv_list;
      ImageView ivList = ViewBindings.findChildViewById(rootView, id);
      if (ivList == null) {
        break missingId;
      }

      id = R.id.rv_content;
      // findChildViewById is generic, so the assignment casts. A view with id rv_content that is
      // not a ChatRecyclerView throws ClassCastException rather than returning null.
      ChatRecyclerView rvContent = ViewBindings.findChildViewById(rootView, id);
      if (rvContent == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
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

      id = R.id.tv_record_time;
      TextView tvRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordTime == null) {
        break missingId;
      }

      id = R.id.iv_record_start;
      ImageView ivRecordStart = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordStart == null) {
        break missingId;
      }

      id = R.id.lav_record_end;
      // The lookup is stored as a plain View, so only a missing id, not a wrong view class, can
      // make this check fail.
      View lavRecordEnd = ViewBindings.findChildViewById(rootView, id);
      if (lavRecordEnd == null) {
        break missingId;
      }

      id = R.id.tv_record_msg;
      TextView tvRecordMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordMsg == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned non-null. The cast fails with
      // ClassCastException if the root is not a LinearLayout.
      return new ActivitySimulInterpBinding((LinearLayout) rootView, ivBack, ivAutoPlay, ivSave, ivList, rvContent, tvTip, llLanguageSelect, llLanguageIn, tvLanguageIn, ivChange, llLanguageOut, tvLanguageOut, tvRecordTime, ivRecordStart, lavRecordEnd, tvRecordMsg);
    }
    // Example: if tv_tip is absent, id still holds R.id.tv_tip after the break. The message then
    // ends in id/tv_tip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
