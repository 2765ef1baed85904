/*
 * Binds the help detail layout: a NestedScrollView root with four MaterialTextViews, each required
 * and found by ID. bind resolves them in order and either returns a holder with all four set or
 * throws naming the first absent view. inflate only creates the tree and delegates to bind.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.melritra.guidelib.R;

public final class HelpDetailBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialTextView image;

  @NonNull
  public final MaterialTextView imageHeader;

  @NonNull
  public final MaterialTextView maxAge;

  @NonNull
  public final MaterialTextView maxAgeHeader;

  private HelpDetailBinding(@NonNull NestedScrollView rootView, @NonNull MaterialTextView image,
      @NonNull MaterialTextView imageHeader, @NonNull MaterialTextView maxAge,
      @NonNull MaterialTextView maxAgeHeader) {
    this.rootView = rootView;
    this.image = image;
    this.imageHeader = imageHeader;
    this.maxAge = maxAge;
    this.maxAgeHeader = maxAgeHeader;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.help_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpDetailBinding bind(@NonNull View rootView) {
    int id;
    // The search order is image, image_header, max_age, max_age_header; id is updated before each
    // search, so if both max_age views are missing the error names max_age.
    missingId: {
      id = R.id.image;
      MaterialTextView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_header;
      MaterialTextView imageHeader = ViewBindings.findChildViewById(rootView, id);
      if (imageHeader == null) {
        break missingId;
      }

      id = R.id.max_age;
      MaterialTextView maxAge = ViewBindings.findChildViewById(rootView, id);
      if (maxAge == null) {
        break missingId;
      }

      id = R.id.max_age_header;
      MaterialTextView maxAgeHeader = ViewBindings.findChildViewById(rootView, id);
      if (maxAgeHeader == null) {
        break missingId;
      }

      // The root is cast only after all four children are found, so a missing child is reported
      // before a root that is not a NestedScrollView.
      return new HelpDetailBinding((NestedScrollView) rootView, image, imageHeader, maxAge,
          maxAgeHeader);
    }
    // getResourceName gives the package-qualified name, so the message ends with something like
    // id/image_header when that view is the first not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
