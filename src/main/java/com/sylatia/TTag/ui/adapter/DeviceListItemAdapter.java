/*
 * Shows the user's BLE devices as rows with a rounded icon, the device name, its last known place
 * and a direction-and-distance text measured from the user's current position. Device data arrives
 * through setDeviceDataList and the user's position through updateMyLocation, and both trigger a
 * redraw. getView combines them by passing each device's coordinates, together with the stored
 * position, into distanceCalculation. Until a position is known, every located device shows the
 * unknown-distance string.
 */
package com.sylatia.TTag.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sylatia.TTag.MyApplication;
import com.sylatia.TTag.R;
import com.sylatia.TTag.databinding.AdapterDeviceListItemBinding;
import com.sylatia.TTag.domain.BleDeviceInfo;
import com.sylatia.TTag.domain.LocationInfo;
import com.sylatia.TTag.ui.view.MyGridView;
import com.sylatia.TTag.util.ImageUtil;
import com.sylatia.TTag.util.PositioningLocationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  我的设备的数据列表展示适配器
 */


public class DeviceListItemAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    private List<BleDeviceInfo> bleDeviceInfoList = new ArrayList<>();
    private Context context;
    /**
     * Stays null until updateMyLocation is called, and distanceCalculation checks it before use.
     */
    private LocationInfo myLocationInfo;

    public DeviceListItemAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }


    public void setDeviceDataList(List<BleDeviceInfo> deviceInfoList) {
        this.bleDeviceInfoList = deviceInfoList;
        notifyDataSetChanged();
    }


    /**
     * Only the distance texts depend on this value, but the whole list is redrawn so every visible
     * row recomputes them.
     */
    public void updateMyLocation(LocationInfo myLocationInfo) {
        this.myLocationInfo = myLocationInfo;
        notifyDataSetChanged();
    }


    /**
     * 计算设备相对当前位置的方位与距离文本
     *
     * @param device_LATITUDE  设备纬度
     * @param device_LONGITUDE 设备经度
     * @return 方位和距离的显示文本
     */
    private String distanceCalculation(double device_LATITUDE, double device_LONGITUDE) {

         if (myLocationInfo == null){
             return MyApplication.getInstance().getString(R.string.distance_unknown);
         }

        // results[0] is printed as it is, ahead of the distance. results[1] is unboxed with a
        // double cast, so it must hold a Double.
        Object[] results = PositioningLocationUtil.getAngleAndDistance(device_LATITUDE,device_LONGITUDE,
                myLocationInfo.getLatitude(),myLocationInfo.getLongitude());


        // Any distance up to 0.1, including 0 and negative values, becomes the nearby string with
        // no direction.
        if ((double)results[1] == 0 || (double)results[1] <=0.1 ){
            return MyApplication.getInstance().getString(R.string.distance_nearby);

        }

        // The distance is in kilometres; below 1 km it is shown in metres.
        if ((double)results[1] > 0.1 && (double)results[1] < 1 ) {
            // For example, 0.347 becomes Math.round(347.0) = 347, giving the direction, two
            // spaces, 347 and the metre suffix.
            return results[0] + "  " + Math.round((double) results[1] * 1000) + MyApplication.getInstance().getString(R.string.distance_meter);
        }else {
            // At 1 or more the raw double is printed unrounded. For example, 2.5 gives the
            // direction, two spaces, 2.5 and the unit string.
            return results[0] + "  " + results[1] + MyApplication.getInstance().getString(R.string.distance_unit);
        }



    }


    @Override
    public int getCount() {
        return bleDeviceInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return bleDeviceInfoList.get(position);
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
            AdapterDeviceListItemBinding binding = AdapterDeviceListItemBinding.inflate(mInflater, parent, false);
            holder = new ViewHolder(binding);
            convertView = binding.getRoot();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // While the parent MyGridView has isOnMeasure set, the row is returned unbound, so
        // measuring passes do no image loading or text setting.
        if (parent instanceof MyGridView) {
            if (((MyGridView) parent).isOnMeasure) {
                return convertView;
            }
        }


        BleDeviceInfo bleDeviceInfo = bleDeviceInfoList.get(position);


        // 使用 apply 方法来设置占位图
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(ImageUtil.getImages(bleDeviceInfo.getDefault_icon())) // 设置默认下载前的占位图
                .error(ImageUtil.getImages(bleDeviceInfo.getDefault_icon())); // 设置加载出错的占位图



        // 使用 MultiTransformation 组合多个 Transformation
        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(
                new CenterCrop(),
                new RoundedCorners(24) // 第二个转换，圆角半径为24
        );

        // CenterCrop runs before RoundedCorners(24), so the image is cropped to the view's shape
        // first and its corners are rounded afterwards. DiskCacheStrategy.ALL keeps both the
        // source and the transformed result on disk.
        requestOptions  = requestOptions
                .transform(multiTransformation)
                .diskCacheStrategy(DiskCacheStrategy.ALL); // 设置缓存策略

        // 使用 Glide 加载图片并应用组合转换
        Glide.with(context)
                .load(ImageUtil.getImages(bleDeviceInfo.getDefault_icon()))
                .apply(requestOptions)
                .into(holder.binding.deviceIcon);

        holder.binding.deviceName.setText(bleDeviceInfo.getDevice_name());
        // getLocationInfo is used without a null check, so every BleDeviceInfo in the list needs a
        // non-null LocationInfo.
        LocationInfo locationInfo = bleDeviceInfo.getLocationInfo();
        //当坐标经纬都不为零时， 才显示具体坐标
        if (locationInfo.getLatitude() != 0 && locationInfo.getLongitude() != 0) {
            holder.binding.deviceLocation.setText(locationInfo.getLast_location());
            holder.binding.tvDistance.setText(distanceCalculation(locationInfo.getLatitude(), locationInfo.getLongitude()));
        }else{
            holder.binding.deviceLocation.setText(MyApplication.getInstance().getString(R.string.no_location));
            // The distance is cleared here because a recycled row would otherwise keep the
            // previous device's distance text.
            holder.binding.tvDistance.setText("");
        }

        return convertView;
    }


    /**
     * Holds the row's binding so recycled rows reach their views without inflating again.
     */
    static class ViewHolder {

        private final AdapterDeviceListItemBinding binding;
        public ViewHolder(AdapterDeviceListItemBinding binding) {
            this.binding = binding;
        }
    }
}
