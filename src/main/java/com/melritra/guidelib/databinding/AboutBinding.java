/*
 * Holds typed references to the views of the about screen, whose root is a CoordinatorLayout.
 * inflate creates the layout from resources, optionally adds it to a parent and hands the root to
 * bind. bind looks up seventeen child views by id and, if any is absent, throws a
 * NullPointerException naming the first one it could not find. Instances exist only through
 * inflate or bind.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.melritra.guidelib.R;

public final class AboutBinding implements ViewBinding {
  /**
   * Root of the inflated about layout, returned by getRoot; only bind sets it, after casting.
   */
  @NonNull private final CoordinatorLayout rootView;

  @NonNull public final MaterialCardView consultedCard;

  @NonNull public final LinearLayout consultedTexts;

  @NonNull public final MaterialTextView contact;

  @NonNull public final MaterialTextView contactHeader;

  @NonNull public final MaterialTextView illustrations;

  @NonNull public final MaterialTextView illustrationsHeader;

  @NonNull public final ImageView launcherImage;

  @NonNull public final MaterialTextView photographs;

  @NonNull public final MaterialTextView photographsHeader;

  @NonNull public final LinearLayout references;

  @NonNull public final MaterialTextView terms;

  @NonNull public final MaterialTextView termsHeader;

  @NonNull public final MaterialTextView texts;

  @NonNull public final MaterialTextView textsHeader;

  @NonNull public final MaterialToolbar toolbar;

  @NonNull public final MaterialTextView version;

  @NonNull public final MaterialTextView versionHeader;

  /**
   * Called only from bind, once every child view has been found, so no field is ever null.
   */
  private AboutBinding(@NonNull CoordinatorLayout rootView, @NonNull MaterialCardView consultedCard,
      @NonNull LinearLayout consultedTexts, @NonNull MaterialTextView contact,
      @NonNull MaterialTextView contactHeader, @NonNull MaterialTextView illustrations,
      @NonNull MaterialTextView illustrationsHeader, @NonNull ImageView launcherImage,
      @NonNull MaterialTextView photographs, @NonNull MaterialTextView photographsHeader,
      @NonNull LinearLayout references, @NonNull MaterialTextView terms,
      @NonNull MaterialTextView termsHeader, @NonNull MaterialTextView texts,
      @NonNull MaterialTextView textsHeader, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialTextView version, @NonNull MaterialTextView versionHeader) {
    this.rootView = rootView;
    this.consultedCard = consultedCard;
    this.consultedTexts = consultedTexts;
    this.contact = contact;
    this.contactHeader = contactHeader;
    this.illustrations = illustrations;
    this.illustrationsHeader = illustrationsHeader;
    this.launcherImage = launcherImage;
    this.photographs = photographs;
    this.photographsHeader = photographsHeader;
    this.references = references;
    this.terms = terms;
    this.termsHeader = termsHeader;
    this.texts = texts;
    this.textsHeader = textsHeader;
    this.toolbar = toolbar;
    this.version = version;
    this.versionHeader = versionHeader;
  }

  /**
   * Returns the CoordinatorLayout type itself rather than a plain View, sparing callers a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no layout parameters from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent still supplies layout
    // parameters but the view joins it only through addView below.
    View root = inflater.inflate(R.layout.about, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    // Binding runs after any addView, so a missing child fails only once the view has already
    // joined the parent.
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Any failed lookup breaks out of this labelled block with id still holding that view's id;
    // only when all seventeen are found does control reach the return.
    missingId: {
      id = R.id.consultedCard;
      // Lookups run in declaration order, so if both consultedCard and toolbar were absent, only
      // consultedCard would be named.
      MaterialCardView consultedCard = ViewBindings.findChildViewById(rootView, id);
      if (consultedCard == null) {
        break missingId;
      }

      id = R.id.consulted_texts;
      LinearLayout consultedTexts = ViewBindings.findChildViewById(rootView, id);
      if (consultedTexts == null) {
        break missingId;
      }

      id = R.id.contact;
      MaterialTextView contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.contact_header;
      MaterialTextView contactHeader = ViewBindings.findChildViewById(rootView, id);
      if (contactHeader == null) {
        break missingId;
      }

      id = R.id.illustrations;
      MaterialTextView illustrations = ViewBindings.findChildViewById(rootView, id);
      if (illustrations == null) {
        break missingId;
      }

      id = R.id.illustrations_header;
      MaterialTextView illustrationsHeader = ViewBindings.findChildViewById(rootView, id);
      if (illustrationsHeader == null) {
        break missingId;
      }

      id = R.id.launcher_image;
      ImageView launcherImage = ViewBindings.findChildViewById(rootView, id);
      if (launcherImage == null) {
        break missingId;
      }

      id = R.id.photographs;
      MaterialTextView photographs = ViewBindings.findChildViewById(rootView, id);
      if (photographs == null) {
        break missingId;
      }

      id = R.id.photographs_header;
      MaterialTextView photographsHeader = ViewBindings.findChildViewById(rootView, id);
      if (photographsHeader == null) {
        break missingId;
      }

      id = R.id.references;
      LinearLayout references = ViewBindings.findChildViewById(rootView, id);
      if (references == null) {
        break missingId;
      }

      id = R.id.terms;
      MaterialTextView terms = ViewBindings.findChildViewById(rootView, id);
      if (terms == null) {
        break missingId;
      }

      id = R.id.terms_header;
      MaterialTextView termsHeader = ViewBindings.findChildViewById(rootView, id);
      if (termsHeader == null) {
        break missingId;
      }

      id = R.id.texts;
      MaterialTextView texts = ViewBindings.findChildViewById(rootView, id);
      if (texts == null) {
        break missingId;
      }

      id = R.id.texts_header;
      MaterialTextView textsHeader = ViewBindings.findChildViewById(rootView, id);
      if (textsHeader == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.version;
      MaterialTextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      id = R.id.version_header;
      MaterialTextView versionHeader = ViewBindings.findChildViewById(rootView, id);
      if (versionHeader == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CoordinatorLayout, otherwise a
      // ClassCastException is thrown.
      return new AboutBinding((CoordinatorLayout) rootView, consultedCard, consultedTexts, contact,
          contactHeader, illustrations, illustrationsHeader, launcherImage, photographs,
          photographsHeader, references, terms, termsHeader, texts, textsHeader, toolbar, version,
          versionHeader);
    }
    // Turns the numeric id back into its full resource name, so a missing toolbar yields a message
    // ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
