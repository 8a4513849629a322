/*
 * Binds a layout with a RelativeLayout root, five children found by id, and the root exposed a
 * second time as relUser. inflate hands the new tree to bind. bind looks up iv_back, ll_fq1,
 * rel_top_title, tit and title_tv in that order and throws with the first missing id's name; the
 * cast for relUser sits between these lookups.
 */
package com.sylatia.TTag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sylatia.TTag.R;

public final class PopupUserAgreementBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView ivBack;

  @NonNull
  public final LinearLayout llFq1;

  @NonNull
  public final RelativeLayout relTopTitle;

  @NonNull
  public final RelativeLayout relUser;

  @NonNull
  public final TextView tit;

  @NonNull
  public final TextView titleTv;

  private PopupUserAgreementBinding(@NonNull RelativeLayout rootView, @NonNull TextView ivBack,
      @NonNull LinearLayout llFq1, @NonNull RelativeLayout relTopTitle,
      @NonNull RelativeLayout relUser, @NonNull TextView tit, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.llFq1 = llFq1;
    this.relTopTitle = relTopTitle;
    this.relUser = relUser;
    this.tit = tit;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupUserAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupUserAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the inflated root is what bind receives and what
    // addView attaches.
    View root = inflater.inflate(R.layout.popup_user_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupUserAgreementBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.iv_back;
      // iv_back is bound as a TextView here. The view found under that id must be a TextView, or
      // the implicit cast on assignment throws ClassCastException.
      TextView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_fq1;
      LinearLayout llFq1 = rootView.findViewById(id);
      if (llFq1 == null) {
        break missingId;
      }

      id = R.id.rel_top_title;
      RelativeLayout relTopTitle = rootView.findViewById(id);
      if (relTopTitle == null) {
        break missingId;
      }

      // relUser is the root cast to RelativeLayout, not a lookup, so it can never trigger the
      // missing-view break. A root of another type throws ClassCastException here, after three
      // lookups have already succeeded.
      RelativeLayout relUser = (RelativeLayout) rootView;

      id = R.id.tit;
      TextView tit = rootView.findViewById(id);
      if (tit == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = rootView.findViewById(id);
      if (titleTv == null) {
        break missingId;
      }

      // rootView and relUser end up as the same object.
      return new PopupUserAgreementBinding((RelativeLayout) rootView, ivBack, llFq1, relTopTitle,
          relUser, tit, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
