/*
 * Wraps the ai_activity_record layout so callers reach its ten child views through typed final
 * fields. Either inflate overload builds the tree and passes the root to bind. bind looks up each
 * id in turn; when all ten resolve it builds the holder with the LinearLayout root, otherwise it
 * throws a NullPointerException naming the first absent id. The order of the lookups only decides
 * which id is reported when several are missing.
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
 * Holds the views of the ai_activity_record layout (the recording and transcription screen).
 */
public final class AiActivityRecordBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot with its concrete LinearLayout type so callers need no
   * cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final TextView tvRecordTime;

  @NonNull
  public final TextView tvStatus;

  /**
   * Found by id like the other fields; this class attaches no adapter or layout manager to it.
   */
  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivPlayOrPause;

  @NonNull
  public final ImageView ivRecordStart;

  @NonNull
  public final ImageView ivSave;

  private AiActivityRecordBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull TextView tvLanguage, @NonNull TextView tvRecordTime, @NonNull TextView tvStatus, @NonNull RecyclerView rvList, @NonNull ImageView ivDelete, @NonNull ImageView ivPlayOrPause, @NonNull ImageView ivRecordStart, @NonNull ImageView ivSave) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.tvLanguage = tvLanguage;
    this.tvRecordTime = tvRecordTime;
    this.tvStatus = tvStatus;
    this.rvList = rvList;
    this.ivDelete = ivDelete;
    this.ivPlayOrPause = ivPlayOrPause;
    this.ivRecordStart = ivRecordStart;
    this.ivSave = ivSave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes in the XML have nothing to resolve
    // against and are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater, which still uses parent to build matching
    // layout params; addView below attaches the root only when asked. A true flag with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.ai_activity_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityRecordBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.iv_back;
      // findChildViewById searches the root's descendants, not the root itself, and the
      // assignment's type acts as a checked cast. A view of another class under this id throws
      // ClassCastException here.
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_language;
      TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.tv_record_time;
      TextView tvRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordTime == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_play_or_pause;
      ImageView ivPlayOrPause = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayOrPause == null) {
        break missingId;
      }

      id = R.id.iv_record_start;
      ImageView ivRecordStart = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordStart == null) {
        break missingId;
      }

      id = R.id.iv_save;
      ImageView ivSave = ViewBindings.findChildViewById(rootView, id);
      if (ivSave == null) {
        break missingId;
      }

      return new AiActivityRecordBinding((LinearLayout) rootView, ivBack, tvTitle, tvLanguage, tvRecordTime, tvStatus, rvList, ivDelete, ivPlayOrPause, ivRecordStart, ivSave);
    }
    // getResourceName gives the name in package:type/entry form, so a missing tv_status ends the
    // message with ":id/tv_status".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
