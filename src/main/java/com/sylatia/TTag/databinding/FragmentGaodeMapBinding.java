/*
 * Gives typed access to a layout that holds a single com.amap.api.maps TextureMapView under a
 * LinearLayout root. inflate builds the layout and passes its root to bind. bind finds the map
 * view by id and throws an exception naming the id when the view is absent.
 */
package com.sylatia.TTag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.amap.api.maps.TextureMapView;
import com.sylatia.TTag.R;

public final class FragmentGaodeMapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextureMapView aMap;

  private FragmentGaodeMapBinding(@NonNull LinearLayout rootView, @NonNull TextureMapView aMap) {
    this.rootView = rootView;
    this.aMap = aMap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGaodeMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGaodeMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root; the parent, if any, is used
    // only for layout params until addView runs.
    View root = inflater.inflate(R.layout.fragment_gaode_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGaodeMapBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.aMap;
      TextureMapView aMap = rootView.findViewById(id);
      if (aMap == null) {
        break missingId;
      }

      // The root is cast, not searched for, so it must be a LinearLayout or this line throws
      // ClassCastException.
      return new FragmentGaodeMapBinding((LinearLayout) rootView, aMap);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
