/*
 * Binds the list_message layout: a LinearLayout holding an image view, a message text and a title
 * text. inflate creates the views and passes the root to bind. bind finds each child by ID and
 * builds the binding only when all three exist; otherwise it throws a NullPointerException naming
 * the first absent one.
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
 * Binding for a message row in a list: an icon, a title and a message under a LinearLayout root.
 */
public final class ListMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A plain ImageView, unlike the two MaterialTextView fields.
   */
  @NonNull
  public final ImageView image;

  @NonNull
  public final MaterialTextView message;

  @NonNull
  public final MaterialTextView title;

  private ListMessageBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull MaterialTextView message, @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.image = image;
    this.message = message;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attaching, when asked for, is the separate
    // addView call, which needs a non-null parent.
    View root = inflater.inflate(R.layout.list_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListMessageBinding bind(@NonNull View rootView) {
    // Tracks the current lookup. Lookups run image, message, title, so a layout lacking both
    // message and title reports message.
    int id;
    // Required children are looked up in order; the first missing one is reported by its ID.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.message;
      MaterialTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a LinearLayout throws ClassCastException only
      // after all three children are found.
      return new ListMessageBinding((LinearLayout) rootView, image, message, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
