/*
 * Binds the main_list_entity layout, a LinearLayout row with a thumbnail image and altName and
 * mainName texts. inflate creates the row and hands it to bind. bind checks alt_name, main_name
 * and thumbnail in that order and constructs the binding only if all three are present, so a bound
 * row always has every view.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.melritra.guidelib.R;

/**
 * Binding for one entity row of the main list: a thumbnail and the two names.
 */
public final class MainListEntityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView altName;

  @NonNull
  public final MaterialTextView mainName;

  @NonNull
  public final ImageView thumbnail;

  private MainListEntityBinding(@NonNull LinearLayout rootView, @NonNull MaterialTextView altName,
      @NonNull MaterialTextView mainName, @NonNull ImageView thumbnail) {
    this.rootView = rootView;
    this.altName = altName;
    this.mainName = mainName;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainListEntityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the row is created detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainListEntityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent with false gives the row that parent's layout parameters without adding it.
    // Adding happens only through addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.main_list_entity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainListEntityBinding bind(@NonNull View rootView) {
    // After a break this holds the ID that was not found; for example, it is R.id.thumbnail when
    // both name views were found.
    int id;
    // Required children are looked up in order; the first missing one is reported by its ID.
    missingId: {
      id = R.id.alt_name;
      MaterialTextView altName = ViewBindings.findChildViewById(rootView, id);
      if (altName == null) {
        break missingId;
      }

      id = R.id.main_name;
      MaterialTextView mainName = ViewBindings.findChildViewById(rootView, id);
      if (mainName == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // The cast happens after all lookups, so a root that is not a LinearLayout throws
      // ClassCastException rather than the missing-view error.
      return new MainListEntityBinding((LinearLayout) rootView, altName, mainName, thumbnail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
