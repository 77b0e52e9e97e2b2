/*
 * Binds a native ad layout whose root is the ad library's NativeAdView, giving callers the body
 * text, call-to-action button, icon and title as final fields. inflate inflates native_ad_layout
 * and passes the root to bind. bind finds the four children in order and returns the holder, or
 * throws naming the first missing id. The root is typed as NativeAdView, so callers can use that
 * class's methods on getRoot without casting.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.elletor.donottouch.R;

public final class NativeAdLayoutBinding implements ViewBinding {
  /**
   * Must be a NativeAdView, because bind casts the given view to that class.
   */
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final TextView body;

  @NonNull
  public final Button checkOutButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private NativeAdLayoutBinding(@NonNull NativeAdView rootView, @NonNull TextView body,
      @NonNull Button checkOutButton, @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.body = body;
    this.checkOutButton = checkOutButton;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the ad root; with true the inflater would return
    // the parent instead.
    View root = inflater.inflate(R.layout.native_ad_layout, parent, false);
    // Requires a non-null parent whenever attachToParent is true; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdLayoutBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // Search order is body, checkOutButton, icon, title, and the first one missing is the only one
    // reported.
    missingId: {
      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.checkOutButton;
      Button checkOutButton = ViewBindings.findChildViewById(rootView, id);
      if (checkOutButton == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // All four children were found, so the holder is complete.
      return new NativeAdLayoutBinding((NativeAdView) rootView, body, checkOutButton, icon, title);
    }
    // For example "com.elletor.donottouch:id/checkOutButton".
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is returned; a missing child always ends here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
