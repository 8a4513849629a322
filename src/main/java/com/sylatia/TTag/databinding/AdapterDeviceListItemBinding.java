/*
 * Binds one row of the adapter_device_list_item layout: the device icon, the name, location and
 * distance text views, two container layouts and a view_2 view. inflate with the list as parent
 * and attachToParent false gives the row the list's layout params without adding it. bind then
 * checks each ID in order and throws, naming the first that is missing.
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
 * 设备列表项
 */
public final class AdapterDeviceListItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView deviceIcon;

    @NonNull
    public final TextView deviceLocation;

    @NonNull
    public final TextView deviceName;

    @NonNull
    public final RelativeLayout relDevice;

    @NonNull
    public final RelativeLayout relIcon;

    @NonNull
    public final TextView tvDistance;

    @NonNull
    public final View view2;

    /**
     * The constructor is private, and bind is its only caller, passing views it has already
     * null-checked.
     */
    private AdapterDeviceListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView deviceIcon,
            @NonNull TextView deviceLocation, @NonNull TextView deviceName, @NonNull RelativeLayout relDevice,
            @NonNull RelativeLayout relIcon, @NonNull TextView tvDistance, @NonNull View view2) {
        this.rootView = rootView;
        this.deviceIcon = deviceIcon;
        this.deviceLocation = deviceLocation;
        this.deviceName = deviceName;
        this.relDevice = relDevice;
        this.relIcon = relIcon;
        this.tvDistance = tvDistance;
        this.view2 = view2;
    }

    /**
     * Returns the row's top-level RelativeLayout, the same object that was passed to bind.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdapterDeviceListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true, parent.addView is called, which AdapterView subclasses such as
     * ListView reject with UnsupportedOperationException. With false, the parent is only used to
     * build layout params.
     */
    @NonNull
    public static AdapterDeviceListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.adapter_device_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups are limited to rootView's subtree, so IDs shared with activity_main, such as
     * device_icon and rel_device, resolve to this row's own views.
     */
    @NonNull
    public static AdapterDeviceListItemBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Breaking out of this block skips the return and falls through to the exception built
        // from the current id.
        missingId: {
            id = R.id.device_icon;
            ImageView deviceIcon = rootView.findViewById(R.id.device_icon);
            if (deviceIcon == null) {
                break missingId;
            }

            id = R.id.device_location;
            TextView deviceLocation = rootView.findViewById(R.id.device_location);
            if (deviceLocation == null) {
                break missingId;
            }

            id = R.id.device_name;
            TextView deviceName = rootView.findViewById(R.id.device_name);
            if (deviceName == null) {
                break missingId;
            }

            id = R.id.rel_device;
            RelativeLayout relDevice = rootView.findViewById(R.id.rel_device);
            if (relDevice == null) {
                break missingId;
            }

            id = R.id.rel_icon;
            RelativeLayout relIcon = rootView.findViewById(R.id.rel_icon);
            if (relIcon == null) {
                break missingId;
            }

            id = R.id.tv_distance;
            TextView tvDistance = rootView.findViewById(R.id.tv_distance);
            if (tvDistance == null) {
                break missingId;
            }

            id = R.id.view_2;
            View view2 = rootView.findViewById(R.id.view_2);
            if (view2 == null) {
                break missingId;
            }

            // The root is cast rather than looked up, so the row layout's top element has to be a
            // RelativeLayout or a ClassCastException is thrown.
            return new AdapterDeviceListItemBinding((RelativeLayout) rootView, deviceIcon, deviceLocation, deviceName,
                    relDevice, relIcon, tvDistance, view2);
        }
        // For example, a row layout without tv_distance fails here with a message ending in
        // id/tv_distance.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
