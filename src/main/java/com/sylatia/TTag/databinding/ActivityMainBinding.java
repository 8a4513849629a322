/*
 * Holds typed references to the views of the activity_main layout, so callers avoid repeated
 * findViewById calls. inflate turns the layout into a view tree and hands it to bind. bind looks
 * up each required child ID in turn and either returns a binding holding all of them or throws,
 * naming the first one it could not find. The layout's root must be a RelativeLayout, which
 * getRoot returns.
 */
package com.sylatia.TTag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.yinglan.scrolllayout.ScrollLayout;
import com.sylatia.TTag.R;

/**
 * 首页
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * This is the layout's top-level view, kept private and exposed only through getRoot.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final SwipeMenuListView deviceGridview;

    @NonNull
    public final ImageView deviceIcon;

    @NonNull
    public final TextView deviceTitle;

    @NonNull
    public final FrameLayout flFragment;

    @NonNull
    public final ImageView ivAdd;

    @NonNull
    public final ImageView ivAdd2;

    @NonNull
    public final ImageView ivPosition;

    @NonNull
    public final ImageView more;

    @NonNull
    public final RelativeLayout relAdd;

    @NonNull
    public final RelativeLayout relAddDevice;

    @NonNull
    public final RelativeLayout relDevice;

    @NonNull
    public final RelativeLayout relDeviceList;

    @NonNull
    public final RelativeLayout relDeviceListTop;

    @NonNull
    public final RelativeLayout relIcon;

    @NonNull
    public final ScrollLayout scrollDownLayout;

    @NonNull
    public final TextView tvAddDevice;

    /**
     * view1, view2 and viewAdd are typed as plain View, so the binding does not depend on those
     * views' concrete widget classes.
     */
    @NonNull
    public final View view1;

    @NonNull
    public final View view2;

    @NonNull
    public final View viewAdd;

    /**
     * The constructor is private so instances come only from bind, which has already checked that
     * every argument is non-null.
     */
    private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull SwipeMenuListView deviceGridview,
            @NonNull ImageView deviceIcon, @NonNull TextView deviceTitle, @NonNull FrameLayout flFragment,
            @NonNull ImageView ivAdd, @NonNull ImageView ivAdd2, @NonNull ImageView ivPosition,
            @NonNull ImageView more, @NonNull RelativeLayout relAdd, @NonNull RelativeLayout relAddDevice,
            @NonNull RelativeLayout relDevice, @NonNull RelativeLayout relDeviceList,
            @NonNull RelativeLayout relDeviceListTop, @NonNull RelativeLayout relIcon,
            @NonNull ScrollLayout scrollDownLayout, @NonNull TextView tvAddDevice, @NonNull View view1,
            @NonNull View view2, @NonNull View viewAdd) {
        this.rootView = rootView;
        this.deviceGridview = deviceGridview;
        this.deviceIcon = deviceIcon;
        this.deviceTitle = deviceTitle;
        this.flFragment = flFragment;
        this.ivAdd = ivAdd;
        this.ivAdd2 = ivAdd2;
        this.ivPosition = ivPosition;
        this.more = more;
        this.relAdd = relAdd;
        this.relAddDevice = relAddDevice;
        this.relDevice = relDevice;
        this.relDeviceList = relDeviceList;
        this.relDeviceListTop = relDeviceListTop;
        this.relIcon = relIcon;
        this.scrollDownLayout = scrollDownLayout;
        this.tvAddDevice = tvAddDevice;
        this.view1 = view1;
        this.view2 = view2;
        this.viewAdd = viewAdd;
    }

    /**
     * Returns the same view that was passed to bind, narrowed to RelativeLayout.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so layout_ attributes on the root are not turned into LayoutParams
     * until the view is added somewhere.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is passed to the inflater only to build matching LayoutParams. The view is then added
     * by hand when attachToParent is true, so a true flag needs a non-null parent.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false is always passed here so that the addView below is the only place the view gets
        // attached.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup sets id before calling findViewById, so when a view is null the break leaves id
     * holding that view's ID for the message after the block. Lookups search the whole subtree
     * under rootView, not just its direct children.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // This labelled block works as a forward jump. Reaching the return means every view was
        // found, and any break skips straight to the exception.
        missingId: {
            id = R.id.device_gridview;
            SwipeMenuListView deviceGridview = rootView.findViewById(R.id.device_gridview);
            // No further lookups are attempted after a miss, so only the first absent ID in this
            // order is reported.
            if (deviceGridview == null) {
                break missingId;
            }

            // IDs such as device_icon, rel_device, rel_icon and view_2 also appear in the device
            // list item layout. Lookups are scoped to this root, so they resolve to this layout's
            // views.
            id = R.id.device_icon;
            ImageView deviceIcon = rootView.findViewById(R.id.device_icon);
            if (deviceIcon == null) {
                break missingId;
            }

            id = R.id.device_title;
            TextView deviceTitle = rootView.findViewById(R.id.device_title);
            if (deviceTitle == null) {
                break missingId;
            }

            id = R.id.fl_fragment;
            FrameLayout flFragment = rootView.findViewById(R.id.fl_fragment);
            if (flFragment == null) {
                break missingId;
            }

            id = R.id.iv_add;
            ImageView ivAdd = rootView.findViewById(R.id.iv_add);
            if (ivAdd == null) {
                break missingId;
            }

            id = R.id.iv_add_2;
            ImageView ivAdd2 = rootView.findViewById(R.id.iv_add_2);
            if (ivAdd2 == null) {
                break missingId;
            }

            id = R.id.iv_position;
            ImageView ivPosition = rootView.findViewById(R.id.iv_position);
            if (ivPosition == null) {
                break missingId;
            }

            id = R.id.more;
            ImageView more = rootView.findViewById(R.id.more);
            if (more == null) {
                break missingId;
            }

            id = R.id.rel_add;
            RelativeLayout relAdd = rootView.findViewById(R.id.rel_add);
            if (relAdd == null) {
                break missingId;
            }

            id = R.id.rel_add_device;
            RelativeLayout relAddDevice = rootView.findViewById(R.id.rel_add_device);
            if (relAddDevice == null) {
                break missingId;
            }

            id = R.id.rel_device;
            RelativeLayout relDevice = rootView.findViewById(R.id.rel_device);
            if (relDevice == null) {
                break missingId;
            }

            id = R.id.rel_device_list;
            RelativeLayout relDeviceList = rootView.findViewById(R.id.rel_device_list);
            if (relDeviceList == null) {
                break missingId;
            }

            id = R.id.rel_device_list_top;
            RelativeLayout relDeviceListTop = rootView.findViewById(R.id.rel_device_list_top);
            if (relDeviceListTop == null) {
                break missingId;
            }

            id = R.id.rel_icon;
            RelativeLayout relIcon = rootView.findViewById(R.id.rel_icon);
            if (relIcon == null) {
                break missingId;
            }

            id = R.id.scroll_down_layout;
            ScrollLayout scrollDownLayout = rootView.findViewById(R.id.scroll_down_layout);
            if (scrollDownLayout == null) {
                break missingId;
            }

            id = R.id.tv_add_device;
            TextView tvAddDevice = rootView.findViewById(R.id.tv_add_device);
            if (tvAddDevice == null) {
                break missingId;
            }

            id = R.id.view_1;
            View view1 = rootView.findViewById(R.id.view_1);
            if (view1 == null) {
                break missingId;
            }

            id = R.id.view_2;
            View view2 = rootView.findViewById(R.id.view_2);
            if (view2 == null) {
                break missingId;
            }

            id = R.id.view_add;
            View viewAdd = rootView.findViewById(R.id.view_add);
            if (viewAdd == null) {
                break missingId;
            }

            // The cast throws ClassCastException, not the missing-view exception, if the layout's
            // root is not a RelativeLayout.
            return new ActivityMainBinding((RelativeLayout) rootView, deviceGridview, deviceIcon, deviceTitle,
                    flFragment, ivAdd, ivAdd2, ivPosition, more, relAdd, relAddDevice, relDevice, relDeviceList,
                    relDeviceListTop, relIcon, scrollDownLayout, tvAddDevice, view1, view2, viewAdd);
        }
        // getResourceName gives the package:type/entry form, so a missing view_add yields a name
        // ending in id/view_add.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception makes a layout without a required view fail here at bind time, instead of
        // failing later when the field is first used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
