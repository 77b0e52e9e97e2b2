/*
 * Inflates the activity_pro_tips layout and binds its LinearLayout root to three required
 * children: a back ImageView, a ListView and a FrameLayout. inflate creates the tree and hands it
 * to bind, which finds each child by id and either builds the binding or throws, naming the first
 * missing view.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elletor.donottouch.R;

public final class ActivityProTipsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView activityProtipsIvBack;

  @NonNull
  public final ListView activityProtipsLvList;

  @NonNull
  public final FrameLayout adContainer;

  private ActivityProTipsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView activityProtipsIvBack, @NonNull ListView activityProtipsLvList,
      @NonNull FrameLayout adContainer) {
    this.rootView = rootView;
    this.activityProtipsIvBack = activityProtipsIvBack;
    this.activityProtipsLvList = activityProtipsLvList;
    this.adContainer = adContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters during inflation, but attachment happens only through
    // the addView below, and only when it is requested.
    View root = inflater.inflate(R.layout.activity_pro_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProTipsBinding bind(@NonNull View rootView) {
    int id;
    // If activity_protips_ivBack is found but activity_protips_lvList is not, control leaves the
    // block with id set to R.id.activity_protips_lvList, adContainer is never looked up, and the
    // exception names that list.
    missingId: {
      id = R.id.activity_protips_ivBack;
      ImageView activityProtipsIvBack = ViewBindings.findChildViewById(rootView, id);
      if (activityProtipsIvBack == null) {
        break missingId;
      }

      id = R.id.activity_protips_lvList;
      ListView activityProtipsLvList = ViewBindings.findChildViewById(rootView, id);
      if (activityProtipsLvList == null) {
        break missingId;
      }

      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout; any other type raises
      // ClassCastException.
      return new ActivityProTipsBinding((LinearLayout) rootView, activityProtipsIvBack,
          activityProtipsLvList, adContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
