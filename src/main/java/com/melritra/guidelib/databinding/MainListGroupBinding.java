/*
 * Wraps a main_list_group row so its two text views are reached through fields rather than ID
 * lookups. The inflate methods create the row and pass it to bind. bind checks both children
 * before the private constructor runs, so a binding exists only when both are present.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.melritra.guidelib.R;

/**
 * Binding for one group row of the grouped list: the group name and its alternative name.
 */
public final class MainListGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView altName;

  @NonNull
  public final MaterialTextView name;

  /**
   * Reached only from bind, once alt_name and name have both been found.
   */
  private MainListGroupBinding(@NonNull LinearLayout rootView, @NonNull MaterialTextView altName,
      @NonNull MaterialTextView name) {
    this.rootView = rootView;
    this.altName = altName;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainListGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainListGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only shapes the root's layout params here. Adding the row to it is left to
    // attachToParent, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.main_list_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainListGroupBinding bind(@NonNull View rootView) {
    int id;
    // Required children are looked up in order; the first missing one is reported by its ID.
    missingId: {
      id = R.id.alt_name;
      MaterialTextView altName = ViewBindings.findChildViewById(rootView, id);
      if (altName == null) {
        break missingId;
      }

      // Looked up only after alt_name is found, so a row missing both reports alt_name.
      id = R.id.name;
      MaterialTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new MainListGroupBinding((LinearLayout) rootView, altName, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
