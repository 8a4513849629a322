/*
 * Gives typed access to the views of one row layout: a RelativeLayout root, a RelativeLayout child
 * and two TextViews. Either inflate method builds the layout and passes its root to bind. bind
 * looks up each child by id and stores it in a final field, so callers do no further lookups. A
 * layout that lacks any of the three children fails in bind with an exception that names the
 * missing id.
 */
package com.sylatia.TTag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sylatia.TTag.R;

public final class AdapterWifiListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout relDevice;

  @NonNull
  public final TextView tvAdd;

  @NonNull
  public final TextView tvWifi;

  private AdapterWifiListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout relDevice, @NonNull TextView tvAdd, @NonNull TextView tvWifi) {
    this.rootView = rootView;
    this.relDevice = relDevice;
    this.tvAdd = tvAdd;
    this.tvWifi = tvWifi;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterWifiListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterWifiListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done separately by addView, so bind always gets the inflated root and not the parent that
    // inflating with attach would return. Passing true requires a non-null parent.
    View root = inflater.inflate(R.layout.adapter_wifi_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterWifiListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.rel_device;
      // id is updated before each lookup, so when several children are missing the error names the
      // first one checked: rel_device before tv_add before tv_wifi.
      RelativeLayout relDevice = rootView.findViewById(id);
      if (relDevice == null) {
        break missingId;
      }

      id = R.id.tv_add;
      TextView tvAdd = rootView.findViewById(id);
      if (tvAdd == null) {
        break missingId;
      }

      id = R.id.tv_wifi;
      TextView tvWifi = rootView.findViewById(id);
      if (tvWifi == null) {
        break missingId;
      }

      // rootView must itself be a RelativeLayout, or this cast throws ClassCastException even
      // after every child was found.
      return new AdapterWifiListItemBinding((RelativeLayout) rootView, relDevice, tvAdd, tvWifi);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
