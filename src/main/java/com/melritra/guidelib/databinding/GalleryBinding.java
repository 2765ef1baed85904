/*
 * Binds a layout with a LinearLayout root containing one ViewPager2 found by ID; inflate builds
 * the view tree and optionally adds it to a parent, and bind wraps it.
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
import androidx.viewpager2.widget.ViewPager2;

import com.melritra.guidelib.R;

public final class GalleryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager2 viewPager;

  private GalleryBinding(@NonNull LinearLayout rootView, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater size the root for that parent;
    // addView below does the attaching, so it happens once.
    View root = inflater.inflate(R.layout.gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The pager is the only required child; if it is missing the block is left and the exception
      // names view_pager.
      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast only after the pager is found, so a missing pager is reported ahead of a
      // wrong root type.
      return new GalleryBinding((LinearLayout) rootView, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
