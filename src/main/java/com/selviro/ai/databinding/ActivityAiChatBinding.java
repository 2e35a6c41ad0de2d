/*
 * Gives typed access to the views of the activity_ai_chat layout. Either inflate overload builds
 * the view tree and passes its root to bind. bind looks up eleven child views by id and, only when
 * all are found, hands them with the root cast to LinearLayout to the private constructor. Callers
 * then use the final fields and attach getRoot where needed.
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
import com.selviro.ai.view.ChatRecyclerView;

/**
 * Holds the views of the activity_ai_chat layout. Instances come only from bind, so every field is
 * non-null once built.
 */
public final class ActivityAiChatBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it as LinearLayout rather than plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etInput;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivListen;

  @NonNull
  public final ImageView ivPlayType;

  @NonNull
  public final ImageView ivSend;

  /**
   * Typed only as View, so callers must cast it to reach anything beyond the View methods.
   */
  @NonNull
  public final View lavListen;

  @NonNull
  public final LinearLayout llChatCall;

  @NonNull
  public final LinearLayout llListen;

  /**
   * If the layout puts a view of another class under rv_conv, bind throws ClassCastException on
   * assignment.
   */
  @NonNull
  public final ChatRecyclerView rvConv;

  @NonNull
  public final TextView tvTime;

  /**
   * Stores the views as given with no checks; all checking happens in bind before this runs.
   */
  private ActivityAiChatBinding(@NonNull LinearLayout rootView, @NonNull EditText etInput, @NonNull ImageView ivBack, @NonNull ImageView ivClear, @NonNull ImageView ivListen, @NonNull ImageView ivPlayType, @NonNull ImageView ivSend, @NonNull View lavListen, @NonNull LinearLayout llChatCall, @NonNull LinearLayout llListen, @NonNull ChatRecyclerView rvConv, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.etInput = etInput;
    this.ivBack = ivBack;
    this.ivClear = ivClear;
    this.ivListen = ivListen;
    this.ivPlayType = ivPlayType;
    this.ivSend = ivSend;
    this.lavListen = lavListen;
    this.llChatCall = llChatCall;
    this.llListen = llListen;
    this.rvConv = rvConv;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAiChatBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container until it is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout params. The explicit
    // addView below does the attaching, and it throws NullPointerException when attachToParent is
    // true and parent is null.
    View root = inflater.inflate(R.layout.activity_ai_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiChatBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.et_input;
      // findChildViewById searches below rootView, not rootView itself, so a root carrying one of
      // these ids does not count.
      EditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so a layout missing both iv_back and tv_time reports only
      // iv_back.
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

      id = R.id.iv_listen;
      ImageView ivListen = ViewBindings.findChildViewById(rootView, id);
      if (ivListen == null) {
        break missingId;
      }

      id = R.id.iv_play_type;
      ImageView ivPlayType = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayType == null) {
        break missingId;
      }

      id = R.id.iv_send;
      ImageView ivSend = ViewBindings.findChildViewById(rootView, id);
      if (ivSend == null) {
        break missingId;
      }

      id = R.id.lav_listen;
      View lavListen = ViewBindings.findChildViewById(rootView, id);
      if (lavListen == null) {
        break missingId;
      }

      id = R.id.ll_chat_call;
      LinearLayout llChatCall = ViewBindings.findChildViewById(rootView, id);
      if (llChatCall == null) {
        break missingId;
      }

      id = R.id.ll_listen;
      LinearLayout llListen = ViewBindings.findChildViewById(rootView, id);
      if (llListen == null) {
        break missingId;
      }

      id = R.id.rv_conv;
      ChatRecyclerView rvConv = ViewBindings.findChildViewById(rootView, id);
      if (rvConv == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here, not the missing-view error.
      return new ActivityAiChatBinding((LinearLayout) rootView, etInput, ivBack, ivClear, ivListen, ivPlayType, ivSend, lavListen, llChatCall, llListen, rvConv, tvTime);
    }
    // Reached only through a break; getResourceName gives the id in package:type/entry form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
