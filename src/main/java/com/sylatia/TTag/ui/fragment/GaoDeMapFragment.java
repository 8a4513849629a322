/*
 * Shows the phone's position and one marker per BLE device on an AMap map, and keeps marker icons,
 * positions and the selected device in step with the host activity's device list. The activity
 * pushes changes in through refreshChildView and refreshView, while marker and map taps push the
 * selection back out through refreshActivityView with code 5. markerMap, keyed by device address,
 * is the link from a device to its marker, and each marker also carries that address as its
 * object. Icons load asynchronously through GaoDeMarkerUtil, so markers are created and restyled
 * in callbacks that look the marker up again when they run. Location fixes become the activity's
 * phone location and are copied onto devices that are not connecting or disconnected.
 */
package com.sylatia.TTag.ui.fragment;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.sylatia.TTag.MyApplication;
import com.sylatia.TTag.R;
import com.sylatia.TTag.base.BaseBindingFragment;
import com.sylatia.TTag.config.BaseConfig;
import com.sylatia.TTag.databinding.FragmentGaodeMapBinding;
import com.sylatia.TTag.domain.BleDeviceInfo;
import com.sylatia.TTag.domain.LocationInfo;
import com.sylatia.TTag.ui.dialog.MyDialog;
import com.sylatia.TTag.util.GaodeMap.GaoDeMarkerUtil;
import com.sylatia.TTag.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for map clicks, marker clicks, the map's location source and
 * the location client's results.
 */
