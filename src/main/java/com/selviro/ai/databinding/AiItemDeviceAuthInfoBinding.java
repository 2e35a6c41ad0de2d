/*
 * Binds the ai_item_device_auth_info layout, a LinearLayout with four TextViews, so each one's
 * text can be set through typed fields. inflate with a parent builds the tree using that parent's
 * layout params. bind checks the four ids in a fixed order. A layout missing any of them fails
 * with a NullPointerException naming the first absent id.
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
 * Holds the views of the ai_item_device_auth_info layout (one authorised device row).
 */
public final class AiItemDeviceAuthInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceMac;

  @NonNull
  public final TextView tvActivationStatus;

  @NonNull
  public final TextView tvValidity;

  private AiItemDeviceAuthInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDeviceName, @NonNull TextView tvDeviceMac, @NonNull TextView tvActivationStatus, @NonNull TextView tvValidity) {
    this.rootView = rootView;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceMac = tvDeviceMac;
    this.tvActivationStatus = tvActivationStatus;
    this.tvValidity = tvValidity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiItemDeviceAuthInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout_ sizes are not applied, and a ViewGroup it is later
    // added to supplies default params; the three-argument form keeps them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiItemDeviceAuthInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ai_item_device_auth_info, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiItemDeviceAuthInfoBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.tv_device_name;
      // Looks only among the root's descendants. A root that is not a ViewGroup makes every lookup
      // return null, so the first id, tv_device_name, is the one reported.
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_device_mac;
      TextView tvDeviceMac = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceMac == null) {
        break missingId;
      }

      id = R.id.tv_activation_status;
      TextView tvActivationStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvActivationStatus == null) {
        break missingId;
      }

      id = R.id.tv_validity;
      TextView tvValidity = ViewBindings.findChildViewById(rootView, id);
      if (tvValidity == null) {
        break missingId;
      }

      // Each TextView is stored as found. This class sets no text, so the views hold their XML
      // text until a caller sets them.
      return new AiItemDeviceAuthInfoBinding((LinearLayout) rootView, tvDeviceName, tvDeviceMac, tvActivationStatus, tvValidity);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
