/*
 * Binds a list of DeviceType entries to rows that show an icon, a name and an explanation line,
 * and each row has an add control. Callers supply the rows through setData and register one
 * listener. A tap on a row's add control hands that row's DeviceType to the listener.
 */
package com.sylatia.TTag.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatia.TTag.R;
import com.sylatia.TTag.domain.DeviceType;
import com.sylatia.TTag.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备的列表项适配器
 */

public class AddDeviceAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 until setData is called.
     */
    private List<DeviceType> deviceTypeList = new ArrayList<>();
    private Context context;


    public AddDeviceAdapter(Context context) {
        this.context = context;
    }


    /**
     * Keeps the caller's list object rather than a copy. After changing that list, the caller
     * should call setData again, which runs notifyDataSetChanged and redraws the rows.
     */
    public void setData(List<DeviceType> deviceTypeList) {
        this.deviceTypeList = deviceTypeList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return deviceTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered. Its child views are looked
            // up once and stored in the tag, so reused rows skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_add_item, null);
            vh = new ViewHolder();
            vh.device_icon = convertView.findViewById(R.id.device_icon);
            vh.tv_name = convertView.findViewById(R.id.tv_name);
            vh.tv_2 = convertView.findViewById(R.id.tv_2);
            vh.tv_add = convertView.findViewById(R.id.tv_add);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        DeviceType deviceType = deviceTypeList.get(position);

        vh.device_icon.setImageResource(ImageUtil.getImages(deviceType.getIcon()));
        vh.tv_name.setText(deviceType.getDevice_name());
        vh.tv_2.setText(deviceType.getExplain());

        // The listener is replaced on every bind, so a recycled row reports the DeviceType it
        // shows now, not the one it was first built for.
        vh.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is registered are ignored.
                if (addDeviceAdapterOnItemClickListener != null) {
                    addDeviceAdapterOnItemClickListener.AddDeviceAdapterAddOnItemClickListener(deviceType);
                }
            }
        });
        return convertView;
    }


    private AddDeviceAdapterOnItemClickListener addDeviceAdapterOnItemClickListener;

    public void setAddDeviceAdapterOnItemClickListener(AddDeviceAdapterOnItemClickListener addDeviceAdapterOnItemClickListener) {
        this.addDeviceAdapterOnItemClickListener = addDeviceAdapterOnItemClickListener;
    }

    /**
     * Receives the DeviceType of the row whose add control was tapped.
     */
    public static abstract class AddDeviceAdapterOnItemClickListener {
        public abstract void AddDeviceAdapterAddOnItemClickListener(DeviceType deviceType);
    }


    public static class ViewHolder {
        ImageView device_icon;
        TextView tv_name;
        TextView tv_2;
        TextView tv_add;
    }
}
