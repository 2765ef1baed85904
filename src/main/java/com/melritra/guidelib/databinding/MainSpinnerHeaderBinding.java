/*
 * Gives typed access to the image and text views inside the main_spinner_header layout. Both
 * inflate overloads end in bind, the only caller of the private constructor. bind throws an
 * exception naming the first absent child instead of returning a partial binding.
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
 * Binding for the closed spinner in the toolbar: an optional icon and the list name.
 */
public final class MainSpinnerHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final MaterialTextView text;

  /**
   * Private, so every instance comes from bind with both views present.
   */
  private MainSpinnerHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull MaterialTextView text) {
    this.rootView = rootView;
    this.image = image;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainSpinnerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSpinnerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the row is returned unattached, and a null parent leaves its
    // layout params unset.
    View root = inflater.inflate(R.layout.main_spinner_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainSpinnerHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Required children are looked up in order; the first missing one is reported by its ID.
    missingId: {
      id = R.id.image;
      // bind needs the image view in the layout, whatever it shows, or it fails here first.
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.text;
      MaterialTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new MainSpinnerHeaderBinding((LinearLayout) rootView, image, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
