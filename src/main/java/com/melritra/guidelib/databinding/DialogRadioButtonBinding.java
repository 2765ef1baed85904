/*
 * Wraps a layout whose root is a single MaterialRadioButton: inflate creates it and optionally
 * adds it to a parent, and bind casts the root into both fields without searching for children.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.melritra.guidelib.R;

public final class DialogRadioButtonBinding implements ViewBinding {
  @NonNull
  private final MaterialRadioButton rootView;

  @NonNull
  public final MaterialRadioButton radioButton;

  private DialogRadioButtonBinding(@NonNull MaterialRadioButton rootView,
      @NonNull MaterialRadioButton radioButton) {
    this.rootView = rootView;
    this.radioButton = radioButton;
  }

  @Override
  @NonNull
  public MaterialRadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRadioButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRadioButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_radio_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRadioButtonBinding bind(@NonNull View rootView) {
    // No child lookup touches the view, so this explicit check is the only thing that rejects
    // null, throwing NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    MaterialRadioButton radioButton = (MaterialRadioButton) rootView;

    // radioButton and the root are the same instance; any other view type fails with
    // ClassCastException at the cast above.
    return new DialogRadioButtonBinding((MaterialRadioButton) rootView, radioButton);
  }
}
