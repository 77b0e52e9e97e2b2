/*
 * Binds the LinearLayout tree of R.layout.dialog_privacy_settings and holds its three buttons, its
 * consent switch and its instance-ID text view as typed fields. Both inflate overloads hand the
 * inflated root to bind, which looks up the five views in declaration order. It then either builds
 * the binding or throws, naming the first missing ID. Fields are set only through the private
 * constructor and never change afterwards.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elletor.donottouch.R;

public final class DialogPrivacySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnCopyId;

  @NonNull
  public final Button btnResetAnalytics;

  @NonNull
  public final Switch switchAnalyticsConsent;

  @NonNull
  public final TextView tvAppInstanceId;

  private DialogPrivacySettingsBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull Button btnCopyId, @NonNull Button btnResetAnalytics,
      @NonNull Switch switchAnalyticsConsent, @NonNull TextView tvAppInstanceId) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnCopyId = btnCopyId;
    this.btnResetAnalytics = btnResetAnalytics;
    this.switchAnalyticsConsent = switchAnalyticsConsent;
    this.tvAppInstanceId = tvAppInstanceId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller must place getRoot() into a hierarchy or a dialog
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the layout's own root rather than the parent; the
    // parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_privacy_settings, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the view that was not
    // found and skips all later lookups.
    missingId: {
      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_copy_id;
      Button btnCopyId = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyId == null) {
        break missingId;
      }

      id = R.id.btn_reset_analytics;
      Button btnResetAnalytics = ViewBindings.findChildViewById(rootView, id);
      if (btnResetAnalytics == null) {
        break missingId;
      }

      id = R.id.switch_analytics_consent;
      Switch switchAnalyticsConsent = ViewBindings.findChildViewById(rootView, id);
      if (switchAnalyticsConsent == null) {
        break missingId;
      }

      id = R.id.tv_app_instance_id;
      TextView tvAppInstanceId = ViewBindings.findChildViewById(rootView, id);
      if (tvAppInstanceId == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a LinearLayout; all five
      // lookups have already passed at this point.
      return new DialogPrivacySettingsBinding((LinearLayout) rootView, btnClose, btnCopyId,
          btnResetAnalytics, switchAnalyticsConsent, tvAppInstanceId);
    }
    // Example: if only switch_analytics_consent is absent, the three button lookups pass, id is
    // left at R.id.switch_analytics_consent, and tv_app_instance_id is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
