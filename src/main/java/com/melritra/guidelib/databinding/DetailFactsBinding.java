/*
 * Binds the facts layout, a NestedScrollView holding cards for facts, descriptions, distribution
 * and taxonomy, plus text views for age, length, weight and wingspan. inflate builds the tree from
 * R.layout.detail_facts and delegates to bind. bind checks twenty child IDs in a fixed order and
 * takes the root itself as scrollView, then builds the object through the private constructor.
 * Once it exists, every public field is a non-null, direct reference, so callers fill the card
 * contents without further lookups.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.melritra.guidelib.R;

/**
 * Fields mirror the layout's IDs. The LinearLayouts such as descriptions, paintings, photographs
 * and taxonomies are containers whose content callers supply.
 */
public final class DetailFactsBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as scrollView, because both come from the one cast
   * of the bound root.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialTextView age;

  @NonNull
  public final MaterialTextView ageHeader;

  @NonNull
  public final MaterialCardView descriptionCard;

  @NonNull
  public final LinearLayout descriptions;

  @NonNull
  public final MaterialCardView distributionCard;

  @NonNull
  public final LinearLayout distributionLayout;

  @NonNull
  public final ImageView distributionMap;

  @NonNull
  public final MaterialCardView factsCard;

  @NonNull
  public final MaterialTextView length;

  @NonNull
  public final MaterialTextView lengthHeader;

  @NonNull
  public final LinearLayout paintings;

  @NonNull
  public final LinearLayout photographs;

  /**
   * Not found by ID. bind fills it with the cast root view, so it is identical to getRoot().
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout taxonomies;

  @NonNull
  public final MaterialCardView taxonomyCard;

  @NonNull
  public final MaterialTextView weight;

  @NonNull
  public final LinearLayout weightAgeHeaders;

  @NonNull
  public final LinearLayout weightAgeTexts;

  @NonNull
  public final MaterialTextView weightHeader;

  @NonNull
  public final MaterialTextView wingspan;

  @NonNull
  public final MaterialTextView wingspanHeader;

  private DetailFactsBinding(@NonNull NestedScrollView rootView, @NonNull MaterialTextView age,
      @NonNull MaterialTextView ageHeader, @NonNull MaterialCardView descriptionCard,
      @NonNull LinearLayout descriptions, @NonNull MaterialCardView distributionCard,
      @NonNull LinearLayout distributionLayout, @NonNull ImageView distributionMap,
      @NonNull MaterialCardView factsCard, @NonNull MaterialTextView length,
      @NonNull MaterialTextView lengthHeader, @NonNull LinearLayout paintings,
      @NonNull LinearLayout photographs, @NonNull NestedScrollView scrollView,
      @NonNull LinearLayout taxonomies, @NonNull MaterialCardView taxonomyCard,
      @NonNull MaterialTextView weight, @NonNull LinearLayout weightAgeHeaders,
      @NonNull LinearLayout weightAgeTexts, @NonNull MaterialTextView weightHeader,
      @NonNull MaterialTextView wingspan, @NonNull MaterialTextView wingspanHeader) {
    this.rootView = rootView;
    this.age = age;
    this.ageHeader = ageHeader;
    this.descriptionCard = descriptionCard;
    this.descriptions = descriptions;
    this.distributionCard = distributionCard;
    this.distributionLayout = distributionLayout;
    this.distributionMap = distributionMap;
    this.factsCard = factsCard;
    this.length = length;
    this.lengthHeader = lengthHeader;
    this.paintings = paintings;
    this.photographs = photographs;
    this.scrollView = scrollView;
    this.taxonomies = taxonomies;
    this.taxonomyCard = taxonomyCard;
    this.weight = weight;
    this.weightAgeHeaders = weightAgeHeaders;
    this.weightAgeTexts = weightAgeTexts;
    this.weightHeader = weightHeader;
    this.wingspan = wingspan;
    this.wingspanHeader = wingspanHeader;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailFactsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout params are not resolved against any container and
    // the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailFactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the returned view is the layout root that bind expects. When
    // attachToParent is true, the explicit addView below performs the attaching.
    View root = inflater.inflate(R.layout.detail_facts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailFactsBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported by its ID.
    int id;
    // With twenty lookups, a layout lacking several of these views reports only the earliest in
    // this order. For example, if descriptions and weight are both absent, the lookups for age,
    // age_header and description_card succeed and the break leaves id at R.id.descriptions. The
    // message therefore ends in id/descriptions and says nothing of weight.
    missingId: {
      id = R.id.age;
      MaterialTextView age = ViewBindings.findChildViewById(rootView, id);
      if (age == null) {
        break missingId;
      }

      id = R.id.age_header;
      MaterialTextView ageHeader = ViewBindings.findChildViewById(rootView, id);
      if (ageHeader == null) {
        break missingId;
      }

      id = R.id.description_card;
      MaterialCardView descriptionCard = ViewBindings.findChildViewById(rootView, id);
      if (descriptionCard == null) {
        break missingId;
      }

      id = R.id.descriptions;
      LinearLayout descriptions = ViewBindings.findChildViewById(rootView, id);
      if (descriptions == null) {
        break missingId;
      }

      id = R.id.distribution_card;
      MaterialCardView distributionCard = ViewBindings.findChildViewById(rootView, id);
      if (distributionCard == null) {
        break missingId;
      }

      id = R.id.distribution_layout;
      LinearLayout distributionLayout = ViewBindings.findChildViewById(rootView, id);
      if (distributionLayout == null) {
        break missingId;
      }

      id = R.id.distribution_map;
      ImageView distributionMap = ViewBindings.findChildViewById(rootView, id);
      if (distributionMap == null) {
        break missingId;
      }

      id = R.id.facts_card;
      MaterialCardView factsCard = ViewBindings.findChildViewById(rootView, id);
      if (factsCard == null) {
        break missingId;
      }

      id = R.id.length;
      MaterialTextView length = ViewBindings.findChildViewById(rootView, id);
      if (length == null) {
        break missingId;
      }

      id = R.id.length_header;
      MaterialTextView lengthHeader = ViewBindings.findChildViewById(rootView, id);
      if (lengthHeader == null) {
        break missingId;
      }

      id = R.id.paintings;
      LinearLayout paintings = ViewBindings.findChildViewById(rootView, id);
      if (paintings == null) {
        break missingId;
      }

      id = R.id.photographs;
      LinearLayout photographs = ViewBindings.findChildViewById(rootView, id);
      if (photographs == null) {
        break missingId;
      }

      // The cast comes before the taxonomies lookup. A root of another type therefore throws
      // ClassCastException here, after twelve successful lookups, instead of producing a
      // missing-ID message.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.taxonomies;
      LinearLayout taxonomies = ViewBindings.findChildViewById(rootView, id);
      if (taxonomies == null) {
        break missingId;
      }

      id = R.id.taxonomy_card;
      MaterialCardView taxonomyCard = ViewBindings.findChildViewById(rootView, id);
      if (taxonomyCard == null) {
        break missingId;
      }

      id = R.id.weight;
      MaterialTextView weight = ViewBindings.findChildViewById(rootView, id);
      if (weight == null) {
        break missingId;
      }

      id = R.id.weight_age_headers;
      LinearLayout weightAgeHeaders = ViewBindings.findChildViewById(rootView, id);
      if (weightAgeHeaders == null) {
        break missingId;
      }

      id = R.id.weight_age_texts;
      LinearLayout weightAgeTexts = ViewBindings.findChildViewById(rootView, id);
      if (weightAgeTexts == null) {
        break missingId;
      }

      id = R.id.weight_header;
      MaterialTextView weightHeader = ViewBindings.findChildViewById(rootView, id);
      if (weightHeader == null) {
        break missingId;
      }

      id = R.id.wingspan;
      MaterialTextView wingspan = ViewBindings.findChildViewById(rootView, id);
      if (wingspan == null) {
        break missingId;
      }

      id = R.id.wingspan_header;
      MaterialTextView wingspanHeader = ViewBindings.findChildViewById(rootView, id);
      if (wingspanHeader == null) {
        break missingId;
      }

      // This second cast of rootView yields the same object already held in scrollView, so the
      // constructor receives it twice.
      return new DetailFactsBinding((NestedScrollView) rootView, age, ageHeader, descriptionCard,
          descriptions, distributionCard, distributionLayout, distributionMap, factsCard, length,
          lengthHeader, paintings, photographs, scrollView, taxonomies, taxonomyCard, weight,
          weightAgeHeaders, weightAgeTexts, weightHeader, wingspan, wingspanHeader);
    }
    // Reached only through a break. id still holds the ID that was not found, and getResourceName
    // expands it to package:type/entry text for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
