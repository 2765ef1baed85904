/*
 * Holds only the NestedScrollView root of its layout, with no child fields; inflate creates the
 * view and optionally adds it to the parent, and bind casts it.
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

public final class HelpKeyEntryBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  private HelpKeyEntryBinding(@NonNull NestedScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpKeyEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpKeyEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.help_key_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpKeyEntryBinding bind(@NonNull View rootView) {
    // No lookup touches the view, so null must be rejected here explicitly, with rootView as the
    // exception message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Casting is the only check on the view itself; anything but a NestedScrollView throws
    // ClassCastException.
    return new HelpKeyEntryBinding((NestedScrollView) rootView);
  }
}
