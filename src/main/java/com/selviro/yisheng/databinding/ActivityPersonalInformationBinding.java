/*
 * Gives typed access to the ten child views of the activity_personal_information layout. inflate
 * builds the tree from R.layout.activity_personal_information and hands the root to bind, which
 * checks each child by ID in alphabetical order. bind either builds the binding through the
 * private constructor or throws, naming the first missing ID. All fields are final and fixed at
 * construction.
 */
package com.selviro.yisheng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.yisheng.R;

public final class ActivityPersonalInformationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llAvtor;

  @NonNull
  public final LinearLayout llNick;

  @NonNull
  public final LinearLayout llPhone;

  @NonNull
  public final LinearLayout llPsw;

  /**
   * Typed RelativeLayout, while the other ll fields are LinearLayout; bind's assignment throws
   * ClassCastException if the ll_title view is not a RelativeLayout.
   */
  @NonNull
  public final RelativeLayout llTitle;

  @NonNull
  public final LinearLayout llWriteOff;

  /**
   * An ImageView, unlike tvNick and tvPhone; the tv_avtor view must be an ImageView or bind fails
   * with ClassCastException.
   */
  @NonNull
  public final ImageView tvAvtor;

  @NonNull
  public final TextView tvNick;

  @NonNull
  public final TextView tvPhone;

  /**
   * Private; bind calls it only after all ten lookups return non-null.
   */
  private ActivityPersonalInformationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivBack, @NonNull LinearLayout llAvtor, @NonNull LinearLayout llNick,
      @NonNull LinearLayout llPhone, @NonNull LinearLayout llPsw, @NonNull RelativeLayout llTitle,
      @NonNull LinearLayout llWriteOff, @NonNull ImageView tvAvtor, @NonNull TextView tvNick,
      @NonNull TextView tvPhone) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.llAvtor = llAvtor;
    this.llNick = llNick;
    this.llPhone = llPhone;
    this.llPsw = llPsw;
    this.llTitle = llTitle;
    this.llWriteOff = llWriteOff;
    this.tvAvtor = tvAvtor;
    this.tvNick = tvNick;
    this.tvPhone = tvPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, a supplied parent only generates the root's layout parameters, and
    // addView performs any attaching. attachToParent true needs a non-null parent, or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_personal_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPersonalInformationBinding bind(@NonNull View rootView) {
    // Every required child view must be present; otherwise the first missing ID is reported.
    int id;
    // If ll_psw is absent, ivBack, llAvtor, llNick and llPhone have already been found, so id is
    // R.id.ll_psw when the break runs and the throw after this block reports ll_psw.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_avtor;
      LinearLayout llAvtor = ViewBindings.findChildViewById(rootView, id);
      if (llAvtor == null) {
        break missingId;
      }

      id = R.id.ll_nick;
      LinearLayout llNick = ViewBindings.findChildViewById(rootView, id);
      if (llNick == null) {
        break missingId;
      }

      id = R.id.ll_phone;
      LinearLayout llPhone = ViewBindings.findChildViewById(rootView, id);
      if (llPhone == null) {
        break missingId;
      }

      id = R.id.ll_psw;
      LinearLayout llPsw = ViewBindings.findChildViewById(rootView, id);
      if (llPsw == null) {
        break missingId;
      }

      id = R.id.ll_title;
      RelativeLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.ll_write_off;
      LinearLayout llWriteOff = ViewBindings.findChildViewById(rootView, id);
      if (llWriteOff == null) {
        break missingId;
      }

      id = R.id.tv_avtor;
      ImageView tvAvtor = ViewBindings.findChildViewById(rootView, id);
      if (tvAvtor == null) {
        break missingId;
      }

      id = R.id.tv_nick;
      TextView tvNick = ViewBindings.findChildViewById(rootView, id);
      if (tvNick == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after every child
      // check has passed.
      return new ActivityPersonalInformationBinding((LinearLayout) rootView, ivBack, llAvtor,
          llNick, llPhone, llPsw, llTitle, llWriteOff, tvAvtor, tvNick, tvPhone);
    }
    // getResourceName turns the integer ID into a package:id/entry name, so the message ends in,
    // for example, id/ll_psw.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
