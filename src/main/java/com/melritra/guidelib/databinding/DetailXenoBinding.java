/*
 * Binds a FrameLayout root holding a progress bar and a RecyclerView. inflate builds
 * R.layout.detail_xeno and passes the root to bind. bind resolves both children by ID, reporting
 * the first one missing, and returns an object holding direct references to them.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melritra.guidelib.R;

public final class DetailXenoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  private DetailXenoBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailXenoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so no container shapes the root's layout params and the view is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailXenoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root itself, which bind needs. When
    // attachToParent is true, addView below attaches it instead.
    View root = inflater.inflate(R.layout.detail_xeno, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailXenoBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported by its ID.
    int id;
    // progress_bar is checked first, so a layout lacking both views reports only id/progress_bar.
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast only after both lookups pass. A root that is not a FrameLayout throws
      // ClassCastException here.
      return new DetailXenoBinding((FrameLayout) rootView, progressBar, recyclerView);
    }
    // id still holds the ID that was not found, and getResourceName gives its package:type/entry
    // text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
