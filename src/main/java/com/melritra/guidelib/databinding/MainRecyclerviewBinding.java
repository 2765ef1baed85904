/*
 * Gives typed access to the main_recyclerview layout. inflate builds the view without attaching
 * it, adds it to parent only when asked, then hands it to bind, which casts the root rather than
 * looking up a child ID.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.melritra.guidelib.R;

/**
 * The root of this layout is itself the RecyclerView, so getRoot and recyclerView return the
 * same object.
 */
public final class MainRecyclerviewBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private MainRecyclerviewBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static MainRecyclerviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainRecyclerviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the layout's root, not parent, so
    // bind gets the RecyclerView; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.main_recyclerview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainRecyclerviewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if bind is given a view whose root is not a RecyclerView.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new MainRecyclerviewBinding((RecyclerView) rootView, recyclerView);
  }
}
