/*
 * Gives typed access to the nine child views of the activity_modification layout, two EditTexts
 * among them. inflate builds the tree from R.layout.activity_modification and delegates to bind,
 * which finds each child by ID. bind calls the private constructor only when all nine exist;
 * otherwise it throws, naming the missing ID. The fields are final, so a binding keeps the same
 * views for its lifetime.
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

public final class ActivityModificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etNewPsw;

  @NonNull
  public final EditText etOldPsw;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivNewPsw;

  @NonNull
  public final ImageView ivOldPsw;

  @NonNull
  public final TextView tvGetCode;

  @NonNull
  public final TextView tvOver;

  @NonNull
  public final TextView tvPswHint;

  @NonNull
  public final TextView tvTitle;

  /**
   * Called only from bind after every lookup returned non-null, so no field is ever null.
   */
  private ActivityModificationBinding(@NonNull LinearLayout rootView, @NonNull EditText etNewPsw,
      @NonNull EditText etOldPsw, @NonNull ImageView ivBack, @NonNull ImageView ivNewPsw,
      @NonNull ImageView ivOldPsw, @NonNull TextView tvGetCode, @NonNull TextView tvOver,
      @NonNull TextView tvPswHint, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etNewPsw = etNewPsw;
    this.etOldPsw = etOldPsw;
    this.ivBack = ivBack;
    this.ivNewPsw = ivNewPsw;
    this.ivOldPsw = ivOldPsw;
    this.tvGetCode = tvGetCode;
    this.tvOver = tvOver;
    this.tvPswHint = tvPswHint;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityModificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for the three-argument overload with no parent and no attaching; the returned root
    // carries no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityModificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root, and
    // addView below attaches it when asked. Passing attachToParent true with a null parent throws
    // NullPointerException there.
    View root = inflater.inflate(R.layout.activity_modification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityModificationBinding bind(@NonNull View rootView) {
    // Every required child view must be present; otherwise the first missing ID is reported.
    int id;
    // Worked case: if et_old_psw is absent, etNewPsw has already been found and id was just set to
    // R.id.et_old_psw. The break then skips the constructor, so the code after this block reports
    // et_old_psw.
    missingId: {
      id = R.id.et_new_psw;
      EditText etNewPsw = ViewBindings.findChildViewById(rootView, id);
      if (etNewPsw == null) {
        break missingId;
      }

      id = R.id.et_old_psw;
      EditText etOldPsw = ViewBindings.findChildViewById(rootView, id);
      if (etOldPsw == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_new_psw;
      ImageView ivNewPsw = ViewBindings.findChildViewById(rootView, id);
      if (ivNewPsw == null) {
        break missingId;
      }

      id = R.id.iv_old_psw;
      ImageView ivOldPsw = ViewBindings.findChildViewById(rootView, id);
      if (ivOldPsw == null) {
        break missingId;
      }

      id = R.id.tv_get_code;
      TextView tvGetCode = ViewBindings.findChildViewById(rootView, id);
      if (tvGetCode == null) {
        break missingId;
      }

      id = R.id.tv_over;
      TextView tvOver = ViewBindings.findChildViewById(rootView, id);
      if (tvOver == null) {
        break missingId;
      }

      id = R.id.tv_psw_hint;
      TextView tvPswHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPswHint == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException even though all
      // nine children were found.
      return new ActivityModificationBinding((LinearLayout) rootView, etNewPsw, etOldPsw, ivBack,
          ivNewPsw, ivOldPsw, tvGetCode, tvOver, tvPswHint, tvTitle);
    }
    // getResourceName converts the numeric ID into its full name of the form package:id/entry, so
    // the message shows a readable ID rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
