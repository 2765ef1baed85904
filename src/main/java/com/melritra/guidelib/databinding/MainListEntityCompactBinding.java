/*
 * Binds the main_list_entity_compact layout, a FrameLayout holding one text view for the main
 * name. inflate creates the views and calls bind, which requires only main_name to exist.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.melritra.guidelib.R;

/**
 * Binding for one cell of the compact grid: a FrameLayout root holding the main name.
 */
public final class MainListEntityCompactBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The only child bound; the binding holds no other views, so any other child in the layout must
   * be found through getRoot.
   */
  @NonNull
  public final MaterialTextView mainName;

  private MainListEntityCompactBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialTextView mainName) {
    this.rootView = rootView;
    this.mainName = mainName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainListEntityCompactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainListEntityCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.main_list_entity_compact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainListEntityCompactBinding bind(@NonNull View rootView) {
    int id;
    // Only one child is required. If main_name is absent, id still holds its value and the
    // exception message carries its resource name.
    missingId: {
      id = R.id.main_name;
      MaterialTextView mainName = ViewBindings.findChildViewById(rootView, id);
      if (mainName == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after the child was
      // found.
      return new MainListEntityCompactBinding((FrameLayout) rootView, mainName);
    }
    // Reached only when main_name is missing from the tree.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
