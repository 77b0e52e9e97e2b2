/*
 * Inflates the activity_paywall layout and holds typed references to its ConstraintLayout root and
 * fourteen required children: four image views, seven text views, a LinearLayout, a ProgressBar
 * and a TableLayout. Callers use either inflate overload, both of which pass the new root to bind,
 * or they call bind directly on a view tree that is already inflated. bind looks the children up
 * one by one in a fixed order and stops at the first one that is absent, so a binding object
 * exists only when every listed view was found.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elletor.donottouch.R;

public final class ActivityPaywallBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; the public fields are views found beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView adsIcon;

  @NonNull
  public final TextView allPremiumFeatures;

  @NonNull
  public final LinearLayout buyCoffee;

  @NonNull
  public final TextView buyCoffeeLabel;

  @NonNull
  public final TextView buyCoffeePrice;

  @NonNull
  public final ProgressBar buyProgressBar;

  @NonNull
  public final TextView continueWithAds;

  @NonNull
  public final ImageView premiumIcon;

  @NonNull
  public final ImageView premiumIcon2;

  @NonNull
  public final ImageView premiumIcon3;

  @NonNull
  public final TextView removeAllAds;

  @NonNull
  public final TextView supportUs;

  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final TextView unlimitedAlarm;

  /**
   * Private, so bind is the one place that builds a binding, and it passes only views it has
   * already checked for null.
   */
  private ActivityPaywallBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView adsIcon,
      @NonNull TextView allPremiumFeatures, @NonNull LinearLayout buyCoffee,
      @NonNull TextView buyCoffeeLabel, @NonNull TextView buyCoffeePrice,
      @NonNull ProgressBar buyProgressBar, @NonNull TextView continueWithAds,
      @NonNull ImageView premiumIcon, @NonNull ImageView premiumIcon2,
      @NonNull ImageView premiumIcon3, @NonNull TextView removeAllAds,
      @NonNull TextView supportUs, @NonNull TableLayout tableLayout,
      @NonNull TextView unlimitedAlarm) {
    this.rootView = rootView;
    this.adsIcon = adsIcon;
    this.allPremiumFeatures = allPremiumFeatures;
    this.buyCoffee = buyCoffee;
    this.buyCoffeeLabel = buyCoffeeLabel;
    this.buyCoffeePrice = buyCoffeePrice;
    this.buyProgressBar = buyProgressBar;
    this.continueWithAds = continueWithAds;
    this.premiumIcon = premiumIcon;
    this.premiumIcon2 = premiumIcon2;
    this.premiumIcon3 = premiumIcon3;
    this.removeAllAds = removeAllAds;
    this.supportUs = supportUs;
    this.tableLayout = tableLayout;
    this.unlimitedAlarm = unlimitedAlarm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaywallBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with false means the new tree is neither attached nor given layout
    // parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the root afterwards keeps the parent's layout
    // parameters on the root while attaching only on request; a null parent with attachToParent
    // true fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.activity_paywall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaywallBinding bind(@NonNull View rootView) {
    // id records the lookup being attempted, so after a break it names the view that was not
    // found.
    int id;
    missingId: {
      // Lookups run in field order; for example, if ads_icon and all_premium_features are found
      // but buy_coffee is not, the break leaves id at R.id.buy_coffee, the later eleven views are
      // never looked up, and the exception names buy_coffee.
      id = R.id.ads_icon;
      ImageView adsIcon = ViewBindings.findChildViewById(rootView, id);
      if (adsIcon == null) {
        break missingId;
      }

      id = R.id.all_premium_features;
      TextView allPremiumFeatures = ViewBindings.findChildViewById(rootView, id);
      if (allPremiumFeatures == null) {
        break missingId;
      }

      id = R.id.buy_coffee;
      LinearLayout buyCoffee = ViewBindings.findChildViewById(rootView, id);
      if (buyCoffee == null) {
        break missingId;
      }

      id = R.id.buy_coffee_label;
      TextView buyCoffeeLabel = ViewBindings.findChildViewById(rootView, id);
      if (buyCoffeeLabel == null) {
        break missingId;
      }

      id = R.id.buy_coffee_price;
      TextView buyCoffeePrice = ViewBindings.findChildViewById(rootView, id);
      if (buyCoffeePrice == null) {
        break missingId;
      }

      id = R.id.buy_progress_bar;
      ProgressBar buyProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (buyProgressBar == null) {
        break missingId;
      }

      id = R.id.continue_with_ads;
      TextView continueWithAds = ViewBindings.findChildViewById(rootView, id);
      if (continueWithAds == null) {
        break missingId;
      }

      id = R.id.premium_icon;
      ImageView premiumIcon = ViewBindings.findChildViewById(rootView, id);
      if (premiumIcon == null) {
        break missingId;
      }

      id = R.id.premium_icon_2;
      ImageView premiumIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (premiumIcon2 == null) {
        break missingId;
      }

      id = R.id.premium_icon_3;
      ImageView premiumIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (premiumIcon3 == null) {
        break missingId;
      }

      id = R.id.remove_all_ads;
      TextView removeAllAds = ViewBindings.findChildViewById(rootView, id);
      if (removeAllAds == null) {
        break missingId;
      }

      id = R.id.support_us;
      TextView supportUs = ViewBindings.findChildViewById(rootView, id);
      if (supportUs == null) {
        break missingId;
      }

      id = R.id.tableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.unlimited_alarm;
      TextView unlimitedAlarm = ViewBindings.findChildViewById(rootView, id);
      if (unlimitedAlarm == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null; the cast throws
      // ClassCastException if rootView is not a ConstraintLayout.
      return new ActivityPaywallBinding((ConstraintLayout) rootView, adsIcon, allPremiumFeatures,
          buyCoffee, buyCoffeeLabel, buyCoffeePrice, buyProgressBar, continueWithAds, premiumIcon,
          premiumIcon2, premiumIcon3, removeAllAds, supportUs, tableLayout, unlimitedAlarm);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning a null or partly filled binding, so
    // callers never receive a binding with unset views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
