/*
 * Inflates the activity_ringtones_wallpapers layout and holds its RelativeLayout root with eleven
 * required children, among them a RecyclerView, a ListView, a material TabLayout, a ProgressBar
 * and two ImageViews. Both inflate overloads end in bind, which may also be called on a tree that
 * is already inflated. bind checks the children one at a time in a fixed order and returns a
 * binding only after all eleven are found; the first missing one stops the lookups and raises a
 * NullPointerException.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.elletor.donottouch.R;

public final class ActivityRingtonesWallpapersBinding implements ViewBinding {
  /**
   * Root view returned by getRoot; it is the rootView passed to bind, narrowed to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView activitySettingsIvBack;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final RelativeLayout alarms;

  @NonNull
  public final RelativeLayout pager;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recycleList;

  @NonNull
  public final TextView setAs;

  @NonNull
  public final ListView sounds;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ImageView zoomImage;

  @NonNull
  public final RelativeLayout zoomImageContainer;

  /**
   * Private, so instances come only from bind, which passes views already checked to be non-null,
   * in the same order as the parameters.
   */
  private ActivityRingtonesWallpapersBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView activitySettingsIvBack, @NonNull FrameLayout adContainer,
      @NonNull RelativeLayout alarms, @NonNull RelativeLayout pager,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recycleList,
      @NonNull TextView setAs, @NonNull ListView sounds, @NonNull TabLayout tabLayout,
      @NonNull ImageView zoomImage, @NonNull RelativeLayout zoomImageContainer) {
    this.rootView = rootView;
    this.activitySettingsIvBack = activitySettingsIvBack;
    this.adContainer = adContainer;
    this.alarms = alarms;
    this.pager = pager;
    this.progressBar = progressBar;
    this.recycleList = recycleList;
    this.setAs = setAs;
    this.sounds = sounds;
    this.tabLayout = tabLayout;
    this.zoomImage = zoomImage;
    this.zoomImageContainer = zoomImageContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRingtonesWallpapersBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is created detached and without layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRingtonesWallpapersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; attaching is left to the addView call so that it happens only
    // when attachToParent is true, and a null parent in that case fails there with
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_ringtones_wallpapers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRingtonesWallpapersBinding bind(@NonNull View rootView) {
    // id is overwritten before every lookup so that, after a break, it holds the id of the view
    // that was not found.
    int id;
    missingId: {
      // For example, if the first four views are found and progress_bar is missing, id stays
      // R.id.progress_bar, the remaining six lookups are skipped and no binding is created.
      id = R.id.activity_settings_ivBack;
      ImageView activitySettingsIvBack = ViewBindings.findChildViewById(rootView, id);
      if (activitySettingsIvBack == null) {
        break missingId;
      }

      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.alarms;
      RelativeLayout alarms = ViewBindings.findChildViewById(rootView, id);
      if (alarms == null) {
        break missingId;
      }

      id = R.id.pager;
      RelativeLayout pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycleList;
      RecyclerView recycleList = ViewBindings.findChildViewById(rootView, id);
      if (recycleList == null) {
        break missingId;
      }

      id = R.id.setAs;
      TextView setAs = ViewBindings.findChildViewById(rootView, id);
      if (setAs == null) {
        break missingId;
      }

      id = R.id.sounds;
      ListView sounds = ViewBindings.findChildViewById(rootView, id);
      if (sounds == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.zoomImage;
      ImageView zoomImage = ViewBindings.findChildViewById(rootView, id);
      if (zoomImage == null) {
        break missingId;
      }

      id = R.id.zoomImageContainer;
      RelativeLayout zoomImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (zoomImageContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root passed to bind is not a RelativeLayout,
      // even if all eleven children were found.
      return new ActivityRingtonesWallpapersBinding((RelativeLayout) rootView,
          activitySettingsIvBack, adContainer, alarms, pager, progressBar, recycleList, setAs,
          sounds, tabLayout, zoomImage, zoomImageContainer);
    }
    // The message carries the full resource name, such as com.elletor.donottouch:id/zoomImage,
    // from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
