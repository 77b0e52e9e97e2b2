/*
 * Binds the PIN entry layout: a RelativeLayout root with a FrameLayout ad slot, a plain View, an
 * EditText and a label, all reached through public final fields. inflate inflates pin_layout and
 * passes the root to bind. bind looks up the four ids in a fixed order and either returns the
 * holder or throws with the resource name of the first absent id.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elletor.donottouch.R;

public final class PinLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  /**
   * Held as a plain View, so any view class with this id is accepted without a ClassCastException.
   */
  @NonNull
  public final View pinBottomView1;

  @NonNull
  public final EditText pinEditText1;

  @NonNull
  public final TextView providePinLabel;

  private PinLayoutBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull View pinBottomView1, @NonNull EditText pinEditText1,
      @NonNull TextView providePinLabel) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.pinBottomView1 = pinBottomView1;
    this.pinEditText1 = pinEditText1;
    this.providePinLabel = providePinLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the layout's root as the result, so bind gets the RelativeLayout rather than the
    // parent. The parent still shapes the root's LayoutParams.
    View root = inflater.inflate(R.layout.pin_layout, parent, false);
    // If this is true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinLayoutBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // Leaves the block at the first null result, so when adContainer and providePinLabel are both
    // absent, only adContainer is named.
    missingId: {
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.pinBottomView1;
      // The plain View type here means only a missing id, never a wrong class, can fail this
      // lookup.
      View pinBottomView1 = ViewBindings.findChildViewById(rootView, id);
      if (pinBottomView1 == null) {
        break missingId;
      }

      id = R.id.pinEditText1;
      EditText pinEditText1 = ViewBindings.findChildViewById(rootView, id);
      if (pinEditText1 == null) {
        break missingId;
      }

      id = R.id.providePinLabel;
      TextView providePinLabel = ViewBindings.findChildViewById(rootView, id);
      if (providePinLabel == null) {
        break missingId;
      }

      // Reached only after all four lookups returned a view.
      return new PinLayoutBinding((RelativeLayout) rootView, adContainer, pinBottomView1,
          pinEditText1, providePinLabel);
    }
    // Converts the failing id to its full resource name, in the same package:type/entry form the
    // other bindings report, before throwing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
