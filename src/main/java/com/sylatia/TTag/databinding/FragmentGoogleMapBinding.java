/*
 * Wraps a layout that exposes no child views, only its LinearLayout root. bind performs no
 * lookups; it checks the root for null and casts it.
 */
package com.sylatia.TTag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sylatia.TTag.R;

public final class FragmentGoogleMapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentGoogleMapBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGoogleMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGoogleMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; attaching happens through addView so the returned
    // view is the root.
    View root = inflater.inflate(R.layout.fragment_google_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGoogleMapBinding bind(@NonNull View rootView) {
    // This explicit check gives a NullPointerException that names rootView when a caller ignores
    // the NonNull annotation. A non-null root of any type other than LinearLayout fails on the
    // cast below instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentGoogleMapBinding((LinearLayout) rootView);
  }
}
