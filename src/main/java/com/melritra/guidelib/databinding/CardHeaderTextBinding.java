/*
 * Binds a LinearLayout layout holding two text views, header and text. inflate creates the layout,
 * optionally adds it to a parent and passes the root to bind. bind finds both children by id and
 * throws a NullPointerException naming the first one absent.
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

public final class CardHeaderTextBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final MaterialTextView header;

  @NonNull public final MaterialTextView text;

  private CardHeaderTextBinding(@NonNull LinearLayout rootView, @NonNull MaterialTextView header,
      @NonNull MaterialTextView text) {
    this.rootView = rootView;
    this.header = header;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardHeaderTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardHeaderTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent supplies layout parameters while attaching
    // stays under the explicit addView below.
    View root = inflater.inflate(R.layout.card_header_text, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardHeaderTextBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out with id holding that view's id; header is checked before text, so
    // a layout missing both reports header.
    missingId: {
      id = R.id.header;
      MaterialTextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.text;
      MaterialTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, otherwise a ClassCastException
      // is thrown.
      return new CardHeaderTextBinding((LinearLayout) rootView, header, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
