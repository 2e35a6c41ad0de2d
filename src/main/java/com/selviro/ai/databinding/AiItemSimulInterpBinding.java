/*
 * Binds the ai_item_simul_interp layout, a LinearLayout holding the TextViews tvSrc and tvTran.
 * inflate builds the tree and passes it to bind. bind looks up both ids and either wraps them or
 * throws a NullPointerException naming the first id it could not find.
 */
package com.selviro.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * Holds the views of the ai_item_simul_interp layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class AiItemSimulInterpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSrc;

  @NonNull
  public final TextView tvTran;

  private AiItemSimulInterpBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvSrc,
      @NonNull TextView tvTran) {
    this.rootView = rootView;
    this.tvSrc = tvSrc;
    this.tvTran = tvTran;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiItemSimulInterpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiItemSimulInterpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the call returns the new root. parent only supplies layout params;
    // addView attaches the root when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.ai_item_simul_interp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiItemSimulInterpBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.tv_src;
      TextView tvSrc = ViewBindings.findChildViewById(rootView, id);
      if (tvSrc == null) {
        break missingId;
      }

      id = R.id.tv_tran;
      TextView tvTran = ViewBindings.findChildViewById(rootView, id);
      if (tvTran == null) {
        break missingId;
      }

      return new AiItemSimulInterpBinding((LinearLayout) rootView, tvSrc, tvTran);
    }
    // If tv_src resolves but tv_tran does not, id is R.id.tv_tran here and the message ends with
    // its full name, ":id/tv_tran".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
