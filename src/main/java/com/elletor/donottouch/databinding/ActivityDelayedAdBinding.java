/*
 * Holds typed references to the views of the activity_delayed_ad layout so callers can reach them
 * without repeated id lookups. Both inflate overloads build the view tree and hand it to bind,
 * which looks up each required child and fails with the resource name of the first one absent; the
 * root view doubles as delayedBackground.
 */
package com.elletor.donottouch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elletor.donottouch.R;

public final class ActivityDelayedAdBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout delayedBackground;

    @NonNull
    public final ProgressBar fakeDelayProgressBar;

    @NonNull
    public final TextView textView4;

    private ActivityDelayedAdBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout delayedBackground,
            @NonNull ProgressBar fakeDelayProgressBar, @NonNull TextView textView4) {
        this.rootView = rootView;
        this.delayedBackground = delayedBackground;
        this.fakeDelayProgressBar = fakeDelayProgressBar;
        this.textView4 = textView4;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDelayedAdBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the view is neither attached nor given layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDelayedAdBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation is always unattached and the root is added by hand afterwards, so parent must
        // be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_delayed_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDelayedAdBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // The root itself is the background, so no lookup is needed; a root that is not a
            // ConstraintLayout fails here with ClassCastException.
            ConstraintLayout delayedBackground = (ConstraintLayout) rootView;

            // id is set before each lookup so that after a break it still names the view that was
            // not found.
            id = R.id.fakeDelayProgressBar;
            ProgressBar fakeDelayProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (fakeDelayProgressBar == null) {
                break missingId;
            }

            id = R.id.textView4;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }

            return new ActivityDelayedAdBinding((ConstraintLayout) rootView, delayedBackground,
                    fakeDelayProgressBar, textView4);
        }
        // If textView4 is absent, id holds R.id.textView4 and the message ends with a name in the
        // form package:id/textView4.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
