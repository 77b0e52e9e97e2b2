/*
 * Binds the FrameLayout tree of R.layout.fragment_custom_alarm, exposing the FrameLayout
 * adContainer and the five LinearLayouts radio0 to radio4 as typed fields. inflate passes the
 * detached root to bind, which looks the views up in that order and stops at the first one absent.
 * bind then throws with that view's resource name, or else builds the binding through the private
 * constructor. Every field is final and non-null once an instance exists.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elletor.donottouch.R;

public final class FragmentCustomAlarmBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final LinearLayout radio0;

  @NonNull
  public final LinearLayout radio1;

  @NonNull
  public final LinearLayout radio2;

  @NonNull
  public final LinearLayout radio3;

  @NonNull
  public final LinearLayout radio4;

  private FragmentCustomAlarmBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull LinearLayout radio0, @NonNull LinearLayout radio1,
      @NonNull LinearLayout radio2, @NonNull LinearLayout radio3, @NonNull LinearLayout radio4) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.radio0 = radio0;
    this.radio1 = radio1;
    this.radio2 = radio2;
    this.radio3 = radio3;
    this.radio4 = radio4;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, leaving the caller to add getRoot() to a hierarchy, for
    // example as a fragment's view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is this layout's FrameLayout root; the
    // parent, when supplied, only shapes its layout params.
    View root = inflater.inflate(R.layout.fragment_custom_alarm, parent, false);
    // Callers passing true must also pass a non-null parent; otherwise addView on null throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomAlarmBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each search, so after a break it identifies the first missing view
    // and the remaining radios are not searched.
    missingId: {
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.radio0;
      LinearLayout radio0 = ViewBindings.findChildViewById(rootView, id);
      if (radio0 == null) {
        break missingId;
      }

      id = R.id.radio1;
      LinearLayout radio1 = ViewBindings.findChildViewById(rootView, id);
      if (radio1 == null) {
        break missingId;
      }

      id = R.id.radio2;
      LinearLayout radio2 = ViewBindings.findChildViewById(rootView, id);
      if (radio2 == null) {
        break missingId;
      }

      id = R.id.radio3;
      LinearLayout radio3 = ViewBindings.findChildViewById(rootView, id);
      if (radio3 == null) {
        break missingId;
      }

      id = R.id.radio4;
      LinearLayout radio4 = ViewBindings.findChildViewById(rootView, id);
      if (radio4 == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a FrameLayout, even though all six
      // lookups succeeded.
      return new FragmentCustomAlarmBinding((FrameLayout) rootView, adContainer, radio0, radio1,
          radio2, radio3, radio4);
    }
    // Example: if radio0 to radio2 exist but radio3 does not, id holds R.id.radio3, radio4 is
    // never checked, and the message names radio3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
