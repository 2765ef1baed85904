/*
 * Binds the help screen layout, whose CoordinatorLayout root is also exposed as content, along
 * with a MaterialToolbar found by ID. inflate creates the tree, and bind returns the holder only
 * when the toolbar is present.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.melritra.guidelib.R;

public final class HelpBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout content;

  @NonNull
  public final MaterialToolbar toolbar;

  private HelpBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout content,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.content = content;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach set to false and adding afterwards keeps the parent's layout params
    // while leaving attachment to the flag.
    View root = inflater.inflate(R.layout.help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpBinding bind(@NonNull View rootView) {
    // content is just the root cast, so a root of another type throws ClassCastException here
    // before the toolbar search.
    CoordinatorLayout content = (CoordinatorLayout) rootView;

    int id;
    missingId: {
      id = R.id.toolbar;
      // The toolbar is the single required child, so any break from this block reports the ID
      // toolbar.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Both rootView and content receive the same CoordinatorLayout.
      return new HelpBinding((CoordinatorLayout) rootView, content, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
