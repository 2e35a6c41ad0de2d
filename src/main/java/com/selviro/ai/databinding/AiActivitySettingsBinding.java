/*
 * Binds the ai_activity_settings layout and gives callers typed final fields for its thirty-two
 * child views: sixteen LinearLayouts, twelve TextViews, three SwitchCompat toggles and one
 * ImageView. inflate builds the tree and hands the root to bind. bind resolves each id in the same
 * order as the constructor's parameters and stops at the first one it cannot find. A layout edit
 * that drops or renames any of these ids therefore makes construction fail, rather than leaving a
 * null field. getRoot returns the LinearLayout that bind was given.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selviro.ai.R;

/**
 * Holds the views of the ai_activity_settings layout (the AI settings screen).
 */
public final class AiActivitySettingsBinding implements ViewBinding {
  /**
   * Reachable only through getRoot. It is the same object bind received, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView ivBack;

  /**
   * Fields come in pairs such as llVoiceSpeed and tvTtsSpeed, but each is bound on its own id and
   * nothing here links them. Reacting to a click on one and updating the text of the other is left
   * to the caller.
   */
  @NonNull
  public final LinearLayout llVoiceSpeed;

  @NonNull
  public final TextView tvTtsSpeed;

  /**
   * One of three SwitchCompat fields. bind finds them by id only and sets neither a checked state
   * nor a listener, so they start from what the XML declares.
   */
  @NonNull
  public final SwitchCompat swAutomaticBroadcast;

  @NonNull
  public final LinearLayout llVoiceAssistant;

  @NonNull
  public final SwitchCompat swVoiceAssistant;

  /**
   * Container and switch have separate ids; missing either one fails bind even when the other is
   * present.
   */
  @NonNull
  public final LinearLayout llVoiceWakeup;

  @NonNull
  public final SwitchCompat swVoiceWakeUp;

  @NonNull
  public final TextView tvWakeUpTip;

  @NonNull
  public final LinearLayout llServerType;

  @NonNull
  public final TextView tvServerType;

  @NonNull
  public final LinearLayout llMsServerNode;

  @NonNull
  public final TextView tvMsServerNode;

  @NonNull
  public final LinearLayout llLanguageSelect;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final LinearLayout llThemeSelect;

  @NonNull
  public final TextView tvTheme;

  @NonNull
  public final LinearLayout llPrivacyPolicy;

  @NonNull
  public final LinearLayout llUserAgreement;

  @NonNull
  public final LinearLayout llContactUs;

  @NonNull
  public final TextView tvContactUsTip;

  @NonNull
  public final LinearLayout llFeedback;

  @NonNull
  public final LinearLayout llVersion;

  @NonNull
  public final TextView tvVersionName;

  @NonNull
  public final LinearLayout llAbout;

  @NonNull
  public final LinearLayout llStartAuth;

  @NonNull
  public final LinearLayout llSwitchLicense;

  /**
   * With the three TextViews below, these are the last four lookups in bind. They are checked only
   * after the other twenty-eight ids resolve, so an absent earlier id hides their absence from the
   * error.
   */
  @NonNull
  public final LinearLayout llAiModelInfo;

  @NonNull
  public final TextView tvAiLicense;

  @NonNull
  public final TextView tvAiMac;

  @NonNull
  public final TextView tvAiCmei;

