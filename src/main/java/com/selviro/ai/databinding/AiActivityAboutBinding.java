/*
 * Binds the ai_activity_about view tree: a back icon, a title, the app name and version name
 * texts, and two text entries for the privacy policy and user agreement. inflate creates the tree,
 * attaches it only on request, and calls bind. bind finds the six children in order and throws
 * naming the first missing id.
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

/**
 * Holds the views of the ai_activity_about layout (the about screen).
 */
public final class AiActivityAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvAppVersionName;

  /**
   * Held as a TextView. bind casts the view at ll_privacy_policy to TextView, so the layout must
   * use a TextView or subclass there.
   */
  @NonNull
  public final TextView llPrivacyPolicy;

  @NonNull
  public final TextView llUserAgreement;

  private AiActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull TextView tvAppName, @NonNull TextView tvAppVersionName, @NonNull TextView llPrivacyPolicy, @NonNull TextView llUserAgreement) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.tvAppName = tvAppName;
    this.tvAppVersionName = tvAppVersionName;
    this.llPrivacyPolicy = llPrivacyPolicy;
    this.llUserAgreement = llUserAgreement;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root. The caller decides where getRoot() is shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done by the addView below, and it
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ai_activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivityAboutBinding bind(@NonNull View rootView) {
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

      id = R.id.tv_app_name;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tv_app_version_name;
      TextView tvAppVersionName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersionName == null) {
        break missingId;
      }

      id = R.id.ll_privacy_policy;
      // A view at ll_privacy_policy that is not a TextView throws ClassCastException on this
      // assignment rather than taking the missing-id path.
      TextView llPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (llPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.ll_user_agreement;
      TextView llUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (llUserAgreement == null) {
        break missingId;
      }

      // Requires a LinearLayout root, or the cast throws ClassCastException.
      return new AiActivityAboutBinding((LinearLayout) rootView, ivBack, tvTitle, tvAppName, tvAppVersionName, llPrivacyPolicy, llUserAgreement);
    }
    // Example: if tv_app_version_name is absent, the message ends in id/tv_app_version_name,
    // because id was set just before that lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
