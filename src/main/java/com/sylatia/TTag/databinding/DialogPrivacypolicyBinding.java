/*
 * Wraps a layout whose RelativeLayout root carries nine looked-up children: one LinearLayout, one
 * RelativeLayout and seven TextViews. inflate builds the layout and hands the root to bind. bind
 * casts the root twice, once as dialogView and once as rootView, so both fields point at the same
 * view, and then finds the remaining children by id. Any child missing from the layout stops bind
 * with an exception that names the first missing id.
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

public final class DialogPrivacypolicyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout dialogView;

  @NonNull
  public final LinearLayout ll1;

  @NonNull
  public final RelativeLayout rel1;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvPrivacypolicy;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUseragreement;

  private DialogPrivacypolicyBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogView, @NonNull LinearLayout ll1, @NonNull RelativeLayout rel1,
      @NonNull TextView tv1, @NonNull TextView tv3, @NonNull TextView tvCancel,
      @NonNull TextView tvConfirm, @NonNull TextView tvPrivacypolicy, @NonNull TextView tvTitle,
      @NonNull TextView tvUseragreement) {
    this.rootView = rootView;
    this.dialogView = dialogView;
    this.ll1 = ll1;
    this.rel1 = rel1;
    this.tv1 = tv1;
    this.tv3 = tv3;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvPrivacypolicy = tvPrivacypolicy;
    this.tvTitle = tvTitle;
    this.tvUseragreement = tvUseragreement;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacypolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacypolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root. The parent only provides
    // layout params until addView attaches the root when asked.
    View root = inflater.inflate(R.layout.dialog_privacypolicy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacypolicyBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    RelativeLayout dialogView = (RelativeLayout) rootView;

    // dialogView above is the root itself, not a looked-up child, so it is never reported missing.
    // A root of another type fails that cast with ClassCastException before any lookup runs.
    int id;
    missingId: {
      // Nine lookups run from ll_1 to tv_useragreement. For example, if tv_cancel and tv_title are
      // both absent, id holds tv_cancel's id when the block breaks, so only tv_cancel is named.
      id = R.id.ll_1;
      LinearLayout ll1 = rootView.findViewById(id);
      if (ll1 == null) {
        break missingId;
      }

      id = R.id.rel_1;
      RelativeLayout rel1 = rootView.findViewById(id);
      if (rel1 == null) {
        break missingId;
      }

      id = R.id.tv_1;
      TextView tv1 = rootView.findViewById(id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv_3;
      TextView tv3 = rootView.findViewById(id);
      if (tv3 == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = rootView.findViewById(id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_privacypolicy;
      TextView tvPrivacypolicy = rootView.findViewById(id);
      if (tvPrivacypolicy == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_useragreement;
      TextView tvUseragreement = rootView.findViewById(id);
      if (tvUseragreement == null) {
        break missingId;
      }

      // rootView and dialogView receive the same object, so changes made through either field act
      // on one view.
      return new DialogPrivacypolicyBinding((RelativeLayout) rootView, dialogView, ll1, rel1, tv1,
          tv3, tvCancel, tvConfirm, tvPrivacypolicy, tvTitle, tvUseragreement);
    }
    // getResourceName turns the numeric id back into its package-qualified resource name for the
    // message. It runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
