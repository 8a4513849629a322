/*
 * Binds a layout with a RelativeLayout root holding two SwipeMenuListView lists, an ImageView, a
 * RelativeLayout and a plain View, all found by id. inflate creates the tree and passes its root
 * to bind. bind checks five ids in field order and either returns a binding whose fields are all
 * non-null or throws naming the first id it could not find.
 */
package com.sylatia.TTag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.sylatia.TTag.R;

public final class PopupWifiBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RelativeLayout rel1;

  @NonNull
  public final SwipeMenuListView settingWifiGridview;

  @NonNull
  public final View view1;

  @NonNull
  public final SwipeMenuListView wifiGridview;

  private PopupWifiBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivBack,
      @NonNull RelativeLayout rel1, @NonNull SwipeMenuListView settingWifiGridview,
      @NonNull View view1, @NonNull SwipeMenuListView wifiGridview) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.rel1 = rel1;
    this.settingWifiGridview = settingWifiGridview;
    this.view1 = view1;
    this.wifiGridview = wifiGridview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWifiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the root that bind expects; addView below
    // attaches it only when asked.
    View root = inflater.inflate(R.layout.popup_wifi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWifiBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rel_1;
      RelativeLayout rel1 = rootView.findViewById(id);
      if (rel1 == null) {
        break missingId;
      }

      id = R.id.setting_wifi_gridview;
      // setting_wifi_gridview and wifi_gridview must both be com.baoyz.swipemenulistview
      // SwipeMenuListView instances. A different list class under either id would fail the
      // implicit cast from findViewById.
      SwipeMenuListView settingWifiGridview = rootView.findViewById(id);
      if (settingWifiGridview == null) {
        break missingId;
      }

      id = R.id.view_1;
      // view_1 is typed as View, so any view class under that id is accepted; only its absence
      // fails.
      View view1 = rootView.findViewById(id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.wifi_gridview;
      SwipeMenuListView wifiGridview = rootView.findViewById(id);
      if (wifiGridview == null) {
        break missingId;
      }

      return new PopupWifiBinding((RelativeLayout) rootView, ivBack, rel1, settingWifiGridview,
          view1, wifiGridview);
    }
    // Reached only through a break, when id holds the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
