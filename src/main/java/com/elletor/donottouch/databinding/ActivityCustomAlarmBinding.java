/*
 * Inflates the activity_custom_alarm layout and wraps its root LinearLayout together with the one
 * required back ImageView, which is found by id. Both inflate overloads go through bind, which
 * either returns a complete binding or throws when the ImageView is missing.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elletor.donottouch.R;

public final class ActivityCustomAlarmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView activityCustomAlarmIvBack;

  private ActivityCustomAlarmBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView activityCustomAlarmIvBack) {
    this.rootView = rootView;
    this.activityCustomAlarmIvBack = activityCustomAlarmIvBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, with parent used only for layout parameters, and is added
    // afterwards so that attaching stays under attachToParent.
    View root = inflater.inflate(R.layout.activity_custom_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomAlarmBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup jump to the error path while id still holds the
    // missing view's id.
    missingId: {
      id = R.id.activity_custom_alarm_ivBack;
      ImageView activityCustomAlarmIvBack = ViewBindings.findChildViewById(rootView, id);
      if (activityCustomAlarmIvBack == null) {
        break missingId;
      }

      // Casting fails with ClassCastException when rootView is not a LinearLayout.
      return new ActivityCustomAlarmBinding((LinearLayout) rootView, activityCustomAlarmIvBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
