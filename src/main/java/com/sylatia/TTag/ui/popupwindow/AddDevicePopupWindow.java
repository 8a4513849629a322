/*
 * Builds the add-device screen in its constructor. It inflates popup_add_device, fills an
 * AddDeviceAdapter with the device types, and passes each add tap on a type to the caller's
 * listener, which decides whether the popup should close. The back arrow is wired here and only
 * dismisses the popup.
 */
package com.sylatia.TTag.ui.popupwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sylatia.TTag.R;
import com.sylatia.TTag.config.DataConfig;
import com.sylatia.TTag.ui.adapter.AddDeviceAdapter;

/**
 * Full-screen list of the device types from DataConfig; a type's add button goes to the caller's
 * listener, and the back button closes the popup.
 */
public class AddDevicePopupWindow extends PopupWindow {

    public AddDevicePopupWindow(Activity context, AddDeviceAdapter.AddDeviceAdapterOnItemClickListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_add_device, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup receives key events such as back while it is shown.
        setFocusable(true);

        AddDeviceAdapter adapter = new AddDeviceAdapter(context);
        // The type list is read once, when the popup is constructed.
        adapter.setData(DataConfig.getInstance().getDeviceTypeList());
        adapter.setAddDeviceAdapterOnItemClickListener(listener);
        ListView lv_add = view.findViewById(R.id.lv_add);
        lv_add.setAdapter(adapter);

        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only dismisses the popup; nothing is reported to the listener.
                dismiss();
            }
        });
    }
}
