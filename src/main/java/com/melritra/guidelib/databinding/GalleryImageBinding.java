/*
 * Binds the gallery image layout: a RelativeLayout root exposed again as main, an ImageView, a
 * MaterialCardView, and a nested ImageTextsBinding built from the view with ID texts. bind looks
 * children up in a fixed order and stops at the first one absent. The nested binding is created
 * only after its view is found, so the outer holder carries both levels.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.melritra.guidelib.R;

public final class GalleryImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final MaterialCardView infoCard;

  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final ImageTextsBinding texts;

  private GalleryImageBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image,
      @NonNull MaterialCardView infoCard, @NonNull RelativeLayout main,
      @NonNull ImageTextsBinding texts) {
    this.rootView = rootView;
    this.image = image;
    this.infoCard = infoCard;
    this.main = main;
    this.texts = texts;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.gallery_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryImageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order image, info_card, texts, with id updated before each, so the error
    // below names the first missing one.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.info_card;
      MaterialCardView infoCard = ViewBindings.findChildViewById(rootView, id);
      if (infoCard == null) {
        break missingId;
      }

      // The root cast sits between the lookups, so a wrong root type surfaces as
      // ClassCastException only when image and info_card both exist.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.texts;
      View texts = ViewBindings.findChildViewById(rootView, id);
      if (texts == null) {
        break missingId;
      }
      // The found view is passed to ImageTextsBinding.bind here, so the nested holder is built
      // during this bind call rather than later.
      ImageTextsBinding binding_texts = ImageTextsBinding.bind(texts);

      return new GalleryImageBinding((RelativeLayout) rootView, image, infoCard, main,
          binding_texts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
