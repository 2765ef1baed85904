/*
 * Binds the key_entry layout: a CoordinatorLayout root holding a FrameLayout content container, a
 * floating action button and a toolbar. Either inflate overload inflates the layout and hands the
 * tree to bind. bind looks up the three children in order and constructs the binding only when all
 * are found. The fields are final, so a binding keeps the same view objects for its whole
 * lifetime.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melritra.guidelib.R;

/**
 * Holds the views of the key_entry layout: the fragment container, the FAB and the toolbar, under
 * a CoordinatorLayout root.
 */
public final class KeyEntryBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final MaterialToolbar toolbar;

  private KeyEntryBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout content,
      @NonNull FloatingActionButton fab, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.content = content;
    this.fab = fab;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. If attachToParent is true, parent must be
    // non-null, since parent.addView is then called on it.
    View root = inflater.inflate(R.layout.key_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyEntryBinding bind(@NonNull View rootView) {
    // After a break this still holds the last ID tried, which is the one that was not found.
    int id;
    // Required children are looked up in order; the first missing one is reported by its ID.
    missingId: {
      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only at this point, so a root that is not a CoordinatorLayout throws
      // ClassCastException even though all three children were found.
      return new KeyEntryBinding((CoordinatorLayout) rootView, content, fab, toolbar);
    }
    // Reached only through break missingId; the thrown NullPointerException names the missing
    // child by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
