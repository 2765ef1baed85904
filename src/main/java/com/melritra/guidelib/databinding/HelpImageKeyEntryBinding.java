/*
 * Wraps a layout whose only bound view is its NestedScrollView root; no children are looked up, so
 * inflate plus bind amount to creating the view and casting it.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.melritra.guidelib.R;

public final class HelpImageKeyEntryBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  private HelpImageKeyEntryBinding(@NonNull NestedScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpImageKeyEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpImageKeyEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.help_image_key_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpImageKeyEntryBinding bind(@NonNull View rootView) {
    // Nothing else dereferences the view, so this check makes a null argument fail with a
    // NullPointerException named rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with ClassCastException.
    return new HelpImageKeyEntryBinding((NestedScrollView) rootView);
  }
}
