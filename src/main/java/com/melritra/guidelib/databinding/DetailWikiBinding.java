/*
 * Binds the wiki layout: a NestedScrollView root holding a frame with a WebView, a progress bar,
 * and a message area made of an icon and a text view. inflate builds R.layout.detail_wiki and
 * calls bind. bind resolves six child IDs in order and takes the root itself as scrollView. The
 * constructor then stores all the references, so callers can switch between these views without
 * further lookups.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.melritra.guidelib.R;

public final class DetailWikiBinding implements ViewBinding {
  /**
   * The root view returned by getRoot. It is also stored in scrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final MaterialTextView message;

  @NonNull
  public final LinearLayout messageLayout;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Identical to rootView. bind takes it from the cast root rather than from a lookup.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final WebView webView;

  private DetailWikiBinding(@NonNull NestedScrollView rootView, @NonNull FrameLayout frameLayout,
      @NonNull ImageView icon, @NonNull MaterialTextView message,
      @NonNull LinearLayout messageLayout, @NonNull ProgressBar progressBar,
      @NonNull NestedScrollView scrollView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.icon = icon;
    this.message = message;
    this.messageLayout = messageLayout;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailWikiBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params come from no container and the view is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailWikiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout root and not the parent. Attaching, when
    // asked for, happens through addView below.
    View root = inflater.inflate(R.layout.detail_wiki, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailWikiBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported by its ID.
    int id;
    // Worked case: if frame_layout, icon and message are present but message_layout is not, the
    // break leaves id at R.id.message_layout and the error ends in id/message_layout.
    missingId: {
      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.message;
      MaterialTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.message_layout;
      LinearLayout messageLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Cast before the web_view lookup. A root of another type throws ClassCastException after
      // five successful lookups, and web_view is never checked.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new DetailWikiBinding((NestedScrollView) rootView, frameLayout, icon, message,
          messageLayout, progressBar, scrollView, webView);
    }
    // Only reached through a break. getResourceName converts the failing id into
    // package:type/entry text for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
