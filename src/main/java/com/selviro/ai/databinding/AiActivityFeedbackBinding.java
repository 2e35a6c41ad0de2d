/*
 * Binds the ai_activity_feedback view tree: a back icon, a title, two EditText inputs for
 * description and contact, a description count text and a submit text, under a LinearLayout root.
 * inflate creates the tree, attaches it only on request, and hands it to bind. bind looks up the
 * six children in order and throws naming the first id it cannot find.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * Holds the views of the ai_activity_feedback layout (the feedback screen).
 */
public final class AiActivityFeedbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as EditText, so callers can read and watch its editable text without casting.
   */
  @NonNull
  public final EditText editDescription;

  @NonNull
  public final TextView tvDescCount;

  @NonNull
  public final EditText editContact;

  @NonNull
  public final TextView tvSubmit;

  private AiActivityFeedbackBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull EditText editDescription, @NonNull TextView tvDescCount, @NonNull EditText editContact, @NonNull TextView tvSubmit) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.editDescription = editDescription;
    this.tvDescCount = tvDescCount;
    this.editContact = editContact;
    this.tvSubmit = tvSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent layout params. Showing getRoot() is the caller's
    // job.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching. The parent only supplies layout params, and the addView below
    // attaches once; it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ai_activity_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityFeedbackBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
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

      id = R.id.edit_description;
      // The generic lookup casts on assignment. A view at edit_description that is not an EditText
      // throws ClassCastException instead of being reported missing.
      EditText editDescription = ViewBindings.findChildViewById(rootView, id);
      if (editDescription == null) {
        break missingId;
      }

      id = R.id.tv_desc_count;
      TextView tvDescCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDescCount == null) {
        break missingId;
      }

      id = R.id.edit_contact;
      EditText editContact = ViewBindings.findChildViewById(rootView, id);
      if (editContact == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      TextView tvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      // Runs only when all six children exist. The root must be a LinearLayout or the cast throws.
      return new AiActivityFeedbackBinding((LinearLayout) rootView, ivBack, tvTitle, editDescription, tvDescCount, editContact, tvSubmit);
    }
    // Example: a layout lacking tv_desc_count arrives here with id set to R.id.tv_desc_count,
    // giving a message ending in id/tv_desc_count.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
