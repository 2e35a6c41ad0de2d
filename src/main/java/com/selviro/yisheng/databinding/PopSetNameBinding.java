/*
 * Wraps the name-editing popup layout, giving typed access to its text input, title and two action
 * text views. Callers obtain it through inflate, which builds the tree and calls bind, or through
 * bind on an existing tree. bind checks et_name, tv_cancel, tv_determine and tv_title in that
 * order and throws on the first absent one, so no field of a returned binding is null.
 */
package com.selviro.yisheng.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.yisheng.R;

/**
 * 名称修改
 */
public final class PopSetNameBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText etName;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvDetermine;

  @NonNull
  public final TextView tvTitle;

  private PopSetNameBinding(@NonNull RelativeLayout rootView, @NonNull EditText etName,
      @NonNull TextView tvCancel, @NonNull TextView tvDetermine, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etName = etName;
    this.tvCancel = tvCancel;
    this.tvDetermine = tvDetermine;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopSetNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopSetNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, while a non-null parent still shapes the root's
    // layout params.
    View root = inflater.inflate(R.layout.pop_set_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopSetNameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.et_name;
      // findChildViewById searches the root's descendants for the id and returns null when none
      // matches. The next check turns that null into a break.
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_determine;
      TextView tvDetermine = ViewBindings.findChildViewById(rootView, id);
      if (tvDetermine == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed. The cast requires the root to be a
      // RelativeLayout.
      return new PopSetNameBinding((RelativeLayout) rootView, etName, tvCancel, tvDetermine,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
