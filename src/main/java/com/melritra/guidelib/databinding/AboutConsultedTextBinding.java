/*
 * Binds a layout whose root is itself a single MaterialTextView, so the binding exposes that one
 * view twice: as the root and as aboutConsultedText. inflate builds it from resources, and bind
 * only casts, with no child lookups.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;
import com.melritra.guidelib.R;

public final class AboutConsultedTextBinding implements ViewBinding {
  @NonNull private final MaterialTextView rootView;

  @NonNull public final MaterialTextView aboutConsultedText;

  private AboutConsultedTextBinding(@NonNull MaterialTextView rootView,
      @NonNull MaterialTextView aboutConsultedText) {
    this.rootView = rootView;
    this.aboutConsultedText = aboutConsultedText;
  }

  @Override
  @NonNull
  public MaterialTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutConsultedTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutConsultedTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.about_consulted_text, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutConsultedTextBinding bind(@NonNull View rootView) {
    // Checks for null explicitly, since the NonNull annotation is not enforced at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed in is not a MaterialTextView.
    MaterialTextView textView = (MaterialTextView) rootView;

    return new AboutConsultedTextBinding((MaterialTextView) rootView, textView);
  }
}
