/*
 * Turns the ai_activity_image_browse layout into a typed holder. inflate builds the view tree and
 * hands its root to bind. bind finds the two child ImageViews by id, then either wraps them with
 * the FrameLayout root or throws, naming the first id it could not find. Callers read ivBack and
 * photoView directly and use getRoot as the screen's content.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * Holds the views of the ai_activity_image_browse layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class AiActivityImageBrowseBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView photoView;

  private AiActivityImageBrowseBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivBack, @NonNull ImageView photoView) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.photoView = photoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityImageBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityImageBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, so layout params still come from parent but the call returns the
    // new root; attachment is done by hand below. A true attachToParent with a null parent makes
    // the addView call throw NullPointerException.
    View root = inflater.inflate(R.layout.ai_activity_image_browse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityImageBrowseBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.photo_view;
      ImageView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after both children are found, so a root of another type
      // throws ClassCastException rather than the missing-view error.
      return new AiActivityImageBrowseBinding((FrameLayout) rootView, ivBack, photoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
