/*
 * Binds the progress-bar dialog layout: a RelativeLayout root that also serves as the main field,
 * plus a ProgressBar and two MaterialTextViews looked up by ID. inflate builds the tree, using the
 * parent only for layout params, and hands it to bind. bind either returns a fully populated
 * holder or throws.
 */
package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.melritra.guidelib.R;

public final class DialogProgressBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialTextView progressPercentage;

  @NonNull
  public final MaterialTextView progressRatio;

  private DialogProgressBarBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout main,
      @NonNull ProgressBar progressBar, @NonNull MaterialTextView progressPercentage,
      @NonNull MaterialTextView progressRatio) {
    this.rootView = rootView;
    this.main = main;
    this.progressBar = progressBar;
    this.progressPercentage = progressPercentage;
    this.progressRatio = progressRatio;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProgressBarBinding bind(@NonNull View rootView) {
    // The root is cast before any lookup, so a root of the wrong type fails with
    // ClassCastException even when every child exists.
    RelativeLayout main = (RelativeLayout) rootView;

    int id;
    // id is set before each search so that an early break reports the first missing view; the
    // order is progress_bar, progress_percentage, progress_ratio.
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_percentage;
      MaterialTextView progressPercentage = ViewBindings.findChildViewById(rootView, id);
      if (progressPercentage == null) {
        break missingId;
      }

      id = R.id.progress_ratio;
      MaterialTextView progressRatio = ViewBindings.findChildViewById(rootView, id);
      if (progressRatio == null) {
        break missingId;
      }

      // main and rootView refer to the same RelativeLayout, and this second cast repeats the first
      // one on the same object.
      return new DialogProgressBarBinding((RelativeLayout) rootView, main, progressBar,
          progressPercentage, progressRatio);
    }
    // The error text is built from the resource name of whichever ID broke out, for example one
    // ending in id/progress_ratio when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
