/*
 * Holds typed references to the views of the detail layout, whose root is a CoordinatorLayout
 * holding a toolbar, a tab strip, a pager and several text switchers. Both inflate overloads build
 * the view tree and pass its root to bind. bind resolves each required child by ID once and hands
 * them all to the private constructor. Callers may also call bind directly on a view inflated
 * elsewhere. After binding, the object only keeps references, so no lookup is repeated.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.melritra.guidelib.R;

public final class DetailBinding implements ViewBinding {
  /**
   * Private and returned only through getRoot, which declares the concrete CoordinatorLayout type
   * instead of plain View.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextSwitcher header;

  @NonNull
  public final TextSwitcher keyPercentage;

  @NonNull
  public final TextSwitcher keyType;

  @NonNull
  public final TextSwitcher nextPage;

  @NonNull
  public final LinearLayout pagerStrip;

  @NonNull
  public final TextSwitcher prevPage;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextSwitcher text;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  private DetailBinding(@NonNull CoordinatorLayout rootView, @NonNull TextSwitcher header,
      @NonNull TextSwitcher keyPercentage, @NonNull TextSwitcher keyType,
      @NonNull TextSwitcher nextPage, @NonNull LinearLayout pagerStrip,
      @NonNull TextSwitcher prevPage, @NonNull TabLayout tabLayout, @NonNull TextSwitcher text,
      @NonNull MaterialToolbar toolbar, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.header = header;
    this.keyPercentage = keyPercentage;
    this.keyType = keyType;
    this.nextPage = nextPage;
    this.pagerStrip = pagerStrip;
    this.prevPage = prevPage;
    this.tabLayout = tabLayout;
    this.text = text;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater derives no layout params from a container and nothing is
    // attached; the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is given only so the inflater can build layout params for the root. attachToRoot
    // stays false because inflating with true would return the parent, and bind must receive the
    // layout's own root. Attaching is done by the explicit addView below instead.
    View root = inflater.inflate(R.layout.detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported by its ID.
    int id;
    // Worked case: if header is found but key_percentage is not, the break happens while id still
    // equals R.id.key_percentage, so the error names that entry. Only the first missing view in
    // this order is ever reported.
    missingId: {
      id = R.id.header;
      TextSwitcher header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.key_percentage;
      TextSwitcher keyPercentage = ViewBindings.findChildViewById(rootView, id);
      if (keyPercentage == null) {
        break missingId;
      }

      id = R.id.key_type;
      TextSwitcher keyType = ViewBindings.findChildViewById(rootView, id);
      if (keyType == null) {
        break missingId;
      }

      id = R.id.next_page;
      TextSwitcher nextPage = ViewBindings.findChildViewById(rootView, id);
      if (nextPage == null) {
        break missingId;
      }

      id = R.id.pager_strip;
      LinearLayout pagerStrip = ViewBindings.findChildViewById(rootView, id);
      if (pagerStrip == null) {
        break missingId;
      }

      id = R.id.prev_page;
      TextSwitcher prevPage = ViewBindings.findChildViewById(rootView, id);
      if (prevPage == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.text;
      TextSwitcher text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up. A root that is not a CoordinatorLayout
      // therefore fails here with ClassCastException, and only after all ten child lookups have
      // succeeded.
      return new DetailBinding((CoordinatorLayout) rootView, header, keyPercentage, keyType,
          nextPage, pagerStrip, prevPage, tabLayout, text, toolbar, viewPager);
    }
    // Reached only through a break, when id holds the ID whose lookup returned null.
    // getResourceName turns that number into package:type/entry text, so the message ends in, for
    // example, id/key_percentage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
