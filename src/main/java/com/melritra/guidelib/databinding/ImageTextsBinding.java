package com.melritra.guidelib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.melritra.guidelib.R;

/**
 * Binding for the image texts layout, which other layouts include under the ID texts. textsMain
 * is the root LinearLayout itself.
 */
public final class ImageTextsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView info;

  @NonNull
  public final MaterialTextView originDate;

  @NonNull
  public final LinearLayout textsMain;

  private ImageTextsBinding(@NonNull LinearLayout rootView, @NonNull MaterialTextView info,
      @NonNull MaterialTextView originDate, @NonNull LinearLayout textsMain) {
    this.rootView = rootView;
    this.info = info;
    this.originDate = originDate;
    this.textsMain = textsMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageTextsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageTextsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.image_texts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageTextsBinding bind(@NonNull View rootView) {
    int id;
    // Only the two text views are looked up; the root stands for textsMain.
    missingId: {
      id = R.id.info;
      MaterialTextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.origin_date;
      MaterialTextView originDate = ViewBindings.findChildViewById(rootView, id);
      if (originDate == null) {
        break missingId;
      }

      // The root is cast rather than searched for, since an include replaces the root's own
      // ID with the include's.
      LinearLayout textsMain = (LinearLayout) rootView;

      return new ImageTextsBinding((LinearLayout) rootView, info, originDate, textsMain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
