/*
 * Holds the RelativeLayout root and five child views of one layout, two ImageViews and three
 * TextViews, each found by id. Either inflate method builds the layout and hands its root to bind.
 * bind checks the children in field order and throws with the missing id's resource name if any
 * lookup returns null, so a constructed instance never holds a null view.
 */
package com.sylatia.TTag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sylatia.TTag.R;

public final class DialogOtherDeviceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final ImageView gifview;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView tvAdd;

  private DialogOtherDeviceBinding(@NonNull RelativeLayout rootView, @NonNull TextView content,
      @NonNull ImageView gifview, @NonNull ImageView ivClose, @NonNull TextView text1,
      @NonNull TextView tvAdd) {
    this.rootView = rootView;
    this.content = content;
    this.gifview = gifview;
    this.ivClose = ivClose;
    this.text1 = text1;
    this.tvAdd = tvAdd;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOtherDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOtherDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given. The parent supplies layout params, and
    // the explicit addView below keeps the returned view as the inflated root, which is what bind
    // expects.
    View root = inflater.inflate(R.layout.dialog_other_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOtherDeviceBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      // If both content and gifview were missing, id still holds content's id at the break, so
      // only that first absent view is reported.
      id = R.id.content;
      TextView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.gifview;
      ImageView gifview = rootView.findViewById(id);
      if (gifview == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = rootView.findViewById(id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.tv_add;
      TextView tvAdd = rootView.findViewById(id);
      if (tvAdd == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root of any type other than RelativeLayout
      // fails here with ClassCastException.
      return new DialogOtherDeviceBinding((RelativeLayout) rootView, content, gifview, ivClose,
          text1, tvAdd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
