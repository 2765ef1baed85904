/*
 * Binds a card layout that shows an image above a nested group of texts. inflate creates the tree
 * from R.layout.detail_facts_image_card and calls bind. bind finds the image, treats the root card
 * itself as imageCard, and locates the texts child. It then hands that child to
 * ImageTextsBinding.bind, so the texts group is reached through a nested binding object rather
 * than separate fields here.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.melritra.guidelib.R;

public final class DetailFactsImageCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView image;

  /**
   * Same object as rootView and getRoot(). It is set from the cast root, not found by ID.
   */
  @NonNull
  public final MaterialCardView imageCard;

  /**
   * Nested binding wrapping the child with ID texts. Its own view references are reached through
   * this field.
   */
  @NonNull
  public final ImageTextsBinding texts;

  private DetailFactsImageCardBinding(@NonNull MaterialCardView rootView, @NonNull ImageView image,
      @NonNull MaterialCardView imageCard, @NonNull ImageTextsBinding texts) {
    this.rootView = rootView;
    this.image = image;
    this.imageCard = imageCard;
    this.texts = texts;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailFactsImageCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailFactsImageCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.detail_facts_image_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailFactsImageCardBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported by its ID.
    int id;
    // id is updated before each lookup so the failure message below can name whichever view was
    // missing.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The cast comes between the two lookups. A root that is not a MaterialCardView throws
      // ClassCastException once the image is found, before texts is looked for.
      MaterialCardView imageCard = (MaterialCardView) rootView;

      id = R.id.texts;
      View texts = ViewBindings.findChildViewById(rootView, id);
      if (texts == null) {
        break missingId;
      }
      // The texts view is only known here as a plain View, so the nested binding applies its own
      // checks to that subtree.
      ImageTextsBinding binding_texts = ImageTextsBinding.bind(texts);

      return new DetailFactsImageCardBinding((MaterialCardView) rootView, image, imageCard,
          binding_texts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
