/*
 * Gives typed access to the twenty named child views of activity_login, mostly EditText inputs,
 * ImageView icons and TextView labels plus one plain View, along with the LinearLayout root.
 * Callers get an instance from inflate, which builds the tree and delegates, or from bind on an
 * existing tree. bind searches for each id in a fixed sequence, and construction happens only
 * after all twenty have been found. The first missing one aborts with a NullPointerException
 * naming it.
 */
package com.selviro.yisheng.databinding;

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

import com.selviro.yisheng.R;

/**
 * Binds R.layout.activity_login.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etNumber;

  @NonNull
  public final EditText etPsw;

  /**
   * etPsw2 and ivPsw2 are separate views with their own ids, checked independently of etPsw and
   * ivPsw.
   */
  @NonNull
  public final EditText etPsw2;

  @NonNull
  public final EditText etVcode;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivPolicy;

  @NonNull
  public final ImageView ivPsw;

  @NonNull
  public final ImageView ivPsw2;

  @NonNull
  public final LinearLayout llPolicy;

  @NonNull
  public final LinearLayout llVcode;

  @NonNull
  public final TextView tvForgetPsw;

  @NonNull
  public final TextView tvGuestMode;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvLoginHint;

  @NonNull
  public final TextView tvPrivacyPolicy;

  @NonNull
  public final TextView tvSendVcode;

  @NonNull
  public final TextView tvServiceAgreement;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as plain View, so any view class carrying id view_line satisfies bind; the other fields
   * fail with ClassCastException if their view has a different class.
   */
  @NonNull
  public final View viewLine;

  /**
   * Private, so every instance comes from bind with all twenty views already checked non-null.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull EditText etNumber, @NonNull EditText etPsw, @NonNull EditText etPsw2, @NonNull EditText etVcode, @NonNull ImageView ivBack, @NonNull ImageView ivClear, @NonNull ImageView ivPolicy, @NonNull ImageView ivPsw, @NonNull ImageView ivPsw2, @NonNull LinearLayout llPolicy, @NonNull LinearLayout llVcode, @NonNull TextView tvForgetPsw, @NonNull TextView tvGuestMode, @NonNull TextView tvLogin, @NonNull TextView tvLoginHint, @NonNull TextView tvPrivacyPolicy, @NonNull TextView tvSendVcode, @NonNull TextView tvServiceAgreement, @NonNull TextView tvTitle, @NonNull View viewLine) {
    this.rootView = rootView;
    this.etNumber = etNumber;
    this.etPsw = etPsw;
    this.etPsw2 = etPsw2;
    this.etVcode = etVcode;
    this.ivBack = ivBack;
    this.ivClear = ivClear;
    this.ivPolicy = ivPolicy;
    this.ivPsw = ivPsw;
    this.ivPsw2 = ivPsw2;
    this.llPolicy = llPolicy;
    this.llVcode = llVcode;
    this.tvForgetPsw = tvForgetPsw;
    this.tvGuestMode = tvGuestMode;
    this.tvLogin = tvLogin;
    this.tvLoginHint = tvLoginHint;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvSendVcode = tvSendVcode;
    this.tvServiceAgreement = tvServiceAgreement;
    this.tvTitle = tvTitle;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind received; it is the top of the tree holding all the
    // fields above.
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, leaving the root detached and without
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given, the inflater uses it to generate fitting layout params; false defers
    // attaching to the branch below, so it happens only on request.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; reaching this with null throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Carries the id of the lookup in progress; after a break, it is the id that returned null.
    int id;
    // All twenty checks share this one exit, so the error path is written once below the block.
    missingId: {
      // First of twenty lookups; they run in the order written, and the sequence halts at the
      // first null.
      id = R.id.et_number;
      EditText etNumber = ViewBindings.findChildViewById(rootView, id);
      if (etNumber == null) {
        break missingId;
      }

      id = R.id.et_psw;
      EditText etPsw = ViewBindings.findChildViewById(rootView, id);
      if (etPsw == null) {
        break missingId;
      }

      id = R.id.et_psw2;
      EditText etPsw2 = ViewBindings.findChildViewById(rootView, id);
      if (etPsw2 == null) {
        break missingId;
      }

      id = R.id.et_vcode;
      EditText etVcode = ViewBindings.findChildViewById(rootView, id);
      if (etVcode == null) {
        break missingId;
      }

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

      id = R.id.iv_policy;
      ImageView ivPolicy = ViewBindings.findChildViewById(rootView, id);
      if (ivPolicy == null) {
        break missingId;
      }

      id = R.id.iv_psw;
      ImageView ivPsw = ViewBindings.findChildViewById(rootView, id);
      if (ivPsw == null) {
        break missingId;
      }

      id = R.id.iv_psw2;
      ImageView ivPsw2 = ViewBindings.findChildViewById(rootView, id);
      if (ivPsw2 == null) {
        break missingId;
      }

      id = R.id.ll_policy;
      LinearLayout llPolicy = ViewBindings.findChildViewById(rootView, id);
      if (llPolicy == null) {
        break missingId;
      }

      id = R.id.ll_vcode;
      LinearLayout llVcode = ViewBindings.findChildViewById(rootView, id);
      if (llVcode == null) {
        break missingId;
      }

      id = R.id.tv_forget_psw;
      TextView tvForgetPsw = ViewBindings.findChildViewById(rootView, id);
      if (tvForgetPsw == null) {
        break missingId;
      }

      id = R.id.tv_guest_mode;
      TextView tvGuestMode = ViewBindings.findChildViewById(rootView, id);
      if (tvGuestMode == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_login_hint;
      TextView tvLoginHint = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginHint == null) {
        break missingId;
      }

      id = R.id.tv_privacy_policy;
      TextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tv_send_vcode;
      TextView tvSendVcode = ViewBindings.findChildViewById(rootView, id);
      if (tvSendVcode == null) {
        break missingId;
      }

      id = R.id.tv_service_agreement;
      TextView tvServiceAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceAgreement == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after every lookup has succeeded, so a missing child
      // is reported ahead of a wrong root type.
      return new ActivityLoginBinding((LinearLayout) rootView, etNumber, etPsw, etPsw2, etVcode, ivBack, ivClear, ivPolicy, ivPsw, ivPsw2, llPolicy, llVcode, tvForgetPsw, tvGuestMode, tvLogin, tvLoginHint, tvPrivacyPolicy, tvSendVcode, tvServiceAgreement, tvTitle, viewLine);
    }
    // Example: if both et_psw2 and tv_title are missing, the third lookup breaks first, id holds
    // R.id.et_psw2, and the message ends in ":id/et_psw2"; tv_title is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
