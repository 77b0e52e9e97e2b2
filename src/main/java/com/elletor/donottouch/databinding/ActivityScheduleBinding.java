/*
 * Inflates the activity_schedule layout and holds its LinearLayout root with nine required
 * children, found by id, including the project's ColoredSwitch. The inflate overloads create the
 * view tree and pass it to bind, and bind can also wrap a tree inflated elsewhere. Lookups run in
 * a fixed order, and the first absent view ends them with a NullPointerException naming its
 * resource, so a returned binding has every field set.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elletor.donottouch.R;
import com.elletor.donottouch.views.ColoredSwitch;

public final class ActivityScheduleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView activitySettingsIvBack;

  @NonNull
  public final LinearLayout daysContainer;

  @NonNull
  public final LinearLayout startContainer;

  @NonNull
  public final TextView startText;

  @NonNull
  public final LinearLayout stopContainer;

  @NonNull
  public final TextView stopText;

  @NonNull
  public final TextView textDays;

  @NonNull
  public final LinearLayout wrongAttemptContainer;

  @NonNull
  public final ColoredSwitch wrongAttemptSwitch;

  /**
   * Private; bind is its caller, and it supplies each view only after that view's null check.
   */
  private ActivityScheduleBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView activitySettingsIvBack, @NonNull LinearLayout daysContainer,
      @NonNull LinearLayout startContainer, @NonNull TextView startText,
      @NonNull LinearLayout stopContainer, @NonNull TextView stopText,
      @NonNull TextView textDays, @NonNull LinearLayout wrongAttemptContainer,
      @NonNull ColoredSwitch wrongAttemptSwitch) {
    this.rootView = rootView;
    this.activitySettingsIvBack = activitySettingsIvBack;
    this.daysContainer = daysContainer;
    this.startContainer = startContainer;
    this.startText = startText;
    this.stopContainer = stopContainer;
    this.stopText = stopText;
    this.textDays = textDays;
    this.wrongAttemptContainer = wrongAttemptContainer;
    this.wrongAttemptSwitch = wrongAttemptSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree with no parent to take layout parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached against parent and attached afterwards only when
    // attachToParent is true; that case needs a non-null parent, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScheduleBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress and is what the error path reports after a break.
    int id;
    missingId: {
      // For example, with the back image, daysContainer and startContainer found but startText
      // missing, id ends as R.id.startText, the five later lookups are skipped and the thrown
      // message names startText.
      id = R.id.activity_settings_ivBack;
      ImageView activitySettingsIvBack = ViewBindings.findChildViewById(rootView, id);
      if (activitySettingsIvBack == null) {
        break missingId;
      }

      id = R.id.daysContainer;
      LinearLayout daysContainer = ViewBindings.findChildViewById(rootView, id);
      if (daysContainer == null) {
        break missingId;
      }

      id = R.id.startContainer;
      LinearLayout startContainer = ViewBindings.findChildViewById(rootView, id);
      if (startContainer == null) {
        break missingId;
      }

      id = R.id.startText;
      TextView startText = ViewBindings.findChildViewById(rootView, id);
      if (startText == null) {
        break missingId;
      }

      id = R.id.stopContainer;
      LinearLayout stopContainer = ViewBindings.findChildViewById(rootView, id);
      if (stopContainer == null) {
        break missingId;
      }

      id = R.id.stopText;
      TextView stopText = ViewBindings.findChildViewById(rootView, id);
      if (stopText == null) {
        break missingId;
      }

      id = R.id.textDays;
      TextView textDays = ViewBindings.findChildViewById(rootView, id);
      if (textDays == null) {
        break missingId;
      }

      id = R.id.wrongAttemptContainer;
      LinearLayout wrongAttemptContainer = ViewBindings.findChildViewById(rootView, id);
      if (wrongAttemptContainer == null) {
        break missingId;
      }

      id = R.id.wrongAttemptSwitch;
      ColoredSwitch wrongAttemptSwitch = ViewBindings.findChildViewById(rootView, id);
      if (wrongAttemptSwitch == null) {
        break missingId;
      }

      // Reached only after all nine checks pass; the cast raises ClassCastException if rootView is
      // not a LinearLayout.
      return new ActivityScheduleBinding((LinearLayout) rootView, activitySettingsIvBack,
          daysContainer, startContainer, startText, stopContainer, stopText, textDays,
          wrongAttemptContainer, wrongAttemptSwitch);
    }
    // The exception message carries the resource name, not the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
