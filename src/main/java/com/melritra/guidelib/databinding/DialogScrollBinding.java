/*
 * Binds a layout whose ScrollView root is exposed twice, as the root and as scroll, together with
 * one LinearLayout child found by ID. inflate creates the tree, and bind either returns the holder
 * or throws when that child is absent.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melritra.guidelib.R;

public final class DialogScrollBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final LinearLayout scrollContent;

  private DialogScrollBinding(@NonNull ScrollView rootView, @NonNull ScrollView scroll,
      @NonNull LinearLayout scrollContent) {
    this.rootView = rootView;
    this.scroll = scroll;
    this.scrollContent = scrollContent;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogScrollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogScrollBinding bind(@NonNull View rootView) {
    // Casting first means a root that is not a ScrollView fails with ClassCastException before the
    // child search runs.
    ScrollView scroll = (ScrollView) rootView;

    int id;
    missingId: {
      id = R.id.scroll_content;
      // There is only one required child, so the labelled block has a single exit: a missing
      // scroll_content leads straight to the error below.
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      return new DialogScrollBinding((ScrollView) rootView, scroll, scrollContent);
    }
    // id still holds R.id.scroll_content here, the only ID that can break out, so the message
    // always names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