public class GaoDeMapFragment extends BaseBindingFragment<FragmentGaodeMapBinding> implements AMap.OnMapClickListener, AMap.OnMarkerClickListener, LocationSource,
        AMapLocationListener {

    /**
     * Set in activate and cleared in deactivate; onLocationChanged ignores results while it is
     * null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created lazily in activate, then stopped, destroyed and nulled in deactivate, so a later
     * activate builds a fresh client.
     */
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private MyLocationStyle myLocationStyle;
    private AMap aMap;
    /**
     * Entries are added only after a device's icon has loaded, and removed when the device leaves
     * the list or code 2 arrives.
     */
    private Map<String, Marker> markerMap = new HashMap<>();
    private UiSettings uiSettings;
    /**
     * Runs the delayed location-source hookup from initMap; its queue is emptied in onDestroyView.
     */
    private Handler locationHandler = new Handler();


    @Override
    protected void toComeBack() {
        // Confirming kills the whole app process rather than just closing this screen; cancelling
        // leaves everything as it was.
        MyDialog.getInstance().showPromptSelectDialog(getMainActivity(),
                MyApplication.getInstance().getString(R.string.backapp_title),
                MyApplication.getInstance().getString(R.string.backapp),
                new MyDialog.DialogCallBack() {
                    @Override
                    public void okCallBack(String value) {
                        getMainActivity().killAppProcess();
                    }
                    @Override
                    public void cancelCallBack() {
                    }
                });
    }

    @Override
    protected void refreshChildView(String mac, int code) {
        // Codes 0 and 6 restyle and move one device's marker, 2 removes it, 3 adds the selected
        // device's marker if missing, 4 clears the selection and recenters on the phone, 5 selects
        // the given address or clears on an empty one; other codes are ignored.
        switch (code){
            case 0:
                refreshMarkerStatus(mac);
                break;
            case 2:
                if (TextUtils.isEmpty(mac)){
                    return;
                }
                // The marker is destroyed on the map and dropped from markerMap together, so the
                // map and the lookup stay in step.
                if (getMarkerToMarkerMap(mac)!=null){
                    getMarkerToMarkerMap(mac).destroy();
                    markerMap.remove(mac);
                }
                break;
            case 3:
                // Requires a selected device; since the marker is only added when none exists for
                // its address, repeating code 3 adds nothing more.
                if (getMarkerToMarkerMap(getMainActivity().getSelectDeviceInfo().getDevice_address())==null){
                    addCustomMarker(getMainActivity().getSelectDeviceInfo());
                }
                break;
            case 4:
                cancelSelectMarker();
                initMyLocation();
                break;
            case 5:
                if (TextUtils.isEmpty(mac)){
                    cancelSelectMarker();
                }else {
                    confirmSelection(mac);
                }
                break;
            case 6:
                refreshMarkerStatus(mac);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setUpData() {


    }

    @Override
    protected void refreshView() {
        // Markers are reconciled with the device list before the selection pass, so that pass
        // finds the selected device's marker if it already exists.
        refreshMarker();
    }

    @Override
    protected void setUpView() {

        // The SDK's privacy-consent flags for location and maps are set before the map view is
        // created; activate sets them again before building a location client.
        AMapLocationClient.updatePrivacyShow(getMainActivity(), true, true);
        AMapLocationClient.updatePrivacyAgree(getMainActivity(), true);
        MapsInitializer.updatePrivacyShow(getMainActivity(), true, true);
        MapsInitializer.updatePrivacyAgree(getMainActivity(), true);
        // The fragment arguments are handed to the map view as its saved-state bundle.
        getBinding().aMap.onCreate(getArguments());
        initMap();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map reports code 5 with no address to the activity, then clears the
        // activity's selection.
        getMainActivity().refreshActivityView(null, 5);
        getMainActivity().setSelectDeviceInfo(null);
    }

    @Override
    public void onDestroyView() {
        // The map view is destroyed before the base fragment's own teardown.
        getBinding().aMap.onDestroy();
        super.onDestroyView();
        // 移除 Handler 的消息
        locationHandler.removeCallbacksAndMessages(null);

        // With the handler emptied and aMap nulled, the delayed hookup and pending addCustomMarker
        // callbacks return without touching the map.
        aMap.clear();
        aMap = null;
        if (mLocationClient!=null){
            // Only destroyed here; deactivate is the path that also stops the client and resets
            // the field.
            mLocationClient.onDestroy();
        }
        // aMap.clear() already took the markers off the map, so only the lookup is emptied here.
        markerMap.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs onResume, onPause and onSaveInstanceState forwarded from the host
        // lifecycle.
        getBinding().aMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getBinding().aMap.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getBinding().aMap.onSaveInstanceState(outState);
    }

    private void initMap() {

        // Called from setUpView after the map view has received onCreate.
        aMap = getBinding().aMap.getMap();
        uiSettings = aMap.getUiSettings();

        aMap.animateCamera(CameraUpdateFactory.zoomTo(BaseConfig.MAP_ZOOM)); // 设置缩放级别
        uiSettings.setZoomControlsEnabled(false); // 隐藏缩放按钮
        aMap.setOnMapClickListener(GaoDeMapFragment.this); // 点击监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true); // 设置可视化定位
        aMap.setOnMarkerClickListener(this); // 打点监听
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        // The transparent stroke and fill hide the accuracy circle, leaving only the location dot.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);//设置定位蓝点类型
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));//精度圈边框透明
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.animateCamera(CameraUpdateFactory.zoomTo(BaseConfig.MAP_ZOOM)); // 设置缩放级别
        aMap.setMyLocationStyle(myLocationStyle);
        // Each dot update is copied into the activity as the phone location and announced with
        // code 6; null updates are skipped.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    LocationInfo myLocation = new LocationInfo();
                    myLocation.setLatitude(location.getLatitude());
                    myLocation.setLongitude(location.getLongitude());
                    getMainActivity().setMyLocation(myLocation);
                    getMainActivity().refreshActivityView(null, 6);
                }
            }
        });
        // Centers on any location known so far; with none, it only reapplies the dot style and
        // zoom.
        initMyLocation();

        // The fragment becomes the map's location source 3000 ms after setup, which leads the map
        // to call activate; the aMap check covers a view destroyed before the delay ends.
        locationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (aMap != null) {
                    aMap.setLocationSource(GaoDeMapFragment.this); // 设置定位监听
                }
            }
        }, 3000);


    }

    private void initMyLocation() {
        // The map's latest fix, when it has one, replaces the activity's stored location before
        // the camera decision.
        Location location = aMap.getMyLocation();
        if (location != null) {
            LocationInfo myLocation = new LocationInfo();
            myLocation.setLatitude(location.getLatitude());
            myLocation.setLongitude(location.getLongitude());
            getMainActivity().setMyLocation(myLocation);
        }
        // A stored latitude or longitude of exactly 0 counts as no location.
        if (getMainActivity().getMyLocation() != null && getMainActivity().getMyLocation().getLatitude() !=0  && getMainActivity().getMyLocation().getLongitude() !=0) {
            // The target is moved south by LATITUDE_OFFSET, so the phone appears above the screen
            // centre; with an offset of 0.002, latitude 31.230 gives a target of 31.228, with
            // bearing and tilt 0.
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(
                            new LatLng(getMainActivity().getMyLocation().getLatitude()-BaseConfig.LATITUDE_OFFSET,getMainActivity().getMyLocation().getLongitude()),
                            BaseConfig.MAP_ZOOM,
                            0,
                            0
                    )
            );
            aMap.animateCamera(update, BaseConfig.MAP_CHECK_MARKER_ANIMATE_TIME, null);
        } else {
            // Without a usable location the camera does not move; only the dot style and zoom are
            // reapplied.
            myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);//设置定位蓝点类型
            myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));//精度圈边框透明
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
            aMap.animateCamera(CameraUpdateFactory.zoomTo(BaseConfig.MAP_ZOOM)); // 设置缩放级别
            aMap.setMyLocationStyle(myLocationStyle);
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // Stored so that onLocationChanged processes results only while the map has this source
        // active.
        mListener = listener;
        AMapLocationClient.updatePrivacyShow(getMainActivity(), true, true);
        AMapLocationClient.updatePrivacyAgree(getMainActivity(), true);
        MapsInitializer.updatePrivacyShow(getContext(), true, true);
        MapsInitializer.updatePrivacyAgree(getContext(), true);
        // A client is built only once per activation; repeated activate calls keep the running
        // client.
        if (mLocationClient == null) {
            mLocationOption = new AMapLocationClientOption();
            try {
                mLocationClient = new AMapLocationClient(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Results arrive in onLocationChanged on this fragment.
            mLocationClient.setLocationListener(this);
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位刷新时间
            mLocationOption.setInterval(BaseConfig.POSITIONING_INTERVAL);
            mLocationClient.setLocationOption(mLocationOption);

            // 开始按间隔连续定位，在 deactivate() 中停止并销毁
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Nothing happens after deactivate or on a null result.
        if (mListener != null && amapLocation != null) {
            // A fix counts only when it succeeded and carries a country; other fixes are just
            // logged with their error code and text.
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS && !TextUtils.isEmpty(amapLocation.getCountry())) {

                // Non-null parts are appended with no separator in country, province, city,
                // district, street, number order; country "A", province "B", city "C", district
                // null, street "S", number null gives "ABCS".
                String addressStr = amapLocation.getCountry();
                if (amapLocation.getProvince() != null)
                    addressStr += amapLocation.getProvince();
                if (amapLocation.getCity() != null)
                    addressStr += amapLocation.getCity();
                if (amapLocation.getDistrict() != null)
                    addressStr += amapLocation.getDistrict();
                if (amapLocation.getStreet() != null)
                    addressStr += amapLocation.getStreet();
                if (amapLocation.getStreetNum() != null)
                    addressStr += amapLocation.getStreetNum();

                // The fix time is formatted with the app's date pattern and stored with the
                // address as the last location and time.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(BaseConfig.SIMPLE_DATE_FORMAT);
                String dateTimeString = simpleDateFormat.format(new Date(amapLocation.getTime()));
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setLatitude(amapLocation.getLatitude());
                locationInfo.setLongitude(amapLocation.getLongitude());
                locationInfo.setLast_location(addressStr);
                locationInfo.setLast_time(dateTimeString);
                Log.e("定位成功", amapLocation.getAddress());
                // The new fix becomes the activity's phone location before any device is updated.
                getMainActivity().setMyLocation(locationInfo);

                if (getMainActivity().getDeviceInfoList()!=null  && getMainActivity().getDeviceInfoList().size()!=0){
                    for (int i = 0; i < getMainActivity().getDeviceInfoList().size(); i++) {
                        // Devices that are connecting, disconnected or in disconnect alarm keep
                        // their last known position; every other device takes the phone's fix and
                        // has its marker restyled and moved.
                        if (getMainActivity().getDeviceInfoList().get(i).getStatus() == BleDeviceInfo.DEVICE_CONNECTING ||  getMainActivity().getDeviceInfoList().get(i).getStatus() == BleDeviceInfo.DEVICE_DISCONNECTED ||  getMainActivity().getDeviceInfoList().get(i).getStatus() == BleDeviceInfo.DEVICE_DISCONNECT_ALARM){
                            continue;
                        }
                        getMainActivity().getDeviceInfoList().get(i).setLocationInfo(locationInfo);
                        refreshMarkerStatus( getMainActivity().getDeviceInfoList().get(i).getDevice_address());
                    }
                }
                // Code 6 tells the activity that the phone location has changed, and is sent only
                // after the devices are updated.
                getMainActivity().refreshActivityView(null, 6);

            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void deactivate() {
        // Location is stopped before the client is destroyed; nulling the client lets the next
        // activate create a new one.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * Run from refreshView: it first reconciles markers with the device list, then applies the
     * current selection.
     */
    private void refreshMarker() {
        refreshMarkerNumber(); // 更新 Marker 数量
        refreshSelectMarker(); // 更新选中状态
    }

    private void refreshMarkerStatus(String mac) {
        // The position is looked up once and reused when the icon callback runs; an address not in
        // the list changes nothing.
        final int position = getMainActivity().getDeviceInfoListToAddress(mac);
        if (position == -1) return; // 设备未找到，直接返回

        // The selected device uses the select layout and its select background; every other device
        // uses the normal layout and its status background.
        int layout = R.layout.marker_bg;
        int mapBgRes =getMainActivity().getDeviceInfoList().get(position).getMapBgToStatus();

        // 检查是否是选中设备
        if (getMainActivity().getSelectDeviceInfo() != null &&
                getMainActivity().getSelectDeviceInfo().getDevice_address().equals(mac)) {
            layout = R.layout.marker_select_bg;
            mapBgRes = getMainActivity().getDeviceInfoList().get(position).getSelectMapBgToStatus();
        }
         GaoDeMarkerUtil.customizeMarkerIcon(
                getMainActivity(),
                layout,
                mapBgRes,
                ImageUtil.getImages(getMainActivity().getDeviceInfoList().get(position).getCustomize_icon()),
                new GaoDeMarkerUtil.OnMarkerIconLoadListener() {
                    @Override
                    public void markerIconLoadingFinished(BitmapDescriptor icon) {
                        // The marker is looked up at callback time, so a marker removed while the
                        // icon loaded is left alone; otherwise its icon and position update
                        // together from the device's location.
                        Marker marker = getMarkerToMarkerMap(mac);
                        if (marker != null) {
                            marker.setIcon(icon);
                            marker.setPosition(new LatLng(
                                    getMainActivity().getDeviceInfoList().get(position).getLocationInfo().getLatitude(),
                                    getMainActivity().getDeviceInfoList().get(position).getLocationInfo().getLongitude()
                                    ));
                        }
                    }
                });


    }

    /**
     * 刷新选中状态
     */
    private void refreshSelectMarker() {
        // The highlight and camera move happen only if the selected device's marker exists yet.
        // Without a selection, cancelSelectMarker reads the same null selection and returns at
        // once.
        if (getMainActivity().getSelectDeviceInfo() != null) {
            Marker marker = getMarkerToMarkerMap(getMainActivity().getSelectDeviceInfo().getDevice_address());
            if (marker != null) {
                selectSelectMarker(marker);
            }
        } else {
            cancelSelectMarker();
        }
    }

    /**
     * 刷新 Marker 数量
     */
    private void refreshMarkerNumber() {
        // 清理不存在的 Marker
        for (Iterator<Map.Entry<String, Marker>> iterator = markerMap.entrySet().iterator(); iterator.hasNext(); ) {
            // Going through the iterator lets iterator.remove drop entries mid-loop without a
            // ConcurrentModificationException.
            Map.Entry<String, Marker> entry = iterator.next();
            boolean found = false;

            // 检查是否存在于列表中
            for (int i = 0; i < getMainActivity().getDeviceInfoList().size(); i++) {
                if (entry.getKey().equals(getMainActivity().getDeviceInfoList().get(i).getDevice_address())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                entry.getValue().destroy(); // 清除 Marker
                iterator.remove(); // 从 Map 中移除
            }
        }

        // 添加新增的 Marker
        List<BleDeviceInfo> newDevices = new ArrayList<>();
        // Devices without a marker are collected first and added afterwards. With markers for A
        // and B and a list of B and C, A is removed above and C is added here.
        for (int i = 0; i < getMainActivity().getDeviceInfoList().size(); i++) {
            if (!markerMap.containsKey(getMainActivity().getDeviceInfoList().get(i).getDevice_address())) {
                newDevices.add(getMainActivity().getDeviceInfoList().get(i));
            }
        }

        // 遍历添加
        if (newDevices.size() == 0 )return;
        // Each addCustomMarker call adds its marker only after the icon loads, so markerMap does
        // not grow during this loop.
        for (BleDeviceInfo bleDeviceInfo :newDevices) {
            addCustomMarker(bleDeviceInfo);
        }
    }


    /**
     * 定位点点击监听事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        // The object is the device address set in addCustomMarker; a marker without one is
        // ignored.
        String mac = (String) marker.getObject();
        if (TextUtils.isEmpty(mac)) return true;
        confirmSelection(mac); // 确认选择
        getMainActivity().refreshActivityView(mac, 5);
        // Returning true marks the tap as handled, so the map's default marker handling does not
        // run.
        return true;
    }

    /**
     * 选中指定设备并高亮对应定位点
     */
    private void confirmSelection(String mac) {
        // An address not in the device list leaves the selection unchanged.
        int position = getMainActivity().getDeviceInfoListToAddress(mac);
        if (position == -1) return; // 设备未找到，直接返回

        // The selection is set before selectSelectMarker, which reads it.
        getMainActivity().setSelectDeviceInfo(getMainActivity().getDeviceInfoList().get(position)); // 设置选中设备
        Marker marker = getMarkerToMarkerMap(mac);
        if (marker != null) {
            selectSelectMarker(marker);
        }
    }

    /**
     * 按设备地址获取定位点
     */
    private Marker getMarkerToMarkerMap(String mac) {
        // Same result as markerMap.get(mac) for a non-null mac; a null mac matches no key and
        // gives null.
        for (Map.Entry<String, Marker> entry : markerMap.entrySet()) {
            if (entry.getKey().equals(mac)) return entry.getValue();
        }
        return null; // 未找到对应 Marker
    }

    /**
     * 为单个设备添加自定义定位点
     */
    private void addCustomMarker(BleDeviceInfo bleDeviceInfo) {

        // The options are filled before the icon loads and completed in the callback; the position
        // comes from the device's stored location, and the marker cannot be dragged.
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.draggable(false);
        markerOptions.position(new LatLng(bleDeviceInfo.getLocationInfo().getLatitude(), bleDeviceInfo.getLocationInfo().getLongitude()));
        GaoDeMarkerUtil.customizeMarkerIcon(getMainActivity(), R.layout.marker_bg,bleDeviceInfo.getMapBgToStatus(),
                ImageUtil.getImages(bleDeviceInfo.getCustomize_icon()), new GaoDeMarkerUtil.OnMarkerIconLoadListener() {
                    @Override
                    public void markerIconLoadingFinished(BitmapDescriptor bitmapDescriptor) {

                        // The marker is created only once its icon has loaded, so until then
                        // markerMap has no entry for the device; a second call in that window, or
                        // a view destroyed meanwhile, adds nothing.
                        if (aMap == null || markerMap.containsKey(bleDeviceInfo.getDevice_address())) {
                            return;
                        }
                        markerOptions.icon(bitmapDescriptor);
                        Marker marker = aMap.addMarker(markerOptions);
                        // The address on the marker lets onMarkerClick map a tap back to its
                        // device.
                        marker.setObject(bleDeviceInfo.getDevice_address()); // 关联地址
                        markerMap.put(bleDeviceInfo.getDevice_address(), marker); // 添加到 Map

                    }
                });



    }

    private void  selectSelectMarker(final Marker selectmarker) {
        // Requires a non-null selection, which both callers ensure. The numeric part of the marker
        // id decides whether icons are swapped: "MARKER5" gives 5 and passes the count - 3 >= 0
        // test, while "MARKER2" gives 2 and only moves the camera.
        int count = Integer.parseInt(selectmarker.getId().replace("MARKER", ""));
        if (count - 3 >= 0) {
            final BleDeviceInfo laseDeviceInfo = getMainActivity().getLaseDeviceInfo();
            // The previously selected device gets its normal icon back, unless it is the same
            // device that is being selected again.
            if (laseDeviceInfo != null && !getMainActivity().getSelectDeviceInfo().getDevice_address().equals(laseDeviceInfo.getDevice_address())) {
                GaoDeMarkerUtil.customizeMarkerIcon(getMainActivity(), R.layout.marker_bg,laseDeviceInfo.getMapBgToStatus(), ImageUtil.getImages(laseDeviceInfo.getCustomize_icon()), new GaoDeMarkerUtil.OnMarkerIconLoadListener() {
                            @Override
                            public void markerIconLoadingFinished(BitmapDescriptor bitmapDescriptor) {

                                // The last device is the one taken when the icon was requested;
                                // by now it may have been replaced with the new selection.
                                Marker lastMarker = getMarkerToMarkerMap(laseDeviceInfo.getDevice_address());
                                if (lastMarker != null) {
                                    lastMarker.setIcon(bitmapDescriptor);
                                }

                            }
                        });

            }

            // The newly selected marker gets the select layout and the select background for its
            // status.
            GaoDeMarkerUtil.customizeMarkerIcon(getMainActivity(), R.layout.marker_select_bg, getMainActivity().getSelectDeviceInfo().getSelectMapBgToStatus(), ImageUtil.getImages(getMainActivity().getSelectDeviceInfo().getCustomize_icon()), new GaoDeMarkerUtil.OnMarkerIconLoadListener() {
                        @Override
                        public void markerIconLoadingFinished(BitmapDescriptor bitmapDescriptor) {
                            selectmarker.setIcon(bitmapDescriptor);
                        }
                    });


        }
        // The camera targets the marker shifted south by LATITUDE_OFFSET, as in initMyLocation,
        // whether or not icons were swapped.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(
                        new LatLng(selectmarker.getPosition().latitude-BaseConfig.LATITUDE_OFFSET, selectmarker.getPosition().longitude),
                        BaseConfig.MAP_ZOOM,
                        0,
                        0
                )
        );
        aMap.animateCamera(update, BaseConfig.MAP_CHECK_MARKER_ANIMATE_TIME, null);
        // Recording this selection as the last device lets the next selection revert this marker's
        // icon.
        getMainActivity().setLaseDeviceInfo(getMainActivity().getSelectDeviceInfo());

    }

    /**
     * 取消选中定位点
     */
    private void cancelSelectMarker() {
        // The selection is captured now, because the icon callback runs later.
        final BleDeviceInfo selectDeviceInfo = getMainActivity().getSelectDeviceInfo();
        if (selectDeviceInfo == null ) return;

        // The marker goes back to the normal layout and the background for the device's status.
        GaoDeMarkerUtil.customizeMarkerIcon(getMainActivity(), R.layout.marker_bg, selectDeviceInfo.getMapBgToStatus(), ImageUtil.getImages(selectDeviceInfo.getCustomize_icon()),
                new GaoDeMarkerUtil.OnMarkerIconLoadListener() {
                    @Override
                    public void markerIconLoadingFinished(BitmapDescriptor bitmapDescriptor) {

                        // The device selected when the icon was requested gets it, even if the
                        // selection has been cleared meanwhile.
                        Marker cancelmarker = getMarkerToMarkerMap(selectDeviceInfo.getDevice_address());
                        if (cancelmarker != null) {
                            cancelmarker.setIcon(bitmapDescriptor);
                        }
                        // The selection and last device are cleared only once the icon has loaded,
                        // so until then the activity still reports the old selection.
                        getMainActivity().setSelectDeviceInfo(null);
                        getMainActivity().setLaseDeviceInfo(null);

                    }
                });

    }


}
