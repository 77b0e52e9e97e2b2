/*
 * Binds the LinearLayout tree of R.layout.dialog_spound_reward, holding the LinearLayouts btn and
 * container2 and the TextView removeAds. Instances come only from bind, reached directly or
 * through either inflate overload. bind throws rather than return a binding with a missing view.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elletor.donottouch.R;

public final class DialogSpoundRewardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btn;

  @NonNull
  public final LinearLayout container2;

  @NonNull
  public final TextView removeAds;

  private DialogSpoundRewardBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btn,
      @NonNull LinearLayout container2, @NonNull TextView removeAds) {
    this.rootView = rootView;
    this.btn = btn;
    this.container2 = container2;
    this.removeAds = removeAds;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSpoundRewardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so nothing is attached and no parent layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSpoundRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept detached here so bind gets the layout's root instead of the parent that inflating with
    // attachment would return.
    View root = inflater.inflate(R.layout.dialog_spound_reward, parent, false);
    // parent must be non-null on this path, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSpoundRewardBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go btn, container2, removeAds; the first null breaks out with id still naming it.
    missingId: {
      id = R.id.btn;
      LinearLayout btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.container2;
      LinearLayout container2 = ViewBindings.findChildViewById(rootView, id);
      if (container2 == null) {
        break missingId;
      }

      id = R.id.removeAds;
      TextView removeAds = ViewBindings.findChildViewById(rootView, id);
      if (removeAds == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a LinearLayout.
      return new DialogSpoundRewardBinding((LinearLayout) rootView, btn, container2, removeAds);
    }
    // Example: a missing removeAds leaves id at R.id.removeAds, and the message carries its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
