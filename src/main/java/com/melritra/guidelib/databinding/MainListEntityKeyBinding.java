/*
 * Turns an inflated main_list_entity_key row into typed references to its five child views, so
 * callers use fields instead of looking up IDs. Both inflate overloads build the view tree and
 * pass it to bind, the only caller of the private constructor. bind resolves every child before
 * constructing, so a returned binding holds no null view, and a missing child ends in an
 * exception.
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
 * Binding for one entity row of a key list: a thumbnail, both names, the match percentage and
 * the key type.
 */
public final class MainListEntityKeyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView altName;

  @NonNull
  public final MaterialTextView keyPercentage;

  @NonNull
  public final MaterialTextView keyType;

  @NonNull
  public final MaterialTextView mainName;

  @NonNull
  public final ImageView thumbnail;

  /**
   * Called only from bind, after every lookup has returned a view.
   */
  private MainListEntityKeyBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView altName, @NonNull MaterialTextView keyPercentage,
      @NonNull MaterialTextView keyType, @NonNull MaterialTextView mainName,
      @NonNull ImageView thumbnail) {
    this.rootView = rootView;
    this.altName = altName;
    this.keyPercentage = keyPercentage;
    this.keyType = keyType;
    this.mainName = mainName;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainListEntityKeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainListEntityKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, and the parent only supplies layout params.
    // Attaching happens below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.main_list_entity_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainListEntityKeyBinding bind(@NonNull View rootView) {
    int id;
    // Required children are looked up in order; the first missing one is reported by its ID.
    missingId: {
      id = R.id.alt_name;
      // The found view is cast to MaterialTextView at assignment, so a view with this ID of
      // another class throws ClassCastException.
      MaterialTextView altName = ViewBindings.findChildViewById(rootView, id);
      if (altName == null) {
        break missingId;
      }

      id = R.id.key_percentage;
      MaterialTextView keyPercentage = ViewBindings.findChildViewById(rootView, id);
      if (keyPercentage == null) {
        break missingId;
      }

      id = R.id.key_type;
      MaterialTextView keyType = ViewBindings.findChildViewById(rootView, id);
      if (keyType == null) {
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

      // Throws ClassCastException if the root is not a LinearLayout, for example when a child of
      // the row is passed in.
      return new MainListEntityKeyBinding((LinearLayout) rootView, altName, keyPercentage, keyType,
          mainName, thumbnail);
    }
    // id still holds the failed ID. A row without key_type reports it in package:id/key_type form,
    // and main_name and thumbnail are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
