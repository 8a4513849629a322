/*
 * Lists Wi-Fi networks by SSID, and each row has an add control. A tap on that control reports the
 * row position to the listener given at construction. The isSetting flag, also fixed at
 * construction, hides the control on every row.
 */
package com.sylatia.TTag.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sylatia.TTag.databinding.AdapterWifiListItemBinding;
import com.sylatia.TTag.util.WIFIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * wifi的列表适配器
 */


public class WifiListItemAdapter extends BaseAdapter {



    private final LayoutInflater mInflater;

    private List<WIFIUtil.MyWifiInfo> wifiInfoList = new ArrayList<>();
    private Context context;
    private AddWifiOnClickListener addWifiOnClickListener;
    private boolean isSetting;
    public WifiListItemAdapter(Context context,boolean isSetting,AddWifiOnClickListener addWifiOnClickListener) {
        this.context = context;
        this.isSetting = isSetting;
        this.addWifiOnClickListener = addWifiOnClickListener;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * change what is shown until this is called again.
     */
    public void setWifiInfoList(List<WIFIUtil.MyWifiInfo> wifiInfos){
        wifiInfoList.clear();
        wifiInfoList.addAll(wifiInfos);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return wifiInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 使用 ViewBinding 加载视图
            AdapterWifiListItemBinding binding = AdapterWifiListItemBinding.inflate(mInflater, parent, false);
            holder = new ViewHolder(binding);
            convertView = binding.getRoot();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WIFIUtil.MyWifiInfo myWifiInfo = wifiInfoList.get(position);
        holder.binding.tvWifi.setText(myWifiInfo.getSsid());
        // Visibility is set in both branches because a recycled row keeps whatever visibility it
        // had before.
        if (isSetting){//已在设置页面
            holder.binding.tvAdd.setVisibility(View.GONE);
        }else{
            holder.binding.tvAdd.setVisibility(View.VISIBLE);
        }

        // Only the position is passed out, and the receiver can map it back with getItem. The
        // listener is rebound on every bind, so a recycled row reports its current position.
        holder.binding.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addWifiOnClickListener != null){
                    addWifiOnClickListener.addWifiOnClickListener(position);
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        private final AdapterWifiListItemBinding binding;
        public ViewHolder(AdapterWifiListItemBinding binding) {
            this.binding = binding;
        }
    }


    /**
     * Implemented by the caller to react to a tap on a row's add control.
     */
    public static abstract class AddWifiOnClickListener{
        public abstract void addWifiOnClickListener(int position);
    }
}
