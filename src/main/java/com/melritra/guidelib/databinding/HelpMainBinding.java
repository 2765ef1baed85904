/*
 * Wraps the help_main layout so callers reach its root and three text views through fields instead
 * of repeated ID searches. Both inflate overloads end in bind. bind checks every child before it
 * constructs, so a built instance never holds a null view. Callers can also hand bind a hierarchy
 * that was inflated elsewhere, as long as it contains the same IDs.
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

/**
 * Binding for the main help layout: a NestedScrollView root and three text views found by ID.
 */
public final class HelpMainBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as NestedScrollView so
   * callers need no cast.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialTextView key;

  @NonNull
  public final MaterialTextView keyHeader;

  @NonNull
  public final MaterialTextView navigationText;

  private HelpMainBinding(@NonNull NestedScrollView rootView, @NonNull MaterialTextView key,
      @NonNull MaterialTextView keyHeader, @NonNull MaterialTextView navigationText) {
    this.rootView = rootView;
    this.key = key;
    this.keyHeader = keyHeader;
    this.navigationText = navigationText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false leave the new view detached, with no layout parameters taken from
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters from the parent without
    // attaching; attaching is the separate addView call. If attachToParent is true, parent must be
    // non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.help_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpMainBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it names the view that was missing; for example, if
    // key is found but key_header is not, the message carries key_header's resource name.
    int id;
    // Lookups run key, key_header, navigation_text and stop at the first miss.
    missingId: {
      id = R.id.key;
      MaterialTextView key = ViewBindings.findChildViewById(rootView, id);
      if (key == null) {
        break missingId;
      }

      id = R.id.key_header;
      MaterialTextView keyHeader = ViewBindings.findChildViewById(rootView, id);
      if (keyHeader == null) {
        break missingId;
      }

      id = R.id.navigation_text;
      MaterialTextView navigationText = ViewBindings.findChildViewById(rootView, id);
      if (navigationText == null) {
        break missingId;
      }

      // The root cast comes last, so a missing child is reported before a wrong root type
      // would be.
      return new HelpMainBinding((NestedScrollView) rootView, key, keyHeader, navigationText);
    }
    // Reached only by a break out of the block; the numeric ID is turned into its resource name
    // through the root's Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
