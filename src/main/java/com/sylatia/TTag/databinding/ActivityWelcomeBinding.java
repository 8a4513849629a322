/*
 * Binds the activity_welcome layout to typed fields for an image and two text views, and exposes
 * the root RelativeLayout both as relBg and through getRoot. inflate builds the view tree and bind
 * checks each required ID in order, throwing and naming the first one that is absent.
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

/**
 * 欢迎页
 */
public final class ActivityWelcomeBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView iv;

    @NonNull
    public final RelativeLayout relBg;

    @NonNull
    public final TextView tvJump;

    @NonNull
    public final TextView tvVision;

    /**
     * rootView and relBg receive the same object, because relBg is the layout's root.
     */
    private ActivityWelcomeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView iv,
            @NonNull RelativeLayout relBg, @NonNull TextView tvJump, @NonNull TextView tvVision) {
        this.rootView = rootView;
        this.iv = iv;
        this.relBg = relBg;
        this.tvJump = tvJump;
        this.tvVision = tvVision;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching, then attaches by hand only when attachToParent is true,
        // which then needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_welcome, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWelcomeBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId: {
            id = R.id.iv;
            ImageView iv = rootView.findViewById(R.id.iv);
            if (iv == null) {
                break missingId;
            }

            // relBg needs no lookup because it is the root itself, so id is not updated. A cast
            // failure here would throw ClassCastException instead of the missing-ID exception.
            RelativeLayout relBg = (RelativeLayout) rootView;

            id = R.id.tv_jump;
            TextView tvJump = rootView.findViewById(R.id.tv_jump);
            if (tvJump == null) {
                break missingId;
            }

            id = R.id.tv_vision;
            TextView tvVision = rootView.findViewById(R.id.tv_vision);
            if (tvVision == null) {
                break missingId;
            }

            return new ActivityWelcomeBinding((RelativeLayout) rootView, iv, relBg, tvJump, tvVision);
        }
        // id holds the last ID assigned, which is the view that was not found: iv, tv_jump or
        // tv_vision.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
