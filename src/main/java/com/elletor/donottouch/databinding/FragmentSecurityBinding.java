/*
 * Binds the security screen's layout: its root LinearLayout plus seven required children, four
 * container layouts and three switches. The inflate overloads inflate fragment_security and defer
 * to bind. bind looks up each id in turn and throws with the resource name of the first one that
 * is absent. Otherwise it returns an immutable holder for those views.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elletor.donottouch.R;
import com.elletor.donottouch.views.ColoredSwitch;

/**
 * Instances exist only through the static inflate and bind methods, because the constructor is
 * private.
 */
public final class FragmentSecurityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chargerContainer;

  @NonNull
  public final ColoredSwitch chargerSwitch;

  @NonNull
  public final LinearLayout fingerContainer;

  @NonNull
  public final ColoredSwitch fingerSwitch;

  @NonNull
  public final ColoredSwitch pinSwitch;

  @NonNull
  public final LinearLayout scheduleContainer;

  @NonNull
  public final LinearLayout wrongAttemptContainer;

  /**
   * Argument order must match the call in bind, because adjacent parameters of the same type would
   * accept a swapped view without a compile error.
   */
  private FragmentSecurityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chargerContainer, @NonNull ColoredSwitch chargerSwitch,
      @NonNull LinearLayout fingerContainer, @NonNull ColoredSwitch fingerSwitch,
      @NonNull ColoredSwitch pinSwitch, @NonNull LinearLayout scheduleContainer,
      @NonNull LinearLayout wrongAttemptContainer) {
    this.rootView = rootView;
    this.chargerContainer = chargerContainer;
    this.chargerSwitch = chargerSwitch;
    this.fingerContainer = fingerContainer;
    this.fingerSwitch = fingerSwitch;
    this.pinSwitch = pinSwitch;
    this.scheduleContainer = scheduleContainer;
    this.wrongAttemptContainer = wrongAttemptContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSecurityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSecurityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the layout's own root, which bind requires. The
    // parent, if any, is still used to build matching LayoutParams.
    View root = inflater.inflate(R.layout.fragment_security, parent, false);
    // A true flag with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSecurityBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // The first null lookup ends the block, so when several views are missing only the earliest in
    // this order, starting with chargerContainer, is reported.
    missingId: {
      id = R.id.chargerContainer;
      LinearLayout chargerContainer = ViewBindings.findChildViewById(rootView, id);
      if (chargerContainer == null) {
        break missingId;
      }

      id = R.id.chargerSwitch;
      ColoredSwitch chargerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (chargerSwitch == null) {
        break missingId;
      }

      id = R.id.fingerContainer;
      LinearLayout fingerContainer = ViewBindings.findChildViewById(rootView, id);
      if (fingerContainer == null) {
        break missingId;
      }

      id = R.id.fingerSwitch;
      ColoredSwitch fingerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fingerSwitch == null) {
        break missingId;
      }

      id = R.id.pinSwitch;
      ColoredSwitch pinSwitch = ViewBindings.findChildViewById(rootView, id);
      if (pinSwitch == null) {
        break missingId;
      }

      id = R.id.scheduleContainer;
      LinearLayout scheduleContainer = ViewBindings.findChildViewById(rootView, id);
      if (scheduleContainer == null) {
        break missingId;
      }

      id = R.id.wrongAttemptContainer;
      LinearLayout wrongAttemptContainer = ViewBindings.findChildViewById(rootView, id);
      if (wrongAttemptContainer == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded.
      return new FragmentSecurityBinding((LinearLayout) rootView, chargerContainer, chargerSwitch,
          fingerContainer, fingerSwitch, pinSwitch, scheduleContainer, wrongAttemptContainer);
    }
    // For example "com.elletor.donottouch:id/pinSwitch".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException that names the missing resource, rather than
    // as null fields found later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
