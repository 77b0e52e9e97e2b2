/*
 * Wraps the inflated customization layout in one object whose final public fields point at its
 * twenty required child views, so callers can reach them without repeated lookups. Both inflate
 * overloads inflate fragment_customization and pass its root to bind. bind looks up every id in a
 * fixed order. It either builds the object with all views present or throws, naming the first id
 * it could not find. After construction no field changes, so one instance stays tied to the view
 * tree it was bound from.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elletor.donottouch.R;
import com.elletor.donottouch.views.ColoredSwitch;

public final class FragmentCustomizationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout blinkContainer;

  @NonNull
  public final ColoredSwitch blinkSwitch;

  @NonNull
  public final LinearLayout customAlarmContainer;

  @NonNull
  public final LinearLayout customDelayContainer;

  @NonNull
  public final TextView customDelayText;

  @NonNull
  public final LinearLayout customSoundContainer;

  @NonNull
  public final TextView customSoundText;

  @NonNull
  public final ImageView customizationBlinkText;

  @NonNull
  public final ImageView customizationCustomDelay;

  @NonNull
  public final ImageView customizationPersonalizedAds;

  @NonNull
  public final ImageView customizationPhoneVibration;

  @NonNull
  public final ImageView customizationRingtonesArrowText;

  @NonNull
  public final ImageView customizationRingtonesText;

  @NonNull
  public final ImageView customizationRingtonesWhiteText;

  @NonNull
  public final ColoredSwitch delaySwitch;

  @NonNull
  public final LinearLayout personalizedAdsContainer;

  @NonNull
  public final ColoredSwitch personalizedSwitch;

  @NonNull
  public final LinearLayout termsLayout;

  @NonNull
  public final TextView termsText;

  @NonNull
  public final ColoredSwitch vibrateSwitch;

  /**
   * Private, so instances come only from bind, which checks every argument for null first. The
   * argument order in bind must match this list exactly: several neighbouring parameters share a
   * type, such as the LinearLayout containers or the ImageViews, so a swap would still compile but
   * would put the wrong view in a field.
   */
  private FragmentCustomizationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout blinkContainer, @NonNull ColoredSwitch blinkSwitch,
      @NonNull LinearLayout customAlarmContainer, @NonNull LinearLayout customDelayContainer,
      @NonNull TextView customDelayText, @NonNull LinearLayout customSoundContainer,
      @NonNull TextView customSoundText, @NonNull ImageView customizationBlinkText,
      @NonNull ImageView customizationCustomDelay,
      @NonNull ImageView customizationPersonalizedAds,
      @NonNull ImageView customizationPhoneVibration,
      @NonNull ImageView customizationRingtonesArrowText,
      @NonNull ImageView customizationRingtonesText,
      @NonNull ImageView customizationRingtonesWhiteText, @NonNull ColoredSwitch delaySwitch,
      @NonNull LinearLayout personalizedAdsContainer,
      @NonNull ColoredSwitch personalizedSwitch, @NonNull LinearLayout termsLayout,
      @NonNull TextView termsText, @NonNull ColoredSwitch vibrateSwitch) {
    this.rootView = rootView;
    this.blinkContainer = blinkContainer;
    this.blinkSwitch = blinkSwitch;
    this.customAlarmContainer = customAlarmContainer;
    this.customDelayContainer = customDelayContainer;
    this.customDelayText = customDelayText;
    this.customSoundContainer = customSoundContainer;
    this.customSoundText = customSoundText;
    this.customizationBlinkText = customizationBlinkText;
    this.customizationCustomDelay = customizationCustomDelay;
    this.customizationPersonalizedAds = customizationPersonalizedAds;
    this.customizationPhoneVibration = customizationPhoneVibration;
    this.customizationRingtonesArrowText = customizationRingtonesArrowText;
    this.customizationRingtonesText = customizationRingtonesText;
    this.customizationRingtonesWhiteText = customizationRingtonesWhiteText;
    this.delaySwitch = delaySwitch;
    this.personalizedAdsContainer = personalizedAdsContainer;
    this.personalizedSwitch = personalizedSwitch;
    this.termsLayout = termsLayout;
    this.termsText = termsText;
    this.vibrateSwitch = vibrateSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomizationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attachToParent is true, because with true the
    // inflater returns the parent rather than the layout's root, and bind needs the root. Passing
    // parent still lets the inflater build LayoutParams suited to that parent.
    View root = inflater.inflate(R.layout.fragment_customization, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws NullPointerException
    // before bind is reached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomizationBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup leaves this block at once, so when several views are absent only the
    // first in this order is reported; for example, with both blinkSwitch and vibrateSwitch
    // missing, the message names blinkSwitch.
    missingId: {
      id = R.id.blinkContainer;
      LinearLayout blinkContainer = ViewBindings.findChildViewById(rootView, id);
      if (blinkContainer == null) {
        break missingId;
      }

      id = R.id.blinkSwitch;
      ColoredSwitch blinkSwitch = ViewBindings.findChildViewById(rootView, id);
      if (blinkSwitch == null) {
        break missingId;
      }

      id = R.id.customAlarmContainer;
      LinearLayout customAlarmContainer = ViewBindings.findChildViewById(rootView, id);
      if (customAlarmContainer == null) {
        break missingId;
      }

      id = R.id.customDelayContainer;
      LinearLayout customDelayContainer = ViewBindings.findChildViewById(rootView, id);
      if (customDelayContainer == null) {
        break missingId;
      }

      id = R.id.customDelayText;
      TextView customDelayText = ViewBindings.findChildViewById(rootView, id);
      if (customDelayText == null) {
        break missingId;
      }

      id = R.id.customSoundContainer;
      LinearLayout customSoundContainer = ViewBindings.findChildViewById(rootView, id);
      if (customSoundContainer == null) {
        break missingId;
      }

      id = R.id.customSoundText;
      TextView customSoundText = ViewBindings.findChildViewById(rootView, id);
      if (customSoundText == null) {
        break missingId;
      }

      // From here on the resource ids are snake_case while the fields are camelCase, so an error
      // message shows customization_blink_text where the code says customizationBlinkText.
      id = R.id.customization_blink_text;
      ImageView customizationBlinkText = ViewBindings.findChildViewById(rootView, id);
      if (customizationBlinkText == null) {
        break missingId;
      }

      id = R.id.customization_custom_delay;
      ImageView customizationCustomDelay = ViewBindings.findChildViewById(rootView, id);
      if (customizationCustomDelay == null) {
        break missingId;
      }

      id = R.id.customization_personalized_ads;
      ImageView customizationPersonalizedAds = ViewBindings.findChildViewById(rootView, id);
      if (customizationPersonalizedAds == null) {
        break missingId;
      }

      id = R.id.customization_phone_vibration;
      ImageView customizationPhoneVibration = ViewBindings.findChildViewById(rootView, id);
      if (customizationPhoneVibration == null) {
        break missingId;
      }

      id = R.id.customization_ringtones_arrow_text;
      ImageView customizationRingtonesArrowText = ViewBindings.findChildViewById(rootView, id);
      if (customizationRingtonesArrowText == null) {
        break missingId;
      }

      id = R.id.customization_ringtones_text;
      ImageView customizationRingtonesText = ViewBindings.findChildViewById(rootView, id);
      if (customizationRingtonesText == null) {
        break missingId;
      }

      id = R.id.customization_ringtones_white_text;
      ImageView customizationRingtonesWhiteText = ViewBindings.findChildViewById(rootView, id);
      if (customizationRingtonesWhiteText == null) {
        break missingId;
      }

      id = R.id.delaySwitch;
      ColoredSwitch delaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (delaySwitch == null) {
        break missingId;
      }

      id = R.id.personalizedAdsContainer;
      LinearLayout personalizedAdsContainer = ViewBindings.findChildViewById(rootView, id);
      if (personalizedAdsContainer == null) {
        break missingId;
      }

      id = R.id.personalizedSwitch;
      ColoredSwitch personalizedSwitch = ViewBindings.findChildViewById(rootView, id);
      if (personalizedSwitch == null) {
        break missingId;
      }

      id = R.id.termsLayout;
      LinearLayout termsLayout = ViewBindings.findChildViewById(rootView, id);
      if (termsLayout == null) {
        break missingId;
      }

      id = R.id.termsText;
      TextView termsText = ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      id = R.id.vibrateSwitch;
      ColoredSwitch vibrateSwitch = ViewBindings.findChildViewById(rootView, id);
      if (vibrateSwitch == null) {
        break missingId;
      }

      // Reached only after all twenty lookups returned non-null, so every @NonNull field really
      // holds a view.
      return new FragmentCustomizationBinding((LinearLayout) rootView, blinkContainer, blinkSwitch,
          customAlarmContainer, customDelayContainer, customDelayText, customSoundContainer,
          customSoundText, customizationBlinkText, customizationCustomDelay,
          customizationPersonalizedAds, customizationPhoneVibration,
          customizationRingtonesArrowText, customizationRingtonesText,
          customizationRingtonesWhiteText, delaySwitch, personalizedAdsContainer, personalizedSwitch,
          termsLayout, termsText, vibrateSwitch);
    }
    // The name comes in the full "package:type/entry" form, for example
    // "com.elletor.donottouch:id/vibrateSwitch".
    String missingId = rootView.getResources().getResourceName(id);
    // Only reached through a break above. The binding is never partly built: callers either get
    // every view or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
