/*
 * Connects the main layout to code: the toolbar and its spinner, the content container, the FAB,
 * and a bottom bar of text and image switchers. Both inflate overloads end in bind, which runs ten
 * lookups in a fixed order and throws at the first miss, naming its ID. Callers create a binding
 * once for each inflated tree and then reach views through its final fields.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melritra.guidelib.R;

/**
 * Holds the views of the main layout, rooted at a CoordinatorLayout: the toolbar with its spinner,
 * the fragment container, the filter bar at the bottom and the FAB. Every public field is
 * non-null once an instance exists, because bind builds one only after all ten lookups succeed.
 */
public final class MainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * A TextSwitcher: setText on it writes to its hidden child and switches to that child, animating
   * when animations are set, rather than changing a single text view in place.
   */
  @NonNull
  public final TextSwitcher allEntities;

  /**
   * The bottom container. The switchers are looked up from the root, not from this view, so their
   * exact place in the tree does not matter to bind.
   */
  @NonNull
  public final LinearLayout bottom;

  /**
   * An ImageSwitcher; like the text switchers, it swaps between two child views when its image
   * changes.
   */
  @NonNull
  public final ImageSwitcher breedingFlag;

  @NonNull
  public final TextSwitcher breedingText;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final TextSwitcher eligibleEntities;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * A Spinner, so its choices come from an adapter that the caller sets.
   */
  @NonNull
  public final Spinner spinner;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ImageSwitcher winteringFlag;

  private MainBinding(@NonNull CoordinatorLayout rootView, @NonNull TextSwitcher allEntities,
      @NonNull LinearLayout bottom, @NonNull ImageSwitcher breedingFlag,
      @NonNull TextSwitcher breedingText, @NonNull FrameLayout content,
      @NonNull TextSwitcher eligibleEntities, @NonNull FloatingActionButton fab,
      @NonNull Spinner spinner, @NonNull MaterialToolbar toolbar,
      @NonNull ImageSwitcher winteringFlag) {
    this.rootView = rootView;
    this.allEntities = allEntities;
    this.bottom = bottom;
    this.breedingFlag = breedingFlag;
    this.breedingText = breedingText;
    this.content = content;
    this.eligibleEntities = eligibleEntities;
    this.fab = fab;
    this.spinner = spinner;
    this.toolbar = toolbar;
    this.winteringFlag = winteringFlag;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout parameters and left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // If attachToParent is true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so after a break it names the miss; for example, a layout
    // lacking both spinner and toolbar reports spinner, since spinner is tried first.
    int id;
    // Required children are looked up in order; the first missing one is reported by its ID.
    missingId: {
      // Lookups follow the alphabetical order of the fields. findChildViewById searches all
      // descendants of the root and returns null when none match.
      id = R.id.all_entities;
      TextSwitcher allEntities = ViewBindings.findChildViewById(rootView, id);
      if (allEntities == null) {
        break missingId;
      }

      id = R.id.bottom;
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.breeding_flag;
      ImageSwitcher breedingFlag = ViewBindings.findChildViewById(rootView, id);
      if (breedingFlag == null) {
        break missingId;
      }

      id = R.id.breeding_text;
      TextSwitcher breedingText = ViewBindings.findChildViewById(rootView, id);
      if (breedingText == null) {
        break missingId;
      }

      // The fragment container; fragment transactions also address it as R.id.content.
      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.eligible_entities;
      TextSwitcher eligibleEntities = ViewBindings.findChildViewById(rootView, id);
      if (eligibleEntities == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.wintering_flag;
      ImageSwitcher winteringFlag = ViewBindings.findChildViewById(rootView, id);
      if (winteringFlag == null) {
        break missingId;
      }

      // Throws ClassCastException if the view passed to bind is not a CoordinatorLayout.
      return new MainBinding((CoordinatorLayout) rootView, allEntities, bottom, breedingFlag,
          breedingText, content, eligibleEntities, fab, spinner, toolbar, winteringFlag);
    }
    // getResourceName converts the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
