/*
 * Wraps the view tree inflated from R.layout.content_main and exposes eighteen of its descendants,
 * plus the root itself as mainLayout, as typed final fields so callers avoid repeated lookups.
 * Callers get an instance through either inflate overload, which both end in bind, or by calling
 * bind on a tree they already have. The constructor is private, so bind is the only place
 * instances are made. bind either finds every required view or throws, so a returned object never
 * holds a null field.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elletor.donottouch.R;
import com.elletor.donottouch.views.MontserratButton;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MontserratButton activationButton;

  @NonNull
  public final TextView activityMainBottomTitle;

  @NonNull
  public final ImageView activityMainIvMenu;

  @NonNull
  public final TextView activityMainTitle;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final CardView bottomMenu;

  @NonNull
  public final ToggleButton buttonChargerAlarm;

  @NonNull
  public final FrameLayout buttonCustomAlarms;

  @NonNull
  public final ToggleButton buttonPinCode;

  @NonNull
  public final FrameLayout buttonPro;

  @NonNull
  public final FrameLayout buttonSettings;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final RelativeLayout frame;

  /**
   * Not looked up by ID: bind casts the root itself into this field, so it is identical to
   * getRoot().
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final ImageView musicNote;

  @NonNull
  public final ImageView settingsBtn;

  @NonNull
  public final LinearLayout topMenu;

  @NonNull
  public final FrameLayout updateContainer;

  /**
   * Only stores references and does no lookup of its own; every argument has already been
   * null-checked by bind, the sole caller.
   */
  private ContentMainBinding(@NonNull RelativeLayout rootView,
      @NonNull MontserratButton activationButton, @NonNull TextView activityMainBottomTitle,
      @NonNull ImageView activityMainIvMenu, @NonNull TextView activityMainTitle,
      @NonNull FrameLayout adContainer, @NonNull ImageView backgroundImage,
      @NonNull CardView bottomMenu, @NonNull ToggleButton buttonChargerAlarm,
      @NonNull FrameLayout buttonCustomAlarms, @NonNull ToggleButton buttonPinCode,
      @NonNull FrameLayout buttonPro, @NonNull FrameLayout buttonSettings,
      @NonNull LinearLayout footer, @NonNull RelativeLayout frame,
      @NonNull RelativeLayout mainLayout, @NonNull ImageView musicNote,
      @NonNull ImageView settingsBtn, @NonNull LinearLayout topMenu,
      @NonNull FrameLayout updateContainer) {
    this.rootView = rootView;
    this.activationButton = activationButton;
    this.activityMainBottomTitle = activityMainBottomTitle;
    this.activityMainIvMenu = activityMainIvMenu;
    this.activityMainTitle = activityMainTitle;
    this.adContainer = adContainer;
    this.backgroundImage = backgroundImage;
    this.bottomMenu = bottomMenu;
    this.buttonChargerAlarm = buttonChargerAlarm;
    this.buttonCustomAlarms = buttonCustomAlarms;
    this.buttonPinCode = buttonPinCode;
    this.buttonPro = buttonPro;
    this.buttonSettings = buttonSettings;
    this.footer = footer;
    this.frame = frame;
    this.mainLayout = mainLayout;
    this.musicNote = musicNote;
    this.settingsBtn = settingsBtn;
    this.topMenu = topMenu;
    this.updateContainer = updateContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the inflater has no parent to build the root's layout
    // params from and the returned root sits in no hierarchy until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true, because inflating with
    // true would return the parent rather than the layout's own root, and bind needs that root;
    // the parent is still passed so the inflater can build the root's layout params from it.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, or addView is called
    // on null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed, which the code after the block reports.
    int id;
    // Lookups run in a fixed order and the first null ends the block through break; the return
    // inside the block is reached only when all succeed, so falling out of the block always means
    // a view is missing.
    missingId: {
      id = R.id.activationButton;
      MontserratButton activationButton = ViewBindings.findChildViewById(rootView, id);
      if (activationButton == null) {
        break missingId;
      }

      id = R.id.activity_main_bottom_title;
      TextView activityMainBottomTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityMainBottomTitle == null) {
        break missingId;
      }

      id = R.id.activity_main_ivMenu;
      ImageView activityMainIvMenu = ViewBindings.findChildViewById(rootView, id);
      if (activityMainIvMenu == null) {
        break missingId;
      }

      id = R.id.activity_main_title;
      TextView activityMainTitle = ViewBindings.findChildViewById(rootView, id);
      if (activityMainTitle == null) {
        break missingId;
      }

      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.bottomMenu;
      CardView bottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenu == null) {
        break missingId;
      }

      id = R.id.buttonChargerAlarm;
      ToggleButton buttonChargerAlarm = ViewBindings.findChildViewById(rootView, id);
      if (buttonChargerAlarm == null) {
        break missingId;
      }

      id = R.id.buttonCustomAlarms;
      FrameLayout buttonCustomAlarms = ViewBindings.findChildViewById(rootView, id);
      if (buttonCustomAlarms == null) {
        break missingId;
      }

      id = R.id.buttonPinCode;
      ToggleButton buttonPinCode = ViewBindings.findChildViewById(rootView, id);
      if (buttonPinCode == null) {
        break missingId;
      }

      id = R.id.buttonPro;
      FrameLayout buttonPro = ViewBindings.findChildViewById(rootView, id);
      if (buttonPro == null) {
        break missingId;
      }

      id = R.id.buttonSettings;
      FrameLayout buttonSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonSettings == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.frame;
      RelativeLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      // No lookup here because the root is this view; the cast throws ClassCastException if the
      // root is not a RelativeLayout, and the lookups after it then never run.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.music_note;
      ImageView musicNote = ViewBindings.findChildViewById(rootView, id);
      if (musicNote == null) {
        break missingId;
      }

      id = R.id.settings_btn;
      ImageView settingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtn == null) {
        break missingId;
      }

      id = R.id.topMenu;
      LinearLayout topMenu = ViewBindings.findChildViewById(rootView, id);
      if (topMenu == null) {
        break missingId;
      }

      id = R.id.updateContainer;
      FrameLayout updateContainer = ViewBindings.findChildViewById(rootView, id);
      if (updateContainer == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as mainLayout, after the same kind of
      // cast as above.
      return new ContentMainBinding((RelativeLayout) rootView, activationButton,
          activityMainBottomTitle, activityMainIvMenu, activityMainTitle, adContainer,
          backgroundImage, bottomMenu, buttonChargerAlarm, buttonCustomAlarms, buttonPinCode,
          buttonPro, buttonSettings, footer, frame, mainLayout, musicNote, settingsBtn, topMenu,
          updateContainer);
    }
    // Example: if activationButton is found but activity_main_bottom_title is not, id still holds
    // R.id.activity_main_bottom_title, and getResourceName turns it into a package:id/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so a caller never receives a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