  /**
   * Private, so bind is the only way to build an instance. Argument order must match the field
   * list: several children share an exact type, so swapping two TextViews would compile but bind
   * the wrong view to each field.
   */
  private AiActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull ImageView ivBack, @NonNull LinearLayout llVoiceSpeed, @NonNull TextView tvTtsSpeed, @NonNull SwitchCompat swAutomaticBroadcast, @NonNull LinearLayout llVoiceAssistant, @NonNull SwitchCompat swVoiceAssistant, @NonNull LinearLayout llVoiceWakeup, @NonNull SwitchCompat swVoiceWakeUp, @NonNull TextView tvWakeUpTip, @NonNull LinearLayout llServerType, @NonNull TextView tvServerType, @NonNull LinearLayout llMsServerNode, @NonNull TextView tvMsServerNode, @NonNull LinearLayout llLanguageSelect, @NonNull TextView tvLanguage, @NonNull LinearLayout llThemeSelect, @NonNull TextView tvTheme, @NonNull LinearLayout llPrivacyPolicy, @NonNull LinearLayout llUserAgreement, @NonNull LinearLayout llContactUs, @NonNull TextView tvContactUsTip, @NonNull LinearLayout llFeedback, @NonNull LinearLayout llVersion, @NonNull TextView tvVersionName, @NonNull LinearLayout llAbout, @NonNull LinearLayout llStartAuth, @NonNull LinearLayout llSwitchLicense, @NonNull LinearLayout llAiModelInfo, @NonNull TextView tvAiLicense, @NonNull TextView tvAiMac, @NonNull TextView tvAiCmei) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.ivBack = ivBack;
    this.llVoiceSpeed = llVoiceSpeed;
    this.tvTtsSpeed = tvTtsSpeed;
    this.swAutomaticBroadcast = swAutomaticBroadcast;
    this.llVoiceAssistant = llVoiceAssistant;
    this.swVoiceAssistant = swVoiceAssistant;
    this.llVoiceWakeup = llVoiceWakeup;
    this.swVoiceWakeUp = swVoiceWakeUp;
    this.tvWakeUpTip = tvWakeUpTip;
    this.llServerType = llServerType;
    this.tvServerType = tvServerType;
    this.llMsServerNode = llMsServerNode;
    this.tvMsServerNode = tvMsServerNode;
    this.llLanguageSelect = llLanguageSelect;
    this.tvLanguage = tvLanguage;
    this.llThemeSelect = llThemeSelect;
    this.tvTheme = tvTheme;
    this.llPrivacyPolicy = llPrivacyPolicy;
    this.llUserAgreement = llUserAgreement;
    this.llContactUs = llContactUs;
    this.tvContactUsTip = tvContactUsTip;
    this.llFeedback = llFeedback;
    this.llVersion = llVersion;
    this.tvVersionName = tvVersionName;
    this.llAbout = llAbout;
    this.llStartAuth = llStartAuth;
    this.llSwitchLicense = llSwitchLicense;
    this.llAiModelInfo = llAiModelInfo;
    this.tvAiLicense = tvAiLicense;
    this.tvAiMac = tvAiMac;
    this.tvAiCmei = tvAiCmei;
  }

  /**
   * Covariant override of ViewBinding.getRoot, returning LinearLayout rather than View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root gets no parent layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true, so the inflater returns
    // the new root rather than parent and bind gets the right view.
    View root = inflater.inflate(R.layout.ai_activity_settings, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; a null parent with attachToParent true throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiActivitySettingsBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id kept for the error message.
    int id;
    // A labeled block, not a loop. The block ends in return, so control reaches the throw below
    // only through a break.
    missingId: {
      id = R.id.tv_title;
      // Searches the root's descendants, not the root itself. The assignment's type becomes a
      // checked cast, so an id bound to another widget class throws ClassCastException here rather
      // than the NullPointerException below.
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_voice_speed;
      LinearLayout llVoiceSpeed = ViewBindings.findChildViewById(rootView, id);
      if (llVoiceSpeed == null) {
        break missingId;
      }

      id = R.id.tv_tts_speed;
      TextView tvTtsSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvTtsSpeed == null) {
        break missingId;
      }

      id = R.id.sw_automatic_broadcast;
      // Typed as SwitchCompat, so the view with this id must be a SwitchCompat or a subclass of
      // it; a platform Switch would fail the cast.
      SwitchCompat swAutomaticBroadcast = ViewBindings.findChildViewById(rootView, id);
      if (swAutomaticBroadcast == null) {
        break missingId;
      }

      id = R.id.ll_voice_assistant;
      LinearLayout llVoiceAssistant = ViewBindings.findChildViewById(rootView, id);
      if (llVoiceAssistant == null) {
        break missingId;
      }

      id = R.id.sw_voice_assistant;
      SwitchCompat swVoiceAssistant = ViewBindings.findChildViewById(rootView, id);
      if (swVoiceAssistant == null) {
        break missingId;
      }

      id = R.id.ll_voice_wakeup;
      LinearLayout llVoiceWakeup = ViewBindings.findChildViewById(rootView, id);
      if (llVoiceWakeup == null) {
        break missingId;
      }

      id = R.id.sw_voice_wake_up;
      SwitchCompat swVoiceWakeUp = ViewBindings.findChildViewById(rootView, id);
      if (swVoiceWakeUp == null) {
        break missingId;
      }

      id = R.id.tv_wake_up_tip;
      TextView tvWakeUpTip = ViewBindings.findChildViewById(rootView, id);
      if (tvWakeUpTip == null) {
        break missingId;
      }

      id = R.id.ll_server_type;
      LinearLayout llServerType = ViewBindings.findChildViewById(rootView, id);
      if (llServerType == null) {
        break missingId;
      }

      id = R.id.tv_server_type;
      TextView tvServerType = ViewBindings.findChildViewById(rootView, id);
      if (tvServerType == null) {
        break missingId;
      }

      id = R.id.ll_ms_server_node;
      LinearLayout llMsServerNode = ViewBindings.findChildViewById(rootView, id);
      if (llMsServerNode == null) {
        break missingId;
      }

      id = R.id.tv_ms_server_node;
      TextView tvMsServerNode = ViewBindings.findChildViewById(rootView, id);
      if (tvMsServerNode == null) {
        break missingId;
      }

      id = R.id.ll_language_select;
      LinearLayout llLanguageSelect = ViewBindings.findChildViewById(rootView, id);
      if (llLanguageSelect == null) {
        break missingId;
      }

      id = R.id.tv_language;
      TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.ll_theme_select;
      LinearLayout llThemeSelect = ViewBindings.findChildViewById(rootView, id);
      if (llThemeSelect == null) {
        break missingId;
      }

      id = R.id.tv_theme;
      TextView tvTheme = ViewBindings.findChildViewById(rootView, id);
      if (tvTheme == null) {
        break missingId;
      }

      id = R.id.ll_privacy_policy;
      LinearLayout llPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (llPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.ll_user_agreement;
      LinearLayout llUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (llUserAgreement == null) {
        break missingId;
      }

      id = R.id.ll_contact_us;
      LinearLayout llContactUs = ViewBindings.findChildViewById(rootView, id);
      if (llContactUs == null) {
        break missingId;
      }

      id = R.id.tv_contact_us_tip;
      TextView tvContactUsTip = ViewBindings.findChildViewById(rootView, id);
      if (tvContactUsTip == null) {
        break missingId;
      }

      id = R.id.ll_feedback;
      LinearLayout llFeedback = ViewBindings.findChildViewById(rootView, id);
      if (llFeedback == null) {
        break missingId;
      }

      id = R.id.ll_version;
      LinearLayout llVersion = ViewBindings.findChildViewById(rootView, id);
      if (llVersion == null) {
        break missingId;
      }

      id = R.id.tv_version_name;
      TextView tvVersionName = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionName == null) {
        break missingId;
      }

      id = R.id.ll_about;
      LinearLayout llAbout = ViewBindings.findChildViewById(rootView, id);
      if (llAbout == null) {
        break missingId;
      }

      id = R.id.ll_start_auth;
      LinearLayout llStartAuth = ViewBindings.findChildViewById(rootView, id);
      if (llStartAuth == null) {
        break missingId;
      }

      id = R.id.ll_switch_license;
      LinearLayout llSwitchLicense = ViewBindings.findChildViewById(rootView, id);
      if (llSwitchLicense == null) {
        break missingId;
      }

      id = R.id.ll_ai_model_info;
      LinearLayout llAiModelInfo = ViewBindings.findChildViewById(rootView, id);
      if (llAiModelInfo == null) {
        break missingId;
      }

      id = R.id.tv_ai_license;
      TextView tvAiLicense = ViewBindings.findChildViewById(rootView, id);
      if (tvAiLicense == null) {
        break missingId;
      }

      id = R.id.tv_ai_mac;
      TextView tvAiMac = ViewBindings.findChildViewById(rootView, id);
      if (tvAiMac == null) {
        break missingId;
      }

      id = R.id.tv_ai_cmei;
      TextView tvAiCmei = ViewBindings.findChildViewById(rootView, id);
      if (tvAiCmei == null) {
        break missingId;
      }

      // The LinearLayout cast comes after every child lookup, so a root of another type throws
      // ClassCastException only once all thirty-two ids have resolved.
      return new AiActivitySettingsBinding((LinearLayout) rootView, tvTitle, ivBack, llVoiceSpeed, tvTtsSpeed, swAutomaticBroadcast, llVoiceAssistant, swVoiceAssistant, llVoiceWakeup, swVoiceWakeUp, tvWakeUpTip, llServerType, tvServerType, llMsServerNode, tvMsServerNode, llLanguageSelect, tvLanguage, llThemeSelect, tvTheme, llPrivacyPolicy, llUserAgreement, llContactUs, tvContactUsTip, llFeedback, llVersion, tvVersionName, llAbout, llStartAuth, llSwitchLicense, llAiModelInfo, tvAiLicense, tvAiMac, tvAiCmei);
    }
    // id still holds the lookup that failed. For example, if tv_theme is absent, every lookup up
    // to tv_language passes and id is R.id.tv_theme at the break. The message then ends with that
    // id's name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
