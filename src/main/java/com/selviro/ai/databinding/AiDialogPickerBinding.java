/*
 * Gives typed access to the views of the picker dialog layout: a title bar, an OK label, a divider
 * line and an option wheel. The inflate methods create the layout, optionally attach it, and pass
 * its root to bind. bind looks up each of the five required children by id and builds the binding
 * only when every one is found. Otherwise it throws with the missing view's resource name.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout;
import com.selviro.ai.R;

/**
 * Holds only view references; the root is private and reached through getRoot.
 */
public final class AiDialogPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout pickerTitleContainer;

  @NonNull
  public final TextView tvOk;

  @NonNull
  public final TextView tvPickerTitle;

  @NonNull
  public final View viewHeightLine;

  @NonNull
  public final OptionWheelLayout wheelOption;

  private AiDialogPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout pickerTitleContainer, @NonNull TextView tvOk,
      @NonNull TextView tvPickerTitle, @NonNull View viewHeightLine,
      @NonNull OptionWheelLayout wheelOption) {
    this.rootView = rootView;
    this.pickerTitleContainer = pickerTitleContainer;
    this.tvOk = tvOk;
    this.tvPickerTitle = tvPickerTitle;
    this.viewHeightLine = viewHeightLine;
    this.wheelOption = wheelOption;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiDialogPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent to resolve the root's XML layout parameters
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiDialogPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root rather than the
    // parent. Attaching is then done by hand. A true attachToParent requires a non-null parent, or
    // addView fails.
    View root = inflater.inflate(R.layout.ai_dialog_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiDialogPickerBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.picker_title_container;
      ConstraintLayout pickerTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (pickerTitleContainer == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      TextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.tv_picker_title;
      TextView tvPickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPickerTitle == null) {
        break missingId;
      }

      id = R.id.view_height_line;
      View viewHeightLine = ViewBindings.findChildViewById(rootView, id);
      if (viewHeightLine == null) {
        break missingId;
      }

      id = R.id.wheel_option;
      OptionWheelLayout wheelOption = ViewBindings.findChildViewById(rootView, id);
      if (wheelOption == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root throws
      // ClassCastException here.
      return new AiDialogPickerBinding((ConstraintLayout) rootView, pickerTitleContainer, tvOk,
          tvPickerTitle, viewHeightLine, wheelOption);
    }
    // Turns the numeric id into its resource name, so the message names the view rather than
    // showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
