/*
 * Binds the image_key_entry layout, exposing a crop view for the picture, image buttons for
 * camera, gallery, rotate and check, and a toolbar. inflate builds the view tree from the layout
 * and passes it to bind. bind checks the six children one after another and builds the instance
 * only when all are found, so every public field is non-null. A missing child ends in a
 * NullPointerException that names that child's ID.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.canhub.cropper.CropImageView;
import com.google.android.material.appbar.MaterialToolbar;
import com.melritra.guidelib.R;

/**
 * Holds the views of the image_key_entry layout: the toolbar, the crop view and the four buttons
 * of the bottom bar, under a LinearLayout root.
 */
public final class ImageKeyEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton camera;

  @NonNull
  public final ImageButton check;

  @NonNull
  public final ImageButton gallery;

  /**
   * Typed as CropImageView from the cropper library, so callers can use its crop methods directly;
   * it is looked up like any other child, under the ID image.
   */
  @NonNull
  public final CropImageView image;

  @NonNull
  public final ImageButton rotate;

  @NonNull
  public final MaterialToolbar toolbar;

  private ImageKeyEntryBinding(@NonNull LinearLayout rootView, @NonNull ImageButton camera,
      @NonNull ImageButton check, @NonNull ImageButton gallery, @NonNull CropImageView image,
      @NonNull ImageButton rotate, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.camera = camera;
    this.check = check;
    this.gallery = gallery;
    this.image = image;
    this.rotate = rotate;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageKeyEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent, so the root gets no layout parameters from a container
    // and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageKeyEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only supplies layout parameters; attachment is done by the addView below,
    // which throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.image_key_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageKeyEntryBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it still names the failed child;
    // for example, it is R.id.gallery when camera and check were found but gallery was not.
    int id;
    // Required children are looked up in order; the first missing one is reported by its ID.
    missingId: {
      id = R.id.camera;
      // findChildViewById searches the root's descendants and returns null when none match. A
      // match of another view type fails the assignment with ClassCastException.
      ImageButton camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.check;
      ImageButton check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.gallery;
      ImageButton gallery = ViewBindings.findChildViewById(rootView, id);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.image;
      CropImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.rotate;
      ImageButton rotate = ViewBindings.findChildViewById(rootView, id);
      if (rotate == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, after all six lookups
      // pass.
      return new ImageKeyEntryBinding((LinearLayout) rootView, camera, check, gallery, image,
          rotate, toolbar);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
