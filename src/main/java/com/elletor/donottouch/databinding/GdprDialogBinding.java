/*
 * Binds the consent dialog layout: a RelativeLayout root with two image views and one text view
 * that callers reach through public final fields. inflate inflates gdpr_dialog and hands the root
 * to bind. bind resolves allow, dont_allow and learn_more in that order, and either returns the
 * filled holder or throws naming the first id that is absent.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elletor.donottouch.R;

public final class GdprDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView allow;

  @NonNull
  public final ImageView dontAllow;

  @NonNull
  public final TextView learnMore;

  /**
   * Private; bind passes the three children only after each has been checked for null.
   */
  private GdprDialogBinding(@NonNull RelativeLayout rootView, @NonNull ImageView allow,
      @NonNull ImageView dontAllow, @NonNull TextView learnMore) {
    this.rootView = rootView;
    this.allow = allow;
    this.dontAllow = dontAllow;
    this.learnMore = learnMore;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GdprDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GdprDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the dialog's root rather than the parent.
    // Attaching is done by hand below.
    View root = inflater.inflate(R.layout.gdpr_dialog, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GdprDialogBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.allow;
      ImageView allow = ViewBindings.findChildViewById(rootView, id);
      if (allow == null) {
        break missingId;
      }

      id = R.id.dont_allow;
      ImageView dontAllow = ViewBindings.findChildViewById(rootView, id);
      if (dontAllow == null) {
        break missingId;
      }

      id = R.id.learn_more;
      TextView learnMore = ViewBindings.findChildViewById(rootView, id);
      if (learnMore == null) {
        break missingId;
      }

      // Every lookup above succeeded, so all three fields are non-null.
      return new GdprDialogBinding((RelativeLayout) rootView, allow, dontAllow, learnMore);
    }
    // The message uses the resource name, for example "com.elletor.donottouch:id/dont_allow", not
    // the field name dontAllow.
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups stop at the first null, so if allow and learn_more are both missing, only allow is
    // named.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
